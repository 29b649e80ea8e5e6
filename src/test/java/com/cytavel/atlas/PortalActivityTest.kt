/*
 * Launches PortalActivity with the launcher intent and follows the privacy dialog, the deferred
 * start-up work and the hand-off to HomeActivity. launch waits in real time until the
 * Positioning.authority count rises, which marks the end of the start-up work handed to the IO
 * thread. answerPrivacy clicks a button on the latest AlertDialog. Connectivity is set through the
 * ConnectivityManager shadow, and receivers registered for CONNECTIVITY_ACTION are counted to
 * check that the activity adds and removes its receiver. Every controller started is kept in
 * launched so tearDown can destroy those still alive.
 */
package com.cytavel.atlas

import android.app.Application
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.cytavel.advertbundle.ubt.AttributionEventHelper
import com.cytavel.atlas.business.portal.PortalActivity
import com.cytavel.atlas.netapi.AppTcpManager
import com.cytavel.atlas.utils.PrivacyUtils
import com.cytavel.atlas.utils.UserConfigUtils
import com.cytavel.backend.Backend
import com.cytavel.backend.StartEvents
import com.cytavel.bundlelibrary.util.ClientIdUtils
import com.cytavel.hiubt.HiUBT
import com.cytavel.networking.crypto.utils.SecretHelper
import com.cytavel.platform.service.account.AccountServiceStandIn
import com.cytavel.platform.service.account.IAccountService
import com.cytavel.router.HelloRouter
import com.cytavel.transactorlibrary.actionbus.ActionBusProcesser
import com.hello.pet.example.HomeActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PortalActivityTest {

    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * Tests that destroy a controller themselves leave it here, and tearDown filters those out.
     */
    private val launched = mutableListOf<ActivityController<PortalActivity>>()

    @Before
    fun setUp() {
        Backend.reset()
        AttributionEventHelper.getEvents().clear()
        ActionBusProcesser.a().a(false)
        ActionBusProcesser.a().b(false)
    }

    @After
    fun tearDown() {
        launched.filter { !it.get().isDestroyed }.forEach { it.destroy() }
        idle()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!condition() && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            idle()
        }
        assertTrue(condition())
    }

    private fun tracked(eventId: String): Int =
        HiUBT.getInstance().tracked.let { synchronized(it) { it.count { e -> e.eventId == eventId } } }

    private fun launcherIntent(): Intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!

    /** Starts the launcher and waits for the start-up work it hands to the IO thread. */
    private fun launch(): ActivityController<PortalActivity> {
        // Comparing with the count from before this launch lets one test call launch several
        // times.
        val before = tracked("Positioning.authority")
        val controller = Robolectric.buildActivity(PortalActivity::class.java, launcherIntent()).setup()
        launched.add(controller)
        idle()
        waitFor { tracked("Positioning.authority") > before }
        return controller
    }

    private fun answerPrivacy(agree: Boolean) {
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        dialog.getButton(if (agree) DialogInterface.BUTTON_POSITIVE else DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
    }

    /**
     * nextStartedActivity removes the intent it returns, so each call sees the next start. One
     * test calls it once only to consume the first launch's HomeActivity start.
     */
    private fun nextScreen(): String? = shadowOf(app).nextStartedActivity?.component?.className

    private fun connectivityReceivers() =
        shadowOf(app).registeredReceivers.count { it.intentFilter.hasAction(ConnectivityManager.CONNECTIVITY_ACTION) }

    private fun setOnline(online: Boolean) {
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A null active network means offline; otherwise a connected Wi-Fi network is set.
        shadowOf(cm).setActiveNetworkInfo(if (online) ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) else null)
    }

    @Test
    fun firstLaunchAsksForPrivacyAndAcceptingGoesOnWithConsent() {
        launch()
        // Until the dialog is answered, nothing is started and first-open still holds.
        assertNull(nextScreen())
        assertTrue(UserConfigUtils.isFirstOpen(app))

        answerPrivacy(agree = true)
        assertTrue(PrivacyUtils.isAgreed(app))
        // onPrivacyAccepted: a fingerprint for the secret and the long connection with a client id
        assertNotEquals("", SecretHelper.a().fp.fingerprint)
        assertNotEquals("", ClientIdUtils.a(app))
        assertEquals(ClientIdUtils.a(app), AppTcpManager.clientId)
        // the deferred start-up work ran once: first open activated, start event, home
        assertFalse(UserConfigUtils.isFirstOpen(app))
        assertEquals(listOf("market_activate"), AttributionEventHelper.getEvents())
        // Exactly one start event is recorded for the first launch.
        assertEquals(3, StartEvents.events.single().eventType)
        assertEquals(HomeActivity::class.java.name, nextScreen())
    }

    @Test
    fun refusingPrivacyGoesOnWithoutConsentAndIsNotAskedAgain() {
        launch()
        answerPrivacy(agree = false)
        assertFalse(PrivacyUtils.isAgreed(app))
        assertEquals("", ClientIdUtils.a(app))
        assertEquals(HomeActivity::class.java.name, nextScreen())

        launch()
        // The second launch shows no dialog because the refusal is kept, and the client id stays
        // empty.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertEquals(HomeActivity::class.java.name, nextScreen())
        assertEquals("", ClientIdUtils.a(app))
    }

    @Test
    fun laterLaunchShowsSplashRunsStartUpWorkAndReachesHome() {
        launch()
        answerPrivacy(agree = true)
        nextScreen()
        setOnline(false)
        val cameraReports = tracked("Camera.permissions")

        val activity = launch().get()
        // A later launch reports the camera permission once and shows a TextView splash as the
        // content root.
        assertEquals(1, tracked("Camera.permissions") - cameraReports)
        val splash = activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as TextView
        assertEquals("HelloPet", splash.text.toString())
        // Two start events, one for each launch.
        assertEquals(2, StartEvents.events.size)
        assertEquals(HomeActivity::class.java.name, nextScreen())
        // While offline the activity registers one connectivity receiver.
        assertEquals(1, connectivityReceivers())

        // back online: the socket opens once and the receiver goes
        setOnline(true)
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        idle()
        assertTrue(ActionBusProcesser.a().isNetwork)
        assertEquals(0, connectivityReceivers())
    }

    @Test
    fun duplicateLauncherIntentFinishes() {
        val controller = Robolectric.buildActivity(PortalActivity::class.java, launcherIntent())
        // An activity that is not task root finishes at once, with no dialog and no navigation.
        shadowOf(controller.get()).setIsTaskRoot(false)
        controller.setup()
        launched.add(controller)
        idle()
        assertTrue(controller.get().isFinishing)
        assertNull(ShadowDialog.getLatestDialog())
        assertNull(nextScreen())
    }

    @Test
    fun startupTimeUbtLoginLogoutAndDestroy() {
        val reports = tracked("App.startupTime")
        HiUBT.getInstance().a(false)
        val controller = launch()
        // enableUbt turned tracking on; the start-up time is reported once per presenter
        assertEquals(reports + 1, tracked("App.startupTime"))
        controller.pause().resume()
        // Pausing and resuming the same activity adds no second report.
        assertEquals(reports + 1, tracked("App.startupTime"))

        AccountServiceStandIn.login(app, "30001")
        idle()
        // A login through the account service shows up in ActionBusProcesser, and notifyLogout
        // clears it and shows a toast.
        assertTrue(ActionBusProcesser.a().isLogin)
        HelloRouter.getService(IAccountService::class.java)!!.notifyLogout()
        idle()
        assertFalse(ActionBusProcesser.a().isLogin)
        assertEquals("已退出登录", ShadowToast.getTextOfLatestToast())

        setOnline(false)
        val offline = launch()
        assertEquals(1, connectivityReceivers())
        offline.destroy()
        controller.destroy()
        // Destroying both activities removes the offline one's receiver. A login after that leaves
        // isLogin false.
        assertEquals(0, connectivityReceivers())
        AccountServiceStandIn.login(app, "30001")
        idle()
        assertFalse(ActionBusProcesser.a().isLogin)
    }
}
