package com.hello.pet.livefeed.widget

import com.hello.pet.support.ubt.PetUbt
import com.hello.pet.support.ubt.event.PetClickEvent

/**
 * Reports a tap that expands a post's text, on the picture page for block type 2 and on the video
 * page otherwise.
 */
object ExpandCollpaseTracker {

    @JvmStatic
    fun trackExpand(blockType: Int, businessId: String?) {
        val page = if (blockType == 2) "miaowa_pic" else "miaowa_video"
        PetUbt.trackClickHash(
            PetClickEvent("${page}_expand", page),
            hashMapOf("blockId" to businessId.orEmpty(), "blockType" to blockType.toString())
        )
    }
}
