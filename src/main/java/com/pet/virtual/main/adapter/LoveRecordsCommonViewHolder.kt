/*
 * Binds a common love record row, which shows a feed or cat house support entry as a card on a
 * timeline, and routes taps on the card to the matching cat house page while tracking the click.
 * bindItem styles the card shadow and colors the connector lines according to highlighted. It also
 * fills the label, amount and unit by record type, shows the expand control only on the last row
 * of an expandable list, and attaches click listeners that capture the bound position and record.
 * trackClick chooses the cat_house_id value using the same type and transfer-flag rules that the
 * card click uses to choose its destination.
 */
package com.pet.virtual.main.adapter

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import com.hello.pet.R
import com.hello.pet.support.ubt.PetUbt
import com.hello.pet.support.ubt.event.PetClickEvent
import com.cytavel.ads.utils.DpUtils
import com.cytavel.router.HelloRouter
import com.pet.circle.main.PetCircleUIHelper
import com.pet.circle.main.utils.PetCircleUtils
import com.pet.circle.main.utils.setDelayClickListener
import com.pet.virtual.main.model.entity.RecordList
import com.pet.virtual.main.widget.ShadowDrawable
import java.math.BigDecimal

class LoveRecordsCommonViewHolder(var records: List<RecordList> = ArrayList(), itemView: View) : LoveRecordsViewHolder(itemView) {
    /**
     * Receives the child position of the row whose expand control was tapped.
     */
    interface HolderClick {
        fun onClick(position: Int)
    }

