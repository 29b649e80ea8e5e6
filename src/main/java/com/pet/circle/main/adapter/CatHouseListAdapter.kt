/*
 * Keeps its own copy of the cat house rows. setData replaces them all and redraws everything,
 * addData appends and reports only the inserted range, and getItem reads one row by position. Each
 * row inflates item_select_cat_home and shows only the name.
 */
package com.pet.circle.main.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.hello.pet.R
import com.pet.circle.main.model.CatHouseModel

/**
 * 猫屋列表: one row per cat house, showing its name; a tap goes to the click listener.
 */
class CatHouseListAdapter(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val data = ArrayList<CatHouseModel>()
    private var listener: OnItemClickListener? = null

    interface OnItemClickListener {
        fun onItemClick(root: View?, position: Int)
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    fun setData(list: List<CatHouseModel>) {
        data.clear()
        data.addAll(list)
        notifyDataSetChanged()
    }

    fun addData(list: List<CatHouseModel>) {
        // The old size is where the new rows begin: 3 rows added to 10 are inserted at positions
        // 10 to 12.
        val start = data.size
        data.addAll(list)
        notifyItemRangeInserted(start, list.size)
    }

    fun getItem(position: Int): CatHouseModel = data[position]

    override fun getItemCount(): Int = data.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(
            LayoutInflater.from(context).inflate(R.layout.item_select_cat_home, parent, false)
        ) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder.itemView.findViewById<TextView>(R.id.cat_home_name).text = data[position].name
        // The position is read at click time rather than at bind time, so a moved row reports
        // where it is now. It can be RecyclerView.NO_POSITION (-1) while a layout change is
        // pending.
        holder.itemView.setOnClickListener { v -> listener?.onItemClick(v, holder.adapterPosition) }
    }
}
