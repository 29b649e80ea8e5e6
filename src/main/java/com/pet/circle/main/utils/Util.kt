package com.pet.circle.main.utils

import java.util.Locale

/**
 * 发帖工具
 */
object Util {
    /** A byte count as text: 512 gives "512B", 2048 gives "2.00KB", 3145728 gives "3.00MB". */
    fun formatSize(size: Long): String = when {
        size < 1024 -> "${size}B"
        size < 1024 * 1024 -> String.format(Locale.US, "%.2fKB", size / 1024f)
        else -> String.format(Locale.US, "%.2fMB", size / (1024f * 1024f))
    }

    fun getSize(size: Long): String = formatSize(size)
}
