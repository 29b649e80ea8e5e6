/*
 * Creates and attaches the user-relation service, registers it with PetServiceManager under
 * "USERRELATION_DATESERVICE", then adds the pet config key to MagicCube.
 */
package com.pet.virtual.main.service

import android.content.Context
import android.util.Log

import com.hello.pet.support.servicemanager.PetServiceManager
import com.cytavel.magiccube.v2.configs.MagicCube
import com.pet.virtual.main.utils.ConfigData

import java.util.ArrayList

object UserCenterInit {

    fun init(context: Context) {
        val service = PetUserRelativeDataService()
        service.attach(context)
        PetServiceManager.registerService("USERRELATION_DATESERVICE", service)
        Log.d("uc", "UserCenterInit")
        // Runs on a new plain thread, so init returns without waiting for the config to be added.
        Thread(Runnable { registerMagicCubeConfig() }).start()

    }

    private fun registerMagicCubeConfig() {
        val configs = ArrayList<String>()
        configs.add(ConfigData.petMagicConfigKey)
        MagicCube.addConfigs(configs)
    }
}
