/*
 * Binds a feed record with pictures into a list item: it shows the cat-house label and the trimmed
 * text, then either one large picture or up to nine thumbnails. For one picture, bindItem calls
 * setSinglePictureSize. That method first sizes the view from the record's stored width and height
 * through setImageViewSize. It then loads a bitmap into a Glide SimpleTarget and, once the bitmap
 * arrives, sizes the view again from the real bitmap before fading it in. singlePictureTarget and
 * multiImageViews keep the current load targets so that onHolderAttached can clear them.
 */
package com.pet.circle.main.adapter

import android.graphics.Bitmap
import android.graphics.Matrix
import android.text.TextUtils
import android.view.View
import android.view.animation.AlphaAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget
import com.hello.pet.R
import com.hello.pet.support.ubt.PetRecTraceManager
import com.hello.pet.support.ubt.PetUbt
import com.hello.pet.support.ubt.event.PetClickEvent
import com.hello.pet.support.utils.PetOssUtils
import com.cytavel.publicbundle.logger.Logger
import com.cytavel.vehicle.ui.utils.dp2px
import com.pet.circle.main.PetCircleUIHelper
import com.pet.circle.main.PetCircleUIListener
import com.pet.circle.main.entity.PetCircleFeedListRecord
import com.pet.circle.main.utils.PetCircleUtils
import com.pet.circle.main.utils.clickWithTrigger
import com.pet.circle.main.view.RoundImageView
import java.io.IOException

/**
 * 图片样式
 */
class PetCircleImageViewHolder(itemView: View) : PetCircleViewHolder(itemView) {

    /**
     * Glide target for the large single picture. It stays null until the first single-picture
     * bind, each such bind replaces it, and onHolderAttached clears it.
     */
    private var singlePictureTarget: SimpleTarget<Bitmap>? = null
    /**
     * Thumbnail views imageItem1 to imageItem9 in that order. A view's position here matches the
     * picture's index in entity.picture and the preview start index passed on tap.
     */
    private val multiImageViews = mutableListOf<RoundImageView>()

    /**
     * 计算按比例缩放后的长度
     *
     * 实际长度 / 按比例缩放的长度 = 原始长度 / 按比例缩放的原始长度
     * 实际长度 * 按比例缩放的原始长度 = 原始长度 * 按比例缩放的长度
     * 实际长度 * 按比例缩放的原始长度 / 原始长度 = 按比例缩放的长度
     * 实际长度 / 原始长度 * 按比例缩放的原始长度 = 按比例缩放的长度
     */
    private fun computeScaledSize(originalWidth: Int, actualWidth: Int, originalHeight: Int): Int {
        // Both branches compute actualWidth / originalWidth * originalHeight, and the result is
        // truncated toward zero. For example, 1000x3000 at actual width 600 gives 3000 / (1000 /
        // 600) = 1800. Callers pass a positive originalWidth.
        return (if (originalWidth > actualWidth) originalHeight / (originalWidth.toFloat() / actualWidth) else actualWidth.toFloat() / originalWidth * originalHeight).toInt()
    }

    // 按最大高度等比例计算宽度
    private fun computeScaledWidth(originalHeight: Int, maxHeight: Int, originalWidth: Int): Int {
        // Same proportion along the other axis: originalWidth * maxHeight / originalHeight. For
        // example, height 3000, width 1000 and maxHeight 678 give 1000 / (3000 / 678) = 226.
        return (if (originalHeight > maxHeight) originalWidth / (originalHeight.toFloat() / maxHeight) else maxHeight.toFloat() / originalHeight * originalWidth).toInt()
    }

