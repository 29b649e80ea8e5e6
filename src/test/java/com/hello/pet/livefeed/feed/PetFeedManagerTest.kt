/*
 * Drives the home page's live block under Robolectric to check feeding a cat house with coins and
 * sharing it. setUp resets the backend and the feed manager's loaded state, opens a local socket
 * that accepts and drops connections so the house's stream address has a listener, and logs in
 * user 10001. liveBlock builds HomeActivity from a deep link and waits for a resumed
 * PetLiveBlockFragmentNew that has its house detail and has hidden its loading view. Each test
 * then presses buttons through click, to get past the click guards, and reads the outcome from the
 * latest shown dialog, the latest toast or the Coins ledger.
 */
package com.hello.pet.livefeed.feed

import com.hello.pet.installWeChat
import com.hello.pet.waitFor
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.RadioGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.cytavel.backend.Backend
import com.cytavel.backend.CatHouses
import com.cytavel.backend.Coins
import com.cytavel.platform.service.account.AccountServiceStandIn
import com.hello.pet.R
import com.hello.pet.example.HomeActivity
import com.hello.pet.livefeed.fragment.block.PetLiveBlockFragmentNew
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.net.ServerSocket
import java.time.Duration

/** Feeding a cat with coins and sharing a cat house, from the live block's buttons. */
@RunWith(RobolectricTestRunner::class)
class PetFeedManagerTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Port 0 lets the system pick a free port. The stream address added in setUp points at this
     * socket, and tearDown closes it, which also ends the accept thread.
     */
    private val streamServer = ServerSocket(0)

    @Before
    fun setUp() {
        Backend.reset()
        // The manager is reached statically and through getInstance, so its state outlives a
        // single test. The feeding flag and the reflected fields below are put back before each
        // test.
        PetFeedManager.setFeeding(false)
        // a new session, as in a new process: the manager keeps its feed config once loaded
        listOf("started" to false, "backendConfig" to null, "configMap" to null, "shareText" to "10").forEach { (name, value) ->
            PetFeedManager::class.java.getDeclaredField(name).apply { isAccessible = true }.set(PetFeedManager.getInstance(), value)
        }
        // Accepts and drops connections so a player dialing the stream finds a listener.
        // runCatching swallows the exception accept throws once the socket closes, and the loop
        // then ends; as a daemon thread it cannot keep the JVM alive.
        Thread { while (!streamServer.isClosed) runCatching { streamServer.accept() } }.apply { isDaemon = true }.start()
        // Gives house h1 a single stream on the local socket; liveBlock waits for this house's
        // block.
        CatHouses.house("h1", "橘猫小屋").streams.add("rtmp://127.0.0.1:${streamServer.localPort}/live/h1")
        AccountServiceStandIn.login(app, "10001")
    }

    @After
    fun tearDown() = streamServer.close()

    /**
     * Collects a fragment and all of its nested child fragments depth-first, because the live
     * block sits inside other fragments.
     */
    private fun Fragment.all(): List<Fragment> = listOf(this) + childFragmentManager.fragments.flatMap { it.all() }

    /** The home's live block of h1, playing, with its detail loaded. */
    private fun liveBlock(): View {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("hellopet://router/pet/homepage"))
        val activity = Robolectric.buildActivity(HomeActivity::class.java, intent).setup().get()
        var block: PetLiveBlockFragmentNew? = null
        // block is looked up again on every poll because the resumed fragment may not exist yet on
        // early polls. The wait ends only when both its liteInfo and the hidden loading view hold.
        waitFor(5000) {
            block = activity.supportFragmentManager.fragments.flatMap { it.all() }
                .filterIsInstance<PetLiveBlockFragmentNew>().firstOrNull { it.isResumed }
            block?.fetchCurrentBlockData()?.catHouseDetail?.liteInfo != null &&
                block!!.requireView().findViewById<View>(R.id.iv_pet_live_loading).visibility == View.GONE
        }
        return block!!.requireView()
    }

    /**
     * Only a dialog that is still showing counts, so a dismissed latest dialog reads as null.
     */
    private fun shownDialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    private fun alertTitle(): String? = shownDialog()?.findViewById<TextView>(R.id.pet_alert_title)?.text?.toString()

    /** Clicks a button of the live block, past the click guards (one click a second). */
    private fun click(root: View, id: Int) {
        // Both the wall clock and the main looper's clock move 1100 ms, so more than a second has
        // passed since the last click whichever clock a guard reads.
        Thread.sleep(1100)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
        root.findViewById<View>(id).performClick()
    }

    @Test
    fun firstFeedGoesAtOnceThenThroughTheFeedAlertAndABusyFeederShowsFeeding() {
        // With 25 coins, the first 10 g feed leaves 15, and the second feed later brings the
        // balance to 5.
        Coins.balances["10001"] = 25
        val root = liveBlock()
        click(root, R.id.ll_feed)
        waitFor(5000) { alertTitle() == "投喂成功" }
        assertEquals(listOf("h1" to 10), Coins.feedOrders.map { it.houseId to it.grams })
        assertEquals(15, Coins.balance("10001"))
        assertEquals("已投喂10g猫粮，剩余爱心币15", shownDialog()!!.findViewById<TextView>(R.id.pet_alert_detail).text.toString())
        shownDialog()!!.findViewById<View>(R.id.pet_alert_primary).performClick()
        // the first feeding of a user with no subscription subscribes the house: the 订阅 page lists it
        val subscribed = androidx.fragment.app.FragmentManager.findFragment<Fragment>(root).requireActivity().supportFragmentManager.fragments
            .flatMap { it.all() }.filterIsInstance<com.hello.pet.livefeed.fragment.tab.PetBlockListFragment>().single { !it.isResumed }
        waitFor(5000) { subscribed.requireView().findViewById<androidx.viewpager2.widget.ViewPager2>(R.id.vp_feed_list).adapter!!.itemCount == 1 }
        assertEquals(View.GONE, root.findViewById<View>(R.id.tv_live_subscribe).visibility)

        // With h1 marked busy, the feed alert comes first, and confirming it ends in the 正在投喂
        // title instead of success.
        Coins.busyFeeders.add("h1")
        click(root, R.id.ll_feed)
        waitFor(5000) { alertTitle() == "投喂猫粮" }
        shownDialog()!!.findViewById<View>(R.id.pet_alert_primary).performClick()
        waitFor(5000) { alertTitle() == "正在投喂" }
        // Statuses are listed in order placed: 4 for the first order, 2 for the busy one. The
        // balance of 15 - 10 = 5 shows the busy order was still charged.
        assertEquals(listOf(4, 2), Coins.feedOrders.map { it.status })
        assertEquals(5, Coins.balance("10001"))
    }

    @Test
    fun feedingWhenTheServerHasEndedTheSessionSaysSo() {
        val root = liveBlock()
        // Clearing the server's sessions makes the next feed request fail as logged out, which
        // shows as a toast rather than a dialog.
        com.cytavel.backend.Accounts.sessions.clear()
        click(root, R.id.ll_feed)
        waitFor(5000) { ShadowToast.getTextOfLatestToast() == "登录已失效" }
    }

    @Test
    fun tooFewCoinsOpensTheRechargeAlertWhosePaymentStaysUnpaid() {
        // 5 coins is below the 10 a feed takes in the first test, so confirming the feed alert
        // opens the recharge alert and places no order.
        Coins.balances["10001"] = 5
        // The apply's name and its last text form the recharge detail line, joined as name：text.
        Coins.supportApplies.add(Coins.SupportApply("a1", "流浪猫之家", 100, "10", "缺粮中"))
        val root = liveBlock()
        click(root, R.id.ll_feed)
        waitFor(5000) { alertTitle() == "投喂猫粮" }
        shownDialog()!!.findViewById<View>(R.id.pet_alert_primary).performClick()
        waitFor(5000) { shownDialog()?.findViewById<RadioGroup>(R.id.pet_alert_products) != null }
        assertTrue(Coins.feedOrders.isEmpty())
        assertEquals(5, Coins.balance("10001"))
        val recharge = shownDialog()!!
        assertEquals("流浪猫之家：缺粮中", recharge.findViewById<TextView>(R.id.pet_alert_detail).text.toString())
        val products = recharge.findViewById<RadioGroup>(R.id.pet_alert_products)
        assertEquals(listOf("60爱心币 ¥6", "300爱心币 ¥30"), (0 until products.childCount).map { (products.getChildAt(it) as TextView).text.toString() })
        // Tapping pay only shows a toast; the dialog stays open and the balance stays at 5.
        recharge.findViewById<View>(R.id.pet_alert_primary).performClick()
        assertEquals("暂不支持支付，充值未完成", ShadowToast.getTextOfLatestToast())
        assertTrue(recharge.isShowing)
        assertEquals(5, Coins.balance("10001"))
    }

    @Test
    fun shareOffersTheServersRewardTellsThatWeChatIsMissingThenSendsTheCatHouseLinkToMoments() {
        val root = liveBlock()
        click(root, R.id.ll_share_earn_money)
        waitFor(5000) { shownDialog()?.findViewById<View>(R.id.pet_alert_share_friend) != null }
        // The reward shown is the server's value, 5, formatted into the string resource.
        assertEquals(app.getString(R.string.pet_alert_share_reward, "5"), shownDialog()!!.findViewById<TextView>(R.id.pet_alert_message).text.toString())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        shownDialog()!!.findViewById<View>(R.id.pet_alert_share_friend).performClick()
        // Without WeChat installed, tapping share ends in a toast, and the next check shows no
        // dialog is left showing.
        waitFor(5000) { ShadowToast.getTextOfLatestToast() == "您还没有安装微信" }
        assertTrue(shownDialog() == null)

        installWeChat(0x25020500)
        click(root, R.id.ll_share_earn_money)
        waitFor(5000) { shownDialog()?.findViewById<View>(R.id.pet_alert_share_moments) != null }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        shownDialog()!!.findViewById<View>(R.id.pet_alert_share_moments).performClick()
        // The page address is read from the extra the WeChat SDK puts on the intent it starts. It
        // must carry this user's id and share type 3.
        val link = shadowOf(app).nextStartedActivity.getStringExtra("_wxwebpageobject_webpageUrl")!!
        assertTrue(link, link.startsWith("https://m.company.example/pet/share?shareUserId=10001&shareType=3&"))
    }
}
