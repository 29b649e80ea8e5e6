/*
 * Robolectric tests for the pet circle feed as a user reaches it. They cover the home's circle tab
 * with its feeds of type 5 and 6, a profile feed of type 7, paging and refresh, the offline reload
 * view, following, likes, comments and replies, the more-comments page, deleting a post, picture
 * sizing, sharing, video playback and the unread header. setUp clears the backend, the account,
 * the stored id, tab registrations, badges and the router's recorded paths, and sets
 * pet_land_is_display_key to true, so each test starts signed out. Posts and comments are added
 * through Circle before the feed opens. The UI is then driven by clicks and by refresh-layout
 * listeners read through reflection, with waitFor polling until results reach the adapter or
 * Circle's data.
 */
package com.pet.circle.main

import com.hello.pet.idleMain
import com.hello.pet.installWeChat
import com.hello.pet.waitFor
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.cytavel.backend.Backend
import com.cytavel.backend.Circle
import com.cytavel.backend.FeedPosts
import com.cytavel.middleware.tablibrary.manager.RegisterManager
import com.cytavel.platform.service.account.AccountServiceStandIn
import com.cytavel.platform.service.bottomtab.BottomTabServiceStandIn
import com.cytavel.publicbundle.sp.SPHandle
import com.cytavel.router.HelloRouter
import com.cytavel.router.HelloUriRequest
import com.hello.pet.R
import com.hello.pet.example.HomeActivity
import com.hello.petplayer.impl.PetExoPlayerImpl
import com.pet.circle.main.activity.PetCircleInputActivity
import com.pet.circle.main.adapter.PetCircleVideoViewHolder
import com.pet.circle.main.fragment.PetCircleCommentFragment
import com.pet.circle.main.fragment.PetCircleInputFragment
import com.pet.circle.main.fragment.PetCircleTabFragment
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowToast
import java.awt.image.BufferedImage
import java.io.File
import java.time.Duration
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class PetCircleTest {

    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        Backend.reset()
        AccountServiceStandIn.reset()
        SPHandle.getInstance(app, "sp_miaowa_shareinfo").putString("key_miaowa_id", "")
        SPHandle.get(app, "pet_land_sp").putBoolean("pet_land_is_display_key", true)
        RegisterManager.getInstance().clear()
        BottomTabServiceStandIn.badges.clear()
        HelloRouter.requestedPaths.clear()
    }

    /** The feed of type as a user reaches it: 推荐 (5) and 关注 (6) on the home's 猫友圈 tab; a profile feed (7) on its own. */
    private fun open(type: Int, target: String = ""): PetCircleFragment {
        // The profile feed is hosted in a bare FragmentActivity, and its circle type and target
        // user are set before commitNow attaches it.
        if (type == 7) {
            val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
            val fragment = PetCircleFragment().apply { setCircleType(type); setTargetUserId(target) }
            activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
            return fragment
        }
        // Types 5 and 6 come from the home opened on the petCircle tab. For type 6 the follow tab
        // is clicked first.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("hellopet://router/app/home?bottomTab=petCircle"))
        val home = Robolectric.buildActivity(HomeActivity::class.java, intent).setup().get()
        val tab = home.supportFragmentManager.findFragmentByTag(PetCircleTabFragment::class.java.canonicalName)!!
        if (type == 6) tab.requireView().findViewById<View>(R.id.tv_tab_follow).performClick()
        var feed: PetCircleFragment? = null
        // The feed is the tab's PetCircleFragment child at index type - 5 (5 gives 0, 6 gives 1),
        // and it is polled until that child exists and is resumed.
        waitFor { feed = tab.childFragmentManager.fragments.filterIsInstance<PetCircleFragment>().getOrNull(type - 5)?.takeIf { it.isResumed }; feed != null }
        return feed!!
    }

    /** What the refresh layout does once pulled far enough: calls its refresh or load-more listener. */
    private fun <T> pull(refresh: SmartRefreshLayout, field: String, call: (T, SmartRefreshLayout) -> Unit) {
        // The layout's private listener field is read by reflection and cast to T unchecked. A
        // wrong field name throws NoSuchFieldException here, and a wrong T fails when call uses
        // the listener.
        @Suppress("UNCHECKED_CAST")
        val listener = SmartRefreshLayout::class.java.getDeclaredField(field).apply { isAccessible = true }.get(refresh) as T
        call(listener, refresh)
    }

    /**
     * The content of each adapter item in adapter order, which puts the newest post first (帖子11
     * before 帖子10).
     */
    private fun PetCircleFragment.contents() = getCircleAdapter().getDataList().map { it.content }

    private fun PetCircleFragment.view(id: Int) = mRootView.findViewById<View>(id)

    /** The row at adapter position, laid out tall enough to show it. */
    private fun PetCircleFragment.row(position: Int): View {
        // scrollToPosition only asks for a scroll. Laying the list out at 1080x6000 inside the
        // wait gives the position a view holder. Position 0 is the header row, so the first post
        // is row(1).
        val list = view(R.id.recyclerView) as RecyclerView
        list.scrollToPosition(position)
        var row: View? = null
        waitFor { list.layout(0, 0, 1080, 6000); row = list.findViewHolderForAdapterPosition(position)?.itemView; row != null }
        return row!!
    }

    private inline fun <reified T : DialogFragment> Fragment.dialog(old: T? = null): T {
        var dialog: T? = null
        // Waits for a child DialogFragment of type T that has a view and is not old, so a second
        // dialog of the same type can be told apart from the one before it.
        waitFor { dialog = childFragmentManager.fragments.filterIsInstance<T>().firstOrNull { it !== old && it.view != null }; dialog != null }
        return dialog!!
    }

    private fun PetCircleInputFragment.send(text: String) {
        // Types text into the comment box and taps send without waiting; callers wait on the
        // result themselves.
        requireView().findViewById<EditText>(R.id.et_comment_input).setText(text)
        requireView().findViewById<View>(R.id.tv_send).performClick()
    }

    @Test
    fun circleTabRegistersAttachesItsFeedAndRefreshesOnReselect() {
        Circle.addPost("20001", "第一条")
        val feed = open(5)
        val home = feed.requireActivity() as HomeActivity
        val data = RegisterManager.getInstance().findTab("petCircle").registerData
        // The petCircle tab must be registered at index 1 with this title and this selected icon.
        assertEquals(1, data.index)
        assertEquals("猫友圈", data.normalItem.title)
        assertEquals(R.drawable.pet_circle_select_icon, data.selectItem.iconRes)
        waitFor { feed.contents() == listOf("第一条") }
        Circle.addPost("20002", "第二条")
        val refresh = feed.view(R.id.refreshView) as SmartRefreshLayout
        // The home was opened on petCircle, so selecting it again reselects the current tab.
        home.select("petCircle")
        // the list is at its top, so reselecting starts the pull-to-refresh; releasing it refreshes
        assertEquals(RefreshState.PullDownToRefresh, refresh.state)
        // The reselect only starts the pull. Calling the refresh listener completes it, and the
        // newly added post then comes first.
        pull(refresh, "mRefreshListener", OnRefreshListener::onRefresh)
        waitFor { feed.contents() == listOf("第二条", "第一条") }
    }

    @Test
    fun deepLinkRedirectsToTheHomeOnTheCircleTab() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // The page handler is called directly. It must start HomeActivity on the petCircle tab,
        // with the whole request URI carried as originUrl.
        PetCirclePage().handle(HelloUriRequest(activity, Uri.parse("hellopet://router/pet/circle?from=push"), null), null)
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(HomeActivity::class.java.name, started.component!!.className)
        assertEquals("petCircle", started.data!!.getQueryParameter("bottomTab"))
        assertEquals("hellopet://router/pet/circle?from=push", started.getStringExtra("originUrl"))
    }

    @Test
    fun mainFeedPagesRefreshesAndReloadsAfterTheNetworkReturns() {
        // Twelve posts with pages of ten: the first page runs from 帖子11 down to 帖子2, load-more
        // adds the last two, and a refresh goes back to one page of ten headed by 新帖.
        repeat(12) { Circle.addPost("20001", "帖子$it") }
        val feed = open(5)
        waitFor { feed.contents().size == 10 && feed.contents().first() == "帖子11" }
        val refresh = feed.view(R.id.refreshView) as SmartRefreshLayout
        pull(refresh, "mLoadMoreListener", OnLoadMoreListener::onLoadMore)
        waitFor { feed.contents().size == 12 }
        Circle.addPost("20002", "新帖")
        pull(refresh, "mRefreshListener", OnRefreshListener::onRefresh)
        waitFor { feed.contents().size == 10 && feed.contents().first() == "新帖" }

        // With no active network, a refresh shows the reload view's parent. After a connected
        // Wi-Fi network is restored, tapping reload hides that view and loads the post added
        // meanwhile.
        val connectivity = shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        connectivity.setActiveNetworkInfo(null)
        feed.scrollToTopAndRefresh()
        val reload = feed.view(R.id.tv_reload)
        assertEquals(View.VISIBLE, (reload.parent as View).visibility)
        connectivity.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true))
        Circle.addPost("20002", "联网后")
        reload.performClick()
        waitFor { (reload.parent as View).visibility == View.GONE && feed.contents().first() == "联网后" }
    }

    @Test
    fun followFeedAsksForLoginThenRecommendsUsersThenShowsTheirPosts() {
        Circle.addPost("20001", "关注的人发的")
        val feed = open(6)
        waitFor { feed.view(R.id.include_no_login).visibility == View.VISIBLE }
        // While signed out, the follow feed's login button asks the router for /user/login, which
        // is recorded in requestedPaths.
        feed.view(R.id.tv_login).performClick()
        assertEquals(listOf("/user/login"), HelloRouter.requestedPaths)

        AccountServiceStandIn.login(app, "10001")
        val list = feed.view(R.id.include_no_follow_recycleview) as RecyclerView
        // After sign-in with no follows, the recommended-users list appears. Laid out at 1080x2000
        // it must hold a single row, for the only author 20001, whose follow button is tapped.
        waitFor { list.layout(0, 0, 1080, 2000); feed.view(R.id.include_no_follow_layout).visibility == View.VISIBLE && list.childCount == 1 }
        list.getChildAt(0).findViewById<View>(R.id.tv_follow).performClick()
        waitFor { FeedPosts.isFollowing("10001", "20001") }

        // Once 10001 follows 20001, a refresh shows that author's post in the main list.
        feed.scrollToTopAndRefresh()
        waitFor { feed.view(R.id.recyclerView).visibility == View.VISIBLE && feed.contents() == listOf("关注的人发的") }
        // the new-posts bar shows the count, then slides away after 3 s
        val bar = feed.view(R.id.ll_dynamic_notify)
        waitFor { bar.visibility == View.VISIBLE && (feed.view(R.id.tv_new_dynamic_nofity) as TextView).text == "1条新猫友圈!" }
        // After idleMain(3500), the bar must be translated up by exactly its own height, which is
        // positive.
        idleMain(3500)
        assertTrue(bar.height > 0 && bar.translationY == -bar.height.toFloat())
    }

    @Test
    fun profileFeedShowsOnlyThatUsersPosts() {
        Circle.addPost("20001", "我的猫")
        Circle.addPost("20002", "别人的猫")
        val feed = open(7, "20001")
        waitFor { feed.contents() == listOf("我的猫") }
        // The profile feed hides the publish button.
        assertEquals(View.GONE, feed.view(R.id.imagePublish).visibility)
    }

    @Test
    fun likeAndUnlikeAPost() {
        val post = Circle.addPost("20001", "点赞我")
        AccountServiceStandIn.login(app, "10001")
        val feed = open(5)
        waitFor { feed.contents().size == 1 }
        // The first tap must add 10001 to post.likes and select the star.
        feed.row(1).findViewById<View>(R.id.imgStar).performClick()
        waitFor { "10001" in post.likes && feed.row(1).findViewById<View>(R.id.imgStar).isSelected }
        // The second tap comes after idleMain(600), and it must clear the like in post.likes and
        // on the star.
        idleMain(600)
        feed.row(1).findViewById<View>(R.id.imgStar).performClick()
        waitFor { post.likes.isEmpty() && !feed.row(1).findViewById<View>(R.id.imgStar).isSelected }
    }

    @Test
    fun commentReplyOpenMoreCommentsAndDeleteAComment() {
        val post = Circle.addPost("20001", "评论我")
        repeat(3) { Circle.addComment(post, "20003", "路过$it") }
        // Three comments from 20003 and then 第一 from 20002 make four comments before the viewer
        // writes.
        val first = Circle.addComment(post, "20002", "第一")
        AccountServiceStandIn.login(app, "10001")
        val feed = open(5)
        waitFor { feed.contents().size == 1 }

        feed.row(1).findViewById<View>(R.id.imgCommand).performClick()
        var input = feed.dialog<PetCircleInputFragment>()
        // A blank comment is refused with a toast and adds nothing, so post.comments stays at
        // four.
        input.send("   ")
        assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast())
        assertEquals(4, post.comments.size)
        input.send("好可爱")
        // The sent comment must reach Circle and become the first entry of the feed item's
        // feedCommentList.
        waitFor { post.comments.any { it.userId == "10001" && it.content == "好可爱" } && feed.getCircleAdapter().getDataList()[0].feedCommentList!![0].content == "好可爱" }

        val comments = feed.row(1).findViewById<RecyclerView>(R.id.commentRecyclerView)
        // Finds the comment row whose text contains 第一 and clicks its last ClickableSpan to start
        // a reply. Passing input as old makes the wait return the new input dialog.
        val firstRow = (0 until comments.childCount).map { comments.getChildAt(it).findViewById<TextView>(R.id.textView) }.first { "第一" in it.text }
        (firstRow.text as Spanned).let { it.getSpans(0, it.length, ClickableSpan::class.java).last().onClick(firstRow) }
        input = feed.dialog(input)
        input.send("回复你")
        // The reply must be stored under first's id, with 20002 as the replied-to user.
        waitFor { post.comments.any { it.content == "回复你" && it.parentId == first.id && it.replyUserId == "20002" } }

        feed.row(1).findViewById<View>(R.id.layoutMore).performClick()
        val page = feed.dialog<PetCircleCommentFragment>()
        val rows = page.requireView().findViewById<RecyclerView>(R.id.commentRecyclerView)
        fun mine() = (0 until rows.childCount).map { rows.getChildAt(it) }.firstOrNull { it.findViewById<TextView>(R.id.tvUserName).text == "用户10001" }
        // On the more-comments page, the viewer's own row (name 用户10001) must fill the list's
        // width, and its delete button must remove the comment from Circle and from the feed item.
        waitFor { rows.layout(0, 0, 1080, 4000); mine() != null }
        assertEquals(rows.width, mine()!!.width)
        mine()!!.findViewById<View>(R.id.tvDelete).performClick()
        waitFor { post.comments.none { it.content == "好可爱" } && feed.getCircleAdapter().getDataList()[0].feedCommentList!!.none { it.content == "好可爱" } }
    }

    /** The first word of each row's text, in adapter order, laid out tall enough to show every row. */
    private fun RecyclerView.shown(): List<String> {
        // Rows get view holders only where the layout reaches, hence the 4000 px height. A missing
        // holder gives the text "null" through toString, and substringBefore(' ') keeps only the
        // first word.
        layout(0, 0, 1080, 4000)
        return (0 until adapter!!.itemCount).map { findViewHolderForAdapterPosition(it)?.itemView?.findViewById<TextView>(R.id.tvContent)?.text.toString().substringBefore(' ') }
    }

    /**
     * Clicks the view id inside the first bound row whose content starts with text. It throws if a
     * holder is missing or no row matches.
     */
    private fun RecyclerView.tap(text: String, id: Int) = (0 until adapter!!.itemCount).map { findViewHolderForAdapterPosition(it)!!.itemView }
        .first { it.findViewById<TextView>(R.id.tvContent).text.startsWith(text) }.findViewById<View>(id).performClick()

    /** The more-comments page of a post with five comments (甲 and 丙 the viewer's) and four replies to 乙 (回一 and 回三 the viewer's). */
    private fun commentPage(): Triple<FeedPosts.Post, PetCircleCommentFragment, RecyclerView> {
        val post = Circle.addPost("20001", "评论页")
        // Comments are added from 戊 to 甲 and shown in reverse order, 甲 first. post.comments[3] is
        // 乙 by adding order.
        listOf("戊", "丁", "丙", "乙", "甲").forEach { Circle.addComment(post, if (it == "丙" || it == "甲") "10001" else "20002", it) }
        val yi = post.comments[3]
        // The four replies are added under 乙's id, each replying to 20002.
        listOf("回一", "回二", "回三", "回四").forEach { Circle.addComment(post, if (it == "回一" || it == "回三") "10001" else "20003", it, yi.id, "20002") }
        AccountServiceStandIn.login(app, "10001")
        val feed = open(5)
        waitFor { feed.contents().size == 1 }
        feed.row(1).findViewById<View>(R.id.layoutMore).performClick()
        val page = feed.dialog<PetCircleCommentFragment>()
        val rows = page.requireView().findViewById<RecyclerView>(R.id.commentRecyclerView)
        waitFor { rows.shown() == listOf("甲", "乙", "丙", "丁", "戊") }
        return Triple(post, page, rows)
    }

    @Test
    fun commentPageDeletesAndRepliesOnTheTappedRowAfterAnEarlierDelete() {
        val (post, page, rows) = commentPage()
        // After each delete the later rows shift up. Taps go by text, not position, so the next
        // one must still hit 丙.
        rows.tap("甲", R.id.tvDelete)
        waitFor { rows.shown() == listOf("乙", "丙", "丁", "戊") }
        // 丙 and 戊 were not bound again when 甲 went
        rows.tap("丙", R.id.tvDelete)
        waitFor { post.comments.none { it.content == "丙" } && rows.shown() == listOf("乙", "丁", "戊") }
        // Tapping 戊's content opens an input on the page. The reply then appears in the children
        // list at position 2, which holds 戊 after the two deletes.
        rows.tap("戊", R.id.tvContent)
        page.dialog<PetCircleInputFragment>().send("回复戊")
        waitFor { rows.layout(0, 0, 1080, 4000); rows.findViewHolderForAdapterPosition(2)!!.itemView.findViewById<RecyclerView>(R.id.commentChildrenRecycleView).shown() == listOf("回复戊") }
    }

    @Test
    fun commentPageDeletesTheTappedReplyAfterAnEarlierDelete() {
        val (post, _, rows) = commentPage()
        // tvMore on 乙 expands its replies into the children list at position 1.
        rows.tap("乙", R.id.tvMore)
        fun replies() = rows.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<RecyclerView>(R.id.commentChildrenRecycleView)
        waitFor { rows.layout(0, 0, 1080, 4000); replies().shown() == listOf("回一", "回二", "回三", "回四") }
        // 回一 is deleted and then 回三, so the second delete must hit the tapped reply after the list
        // has shifted.
        replies().tap("回一", R.id.tvDelete)
        waitFor { replies().shown() == listOf("回二", "回三", "回四") }
        replies().tap("回三", R.id.tvDelete)
        waitFor { post.comments.none { it.content == "回三" } && replies().shown() == listOf("回二", "回四") }
    }

    @Test
    fun squareSinglePicturesGetASizedView() {
        // A real 300x300 PNG and a path with no file behind it. Both posts store width and height
        // "300", and missing.png is added first, so it ends up at row 2.
        val square = File(app.cacheDir, "square.png").apply { ImageIO.write(BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB), "png", this) }
        listOf(File(app.cacheDir, "missing.png"), square).forEach { Circle.addPost("20001", it.name, pictures = listOf(it.path)).pictures[0].apply { width = "300"; height = "300" } }
        val feed = open(5)
        waitFor { feed.contents().size == 2 }
        // before its bitmap arrives (here never) the view takes the stored size
        val pending = feed.row(2).findViewById<ImageView>(R.id.imageSingleBig)
        // Row 2's view never receives a bitmap but must still be square from the stored size. Row
        // 1 is waited on until its alpha reaches 1 with a drawable set.
        assertTrue(pending.layoutParams.width > 0 && pending.layoutParams.height == pending.layoutParams.width)
        val loaded = feed.row(1).findViewById<ImageView>(R.id.imageSingleBig)
        waitFor { loaded.alpha == 1f }
        assertTrue(loaded.drawable != null && loaded.layoutParams.width > 0 && loaded.layoutParams.height == loaded.layoutParams.width)
    }

    @Test
    fun removedFeedNoLongerObservesSignIn() {
        val feed = open(7, "20001")
        // The private static observers set is read by reflection. The feed must be in it while
        // attached and out of it once the transaction removes the feed.
        val observers = AccountServiceStandIn::class.java.getDeclaredField("observers").apply { isAccessible = true }.get(null) as Set<*>
        assertTrue(feed in observers)
        feed.parentFragmentManager.beginTransaction().remove(feed).commitNow()
        assertTrue(feed !in observers)
    }

    @Test
    fun deleteOwnPostAfterConfirming() {
        Circle.addPost("10001", "删掉我")
        AccountServiceStandIn.login(app, "10001")
        val feed = open(5)
        waitFor { feed.contents().size == 1 }
        // The post must survive until the confirm dialog's positive button is clicked.
        feed.row(1).findViewById<View>(R.id.tvDelete).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(FeedPosts.posts.isNotEmpty())
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor { FeedPosts.posts.isEmpty() && feed.contents().isEmpty() }
    }

    @Test
    fun followAnAuthorFromTheFeed() {
        Circle.addPost("10001", "我自己的")
        Circle.addPost("20001", "关注我")
        AccountServiceStandIn.login(app, "10001")
        val feed = open(5)
        waitFor { feed.contents().size == 2 }
        // Row 2 is the viewer's own older post and has no follow button; row 1 belongs to 20001.
        assertEquals(View.GONE, feed.row(2).findViewById<View>(R.id.ll_fllow).visibility)
        val follow = feed.row(1).findViewById<View>(R.id.ll_fllow)
        assertEquals(View.VISIBLE, follow.visibility)
        follow.performClick()
        waitFor { FeedPosts.isFollowing("10001", "20001") && feed.row(1).findViewById<View>(R.id.ll_fllow).visibility == View.GONE }
    }

    @Test
    fun shareATextPostToAWeChatFriend() {
        Circle.addPost("20001", "分享我")
        AccountServiceStandIn.login(app, "10001")
        // The share button opens an alert once idleMain has run, and its friend button must start
        // an activity in the com.tencent.mm package.
        installWeChat(0x25020500)
        val feed = open(5)
        waitFor { feed.contents().size == 1 }
        feed.row(1).findViewById<View>(R.id.imgShare).performClick()
        idleMain()
        val alert = ShadowDialog.getLatestDialog()
        assertTrue(alert.isShowing)
        alert.window!!.decorView.findViewById<View>(R.id.pet_alert_share_friend).performClick()
        // the card (with a plain thumbnail, as the post has none) goes to WeChat
        assertEquals("com.tencent.mm", shadowOf(feed.requireActivity()).nextStartedActivity?.component?.packageName)
    }

    @Test
    fun mostVisibleVideoPlaysMutedAndATapOpensFullScreen() {
        // The video is copied from a test resource into the cache because a post takes a file
        // path.
        val file = File(app.cacheDir, "tiny.mp4").apply { writeBytes(PetCircleTest::class.java.getResourceAsStream("/video/tiny.mp4")!!.readBytes()) }
        Circle.addPost("20001", "视频", videos = listOf(file.path))
        val feed = open(5)
        waitFor { feed.contents().size == 1 }
        val row = feed.row(1)
        // The visible video starts on its own at volume 0. A tap on its controller opens
        // PetCircleVideoActivity with the file path under key_url.
        waitFor { PetCircleVideoViewHolder.getCurrentPlayer() != null }
        assertEquals(0f, (PetCircleVideoViewHolder.getCurrentPlayer() as PetExoPlayerImpl).exoPlayer.volume)
        row.findViewById<View>(R.id.layoutPlayerController).performClick()
        val started = shadowOf(feed.requireActivity()).nextStartedActivity
        assertEquals(PetCircleVideoActivity::class.java.name, started.component!!.className)
        assertEquals(file.path, started.getStringExtra("key_url"))
    }

    @Test
    fun unreadHeaderOpensTheUnreadPageAndClearsTheBadge() {
        Circle.addPost("20001", "帖子")
        // 10001 has three unread messages and petCircle has a badge of 3. Tapping the header at
        // row 0 must open an unread-message page, remove the badge, and then hide the header.
        Circle.unread["10001"] = 3
        BottomTabServiceStandIn.badges["petCircle"] = 3
        AccountServiceStandIn.login(app, "10001")
        val feed = open(5)
        var header: TextView? = null
        waitFor { header = feed.row(0).findViewById(R.id.tvUnReadMsgNum); header!!.visibility == View.VISIBLE && header!!.text == "3条新消息 >" }
        header!!.performClick()
        val started = shadowOf(feed.requireActivity()).nextStartedActivity
        assertTrue(started.data.toString().contains("unread-message"))
        assertTrue("petCircle" !in BottomTabServiceStandIn.badges)
        waitFor { feed.row(0).findViewById<View>(R.id.tvUnReadMsgNum).visibility == View.GONE }
    }

    @Test
    fun inputActivityReturnsTheTypedComment() {
        // The input activity shows hintText in its input fragment. On send it finishes with
        // RESULT_OK and puts the text under commentContent.
        val intent = Intent(app, PetCircleInputActivity::class.java).putExtra("hintText", "说点什么")
        val activity = Robolectric.buildActivity(PetCircleInputActivity::class.java, intent).setup().get()
        idleMain()
        val input = activity.supportFragmentManager.fragments.filterIsInstance<PetCircleInputFragment>().single()
        assertEquals("说点什么", input.requireView().findViewById<EditText>(R.id.et_comment_input).hint.toString())
        input.send("喵")
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals("喵", shadowOf(activity).resultIntent.getStringExtra("commentContent"))
        assertTrue(activity.isFinishing)
    }
}
