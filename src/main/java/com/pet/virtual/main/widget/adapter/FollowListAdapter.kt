/*
 * Adapter over a list owned by the caller, whose itemType doubles as the view type. User rows get
 * a FollowFansListItemViewHolder. The recommendation row is a recommend view that is given the
 * fragment and its nested list. The empty row's text depends on listType and isOwnProfile.
 * appendData adds a page to the end of the same list.
 */
package com.pet.virtual.main.widget.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cytavel.bundlelibrary.business.fragments.BaseFragment
import com.hello.pet.R
import com.pet.virtual.main.service.model.PetFocusFansItem
import com.pet.virtual.main.widget.PetFocusFansRecommendView

/**
 * The follow (listType 0) or fans (1) list: user rows (itemType 0), a row of recommendations
 * (itemType 1) and the empty prompt (itemType 2), which differs for your own list.
 */
class FollowListAdapter(
    val fragment: BaseFragment?,
    val items: ArrayList<PetFocusFansItem>,
    val listType: Int,
    val isOwnProfile: Boolean
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemViewType(position: Int): Int = items[position].itemType

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // Any view type other than 1 or 2, not just 0, gets a user row, and every user holder is
        // given 0 as its position.
        return when (viewType) {
            1 -> object : RecyclerView.ViewHolder(inflater.inflate(R.layout.pet_focus_recommend_view, parent, false)) {}
            2 -> object : RecyclerView.ViewHolder(inflater.inflate(R.layout.pet_focus_empty_item, parent, false)) {}
            else -> FollowFansListItemViewHolder(listType, fragment, inflater.inflate(R.layout.pet_focus_item_view, parent, false), 0)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        when (holder) {
            is FollowFansListItemViewHolder -> holder.bindData(item)
            else -> when (item.itemType) {
                // The cast relies on the recommend layout's root being a
                // PetFocusFansRecommendView. A null recommendList is passed as an empty list.
                1 -> (holder.itemView as PetFocusFansRecommendView).also { it.fragment = fragment }
                    .updateRecommendList(item.recommendList.orEmpty(), null)
                else -> holder.itemView.findViewById<TextView>(R.id.tv_focus_empty).text = emptyText()
            }
        }
    }

    /**
     * listType 0 picks the follow texts, and any other value gets the fans texts. For example,
     * listType 1 on another user's page gives TA还没有粉丝.
     */
    private fun emptyText(): String = when {
        listType == 0 && isOwnProfile -> "你还没有关注任何人，看看推荐的猫友吧"
        listType == 0 -> "TA还没有关注任何人"
        isOwnProfile -> "还没有粉丝，多发猫友圈吧"
        else -> "TA还没有粉丝"
    }

    fun appendData(list: List<PetFocusFansItem>) {
        val start = items.size
        items.addAll(list)
        notifyItemRangeInserted(start, list.size)
    }
}
