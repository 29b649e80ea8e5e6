// Stand-in for the company's config center: module configs held in memory, set by the host.
package com.cytavel.configcenterclient

class ConfigCenterManager private constructor() {

    class ModuleConfigAccessor {
        private val values = HashMap<String, String>()
        fun getString(key: String, default: String?): String? = values[key] ?: default
        fun put(key: String, value: String) { values[key] = value }
        fun clear() = values.clear()
    }

    private val modules = HashMap<String, ModuleConfigAccessor>()

    @Synchronized
    fun getConfig(module: String): ModuleConfigAccessor = modules.getOrPut(module) { ModuleConfigAccessor() }

    companion object {
        private val instance = ConfigCenterManager()

        @JvmStatic
        fun getInstance(): ConfigCenterManager = instance
    }
}
