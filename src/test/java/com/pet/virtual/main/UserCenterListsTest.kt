/*
 * Robolectric tests for the user-centre page's love-record and subscription tabs and for the
 * follow and fans list pages, run against the in-process Backend. Each test seeds backend areas
 * such as Mine, CatHouses, Accounts and FeedPosts, opens an activity through a HelloRouter intent,
 * waits for rows to render and checks their text or buttons. setUp clears all backend state and
 * signs in 10001 as the viewer, and tearDown signs out, so no test sees another's data. Some tests
 * sign out partway through so that a request fails, then check that loading ends or that a retry
 * succeeds.
 */
package com.pet.virtual.main

import com.hello.pet.waitFor
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.cytavel.backend.Accounts
import com.cytavel.backend.Backend
import com.cytavel.backend.CatHouses
import com.cytavel.backend.FeedPosts
import com.cytavel.backend.Mine
import com.cytavel.dbbundle.accessor.DBAccessor
import com.cytavel.platform.service.account.AccountServiceStandIn
import com.cytavel.router.HelloRouter
import com.hello.pet.R
import com.hello.pet.example.HomeActivity
import com.pet.virtual.main.widget.PetFocusFansRecommendView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class UserCenterListsTest {

    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // Backend is a process-wide object, so its areas and recorded calls would otherwise carry
        // over from the previous test.
        Backend.reset()
        // 10001 is the viewer throughout; tests that open 10002 or 10004 view someone else's page
        // or list.
        AccountServiceStandIn.login(app, "10001")
    }

    @After
    fun tearDown() = AccountServiceStandIn.reset()

    /**
     * The router path picks the page, and the userId query picks whose centre it shows.
     */
    private fun openCenter(userId: String): FragmentActivity =
        Robolectric.buildActivity(PetUserCenterActivity::class.java, HelloRouter.intentOf(app, "/pet/minePage?userId=$userId")).setup().get()

    /**
     * The tabs live one level down, in each top-level fragment's child manager. single() throws if
     * no fragment of T, or more than one, is there, so the ViewPager must already have created the
     * tab.
     */
    private inline fun <reified T> FragmentActivity.tab(): T =
        supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }.filterIsInstance<T>().single()

    @Test
    @Config(qualifiers = "w400dp-h2000dp")
    fun loveRecordsTabGroupsByDayExpandsAndOpensTheCatHouse() {
        val now = System.currentTimeMillis()
        // 24 * 3600 * 1000 = 86,400,000 ms in one day.
        val day = 24 * 3600 * 1000L
        // Registered two days back, yet the header below must read "加入(3天)", so the page counts
        // the registration day as the first day.
        Mine.registered["10001"] = now - 2 * day
        // Four records at now, now-1, now-2 and now-3 ms, all on today, with ids 7 to 10. Types 2
        // and 3 each carry a count of 20 and an amount of 3.5.
        listOf(2 to "猫屋A", 3 to "猫屋B", 2 to "猫屋C", 1 to "摸了摸小橘").forEachIndexed { i, (type, text) ->
            Mine.addCareRecord("10001", Mine.CareRecord(type, 7L + i, text, 20, 3.5F, now - i))
        }
        // A fifth record one day earlier, with a null count, makes the second day group, hence two
        // rows in the outer list.
        Mine.addCareRecord("10001", Mine.CareRecord(3, 9L, "猫屋D", null, 2F, now - day))
        val activity = openCenter("10001")
        // Item 1 is the love-records tab; selecting it lets its fragment be created before tab()
        // looks it up.
        activity.findViewById<ViewPager>(R.id.rl_userinfo_viewpager).currentItem = 1
        val tab = activity.tab<TabCatLoveRecordsFragment>()
        val days = tab.mRootView.findViewById<RecyclerView>(R.id.recyclerview)
        waitFor { days.childCount == 2 && tab.mRootView.findViewById<TextView>(R.id.tv_join_day).text.endsWith("加入(3天)") }
        val today = days.getChildAt(0).findViewById<RecyclerView>(R.id.recyecleview_child)
        // Today has four records but shows three; the fourth sits behind the expand control on the
        // third row.
        assertEquals(3, today.childCount)
        // Row 0 ("猫屋A", type 2) shows the integer 20, while row 1 ("猫屋B", type 3) shows the float
        // 3.5, so the type decides which value is shown.
        assertEquals("20", today.getChildAt(0).findViewById<TextView>(R.id.tv_feed_num).text)
        assertEquals("3.5", today.getChildAt(1).findViewById<TextView>(R.id.tv_feed_num).text)
        assertEquals(View.VISIBLE, today.getChildAt(2).findViewById<View>(R.id.tv_expand).visibility)

        // a day with more than three records expands below its last shown row
        today.getChildAt(2).findViewById<View>(R.id.tv_expand).performClick()
        waitFor { today.childCount == 4 }
        assertEquals("摸了摸小橘", today.getChildAt(3).findViewById<TextView>(R.id.tv_nick_name).text)

        // Tapping a record card routes to the cat-house flow; requestedPaths.last() is the latest
        // path the router was asked for.
        today.getChildAt(0).findViewById<View>(R.id.cv_love_records).performClick()
        assertEquals("/pet/secondflow", HelloRouter.requestedPaths.last())
    }

    @Test
    fun loveRecordsLoadTheNextPageAfterAFailedOne() {
        val now = System.currentTimeMillis()
        (0..10).forEach { Mine.addCareRecord("10001", Mine.CareRecord(2, 7L, "猫屋$it", 20, 1F, now - it * 24 * 3600 * 1000L)) }
        val activity = openCenter("10001")
        activity.findViewById<ViewPager>(R.id.rl_userinfo_viewpager).currentItem = 1
        val tab = activity.tab<TabCatLoveRecordsFragment>()
        waitFor { tab.adapter?.itemCount == 10 }
        // signed out the next page fails; signed in again, load-more brings it
        val footer = tab.mRootView.findViewById<SmartRefreshLayout>(R.id.refreshView)
        // Dropping the stored user makes the next page request go without a session, so it fails.
        DBAccessor.getInstance().getUserAccessor().clearUser()
        footer.autoLoadMore()
        // This checks that the failed load returns the footer to idle, so the second autoLoadMore
        // starts a new load.
        waitFor { footer.state == RefreshState.None }
        // Signing in again creates a new session. The count then going from 10 to 11 shows the
        // failed page was requested again, not skipped.
        AccountServiceStandIn.login(app, "10001")
        footer.autoLoadMore()
        waitFor { tab.adapter?.itemCount == 11 }
    }

    @Test
    fun subscribeTabPagesAnotherUsersCatHouses() {
        (1..11).forEach { CatHouses.house("$it", "猫屋$it").subscribers.add("10002") }
        val activity = openCenter("10002")
        // Item 2 is the subscriptions tab.
        activity.findViewById<ViewPager>(R.id.rl_userinfo_viewpager).currentItem = 2
        val tab = activity.tab<TabCatSubscribeFragment>()
        waitFor { tab.adapter?.itemCount == 10 }
        tab.refreshLayout!!.autoLoadMore()
        waitFor { tab.adapter?.itemCount == 11 }
        // Index 10 is the eleventh item, the second page's only house, appended after the first
        // ten.
        assertEquals("猫屋11", tab.adapter!!.items[10].catHouseName)
    }

    /**
     * PetFocusFansActivity serves both lists; the path chooses follow or fans and whose list it
     * is.
     */
    private fun open(path: String): FragmentActivity =
        Robolectric.buildActivity(PetFocusFansActivity::class.java, HelloRouter.intentOf(app, path)).setup().get()

    /**
     * Reads the TextView with the given id from each row of a LinearLayout, in row order.
     */
    private fun texts(list: LinearLayout, id: Int): List<String> =
        (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(id).text.toString() }

    @Test
    fun ownEmptyFollowListRecommendsUsersAndSwitchesBatch() {
        (2..8).forEach { Accounts.user("1000$it") }
        val activity = open("/pet/followList?userId=10001")
        val list = activity.findViewById<RecyclerView>(R.id.tab_follow_recyclerview)
        // With nothing followed, the list holds two items: the empty prompt and the recommendation
        // block.
        waitFor { list.adapter?.itemCount == 2 && list.childCount == 2 }
        assertEquals("你还没有关注任何人，看看推荐的猫友吧", list.getChildAt(0).findViewById<TextView>(R.id.tv_focus_empty).text)
        val recommend = list.getChildAt(1) as PetFocusFansRecommendView
        val rows = recommend.findViewById<LinearLayout>(R.id.recommend_content_list)
        // The first batch is 10002 to 10006, named "用户" plus the id by Accounts.user.
        assertEquals((2..6).map { "用户1000$it" }, texts(rows, R.id.tv_focus_name))

        // "换一批" asks for the next page, then wraps to the first
        recommend.findViewById<View>(R.id.recommend_switch_button).performClick()
        waitFor { rows.childCount == 2 }
        // The second batch has only 10007 and 10008; the third request wraps back to the first
        // five.
        assertEquals(listOf("用户10007", "用户10008"), texts(rows, R.id.tv_focus_name))
        recommend.findViewById<View>(R.id.recommend_switch_button).performClick()
        waitFor { rows.childCount == 5 }

        // following a recommended user
        val button = rows.getChildAt(0).findViewById<TextView>(R.id.tv_focus_button)
        assertEquals("关注", button.text)
        button.performClick()
        waitFor { button.text == "已关注" }
        // After the wrap the first row is 10002 again, so following it leaves exactly that one
        // followee.
        assertEquals(setOf("10002"), FeedPosts.follows["10001"])
    }

    @Test
    fun aFailedFirstPageOfEitherListEndsTheLoading() {
        // signed out, the lists' requests fail
        AccountServiceStandIn.reset()
        // Both pages show a loading dialog on open; it must close even though the first page fails
        // while signed out.
        listOf("/pet/followList?userId=10002", "/pet/fansList?userId=10002").forEach {
            open(it)
            waitFor { !ShadowDialog.getLatestDialog().isShowing }
        }
    }

    /** Taps a header count once it reads text; answers the list page it opens and that list's two rows by user name. */
    private fun FragmentActivity.openList(countId: Int, text: String, listId: Int): Pair<FragmentActivity, Map<String, View>> {
        val count = findViewById<TextView>(countId)
        waitFor { count.text == text }
        count.performClick()
        // Robolectric only records the started intent, so the test builds the list page from it.
        val page = Robolectric.buildActivity(PetFocusFansActivity::class.java, shadowOf(this).nextStartedActivity).setup().get()
        val list = page.findViewById<RecyclerView>(listId)
        waitFor { list.childCount == 2 }
        // The rows are keyed by user name; associateBy would let a repeated name overwrite an
        // earlier row, and two rows are expected.
        return page to (0..1).map { list.getChildAt(it) }.associateBy { it.findViewById<TextView>(R.id.tv_focus_name).text.toString() }
    }

    private fun View.button(): TextView = findViewById(R.id.tv_focus_button)

    @Test
    fun followAndFansListsFromTheMeTabShowAndToggleTheViewersRelation() {
        // Mine.follow(a, b) makes a follow b. 10001's fans are 10002 and 10004, and 10001 follows
        // back only 10002.
        Mine.follow("10002", "10001")
        Mine.follow("10001", "10002")
        // 10002 follows 10001 and 10003, and its fans are 10001 and 10005, so both of its header
        // counts read 2.
        Mine.follow("10002", "10003")
        Mine.follow("10004", "10001")
        Mine.follow("10005", "10002")
        // the header's fans count opens my fans list: a fan I follow back shows 已关注, another 回关
        val home = Robolectric.buildActivity(HomeActivity::class.java, HelloRouter.intentOf(app, "/app/home?bottomTab=petMe")).setup().get()
        val (fans, mine) = home.openList(R.id.tv_fans_count, "2 粉丝", R.id.tab_fans_recyclerview)
        assertEquals("已关注", mine.getValue("用户10002").button().text)
        assertEquals("回关", mine.getValue("用户10004").button().text)

        // the fan's page and its fans list: 关注 on a fan of theirs who doesn't follow me
        mine.getValue("用户10002").performClick()
        // Tapping a fan's row starts that user's centre page, which is built here from the
        // recorded intent.
        val center = Robolectric.buildActivity(PetUserCenterActivity::class.java, shadowOf(fans).nextStartedActivity).setup().get()
        val (_, theirFans) = center.openList(R.id.tv_fans_count, "2 粉丝", R.id.tab_fans_recyclerview)
        assertEquals("关注", theirFans.getValue("用户10005").button().text)

        // then its follow list: no button on my own row, 关注 on a user I don't follow
        val (_, rows) = center.openList(R.id.tv_focus_count, "2 关注", R.id.tab_follow_recyclerview)
        // The viewer's own row in someone else's list has no follow button.
        assertEquals(View.GONE, rows.getValue("用户10001").button().visibility)
        val button = rows.getValue("用户10003").button()
        assertEquals("关注", button.text)
        button.performClick()
        waitFor { button.text == "已关注" }
        // The follow made in setup (10002) plus the one just tapped (10003).
        assertEquals(setOf("10002", "10003"), FeedPosts.follows["10001"])

        // someone else's empty list: the prompt only, no recommendations
        val empty = open("/pet/fansList?userId=10004").findViewById<RecyclerView>(R.id.tab_fans_recyclerview)
        waitFor { empty.childCount == 1 }
        assertEquals("TA还没有粉丝", empty.getChildAt(0).findViewById<TextView>(R.id.tv_focus_empty).text)
    }
}
