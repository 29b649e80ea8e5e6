/*
 * Dismissing the tip sets the same food-bubble-shown flag that the click callback sets.
 */
package com.hello.pet.livefeed.fragment.block

import com.cytavel.routerprotocol.service.pet.config.PetConfigInstance

internal object EatFoodTipDismissCallback : Function0<Unit>{
    override fun invoke() {
        PetConfigInstance.configService.setHasShowFoodBubble(true)
    }
}
