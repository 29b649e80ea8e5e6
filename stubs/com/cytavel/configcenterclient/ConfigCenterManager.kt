// Stand-in for the company's config center: module configs held in memory, set by the host.
package com.cytavel.configcenterclient

class ConfigCenterManager private constructor() {

    class ModuleConfigAccessor : com.cytavel.configcenterclient.ModuleConfigAccessor {
        private val values = HashMap<String, String>()
        override fun getString(key: String, default: String?): String? = values[key] ?: default
        fun put(key: String, value: String) { values[key] = value }
        fun clear() = values.clear()
    }

    private val modules = HashMap<String, ModuleConfigAccessor>()

    @Synchronized
    fun getConfig(module: String): ModuleConfigAccessor = modules.getOrPut(module) { ModuleConfigAccessor() }

    /** The same module config as getConfig, typed as the library's top-level accessor. */
    fun getModuleConfig(module: String): com.cytavel.configcenterclient.ModuleConfigAccessor = getConfig(module)

    companion object {
        private val instance = ConfigCenterManager()

        @JvmStatic
        fun getInstance(): ConfigCenterManager = instance
    }
}
