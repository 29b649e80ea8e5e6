// Stand-in for the company's MagicCube card view: records the style URL and data it is asked to
// load and renders nothing (the card engine is not available here).
package com.cytavel.magiccube.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.cytavel.magiccube.v2.configs.MagicInfo

class MagicBoxLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    var styleUrl: String? = null
    var data: Map<String, Any?>? = null

    /** Answers 0 once the URL and data are kept; the callback is not called (nothing renders). */
    fun loadWithStyleUrl(url: String?, data: Map<String, Any?>, callback: () -> Unit): Int {
        styleUrl = url
        this.data = data
        return 0
    }

    /** The same with the card's options; a URL the card would open never comes (nothing renders). */
    fun loadWithStyleUrl(url: String?, data: Map<String, Any?>, info: MagicInfo?, onOpenUrl: (String) -> Unit): Int =
        loadWithStyleUrl(url, data) {}
}
