/*
 * Confirmation dialog whose confirm and cancel buttons both route through onCallFromJS. Confirm
 * sends blockClick or unFocusClick, and cancel sends cancel. onCallFromJS then dismisses on cancel
 * or hands the confirm key to the callback. Set the callback before the dialog can be tapped,
 * because a confirm tap with no callback does nothing and the dialog stays open.
 */
package com.pet.virtual.main.widget

import android.app.Activity
import android.view.View
import com.hello.pet.support.alert.wukong.AbstractWuKongAlert
import com.pet.virtual.main.utils.ConfigData

/**
 * The confirmation before unfollowing (TYPE_UNFOLLOW) or blocking (TYPE_BLOCK) targetUserId. The
 * confirm button reports "unFocusClick" or "blockClick" to the callback and leaves dismissing to
 * the caller; cancel only dismisses.
 */
class PetUserConfirmBlockAlert(
    var activity: Activity?,
    val targetUserId: String,
    val type: Int = TYPE_BLOCK
) : AbstractWuKongAlert() {

    private var callback: ((String) -> Unit)? = null

    init {
        initLoader(activity, ConfigData.USER_CONFIRM_BLOCK_ALERT, hashMapOf("type" to type, "userId" to targetUserId))
    }

    fun setConfirmCallback(callback: (String) -> Unit) {
        this.callback = callback
    }

    override fun onCreatePlainView(activity: Activity): View? {
        // Only TYPE_BLOCK gets the block texts. The unfollow dialog shows an empty subtitle.
        val block = type == TYPE_BLOCK
        return commonView(
            activity,
            if (block) "确定屏蔽TA吗？" else "确定不再关注TA吗？",
            if (block) "屏蔽后，你们将无法看到对方的猫友圈，TA也不能关注你" else "",
            "",
            "确定",
            { onCallFromJS(mapOf((if (block) "blockClick" else "unFocusClick") to true)) },
            "取消",
            { onCallFromJS(mapOf("cancel" to true)) }
        )
    }

    override fun onCallFromJS(params: Map<String, Any>) {
        super.onCallFromJS(params)
        // The checks run in order, so a map holding both cancel and a confirm key only dismisses.
        // A map with none of the three keys reaches only the super call.
        when {
            params.containsKey("cancel") -> dismiss()
            params.containsKey("blockClick") -> callback?.invoke("blockClick")
            params.containsKey("unFocusClick") -> callback?.invoke("unFocusClick")
        }
    }

    companion object {
        /**
         * TYPE_BLOCK is the constructor default. Any type other than 2, not just 1, is shown as
         * unfollow.
         */
        const val TYPE_UNFOLLOW = 1
        const val TYPE_BLOCK = 2
    }
}
