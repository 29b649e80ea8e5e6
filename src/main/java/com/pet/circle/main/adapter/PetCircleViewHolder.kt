/*
 * Binds one feed record to a row's views: author info, relative publish time, like and comment
 * area, and the share, delete, follow, like and comment actions. bindItem is the entry point and
 * fans out to bindUserInfo, bindCommentArea and bindLikeView; a full bind stores the position and
 * listener that every later click handler reads back. pageType and profileUserId are set from
 * outside and steer exposure keys, follow-button visibility and whether tapping your own name or
 * avatar opens a profile. Click handlers live in the companion object and reach row state only
 * through the holder passed to them.
 */
package com.pet.circle.main.adapter

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModel
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.hello.pet.R
import com.hello.pet.support.alert.wukong.PetFeedDynamicShareAlert
import com.hello.pet.support.alert.wukong.model.DynamicShareData
import com.hello.pet.support.share.PetSharePreload
import com.hello.pet.support.ubt.PetRecTraceManager
import com.hello.pet.support.ubt.PetUbt
import com.hello.pet.support.ubt.event.PetClickEvent
import com.hello.pet.support.ubt.event.PetExposeEvent
import com.cytavel.bundlelibrary.util.AppUtils
import com.cytavel.gateway.EnvironmentManger
import com.cytavel.publicbundle.logger.Logger
import com.cytavel.publicbundle.sp.SPHandle
import com.makeramen.roundedimageview.RoundedImageView
import com.pet.circle.main.PetCircleFragment
import com.pet.circle.main.PetCircleUIHelper
import com.pet.circle.main.PetCircleUIListener
import com.pet.circle.main.entity.PetCircleFeedListRecord
import com.pet.circle.main.ubt.PetCircleHomeUbt
import com.pet.circle.main.utils.PetCircleUtils
import com.pet.circle.main.utils.setDebounceClick
import com.pet.circle.main.widget.LikeTextView
import java.io.IOException
import kotlin.math.min

open class PetCircleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {


    /**
     * Converts density-independent units to pixels, rounding to the nearest pixel; for example 5dp
     * at density 1.5 gives 7.5 + 0.5 = 8.0, so 8px.
     */
    protected fun Context.dpToPx(dp: Double): Int {
        val scale = resources.displayMetrics.density
        return (dp * scale + 0.5).toInt()
    }

    /**
     * Adapter position from the last full bind; click handlers and the comment adapter fall back
     * to 0 when it is null.
     */
    protected var bindPosition: Int? = 0
    protected var imageMaxWidth: Int = 0
    @JvmField
    val tag = "PetCircleViewHolder"
    /**
     * Listener from the last full bind; every action button forwards to it, and a null listener
     * makes those actions do nothing.
     */
    protected var uiListener: PetCircleUIListener? = null
    private var viewModel: ViewModel? = null

    /**
     * Exposure is recorded on every call, partial rebinds included. An empty payload list means a
     * full bind; a first payload equal to 1 rebinds the same sections; any other payload only
     * records exposure.
     */
    @Throws(IOException::class)
    open fun bindItem(
        position: Int,
        entity: PetCircleFeedListRecord,
        uiCommentListener: PetCircleUIListener,
        payloads: List<Any>
    ) {

        val exposeManager = PetRecTraceManager.getRecTraceManager(getExposeKey())
        exposeManager?.circleContentExpose(position.toString(), entity.id.toString())

        // On page type 7 the exposure event depends on whether the profile shown is the current
        // user's own.
        if (pageType == 7) {
            val myMiaowaId = PetCircleUtils.getMiaowaId(itemView.context)
            val isOtherPage = profileUserId != myMiaowaId
            if (!isOtherPage) {
                PetUbt.trackExposeHash(
                    PetExposeEvent(
                        "app_miaowa_mine_show",
                        "app_miaowa_mine_friend_show",
                    ), hashMapOf("myqId" to "${entity.id}")
                )
            } else {
                PetUbt.trackExposeHash(
                    PetExposeEvent(
                        "app_miaowa_mine_otherpage_show",
                        "app_miaowa_mine_other_friend_show",
                    ), hashMapOf("myqId" to "${entity.id}")
                )
            }
        }

        if (payloads.isEmpty()) {
            PetCircleHomeUbt.Expose.starExpose()
            // Position and listener must be stored before bindCommentArea runs, because it passes
            // both to the nested comment adapter.
            this.bindPosition = position
            this.uiListener = uiCommentListener
            bindUserInfo(entity)
            bindCommentArea(entity)
            bindLikeView(entity)
        } else if (payloads[0] == 1) {
            // Reuses the position and listener kept from the earlier full bind.
            bindUserInfo(entity)
            bindLikeView(entity)
            bindCommentArea(entity)
        }
    }

