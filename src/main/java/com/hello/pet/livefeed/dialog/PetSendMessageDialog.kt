/*
 * Everything is wired in onCreate. It styles the window as a bottom sheet and shows or hides the
 * snapshot and its checkbox. Two listeners keep the send button's enabled state in step with the
 * text and the checkbox. No state is kept outside the views: the click handler reads them at send
 * time, calls ISendMessage once and dismisses.
 */
package com.hello.pet.livefeed.dialog

import android.app.Activity
import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.hello.pet.R

/**
 * Bottom input for a live chat message. With a snapshot the dialog shows it and a box, ticked at
 * first, that sends the picture along. Send is enabled while there is text or the picture is
 * chosen; it hands the trimmed text and the choice to [sendMessage] and closes the dialog.
 */
class PetSendMessageDialog(
    activity: Activity,
    private val defaultText: String?,
    private val snapshot: Bitmap?,
    private val sendMessage: ISendMessage?
) : Dialog(activity) {

    companion object {
        interface ISendMessage {
            fun onSendMessage(msg: String?, isSelectPicture: Boolean)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before setContentView, because Android rejects window features requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.pet_lf_send_message_dialog)
        window?.let {
            // A transparent background lets the layout's own shape show, drawn full width along
            // the bottom edge.
            it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            it.setGravity(Gravity.BOTTOM)
            it.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            // Opens the keyboard with the dialog and resizes the window so the input stays above
            // it.
            it.setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
            )
        }

        val input = findViewById<EditText>(R.id.pet_lf_et_message)
        val snapshotView = findViewById<ImageView>(R.id.pet_lf_iv_snapshot)
        val pictureBox = findViewById<CheckBox>(R.id.pet_lf_cb_picture)
        val sendView = findViewById<TextView>(R.id.pet_lf_tv_send)

        if (snapshot != null) {
            snapshotView.setImageBitmap(snapshot)
            snapshotView.visibility = View.VISIBLE
            pictureBox.visibility = View.VISIBLE
            pictureBox.isChecked = true
        } else {
            snapshotView.visibility = View.GONE
            pictureBox.visibility = View.GONE
            // Left unchecked when there is no snapshot, although withPicture also checks the
            // snapshot itself.
            pictureBox.isChecked = false
        }

        // Testing snapshot as well means a hidden checkbox can never send a picture.
        fun withPicture(): Boolean = snapshot != null && pictureBox.isChecked
        fun updateSendState() {
            // isNotBlank means text made only of spaces does not enable sending.
            sendView.isEnabled = input.text.toString().isNotBlank() || withPicture()
        }

        input.setText(defaultText.orEmpty())
        // Places the cursor at the end of the default text.
        input.setSelection(input.text.length)
        input.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                updateSendState()
            }
        })
        pictureBox.setOnCheckedChangeListener { _, _ -> updateSendState() }
        // Sets the initial state, since the listeners fire only on changes. With a snapshot and
        // empty text, send starts enabled.
        updateSendState()

        sendView.setOnClickListener {
            val message = input.text.toString().trim()
            // Text of only spaces trims to empty and, without the picture, sends nothing.
            if (message.isEmpty() && !withPicture()) return@setOnClickListener
            // The message may be an empty string when only the picture is sent.
            sendMessage?.onSendMessage(message, withPicture())
            dismiss()
        }
        input.requestFocus()
    }
}
