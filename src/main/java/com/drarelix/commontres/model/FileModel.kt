/*
 * Response that wraps a single file record in data, not a list, alongside code and msg.
 */
package com.drarelix.commontres.model

data class FileModel(
    val code: Int,
    val `data`: Data,
    val msg: String
) {
    /**
     * isDefault, sort, storageId and updateTime are typed Any, so check their runtime type before
     * use.
     */
    data class Data(
        val createTime: String,
        val ext: String,
        val isDefault: Any,
        val mime: String,
        val name: String,
        val parentId: Int,
        val protocol: String,
        val qiniuKey: String,
        val sizes: Int,
        val sort: Any,
        val storageId: Any,
        val type: Int,
        val updateTime: Any,
        val url: String
    )
}
