package com.hello.petplayer.utils

import android.os.Environment
import android.os.StatFs

object PetCacheUtils {

    /**
     * Free space of the external storage, where the video cache lives, in whole MiB as text; an
     * empty text when it cannot be read.
     */
    fun getAvailableSpace(): String? {
        return try {
            val stat = StatFs(Environment.getExternalStorageDirectory().path)
            (stat.availableBytes / (1024 * 1024)).toString()
        } catch (e: Exception) {
            ""
        }
    }
}
