package com.hello.pet.support.service.land

/**
 * Told by PetConfigService.broadcastLandForbidStatus whether the user may leave the land page:
 * true lets the tabs and swipes work, false (or null) locks them while land is shown.
 */
interface IPetLandNotifyService {
    fun notifyLandForbidStatus(allow: Boolean?)
}
