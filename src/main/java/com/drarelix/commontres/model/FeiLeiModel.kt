/*
 * Two-level tree response. Each Data entry holds its children, and each child carries a parentId
 * and weight but no further children.
 */
package com.drarelix.commontres.model

data class FeiLeiModel(
    val code: Int,
    val `data`: List<Data>,
    val msg: String
) {
    data class Data(
        val children: List<Children>,
        val id: String,
        val name: String,
        val parentId: String,
        val weight: Int
    )

    data class Children(
        val id: String,
        val name: String,
        val parentId: String,
        val weight: Int
    )
}
