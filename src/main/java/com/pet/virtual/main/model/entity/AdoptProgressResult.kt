package com.pet.virtual.main.model.entity

/**
 * Adoption progress of a user; currentAdopt is null when the user has no current adoption.
 */
class AdoptProgressResult {
    var currentAdopt: CurrentAdopt? = null
}
