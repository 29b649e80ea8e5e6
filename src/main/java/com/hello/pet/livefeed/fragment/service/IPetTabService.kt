package com.hello.pet.livefeed.fragment.service

import androidx.fragment.app.Fragment

/**
 * A top tab of the pet home: its place, its name, and the page it shows. Implementations are
 * found with HelloRouter.getServices (META-INF/services).
 */
interface IPetTabService {
    fun registerIndex(): Int

    fun registerTabName(): String

    fun registerTabFragment(): Fragment
}
