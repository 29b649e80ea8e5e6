package com.hello.pet.support.servicemanager

/**
 * Registry of the pet module's data services, by name.
 */
object PetServiceManager {

    private val services = HashMap<String, IPetDataService>()

    /** Registers service under name, replacing any earlier one, and answers the name as its key. */
    @Synchronized
    fun registerService(name: String, service: IPetDataService): String {
        services[name] = service
        return name
    }

    @Synchronized
    fun queryDataService(name: String): IPetDataService? = services[name]
}
