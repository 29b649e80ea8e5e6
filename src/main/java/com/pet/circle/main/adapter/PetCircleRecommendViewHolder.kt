/*
 * Binds the follow feed's recommendation row from a user list the caller passes in, building a new
 * horizontal adapter on every bind; the generic bindItem path does nothing for this row.
 */
package com.pet.circle.main.adapter

import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModel
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.hello.pet.R
import com.pet.circle.main.PetCircleUIListener
import com.pet.circle.main.entity.PetCircleFeedListRecord
import com.pet.circle.main.entity.Record

/**
 * The follow feed's top row: a tip and a horizontal list of users to follow; hidden without users.
 */
class PetCircleRecommendViewHolder(itemView: View) : PetCircleViewHolder(itemView) {

    fun bindRecommendList(list: List<Record>?, viewModel: ViewModel?, tip: String) {
        // A null or empty list hides the whole block, yet the tip and an empty adapter are still
        // set below.
        itemView.findViewById<View>(R.id.layoutRecommend).visibility = if (list.isNullOrEmpty()) View.GONE else View.VISIBLE
        itemView.findViewById<TextView>(R.id.tv_recommend_tip).text = tip
        itemView.findViewById<RecyclerView>(R.id.recommendRecyclerView).apply {
            layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            adapter = PetCircleFollowRecommendAdapter(list.orEmpty(), viewModel)
        }
    }

    override fun bindItem(position: Int, entity: PetCircleFeedListRecord, uiCommentListener: PetCircleUIListener, payloads: List<Any>) {
    }
}
