/*
 * Adapts one tab's title and its two icon resource ids to CustomTabEntity, so the tab layout reads
 * them through the three getters.
 */
package com.drarelix.commontres.model

import com.flyco.tablayout.listener.CustomTabEntity

/**
 * CommonTabLayout 的一个标签：标题、选中图标、未选中图标（资源 id）。
 */
data class TabBean(
    val title: String,
    val selectedIcon: Int,
    val unSelectedIcon: Int
) : CustomTabEntity {
    override fun getTabTitle(): String = title

    override fun getTabSelectedIcon(): Int = selectedIcon

    override fun getTabUnselectedIcon(): Int = unSelectedIcon
}
