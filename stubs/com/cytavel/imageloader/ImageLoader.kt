// Stand-in for the company's image loader: loads a URL or file path into an ImageView with Glide.
package com.cytavel.imageloader

import android.widget.ImageView
import com.bumptech.glide.Glide

fun ImageView.loadImage(url: String?) {
    if (url.isNullOrEmpty()) return
    Glide.with(context).load(url).into(this)
}
