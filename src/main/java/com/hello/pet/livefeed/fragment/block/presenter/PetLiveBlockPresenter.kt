/*
 * Decides which action prompt a live block shows for one cat house: feeding, an empty plate,
 * stocking food or subscribing. canFeed is the base rule, and each of the other three checks calls
 * it and can only return true when canFeed is false. canFeed is not read-only, because it may add
 * the house ID to the shared feed-extra list, so each of the other checks can also record an ID.
 */
package com.hello.pet.livefeed.fragment.block.presenter

import android.text.TextUtils
import com.hello.pet.livefeed.dataservice.model.BlockRoomData
import com.cytavel.platform.service.account.IAccountService
import com.cytavel.router.HelloRouter
import com.cytavel.routerprotocol.service.pet.config.PetConfigInstance

/**
 * 直播块内容具体逻辑
 */
class PetLiveBlockPresenter {

    private val accountService by lazy { HelloRouter.getService(IAccountService::class.java) }

    /**
     * 当前猫舍是否可以饲喂
     */
    fun canFeed(data: BlockRoomData?): Boolean {
        val detailInfo = data?.catHouseDetail
        val feedInfo = detailInfo?.liteInfo
        // A signed-out user always passes this gate. A signed-in user passes only with
        // feedCatHouseNumber 0 and at least 10 catCoin, so 12 passes and 9 fails. A missing
        // liteInfo fails for signed-in users.
        if (accountService?.isLogin() != true || (feedInfo?.feedCatHouseNumber == 0 && (feedInfo?.catCoin ?: 0) >= 10)) {
            // 最多记录三个猫舍 ID
            val feedExtraInfo = PetConfigInstance.getFeedExtraInfo()
            // Each new non-empty ID is added while the list holds fewer than three. With A and B
            // stored, C is added and returns true, then D returns false, and A still returns true.
            // Repeated calls for a stored ID are therefore stable.
            return if (!TextUtils.isEmpty(data?.catHouseId) && !feedExtraInfo.contains(data?.catHouseId) && feedExtraInfo.size < 3) {
                feedExtraInfo.add(data?.catHouseId ?: "")
                true
            } else {
                feedExtraInfo.contains(data?.catHouseId)
            }
        }
        return false
    }

    fun shouldPromptEmptyPlate(data: BlockRoomData?): Boolean {
        return if (!canFeed(data) && data != null && (data.catHouseDetail?.isPromptEmptyPlate == true)) {
            true
        } else {
            false
        }
    }

    fun isStockFoodsNeeded(data: BlockRoomData?): Boolean {
        // canFeed is evaluated twice here, directly and through shouldPromptEmptyPlate, and
        // stockFoodsFlag must equal 1 exactly.
        return if (!canFeed(data) && !shouldPromptEmptyPlate(data) && data != null && data.catHouseDetail?.liteInfo?.stockFoodsFlag == 1) {
            true
        } else {
            false
        }
    }

    /**
     * Requires a signed-in user, a subscribe tip not yet shown and a userSubsCount of exactly 0.
     * The result is then the inverse of canFeed, so the subscribe prompt never appears together
     * with the feed prompt.
     */
    fun shouldSubscribe(data: BlockRoomData?): Boolean {
        return if (accountService?.isLogin() == true && !PetConfigInstance.isSubscribeTipShown() &&
            data != null && data.catHouseDetail?.liteInfo?.userSubsCount == 0
        ) {
            !canFeed(data)
        } else {
            false
        }
    }

}
