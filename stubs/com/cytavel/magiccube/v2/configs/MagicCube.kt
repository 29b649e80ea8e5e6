// Stand-in for the company's MagicCube dynamic-card engine: it records the URLs handed to preload
// and the config keys added; it renders nothing.
package com.cytavel.magiccube.v2.configs

class MagicCube {
    companion object {
        val preloadedUrls: MutableList<String> = java.util.Collections.synchronizedList(ArrayList())
        val configKeys: MutableList<String> = java.util.Collections.synchronizedList(ArrayList())

        fun preload(urls: List<String>) {
            preloadedUrls.addAll(urls)
        }

        fun addConfigs(keys: List<String>) {
            configKeys.addAll(keys)
        }
    }
}