    /**
     * Click listeners are set again on each bind so that they capture the current record rather
     * than whichever record this recycled row showed before.
     */
    open fun bindUserInfo(entity: PetCircleFeedListRecord) {
        if (!entity.avatar.isNullOrEmpty()) {
            Glide.with(itemView.context).load(PetCircleUtils.getThumbnailUrl(entity.avatar!!))
                .placeholder(R.drawable.pet_circle_default_photo).centerCrop()
                .into(itemView.findViewById<RoundedImageView>(R.id.imgUserPhoto))
        } else {
            // Clearing the pending Glide request first stops an older load for a recycled row from
            // replacing the default photo later.
            Glide.clear(itemView.findViewById<RoundedImageView>(R.id.imgUserPhoto))
            itemView.findViewById<RoundedImageView>(R.id.imgUserPhoto)
                .setImageResource(R.drawable.pet_circle_default_photo)
        }
        itemView.findViewById<TextView>(R.id.tvUserName).text = entity.nickname

        itemView.findViewById<TextView>(R.id.tvUserName).setDebounceClick { view ->
            onNameClick(entity, this, view)
        }

        itemView.findViewById<RoundedImageView>(R.id.imgUserPhoto).setDebounceClick { view ->
            onAvatarClick(entity, this, view)
        }


        itemView.findViewById<LinearLayout>(R.id.ll_fllow).setDebounceClick {
            onFollowClick(entity, this)
        }

        // The weeks badge is hidden when the record has no continuous-feed week count, and
        // otherwise shows that number.
        itemView.findViewById<TextView>(R.id.tvTagWeak).visibility =
            if (entity.userFeedCatInfo?.continuousFeedWeeks == null) {
                View.GONE
            } else {
                View.VISIBLE
            }
        itemView.findViewById<TextView>(R.id.tvTagWeak).text =
            entity.userFeedCatInfo?.continuousFeedWeeks?.toString()
        // Only page type 5 evaluates the follow state; every other page hides the follow button.
        if (pageType == 5) {
            bindFollowState(entity)
        } else {
            itemView.findViewById<LinearLayout>(R.id.ll_fllow).visibility = View.GONE
        }
    }

    /**
     * Shows "等N人赞过" when there are likes, prefixing "等" only when preferCount is over 10; for
     * example 12 gives "等12人赞过" and 4 gives "4人赞过".
     */
    open fun bindStarInfo(entity: PetCircleFeedListRecord) {
        if (!entity.feedPreferList.isNullOrEmpty()) {
            itemView.findViewById<LinearLayout>(R.id.layoutStar).visibility = View.VISIBLE
            itemView.findViewById<TextView>(R.id.tvStarCount).text =
                "${if ((entity.preferCount ?: 0) > 10) "等" else ""}${entity.preferCount}人赞过"
            bindStarPhotos(entity)
        } else {
            itemView.findViewById<LinearLayout>(R.id.layoutStar).visibility = View.GONE
        }
    }

