/*
 * Builds one apm_live_play event from a PetUbtLiveInfo and hands it to HiUBT, putting each
 * reported field in under its snake_case key with null values passed as they are.
 */
package com.hello.pet.livefeed.fragment.block.live

import com.cytavel.hiubt.HiUBT
import com.cytavel.hiubt.event.BasePointUbtEvent

/**
 * Reports one live play attempt of a cat house (event apm_live_play) with its timings and result.
 */
object PetLiveUbt {

    class PetUbtLiveInfo {
        var action: String? = null
        var catHouseId: String? = null
        var catHouseName: String? = null
        var streamLink: String? = null
        var streamIndex: String? = null
        var productor: String? = null
        var resultCode: String? = null
        var errorMsg: String? = null
        var extraInfo: String? = null
        /**
         * openTime, startPlayTime and infoTime are never put into the event; report sends only the
         * string fields, cost fields included.
         */
        var openTime = 0L
        var startPlayTime = 0L
        var infoTime = 0L
        var openCost: String? = null
        var prepareCost: String? = null
        var firstFrameCost: String? = null
        var firstFrameInfoCost: String? = null
        var stayDuration: String? = null
    }

    /**
     * Callers fill the info first; report reads each field once, in the order of the keys below.
     */
    fun report(info: PetUbtLiveInfo) {
        val event = BasePointUbtEvent("apm_live_play", "miaowa")
        event.putString("action", info.action)
        event.putString("cat_house_id", info.catHouseId)
        event.putString("cat_house_name", info.catHouseName)
        event.putString("stream_link", info.streamLink)
        event.putString("stream_index", info.streamIndex)
        event.putString("productor", info.productor)
        event.putString("result_code", info.resultCode)
        event.putString("error_msg", info.errorMsg)
        event.putString("extra_info", info.extraInfo)
        event.putString("open_cost", info.openCost)
        event.putString("prepare_cost", info.prepareCost)
        event.putString("first_frame_cost", info.firstFrameCost)
        event.putString("first_frame_info_cost", info.firstFrameInfoCost)
        event.putString("stay_duration", info.stayDuration)
        // The finished event is passed to the shared HiUBT instance to be tracked.
        HiUBT.getInstance().track(event)
    }
}
