/*
 * Handles the bitmap captured when switching to streamLink: it becomes the fragment's last frame
 * and the loading indicator is shown, then after 100 ms the tracking state is reset and the new
 * stream starts.
 */
package com.hello.pet.livefeed.fragment.block

import android.graphics.Bitmap
import android.view.View
import com.cytavel.publicbundle.logger.Logger

internal class ChangeLiveCameraBitmapCallback(private val fragment: PetLiveBlockFragmentNew, private val streamLink:String):Function1<Bitmap?, Unit>{
    override fun invoke(bitmap: Bitmap?) {
        fragment.setLastFrameBitmap(bitmap)
        fragment.ivLiveLoading?.visibility = View.VISIBLE
        // Start the new stream shortly after the last frame has been shown
        fragment.placeImageView?.postDelayed({
            // If placeImageView is null, this block never runs and startPlayLive is not called.
            fragment.hasBuryLiveUbt = false
            fragment.petUbtLiveInfo.startPlayTime = System.currentTimeMillis()
            fragment.petUbtLiveInfo.openTime = System.currentTimeMillis()
            fragment.startPlayLive(streamLink)
        }, 100)

        Logger.log("直播信息", "切换流结果-${fragment.fetchCurrentBlockData()?.catHouseName}---${streamLink}")
    }
}