    @Throws(IOException::class)
    override fun bindItem(
        position: Int,
        entity: PetCircleFeedListRecord,
        uiCommentListener: PetCircleUIListener,
        payloads: List<Any>
    ) {
        // The base class binds its shared views first. When payloads is non-empty the method
        // returns right after it, so the label, text, pictures and listeners keep what the last
        // full bind set.
        super.bindItem(position, entity, uiCommentListener, payloads)
        if (!payloads.isEmpty()) {
            return
        }

        // The label shows only when both the name and the id are non-null.
        if (entity.catHouseName != null && entity.catHouseId != null) {
            itemView.findViewById<TextView>(R.id.tvCatHouseName).isVisible = true
            itemView.findViewById<TextView>(R.id.tvCatHouseName).text = entity.catHouseName
        } else itemView.findViewById<TextView>(R.id.tvCatHouseName).isVisible = false

        // The click listener is attached even when the label is hidden. It captures this entity
        // and opens the second flow only when catHouseId is non-null.
        itemView.findViewById<TextView>(R.id.tvCatHouseName).clickWithTrigger {
            entity.catHouseId?.let {
                PetCircleUIHelper.openSecondFlow(itemView.context, it, getExposeKey())
            }
        }

        if (!TextUtils.isEmpty(entity.content)) {
            val content = entity.content.toString().trim()
            itemView.findViewById<TextView>(R.id.tvContent).run {
                text = content
                // Because the text was already trimmed, whitespace-only content ends up hidden,
                // though the text is still assigned.
                if (content.trim().isNotEmpty() && content != "\n") {
                    isVisible = true
                } else {
                    isVisible = false
                }
            }
        } else {
            itemView.findViewById<TextView>(R.id.tvContent).isVisible = false
        }

        // An empty but non-null list hides both picture areas and returns early, so the long-click
        // listener at the end is not set. A null list does not match this check. Its count becomes
        // 0, so it takes the multi-picture branch with all nine thumbnails hidden.
        if (entity.picture?.isEmpty() == true) {
            itemView.findViewById<RoundImageView>(R.id.imageSingleBig).isVisible = false
            itemView.findViewById<LinearLayout>(R.id.layoutMultiImage).isVisible = false
            return
        }
        val pictureCount = entity.picture?.size ?: 0
        if (pictureCount == 1) {
            itemView.findViewById<RoundImageView>(R.id.imageSingleBig).isVisible = true
            itemView.findViewById<LinearLayout>(R.id.layoutMultiImage).isVisible = false
            itemView.findViewById<RoundImageView>(R.id.imageSingleBig).clickWithTrigger {
                // Only when pageType is 6 is an extra follow-page click event sent, carrying the
                // record id.
                if (pageType == 6) {
                    PetUbt.trackClickHash(
                        PetClickEvent(
                            "app_miaowa_frends_followpage_myq_cli",
                            "app_miaowa_frends_followpage_show"
                        ),
                        hashMapOf("myqId" to entity.id.toString())
                    )
                }

                // The trace manager is looked up by the expose key and may be null. In that case
                // the click is not recorded there.
                val track = PetRecTraceManager.getRecTraceManager(getExposeKey())

                track?.circleContentTrackClick(entity.id.toString())

                // A single picture always opens the preview at index 0.
                PetCircleUIHelper.showPicturePreview(itemView.context, 0, entity.picture!!)
            }
            setSinglePictureSize(entity)

        } else {
            itemView.findViewById<RoundImageView>(R.id.imageSingleBig).isVisible = false
            itemView.findViewById<LinearLayout>(R.id.layoutMultiImage).isVisible = true
            // The list is cleared before the nine views are added, so repeated binds do not grow
            // it past nine entries.
            multiImageViews.clear()
            multiImageViews.add(itemView.findViewById(R.id.imageItem1))
            multiImageViews.add(itemView.findViewById(R.id.imageItem2))
            multiImageViews.add(itemView.findViewById(R.id.imageItem3))
            multiImageViews.add(itemView.findViewById(R.id.imageItem4))
            multiImageViews.add(itemView.findViewById(R.id.imageItem5))
            multiImageViews.add(itemView.findViewById(R.id.imageItem6))
            multiImageViews.add(itemView.findViewById(R.id.imageItem7))
            multiImageViews.add(itemView.findViewById(R.id.imageItem8))
            multiImageViews.add(itemView.findViewById(R.id.imageItem9))

            // Every thumbnail is hidden first, so a reused holder that last showed more pictures
            // shows no leftover thumbnails.
            multiImageViews.forEach {
                it.isVisible = false
            }
            // Pictures past the ninth get no thumbnail, but tapping any thumbnail still passes the
            // full list to the preview.
            entity.picture?.forEachIndexed { index, picture ->
                if (index < multiImageViews.size) {
                    multiImageViews[index].isVisible = true
                    multiImageViews[index].clickWithTrigger {
                        if (pageType == 6) {
                            PetUbt.trackClickHash(
                                PetClickEvent(
                                    "app_miaowa_frends_followpage_myq_cli",
                                    "app_miaowa_frends_followpage_show"
                                ),
                                hashMapOf("myqId" to entity.id.toString())
                            )
                        }

                        val track = PetRecTraceManager.getRecTraceManager(getExposeKey())

                        track?.circleContentTrackClick(entity.id.toString())

                        // Each listener captures its own index, so the preview opens at the tapped
                        // picture.
                        PetCircleUIHelper.showPicturePreview(itemView.context, index, entity.picture!!)
                    }

                    // Thumbnails request a 300x300 resized URL, skip the fade animation and cache
                    // every version on disk. The placeholder shows until the load finishes.
                    Glide.with(itemView.context)
                        .load(PetOssUtils.getResizedUrl(picture.url.orEmpty(), 300, 300))
                        .dontAnimate()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.pet_circle_pic_placeholder_icon)
                        .into(multiImageViews[index])
                }
            }
        }

