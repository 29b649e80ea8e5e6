package com.pet.circle.main.utils

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import com.cytavel.ui.util.NoDoubleClickListener

/**
 * A dialog with a title, a message and two buttons; each button closes it and calls its listener.
 */
fun showTwoButtonDialog(
    context: Context,
    title: String,
    message: String,
    leftText: String,
    leftListener: NoDoubleClickListener?,
    rightText: String,
    rightListener: NoDoubleClickListener?
) {
    val dialog = AlertDialog.Builder(context).setTitle(title).setMessage(message).create()
    dialog.setButton(DialogInterface.BUTTON_NEGATIVE, leftText) { _, _ ->
        leftListener?.onClick(dialog.getButton(DialogInterface.BUTTON_NEGATIVE))
    }
    dialog.setButton(DialogInterface.BUTTON_POSITIVE, rightText) { _, _ ->
        rightListener?.onClick(dialog.getButton(DialogInterface.BUTTON_POSITIVE))
    }
    dialog.show()
}
