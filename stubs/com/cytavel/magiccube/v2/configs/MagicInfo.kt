// Stand-in for the company's MagicCube dynamic-card engine: the options a card is loaded with.
package com.cytavel.magiccube.v2.configs

import com.cytavel.magiccube.v2.click.IOnCubeCallNativeListener

class MagicInfo private constructor(val callNativeListener: IOnCubeCallNativeListener?) {

    class Builder {
        private var listener: IOnCubeCallNativeListener? = null

        fun setCallNativeListener(listener: IOnCubeCallNativeListener): Builder = apply { this.listener = listener }

        fun build(): MagicInfo = MagicInfo(listener)
    }
}
