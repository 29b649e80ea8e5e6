/*
 * Header view filled in one pass by initUserInfoView. Call setActivity and setNeedRefreshCallback
 * first, because the edit button needs the activity and the relation button only forwards its
 * event to the callback. Counts fall back to 0 and texts to empty when info is null. A tap never
 * changes the label itself, so showing a new relation takes another initUserInfoView call with new
 * data.
 */
package com.pet.virtual.main.widget

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.cytavel.ads.ext.gone
import com.cytavel.ads.ext.visible
import com.cytavel.router.HelloRouter
import com.hello.pet.R
import com.pet.business.login.LoginUserAvatarActivity
import com.pet.virtual.main.service.model.PetUserInfo

/**
 * The user center's header: nickname, introduction, follow / fans / like counts and one action
 * button. On your own page the button edits the profile; on another user's page it follows
 * ("focusClick"), unfollows ("unFocus", relation 20 or 30) or unblocks ("unBlockClick", relation
 * 50), reported through the refresh callback. Mode 1 is the offline placeholder: no button.
 */
class PetUserInfoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    private var activity: Activity? = null
    private var callback: ((String) -> Unit)? = null

    init {
        orientation = VERTICAL
        LayoutInflater.from(context).inflate(R.layout.pet_user_info_view, this, true)
    }

    fun setActivity(activity: Activity?) {
        this.activity = activity
    }

    fun setNeedRefreshCallback(callback: (String) -> Unit) {
        this.callback = callback
    }

    fun initUserInfoView(info: PetUserInfo?, isHostMode: Boolean, mode: Int) {
        findViewById<TextView>(R.id.tv_user_nickname).text = info?.nickname.orEmpty()
        findViewById<TextView>(R.id.tv_user_desc).text = info?.description.orEmpty()
        findViewById<TextView>(R.id.tv_focus_count).text = "${info?.focusCount ?: 0} 关注"
        findViewById<TextView>(R.id.tv_fans_count).text = "${info?.fansCount ?: 0} 粉丝"
        findViewById<TextView>(R.id.tv_like_count).text = "${info?.likeCount ?: 0} 获赞"
        val action = findViewById<TextView>(R.id.tv_user_action)
        // Without info, or in mode 1, only the texts are set. The button hides and the return
        // comes before the count labels get new click listeners.
        if (info == null || mode == 1) {
            action.gone()
            return
        }
        action.visible()
        // Both count labels open the lists of info.id, the viewed user, not the signed-in one.
        findViewById<TextView>(R.id.tv_focus_count).setOnClickListener { HelloRouter.navigate(context, "/pet/followList?userId=${info.id}") }
        findViewById<TextView>(R.id.tv_fans_count).setOnClickListener { HelloRouter.navigate(context, "/pet/fansList?userId=${info.id}") }
        if (isHostMode) {
            action.text = "编辑资料"
            action.setOnClickListener {
                // A null activity makes the edit tap do nothing.
                activity?.let { LoginUserAvatarActivity.start2(it, info.nickname, info.avatar, info.description) }
            }
            return
        }
        // Relation 40 means the user is your fan, so the button shows 回关 but reports the same
        // focusClick as a plain follow. Any other code, 10 included, falls through to 关注.
        val (text, event) = when (info.relationStatus) {
            50 -> "解除屏蔽" to "unBlockClick"
            20 -> "已关注" to "unFocus"
            30 -> "互相关注" to "unFocus"
            40 -> "回关" to "focusClick"
            else -> "关注" to "focusClick"
        }
        action.text = text
        action.setOnClickListener { callback?.invoke(event) }
    }
}
