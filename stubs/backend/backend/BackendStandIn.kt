/*
 * 后端替身：a stand-in for the app's own backend (every endpoint of
 * com.drarelix.commontres.net.ApiService) and for WeChat's token endpoint
 * (sns/oauth2/access_token), for the tests (started in-process on a free port) and for the
 * README's start command (main below). It is not part of the app.
 *
 * One JDK HttpServer bound to 127.0.0.1, Gson for JSON, all state in memory, seeded from
 * seed.json beside this file (on the test class path as "/seed.json"). It does the work from each
 * request: sessions, SMS codes, search, analysis, collections, uploads, articles, orders. Nothing
 * leaves the machine: SMS codes are printed to stdout (and readable by tests), pictures and icons
 * are placeholders drawn in code, and payment parameters are produced for an order but nothing
 * ever marks it paid, so only test code (makeMember) makes anyone a member.
 */
package backend

import com.drarelix.commontres.net.ResponseConvertFactory
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.net.URLEncoder
import java.nio.charset.StandardCharsets.UTF_8
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Base64
import java.util.Locale
import java.util.UUID
import kotlin.math.roundToInt

private const val OK = 200
private const val BAD_REQUEST = 400
private const val NOT_FOUND = 404
private const val JSON = "application/json; charset=utf-8"
private const val MAX_UPLOAD = 10 * 1024 * 1024
const val LOGIN_INVALID_MSG = "账号已在其他设备登录，请重新登录"
const val NOT_MEMBER_MSG = "请先办理会员"
private val FEEDBACK_TYPES = setOf("建议", "问题", "投诉")

/** A refusal answered as the envelope {code, msg, data: null}. */
private class Refusal(val code: Int, msg: String) : RuntimeException(msg)

private fun refuse(code: Int, msg: String): Nothing = throw Refusal(code, msg)

private fun ok(data: Any?, msg: String = "操作成功"): Map<String, Any?> = linkedMapOf("code" to OK, "msg" to msg, "data" to data)

private fun fail(code: Int, msg: String): Map<String, Any?> = linkedMapOf("code" to code, "msg" to msg, "data" to null)

/** A non-envelope answer: an image, a stored file, or WeChat's own JSON. */
private class Raw(val status: Int, val type: String, val bytes: ByteArray)

private class Call(val ex: HttpExchange, val vars: Map<String, String>, val query: Map<String, List<String>>, val body: ByteArray) {
    fun v(name: String): String = vars.getValue(name)
    /** A query value, trimmed; blank counts as absent. */
    fun q(name: String): String? = query[name]?.firstOrNull()?.trim()?.takeIf { it.isNotEmpty() }
    fun all(name: String): List<String> = query[name].orEmpty()
    fun int(name: String): Int? = q(name)?.let { it.toIntOrNull() ?: refuse(BAD_REQUEST, "参数 $name 不正确") }
    /** OkHttp's addHeader may repeat Authorization; the first non-empty value counts. */
    val token: String? get() = ex.requestHeaders["Authorization"].orEmpty().map { it.removePrefix("Bearer ").trim() }.firstOrNull { it.isNotEmpty() }
}

private class Route(val method: String, pattern: String, val handle: (Call) -> Any) {
    private val parts = pattern.split('/')
    fun match(segments: List<String>): Map<String, String>? {
        if (segments.size != parts.size) return null
        val vars = HashMap<String, String>()
        for (i in parts.indices) {
            val p = parts[i]
            if (p.startsWith("{")) vars[p.removeSurrounding("{", "}")] = segments[i]
            else if (p != segments[i]) return null
        }
        return vars
    }
}

private fun defaultSeed(): String =
    BackendStandIn::class.java.getResourceAsStream("/seed.json")?.use { String(it.readBytes(), UTF_8) }
        ?: error("seed.json is not on the class path")

class BackendStandIn(seedJson: String = defaultSeed()) {
    private val gson: Gson = GsonBuilder().serializeNulls().disableHtmlEscaping().create()
    private val lock = Any()
    private val random = SecureRandom()
    @Volatile
    private var server: HttpServer? = null

    private val seed: Seed = gson.fromJson(seedJson, Seed::class.java)
    private val settings = seed.settings
    private val productById = seed.products.associateBy { it.id }
    private val brandById = seed.brands.associateBy { it.id }
    private val countryById = seed.countries.associateBy { it.id }
    private val categoryById = (seed.categories + seed.categories.flatMap { it.children }).associateBy { it.id }
    private val parentOf = seed.categories.flatMap { top -> top.children.map { it.id to top.id } }.toMap()
    private val ingredientByName = seed.ingredients.flatMap { listOf(it.nameEn.lowercase() to it, it.nameCn.lowercase() to it) }.toMap()

    private val users = mutableListOf<User>()
    private val tokens = HashMap<String, Int>() // token → user id
    private val sms = HashMap<String, Sms>() // phone → code waiting to be used
    private val lastSms = HashMap<String, String>() // phone → last code sent
    private val wxCodes = HashMap<String, String>() // WeChat auth code → WeChat user
    private val usedWxCodes = HashSet<String>()
    private val articles = mutableListOf<Article>()
    private val feedbacks = mutableListOf<Feedback>()
    private val orders = mutableListOf<Order>()
    private val collects = mutableListOf<Collect>()
    private val compared = HashMap<Int, MutableList<Int>>() // user id → product ids
    private val uploads = LinkedHashMap<String, Upload>() // key → file
    private var nextUserId = (seed.users.maxOfOrNull { it.id } ?: 0) + 1
    private var nextArticleId = (seed.articles.maxOfOrNull { it.id } ?: 0) + 1
    private var nextRowId = 1 // feedback, orders, collections, uploads

