/*
 * Applies an unlike result. On success, the block passed to viewModel.showLikeLottie with false
 * sets prefer to 0 and lowers preferCount. On failure, it shows errMsg, or a default text when
 * errMsg is null.
 */
package com.hello.pet.livefeed.fragment.block

import android.view.View
import com.hello.pet.R
import com.hello.pet.livefeed.repo.response.PetBlockFeedStarEntity

/**
 * 取消点赞结果数据的处理
 */
fun PetVideoBlockFragment.onCancelLikeResult(
    isSuccess: Boolean,
    errMsg: String?,
    cancelLikeResponse: List<PetBlockFeedStarEntity>?
) {
    if (isSuccess) {
        viewModel.showLikeLottie(
            false,
            mRootView.findViewById<View>(R.id.include_video_operation)
                .findViewById(R.id.iv_like),
            mRootView.findViewById<View>(R.id.include_video_operation)
                .findViewById(R.id.lav_like)
        ) {
            mFeedDynamicData?.let {
                it.prefer = 0
                // For example, a count of 5 becomes 4 before the updated entity goes to
                // likeCountHandle, and nothing changes when mFeedDynamicData is null.
                it.preferCount -= 1
                likeCountHandle(it)
            }
        }
    } else {
        showMessage(errMsg ?: "网络开小差，请稍后再试")
    }
}
