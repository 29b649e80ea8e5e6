/*
 * Shows recommended users as rows with an avatar, a shortened nickname, fan, like and feed counts,
 * optional activity text and a follow button. The button is activated for status 20 and not for
 * status 10. Tapping follow on an unfollowed user records a click event and asks
 * PetCircleViewModel to follow. On success the adapter sets the record's status to 20 and notifies
 * the row with a payload, and the payload bind then re-applies the button state. Avatar and
 * nickname taps open the user's profile page. Records are changed in place, so the new status
 * survives later rebinds.
 */
package com.pet.circle.main.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModel
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.cytavel.ui.widget.HMUIToast
import com.hello.pet.R
import com.hello.pet.support.ubt.PetUbt
import com.hello.pet.support.ubt.event.PetClickEvent
import com.hello.pet.support.utils.PetOssUtils
import com.makeramen.roundedimageview.RoundedImageView
import com.pet.circle.main.PetCircleUIHelper
import com.pet.circle.main.entity.Record
import com.pet.circle.main.utils.PetCircleUtils
import com.pet.circle.main.utils.setOnSingleClickListener
import com.pet.circle.main.vm.PetCircleViewModel

/**
 * The view model is typed as a plain ViewModel; follow taps do nothing unless it is actually a
 * PetCircleViewModel.
 */
