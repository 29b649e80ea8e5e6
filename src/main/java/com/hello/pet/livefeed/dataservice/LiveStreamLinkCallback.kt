/*
 * Records a live stream link for a room when a live check succeeds. It is used as a (Boolean,
 * String?) function, and it changes nothing unless the room is live and the link is non-empty.
 */
package com.hello.pet.livefeed.dataservice

import android.util.Log
import com.hello.pet.livefeed.dataservice.model.BlockRoomData
import com.cytavel.magiccube.utils.isNotNullOrEmpty

/**
 * try2LoadLiveStream 的回调：直播中且链接有效时缓存直播链接。
 */
internal class LiveStreamLinkCallback(
    private val target: BlockRoomData,
    private val service: BlockDataMainService
) : (Boolean, String?) -> Unit {
    override fun invoke(live: Boolean, liveLink: String?) {
        if (live && liveLink.isNotNullOrEmpty()) {
            Log.d(
                BlockDataMainService.TAG,
                "add unExposureCatHouseIds, id = ${target.catHouseName}, position = ${target.position}, link = $liveLink"
            )
            // The link is keyed by catHouseId, so a later link for the same house replaces the
            // earlier one. The !! relies on the check above.
            service.unexposedCatHouseIds[target.catHouseId] = liveLink!!
        }
    }
}
