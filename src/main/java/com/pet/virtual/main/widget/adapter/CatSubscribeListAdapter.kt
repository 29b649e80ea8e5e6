/*
 * Adapter over a list owned by the caller; appendData changes that list in place. Every row uses
 * the single empty-item layout, which shows either the empty prompt or the cat-house name. With
 * one view type, the empty row and the house rows differ only in their text.
 */
package com.pet.virtual.main.widget.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.hello.pet.R
import com.pet.virtual.main.model.entity.PetSubscribeItem

/**
 * The subscribed cat houses (itemType 0) or the empty prompt (itemType 2), which differs for your
 * own page.
 */
class CatSubscribeListAdapter(
    val items: ArrayList<PetSubscribeItem>,
    val activity: Activity?,
    val isOwnProfile: Boolean
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.pet_focus_empty_item, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        holder.itemView.findViewById<TextView>(R.id.tv_focus_empty).text = when {
            item.itemType == 2 && isOwnProfile -> "你还没有订阅猫屋"
            item.itemType == 2 -> "TA还没有订阅猫屋"
            else -> item.catHouseName.orEmpty()
        }
    }

    fun appendData(list: List<PetSubscribeItem>) {
        val start = items.size
        items.addAll(list)
        // Inserting the range from the old size leaves existing rows bound; an empty list inserts
        // nothing.
        notifyItemRangeInserted(start, list.size)
    }
}
