package com.zalmebex.ndrcsharebook.utils

import java.io.File
import java.util.Locale

/**
 * 文件大小与删除
 */
object FileSizeUtil {

    /** Size in bytes of a file, or of everything below a folder; 0 when it does not exist. */
    fun getAutoFileOrFilesSizeForLong(path: String?): Long {
        if (path == null) return 0
        return sizeOf(File(path))
    }

    private fun sizeOf(file: File): Long {
        if (!file.exists()) return 0
        if (!file.isDirectory) return file.length()
        return file.listFiles()?.sumOf { sizeOf(it) } ?: 0
    }

    /** A size such as "12.34KB" or "1.20MB", with two decimals. */
    fun formatFileSize(size: Long): String {
        val kb = 1024.0
        return when {
            size < kb * kb -> String.format(Locale.US, "%.2fKB", size / kb)
            size < kb * kb * kb -> String.format(Locale.US, "%.2fMB", size / (kb * kb))
            else -> String.format(Locale.US, "%.2fGB", size / (kb * kb * kb))
        }
    }

    /** Deletes everything below the folder (or the file), and the folder itself when [deleteThisPath]. */
    fun deleteFolderFile(path: String?, deleteThisPath: Boolean) {
        if (path.isNullOrEmpty()) return
        val file = File(path)
        if (!file.exists()) return
        if (file.isDirectory) {
            file.listFiles()?.forEach { deleteFolderFile(it.absolutePath, true) }
        }
        if (deleteThisPath) file.delete()
    }
}
