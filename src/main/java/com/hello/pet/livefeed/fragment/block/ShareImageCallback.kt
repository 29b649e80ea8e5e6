/*
 * Stores a non-null bitmap as the feed manager's thumbnail; a null bitmap leaves the current
 * thumbnail unchanged.
 */
package com.hello.pet.livefeed.fragment.block

import android.graphics.Bitmap
import com.hello.pet.livefeed.feed.PetFeedManager

internal object ShareImageCallback : Function1<Bitmap?, Unit>{
    override fun invoke(it: Bitmap?) {
        if (it != null) {
            PetFeedManager.getInstance().setThumbnail(it)
        }
    }

}
