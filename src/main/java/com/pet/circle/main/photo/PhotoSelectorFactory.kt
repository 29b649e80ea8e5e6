/*
 * Both builders start from PictureSelector.create on the given activity and share one Glide-backed
 * ImageEngine. Each returns its model without launching it, so the caller can add options and
 * start it.
 */
package com.pet.circle.main.photo

import android.app.Activity
import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.luck.picture.lib.basic.PictureSelectionModel
import com.luck.picture.lib.basic.PictureSelectionPreviewModel
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.engine.ImageEngine
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnExternalPreviewEventListener

/**
 * 图片选择: builds PictureSelector's gallery (pictures or one video) and preview for the post page.
 */
class PhotoSelectorFactory(private val activity: Activity) {

    /** The gallery: up to maxCount pictures or maxVideoCount videos, the current choice preselected. */
    fun createSelectionModel(maxCount: Int, maxVideoCount: Int, selected: ArrayList<LocalMedia>): PictureSelectionModel? =
        PictureSelector.create(activity)
            .openGallery(SelectMimeType.ofAll())
            .setImageEngine(GlideEngine)
            .isWithSelectVideoImage(false)
            .setMaxSelectNum(maxCount)
            .setMaxVideoSelectNum(maxVideoCount)
            .setSelectedData(selected)

    /** The preview of the chosen media, zooming from the grid; deletions go to the listener. */
    fun createPreviewModel(grid: ViewGroup, listener: OnExternalPreviewEventListener): PictureSelectionPreviewModel? =
        PictureSelector.create(activity)
            .openPreview()
            .setImageEngine(GlideEngine)
            .isPreviewZoomEffect(true, grid)
            .setExternalPreviewEventListener(listener)

    /**
     * Maps PictureSelector's image loads onto Glide; it holds no state, so both models share the
     * one object.
     */
    private object GlideEngine : ImageEngine {
        override fun loadImage(context: Context, url: String, imageView: ImageView) {
            Glide.with(context).load(url).into(imageView)
        }

        override fun loadImage(context: Context, imageView: ImageView, url: String, maxWidth: Int, maxHeight: Int) {
            // Caps the decoded size at maxWidth by maxHeight, so large pictures are not loaded at
            // full size.
            Glide.with(context).load(url).override(maxWidth, maxHeight).into(imageView)
        }

        override fun loadAlbumCover(context: Context, url: String, imageView: ImageView) {
            // Album covers are center-cropped to fill their views.
            Glide.with(context).load(url).centerCrop().into(imageView)
        }

        override fun loadGridImage(context: Context, url: String, imageView: ImageView) {
            // The gallery's grid cells get the same crop as album covers.
            Glide.with(context).load(url).centerCrop().into(imageView)
        }

        override fun pauseRequests(context: Context) {
            // Pauses every Glide request tied to this context until resumeRequests is called.
            Glide.with(context).pauseRequests()
        }

        override fun resumeRequests(context: Context) {
            // Restarts the requests paused above.
            Glide.with(context).resumeRequests()
        }
    }
}
