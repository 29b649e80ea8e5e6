// Stand-in for the host's dialog builder: a plain AlertDialog with a title, a message and two
// buttons.
package com.cytavel.bundlelibrary.business.dialog

import android.content.Context
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog

/**
 * Setters forward to an AlertDialog.Builder; build creates the dialog but does not show it.
 */
class EasyBikeDialog {

    class Builder(context: Context) {
        private val builder = AlertDialog.Builder(context)

        fun setTitle(title: String?): Builder = apply { builder.setTitle(title) }

        fun setMessage(message: String?): Builder = apply { builder.setMessage(message) }

        fun setPositiveButton(text: String?, listener: (DialogInterface, Int) -> Unit): Builder =
            apply { builder.setPositiveButton(text) { d, w -> listener(d, w) } }

        fun setNegativeButton(text: String?, listener: (DialogInterface, Int) -> Unit): Builder =
            apply { builder.setNegativeButton(text) { d, w -> listener(d, w) } }

        fun build(): AlertDialog = builder.create()
    }
}
