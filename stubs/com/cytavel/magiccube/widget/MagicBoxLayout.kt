// Stand-in for the company's MagicCube dynamic-card engine: the box a card renders into. It
// renders nothing; it keeps the style URL and the data of the last load.
package com.cytavel.magiccube.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.cytavel.magiccube.v2.configs.MagicInfo

class MagicBoxLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    var styleUrl: String? = null
        private set
    var styleData: Map<String, Any>? = null
        private set

    fun loadWithStyleUrl(url: String?, data: Map<String, Any>, info: MagicInfo?, onOpenUrl: (String) -> Unit) {
        post {
            styleUrl = url
            styleData = data
        }
    }
}
