package backend

import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.net.URLConnection
import java.nio.charset.StandardCharsets.ISO_8859_1
import java.nio.charset.StandardCharsets.UTF_8
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.zip.CRC32
import java.util.zip.DeflaterOutputStream

/*
 * The stand-in's data: what seed.json holds (read by Gson; every parameter has a default so Gson
 * builds these through their no-argument constructors), the rows the stand-in creates while it
 * runs, and the work done on them that needs no server (ingredient analysis, placeholder images,
 * multipart parsing).
 */

class SeedSettings(
    val seedTime: String = "",
    val smsCodeMinutes: Int = 5,
    val smsMaxTries: Int = 5,
    val memberPrice: Double = 0.0,
    val wxAppId: String = "",
    val wxMchId: String = "",
    val alipayAppId: String = "",
)

class Country(val id: Int = 0, val nameCn: String = "", val nameEn: String = "")

class Brand(val id: Int = 0, val nameCn: String = "", val nameEn: String = "", val countryId: Int = 0)

/** 两级分类：顶层的 children 是二级分类，二级分类没有 children。 */
class Category(val id: Int = 0, val name: String = "", val weight: Int = 0, val children: List<Category> = emptyList())

/** 有益 / 有害标签：title 为 App 里用的英文名，subTitle 为 App 认得的英文说明。 */
class Tag(val title: String = "", val subTitle: String = "", val nameCn: String = "")

/** origin 为 natural、synthetic 或 unknown；beneficial / harmful 为标签的英文名。 */
class Ingredient(
    val id: Int = 0,
    val nameEn: String = "",
    val nameCn: String = "",
    val ewg: Int = 1,
    val origin: String = "unknown",
    val beneficial: List<String> = emptyList(),
    val harmful: List<String> = emptyList(),
    val functions: List<String> = emptyList(),
)

/** ingredients 为配料的英文名，按成分表顺序；image 为占位图的名字。 */
class Product(
    val id: Int = 0,
    val itemNo: String = "",
    val nameCn: String = "",
    val nameEn: String = "",
    val brandId: Int = 0,
    val countryId: Int = 0,
    val firstCategoryId: Int = 0,
    val secondCategoryId: Int = 0,
    val image: String = "",
    val descriptionCn: String = "",
    val descriptionEn: String = "",
    val ingredients: List<String> = emptyList(),
    val createTime: String = "",
)

class SeedUser(val id: Int = 0, val nickname: String = "", val mobile: String = "", val openid: String = "")

class SeedArticle(
    val id: Int = 0,
    val userId: Int = 0,
    val title: String = "",
    val description: String = "",
    val content: String = "",
    val images: List<String> = emptyList(),
    val status: Int = 1,
    val isTop: Int = 0,
    val pageViews: Int = 0,
    val createTime: String = "",
)

class Seed(
    val settings: SeedSettings = SeedSettings(),
    val countries: List<Country> = emptyList(),
    val brands: List<Brand> = emptyList(),
    val categories: List<Category> = emptyList(),
    val beneficialTags: List<Tag> = emptyList(),
    val harmfulTags: List<Tag> = emptyList(),
    val ingredients: List<Ingredient> = emptyList(),
    val products: List<Product> = emptyList(),
    val users: List<SeedUser> = emptyList(),
    val articles: List<SeedArticle> = emptyList(),
)

// ---- rows created and changed while the stand-in runs ----

/** mobile / openid 为空表示未绑定；memberUntil 为会员到期的毫秒时间，0 表示从未开通。 */
class User(val id: Int, var nickname: String, var mobile: String, var openid: String, val createTime: String) {
    var headPic: String = ""
    var memberUntil: Long = 0
    var lastLogin: String = ""
    var lastIp: String = ""
    var updateTime: String = createTime
    fun isMember(nowMillis: Long = System.currentTimeMillis()): Boolean = memberUntil > nowMillis
}

/** images 为图片地址，或占位图的名字（种子文章）；status 1 为已发布。 */
class Article(val id: Int, val userId: Int, var title: String, var content: String, var images: List<String>, val createTime: String) {
    var description: String = ""
    var status: Int = 1
    var isTop: Int = 0
    var pageViews: Int = 0
    var updateTime: String? = null
}

