/*
 * Applies a like result, the counterpart of onCancelLikeResult. On success, the block passed to
 * viewModel.showLikeLottie with true sets prefer to 1 and raises preferCount; on failure, it shows
 * errMsg or a default text.
 */
package com.hello.pet.livefeed.fragment.block

import android.view.View
import com.hello.pet.R
import com.hello.pet.livefeed.repo.response.PetBlockFeedStarEntity

/**
 * 点赞结果的处理
 */
fun PetVideoBlockFragment.onLikeResult(
    isSuccess: Boolean,
    errMsg: String?,
    cancelLikeResponse: List<PetBlockFeedStarEntity>?
) {
    if (isSuccess) {
        viewModel.showLikeLottie(
            true,
            mRootView.findViewById<View>(R.id.include_video_operation)
                .findViewById(R.id.iv_like),
            mRootView.findViewById<View>(R.id.include_video_operation)
                .findViewById(R.id.lav_like)
        ) {
            mFeedDynamicData?.let {
                it.prefer = 1
                // For example, 7 becomes 8 before likeCountHandle gets the entity, and nothing
                // changes when mFeedDynamicData is null.
                it.preferCount += 1
                likeCountHandle(it)
            }
        }
    } else {
        showMessage(errMsg ?: "网络开小差，请稍后再试")
    }
}
