/*
 * Robolectric tests of the picture and video post blocks in the recommend feed. openBlock opens
 * the home through its deep link and waits for a resumed block fragment of the requested type,
 * found by walking every fragment manager below the activity. Posts, comments, likes and follows
 * live in FeedPosts, which the tests read back after each tap. HelloRouter.requestedPaths shows
 * when a signed-out action routes to the login page. Signing in through AccountServiceStandIn in
 * the middle of a test completes an action that was started signed out, as the like checks show.
 */
package com.hello.pet.livefeed.block

import com.hello.pet.idleMain
import com.hello.pet.waitFor
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.cytavel.backend.Backend
import com.cytavel.backend.FeedPosts
import com.cytavel.platform.service.account.AccountServiceStandIn
import com.cytavel.router.HelloRouter
import com.hello.pet.R
import com.hello.pet.example.HomeActivity
import com.hello.pet.livefeed.fragment.block.PetBaseBlockFragment
import com.hello.pet.livefeed.fragment.block.PetBlockCommentDialogFragment
import com.hello.pet.livefeed.fragment.block.PetPictureBlockFragment
import com.hello.pet.livefeed.fragment.block.PetVideoBlockFragment
import com.hello.pet.livefeed.widget.ExpandCollpaseTextView
import com.hello.petplayer.impl.PetExoPlayerImpl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PetPostBlockTest {

    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // Resets the backend and the signed-in user, so each test starts signed out.
        Backend.reset()
        com.cytavel.dbbundle.accessor.DBAccessor.getInstance().getUserAccessor().clearUser()
        // the onboarding block is done, so the recommend feed starts with the posts
        com.cytavel.publicbundle.sp.SPHandle.get(app, "pet_land_sp").putBoolean("pet_land_is_display_key", true)
    }

    private fun Fragment.all(): List<Fragment> = listOf(this) + childFragmentManager.fragments.flatMap { it.all() }

    /**
     * Reified so that filterIsInstance can match T. Polls until such a block is resumed, then
     * returns it.
     */
    private inline fun <reified T : PetBaseBlockFragment> openBlock(): T {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("hellopet://router/pet/homepage"))
        val activity: FragmentActivity = Robolectric.buildActivity(HomeActivity::class.java, intent).setup().get()
        var block: T? = null
        waitFor {
            block = activity.supportFragmentManager.fragments.flatMap { it.all() }.filterIsInstance<T>().firstOrNull { it.isResumed }
            block != null
        }
        return block!!
    }

    /**
     * Looks the id up inside the picture operation bar include_pic_operation.
     */
    private fun View.op(id: Int): View = findViewById<View>(R.id.include_pic_operation).findViewById(id)

    /**
     * The comment panel is a child fragment of the block, and single() fails if none or several
     * are open.
     */
    private fun commentDialog(block: Fragment) =
        block.childFragmentManager.fragments.filterIsInstance<PetBlockCommentDialogFragment>().single()

    @Test
    fun pictureBlockShowsCarouselTagsAndLikesBeforeAndAfterLogin() {
        val post = FeedPosts.addPost("20001", "今天的橘猫", listOf("http://127.0.0.1/a.jpg", "http://127.0.0.1/b.jpg"))
        post.pictures[0].catLabels.add(FeedPosts.CatLabel("cat1", "大橘子猫"))
        val block = openBlock<PetPictureBlockFragment>()
        val root = block.requireView()
        // There is one progress mark per picture, so two.
        assertEquals(2, root.findViewById<LinearLayout>(R.id.ll_progress).childCount)
        // The label 大橘子猫 is shown cut to three characters plus "...".
        assertEquals("大橘子...", root.findViewById<View>(R.id.cat_tag1).findViewById<TextView>(R.id.tv_cat_name).text.toString())
        assertEquals("今天的橘猫", root.findViewById<ExpandCollpaseTextView>(R.id.tv_content).text.toString())

        HelloRouter.requestedPaths.clear()
        root.op(R.id.ll_like).performClick()
        // Signed out, liking routes to the login page and records nothing.
        assertEquals(listOf("/user/login"), HelloRouter.requestedPaths)
        AccountServiceStandIn.login(app, "10001")
        // Signing in alone completes the pending like, with no second click, and the count then
        // reads 1.
        waitFor { "10001" in post.likes && root.op(R.id.iv_like).isActivated }
        assertEquals("1", root.op(R.id.tv_like_num).let { it as TextView }.text.toString())

        root.op(R.id.ll_like).performClick()
        // A second click removes the like.
        waitFor { post.likes.isEmpty() && !root.op(R.id.iv_like).isActivated }

        val rv = root.findViewById<RecyclerView>(R.id.rv_pic)
        val t = SystemClock.uptimeMillis()
        // Two taps 120 ms apart on the picture list, each lasting 40 ms from down to up, count as
        // a double tap, which likes the post again.
        listOf(t to MotionEvent.ACTION_DOWN, t + 40 to MotionEvent.ACTION_UP, t + 120 to MotionEvent.ACTION_DOWN, t + 160 to MotionEvent.ACTION_UP)
            .forEach { (time, action) -> rv.dispatchTouchEvent(MotionEvent.obtain(time, time, action, 10f, 10f, 0)) }
        waitFor { "10001" in post.likes }
    }

    @Test
    fun pictureBlockCommentsRepliesDeletesSharesAndFollows() {
        val post = FeedPosts.addPost("20001", "猫", listOf("http://127.0.0.1/a.jpg"))
        val first = FeedPosts.addComment(post, "20002", "好可爱")
        // One top-level comment with six replies to it makes seven comments.
        repeat(6) { FeedPosts.addComment(post, "20003", "回复$it", first.id, "20002") }
        AccountServiceStandIn.login(app, "10001")
        val block = openBlock<PetPictureBlockFragment>()
        val root = block.requireView()

        root.op(R.id.ll_comment).performClick()
        idleMain()
        val dialog = commentDialog(block).requireView()
        val list = dialog.findViewById<RecyclerView>(R.id.rv_comment)
        fun texts() = (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<TextView>(R.id.tv_comment_content)?.text?.toString() }
        fun more() = (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<TextView>(R.id.tv_comment_more) }
        // The dialog's list is laid out by hand at 1000 × 4000 px, and again on every poll, so its
        // rows exist as child views to read.
        list.layout(0, 0, 1000, 4000)
        // Only the top-level comment shows at first.
        waitFor { list.layout(0, 0, 1000, 4000); texts() == listOf("好可爱") }
        more().single().performClick()
        // The first "more" adds five replies (1 + 5 = 6), and the second adds the last one (7).
        waitFor { list.layout(0, 0, 1000, 4000); texts().size == 6 }
        more().single().performClick()
        waitFor { list.layout(0, 0, 1000, 4000); texts().size == 7 }

        dialog.findViewById<EditText>(R.id.et_comment).setText("我也来")
        dialog.findViewById<TextView>(R.id.tv_comment_send).performClick()
        waitFor { post.comments.any { it.userId == "10001" } }
        // The new comment raises the post's count from 7 to 8 and is shown first.
        waitFor { root.op(R.id.tv_comment_num).let { it as TextView }.text.toString() == "8" }
        waitFor { list.layout(0, 0, 1000, 4000); texts().first() == "我也来" }
        list.getChildAt(0).findViewById<TextView>(R.id.tv_comment_delete).performClick()
        // Deleting it brings the count back to 7.
        waitFor { post.comments.none { it.userId == "10001" } && (root.op(R.id.tv_comment_num) as TextView).text.toString() == "7" }

        root.op(R.id.ll_share).performClick()
        idleMain()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        // Share opens a dialog that offers pet_alert_share_friend.
        assertTrue(ShadowDialog.getLatestDialog().window!!.decorView.findViewById<View>(R.id.pet_alert_share_friend) != null)

        root.op(R.id.iv_follow).performClick()
        // Once the follow is recorded, the follow button is hidden.
        waitFor { FeedPosts.isFollowing("10001", "20001") && root.op(R.id.iv_follow).visibility == View.GONE }
    }

    @Test
    fun videoBlockPlaysMutedPausesSeeksAndLikesAfterLogin() {
        // The test video is copied from the test resources to the cache dir, so the post can refer
        // to it by file path.
        val file = File(app.cacheDir, "tiny.mp4").apply { writeBytes(PetPostBlockTest::class.java.getResourceAsStream("/video/tiny.mp4")!!.readBytes()) }
        val post = FeedPosts.addPost("20001", "视频", videos = listOf(file.path))
        val block = openBlock<PetVideoBlockFragment>()
        val root = block.requireView()
        waitFor { block.player?.isPlaying == true }
        // The video starts playing with volume 0.
        assertEquals(0f, (block.player as PetExoPlayerImpl).exoPlayer.volume)

        val player = root.findViewById<View>(R.id.playerView)
        val t = SystemClock.uptimeMillis()
        player.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        // A tap, down at t and up 40 ms later, pauses the video and shows the play icon. A second
        // tap resumes it and hides the icon.
        player.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 10f, 10f, 0))
        waitFor { block.player?.isPlaying == false && root.findViewById<View>(R.id.iv_play_icon).visibility == View.VISIBLE }
        val t2 = SystemClock.uptimeMillis()
        player.dispatchTouchEvent(MotionEvent.obtain(t2, t2, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        player.dispatchTouchEvent(MotionEvent.obtain(t2, t2 + 40, MotionEvent.ACTION_UP, 10f, 10f, 0))
        waitFor { root.findViewById<View>(R.id.iv_play_icon).visibility == View.GONE }

        val seek = root.findViewById<SeekBar>(R.id.seek_bar)
        // The seek goes straight through the bar's listener, reporting progress 500 as a drag
        // would, and the player's position must reach at least 500.
        shadowOf(seek).onSeekBarChangeListener.apply {
            onStartTrackingTouch(seek)
            onProgressChanged(seek, 500, true)
            onStopTrackingTouch(seek)
        }
        assertTrue((block.player as PetExoPlayerImpl).exoPlayer.currentPosition >= 500)

        val op = root.findViewById<View>(R.id.include_video_operation)
        op.findViewById<View>(R.id.ll_like).performClick()
        // As on the picture block, the like clicked while signed out is completed after login.
        AccountServiceStandIn.login(app, "10001")
        waitFor { "10001" in post.likes && op.findViewById<View>(R.id.iv_like).isActivated }
        op.findViewById<View>(R.id.iv_follow).performClick()
        waitFor { FeedPosts.isFollowing("10001", "20001") }
    }
}
