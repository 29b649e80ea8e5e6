package com.pet.business.environment.server

/**
 * The server environment the host runs the pet module against ("pro" unless the host names another).
 */
object PetComponent {
    private var environment = "pro"

    fun setEnvironment(env: String) {
        environment = env
    }

    fun getEnvironment(): String = environment
}