    /**
     * Besides the action buttons, decides which parts of the comment block appear. At most three
     * comments are shown inline; the rest go behind a "more comments" row.
     */
    open fun bindCommentArea(entity: PetCircleFeedListRecord) {
        itemView.findViewById<TextView>(R.id.tvPublishTime).text =
            PetCircleUtils.formatRelativeTime(entity.createTime)
        itemView.findViewById<ImageView>(R.id.imgCommand).setDebounceClick { view ->
            onCommandClick(this, entity, view)
        }
        itemView.findViewById<ImageView>(R.id.imgStar).isSelected = entity.isPrefer == 1
        itemView.findViewById<ImageView>(R.id.imgStar).setDebounceClick { view ->
            onStarClick(entity, this, view)
        }
        itemView.findViewById<ImageView>(R.id.imgShare).setDebounceClick {
            onShareClick(entity, this)
        }

        // The delete action appears only when the logged-in id equals the author id.
        if (PetCircleUtils.getMiaowaId(itemView.context) == entity.sendUserId) {
            itemView.findViewById<TextView>(R.id.tvDelete).visibility = View.VISIBLE
            itemView.findViewById<TextView>(R.id.tvDelete).setDebounceClick { view ->
                onDeleteClick(this, entity, view)
            }
        } else {
            itemView.findViewById<TextView>(R.id.tvDelete).visibility = View.GONE
        }

        // For example, commentCount 5 gives 2 remaining and shows "更多评论(2条)"; a count of 3, or a
        // null count (which becomes -3), shows no "more" row.
        val remainingComments = (entity.commentCount ?: 0) - 3
        val hasLikes = entity.feedPreferList?.isNotEmpty() ?: false
        val hasComments = entity.feedCommentList?.isNotEmpty() ?: false
        val hasMore = remainingComments > 0

        // 根据点赞和评论数决定是否显示整个评论区域
        itemView.findViewById<LinearLayout>(R.id.layoutInfo).visibility =
            if (hasLikes || hasComments) View.VISIBLE else View.GONE
        // With neither likes nor comments, the block stays hidden and no comment exposure is
        // recorded.
        if (!hasLikes && !hasComments) {
            return
        }
        PetCircleHomeUbt.Expose.commentExpose()

        // The padding view stands in at the bottom only when there is no "more" row below.
        itemView.findViewById<View>(R.id.placePaddingView).visibility =
            if (hasMore) View.GONE else View.VISIBLE
        // The top divider separates likes from comments, so it needs both; the bottom divider
        // needs comments and a "more" row.
        itemView.findViewById<View>(R.id.lineCommentTop).visibility =
            if (hasLikes && hasComments) View.VISIBLE else View.GONE
        itemView.findViewById<View>(R.id.lineCommentBottom).visibility =
            if (hasComments && hasMore) View.VISIBLE else View.GONE

        if (hasMore) {
            itemView.findViewById<RelativeLayout>(R.id.layoutMore).visibility = View.VISIBLE
            itemView.findViewById<TextView>(R.id.tvMore).text = "更多评论(${remainingComments}条)"
            itemView.findViewById<RelativeLayout>(R.id.layoutMore).setDebounceClick { view ->
                onMoreCommentClick(this, entity, view)
            }
        } else {
            itemView.findViewById<RelativeLayout>(R.id.layoutMore).visibility = View.GONE
        }


        // Only a non-null empty list hides the recycler; a null list still shows it with a fresh
        // vertical layout manager.
        if (entity.feedCommentList?.isEmpty() == true) {
            itemView.findViewById<RecyclerView>(R.id.commentRecyclerView).visibility = View.GONE
        } else {
            itemView.findViewById<RecyclerView>(R.id.commentRecyclerView).visibility = View.VISIBLE
            itemView.findViewById<RecyclerView>(R.id.commentRecyclerView).layoutManager =
                LinearLayoutManager(itemView.context, LinearLayoutManager.VERTICAL, false)
        }
        // A new comment adapter is built on every bind, carrying the feed id, author id, stored
        // position and listener, so its callbacks report this row.
        val homeItemCommentAdapter = PetCircleHomeItemCommentAdapter(
            entity.id,
            entity.sendUserId,
            bindPosition ?: 0,
            entity.feedCommentList,
            uiListener
        )
        homeItemCommentAdapter.setSource(getExposeKey())
        itemView.findViewById<RecyclerView>(R.id.commentRecyclerView).adapter =
            homeItemCommentAdapter
    }