class Feedback(val id: Int, val userId: Int, val type: String, val content: String, val phone: String, val image: String, val createTime: String)

/** status 0 未支付、1 已支付；payType 1 微信、2 支付宝，0 为尚未选择。 */
class Order(val id: Int, val userId: Int, val orderSn: String, val amount: Double, val createTime: String) {
    var payType: Int = 0
    var payName: String = ""
    var status: Int = 0
    var updateTime: String = ""
}

class Collect(val id: Int, val userId: Int, val itemId: Int, val createTime: String)

class Upload(val id: Int, val userId: Int, val key: String, val name: String, val mime: String, val bytes: ByteArray, val createTime: String)

// ---- time ----

private val TIME: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")

/** The app parses these times in the device's zone; tests run the app and the stand-in in one JVM. */
internal fun timeText(millis: Long = System.currentTimeMillis()): String =
    Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()).format(TIME)

internal fun compactTime(): String =
    Instant.now().atZone(ZoneId.systemDefault()).format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss"))

// ---- ingredient analysis (product details and item/queryByTitle) ----

/** The parts of a product's analysis, before they are written as the JSON strings the app parses. */
internal class Analysis(
    val component: List<Map<String, Any>>,
    val harmful: List<Map<String, Any>>,
    val beneficial: List<Map<String, Any>>,
    val ratio: Map<String, String>,
    val report: Map<String, Int>,
    val count: Int,
)

/**
 * componentJson: one entry per ingredient {title: English name, sub_title: Chinese name, p1: EWG
 * score, p3: [{text: function}]}. harmfulnessJson / beneficialJson: one entry per tag present,
 * {ico, title, sub_title, extra_info: the ingredients carrying it}. reportJson counts ingredients by
 * EWG band (1–2 low, 3–6 moderate, 7–10 high); componentRatioJson gives "count (percent%)" per origin.
 */
internal fun analyse(ings: List<Ingredient>, harmfulTags: List<Tag>, beneficialTags: List<Tag>, icon: (String, Tag) -> String): Analysis {
    val component = ings.map {
        linkedMapOf<String, Any>("title" to it.nameEn, "sub_title" to it.nameCn, "p1" to it.ewg.toString(),
            "p3" to it.functions.map { f -> mapOf("text" to f) })
    }
    fun tagged(group: String, tags: List<Tag>, of: (Ingredient) -> List<String>) = tags.mapNotNull { tag ->
        val carriers = ings.filter { tag.title in of(it) }.map { it.nameEn }
        if (carriers.isEmpty()) null
        else linkedMapOf<String, Any>("ico" to icon(group, tag), "title" to tag.title, "sub_title" to tag.subTitle, "extra_info" to carriers)
    }
    fun share(origin: String): String {
        val n = ings.count { it.origin == origin }
        val percent = if (ings.isEmpty()) 0L else Math.round(n * 100.0 / ings.size)
        return "$n ($percent%)"
    }
    return Analysis(
        component = component,
        harmful = tagged(HARMFUL, harmfulTags) { it.harmful },
        beneficial = tagged(BENEFICIAL, beneficialTags) { it.beneficial },
        ratio = linkedMapOf("natural_ratio" to share("natural"), "synthetic_ratio" to share("synthetic"), "unknown_ratio" to share("unknown")),
        report = linkedMapOf("Low Hazard" to ings.count { it.ewg <= 2 }, "Moderate Hazard" to ings.count { it.ewg in 3..6 },
            "High Hazard" to ings.count { it.ewg >= 7 }),
        count = ings.size,
    )
}

internal const val HARMFUL = "harmful"
internal const val BENEFICIAL = "beneficial"
internal val ORIGINS = setOf("natural", "synthetic", "unknown")

internal fun slug(text: String): String = text.lowercase().replace(Regex("[^a-z0-9]+"), "-").trim('-')

// ---- placeholders drawn in code ----

