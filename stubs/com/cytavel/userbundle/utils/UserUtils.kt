// Stand-in for the host's user bundle utilities: a local image path as the URI the image views load.
package com.cytavel.userbundle.utils

import android.net.Uri
import java.io.File

object UserUtils {
    @JvmStatic
    fun convertImagePath(path: String?): String? = path?.let { Uri.fromFile(File(it)).toString() }
}
