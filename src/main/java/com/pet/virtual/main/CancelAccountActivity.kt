package com.pet.virtual.main

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.cytavel.bundlelibrary.util.WebStarter

/**
 * Account cancellation: the cancellation runs on its web page, which this screen opens before it
 * closes.
 */
class CancelAccountActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WebStarter.with(this).url(CANCEL_ACCOUNT_URL).start()
        finish()
    }

    companion object {
        const val CANCEL_ACCOUNT_URL = "https://m.petapp.example/account/cancel"
    }
}
