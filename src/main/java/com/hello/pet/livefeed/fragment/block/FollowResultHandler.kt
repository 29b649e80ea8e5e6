/*
 * Applies a follow result. On success, it marks mDetailData as followed, sets the follow icon's
 * background to the followed drawable and animates that icon; on failure, it shows errMsg.
 */
package com.hello.pet.livefeed.fragment.block

import android.view.View
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.hello.pet.R
import com.hello.pet.support.utils.AnimationUtil

/**
 *
 * 关注结果处理
 */
fun PetVideoBlockFragment.onFollowResult(isSuccess: Boolean, errMsg: String?, follow: Any?) {
    if (isSuccess) {
        mDetailData?.followFlag = true
        // The drawable lookup needs a Context, so the background changes only while the fragment
        // has one, but the animation below still runs.
        context?.let {
            val ivFollow = mRootView.findViewById<View>(R.id.include_video_operation)
                .findViewById<ImageView>(R.id.iv_follow)
            ivFollow.background =
                ContextCompat.getDrawable(it, R.drawable.pet_block_follow_icon)
        }
        AnimationUtil.playAnimation(
            mRootView.findViewById<View>(R.id.include_video_operation)
                .findViewById<ImageView>(R.id.iv_follow)
        )
    } else {
        showMessage(errMsg)
    }
}
