/*
 * Shows a post's pictures full screen in a ViewPager2 whose pages are plain ImageViews filled by
 * Glide. start passes the list and the tapped index as extras. onCreate reads them back, clamps
 * the index, and opens the pager there without animation. A page change listener keeps the
 * position label current, and a tap on any picture closes the screen.
 */
package com.hello.pet.livefeed.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.bumptech.glide.Glide
import com.hello.pet.R
import com.hello.pet.livefeed.repo.response.PetBlockFeedPictureEntity
import java.io.Serializable

/**
 * Full-screen pictures of a post, opened at the tapped one. Swipe to page, tap to close; the
 * position ("2/5") shows when there is more than one picture.
 */
class PetBlockImageActivity : AppCompatActivity() {

    companion object {
        private const val KEY_INDEX = "index"
        private const val KEY_PICTURES = "pictures"

        fun start(context: Context?, index: Int, pictures: ArrayList<PetBlockFeedPictureEntity>) {
            // A null context means nothing is opened.
            if (context == null) return
            val intent = Intent(context, PetBlockImageActivity::class.java)
                .putExtra(KEY_INDEX, index)
                .putExtra(KEY_PICTURES, pictures as Serializable)
            if (context !is Activity) {
                // Starting an activity from a context that is not an Activity requires a new task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.pet_lf_block_image_activity)

        @Suppress("UNCHECKED_CAST", "DEPRECATION")
        val pictures = (intent.getSerializableExtra(KEY_PICTURES) as? ArrayList<PetBlockFeedPictureEntity>)
            ?: arrayListOf()
        // The index is clamped into range: with 5 pictures, 7 becomes 4 and -1 becomes 0; with no
        // pictures, the range is 0 to 0, so it becomes 0.
        val index = intent.getIntExtra(KEY_INDEX, 0).coerceIn(0, maxOf(0, pictures.size - 1))

        val indexView = findViewById<TextView>(R.id.pet_lf_tv_image_index)
        val pager = findViewById<ViewPager2>(R.id.pet_lf_vp_images)
        pager.adapter = ImageAdapter(pictures) { finish() }
        // The label shows only with two or more pictures.
        indexView.visibility = if (pictures.size > 1) View.VISIBLE else View.GONE
        // The listener is registered before setCurrentItem so the jump to the opening picture also
        // goes through it.
        pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // Positions start at zero but are shown from one: position 1 of 5 is shown with 2
                // and 5.
                indexView.text = getString(R.string.pet_lf_image_index, position + 1, pictures.size)
            }
        })
        // False jumps straight to the page without a scroll animation.
        pager.setCurrentItem(index, false)
        // Set directly as well, so the label is right even if no selection is reported for the
        // opening page.
        indexView.text = getString(R.string.pet_lf_image_index, index + 1, pictures.size)
    }

    private class ImageAdapter(
        private val pictures: List<PetBlockFeedPictureEntity>,
        private val onTap: () -> Unit
    ) : RecyclerView.Adapter<ImageAdapter.ImageHolder>() {

        override fun getItemCount(): Int = pictures.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageHolder {
            val imageView = ImageView(parent.context)
            // ViewPager2 requires each page to fill it, so the view is match_parent both ways.
            imageView.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
            )
            // The whole picture is scaled to fit, with no cropping.
            imageView.scaleType = ImageView.ScaleType.FIT_CENTER
            return ImageHolder(imageView)
        }

        override fun onBindViewHolder(holder: ImageHolder, position: Int) {
            // A tap anywhere on the picture closes the screen through onTap.
            holder.image.setOnClickListener { onTap() }
            Glide.with(holder.image.context)
                .load(pictures[position].url.orEmpty())
                .into(holder.image)
        }

        class ImageHolder(val image: ImageView) : RecyclerView.ViewHolder(image)
    }
}
