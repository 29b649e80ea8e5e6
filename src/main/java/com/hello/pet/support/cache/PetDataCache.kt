package com.hello.pet.support.cache

import android.content.Context
import android.content.SharedPreferences

/**
 * The pet module's small key-value cache (offline profile, cat house, new-fans counters), kept in
 * the app's SharedPreferences file "pet_data_cache" once init has run; before that reads answer
 * their default and writes are dropped.
 */
class PetDataCache private constructor() {

    private var preferences: SharedPreferences? = null

    fun getString(key: String, default: String): String = preferences?.getString(key, default) ?: default

    fun put(key: String, value: String) {
        preferences?.edit()?.putString(key, value)?.apply()
    }

    fun remove(key: String) {
        preferences?.edit()?.remove(key)?.apply()
    }

    companion object {
        @JvmField
        val INSTANCE = PetDataCache()

        fun init(context: Context?) {
            if (INSTANCE.preferences == null && context != null) {
                INSTANCE.preferences = context.applicationContext.getSharedPreferences("pet_data_cache", Context.MODE_PRIVATE)
            }
        }
    }
}