    private class Sms(val code: String, val sentAt: Long) {
        var tries = 0
    }

    init {
        val beneficial = seed.beneficialTags.map { it.title }
        val harmful = seed.harmfulTags.map { it.title }
        seed.ingredients.forEach { i ->
            require(i.origin in ORIGINS) { "ingredient ${i.nameEn}: origin ${i.origin}" }
            require(beneficial.containsAll(i.beneficial) && harmful.containsAll(i.harmful)) { "ingredient ${i.nameEn}: unknown tag" }
        }
        seed.products.forEach { p ->
            p.ingredients.forEach { require(it.lowercase() in ingredientByName) { "product ${p.id}: unknown ingredient $it" } }
            require(p.brandId in brandById && p.countryId in countryById) { "product ${p.id}: unknown brand or country" }
            require(parentOf[p.secondCategoryId] == p.firstCategoryId) { "product ${p.id}: categories do not pair" }
        }
        seed.users.forEach { users.add(User(it.id, it.nickname, it.mobile, it.openid, settings.seedTime)) }
        seed.articles.forEach {
            articles.add(Article(it.id, it.userId, it.title, it.content, it.images, it.createTime).apply {
                description = it.description; status = it.status; isTop = it.isTop; pageViews = it.pageViews
            })
        }
    }

    // ================= public API for tests and main =================

