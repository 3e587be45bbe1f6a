/*
 * Measures and empties the app's internal cache directory and, when external storage is mounted,
 * its external cache directory. Sizing and clearing both walk the same pair of directories
 * recursively with plain File calls. Sizes are summed in bytes and only turned into text at the
 * end.
 */
package com.drarelix.commontres.util

import android.content.Context
import android.os.Environment
import java.io.File
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * 缓存大小统计与清理：内部缓存目录 cacheDir 加外部缓存目录 externalCacheDir（外部存储可用时）。
 */
object MyDataCleanManager {

    /**
     * 两个缓存目录的总大小，格式化成 "0K"、"12.34KB"、"1.5MB" 这样的文字。context 为 null 时按 0 算。
     */
    fun getTotalCacheSize(context: Context?): String {
        var size = 0L
        if (context != null) {
            size += getFolderSize(context.cacheDir)
            if (isExternalReady()) {
                size += getFolderSize(context.externalCacheDir)
            }
        }
        return getFormatSize(size.toDouble())
    }

    /**
     * 清空两个缓存目录里的内容（目录本身保留）。
     */
    fun clearAllCache(context: Context?) {
        if (context == null) return
        deleteContents(context.cacheDir)
        if (isExternalReady()) {
            deleteContents(context.externalCacheDir)
        }
    }

    private fun isExternalReady(): Boolean =
        Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED

    private fun deleteContents(dir: File?) {
        if (dir == null || !dir.isDirectory) return
        dir.listFiles()?.forEach { child ->
            if (child.isDirectory) deleteContents(child)
            // Children are emptied before delete is called, because File.delete removes a
            // directory only when it is empty. A failed delete is ignored.
            child.delete()
        }
    }

    private fun getFolderSize(file: File?): Long {
        if (file == null || !file.exists()) return 0L
        // A plain file adds its length. A directory whose listFiles returns null adds 0.
        if (!file.isDirectory) return file.length()
        var size = 0L
        file.listFiles()?.forEach { size += getFolderSize(it) }
        return size
    }

    /**
     * Each unit is 1024 of the unit below. For example, 1,572,864 bytes is 1536 KB, then 1.5 MB,
     * printed as "1.50MB". Anything under 1024 bytes gives "0K".
     */
    private fun getFormatSize(size: Double): String {
        val kiloByte = size / 1024
        if (kiloByte < 1) {
            return "0K"
        }
        val megaByte = kiloByte / 1024
        if (megaByte < 1) {
            return format(kiloByte) + "KB"
        }
        val gigaByte = megaByte / 1024
        if (gigaByte < 1) {
            return format(megaByte) + "MB"
        }
        val teraBytes = gigaByte / 1024
        if (teraBytes < 1) {
            return format(gigaByte) + "GB"
        }
        return format(teraBytes) + "TB"
    }

    private fun format(value: Double): String =
        BigDecimal(value).setScale(2, RoundingMode.HALF_UP).toPlainString()
}
