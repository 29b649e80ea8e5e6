// Stand-in for the company's gateway environment manager: the environment the host set
// (pro unless the system property hellopet.env names another) and its mini-program id.
package com.cytavel.gateway

class EnvironmentManger private constructor() {
    fun getCurrentEnv(): String = System.getProperty("hellopet.env", "pro")

    /** The WeChat mini-program id of the environment: empty in production. */
    val miniProgramId: String get() = if (getCurrentEnv() == "pro") "" else "gh_" + getCurrentEnv()

    companion object {
        private val instance = EnvironmentManger()

        @JvmStatic
        fun getInstance(): EnvironmentManger = instance
    }
}