    /**
     * Hands the like icon, liker list and total count to LikeTextView, or hides it when nobody has
     * liked the post.
     */
    private fun bindLikeView(record: PetCircleFeedListRecord) {
        if (record.feedPreferList.isNullOrEmpty()) {
            itemView.findViewById<LikeTextView>(R.id.tv_like_view).visibility = View.GONE
            return
        }

        itemView.findViewById<LikeTextView>(R.id.tv_like_view).visibility = View.VISIBLE
        itemView.findViewById<LikeTextView>(R.id.tv_like_view).setAdSource(getExposeKey())
        itemView.findViewById<LikeTextView>(R.id.tv_like_view).setFeedId(record.id)
        itemView.findViewById<LikeTextView>(R.id.tv_like_view).setLikeInfo(
            ContextCompat.getDrawable(
                itemView.context,
                R.drawable.pet_circle_like_icon
            ),
            record.feedPreferList,
            record.preferCount ?: 0
        )
    }

    /**
     * Rebuilds the liker avatar strip from scratch: at most 10 avatars of 20dp each, every one
     * after the first pulled left by 5dp so that they overlap.
     */
    private fun bindStarPhotos(record: PetCircleFeedListRecord) {
        // Old avatars are removed first, because a recycled row would otherwise keep adding to the
        // strip.
        itemView.findViewById<LinearLayout>(R.id.layoutStarPhotos).removeAllViews()
        val context = itemView.context ?: return
        val photoSize = context.dpToPx(20.0)
        val overlap = context.dpToPx(5.0)
        val maxCount = min(10, record.feedPreferList?.size ?: 0)
        for (index in 0 until maxCount) {
            val entity = record.feedPreferList?.get(index) ?: continue
            val photo = RoundedImageView(context)
            val layoutParams = LinearLayout.LayoutParams(photoSize, photoSize)
            if (index != 0) {
                layoutParams.leftMargin = -overlap
            }
            photo.layoutParams = layoutParams
            photo.setBorderColor(Color.WHITE)
            photo.setBorderWidth(1f)
            // The corner radius equals the full photo size.
            photo.cornerRadius = photoSize.toFloat()
            // Decreasing translationZ draws earlier avatars above later ones where they overlap.
            photo.translationZ = -index.toFloat()
            if (entity.avatar == null) {
                photo.setImageResource(R.drawable.pet_circle_default_photo)
            } else {
                Glide
                    .with(context)
                    .load(entity.avatar)
                    .centerCrop()
                    .placeholder(R.drawable.pet_circle_default_photo)
                    .fallback(R.drawable.pet_circle_default_photo)
                    .into(photo)
            }
            itemView.findViewById<LinearLayout>(R.id.layoutStarPhotos).addView(photo)
        }
    }

    fun setViewModel(viewModel: ViewModel?) {
        this.viewModel = viewModel
    }

    open fun onHolderAttached(viewHolder: PetCircleViewHolder) {
    }

    fun setPageTypeValue(pageType: Int) {
        this.pageType = pageType
    }

    fun setImageMaxWidthValue(imageMaxWidth: Int) {
        this.imageMaxWidth = imageMaxWidth
    }

    /**
     * The current selected state of the star, set from isPrefer during binding, decides whether
     * the click removes or adds the like.
     */
    private fun onStarClick(entity: PetCircleFeedListRecord, holder: PetCircleViewHolder, view: View) {
        PetCircleHomeUbt.Click.starClick()
        if (view.isSelected) {
            uiListener?.unStarPosts(
                entity.id,
                entity.sendUserId,
                holder.bindPosition ?: 0
            )
        } else {
            uiListener?.starPosts(
                entity.id,
                entity.sendUserId,
                holder.bindPosition ?: 0
            )
        }
    }

