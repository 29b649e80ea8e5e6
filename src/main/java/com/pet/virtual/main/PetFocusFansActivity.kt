package com.pet.virtual.main

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/**
 * Hosts the follow list (/pet/followList) or the fans list (/pet/fansList) of the user in the
 * route's userId, which both fragments read from this activity's intent data.
 */
class PetFocusFansActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            val fragment = if (intent.data?.path == "/pet/fansList") TabFansFragment() else TabFollowFragment()
            supportFragmentManager.beginTransaction().replace(android.R.id.content, fragment).commit()
        }
    }
}
