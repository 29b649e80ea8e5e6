/*
 * Exercises the user-center page in two places: as the "petMe" tab of HomeActivity opened by deep
 * link, and as PetUserCenterActivity for another user. The page's content is built from the
 * backend objects Accounts, Mine, CatHouses and Circle. Pages are driven through taps, local
 * broadcasts, tab selection, pull-to-refresh, the connectivity shadow and the app's alert dialogs.
 * The tests then read back the page's text and view visibility, the follow and block state, and
 * the badges held by BottomTabServiceStandIn. setUp clears the caches and router state that
 * survive between tests, because several checks depend on the page loading fresh.
 */
package com.pet.virtual.main

import com.hello.pet.idleMain
import com.hello.pet.waitFor
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.cytavel.backend.Accounts
import com.cytavel.backend.Backend
import com.cytavel.backend.CatHouses
import com.cytavel.backend.Circle
import com.cytavel.backend.FeedPosts
import com.cytavel.backend.Mine
import com.cytavel.dbbundle.accessor.DBAccessor
import com.cytavel.platform.service.account.AccountServiceStandIn
import com.cytavel.platform.service.bottomtab.BottomTabServiceStandIn
import com.cytavel.router.HelloRouter
import com.google.android.material.tabs.TabLayout
import com.hello.pet.R
import com.hello.pet.example.HomeActivity
import com.hello.pet.support.cache.PetDataCache
import com.scwang.smart.refresh.layout.SmartRefreshLayout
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
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PetUserCenterTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * These PetDataCache entries persist across tests: a cached user would show a nickname before
     * any load, and a stored fans count would change the badge tests.
     */
    private val cacheKeys = listOf("pet_userinfo_cache_key", "pet_cathouse_info_key", "fans_userinfo_tab_count", "fans_tab_prompt_clear_Count", "fans_userinfo_prompt")

    @Before
    fun setUp() {
        Backend.reset()
        DBAccessor.getInstance().getUserAccessor().clearUser()
        cacheKeys.forEach { PetDataCache.INSTANCE.remove(it) }
        BottomTabServiceStandIn.badges.clear()
        HelloRouter.requestedPaths.clear()
        // the 我的 tab service resolves the user-relation service once: make it with this test's
        HelloRouter.reset()
        // the onboarding block is done, so the home's feed tab stays quiet
        com.cytavel.publicbundle.sp.SPHandle.get(app, "pet_land_sp").putBoolean("pet_land_is_display_key", true)
        // The nicknames the pages are expected to show for the two users used throughout.
        Accounts.user("10001").nickname = "小明"
        Accounts.user("20001").nickname = "阿花"
    }

    /**
     * Depth-first list of this fragment and every fragment nested under it, because the tab pages
     * sit inside the user-center fragment's child manager.
     */
    private fun Fragment.all(): List<Fragment> = listOf(this) + childFragmentManager.fragments.flatMap { it.all() }

    private inline fun <reified T : Fragment> FragmentActivity.find(): T? =
        supportFragmentManager.fragments.flatMap { it.all() }.filterIsInstance<T>().firstOrNull { it.isResumed && it.view != null }

    private fun home(tab: String = "petMe"): HomeActivity =
        Robolectric.buildActivity(HomeActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("hellopet://router/app/home?bottomTab=$tab"))).setup().get()

    private fun page(userId: String): FragmentActivity =
        Robolectric.buildActivity(PetUserCenterActivity::class.java, Intent(app, PetUserCenterActivity::class.java).putExtra("userId", userId)).setup().get()

    private fun FragmentActivity.text(id: Int): String = findViewById<TextView>(id).text.toString()

    private fun online(connected: Boolean) {
        val manager = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A null active network reads as offline; otherwise a connected Wi-Fi network is reported.
        shadowOf(manager).setActiveNetworkInfo(if (connected) org.robolectric.shadows.ShadowNetworkInfo.newInstance(
            android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED) else null)
    }

    private fun clickDialogPrimary() {
        // Clicks the primary button of the most recently shown dialog, so the dialog has to be
        // showing before this is called.
        ShadowDialog.getLatestDialog().window!!.decorView.findViewById<View>(R.id.pet_alert_primary).performClick()
    }

    @Test
    fun ownTabShowsHeaderPanelAndTabsLoggedOutGoesToLoginOfflineShowsTheCacheAndReloads() {
        home()
        // Without a login, opening the home screen on the user tab asks the router for the login
        // page.
        assertEquals(listOf("/user/login"), HelloRouter.requestedPaths)

        AccountServiceStandIn.login(app, "10001")
        // Mine.follow's first user follows the second, so 20001 becomes 10001's one fan.
        Mine.follow("20001", "10001")
        CatHouses.house("h1", "橘猫小屋").subscribers.add("10001")
        val activity = home()
        waitFor { activity.find<PetUserCenterFragment>() != null && activity.text(R.id.tv_user_nickname) == "小明" }
        assertEquals("1 粉丝", activity.text(R.id.tv_fans_count))
        assertEquals("编辑资料", activity.text(R.id.tv_user_action))
        assertTrue(activity.text(R.id.tv_cathouse_support).contains("我支持的猫屋 1 个"))
        val tabs = activity.findViewById<TabLayout>(R.id.rl_tab_layout)
        assertEquals(listOf("猫友圈", "关爱记录", "订阅"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.iv_mine_setting).visibility)

        online(false)
        // The cache keys are not cleared mid-test, so this offline page can show the nickname
        // cached by the page loaded just before.
        val offline = home()
        // The lookup is scoped to the disconnected group because a nickname view with the same id
        // also exists elsewhere in the page.
        val cached = { offline.findViewById<View>(R.id.rl_user_info_group_dis).findViewById<TextView>(R.id.tv_user_nickname).text.toString() }
        waitFor { offline.find<PetUserCenterFragment>() != null && cached() == "小明" }
        // Offline, the disconnected group is shown and the pull-to-refresh layout is hidden.
        assertEquals(View.VISIBLE, offline.findViewById<View>(R.id.rl_group_disconnected).visibility)
        assertEquals(View.GONE, offline.findViewById<View>(R.id.rl_userinfo_refreshView).visibility)
        online(true)
        // back online, a double tap on the tab refreshes the page built offline
        offline.select("petMe")
        offline.findViewById<View>(R.id.rl_error_reload).performClick()
        waitFor { offline.findViewById<View>(R.id.rl_group_connected).visibility == View.VISIBLE }
        // the reload fills the cat-house panel too
        val panel = offline.findViewById<View>(R.id.rl_user_catinfo_group)
        waitFor { panel.findViewById<TextView>(R.id.tv_cathouse_support).text.contains("我支持的猫屋 1 个") }
    }

    @Test
    fun anotherUsersPageFollowsAndUnfollowsAfterConfirming() {
        AccountServiceStandIn.login(app, "10001")
        val activity = page("20001")
        waitFor { activity.text(R.id.tv_user_nickname) == "阿花" && activity.text(R.id.tv_user_action) == "关注" }
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.iv_mine_more).visibility)

        // The first tap follows at once, with no confirmation, and the fans count goes from 0 to
        // 1.
        activity.findViewById<View>(R.id.tv_user_action).performClick()
        waitFor { activity.text(R.id.tv_user_action) == "已关注" }
        assertTrue(FeedPosts.isFollowing("10001", "20001"))
        assertEquals("1 粉丝", activity.text(R.id.tv_fans_count))

        activity.findViewById<View>(R.id.tv_user_action).performClick()
        idleMain()
        // A second tap only opens a confirmation dialog; until its primary button is pressed, the
        // user is still followed.
        assertTrue(FeedPosts.isFollowing("10001", "20001"))
        clickDialogPrimary()
        waitFor { activity.text(R.id.tv_user_action) == "关注" }
        assertFalse(FeedPosts.isFollowing("10001", "20001"))
        assertEquals("0 粉丝", activity.text(R.id.tv_fans_count))
    }

    @Test
    fun refreshByBroadcastTabDoubleTapPullAndAccountSwitch() {
        AccountServiceStandIn.login(app, "10001")
        val activity = home()
        waitFor { activity.find<PetUserCenterFragment>() != null && activity.text(R.id.tv_user_nickname) == "小明" }

        Accounts.user("10001").nickname = "小明2"
        // The page listens for this local broadcast and reloads the user info when it arrives.
        LocalBroadcastManager.getInstance(app).sendBroadcast(Intent("com.hello.pet.update.userinfo"))
        waitFor { activity.text(R.id.tv_user_nickname) == "小明2" }

        Mine.follow("20001", "10001")
        // Selecting the tab that is already shown reloads the page, which picks up the new fan.
        activity.select("petMe")
        waitFor { activity.text(R.id.tv_fans_count) == "1 粉丝" }

        Accounts.user("10001").introduction = "爱猫"
        activity.findViewById<SmartRefreshLayout>(R.id.rl_userinfo_refreshView).autoRefresh()
        waitFor { activity.text(R.id.tv_user_desc) == "爱猫" }

        // After the account switch, leaving the tab and coming back loads the page for the new
        // user.
        AccountServiceStandIn.login(app, "20001")
        activity.select("petHome")
        activity.select("petMe")
        waitFor { activity.text(R.id.tv_user_nickname) == "阿花" }
    }

    @Test
    fun blockAndUnblockThroughTheSheetAndItsConfirmation() {
        AccountServiceStandIn.login(app, "10001")
        // 10001 already follows 20001, so the page first shows the followed state.
        Mine.follow("10001", "20001")
        Circle.addPost("20001", "晒猫")
        val activity = page("20001")
        waitFor { activity.text(R.id.tv_user_action) == "已关注" }

        activity.findViewById<View>(R.id.iv_mine_more).performClick()
        idleMain()
        // The first primary click chooses block in the sheet and the second confirms it; blocking
        // also ends the follow, as asserted below.
        clickDialogPrimary()
        idleMain()
        clickDialogPrimary()
        waitFor { activity.text(R.id.tv_user_action) == "解除屏蔽" }
        assertTrue("20001" in Mine.blocks["10001"].orEmpty())
        assertFalse(FeedPosts.isFollowing("10001", "20001"))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.cl_shield_circle).visibility)
        // the session lapses: a pull reloads the moments, not the user info, and they stay behind the shield
        val circle = activity.find<TabMomentsFragment>()!!.circleFragment!!.getCircleAdapter()
        val shown = circle.itemCount
        Circle.addPost("20001", "又晒猫")
        DBAccessor.getInstance().getUserAccessor().clearUser()
        activity.findViewById<SmartRefreshLayout>(R.id.rl_userinfo_refreshView).autoRefresh()
        // A larger item count shows that the pull reloaded the moments list even without a
        // logged-in user.
        waitFor { circle.itemCount > shown }
        // The moments fragment's content stays hidden while the shield is up.
        assertEquals(View.GONE, activity.find<TabMomentsFragment>()!!.requireView().findViewById<View>(R.id.fl_fragment).visibility)
        AccountServiceStandIn.login(app, "10001")

        activity.findViewById<View>(R.id.iv_mine_more).performClick()
        idleMain()
        // Unblocking takes a single primary click, one fewer than blocking.
        clickDialogPrimary()
        waitFor { activity.text(R.id.tv_user_action) == "关注" }
        assertTrue(Mine.blocks["10001"].isNullOrEmpty())
        waitFor { activity.findViewById<View>(R.id.cl_shield_circle).visibility == View.GONE }
    }

    @Test
    fun newFansSetTheBadgeUntilTheTabIsOpenedAndAMalformedCountIsDropped() {
        AccountServiceStandIn.login(app, "10001")
        Mine.follow("20001", "10001")
        Mine.follow("30001", "10001")
        val activity = home("petHome")
        // Two fans not yet seen set a badge count of 2 on the "petMe" tab.
        waitFor { BottomTabServiceStandIn.badges["petMe"] == 2 }

        activity.select("petMe")
        // Gives delayed work started by opening the tab time to run before the badge and cache are
        // checked.
        idleMain(2500)
        assertEquals(null, BottomTabServiceStandIn.badges["petMe"])
        // The cleared count is kept as the string "2".
        assertEquals("2", PetDataCache.INSTANCE.getString("fans_tab_prompt_clear_Count", ""))
        // the two fans are reported as seen: not announced again, and a third counts alone
        waitFor { Mine.seenFans["10001"]?.size == 2 }
        home("petHome")
        idleMain(500)
        assertEquals(null, BottomTabServiceStandIn.badges["petMe"])
        Mine.follow("40001", "10001")
        home("petHome")
        // Only the new fan counts, so the badge is 1 rather than 3.
        waitFor { BottomTabServiceStandIn.badges["petMe"] == 1 }

        // a count that is not a number is dropped on opening the tab, the last cleared count stays
        val cleared = PetDataCache.INSTANCE.getString("fans_tab_prompt_clear_Count", "")
        // A stored tab count that isn't a number is removed when the tab opens, leaving the last
        // cleared count as it was.
        PetDataCache.INSTANCE.put("fans_userinfo_tab_count", "x")
        activity.select("petHome")
        activity.select("petMe")
        assertEquals("", PetDataCache.INSTANCE.getString("fans_userinfo_tab_count", ""))
        assertEquals(cleared, PetDataCache.INSTANCE.getString("fans_tab_prompt_clear_Count", ""))
    }

    @Test
    fun momentsTabShowsPostsTheBlockedNoticeAndThePublishButtonOnYourOwnEmptyProfile() {
        AccountServiceStandIn.login(app, "10001")
        Circle.addPost("20001", "晒猫")
        val other = page("20001")
        waitFor { other.find<TabMomentsFragment>() != null && other.findViewById<View>(R.id.fl_fragment).visibility == View.VISIBLE }
        // The other user has a post, so the empty-moments notice stays hidden.
        assertEquals(View.GONE, other.findViewById<View>(R.id.cl_no_circle).visibility)
        // the tab pages go with the page's fragment
        other.supportFragmentManager.beginTransaction().remove(other.find<PetUserCenterFragment>()!!).commitNow()
        assertEquals(null, other.find<TabMomentsFragment>())

        val own = home()
        // The logged-in user has no posts, so the own profile shows the empty notice.
        waitFor { own.find<TabMomentsFragment>()?.view?.findViewById<View>(R.id.cl_no_circle)?.visibility == View.VISIBLE }
        val moments = own.find<TabMomentsFragment>()!!.requireView()
        // The publish button appears in the empty notice on one's own profile.
        assertEquals(View.VISIBLE, moments.findViewById<View>(R.id.btn_publish).visibility)
        assertEquals("发布首条猫友圈，分享在街猫的有趣瞬间", moments.findViewById<TextView>(R.id.tv_no_circle_tip).text.toString())
    }
}