    /**
     * Records the click, then builds and shows the share dialog only while the fragment's activity
     * reference still holds an activity, and only inside the login-check callback.
     */
    private fun onShareClick(entity: PetCircleFeedListRecord, holder: PetCircleViewHolder) {
        PetUbt.trackClickHash(
            PetClickEvent(
                "miaowa_catpot_share", "miaowa_catpot"
            ), hashMapOf("blockId" to (entity.id ?: ""))
        )


        val activityWeakReference = PetCircleFragment.getActivityRef()
        activityWeakReference?.get()?.let { activity ->
            PetCircleUIHelper.checkLogin(activity) {
                val data = DynamicShareData()
                data.shareUrl = PetSharePreload.Companion.instance.getConfig("domainFormat")
                data.catHouseName = entity.catHouseName ?: "街猫"
                data.shareUserId = "${PetCircleUtils.getMiaowaId(holder.itemView.context)}"
                // With no pictures and no videos, the share is of type "0" with empty block type
                // and image. Otherwise contentType becomes the share type; type 1 takes the first
                // picture and type 2 a snapshot of the first video. Any other type leaves
                // blockType and imgPath unset.
                if (entity.picture.isNullOrEmpty() && entity.videos.isNullOrEmpty()) {
                    data.shareType = "0"
                    data.blockType = ""
                    data.imgPath = ""
                } else {
                    data.shareType = "${entity.contentType}"
                    when (entity.contentType) {
                        1 -> {
                            data.blockType = "2"
                            data.imgPath = getFirstPictureUrl(entity)
                        }

                        2 -> {
                            data.blockType = "3"
                            data.imgPath = getFirstVideoUrl(entity)
                        }
                    }
                }
                Logger.d("share--> imgPath=${data.imgPath}")
                data.businessId = "${entity.id}"
                data.title = PetSharePreload.Companion.instance.getShareTitle()
                // The template turns a null content into the text "null" before trimming.
                data.desc = "${entity.content}".trim()
                data.appVersion = AppUtils.getVersionName(holder.itemView.context)
                // The environment check chooses miniProgramType "0" when the environment is "pro"
                // and "2" otherwise.
                if (EnvironmentManger.getInstance().getCurrentEnv() == "pro") {
                    data.miniProgramType = "0"
                } else {
                    data.miniProgramType = "2"
                }
                data.shareSwitchType =
                    PetSharePreload.Companion.instance.getShareSwitchType()
                data.source = "3"
                // Falls back to "10" when nothing is stored under the key.
                data.configInvitedFeedFirst = SPHandle.getInstance(holder.itemView.context)
                    .getString(inviteConfigKey, "10")
                data.mainSubtitleSwitch = PetSharePreload.Companion.instance.getMainSubtitleSwitch()
                val shareAlert = PetFeedDynamicShareAlert(activity, data)
                shareAlert.show()
            }
        }
    }

    /**
     * Shared-preferences key read when a share is built.
     */
    private val inviteConfigKey = "configInvitedFeedFirst"

    open fun onUnbind() {

    }

    /**
     * Page type 7 returns the "_my" key for the user's own profile and the "_its" key for someone
     * else's; every other page type returns the "_tab" key. The same key feeds exposure tracking,
     * the like view and the comment adapter.
     */
    protected fun getExposeKey(): String {
        if (pageType == 7) {
            val myMiaowaId = PetCircleUtils.getMiaowaId(itemView.context)
            val isOtherPage = profileUserId != myMiaowaId
            return if (!isOtherPage) {
                "miaowa_app_index_rec_moment_my"
            } else {
                "miaowa_app_index_rec_moment_its"
            }
        }
        return "miaowa_app_index_rec_moment_tab"
    }

