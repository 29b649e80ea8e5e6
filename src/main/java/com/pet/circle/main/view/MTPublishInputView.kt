/*
 * Builds its own text box and character counter in code, stacked vertically. Every text change
 * runs showCount, which rewrites the counter and picks its colour from isEnabledPublish, and then
 * notifies the one registered listener so the host can check isEnabledPublish again. inputText is
 * read from the box each time it is used.
 */
package com.pet.circle.main.view

import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.Gravity
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.hello.pet.R

/**
 * 发帖输入框: the post's text with a count of its characters; over MAX_LENGTH the count turns red
 * and the text can't be published.
 */
class MTPublishInputView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    private val editText = EditText(context)
    private val countView = TextView(context)
    /**
     * Only one listener is kept; setting another replaces it.
     */
    private var textChangeListener: (() -> Unit)? = null

    val inputText: String
        get() = editText.text.toString()

    val isEnabledPublish: Boolean
        get() = inputText.length <= MAX_LENGTH

    init {
        orientation = VERTICAL
        editText.id = R.id.post_card_input
        editText.hint = context.getString(R.string.post_card_input_hint)
        editText.gravity = Gravity.TOP
        editText.minLines = 4
        countView.gravity = Gravity.END
        addView(editText, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        addView(countView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        // Called once here so the counter reads 0/500 before any typing.
        showCount()
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            // The counter is updated before the listener runs, so it is already current when the
            // listener is called.
            override fun afterTextChanged(s: Editable?) {
                showCount()
                textChangeListener?.invoke()
            }
        })
    }

    fun setTextChangeListener(listener: () -> Unit) {
        textChangeListener = listener
    }

    private fun showCount() {
        countView.text = "${inputText.length}/$MAX_LENGTH"
        // Example: 480 chars show 480/500 in gray, and 510 chars show 510/500 in red.
        countView.setTextColor(if (isEnabledPublish) Color.GRAY else Color.RED)
    }

    companion object {
        const val MAX_LENGTH = 500
    }
}
