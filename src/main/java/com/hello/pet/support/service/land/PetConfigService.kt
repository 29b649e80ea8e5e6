/*
 * Holds process-wide land flags and two registries of listeners. Callers add or remove
 * IPetLandNotifyService and IPetLandService instances. broadcastLandForbidStatus pushes one flag
 * to every notify listener in registration order, and isAnyLandServiceActive polls every land
 * service and combines the answers.
 */
package com.hello.pet.support.service.land

object PetConfigService {

    var landEnabled = true

    var landForbidden = false

    /**
     * LinkedHashSet keeps registration order for broadcasts and ignores a second add of an equal
     * listener.
     */
    private var landNotifyServices: MutableSet<IPetLandNotifyService> = LinkedHashSet()

    private var landServices: MutableSet<IPetLandService> = LinkedHashSet()

    var recommendFragmentService: IPetRecommendFragmentService? = null

    fun addLandNotifyService(iPetLandNotifyService: IPetLandNotifyService) {
        landNotifyServices.add(iPetLandNotifyService)
    }

    fun addLandService(iPetLandService: IPetLandService) {
        landServices.add(iPetLandService)
    }

    fun removeLandNotifyService(iPetLandNotifyService: IPetLandNotifyService) {
        landNotifyServices.apply {
            if (contains(iPetLandNotifyService)) {
                remove(iPetLandNotifyService)
            }
        }
    }

    fun removeLandService(iPetLandService: IPetLandService) {
        landServices.apply {
            if (contains(iPetLandService)) {
                remove(iPetLandService)
            }
        }
    }

    fun broadcastLandForbidStatus(allow: Boolean) {
        landNotifyServices.forEach {
            it.notifyLandForbidStatus(allow)
        }
    }

    /**
     * Every registered service is asked, because the call sits left of || and is never
     * short-circuited. A null or false answer counts as inactive, and an empty set yields false,
     * so null is never returned.
     */
    fun isAnyLandServiceActive(): Boolean? {
        var active = false
        landServices.forEach {
            active = it.isLandAvailable() == true || active

        }
        return active
    }
}
