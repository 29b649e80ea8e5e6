// Stand-in for the host's image path helper: the file path behind a file or media content URI.
package com.cytavel.bundlelibrary.util

import android.content.Context
import android.net.Uri
import android.provider.MediaStore

object GetImagePathUtil {
    @JvmStatic
    fun getPath(context: Context, uri: Uri?): String? {
        uri ?: return null
        if (uri.scheme == "file") return uri.path
        return try {
            context.contentResolver.query(uri, arrayOf(MediaStore.Images.Media.DATA), null, null, null)?.use {
                if (it.moveToFirst()) it.getString(0) else null
            }
        } catch (e: Exception) {
            null
        }
    }
}
