/*
 * Contract for a component that reports whether land is available; the answer may be null.
 */
package com.hello.pet.support.service.land

interface IPetLandService {
    fun isLandAvailable(): Boolean?
}
