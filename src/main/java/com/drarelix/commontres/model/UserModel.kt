package com.drarelix.commontres.model

/**
 * Unlike ShopInfoModel, this is not Serializable.
 */
data class UserModel(
    val code: Int,
    val `data`: Data,
    val msg: String
) {
    /**
     * Fields typed Any hold whatever JSON value arrives, null too, and must be cast before use.
     */
    class Data(
        val birthday: Any,
        val createTime: String,
        val headPic: Any,
        val id: Int,
        val isMobile: Int,
        val isWeixin: Int,
        val lastIp: Any,
        val lastLogin: Any,
        val mobile: String,
        val nickname: String,
        val sex: Any,
        val status: Int,
        val token: String,
        val updateTime: Any,
        val memberTimeExp: String, //会员过期时间
        val weixinOpenid: String
    )
}
