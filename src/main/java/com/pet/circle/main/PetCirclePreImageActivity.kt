/*
 * start packs the picture list and the starting index into intent extras, and onCreate reads them
 * back. Each picture becomes one full-screen ImageView page in a ViewPager2, loaded with Glide. A
 * page-change callback keeps a position counter in tv_index.
 */
package com.pet.circle.main

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.bumptech.glide.Glide
import com.hello.pet.R
import com.pet.circle.main.entity.PetCircleFeedPictureEntity

/**
 * Full-screen preview of a post's pictures, opened at the tapped one; swipe between them, tap to
 * close.
 */
class PetCirclePreImageActivity : AppCompatActivity() {

    companion object {
        private const val KEY_INDEX = "index"
        private const val KEY_PICTURES = "pictures"

        /**
         * The list is copied into an ArrayList and goes through putExtra's Serializable overload.
         * Its elements therefore have to be Serializable to cross into the new activity.
         */
        fun start(context: Context, index: Int, pictures: List<PetCircleFeedPictureEntity>) {
            context.startActivity(Intent(context, PetCirclePreImageActivity::class.java)
                .putExtra(KEY_INDEX, index)
                .putExtra(KEY_PICTURES, ArrayList(pictures)))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.pet_circle_pre_image_activity)
        // A missing or wrongly typed extra gives an empty list, and the pager then has no pages.
        @Suppress("UNCHECKED_CAST")
        val pictures = intent.getSerializableExtra(KEY_PICTURES) as? ArrayList<PetCircleFeedPictureEntity> ?: arrayListOf()
        val indexView = findViewById<TextView>(R.id.tv_index)
        val pager = findViewById<ViewPager2>(R.id.viewPager)
        pager.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            // Each page is a bare ImageView that fills the pager; a tap on it finishes the
            // activity.
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(ImageView(parent.context).apply {
                layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                setOnClickListener { finish() }
            }) {}

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                // Glide is bound to this activity, so its loads follow the activity's lifecycle.
                Glide.with(this@PetCirclePreImageActivity).load(pictures[position].url).into(holder.itemView as ImageView)
            }

            override fun getItemCount() = pictures.size
        }
        pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // The counter is 1-based: position 0 of 3 pictures shows 1/3.
                indexView.text = "${position + 1}/${pictures.size}"
            }
        })
        // The callback is registered before this jump, so moving to the starting index updates the
        // counter. false jumps without a scroll animation, and ViewPager2 clamps an index past the
        // last page.
        pager.setCurrentItem(intent.getIntExtra(KEY_INDEX, 0), false)
    }
}
