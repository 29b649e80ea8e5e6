// Stand-in for the host's MD5 helper: the hex MD5 of a text.
package com.cytavel.bundlelibrary.util

import java.security.MessageDigest

object MD5Utils {
    @JvmStatic
    fun md5(text: String): String =
        MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }
}
