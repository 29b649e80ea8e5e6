package com.hello.pet.example

import android.app.Application
import android.os.Bundle
import com.pet.business.HelloPetModule

/**
 * The host's part: loads the pet module the way the host app does. The system property
 * hellopet.env names the environment tag; without it the module falls back to its own default.
 */
class ExampleApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        val bundle = System.getProperty("hellopet.env")?.let { env -> Bundle().apply { putString("envTag", env) } }
        HelloPetModule().initialize(this, bundle)
    }
}
