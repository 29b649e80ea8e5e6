/*
 * Robolectric tests that open the home activity through its deep link and check the pet live feed:
 * the tab shell, paging of the recommend feed, and the live block's camera switching, chat
 * polling, tip layout, subscribe and audio controls, swiping and tab round trips. Each test first
 * fills the backend (CatHouses, FeedPosts) and only then opens the home, because the blocks load
 * that data as they start. A per-test ServerSocket plays the stream server. liveLink points at it,
 * and a daemon thread counts the connections it accepts. deadLink points at a port that was closed
 * again, so connecting to it fails. Fragments are found by walking every fragment manager below
 * the activity and taking the resumed one. The activity controller kept in home lets tests pause,
 * stop and restart the whole screen.
 */
package com.hello.pet.livefeed

import com.hello.pet.idleMain
import com.hello.pet.waitFor
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.cytavel.backend.Backend
import com.cytavel.backend.CatHouses
import com.cytavel.routerprotocol.service.pet.config.PetConfigInstance
import com.cytavel.platform.service.account.AccountServiceStandIn
import com.cytavel.router.HelloRouter
import com.hello.pet.R
import com.hello.pet.example.HomeActivity
import com.hello.pet.livefeed.fragment.block.PetLiveBlockFragmentNew
import com.hello.pet.livefeed.widget.highlight.util.getDp
import com.hello.pet.support.service.land.IPetLandService
import com.hello.pet.support.service.land.PetConfigService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.ServerSocket
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PetLiveFeedTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Port 0 binds a free local port. JUnit makes a new instance for each test, so each test has
     * its own server.
     */
    private val streamServer = ServerSocket(0)
    private val liveLink = "rtmp://127.0.0.1:${streamServer.localPort}/live/h1"
    /**
     * The socket is closed as soon as its port is read, so this link names a port nothing listens
     * on and a camera using it is refused.
     */
    private val deadLink = "rtmp://127.0.0.1:${ServerSocket(0).use { it.localPort }}/live/dead"
    /**
     * Counts the connections streamServer accepts. Comparing it before and after a step shows
     * whether a stream was started again.
     */
    private val connections = java.util.concurrent.atomic.AtomicInteger()

    @Before
    fun setUp() {
        // Order matters: the backend, the user and the onboarding flag are reset before any
        // activity is built, and the server starts accepting before a block can connect.
        Backend.reset()
        // signed out, whoever an earlier test signed in
        com.cytavel.dbbundle.accessor.DBAccessor.getInstance().getUserAccessor().clearUser()
        // the onboarding block is done, so the recommend feed starts with the cat houses
        com.cytavel.publicbundle.sp.SPHandle.get(app, "pet_land_sp").putBoolean("pet_land_is_display_key", true)
        // The accept loop runs until the socket is closed. After close, accept throws, runCatching
        // swallows the error and isClosed ends the loop, so tearDown is what stops the thread.
        streamServer.serve(connections)
    }

    /** Accepts connections as a stream server would, counting them. */
    private fun ServerSocket.serve(count: java.util.concurrent.atomic.AtomicInteger) =
        Thread { while (!isClosed) runCatching { accept(); count.incrementAndGet() } }.apply { isDaemon = true }.start()

    /**
     * Closing the server also ends its accept thread. The servers made inside tests (far, black)
     * are closed by those tests.
     */
    @After
    fun tearDown() = streamServer.close()

    /**
     * Set by openHome; tests use it to pause, stop, restart and resume the whole home activity.
     */
    private var home: org.robolectric.android.controller.ActivityController<HomeActivity>? = null

    private fun openHome(): FragmentActivity {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("hellopet://router/pet/homepage"))
        // setup() runs create, start and resume, so the home's fragments are attached before
        // idleMain(400) lets posted work run.
        home = Robolectric.buildActivity(HomeActivity::class.java, intent).setup()
        return home!!.get().also { idleMain(400) }
    }

    /**
     * Pre-order walk: the fragment itself, then all its child fragments recursively, so block
     * fragments nested inside pagers are reached.
     */
    private fun Fragment.all(): List<Fragment> = listOf(this) + childFragmentManager.fragments.flatMap { it.all() }

    /**
     * Null until a live block is resumed, so callers poll it through waitFor. Of the several
     * blocks the pager makes, only the resumed one counts.
     */
    private fun liveBlock(activity: FragmentActivity): PetLiveBlockFragmentNew? =
        activity.supportFragmentManager.fragments.flatMap { it.all() }.filterIsInstance<PetLiveBlockFragmentNew>().firstOrNull { it.isResumed }

    /** The 订阅 page's block pager, while 推荐 is shown. */
    private fun subscribedPager(activity: FragmentActivity) = activity.supportFragmentManager.fragments.flatMap { it.all() }
        .filterIsInstance<com.hello.pet.livefeed.fragment.tab.PetBlockListFragment>().single { !it.isResumed }
        .requireView().findViewById<ViewPager2>(R.id.vp_feed_list)

    /** A cat house whose first camera has no link and whose others stream from this machine. */
    private fun house(): CatHouses.House = CatHouses.house("h1", "橘猫小屋").apply {
        // Camera 0 has the empty link, and cameras 1 and 2 stream from streamServer. liveLink +
        // "b" changes only the path, so it connects to the same server.
        streams.addAll(listOf("", liveLink, liveLink + "b"))
        // Shown by the block as the watch count "3人在看".
        online = 3
        // There are 25 messages but the chat first shows 20 (as the later tests assert), so older
        // lines are left to page in.
        repeat(25) { CatHouses.addMessage(this, "u$it", "消息$it") }
    }

    private fun openLiveBlock(): Pair<FragmentActivity, PetLiveBlockFragmentNew> {
        val activity = openHome()
        var block: PetLiveBlockFragmentNew? = null
        // block is assigned inside the condition, so the lookup that ended the wait is the one
        // returned. The wait gives up after 5000 ms without a resumed block.
        waitFor(5000) { liveBlock(activity).also { block = it } != null }
        return activity to block!!
    }

    @Test
    fun homeShellShowsTheRegisteredTabsSelectsRecommendAndSearchOpensTheHouseList() {
        val activity = openHome()
        val home = activity.supportFragmentManager.fragments.filterIsInstance<PetHomeBaseFragment>().single()
        val root = home.requireView()
        // Item 1 of the two-page pager is 推荐, which matches the tab order asserted next.
        assertEquals(1, root.findViewById<ViewPager2>(R.id.fl_pet_home).currentItem)
        val tabs = root.findViewById<com.google.android.material.tabs.TabLayout>(R.id.pet_tab_layout)
        assertEquals(listOf("订阅", "推荐"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.customView!!.findViewById<TextView>(R.id.tv_top_item).text.toString() })

        // requestedPaths collects every route asked for, so it is cleared to hold only this
        // click's paths.
        HelloRouter.requestedPaths.clear()
        root.findViewById<ImageView>(R.id.iv_search_cat_house).performClick()
        assertEquals(listOf("/pet/house/list"), HelloRouter.requestedPaths)

        // With a land service that reports itself available, the same search click routes nowhere.
        val land = object : IPetLandService { override fun isLandAvailable() = true }
        PetConfigService.addLandService(land)
        try {
            HelloRouter.requestedPaths.clear()
            // Idles before the click so the home runs its posted work with the land service
            // registered.
            idleMain(1000)
            root.findViewById<ImageView>(R.id.iv_search_cat_house).performClick()
            assertTrue(HelloRouter.requestedPaths.isEmpty())
        } finally {
            // PetConfigService keeps its land services across tests, so the one added here is
            // removed even when an assertion fails.
            PetConfigService.removeLandService(land)
        }
    }

    /** Swipes the feed up to the next block as a finger does. */
    private fun swipeUp(pager: ViewPager2) {
        // Child 0 of a ViewPager2 is its inner RecyclerView, which receives the raw touches.
        val list = pager.getChildAt(0)
        var time = android.os.SystemClock.uptimeMillis()
        // The finger goes down at y 380 and moves up in ten 30 px steps, 16 ms apart, to y 80 (380
        // − 10 × 30), where it lifts: 300 px upward in 160 ms.
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time, android.view.MotionEvent.ACTION_DOWN, 160f, 380f, 0))
        for (step in 1..10) {
            idleMain(16)
            time += 16
            list.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time, android.view.MotionEvent.ACTION_MOVE, 160f, 380f - step * 30, 0))
        }
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time, android.view.MotionEvent.ACTION_UP, 160f, 80f, 0))
        // Lets the pager settle on the next page before another swipe.
        idleMain(600)
    }

    @Test
    fun feedHidesTheLoadingImageAtItsFirstPageThenPagesOnAndRefreshes() {
        // There are 12 posts but the feed's first page holds 10, so the last two come only with
        // the next page.
        repeat(12) { com.cytavel.backend.FeedPosts.addPost("20001", "猫$it", listOf("http://127.0.0.1/a.jpg")) }
        val home = openHome().supportFragmentManager.fragments.filterIsInstance<PetHomeBaseFragment>().single()
        val feed = home.childFragmentManager.fragments.single { it.isResumed }.requireView()
        val pager = feed.findViewById<ViewPager2>(R.id.vp_feed_list)
        waitFor { pager.adapter!!.itemCount == 10 }
        // The loading image sits in the last child of the home's root view, and it must be hidden
        // once the first page is shown.
        val loading = (home.requireView() as android.view.ViewGroup).run { getChildAt(childCount - 1) }.findViewById<View>(R.id.iv_loading)
        assertEquals(false, loading.isShown)
        repeat(8) { swipeUp(pager) } // block 8 loads the next page
        waitFor { pager.adapter!!.itemCount == 12 }
        // Each swipe moves exactly one page, so eight swipes end on item 8 while the list grows to
        // 12.
        assertEquals(8, pager.currentItem)
        feed.findViewById<com.scwang.smart.refresh.layout.SmartRefreshLayout>(R.id.srl_feed_list).autoRefresh()
        // A pull-to-refresh reloads from the first page, so the count drops back from 12 to 10.
        waitFor { pager.adapter!!.itemCount == 10 }
    }

    @Test
    fun liveBlockSwitchesCameraOnAnEmptyLinkAndPlaysBehindTheLoadingCover() {
        house()
        val (_, block) = openLiveBlock()
        val root = block.requireView()
        assertEquals("橘猫小屋", root.findViewById<TextView>(R.id.tv_cat_house_name).text.toString())
        // The loading cover goes away only once the stream plays behind it.
        waitFor(5000) { root.findViewById<View>(R.id.iv_pet_live_loading).visibility == View.GONE }
        // The empty first link is passed over: index 2 goes with liveLink, the second entry of
        // streams.
        assertEquals(2, block.fetchCurrentBlockData()!!.streamIndex)
        assertEquals(liveLink, block.fetchCurrentBlockData()!!.streamLink)
    }

    @Test
    fun roomDataArrivesWhileShownAndStopsAfterStop() {
        val house = house()
        val (_, block) = openLiveBlock()
        val root = block.requireView()
        val chat = root.findViewById<RecyclerView>(R.id.rv_chat)
        // 20 of the 25 messages make up the first chat page.
        waitFor(5000) { chat.adapter!!.itemCount == 20 }
        assertEquals("3人在看", root.findViewById<TextView>(R.id.tv_current_watch_count).text.toString())

        CatHouses.addMessage(house, "u9", "新消息")
        house.online = 5
        // The new line and the new count arrive through the block's poll, with no action from the
        // test.
        waitFor(5000) { chat.adapter!!.itemCount == 21 }
        assertEquals("5人在看", root.findViewById<TextView>(R.id.tv_current_watch_count).text.toString())
        // the poll names no one who entered: no empty entry banner
        assertEquals(View.GONE, root.findViewById<View>(R.id.ll_enter_live).visibility)

        // Stop must end the polling. After two poll periods (2 × 3000 ms), the line added in the
        // meantime is still absent.
        home!!.pause().stop()
        CatHouses.addMessage(house, "u9", "不会再到")
        idleMain(BLOCK_POLL_MS * 2)
        assertEquals(21, chat.adapter!!.itemCount)
    }

    /**
     * Takes window coordinates from getLocationInWindow plus the view's size, so rects of views in
     * different parents can be compared.
     */
    private fun View.windowRect() = IntArray(2).also { getLocationInWindow(it) }.let { android.graphics.Rect(it[0], it[1], it[0] + width, it[1] + height) }

    @Test
    fun liveBlockBottomRowShowsAboveTheHostsBottomBar() {
        house()
        val (activity, block) = openLiveBlock()
        idleMain(1000) // the home fits its pager to its parent 900 ms after it starts
        // This is the host activity's fragment container. The block's bottom row must end at or
        // above its bottom edge.
        val container = activity.findViewById<View>(com.cytavel.bundlelibrary.util.FragmentManagementUtil.CONTAINER_ID)
        assertTrue(block.requireView().findViewById<View>(R.id.ll_feed).windowRect().bottom <= container.windowRect().bottom)
    }

    @Test
    fun guideTipsSitNextToTheirButtons() {
        // Marks the scroll guide as seen and resets the tip flags, so only the food and subscribe
        // tips can show.
        com.cytavel.publicbundle.sp.SPHandle.getDefault(app).putBoolean("pet_live_gesture_scroll_guide_key", true)
        PetConfigInstance.getFeedExtraInfo().clear()
        PetConfigInstance.setSubscribeTipShown(false)
        PetConfigInstance.configService.setHasShowFoodBubble(false)
        // An empty plate gives the signed-in user the 盆里粮食不多啦 tip later in this test.
        house().plateEmpty = true
        val (_, block) = openLiveBlock()
        val root = block.requireView()
        val feed = root.findViewById<View>(R.id.ll_feed)
        // signed out: the eat-food tip, above 投喂
        waitFor(5000) { root.findViewById<View>(R.id.iv_eat_gif) != null }
        // The eat tip is placed through the gif's parent and measured against the 投喂 row ll_feed.
        val eat = root.findViewById<View>(R.id.iv_eat_gif).parent as View
        idleMain(100)
        // getDp converts dp to px. With ll_feed's left edge at x, the tip's left edge sits at x −
        // 86 dp and its bottom 1 dp above ll_feed's top.
        assertEquals(feed.windowRect().left - getDp(86), eat.windowRect().left)
        assertEquals(feed.windowRect().top - getDp(1), eat.windowRect().bottom)
        (eat.parent as View).performClick()
        // Clicking the tip records the food bubble as shown in the config service.
        assertTrue(PetConfigInstance.configService.hasShowFoodBubble())

        // signed in, on the login screen, with no coins and no subscription: back on the block, the
        // empty-plate tip shows above 投喂 and the subscribe tip below 订阅
        home!!.pause().stop()
        AccountServiceStandIn.login(app, "10001")
        // Restarting the activity after login brings the block back in the signed-in state.
        home!!.restart().start().resume()
        waitFor(5000) { root.findViewById<TextView>(R.id.pet_tip_tv_text)?.text?.startsWith("盆里粮食不多啦") == true }
        val empty = root.findViewById<View>(R.id.pet_tip_tv_text)
        // The subscribe tip is found by its exact text, and single() also checks that it is shown
        // once.
        val subscribeTip = ArrayList<View>().also { root.findViewsWithText(it, "订阅猫屋，猫咪出现时通知你", View.FIND_VIEWS_WITH_TEXT) }.single()
        idleMain(100)
        // The empty-plate tip sits 82 dp left of ll_feed and ends 7 dp above it. The subscribe tip
        // starts 14 dp left of 订阅 and 13 dp below it.
        assertEquals(feed.windowRect().left - getDp(82), empty.windowRect().left)
        assertEquals(feed.windowRect().top - getDp(7), empty.windowRect().bottom)
        val subscribe = root.findViewById<View>(R.id.tv_live_subscribe).windowRect()
        assertEquals(subscribe.left - getDp(14), subscribeTip.windowRect().left)
        assertEquals(subscribe.bottom + getDp(13), subscribeTip.windowRect().top)
    }

    @Test
    fun olderChatLoadsFromTheFirstShownMessage() {
        // The house holds 25 + 20 = 45 messages before the block opens.
        val house = house().apply { repeat(20) { CatHouses.addMessage(this, "u$it", "旧消息$it") } }
        val (_, block) = openLiveBlock()
        val chat = block.requireView().findViewById<RecyclerView>(R.id.rv_chat)
        waitFor(5000) { chat.adapter!!.itemCount == 20 }
        // Scrolling to the first shown message asks for older lines: 20 shown plus 20 older make
        // 40.
        chat.smoothScrollToPosition(0)
        waitFor(5000) { chat.adapter!!.itemCount == 40 }

        CatHouses.addMessage(house, "u9", "新消息")
        // One more line arrives by poll, making 41.
        waitFor(5000) { chat.adapter!!.itemCount == 41 }
        chat.smoothScrollToPosition(0)
        // The next older page holds only the 5 lines left, giving 45 + 1 = 46: all of them.
        waitFor(5000) { chat.adapter!!.itemCount == 46 }
    }

    @Test
    fun sendingChatNeedsLoginThenPostsTheMessage() {
        val house = house()
        val (_, block) = openLiveBlock()
        val root = block.requireView()
        HelloRouter.requestedPaths.clear()
        // Signed out, the comment button routes to the login page and opens no input.
        root.findViewById<View>(R.id.tv_comment).performClick()
        assertEquals(listOf("/user/login"), HelloRouter.requestedPaths)

        AccountServiceStandIn.login(app, "10001")
        // Waits for the block to play again after login before the comment click.
        waitFor(5000) { root.findViewById<View>(R.id.iv_pet_live_loading).visibility == View.GONE }
        idleMain(1000)
        root.findViewById<View>(R.id.tv_comment).performClick()
        // The input opens as a dialog, polled through Robolectric's latest dialog.
        waitFor(5000) { org.robolectric.shadows.ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog()
        dialog.findViewById<TextView>(R.id.pet_lf_et_message).text = "你好猫咪"
        dialog.findViewById<View>(R.id.pet_lf_tv_send).performClick()
        // The sent line is stored on the house with the sender's id.
        waitFor(5000) { house.messages.last().content == "你好猫咪" }
        assertEquals("10001", house.messages.last().userId)
        // the snapshot went along as a picture file, deleted once sent
        waitFor(5000) { house.messages.last().imgPath.isNotEmpty() && !java.io.File(house.messages.last().imgPath).exists() }

        // With the house gone, the send must fail and show the 发送失败 toast.
        CatHouses.houses.remove("h1")
        idleMain(1000)
        root.findViewById<View>(R.id.tv_comment).performClick()
        // Waits for a new dialog object, so the send below is not clicked on the dismissed one.
        waitFor(5000) { org.robolectric.shadows.ShadowDialog.getLatestDialog() !== dialog }
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById<View>(R.id.pet_lf_tv_send).performClick()
        waitFor(5000) { org.robolectric.shadows.ShadowToast.getTextOfLatestToast() == "发送失败" }
    }

    @Test
    fun subscribeAudioAndCameraControls() {
        // cameras: none, served, refused, served
        val house = house().apply { streams.add(2, deadLink) }
        // 10001 subscribes to h2 before login, so the 订阅 page starts with one house.
        CatHouses.house("h2", "狸花猫屋").subscribers.add("10001")
        AccountServiceStandIn.login(app, "10001")
        val (activity, block) = openLiveBlock()
        val root = block.requireView()
        val subscribed = subscribedPager(activity)
        waitFor(5000) { subscribed.adapter!!.itemCount == 1 }
        val audio = root.findViewById<ImageView>(R.id.iv_audio_control)
        // Reads the default colour of the audio icon's GradientDrawable: white while the sound is
        // on, grey (0xFF888888) once it is muted.
        fun audioColor() = (audio.drawable as android.graphics.drawable.GradientDrawable).color!!.defaultColor
        assertEquals(0xFFFFFFFF.toInt(), audioColor())
        audio.performClick()
        assertEquals(0xFF888888.toInt(), audioColor())
        val chat = root.findViewById<RecyclerView>(R.id.rv_chat)
        // The mute is saved on the house in the backend, and the chat holding its 20 lines shows
        // the first load is done.
        waitFor(5000) { house.muted && chat.adapter!!.itemCount == 20 }

        // a line sent just before 订阅 comes with the block's refresh: no clock time passes, so no poll
        CatHouses.addMessage(house, "u9", "订阅前的消息")
        root.findViewById<View>(R.id.tv_live_subscribe).performClick()
        waitFor(5000, stepMs = 0) { chat.adapter!!.itemCount == 21 }
        waitFor(5000) { "10001" in house.subscribers && root.findViewById<View>(R.id.tv_live_subscribe).visibility == View.GONE }
        assertEquals("订阅猫屋成功", org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
        // the 订阅 tab reloads, staying on the house it shows
        waitFor(5000) { subscribed.adapter!!.itemCount == 2 }
        // The newly subscribed 橘猫 comes first, so the shown house h2 moves from item 0 to item 1
        // and the pager follows it.
        assertEquals(1, subscribed.currentItem)
        // the refresh after subscribing and a return to the app keep the audio off
        idleMain(1000)
        assertEquals(0xFF888888.toInt(), audioColor())
        home!!.pause().stop().restart().start().resume()
        // After the return, the refreshed data still carries the mute, and the icon stays grey.
        waitFor(5000) { block.fetchCurrentBlockData()!!.catHouseDetail?.liteInfo?.isMuted == true }
        assertEquals(0xFF888888.toInt(), audioColor())

        // switching while playing onto the refused camera moves on to the next one
        waitFor(5000) { block.fetchCurrentBlockData()!!.streamIndex == 2 && root.findViewById<View>(R.id.iv_pet_live_loading).visibility == View.GONE }
        root.findViewById<View>(R.id.ll_change_camera).performClick()
        // Camera 3 is deadLink. Its refusal moves playback on to camera 4, and the snapshot cover
        // goes away once it plays.
        waitFor(5000) { block.fetchCurrentBlockData()!!.streamIndex == 4 && root.findViewById<View>(R.id.iv_pet_live_snapshot).visibility == View.GONE }
        // from the last camera the next one wraps to the empty link, which is skipped
        idleMain(1000)
        root.findViewById<View>(R.id.ll_change_camera).performClick()
        // Index 6 goes with liveLink again, so the empty first link was skipped on the wrap.
        waitFor(5000) { block.fetchCurrentBlockData()!!.streamIndex == 6 }
        assertEquals(liveLink, block.fetchCurrentBlockData()!!.streamLink)
    }

    @Test
    fun swipingPlaysTheNextHouseOnItsNextCameraAndLeavesFartherBlocksIdle() {
        house()
        // h2's first camera is refused and its second is served.
        CatHouses.house("h2", "狸花猫屋").streams.addAll(listOf(deadLink, liveLink))
        val farConnections = java.util.concurrent.atomic.AtomicInteger()
        // A separate server for h3 counts its connections apart from streamServer's.
        val far = ServerSocket(0).apply { serve(farConnections) }
        CatHouses.house("h3", "奶牛猫屋").streams.add("rtmp://127.0.0.1:${far.localPort}/live/h3")
        val (activity, first) = openLiveBlock()
        val pager = first.requireParentFragment().requireView().findViewById<ViewPager2>(R.id.vp_feed_list)
        // The first 50 px of drag makes the next block start while it is still hidden.
        pager.beginFakeDrag()
        pager.fakeDragBy(-50f)
        Thread.sleep(300) // the next house, still hidden, tries its refused first camera meanwhile
        idleMain()
        // The rest of the drag, 60 − height px, brings the total to 10 − height px, almost one
        // full page, so endFakeDrag settles on h2.
        pager.fakeDragBy(60f - pager.height)
        pager.endFakeDrag()
        idleMain(1000)
        var second: PetLiveBlockFragmentNew? = null
        // Only a resumed block showing h2 ends the wait, because h1's block may still be the
        // resumed one right after the drag.
        waitFor(5000) { liveBlock(activity)?.takeIf { it.fetchCurrentBlockData()!!.catHouseId == "h2" }.also { second = it } != null }
        waitFor(5000) { second!!.requireView().findViewById<View>(R.id.iv_pet_live_loading).visibility == View.GONE }
        // The refused first link was tried while the block was hidden, so h2 shows on its second
        // camera.
        assertEquals(2, second!!.fetchCurrentBlockData()!!.streamIndex)

        // the block a page further down, made off-screen, and a little drag back start nothing
        pager.beginFakeDrag()
        // A 30 px drag back that is then released stays on h2.
        pager.fakeDragBy(30f)
        pager.endFakeDrag()
        // Gives about 500 ms of main-thread time and 200 ms of real time (10 × (50 + 20)) for any
        // connection to h3's server to show.
        repeat(10) { idleMain(50); Thread.sleep(20) }
        assertEquals(0, farConnections.get())
        far.close()
    }

    @Test
    fun subscribedPagePlaysTheHouseItShowsAfterAReloadMovesIt() {
        house()
        // 10001 subscribes to both h2 and h3. h3 streams from its own server, so its plays can be
        // counted.
        CatHouses.house("h2", "狸花猫屋").apply { subscribers.add("10001"); streams.add(liveLink) }
        val blackConnections = java.util.concurrent.atomic.AtomicInteger()
        val black = ServerSocket(0).apply { serve(blackConnections) }
        CatHouses.house("h3", "黑猫小屋").apply { subscribers.add("10001"); streams.add("rtmp://127.0.0.1:${black.localPort}/live/h3") }
        AccountServiceStandIn.login(app, "10001")
        val (activity, block) = openLiveBlock()
        val tabs = activity.findViewById<com.google.android.material.tabs.TabLayout>(R.id.pet_tab_layout)
        val subscribed = subscribedPager(activity)
        // Tab 0 is 订阅.
        tabs.getTabAt(0)!!.view.performClick()
        waitFor(5000) { subscribed.adapter!!.itemCount == 2 && liveBlock(activity)?.fetchCurrentBlockData()?.catHouseId == "h2" }
        // swipeUp moves the 订阅 pager from h2 to h3, which must connect to its server.
        swipeUp(subscribed)
        waitFor(5000) { liveBlock(activity)?.fetchCurrentBlockData()?.catHouseId == "h3" && blackConnections.get() > 0 }

        // 订阅 in 推荐 puts 橘猫 first on the 订阅 page, which stays on 黑猫, now third
        tabs.getTabAt(1)!!.view.performClick()
        idleMain(500)
        block.requireView().findViewById<View>(R.id.tv_live_subscribe).performClick()
        // The new 橘猫 entry shifts 黑猫 from item 1 to item 2, and the pager follows it.
        waitFor(5000) { subscribed.adapter!!.itemCount == 3 && subscribed.currentItem == 2 }
        idleMain(500)
        // Counts the connections so far. Returning to the 订阅 tab must add at least one.
        val before = blackConnections.get()
        tabs.getTabAt(0)!!.view.performClick()
        waitFor(5000) { blackConnections.get() > before }
        black.close()
    }

    @Test
    fun bottomTabRoundTripStopsTheStreamAndPlaysItAgain() {
        house()
        val (activity, block) = openLiveBlock()
        fun roundTrip() {
            val root = block.requireView()
            waitFor(5000) { root.findViewById<View>(R.id.iv_pet_live_loading).visibility == View.GONE }
            // The view tagged petCircle is another bottom tab, and leaving 首页 stops the stream.
            activity.window.decorView.findViewWithTag<View>("petCircle").performClick()
            // Gives about 1 s of main-thread time and 200 ms of real time (10 × (100 + 20)) for
            // the stop to take effect before counting.
            repeat(10) { idleMain(100); Thread.sleep(20) }
            val before = connections.get()
            // back on 首页 the stream, stopped meanwhile, starts again
            activity.window.decorView.findViewWithTag<View>("petHome").performClick()
            waitFor(5000) { connections.get() > before && root.findViewById<View>(R.id.iv_pet_live_loading).visibility == View.GONE }
        }
        roundTrip()
        // the same block page with its view made again, as off a back stack
        block.parentFragmentManager.beginTransaction().detach(block).commitNow()
        block.parentFragmentManager.beginTransaction().attach(block).commitNow()
        roundTrip()
    }

    @Test
    fun testIdsRewriteOnlyTheBlocksTheyCover() {
        // Makes 22 blocks named b0 to b21.
        val blocks = MutableList(22) { com.hello.pet.livefeed.dataservice.model.BlockRoomData(businessId = "b$it") }
        com.hello.pet.livefeed.dataservice.BlockTestUtils.assignTestData(blocks)
        // Of the last three blocks, only block 19 gets a test id, while b20 and b21 keep theirs.
        assertEquals(listOf("4029942903301706644", "b20", "b21"), blocks.drop(19).map { it.businessId })
    }

    companion object {
        /**
         * After stop, the test idles two of these periods to show that no poll arrives.
         */
        const val BLOCK_POLL_MS = 3000L
    }
}