    companion object {


        /**
         * When the first picture's url is null, the template yields the text "null" rather than an
         * empty string.
         */
        private fun getFirstPictureUrl(entity: PetCircleFeedListRecord): String {
            return if ((entity.picture?.size ?: 0) > 0) {
                "${entity.picture?.get(0)?.url}"
            } else {
                ""
            }
        }

        /**
         * Builds a snapshot url from the first video's url; a null result from the builder becomes
         * an empty string.
         */
        private fun getFirstVideoUrl(entity: PetCircleFeedListRecord): String {
            return if ((entity.videos?.size ?: 0) > 0) {
                PetCircleUtils.buildVideoSnapshotUrl("${entity.videos?.get(0)?.url}").orEmpty()
            } else {
                ""
            }
        }

        private fun onDeleteClick(
            holder: PetCircleViewHolder,
            entity: PetCircleFeedListRecord,
            view: View
        ) {
            // The position falls back to 0 when no full bind has stored one.
            holder.uiListener?.deletePosts(entity.id, holder.bindPosition ?: 0)
        }


        /**
         * A null commentCount is sent as 0 and a null id as an empty string.
         */
        private fun onMoreCommentClick(holder: PetCircleViewHolder, entity: PetCircleFeedListRecord, view: View) {
            holder.uiListener?.showMoreCommentView(
                (entity.commentCount ?: 0).toLong(),
                entity.id ?: ""
            )

        }

        /**
         * Sends the current user id, the author id, 2 when followFlag is true and 1 when it is
         * false or null, the row position, and a callback that simply runs the action it is given.
         */
        private fun onFollowClick(
            entity: PetCircleFeedListRecord,
            holder: PetCircleViewHolder
        ) {
            PetUbt.trackClickHash(
                PetClickEvent("app_miaowa_frends_followbutt_clic", "miaowa_app_friends"),
                hashMapOf("userId" to "${entity.sendUserId}")
            )

            holder.uiListener?.follow(
                "${PetCircleUtils.getMiaowaId(holder.itemView.context)}",
                "${entity.sendUserId}",
                when (entity.followFlag) {
                    true -> {
                        2
                    }

                    else -> {
                        1
                    }
                },
                holder.bindPosition ?: 0, { _, action -> action() }
            )

        }

        private fun onCommandClick(holder: PetCircleViewHolder, entity: PetCircleFeedListRecord, view: View) {
            // Opens comment input for the post itself; the second argument is passed as null and
            // the last as 3.
            holder.uiListener?.showCommentInput(
                holder.bindPosition ?: 0, null,
                entity.id,
                entity.sendUserId,
                3
            )
        }

        /**
         * On page type 7, tapping your own name does nothing; in every other case the author's
         * profile page opens.
         */
        private fun onNameClick(
            entity: PetCircleFeedListRecord, holder: PetCircleViewHolder, view: View,
        ) {
            val userId = "${entity.sendUserId}"
            if (userId == PetCircleUtils.getMiaowaId(holder.itemView.context) && holder.pageType == 7) {
                return
            }
            PetCircleUIHelper.openMinePage(view.context, "${entity.sendUserId}")
        }

        /**
         * Follows the same rule as onNameClick, but for the avatar.
         */
        private fun onAvatarClick(
            entity: PetCircleFeedListRecord,
            holder: PetCircleViewHolder,
            view: View,
        ) {
            val userId = "${entity.sendUserId}"
            if (userId == PetCircleUtils.getMiaowaId(holder.itemView.context) && holder.pageType == 7) {
                return
            }
            PetCircleUIHelper.openMinePage(view.context, "${entity.sendUserId}")
        }

    }

    /**
     * A followed author gets the button hidden yet still marked activated; otherwise the button
     * and its icon and text are shown deactivated.
     */
    private fun bindFollowState(record: PetCircleFeedListRecord) {
        if (record.followFlag == true) {
            itemView.findViewById<LinearLayout>(R.id.ll_fllow).visibility = View.GONE
            itemView.findViewById<LinearLayout>(R.id.ll_fllow).isActivated = true
            itemView.findViewById<ImageView>(R.id.iv_follow).isActivated = true
            itemView.findViewById<TextView>(R.id.tv_follow).isActivated = true
        } else {
            itemView.findViewById<LinearLayout>(R.id.ll_fllow).apply {
                // 重置之前的动画状态
                if (scaleX == 0f) {
                    scaleX = 1f
                    scaleY = 1f
                }
                visibility = View.VISIBLE
            }
            itemView.findViewById<LinearLayout>(R.id.ll_fllow).isActivated = false
            itemView.findViewById<ImageView>(R.id.iv_follow).isActivated = false
            itemView.findViewById<TextView>(R.id.tv_follow).isActivated = false
        }
    }


    /**
     * Compared against the logged-in id on page type 7 to tell the user's own profile from another
     * user's; it stays empty until setUserId is called.
     */
    protected var profileUserId: String = ""

    fun setUserId(userId: String) {
        profileUserId = userId
    }

    // 5: follow button is shown; 7: a user's profile feed
    public var pageType: Int = 5

}
