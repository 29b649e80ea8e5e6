/*
 * Builds a bottom sheet that lets the user block someone or lift a block, with type choosing the
 * action. The constructor passes the type in the params given to initLoader with
 * ConfigData.USER_BLOCK_ALERT, and show waits until the alert reports ready. The sheet's buttons
 * call onCallFromJS, so taps and calls from the script take one path. Each handled key dismisses
 * the sheet, and for blockConfirm or unBlock that key is then passed to the callback set by
 * setConfirmCallback.
 */
package com.pet.virtual.main.widget

import android.app.Activity
import android.view.Gravity
import android.view.View
import com.hello.pet.support.alert.wukong.AbstractWuKongAlert
import com.pet.virtual.main.utils.ConfigData

class PetUserBlockAlert : AbstractWuKongAlert {
    var activity: Activity?
    var callback: ((String) -> Unit)? = null
    var type : Int = TYPE_BLOCK
    protected override fun showGravity(): Int {
        return Gravity.BOTTOM
    }

    constructor(activity: Activity?, type: Int = TYPE_BLOCK) : super() {
        this.activity = activity
        this.type = type
        val params = hashMapOf<String, Any>()
        params["type"] = this.type

        initLoader(this.activity, ConfigData.USER_BLOCK_ALERT, params)
    }

    /** The sheet: "屏蔽" (blockConfirm) or, for a blocked user (TYPE_CANCLE_BLOCK), "解除屏蔽" (unBlock). */
    override fun onCreatePlainView(activity: Activity): View? {
        val blocked = type == TYPE_CANCLE_BLOCK
        return commonView(
            activity, "", "", "",
            if (blocked) "解除屏蔽" else "屏蔽",
            { onCallFromJS(mapOf((if (blocked) "unBlock" else "blockConfirm") to true)) },
            "取消",
            { onCallFromJS(mapOf("cancel" to true)) }
        )
    }

    override fun show() {
        // If the alert never becomes ready (it is false), nothing is shown.
        waitAlertReady {
            if (it) {
                wkInsert?.show()
            }
        }
    }

    override fun dismiss() {
        wkInsert?.dismiss()
    }

    fun setConfirmCallback(callback: (String) -> Unit) {
        this.callback = callback
    }

    override fun onCallFromJS(params: Map<String, Any>) {
        super.onCallFromJS(params)

        // Keys are checked in the order cancel, blockConfirm, unBlock, and the first one found
        // wins. A map with none of them changes nothing here.
        params.let {
            if (it.containsKey("cancel")) {
                // cancel
                this.dismiss()
                return
            }

            if (it.containsKey("blockConfirm")) {
                this.dismiss()
                callback?.let {
                    it("blockConfirm")
                }
                return
            }

            if (it.containsKey("unBlock")) {
                this.dismiss()
                callback?.let {
                    it("unBlock")
                }
                return
            }



        }
    }

    companion object {
        const val TYPE_BLOCK = 2
        const val TYPE_CANCLE_BLOCK = 1
    }


}