open class PetCircleFollowRecommendAdapter(
    private val dataList: List<Record>,
    private val viewModel: ViewModel?
) :
    RecyclerView.Adapter<PetCircleFollowRecommendAdapter.ViewHolder>() {

    /**
     * The payload bind matches this value by equality, so it must stay the same object as the one
     * sent after a follow.
     */
    private val followStatusPayload = "reflash_follow_status"

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(
            R.layout.pet_circle_follow_recommend_item,
            parent,
            false
        ))
    }

    override fun onViewRecycled(holder: ViewHolder) {
        super.onViewRecycled(holder)
        // Clearing on recycle stops an unfinished avatar load from landing on the view once it is
        // reused for another record.
        Glide.clear(holder.itemView.findViewById<RoundedImageView>(R.id.iv_header))
    }

    override fun onBindViewHolder(
        holder: ViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        // The base implementation runs the full two-argument bind even when payloads are present,
        // so the block below only re-applies the follow state on top of it.
        super.onBindViewHolder(holder, position, payloads)
        // Only the first payload is checked; other payloads merged into the list are ignored.
        if (payloads.isNotEmpty() && payloads[0] == followStatusPayload) {
            val record = dataList[position]
            when (record.status) {
                10 -> {
                    holder.itemView.findViewById<ImageView>(R.id.tv_follow).isActivated =
                        false // 关注
                }
                20 -> {
                    holder.itemView.findViewById<ImageView>(R.id.tv_follow).isActivated = true // 已关注
                }
            }
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        //向holder中绑定数据
        if (position == 0) {
            holder.itemView.findViewById<View>(R.id.view_start).visibility = View.VISIBLE
        } else {
            holder.itemView.findViewById<View>(R.id.view_start).visibility = View.GONE
        }

        if (position == dataList.size - 1) {
            holder.itemView.findViewById<View>(R.id.view_end).visibility = View.VISIBLE
        } else {
            holder.itemView.findViewById<View>(R.id.view_end).visibility = View.GONE
        }
        val record = dataList[position]
        // Statuses other than 10 and 20 leave whatever activated state a recycled view had from
        // its earlier bind.
        when (record.status) {
            10 -> {
                holder.itemView.findViewById<ImageView>(R.id.tv_follow).isActivated = false // 关注
            }
            20 -> {
                holder.itemView.findViewById<ImageView>(R.id.tv_follow).isActivated = true // 已关注
            }
            else -> {

            }
        }
        // Null counts are shown as 0.
        holder.itemView.findViewById<TextView>(R.id.tv_fans_num).text =
            PetCircleUtils.formatCount(record.fans?.toLong() ?: 0)
        holder.itemView.findViewById<TextView>(R.id.tv_get_like_num).text =
            PetCircleUtils.formatCount(record.likes?.toLong() ?: 0)
        holder.itemView.findViewById<TextView>(R.id.tv_tou_wei_num).text =
            PetCircleUtils.formatWeight(record.feedNum?.toLong() ?: 0)
        // The avatar is requested through PetOssUtils at an 80 by 80 size.
        Glide.with(holder.itemView.context)
            .load(PetOssUtils.getResizedUrl(this.dataList[position].avatar.toString(), 80, 80))
            .centerCrop()
            .into(holder.itemView.findViewById<RoundedImageView>(R.id.iv_header))

        var nickNameView: TextView
        // Names longer than 7 characters are cut. A 10-character name shows its first 7 characters
        // plus "...", and a 7-character name is shown unchanged.
        if ((record.nickname?.length ?: 0) > 7) {
            nickNameView = holder.itemView.findViewById<TextView>(R.id.tv_nick_name)
            nickNameView.text = record.nickname?.substring(0, 7) + "..."
        } else {
            nickNameView = holder.itemView.findViewById<TextView>(R.id.tv_nick_name)
            nickNameView.text = record.nickname
        }

        if (record.dynamicInfo.isNullOrEmpty()) {
            // INVISIBLE keeps the tip's space in the layout even when there is no text.
            holder.itemView.findViewById<TextView>(R.id.tv_dynamic_tip).visibility = View.INVISIBLE
        } else {
            holder.itemView.findViewById<TextView>(R.id.tv_dynamic_tip).visibility = View.VISIBLE
            holder.itemView.findViewById<TextView>(R.id.tv_dynamic_tip).text = record.dynamicInfo
        }

        holder.itemView.findViewById<RoundedImageView>(R.id.iv_header).setOnSingleClickListener {
            onAvatarClick(record, it)
        }

        nickNameView.setOnSingleClickListener {
            onNicknameClick(record, it)
        }

        // The position captured at bind time is used later to notify the row once the follow
        // request returns.
        holder.itemView.findViewById<ImageView>(R.id.tv_follow).setOnSingleClickListener { view ->
            onFollowClick(record, holder, position, view)
        }
    }

    private fun onAvatarClick(record: Record, view: View) {
        PetCircleUIHelper.openMinePage(view.context, record.userId.toString())
    }

    private fun onNicknameClick(record: Record, view: View) {
        PetCircleUIHelper.openMinePage(view.context, record.userId.toString())
    }

    private fun onFollowClick(
        record: Record,
        holder: ViewHolder,
        position: Int,
        view: View
    ) {
        if (viewModel !is PetCircleViewModel) {
            return
        }
        viewModel.apply {
            // Followed users (20) return here, so a tap never sends an unfollow, and every status
            // that reaches the branch below maps to 1.
            if (record.status == 20)
                return

            // 1 follows, 2 unfollows
            val followParam =
                if (record.status == 10) {
                    // The click event, with the target userId as its parameter, is tracked only
                    // for status 10.
                    val followClickEvent = PetClickEvent(
                        "app_miaowa_frends_followpage_recommend_butt_cli",
                        "app_miaowa_frends_followpage_show"
                    )
                    val params = hashMapOf<String, String>()
                    params["userId"] = record.userId.toString()
                    PetUbt.trackClickHash(followClickEvent, params)
                    1
                } else if (record.status == 20) {
                    2
                } else {
                    1
                }
            val context = holder.itemView.context
            // The request passes the current user's id from getMiaowaId, the target user's id and
            // the follow flag; the callback reports success, an error text and data.
            follow(PetCircleUtils.getMiaowaId(context).toString(), record.userId.toString(), followParam) { success, errorInfo, data ->
                if (success) {
                    // After a follow the status becomes 20, and the payload notify redraws only
                    // the button state through the payload branch.
                    record.status = if (followParam == 1) 20 else 10
                    notifyItemChanged(position, followStatusPayload)
                } else {
                    // When no error text is returned, a fixed fallback message is shown.
                    HMUIToast.toast(context, errorInfo ?: "网络开小差，请稍后再试")
                }
            }
        }
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

}