        // A long press passes the text to refreshCircleFragment and returns false, so the event is
        // not consumed.
        itemView.findViewById<TextView>(R.id.tvContent).setOnLongClickListener {
            PetCircleUtils.refreshCircleFragment(
                itemView.context,
                entity.content.toString()
            )
            false
        }

    }

    /**
     * Clears Glide work on the single-picture target and on every thumbnail from the last
     * multi-picture bind, so a load started for an earlier record does not land in this holder.
     */
    override fun onHolderAttached(holder: PetCircleViewHolder) {
        super.onHolderAttached(holder)
        if (singlePictureTarget != null) {
            Glide.clear(singlePictureTarget)
        }
        multiImageViews.forEach {
            Glide.clear(it)
        }
    }

    // 缩放bitmap到指定宽度（保持比例）
    fun scaleBitmap(bitmap: Bitmap, targetWidth: Int): Bitmap {
        val width = bitmap.width
        val height = bitmap.height

        // A bitmap or target with a non-positive size is returned unchanged.
        if (width <= 0 || height <= 0 || targetWidth <= 0) return bitmap

        // Both axes scale by targetWidth / width, keeping the aspect ratio. For example, 1000x3000
        // with target 600 gives a 600x1800 bitmap, filtered because the last argument is true.
        val scale = targetWidth.toFloat() / width
        val matrix = Matrix()
        matrix.postScale(scale, scale)
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true)
    }


    /**
     * The first argument is the image width and the second its height, both already checked to be
     * positive. viewWidth is the width for landscape and square images and the upper bound for
     * portrait ones.
     * Portrait images at or below the width/height threshold get a fixed 56dp strip.
     */
    private fun setImageViewSize(imageWidth: Int, imageHeight: Int) {
        // The ratio is only compared with the threshold for portrait images.
        val ratio = imageWidth.toFloat() / imageHeight
        val threshold = 0.2478f
        // Examples with imageMaxWidth 600: 200x1000 has ratio 0.2, which is at most 0.2478, so the
        // width is 56dp. 400x1000 has ratio 0.4 and keeps its width of 400. 800x1000 is limited to
        // 600.
        val viewWidth =
            if (imageWidth >= imageHeight) {
                this@PetCircleImageViewHolder.imageMaxWidth
            } else if (imageWidth < imageHeight) {
                if (ratio <= threshold) {
                    56.dp2px()
                } else {
                    if (imageWidth <= this@PetCircleImageViewHolder.imageMaxWidth) {
                        imageWidth
                    } else {
                        this@PetCircleImageViewHolder.imageMaxWidth
                    }
                }
            } else {
                0
            }
        itemView.findViewById<RoundImageView>(R.id.imageSingleBig).layoutParams.width = viewWidth
        // The height follows from the chosen width. For a 56dp strip, this keeps the image's own
        // aspect ratio.
        val scaledHeight = computeScaledSize(imageWidth, viewWidth, imageHeight)
        Logger.b("picture--> setImageViewSize 转换后 $viewWidth : $scaledHeight")
        Logger.b("picture--> setImageViewSize 最大高度 ${226.dp2px()}")
        // Caps the height at 226dp and refits the width to that height. For example, 1000x3000
        // with viewWidth 600 first gives 600x1800; with 226dp at 678px it becomes 226x678.
        if (scaledHeight > 226.dp2px()) {
            // When the height is capped, a narrow strip keeps its 56dp width rather than being
            // refitted.
            if (ratio <= threshold) {
                itemView.findViewById<RoundImageView>(R.id.imageSingleBig).layoutParams.width =
                    56.dp2px()
                Logger.b("picture--> setImageViewSize 转换后2 ${56.dp2px()}")
            } else {
                val scaledWidth =
                    computeScaledWidth(imageHeight, 226.dp2px(), imageWidth)
                itemView.findViewById<RoundImageView>(R.id.imageSingleBig).layoutParams.width =
                    scaledWidth
                Logger.b("picture--> setImageViewSize 转换后3 $scaledWidth : $scaledHeight")
            }
            itemView.findViewById<RoundImageView>(R.id.imageSingleBig).layoutParams.height =
                226.dp2px()
        } else {
            itemView.findViewById<RoundImageView>(R.id.imageSingleBig).layoutParams.height =
                scaledHeight
        }
    }

    private fun setSinglePictureSize(item: PetCircleFeedListRecord) {
        // Alpha 0 hides the view until the bitmap arrives. onResourceReady sets it back to 1 and
        // fades the view in.
        itemView.findViewById<RoundImageView>(R.id.imageSingleBig).alpha = 0.0f
        itemView.findViewById<RoundImageView>(R.id.imageSingleBig).scaleType =
            ImageView.ScaleType.CENTER_CROP
        // In this branch the list holds exactly one picture.
        val imgPic = item.picture?.get(0)
        Logger.b("picture--> ${item.content} width=${imgPic?.width} height=${imgPic?.height}")
        val imageWidth = imgPic?.width?.toInt() ?: 0
        val imageHeight = imgPic?.height?.toInt() ?: 0
        // Missing or zero stored dimensions fall back to a 190dp square.
        if (imageWidth > 0 && imageHeight > 0) {
            setImageViewSize(imageWidth, imageHeight)
        } else {
            itemView.findViewById<RoundImageView>(R.id.imageSingleBig).layoutParams.width =
                190.dp2px()
            itemView.findViewById<RoundImageView>(R.id.imageSingleBig).layoutParams.height =
                190.dp2px()
        }
        // Each bind creates a new target. It captures imageWidth and imageHeight, which decide
        // whether the callback resizes from the bitmap or keeps the 190dp square.
        singlePictureTarget = object : SimpleTarget<Bitmap>() {
            override fun onResourceReady(
                bitmap: Bitmap?,
                glideAnimation: GlideAnimation<in Bitmap>?
            ) {
                // A recycled bitmap is ignored. A null bitmap also skips the block below, so in
                // both cases the view stays transparent.
                if (bitmap != null && bitmap.isRecycled) {
                    return
                }

                if (bitmap != null) {
                    // 成功加载
                    var scaledBitmap: Bitmap? = null
                    // The sizes are worked out again from the downloaded bitmap's own dimensions,
                    // replacing what setImageViewSize set.
                    if (imageWidth > 0 && imageHeight > 0) {
                        val ratio = bitmap.width.toFloat() / bitmap.height

                        if (bitmap.width >= bitmap.height) {
                            itemView.findViewById<RoundImageView>(R.id.imageSingleBig).layoutParams.width =
                                this@PetCircleImageViewHolder.imageMaxWidth
                            Logger.b("picture--> holder imgMaxWidth = ${this@PetCircleImageViewHolder.imageMaxWidth}")
                            // A landscape or square bitmap is scaled to imageMaxWidth. For
                            // example, 500x300 with imageMaxWidth 600 becomes 600x360.
                            scaledBitmap = scaleBitmap(bitmap, this@PetCircleImageViewHolder.imageMaxWidth)

                        } else if (bitmap.width < bitmap.height) {
                            // The if-expression sets the view width and also returns the same
                            // value as the scaling target: 56dp for narrow strips, the bitmap's
                            // own width up to imageMaxWidth, otherwise imageMaxWidth.
                            scaledBitmap = scaleBitmap(bitmap,
                                (if (ratio <= 0.2478f) {
                                    itemView.findViewById<RoundImageView>(R.id.imageSingleBig).layoutParams.width =
                                        56.dp2px()
                                    Logger.b("picture--> holder2 ${56.dp2px()}")
                                    56.dp2px()
                                } else if (bitmap.width <= this@PetCircleImageViewHolder.imageMaxWidth) {
                                    itemView.findViewById<RoundImageView>(R.id.imageSingleBig).layoutParams.width =
                                        bitmap.width
                                    Logger.b("picture--> holder4 ${bitmap.width}")
                                    bitmap.width
                                } else {
                                    itemView.findViewById<RoundImageView>(R.id.imageSingleBig).layoutParams.width =
                                        this@PetCircleImageViewHolder.imageMaxWidth
                                    Logger.b("picture--> holder3 ${this@PetCircleImageViewHolder.imageMaxWidth}")
                                    this@PetCircleImageViewHolder.imageMaxWidth
                                })
                            )
                        } else {
                            scaledBitmap = null
                        }
                        Logger.b("picture--> 转换后 ${scaledBitmap?.width} : ${scaledBitmap?.height}")
                        // If the scaled height fits within 226dp, the view takes that height
                        // directly. For example, a 600x360 bitmap sets the height to 360.
                        if ((scaledBitmap?.height ?: 0) <= 226.dp2px()) {
                            itemView.findViewById<RoundImageView>(R.id.imageSingleBig).layoutParams.height =
                                scaledBitmap?.height ?: 0
                        } else {
                            // This check uses the bitmap's ratio, not the ratio from the record's
                            // stored size.
                            if (ratio <= 0.2478f) {
                                itemView.findViewById<RoundImageView>(R.id.imageSingleBig).layoutParams.width =
                                    56.dp2px()
                            } else {
                                // The width is refitted to the 226dp height from the scaled
                                // bitmap's proportions. The CENTER_CROP scale type then fills the
                                // view with the larger bitmap.
                                val scaledWidth =
                                    computeScaledWidth(scaledBitmap?.height ?: 0, 226.dp2px(), scaledBitmap?.width ?: 0)
                                itemView.findViewById<RoundImageView>(R.id.imageSingleBig).layoutParams.width =
                                    scaledWidth
                                Logger.b("picture--> holder5 $scaledWidth")
                            }

                            itemView.findViewById<RoundImageView>(R.id.imageSingleBig).layoutParams.height =
                                226.dp2px()
                        }
                    } else {
                        // Without stored dimensions the view stays a 190dp square, and the bitmap
                        // is shown unscaled and cropped by CENTER_CROP.
                        itemView.findViewById<RoundImageView>(R.id.imageSingleBig).layoutParams.width =
                            190.dp2px()
                        itemView.findViewById<RoundImageView>(R.id.imageSingleBig).layoutParams.height =
                            190.dp2px()
                        scaledBitmap = bitmap
                    }

                    itemView.findViewById<RoundImageView>(R.id.imageSingleBig)
                        .setImageBitmap(scaledBitmap)
                    // Alpha is restored to 1 first, then the animation fades the view from 0 to 1
                    // over 300 ms.
                    itemView.findViewById<RoundImageView>(R.id.imageSingleBig).alpha = 1.0f
                    val alphaAnimation = AlphaAnimation(0.0f, 1.0f).apply {
                        duration = 300
                    }
                    itemView.findViewById<RoundImageView>(R.id.imageSingleBig)
                        .startAnimation(alphaAnimation)
                }
            }

        }
        // The request asks for a bitmap so that onResourceReady receives a Bitmap. The placeholder
        // shows until then, while the view's alpha is 0.
        Glide.with(itemView.context)
            .load(PetOssUtils.getResizedUrl(item.picture?.get(0)?.url.orEmpty(), 500, 0))
            .asBitmap()
            .placeholder(R.drawable.pet_circle_pic_placeholder_icon)
            .into(singlePictureTarget)
    }

}