/** A striped RGB PNG whose colour follows the name, so different pictures look different. */
internal fun placeholderPng(name: String, width: Int = 320, height: Int = 320): ByteArray {
    val h = name.hashCode()
    val base = intArrayOf(150 + (h and 0x3F), 150 + (h ushr 6 and 0x3F), 150 + (h ushr 12 and 0x3F))
    val raw = ByteArrayOutputStream()
    for (y in 0 until height) {
        raw.write(0) // filter type: none
        for (x in 0 until width) {
            val shade = if ((x + y) / 32 % 2 == 0) 0 else 40
            for (c in base) raw.write(c - shade)
        }
    }
    val packed = ByteArrayOutputStream()
    DeflaterOutputStream(packed).use { it.write(raw.toByteArray()) }
    val out = ByteArrayOutputStream()
    val data = DataOutputStream(out)
    data.write(byteArrayOf(0x89.toByte(), 0x50, 0x4E, 0x47, 0x0D, 0x0A, 0x1A, 0x0A))
    fun chunk(type: String, payload: ByteArray) {
        val typeBytes = type.toByteArray(ISO_8859_1)
        val crc = CRC32()
        crc.update(typeBytes)
        crc.update(payload)
        data.writeInt(payload.size)
        data.write(typeBytes)
        data.write(payload)
        data.writeInt(crc.value.toInt())
    }
    val header = ByteArrayOutputStream()
    DataOutputStream(header).apply {
        writeInt(width)
        writeInt(height)
        write(byteArrayOf(8, 2, 0, 0, 0)) // 8-bit RGB, deflate, no filter set, no interlace
    }
    chunk("IHDR", header.toByteArray())
    chunk("IDAT", packed.toByteArray())
    chunk("IEND", ByteArray(0))
    return out.toByteArray()
}

/** A round badge with the tag's first letter. */
internal fun placeholderSvg(tag: Tag, group: String): String {
    val color = if (group == HARMFUL) "#F44355" else "#34B36B"
    val letter = tag.title.firstOrNull { it.isLetterOrDigit() }?.uppercaseChar() ?: '?'
    return """<svg xmlns="http://www.w3.org/2000/svg" width="64" height="64" viewBox="0 0 64 64">""" +
        """<circle cx="32" cy="32" r="30" fill="$color"/>""" +
        """<text x="32" y="41" font-size="26" font-family="sans-serif" text-anchor="middle" fill="#FFFFFF">$letter</text></svg>"""
}

// ---- multipart/form-data ----

internal class FilePart(val fileName: String, val contentType: String?, val bytes: ByteArray)

/** The part named [field] of a multipart/form-data body, or null when there is none. */
internal fun multipartFile(contentType: String?, body: ByteArray, field: String): FilePart? {
    val boundary = contentType?.let { Regex("boundary=\"?([^\";]+)\"?").find(it)?.groupValues?.get(1) } ?: return null
    val text = String(body, ISO_8859_1) // one char per byte, so the content survives the round trip
    for (part in text.split("--$boundary")) {
        val split = part.indexOf("\r\n\r\n")
        if (split < 0) continue
        val headers = part.substring(0, split).lines().map { it.trim() }
        val disposition = headers.firstOrNull { it.startsWith("Content-Disposition:", true) } ?: continue
        if (Regex("\\bname=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1) != field) continue
        val name = Regex("filename=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1).orEmpty()
        val type = headers.firstOrNull { it.startsWith("Content-Type:", true) }?.substringAfter(':')?.trim()
        val content = part.substring(split + 4).removeSuffix("\r\n")
        return FilePart(String(name.toByteArray(ISO_8859_1), UTF_8), type, content.toByteArray(ISO_8859_1))
    }
    return null
}

/** The file's type from its first bytes; the app labels every part "multipart/form-data". */
internal fun sniffMime(bytes: ByteArray, declared: String?, fileName: String): String {
    fun at(i: Int) = bytes.getOrNull(i)?.toInt()?.and(0xFF)
    return when {
        at(0) == 0xFF && at(1) == 0xD8 -> "image/jpeg"
        at(0) == 0x89 && at(1) == 0x50 && at(2) == 0x4E -> "image/png"
        at(0) == 0x47 && at(1) == 0x49 && at(2) == 0x46 -> "image/gif"
        at(0) == 0x52 && at(1) == 0x49 && at(8) == 0x57 && at(9) == 0x45 -> "image/webp"
        declared != null && !declared.startsWith("multipart/") -> declared
        else -> URLConnection.guessContentTypeFromName(fileName) ?: "application/octet-stream"
    }
}
