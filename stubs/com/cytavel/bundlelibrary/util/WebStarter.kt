// Stand-in for the host's web page starter: opens the URL with an ACTION_VIEW intent (the host's
// web container or mini-program bridge in the real app).
package com.cytavel.bundlelibrary.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri

class WebStarter private constructor(private val context: Context?) {
    private var url: String? = null

    fun setUrl(url: String?): WebStarter = apply { this.url = url }

    fun url(url: String?): WebStarter = setUrl(url)

    fun start() {
        val context = context ?: return
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url ?: return))
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    companion object {
        @JvmStatic
        fun from(context: Context?): WebStarter = WebStarter(context)

        @JvmStatic
        fun with(context: Context?): WebStarter = WebStarter(context)
    }
}
