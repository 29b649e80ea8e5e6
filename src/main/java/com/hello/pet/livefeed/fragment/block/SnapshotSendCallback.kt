/*
 * Passes a captured snapshot, null included, to the fragment's snapshotSendMsg.
 */
package com.hello.pet.livefeed.fragment.block

import android.graphics.Bitmap

internal class SnapshotSendCallback (private val fragment: PetLiveBlockFragmentNew): Function1<Bitmap?, Unit>{
    override fun invoke(bitmap: Bitmap?) {
        fragment.snapshotSendMsg(bitmap)
    }
}
