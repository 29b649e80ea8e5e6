// Stand-in for the host's user bundle: the album / camera popup, as a plain list dialog.
package com.cytavel.userbundle.business.certificatephone.view

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import com.cytavel.userbundle.business.certificatephone.listener.UserCameraPopListener

class UserCameraPopup(private val activity: Activity) {
    private var title: String? = null
    private var listener: UserCameraPopListener? = null

    fun setTitle(title: String?): UserCameraPopup = apply { this.title = title }

    fun setUserCameraPopClickListener(listener: UserCameraPopListener): UserCameraPopup = apply { this.listener = listener }

    fun showPopupWindow() {
        AlertDialog.Builder(activity).setTitle(title)
            .setItems(arrayOf("相册", "拍照")) { _, which -> if (which == 0) listener?.onAlbumClick() else listener?.onCameraClick() }
            .setNegativeButton("取消", null)
            .show()
    }
}
