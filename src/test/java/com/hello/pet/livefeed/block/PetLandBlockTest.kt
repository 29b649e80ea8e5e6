package com.hello.pet.livefeed.block

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.cytavel.backend.Backend
import com.cytavel.backend.FeedPosts
import com.cytavel.platform.service.account.AccountServiceStandIn
import com.cytavel.router.HelloRouter
import com.hello.pet.R
import com.hello.pet.example.HomeActivity
import com.hello.pet.livefeed.fragment.block.PetLandLiveBlockFragment
import com.hello.pet.livefeed.fragment.block.PetPictureBlockFragment
import com.hello.pet.support.service.land.PetConfigService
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
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PetLandBlockTest {

    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        Backend.reset()
        com.cytavel.dbbundle.accessor.DBAccessor.getInstance().getUserAccessor().clearUser()
    }

    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun waitUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 8000
        while (!condition() && System.currentTimeMillis() < end) {
            idle(50)
            Thread.sleep(10)
        }
        assertTrue(condition())
    }

    private fun Fragment.all(): List<Fragment> = listOf(this) + childFragmentManager.fragments.flatMap { it.all() }

    private inline fun <reified T : Fragment> FragmentActivity.resumed(): T? =
        supportFragmentManager.fragments.flatMap { it.all() }.filterIsInstance<T>().firstOrNull { it.isResumed }

    private fun pressAlertButton() {
        idle()
        ShadowDialog.getLatestDialog().window!!.decorView.findViewById<View>(R.id.pet_alert_primary).performClick()
        idle()
    }

    @Test
    fun onboardingBlockGuidesFeedsAfterLoginThenSwitchesToTheRecommendFeed() {
        FeedPosts.addPost("20001", "猫", listOf("http://127.0.0.1/a.jpg"))
        shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).setNotificationsEnabled(false)
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("hellopet://router/pet/homepage"))
        val activity = Robolectric.buildActivity(HomeActivity::class.java, intent).setup().get()
        var land: PetLandLiveBlockFragment? = null
        waitUntil { activity.resumed<PetLandLiveBlockFragment>().also { land = it } != null }
        val root = land!!.requireView()
        assertEquals(true, PetConfigService.isAnyLandServiceActive())
        assertEquals("asset:///pet_landing_video.mp4",
            (root.findViewById<com.google.android.exoplayer2.ui.PlayerView>(R.id.pet_player_view).player!!.currentMediaItem!!.localConfiguration!!.uri.toString()))

        idle(2100)
        assertEquals(View.VISIBLE, root.findViewById<View>(R.id.iv_land_guid).visibility)
        HelloRouter.requestedPaths.clear()
        root.findViewById<View>(R.id.ll_fore_feed).performClick()
        assertEquals(listOf("/user/login"), HelloRouter.requestedPaths)

        AccountServiceStandIn.login(app, "10001")
        idle(700)
        root.findViewById<View>(R.id.ll_fore_feed).performClick()
        pressAlertButton() // PetLandFeedingAlert: feed
        pressAlertButton() // PetLandCompleteAlert: done
        pressAlertButton() // PetLandNotificationAlert: open notifications
        waitUntil { activity.resumed<PetPictureBlockFragment>() != null && activity.resumed<PetLandLiveBlockFragment>() == null }
        idle(500)
        assertEquals(false, PetConfigService.isAnyLandServiceActive())
    }
}
