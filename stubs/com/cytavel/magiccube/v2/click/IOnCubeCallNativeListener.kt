// Stand-in for the company's MagicCube dynamic-card engine: a card's call to native code.
package com.cytavel.magiccube.v2.click

interface IOnCubeCallNativeListener {
    fun onCallNative(param: Map<String, Any>)
}
