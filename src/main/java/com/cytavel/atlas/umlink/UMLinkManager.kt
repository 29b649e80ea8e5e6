package com.cytavel.atlas.umlink

/**
 * The UMeng deep-link (U-Link) handler. The UMeng SDK is not part of this module, so no link
 * listener is ever set and releasing it has nothing to do.
 */
class UMLinkManager private constructor() {

    /**
     * Releases the link listener.
     */
    fun release() = Unit

    companion object {
        private val instance = UMLinkManager()

        @JvmStatic
        fun getInstance(): UMLinkManager = instance
    }
}
