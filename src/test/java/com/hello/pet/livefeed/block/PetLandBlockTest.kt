/*
 * Robolectric tests of the onboarding (land) block that a signed-out user sees first on the home.
 * signInFromTheLandBlock opens the home through its deep link and checks that the block plays the
 * bundled landing video. It then waits for the guide, taps 投喂 to reach the login screen, signs in
 * there and brings the home back. assertSwitchedToTheRecommendFeed then expects a resumed picture
 * block in place of the land block, with no land service active. The second test marks a new user
 * and turns notifications off, so three alerts must be pressed in order between the sign-in and
 * the switch.
 */
package com.hello.pet.livefeed.block

import com.hello.pet.idleMain
import com.hello.pet.waitFor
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
import com.cytavel.platform.service.account.LoginStandInActivity
import com.cytavel.publicbundle.sp.SPHandle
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

    /**
     * Unlike the other feed tests, pet_land_is_display_key is left unset, so the home starts on
     * the land block.
     */
    @Before
    fun setUp() {
        Backend.reset()
        com.cytavel.dbbundle.accessor.DBAccessor.getInstance().getUserAccessor().clearUser()
    }

    private fun Fragment.all(): List<Fragment> = listOf(this) + childFragmentManager.fragments.flatMap { it.all() }

    /**
     * Returns the first resumed fragment of type T anywhere under the activity, or null.
     */
    private inline fun <reified T : Fragment> FragmentActivity.resumed(): T? =
        supportFragmentManager.fragments.flatMap { it.all() }.filterIsInstance<T>().firstOrNull { it.isResumed }

    /**
     * Each call presses the primary button of the latest dialog, so the alerts must appear one
     * after another.
     */
    private fun pressAlertButton() {
        idleMain()
        ShadowDialog.getLatestDialog().window!!.decorView.findViewById<View>(R.id.pet_alert_primary).performClick()
        idleMain()
    }

    /** The land block, shown to a signed-out user, whose 投喂 opens the login screen: signs in there and comes back. */
    private fun signInFromTheLandBlock(): FragmentActivity {
        // One post gives the recommend feed a picture block to switch to.
        FeedPosts.addPost("20001", "猫", listOf("http://127.0.0.1/a.jpg"))
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("hellopet://router/pet/homepage"))
        val home = Robolectric.buildActivity(HomeActivity::class.java, intent).setup()
        val activity = home.get()
        var land: PetLandLiveBlockFragment? = null
        waitFor { activity.resumed<PetLandLiveBlockFragment>().also { land = it } != null }
        val root = land!!.requireView()
        assertEquals(true, PetConfigService.isAnyLandServiceActive())
        assertEquals("asset:///pet_landing_video.mp4",
            (root.findViewById<com.google.android.exoplayer2.ui.PlayerView>(R.id.pet_player_view).player!!.currentMediaItem!!.localConfiguration!!.uri.toString()))

        // After 2100 ms the guide is shown.
        idleMain(2100)
        assertEquals(View.VISIBLE, root.findViewById<View>(R.id.iv_land_guid).visibility)
        root.findViewById<View>(R.id.ll_fore_feed).performClick()
        // Robolectric records the started intent and does not launch it, so the login activity is
        // built by hand below.
        val login = shadowOf(activity).nextStartedActivity
        assertEquals(LoginStandInActivity::class.java.name, login.component!!.className)
        // The home is paused and stopped, as when the login screen covers it, and restarted after
        // the login button is clicked.
        home.pause().stop()
        Robolectric.buildActivity(LoginStandInActivity::class.java, login).setup().get()
            .findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0).performClick() // 登录
        home.restart().resume()
        idleMain(700)
        return activity
    }

    private fun assertSwitchedToTheRecommendFeed(activity: FragmentActivity) {
        waitFor { activity.resumed<PetPictureBlockFragment>() != null && activity.resumed<PetLandLiveBlockFragment>() == null }
        idleMain(500)
        assertEquals(false, PetConfigService.isAnyLandServiceActive())
    }

    @Test
    fun signingInFromTheOnboardingBlockSwitchesToTheRecommendFeed() {
        assertSwitchedToTheRecommendFeed(signInFromTheLandBlock())
    }

    @Test
    fun newUserFeedsThroughTheOnboardingAlertsAfterSigningInThenSwitchesToTheRecommendFeed() {
        // the host marks a new user who gets the onboarding feed
        SPHandle.get(app, "sp_miaowa_shareinfo").putBoolean("key_is_need_mock_video_land", true)
        // Notifications are turned off in the shadow NotificationManager while the alerts run.
        shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).setNotificationsEnabled(false)
        val activity = signInFromTheLandBlock()
        pressAlertButton() // PetLandFeedingAlert: feed
        pressAlertButton() // PetLandCompleteAlert: done
        pressAlertButton() // PetLandNotificationAlert: open notifications
        assertSwitchedToTheRecommendFeed(activity)
    }
}
