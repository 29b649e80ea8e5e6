// Stand-in for the company's config center: the accessor type of one module's config values.
package com.cytavel.configcenterclient

interface ModuleConfigAccessor {
    fun getString(key: String, default: String?): String?
}
