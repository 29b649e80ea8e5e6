/*
 * Each picture in the list becomes one page. Each page inflates the picture item layout, and Glide
 * loads that picture's url into the page's ImageView. The list is fixed when the adapter is built,
 * so showing other pictures needs a new adapter.
 */
package com.hello.pet.livefeed.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.hello.pet.R
import com.hello.pet.livefeed.repo.response.PetBlockFeedPictureEntity

/**
 * Pages of a picture post's carousel, one full-size picture each. The pictures are not clickable,
 * so the carousel's own touch listener sees every tap.
 */
class PetPictureBlockAdapter(
    private val context: Context,
    private val pictures: List<PetBlockFeedPictureEntity>
) : RecyclerView.Adapter<PetPictureBlockAdapter.PictureViewHolder>() {

    override fun getItemCount(): Int {
        return pictures.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PictureViewHolder {
        // Inflates with attachToRoot false, because RecyclerView adds the item view to the parent
        // itself.
        val view = LayoutInflater.from(context).inflate(R.layout.pet_lf_picture_block_item, parent, false)
        return PictureViewHolder(view)
    }

    override fun onBindViewHolder(holder: PictureViewHolder, position: Int) {
        // A null url is passed to Glide as an empty string, not as null. Glide is bound to the
        // adapter's context rather than to the holder's view.
        Glide.with(context)
            .load(pictures[position].url.orEmpty())
            .into(holder.picture)
    }

    class PictureViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val picture: ImageView = itemView.findViewById(R.id.pet_lf_iv_block_picture)
    }
}
