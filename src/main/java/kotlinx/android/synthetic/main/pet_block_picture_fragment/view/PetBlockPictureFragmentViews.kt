// The views of layout pet_block_picture_fragment (with its includes), as the Kotlin Android
// Extensions plugin would offer them on a View; written by hand because the build has no such
// plugin. Each property looks its view up by id below the receiver.
package kotlinx.android.synthetic.main.pet_block_picture_fragment.view

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.hello.pet.R
import com.hello.pet.livefeed.widget.ExpandCollpaseTextView
import com.makeramen.roundedimageview.RoundedImageView

/**
 * Each property runs findViewById again on every read and caches nothing, so code that touches a
 * view many times can keep it in a local; an id missing under the receiver fails Kotlin's not-null
 * check on the platform result, and a view of another class fails the cast.
 */
val View.iv_loading: ImageView get() = findViewById(R.id.iv_loading)
val View.rv_pic: RecyclerView get() = findViewById(R.id.rv_pic)
val View.ll_progress: LinearLayout get() = findViewById(R.id.ll_progress)
/**
 * The included layout's root, found by the include tag's id; reading the properties below on it
 * instead of on the fragment's root limits each search to that include.
 */
val View.include_pic_content: View get() = findViewById(R.id.include_pic_content)
val View.include_pic_operation: View get() = findViewById(R.id.include_pic_operation)

// include_pic_content
val View.tv_nick_name: TextView get() = findViewById(R.id.tv_nick_name)
/**
 * The tv_content view in the layout must be an ExpandCollpaseTextView for this cast to hold.
 */
val View.tv_content: ExpandCollpaseTextView get() = findViewById(R.id.tv_content)
val View.tv_collpase: TextView get() = findViewById(R.id.tv_collpase)
val View.ll_location: LinearLayout get() = findViewById(R.id.ll_location)
val View.iv_location: ImageView get() = findViewById(R.id.iv_location)
val View.tv_location_name: TextView get() = findViewById(R.id.tv_location_name)
val View.include_cat_tag: View get() = findViewById(R.id.include_cat_tag)
/**
 * The four cat tag slots are looked up one by one and typed only as View.
 */
val View.cat_tag1: View get() = findViewById(R.id.cat_tag1)
val View.cat_tag2: View get() = findViewById(R.id.cat_tag2)
val View.cat_tag3: View get() = findViewById(R.id.cat_tag3)
val View.cat_tag4: View get() = findViewById(R.id.cat_tag4)
val View.iv_cat_header: RoundedImageView get() = findViewById(R.id.iv_cat_header)
val View.tv_cat_name: TextView get() = findViewById(R.id.tv_cat_name)

// include_pic_operation
val View.iv_header: RoundedImageView get() = findViewById(R.id.iv_header)
val View.iv_follow: ImageView get() = findViewById(R.id.iv_follow)
val View.ll_like: LinearLayout get() = findViewById(R.id.ll_like)
val View.iv_like: ImageView get() = findViewById(R.id.iv_like)
/**
 * The layout's lav_like view must be a LottieAnimationView for this cast to hold.
 */
val View.lav_like: LottieAnimationView get() = findViewById(R.id.lav_like)
val View.tv_like_num: TextView get() = findViewById(R.id.tv_like_num)
val View.ll_comment: LinearLayout get() = findViewById(R.id.ll_comment)
val View.tv_comment_num: TextView get() = findViewById(R.id.tv_comment_num)
val View.ll_share: LinearLayout get() = findViewById(R.id.ll_share)
val View.tv_share_num: TextView get() = findViewById(R.id.tv_share_num)