    var holderClick: HolderClick? = null
    var expandable = false
    var highlighted = false
    var ownerId: String? = null
    /**
     * Expects holder to be this same instance. The records, flags and ownerId read here were set
     * by the adapter when the holder was created and do not change between binds.
     */
    override fun bindItem(holder: LoveRecordsViewHolder, position: Int, parentPosition: Int) {
        super.bindItem(holder, position, parentPosition)
        if (holder is LoveRecordsCommonViewHolder) {
            ShadowDrawable.setShadowDrawable(holder.itemView.findViewById<CardView>(R.id.cv_love_records), Color.parseColor("#FFFFFF"), DpUtils.dp2px(8F), Color.parseColor("#10999999"), DpUtils.dp2px(8F), DpUtils.dp2px(-3F), DpUtils.dp2px(15F))
            val recordList = records[position]
            if (highlighted) {
                holder.itemView.findViewById<View>(R.id.view_top_line).setBackgroundColor(ContextCompat.getColor(holder.itemView.context, R.color.pet_color_ffe799))
                holder.itemView.findViewById<View>(R.id.view_bottom_line).setBackgroundColor(ContextCompat.getColor(holder.itemView.context, R.color.pet_color_ffe799))
                holder.itemView.findViewById<View>(R.id.view_circle).background = ContextCompat.getDrawable(holder.itemView.context, R.drawable.pet_love_records_ffe_circle_bg)
                // Replaces the bottom line color set two lines above. Only the last row in the
                // list gets pet_color_f3f3f3 below its dot. For example, with three records,
                // positions 0 and 1 keep pet_color_ffe799 and position 2 does not.
                holder.itemView.findViewById<View>(R.id.view_bottom_line).setBackgroundColor(if (position == records.size -1) ContextCompat.getColor(holder.itemView.context, R.color.pet_color_f3f3f3) else ContextCompat.getColor(holder.itemView.context, R.color.pet_color_ffe799))
            } else {
                holder.itemView.findViewById<View>(R.id.view_top_line).setBackgroundColor(ContextCompat.getColor(holder.itemView.context, R.color.pet_color_f3f3f3))
                holder.itemView.findViewById<View>(R.id.view_bottom_line).setBackgroundColor(ContextCompat.getColor(holder.itemView.context, R.color.pet_color_f3f3f3))
                holder.itemView.findViewById<View>(R.id.view_circle).background = ContextCompat.getDrawable(holder.itemView.context, R.drawable.pet_love_records_f3f3f3_circle_bg)

            }
            holder.itemView.findViewById<TextView>(R.id.tv_cathouse_name).text = recordList.content
            // Only types 2 and 3 set the label, amount, unit, amount color and icon. A row of any
            // other type keeps whatever those views held from an earlier bind.
            when (recordList.type) {
                2 -> {
                    holder.itemView.findViewById<TextView>(R.id.tv_love_text).text = "投喂猫粮"
                    holder.itemView.findViewById<TextView>(R.id.tv_feed_num).text = recordList.feedQuantity.toString()
                    holder.itemView.findViewById<TextView>(R.id.tv_unit_text).text = "克"
                    holder.itemView.findViewById<TextView>(R.id.tv_feed_num).setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.pet_color_ffc300))
                    holder.itemView.findViewById<ImageView>(R.id.iv_record_type).background = ContextCompat.getDrawable(holder.itemView.context, R.mipmap.pet_virtual_cat_peng_icon)
                }
                3 -> {
                    holder.itemView.findViewById<TextView>(R.id.tv_love_text).text = "支持猫屋"
                    // supportDays is shown without trailing zeros, e.g. 3.50 becomes "3.5" and 2.0
                    // becomes "2". toPlainString keeps 10.0 as "10" rather than "1E+1"; missing is "0".
                    holder.itemView.findViewById<TextView>(R.id.tv_feed_num).text = BigDecimal((recordList.supportDays ?: 0F).toString()).stripTrailingZeros().toPlainString()
                    holder.itemView.findViewById<TextView>(R.id.tv_unit_text).text = "天"
                    holder.itemView.findViewById<TextView>(R.id.tv_feed_num).setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.pet_color_638eff))
                    holder.itemView.findViewById<ImageView>(R.id.iv_record_type).background = ContextCompat.getDrawable(holder.itemView.context, R.mipmap.pet_virtual_cat_cat_house_icon)
                }
            }
            holder.itemView.findViewById<View>(R.id.view_top_line).visibility =
                if (parentPosition == 0 && position == 0) View.INVISIBLE else View.VISIBLE
            // The expand text and arrow appear only on the last row, and only when expandable is
            // set. Otherwise the text becomes INVISIBLE and still takes up its space, while the
            // arrow becomes GONE.
            if (position == records.size - 1 && expandable) {
                holder.itemView.findViewById<TextView>(R.id.tv_expand).setVisibility(View.VISIBLE)
                holder.itemView.findViewById<ImageView>(R.id.iv_more_icon).visibility =
                    View.VISIBLE
            } else {
                holder.itemView.findViewById<TextView>(R.id.tv_expand).setVisibility(View.INVISIBLE)
                holder.itemView.findViewById<ImageView>(R.id.iv_more_icon).visibility = View.GONE
            }
            // The listener captures this bind's position, and each later bind sets a new listener
            // on the same view.
            holder.itemView.findViewById<TextView>(R.id.tv_expand).setDelayClickListener {
                holderClick?.onClick(position)
            }

            holder.itemView.findViewById<CardView>(R.id.cv_love_records).setDelayClickListener {
                // isMine chooses both tracking event names, picking the mine pair or the
                // other-user pair.
                val isMine =
                    ownerId == PetCircleUtils.getMiaowaId(holder.itemView.context)
                trackClick(if (isMine) "app_miaowa_mine_care_cli" else "app_miaowa_mine_other_care_cli", if (isMine) "app_miaowa_mine_show" else "app_miaowa_mine_otherpage_show", recordList)
                val request =
                    HelloRouter.build(holder.itemView.context, "/pet/secondflow")
                // Type 2, and type 3 with transferCatHouseFlag true, open the secondflow route
                // with cathouseId. Type 3 without that flag opens the apply detail for
                // crowdFundOrderId, using 0 when it is null, and returns before request.start. Any
                // other type starts the route with no extra.
                when (recordList.type) {
                    2 -> {
                        request.putExtra("cathouseId", recordList.catHouseId.toString())
                    }
                    3 -> {
                        if (recordList.transferCatHouseFlag == true) {
                            request.putExtra("cathouseId", recordList.catHouseId.toString())
                        } else {
                            PetCircleUIHelper.openCatHouseApplyDetail(
                                holder.itemView.context,
                                recordList.crowdFundOrderId ?: 0L
                            )
                            return@setDelayClickListener
                        }
                    }
                }
                request.start()
            }
        }
    }

    /**
     * Sends a click event named by clickType and showType. The cat_house_id parameter follows the
     * same choice as the card click: catHouseId for type 2 and for transferred type 3 records, and
     * crowdFundOrderId for other type 3 records, which becomes the text null when it is absent.
     */
    private fun trackClick(clickType: String, showType: String, recordList: RecordList) {
        PetUbt.trackClickHash(
            PetClickEvent(
                clickType, showType
            ), hashMapOf(
                "cat_house_id" to when (recordList.type) {
                    2 -> recordList.catHouseId.toString()
                    3 -> if (recordList.transferCatHouseFlag == true) recordList.catHouseId.toString() else recordList.crowdFundOrderId.toString()
                    else -> ""
                }
            )
        )
    }


}