    fun start(port: Int = 0): BackendStandIn {
        synchronized(lock) {
            check(server == null) { "already started" }
            server = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0).also { s ->
                s.createContext("/") { ex -> serve(ex) }
                s.start()
            }
        }
        return this
    }

    val port: Int get() = server?.address?.port ?: error("not started")

    val baseUrl: String get() = "http://127.0.0.1:$port/"

    /** Stops outside the lock: HttpServer.stop joins the thread that may be waiting for it. */
    fun stop() {
        val running = synchronized(lock) { server.also { server = null } }
        running?.stop(0)
    }

    /** The last code sent to [phone] (also printed to stdout), whether or not it was used. */
    fun lastSmsCode(phone: String): String? = synchronized(lock) { lastSms[phone.filter { it.isDigit() || it == '+' }] }

    /** Makes a user (found by id, phone or openid) a member until [untilMillis]; the only way to become one. */
    fun makeMember(userIdOrPhone: String, untilMillis: Long): User = synchronized(lock) {
        val key = userIdOrPhone.trim()
        val user = users.firstOrNull { it.id.toString() == key || (key.isNotEmpty() && (it.mobile == key || it.openid == key)) }
            ?: throw IllegalArgumentException("no user $userIdOrPhone")
        user.memberUntil = untilMillis
        user.updateTime = timeText()
        user
    }

    /**
     * What WeChat hands the app after [wxUser] agrees to sign in: a one-time code that the token
     * endpoint exchanges for that user's openid (the same openid every time, see [openidOf]).
     */
    fun wxAuthCode(wxUser: String = "wx-user"): String = synchronized(lock) {
        randomHex(32).also { wxCodes[it] = wxUser }
    }

    fun openidOf(wxUser: String): String {
        val digest = MessageDigest.getInstance("SHA-256").digest("wx:$wxUser".toByteArray(UTF_8))
        return "o" + Base64.getUrlEncoder().withoutPadding().encodeToString(digest).take(27)
    }

    fun userByPhone(phone: String): User? = synchronized(lock) { users.firstOrNull { it.mobile.isNotEmpty() && it.mobile == phone } }
    fun userByOpenid(openid: String): User? = synchronized(lock) { users.firstOrNull { it.openid.isNotEmpty() && it.openid == openid } }
    fun isTokenLive(token: String): Boolean = synchronized(lock) { token in tokens }
    fun feedbacks(): List<Feedback> = synchronized(lock) { feedbacks.toList() }
    fun articles(): List<Article> = synchronized(lock) { articles.toList() }
    fun orders(): List<Order> = synchronized(lock) { orders.toList() }
    fun collected(userId: Int): List<Int> = synchronized(lock) { collects.filter { it.userId == userId }.map { it.itemId } }
    fun uploads(): List<Upload> = synchronized(lock) { uploads.values.toList() }
    fun products(): List<Product> = seed.products

    // ================= HTTP =================

    private val routes = listOf(
        Route("GET", "user/sendSms/{phone}") { sendSms(it) },
        Route("POST", "user/loginPhone") { loginPhone(it) },
        Route("POST", "user/loginWechat") { loginWechat(it) },
        Route("GET", "user/getUserInfo") { ok(userJson(it.user(), it.token!!)) },
        Route("GET", "user/logout") { logout(it) },
        Route("POST", "user/saveNickName/{nickname}") { saveNickName(it) },
        Route("POST", "user/saveHeaderImg") { saveHeaderImg(it) },
        Route("POST", "user/bingPhone") { bindPhone(it) },
        Route("POST", "user/bingWechat") { bindWechat(it) },
        Route("POST", "user/unbindWecharAndPhone") { unbind(it) },
        Route("POST", "user/insertFeedback") { insertFeedback(it) },
        Route("POST", "storage/uploadQiniu") { upload(it) },
        Route("GET", "country/list") { countryList() },
        Route("GET", "brand/list") { ok(seed.brands.map { b -> linkedMapOf("id" to b.id, "nameCn" to b.nameCn, "nameEn" to b.nameEn, "countryId" to b.countryId) }) },
        Route("GET", "product/list") { categoryTree() },
        Route("GET", "batching/list/{current}/{size}") { ingredientPage(it) },
        Route("POST", "item/searchItem") { searchItem(it) },
        Route("GET", "item/queryById/{shopId}") { queryById(it) },
        Route("GET", "item/queryByTitle") { queryByTitle(it) },
        Route("POST", "user/saveCompared/{itemId}") { saveCompared(it) },
        Route("POST", "user/deleteCompared/{itemId}") { deleteCompared(it) },
        Route("GET", "user/queryCompared") { c -> ok(comparedOf(c.user()).map { summary(productById.getValue(it), tagsAsText = true) }) },
        Route("GET", "user/queryComparedCount") { c -> ok(comparedOf(c.user()).size.toString()) },
        Route("POST", "user/addOrDelCollect/{goodsId}") { toggleCollect(it) },
        Route("GET", "user/isCollect/{goodsId}") { c -> val u = c.user(); val p = product(c.v("goodsId")); ok(collects.any { it.userId == u.id && it.itemId == p.id }.toString()) },
        Route("GET", "user/collectPage") { collectPage(it) },
        Route("POST", "article") { saveArticle(it) },
        Route("GET", "article/page") { c -> val u = c.user(); ok(page(sortArticles(articles.filter { it.userId == u.id }, c), c, "records") { articleRecord(it) }) },
        Route("GET", "article/getSoftTextPage") { c -> ok(page(sortArticles(articles.filter { it.status == 1 }, c), c, "records") { articleRecord(it) }) },
        Route("DELETE", "article/del") { deleteArticles(it) },
        Route("GET", "article/{id}") { articleDetail(it) },
        Route("POST", "user/applyMember") { applyMember(it) },
        Route("POST", "pay/getPayParam") { payParams(it) },
        Route("POST", "pay/codeHandleMember/{code}") { c -> c.user(); refuse(BAD_REQUEST, "兑换码无效或已被使用") },
        Route("GET", "user/getOrderByPage") { c -> val u = c.user(); ok(orders.filter { it.userId == u.id }.sortedByDescending { it.id }.map { orderJson(it) }) },
        Route("GET", "sns/oauth2/access_token") { wxAccessToken(it) },
        Route("GET", "img/{file}") { placeholderImage(it) },
        Route("GET", "icon/{file}") { tagIcon(it) },
        Route("GET", "files/{key}") { c -> uploads[c.v("key")]?.let { Raw(OK, it.mime, it.bytes) } ?: notFound() },
    )

    private fun serve(ex: HttpExchange) {
        try {
            val segments = ex.requestURI.rawPath.removePrefix("/").split('/').map { URLDecoder.decode(it.replace("+", "%2B"), "UTF-8") }
            val matches = routes.mapNotNull { r -> r.match(segments)?.let { r to it } }
            val hit = matches.firstOrNull { it.first.method == ex.requestMethod }
            val result: Any = when {
                hit != null -> {
                    val call = Call(ex, hit.second, parseQuery(ex.requestURI.rawQuery), ex.requestBody.readBytes())
                    synchronized(lock) {
                        try {
                            hit.first.handle(call)
                        } catch (r: Refusal) {
                            fail(r.code, r.message.orEmpty())
                        }
                    }
                }
                matches.isEmpty() -> Raw(NOT_FOUND, JSON, gson.toJson(fail(NOT_FOUND, "接口不存在")).toByteArray(UTF_8))
                else -> Raw(405, JSON, gson.toJson(fail(405, "不支持的请求方式")).toByteArray(UTF_8))
            }
            send(ex, if (result is Raw) result else Raw(OK, JSON, gson.toJson(result).toByteArray(UTF_8)))
        } catch (e: Exception) {
            e.printStackTrace()
            runCatching { send(ex, Raw(500, JSON, gson.toJson(fail(500, "服务器内部错误")).toByteArray(UTF_8))) }
        } finally {
            ex.close()
        }
    }

    private fun send(ex: HttpExchange, raw: Raw) {
        ex.responseHeaders.set("Content-Type", raw.type)
        val empty = raw.bytes.isEmpty() || ex.requestMethod == "HEAD"
        ex.sendResponseHeaders(raw.status, if (empty) -1 else raw.bytes.size.toLong())
        if (!empty) ex.responseBody.use { it.write(raw.bytes) }
    }

    private fun parseQuery(raw: String?): Map<String, List<String>> {
        val out = LinkedHashMap<String, MutableList<String>>()
        raw?.split('&')?.filter { it.isNotEmpty() }?.forEach { pair ->
            val key = URLDecoder.decode(pair.substringBefore('='), "UTF-8")
            out.getOrPut(key) { mutableListOf() }.add(URLDecoder.decode(pair.substringAfter('=', ""), "UTF-8"))
        }
        return out
    }

    private fun notFound() = Raw(NOT_FOUND, "text/plain; charset=utf-8", "not found".toByteArray(UTF_8))

    private fun Call.json(): JsonObject =
        try {
            gson.fromJson(String(body, UTF_8), JsonObject::class.java)
        } catch (e: RuntimeException) {
            null
        } ?: refuse(BAD_REQUEST, "请求内容格式不正确")

    private fun JsonObject.str(key: String): String = get(key)?.takeIf { it.isJsonPrimitive }?.asString?.trim().orEmpty()

    private fun randomHex(chars: Int): String = (1..chars).joinToString("") { Integer.toHexString(random.nextInt(16)) }

    // ================= sessions, SMS, profile =================

    private fun Call.userOrNull(): User? = token?.let { tokens[it] }?.let { id -> users.firstOrNull { it.id == id } }

    /** The caller; a missing or dead token is answered with the agreed login-invalid code. */
    private fun Call.user(): User {
        val token = token ?: refuse(ResponseConvertFactory.LOGIN_INVALID_CODE, "请先登录")
        val id = tokens[token] ?: refuse(ResponseConvertFactory.LOGIN_INVALID_CODE, LOGIN_INVALID_MSG)
        return users.first { it.id == id }
    }

    private fun Call.member(): User = user().also { if (!it.isMember()) refuse(ResponseConvertFactory.NOT_MEMBER_CODE, NOT_MEMBER_MSG) }

    private fun phoneOf(raw: String?): String {
        val phone = raw.orEmpty().filter { it.isDigit() || it == '+' }
        if (phone.count { it.isDigit() } !in 5..15) refuse(BAD_REQUEST, "请输入正确的手机号码")
        return phone
    }

    private fun sendSms(c: Call): Any {
        val phone = phoneOf(c.v("phone"))
        val code = (1..6).joinToString("") { random.nextInt(10).toString() }
        sms[phone] = Sms(code, System.currentTimeMillis()) // a new code makes the earlier one stale
        lastSms[phone] = code
        println("[backend] 短信验证码 $phone: $code")
        return ok("", "验证码已发送")
    }

    /** Checks and uses up the code sent to [phone]. */
    private fun checkSms(phone: String, code: String?) {
        val sent = sms[phone] ?: refuse(BAD_REQUEST, "请先获取验证码")
        if (System.currentTimeMillis() - sent.sentAt > settings.smsCodeMinutes * 60_000L) {
            sms.remove(phone)
            refuse(BAD_REQUEST, "验证码已过期，请重新获取")
        }
        if (code.isNullOrBlank() || code.trim() != sent.code) {
            if (++sent.tries >= settings.smsMaxTries) sms.remove(phone)
            refuse(BAD_REQUEST, "验证码错误")
        }
        sms.remove(phone)
    }

    /** Issues a token; earlier tokens of the same user die (signed in elsewhere). */
    private fun login(user: User, c: Call): String {
        tokens.values.removeAll { it == user.id }
        val token = UUID.randomUUID().toString().replace("-", "")
        tokens[token] = user.id
        user.lastLogin = timeText()
        user.lastIp = c.ex.remoteAddress.address.hostAddress
        return token
    }

    private fun newUser(mobile: String = "", openid: String = ""): User =
        User(nextUserId++, "", mobile, openid, timeText()).also { users.add(it) }

    private fun loginPhone(c: Call): Any {
        val phone = phoneOf(c.q("phone"))
        checkSms(phone, c.q("code"))
        val user = users.firstOrNull { it.mobile == phone } ?: newUser(mobile = phone)
        return ok(userJson(user, login(user, c)), "登录成功")
    }

    private fun loginWechat(c: Call): Any {
        val openid = c.q("openid") ?: refuse(BAD_REQUEST, "微信授权失败，请重试")
        val user = users.firstOrNull { it.openid == openid } ?: newUser(openid = openid)
        return ok(userJson(user, login(user, c)), "登录成功")
    }

    private fun logout(c: Call): Any {
        c.user()
        tokens.remove(c.token!!)
        return ok("", "退出登录成功")
    }

    private fun userJson(u: User, token: String) = linkedMapOf<String, Any?>(
        "id" to u.id, "nickname" to u.nickname, "headPic" to u.headPic, "mobile" to u.mobile,
        "isMobile" to (if (u.mobile.isEmpty()) 0 else 1), "weixinOpenid" to u.openid, "isWeixin" to (if (u.openid.isEmpty()) 0 else 1),
        "sex" to 0, "birthday" to "", "status" to 1, "token" to token,
        "memberTimeExp" to (if (u.memberUntil > 0) timeText(u.memberUntil) else ""),
        "lastLogin" to u.lastLogin, "lastIp" to u.lastIp, "createTime" to u.createTime, "updateTime" to u.updateTime,
    )

    private fun saveNickName(c: Call): Any {
        val u = c.user()
        val name = c.v("nickname").trim()
        if (name.isEmpty()) refuse(BAD_REQUEST, "昵称不能为空")
        if (name.length > 16) refuse(BAD_REQUEST, "昵称不能超过16个字")
        u.nickname = name
        u.updateTime = timeText()
        return ok(userJson(u, c.token!!), "修改成功")
    }

    private fun saveHeaderImg(c: Call): Any {
        val u = c.user()
        val img = c.q("img") ?: refuse(BAD_REQUEST, "请先上传头像")
        if (!img.startsWith("http://") && !img.startsWith("https://")) refuse(BAD_REQUEST, "头像地址不正确")
        u.headPic = img
        u.updateTime = timeText()
        return ok(userJson(u, c.token!!), "修改成功")
    }

    private fun bindPhone(c: Call): Any {
        val u = c.user()
        val phone = phoneOf(c.q("phone"))
        if (users.any { it.mobile == phone && it.id != u.id }) refuse(BAD_REQUEST, "该手机号已绑定其他账号")
        checkSms(phone, c.q("code"))
        u.mobile = phone
        u.updateTime = timeText()
        return ok(userJson(u, c.token!!), "绑定成功")
    }

    private fun bindWechat(c: Call): Any {
        val u = c.user()
        val openid = c.q("openid") ?: refuse(BAD_REQUEST, "微信授权失败，请重试")
        if (users.any { it.openid == openid && it.id != u.id }) refuse(BAD_REQUEST, "该微信已绑定其他账号")
        u.openid = openid
        u.updateTime = timeText()
        return ok(userJson(u, c.token!!), "绑定成功")
    }

    /** type 1 unbinds the phone (code = SMS code sent to it), type 2 WeChat (code = the bound openid). */
    private fun unbind(c: Call): Any {
        val u = c.user()
        val code = c.q("code")
        when (c.int("type")) {
            1 -> {
                if (u.mobile.isEmpty()) refuse(BAD_REQUEST, "当前账号未绑定手机号")
                if (u.openid.isEmpty()) refuse(BAD_REQUEST, "手机号是当前唯一的登录方式，不能解绑")
                checkSms(u.mobile, code)
                u.mobile = ""
            }
            2 -> {
                if (u.openid.isEmpty()) refuse(BAD_REQUEST, "当前账号未绑定微信")
                if (code != u.openid) refuse(BAD_REQUEST, "微信信息不符，请重新登录后再试")
                if (u.mobile.isEmpty()) refuse(BAD_REQUEST, "微信是当前唯一的登录方式，不能解绑")
                u.openid = ""
            }
            else -> refuse(BAD_REQUEST, "解绑类型不正确")
        }
        u.updateTime = timeText()
        return ok(userJson(u, c.token!!), "解绑成功")
    }

    private fun insertFeedback(c: Call): Any {
        val u = c.user()
        val body = c.json()
        val content = body.str("content")
        val phone = body.str("phone")
        val type = body.str("type")
        if (content.isEmpty()) refuse(BAD_REQUEST, "请填写详情内容")
        if (phone.isEmpty()) refuse(BAD_REQUEST, "请填写联系方式")
        if (type !in FEEDBACK_TYPES) refuse(BAD_REQUEST, "反馈类型不正确")
        val feedback = Feedback(nextRowId++, u.id, type, content, phone, body.str("image"), timeText())
        feedbacks.add(feedback)
        return ok(feedback.id.toString(), "提交成功")
    }

    private fun upload(c: Call): Any {
        val u = c.user()
        val part = multipartFile(c.ex.requestHeaders.getFirst("Content-Type"), c.body, "file") ?: refuse(BAD_REQUEST, "请选择要上传的文件")
        if (part.bytes.isEmpty()) refuse(BAD_REQUEST, "文件内容为空")
        if (part.bytes.size > MAX_UPLOAD) refuse(BAD_REQUEST, "文件不能超过10MB")
        val mime = sniffMime(part.bytes, part.contentType, part.fileName)
        val ext = part.fileName.substringAfterLast('.', "").lowercase().filter { it.isLetterOrDigit() }.take(8)
            .ifEmpty { mime.substringAfter('/').filter { it.isLetterOrDigit() }.take(8) }
        val file = Upload(nextRowId++, u.id, "${randomHex(32)}.$ext", part.fileName, mime, part.bytes, timeText())
        uploads[file.key] = file
        return ok(linkedMapOf<String, Any?>(
            "storageId" to file.id, "name" to file.name, "ext" to ext, "mime" to mime, "sizes" to file.bytes.size,
            "type" to (if (mime.startsWith("image/")) 1 else 2), "url" to baseUrl + "files/" + file.key, "qiniuKey" to file.key,
            "protocol" to "http", "isDefault" to 0, "parentId" to 0, "sort" to 0, "createTime" to file.createTime, "updateTime" to null,
        ), "上传成功")
    }

    // ================= catalogue =================

    private fun imageUrl(name: String) = baseUrl + "img/" + name + ".png"

    /** Seed articles name placeholders; uploaded pictures are already URLs. */
    private fun imageRef(ref: String) = if (ref.contains("://")) ref else imageUrl(ref)

    private fun iconUrl(group: String, tag: Tag) = baseUrl + "icon/" + group + "-" + slug(tag.title) + ".svg"

    private fun placeholderImage(c: Call): Any {
        val name = c.v("file").removeSuffix(".png")
        return if (c.v("file").endsWith(".png") && name.matches(Regex("[A-Za-z0-9_-]+"))) Raw(OK, "image/png", placeholderPng(name)) else notFound()
    }

    private fun tagIcon(c: Call): Any {
        val name = c.v("file").removeSuffix(".svg")
        for ((group, tags) in listOf(HARMFUL to seed.harmfulTags, BENEFICIAL to seed.beneficialTags)) {
            val tag = tags.firstOrNull { "$group-${slug(it.title)}" == name }
            if (tag != null) return Raw(OK, "image/svg+xml", placeholderSvg(tag, group).toByteArray(UTF_8))
        }
        return notFound()
    }

    private fun countryList(): Any = ok(seed.countries.map {
        linkedMapOf("id" to it.id, "nameCn" to it.nameCn, "nameEn" to it.nameEn, "createTime" to settings.seedTime, "updateTime" to settings.seedTime)
    })

    private fun categoryTree(): Any {
        fun node(cat: Category, parentId: Int) = linkedMapOf<String, Any>("id" to cat.id.toString(), "name" to cat.name, "parentId" to parentId.toString(), "weight" to cat.weight)
        return ok(seed.categories.sortedByDescending { it.weight }.map { top ->
            node(top, 0) + ("children" to top.children.sortedByDescending { it.weight }.map { node(it, top.id) })
        })
    }

    private fun ingredientPage(c: Call): Any {
        val current = c.v("current").toIntOrNull() ?: refuse(BAD_REQUEST, "分页参数不正确")
        val size = c.v("size").toIntOrNull() ?: refuse(BAD_REQUEST, "分页参数不正确")
        return ok(slice(seed.ingredients.sortedBy { it.id }, current, size).map {
            linkedMapOf("id" to it.id, "nameCn" to it.nameCn, "nameEn" to it.nameEn, "ewg" to it.ewg,
                "createTime" to settings.seedTime, "updateTime" to settings.seedTime)
        })
    }

    private fun <T> slice(items: List<T>, current: Int, size: Int): List<T> {
        if (current < 1 || size < 1) refuse(BAD_REQUEST, "分页参数不正确")
        val from = minOf((current - 1).toLong() * size, items.size.toLong()).toInt()
        return items.subList(from, minOf(from.toLong() + size, items.size.toLong()).toInt())
    }

    /** One page in the paging shape the app's models read (records or list, plus the counts). */
    private fun <T> page(items: List<T>, c: Call, key: String, render: (T) -> Any?): Map<String, Any?> {
        val current = c.int("current") ?: 1
        val size = c.int("size") ?: 10
        return linkedMapOf(key to slice(items, current, size).map(render), "total" to items.size, "size" to size, "current" to current,
            "pages" to (items.size + size - 1) / size, "searchCount" to true, "hitCount" to false, "optimizeCountSql" to true,
            "countId" to null, "maxLimit" to null)
    }

    private fun ascending(c: Call): Boolean = when (c.q("isAsc")?.lowercase()) {
        null, "false" -> false
        "true" -> true
        else -> refuse(BAD_REQUEST, "排序方式不正确")
    }

    // ================= products =================

    private fun ingredientsOf(p: Product) = p.ingredients.map { ingredientByName.getValue(it.lowercase()) }

    private fun analysis(ings: List<Ingredient>) = analyse(ings, seed.harmfulTags, seed.beneficialTags) { group, tag -> iconUrl(group, tag) }

    private fun jsonFields(a: Analysis) = linkedMapOf<String, Any?>(
        "componentJson" to gson.toJson(a.component), "harmfulnessJson" to gson.toJson(a.harmful),
        "beneficialJson" to gson.toJson(a.beneficial), "componentRatioJson" to gson.toJson(a.ratio),
        "reportJson" to gson.toJson(a.report), "componentCount" to a.count,
    )

    private fun product(idText: String): Product = idText.toIntOrNull()?.let { productById[it] } ?: refuse(NOT_FOUND, "产品不存在")

    /** A list row; beneficialJson is an array in search results and a JSON string in the user's lists. */
    private fun summary(p: Product, tagsAsText: Boolean, highlight: String? = null): Map<String, Any?> {
        val a = analysis(ingredientsOf(p))
        val name = highlight?.let { h ->
            val at = p.nameCn.indexOf(h, ignoreCase = true)
            if (at < 0) null else p.nameCn.substring(0, at) + "<em>" + p.nameCn.substring(at, at + h.length) + "</em>" + p.nameCn.substring(at + h.length)
        } ?: p.nameCn
        return linkedMapOf("id" to p.id, "itemNo" to p.itemNo, "productNameCn" to name, "productNameEn" to p.nameEn,
            "productImages" to imageUrl(p.image), "brandId" to p.brandId, "countryId" to p.countryId,
            "firstProductId" to p.firstCategoryId, "secondProductId" to p.secondCategoryId, "componentCount" to a.count,
            "beneficialJson" to (if (tagsAsText) gson.toJson(a.beneficial) else a.beneficial), "createTime" to p.createTime)
    }

    private fun tagList(raw: String?, known: List<Tag>): List<String> =
        raw?.split(',')?.map { it.trim() }?.filter { it.isNotEmpty() }.orEmpty()
            .onEach { t -> if (known.none { it.title == t }) refuse(BAD_REQUEST, "未知的标签：$t") }

    /** Filters absent from the query do not filter; beneficial tags must all be present, harmful tags all absent. */
    private fun searchItem(c: Call): Any {
        val title = c.q("title")
        val first = c.int("firstProductId")
        val second = c.int("secondProductId")
        val brand = c.int("brandId")
        val country = c.int("countryId")
        val range = c.q("componentCount")?.let { text ->
            val m = Regex("(\\d+)-(\\d+)").matchEntire(text) ?: refuse(BAD_REQUEST, "成分数量区间格式不正确")
            val (min, max) = m.destructured
            if (min.toInt() > max.toInt()) refuse(BAD_REQUEST, "成分数量区间不正确")
            min.toInt()..max.toInt()
        }
        val harmful = tagList(c.q("harmfulnessTitle"), seed.harmfulTags)
        val beneficial = tagList(c.q("beneficialTitle"), seed.beneficialTags)
        val ingredient = c.q("componentJsonTitle")
        val field = c.q("orderFiled") ?: "id"
        if (field != "id" && field != "componentCount") refuse(BAD_REQUEST, "不支持的排序字段")
        val descending = when (c.q("orderType")?.lowercase()) {
            null, "desc" -> true
            "asc" -> false
            else -> refuse(BAD_REQUEST, "排序方式不正确")
        }
        val hits = seed.products.filter { p ->
            val ings = ingredientsOf(p)
            val brandOf = brandById.getValue(p.brandId)
            (title == null || listOf(p.nameCn, p.nameEn, brandOf.nameCn, brandOf.nameEn).any { it.contains(title, ignoreCase = true) }) &&
                (first == null || p.firstCategoryId == first) && (second == null || p.secondCategoryId == second) &&
                (brand == null || p.brandId == brand) && (country == null || p.countryId == country) &&
                (range == null || ings.size in range) &&
                (ingredient == null || ings.any { it.nameEn.equals(ingredient, ignoreCase = true) }) &&
                beneficial.all { t -> ings.any { t in it.beneficial } } &&
                harmful.none { t -> ings.any { t in it.harmful } }
        }
        val sorted = if (field == "id") hits.sortedBy { it.id } else hits.sortedWith(compareBy<Product>({ it.ingredients.size }, { it.id }))
        return ok(page(if (descending) sorted.reversed() else sorted, c, "list") { summary(it, tagsAsText = false, highlight = title) })
    }

    /** Everyone gets the product; msg says "请先办理会员" when the caller is not a current member. */
    private fun queryById(c: Call): Any {
        val p = product(c.v("shopId"))
        val brand = brandById.getValue(p.brandId)
        val detail = linkedMapOf<String, Any?>(
            "id" to p.id, "itemNo" to p.itemNo, "productNameCn" to p.nameCn, "productNameEn" to p.nameEn,
            "productImages" to imageUrl(p.image), "brandId" to p.brandId, "brandName" to brand.nameCn.ifEmpty { brand.nameEn },
            "countryId" to p.countryId, "countryName" to countryById.getValue(p.countryId).nameCn,
            "firstProductId" to p.firstCategoryId, "firstProductName" to categoryById.getValue(p.firstCategoryId).name,
            "secondProductId" to p.secondCategoryId, "secondProductName" to categoryById.getValue(p.secondCategoryId).name,
            "descriptionCn" to p.descriptionCn, "descriptionEn" to p.descriptionEn, "createTime" to p.createTime, "updateTime" to p.createTime,
        ) + jsonFields(analysis(ingredientsOf(p)))
        return ok(detail, if (c.userOrNull()?.isMember() == true) "操作成功" else NOT_MEMBER_MSG)
    }

    /** The same analysis over typed names (English or Chinese); unknown names are left out. */
    private fun queryByTitle(c: Call): Any {
        val known = c.all("title").mapNotNull { ingredientByName[it.trim().lowercase()] }.distinct()
        if (known.isEmpty()) return ok(null, "未识别到已收录的配料")
        val now = timeText()
        val data = linkedMapOf<String, Any?>(
            "id" to 0, "itemNo" to "", "productNameCn" to "", "productNameEn" to "", "productImages" to "",
            "brandId" to 0, "brandName" to "", "countryId" to 0, "countryName" to "", "firstProductId" to 0, "firstProductName" to "",
            "secondProductId" to 0, "secondProductName" to "", "descriptionCn" to "", "descriptionEn" to "", "createTime" to now, "updateTime" to now,
        ) + jsonFields(analysis(known))
        return ok(data, "识别到${known.size}种配料")
    }

    // ================= compare list and collections =================

    private fun comparedOf(u: User) = compared.getOrPut(u.id) { mutableListOf() }

    private fun saveCompared(c: Call): Any {
        val list = comparedOf(c.member())
        val p = product(c.v("itemId"))
        if (p.id in list) refuse(BAD_REQUEST, "该产品已在对比列表中")
        list.add(p.id)
        return ok(list.size.toString(), "已加入对比")
    }

    private fun deleteCompared(c: Call): Any {
        val list = comparedOf(c.user())
        val id = c.v("itemId").toIntOrNull() ?: refuse(NOT_FOUND, "产品不存在")
        if (!list.remove(id)) refuse(NOT_FOUND, "对比列表中没有该产品")
        return ok(list.size.toString(), "已移出对比")
    }

    /** data "1" when the product is now collected, "0" when it was removed. */
    private fun toggleCollect(c: Call): Any {
        val u = c.member()
        val p = product(c.v("goodsId"))
        val existing = collects.firstOrNull { it.userId == u.id && it.itemId == p.id }
        if (existing != null) {
            collects.remove(existing)
            return ok("0", "已取消收藏")
        }
        collects.add(Collect(nextRowId++, u.id, p.id, timeText()))
        return ok("1", "收藏成功")
    }

    private fun collectPage(c: Call): Any {
        val u = c.user()
        if ((c.q("orderBy") ?: "id") !in setOf("id", "create_time")) refuse(BAD_REQUEST, "不支持的排序字段")
        val mine = collects.filter { it.userId == u.id }.sortedBy { it.id }
        val ordered = if (ascending(c)) mine else mine.reversed()
        return ok(slice(ordered, c.int("current") ?: 1, c.int("size") ?: 10).map {
            linkedMapOf("id" to it.id, "userId" to it.userId, "itemId" to it.itemId, "createTime" to it.createTime,
                "items" to productById[it.itemId]?.let { p -> summary(p, tagsAsText = true) })
        })
    }

    // ================= articles =================

    private fun articleRecord(a: Article) = linkedMapOf<String, Any?>(
        "id" to a.id, "userId" to a.userId, "title" to a.title, "description" to a.description, "content" to a.content,
        "image" to a.images.joinToString(",") { imageRef(it) }, "isTop" to a.isTop, "pageViews" to a.pageViews,
        "status" to a.status, "createTime" to a.createTime, "updateTime" to a.updateTime,
    )

    private fun sortArticles(list: List<Article>, c: Call): List<Article> {
        val order: Comparator<Article> = when (c.q("orderBy") ?: "create_time") {
            "id" -> compareBy<Article> { it.id }
            "create_time" -> compareBy<Article>({ it.createTime }, { it.id })
            "page_views" -> compareBy<Article>({ it.pageViews }, { it.id })
            else -> refuse(BAD_REQUEST, "不支持的排序字段")
        }
        return list.sortedWith(if (ascending(c)) order else order.reversed())
    }

    /** Creates an article, or updates the caller's own one when the body carries its id. */
    private fun saveArticle(c: Call): Any {
        val u = c.user()
        val body = c.json()
        val title = body.str("title")
        val content = body.str("content")
        val images = body.str("image").split(',').map { it.trim() }.filter { it.isNotEmpty() }
        if (title.isEmpty()) refuse(BAD_REQUEST, "请填写标题")
        if (content.isEmpty()) refuse(BAD_REQUEST, "请填写内容")
        if (images.isEmpty()) refuse(BAD_REQUEST, "请上传图片")
        val id = body.str("id")
        val article = if (id.isEmpty()) {
            Article(nextArticleId++, u.id, title, content, images, timeText()).also { articles.add(it) }
        } else {
            val a = articles.firstOrNull { it.id.toString() == id } ?: refuse(NOT_FOUND, "文章不存在")
            if (a.userId != u.id) refuse(BAD_REQUEST, "只能编辑自己的文章")
            a.apply { this.title = title; this.content = content; this.images = images; updateTime = timeText() }
        }
        article.description = content.take(60)
        return ok(linkedMapOf("records" to listOf(articleRecord(article)), "total" to 1, "size" to 1, "current" to 1, "pages" to 1),
            if (id.isEmpty()) "发布成功" else "修改成功")
    }

    private fun deleteArticles(c: Call): Any {
        val u = c.user()
        val ids = c.json().get("id")?.takeIf { it.isJsonArray }?.asJsonArray
            ?.map { e -> runCatching { e.asInt }.getOrNull() ?: refuse(BAD_REQUEST, "文章编号不正确") }
        if (ids.isNullOrEmpty()) refuse(BAD_REQUEST, "请选择要删除的文章")
        val targets = ids.distinct().map { id -> articles.firstOrNull { it.id == id } ?: refuse(NOT_FOUND, "文章不存在") }
        if (targets.any { it.userId != u.id }) refuse(BAD_REQUEST, "只能删除自己的文章")
        articles.removeAll(targets)
        return ok(targets.size.toString(), "删除成功")
    }

    /** A published article, or the caller's own draft; each read counts as a view. */
    private fun articleDetail(c: Call): Any {
        val id = c.v("id").toIntOrNull()
        val reader = c.userOrNull()
        val a = articles.firstOrNull { it.id == id }?.takeIf { it.status == 1 || it.userId == reader?.id } ?: refuse(NOT_FOUND, "文章不存在")
        a.pageViews++
        return ok(articleRecord(a) + ("name" to users.firstOrNull { it.id == a.userId }?.nickname.orEmpty()))
    }

    // ================= membership orders =================

    private fun orderJson(o: Order) = linkedMapOf<String, Any?>(
        "id" to o.id, "userId" to o.userId, "orderSn" to o.orderSn, "amount" to o.amount, "payType" to o.payType,
        "payName" to o.payName, "status" to o.status, "createTime" to o.createTime, "updateTime" to o.updateTime,
    )

    private fun applyMember(c: Call): Any {
        val u = c.user()
        var sn: String
        do {
            sn = compactTime() + (1..6).joinToString("") { random.nextInt(10).toString() }
        } while (orders.any { it.orderSn == sn })
        val order = Order(nextRowId++, u.id, sn, settings.memberPrice, timeText())
        orders.add(order)
        return ok(orderJson(order), "下单成功")
    }

    /** payType 1: WeChat parameters; 2: the Alipay order string. The order stays unpaid. */
    private fun payParams(c: Call): Any {
        val u = c.user()
        val sn = c.q("orderSn")
        val order = orders.firstOrNull { it.orderSn == sn && it.userId == u.id } ?: refuse(NOT_FOUND, "订单不存在")
        if (order.status != 0) refuse(BAD_REQUEST, "订单已支付或已关闭")
        val miniProgram = c.q("isXcx")?.toBoolean() ?: false
        val amount = String.format(Locale.ROOT, "%.2f", order.amount)
        return when (c.int("payType")) {
            1 -> {
                order.payType = 1; order.payName = "微信支付"; order.updateTime = timeText()
                ok(linkedMapOf("appid" to settings.wxAppId, "mch_id" to settings.wxMchId, "nonce_str" to randomHex(32),
                    "prepay_id" to "wx" + compactTime() + randomHex(18), "trade_type" to (if (miniProgram) "JSAPI" else "APP"),
                    "out_trade_no" to order.orderSn, "total_fee" to (order.amount * 100).roundToInt()))
            }
            2 -> {
                order.payType = 2; order.payName = "支付宝"; order.updateTime = timeText()
                val biz = gson.toJson(linkedMapOf("out_trade_no" to order.orderSn, "total_amount" to amount, "subject" to "会员开通",
                    "product_code" to "QUICK_MSECURITY_PAY", "timeout_express" to "30m"))
                val params = linkedMapOf("app_id" to settings.alipayAppId, "biz_content" to biz, "charset" to "utf-8", "format" to "json",
                    "method" to "alipay.trade.app.pay", "sign_type" to "RSA2", "timestamp" to timeText(), "version" to "1.0")
                ok(params.entries.joinToString("&") { it.key + "=" + URLEncoder.encode(it.value, "UTF-8") })
            }
            else -> refuse(BAD_REQUEST, "不支持的支付方式")
        }
    }

    // ================= WeChat token endpoint (WeChat's own JSON, no envelope) =================

    private fun wxAccessToken(c: Call): Any {
        // Only the code parameter is read here, so any appid, secret or grant_type is accepted.
        // WeChat's own access_token endpoint requires appid, secret and
        // grant_type=authorization_code, and answers with an error when they are missing or wrong.
        val code = c.q("code")
        // Codes made by wxAuthCode stay valid here until they are used, however long that takes.
        // WeChat's codes are short-lived, so a code the app holds on to can work here but fail
        // against WeChat.
        val who = code?.let { wxCodes.remove(it) }
        val answer: Map<String, Any> = when {
            code == null -> mapOf("errcode" to 41008, "errmsg" to "missing code")
            who != null -> {
                usedWxCodes.add(code)
                linkedMapOf("access_token" to randomHex(64), "expires_in" to 7200, "refresh_token" to randomHex(64),
                    "openid" to openidOf(who), "scope" to "snsapi_userinfo")
            }
            code in usedWxCodes -> mapOf("errcode" to 40163, "errmsg" to "code been used")
            else -> mapOf("errcode" to 40029, "errmsg" to "invalid code")
        }
        return Raw(OK, JSON, gson.toJson(answer).toByteArray(UTF_8))
    }
}

/** Start command: `main [port]` (default 0 = a free port); prints the base URL and serves until killed. */
fun main(args: Array<String>) {
    val standIn = BackendStandIn().start(args.firstOrNull()?.toIntOrNull() ?: 0)
    Runtime.getRuntime().addShutdownHook(Thread { standIn.stop() })
    println(standIn.baseUrl)
}
