/*
 * Records in the shared config service that the food bubble has been shown; the clicked view is
 * ignored.
 */
package com.hello.pet.livefeed.fragment.block

import android.view.View
import com.cytavel.routerprotocol.service.pet.config.PetConfigInstance

internal object EatFoodTipClickCallback :Function1<View,Unit>{
    override fun invoke(view: View) {
        PetConfigInstance.configService.setHasShowFoodBubble(true)
    }
}
