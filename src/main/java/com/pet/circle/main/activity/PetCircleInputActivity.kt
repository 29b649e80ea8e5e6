/*
 * Shows a comment input fragment and hands the published text back to the launching activity.
 * onCreate passes the optional hintText extra to the fragment. On publish, the text goes into the
 * commentContent extra with RESULT_OK, the fragment is dismissed and released, and the activity
 * finishes.
 */
package com.pet.circle.main.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.hello.pet.R
import com.cytavel.ui.widget.HMUIToast
import com.pet.circle.main.fragment.PetCircleInputFragment

class PetCircleInputActivity : AppCompatActivity() {

    private var fragment: PetCircleInputFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate so it is in place when the window and views are
        // created.
        setTheme(R.style.PetCircleInput)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.pet_circle_input_activity)
        val hintText = intent.getStringExtra("hintText")
        fragment = PetCircleInputFragment(hintText, object : PetCircleInputFragment.Companion.OnPublishListener {
            override fun scrollToComment(inputTop: Int) {}

            override fun publishComment(content: String) {
                val intent = Intent()
                intent.putExtra("commentContent", content)
                setResult(Activity.RESULT_OK, intent)
                HMUIToast.toast(this@PetCircleInputActivity, content)
                fragment?.dismissAllowingStateLoss()
                fragment = null
                finish()
            }
        })
        fragment?.show(supportFragmentManager, PetCircleInputFragment::class.java.simpleName)
    }

    fun reset() {
    }
}
