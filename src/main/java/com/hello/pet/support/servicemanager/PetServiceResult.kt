package com.hello.pet.support.servicemanager

/**
 * The outcome a pet data service hands its callbacks; CACHE marks data served from the offline cache.
 */
enum class PetServiceResult {
    SUCCESS, FAILED, CACHE;

    fun isSuccess(): Boolean = this == SUCCESS

    fun isCache(): Boolean = this == CACHE
}
