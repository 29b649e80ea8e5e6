/*
 * Sets the module up when the router initializes it: it takes an environment tag from the bundle,
 * records it in PetComponent, then starts the alert, landing-alert, share and user-center setup
 * with the application.
 */
package com.pet.business

import android.app.Application
import android.content.Context
import android.os.Bundle

import com.hello.pet.support.alert.PetAlertPreload
import com.hello.pet.support.alert.PetLandAlertPreload
import com.hello.pet.support.share.PetSharePreload
import com.cytavel.actionqueue.inter.IActionUpdateConfiguration
import com.cytavel.routerprotocol.ModuleAdapter
import com.cytavel.routerprotocol.service.homepage.IHomePageLoadService
import com.pet.business.environment.server.PetComponent
import com.pet.virtual.main.service.UserCenterInit

class HelloPetModule : ModuleAdapter(), IHomePageLoadService, IActionUpdateConfiguration {
    override fun initialize(application: Application, bundle: Bundle?) {
        // A null bundle or an absent envTag key both give "pro", and the same value goes to
        // PetComponent and the share preload.
        val env = bundle?.getString("envTag") ?: "pro"
        PetComponent.setEnvironment(env)
        PetAlertPreload.getInstance().init(application)
        PetLandAlertPreload.getInstance().init(application)
        PetSharePreload.getInstance().init(application, env)
        UserCenterInit.init(application)
    }

    override fun afterHomePageLoad(context: Context) {
    }

    override fun asyncUpdateConfiguration(context: Context) {
    }
}
