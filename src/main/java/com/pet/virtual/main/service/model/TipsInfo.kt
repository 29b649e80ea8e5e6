package com.pet.virtual.main.service.model

/**
 * One prompt shown to the user on the profile page.
 */
class TipsInfo {
    var content: String? = null
}
