package com.pet.circle.main.fragment

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.cytavel.ui.widget.HMUIToast
import com.hello.pet.R

/**
 * The comment input shown at the bottom of the screen: the typed text is handed to the listener
 * when sent; an empty (or blank) comment is refused with a toast.
 */
class PetCircleInputFragment(
    private val hintText: String? = null,
    private val listener: OnPublishListener? = null,
) : DialogFragment() {

    companion object {
        interface OnPublishListener {
            /** inputTop: the input panel's top on the screen, once it is laid out. */
            fun scrollToComment(inputTop: Int)

            fun publishComment(content: String)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.pet_circle_input_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val input = view.findViewById<EditText>(R.id.et_comment_input)
        input.hint = hintText
        view.findViewById<TextView>(R.id.tv_send).setOnClickListener {
            val content = input.text.toString().trim()
            if (content.isEmpty()) {
                HMUIToast.toast(context, getString(R.string.pet_circle_comment_empty))
                return@setOnClickListener
            }
            listener?.publishComment(content)
        }
        view.post {
            val location = IntArray(2)
            view.getLocationOnScreen(location)
            listener?.scrollToComment(location[1])
        }
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.apply {
            setGravity(Gravity.BOTTOM)
            setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        }
    }
}
