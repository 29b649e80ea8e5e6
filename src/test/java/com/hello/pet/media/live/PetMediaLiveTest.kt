/*
 * Checks three pieces of the live player under Robolectric: which player the builder picks, how
 * the Tencent-based player reports events to its observer, and how the video view sets up its
 * render surface. The Tencent test plays from a loopback server socket, then from the same port
 * once it is closed, and records the observer's events in a list that the local waitFor polls. The
 * builder test changes global state (a config value, a marker file and a cached static field) and
 * restores all of it in finally.
 */
package com.hello.pet.media.live

import android.app.Application
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Looper
import android.view.SurfaceHolder
import android.view.SurfaceView
import com.cytavel.configcenterclient.ConfigCenterManager
import com.hello.pet.R
import com.hello.pet.media.live.custom.tencent.TencentMediaLivePlayer
import com.hello.pet.media.live.inter.IPetMediaLiveViewCallback
import com.hello.pet.media.live.widget.PetMediaLiveVideoView
import com.hello.pet.support.config.PetBaseConfig
import com.tencent.rtmp.ui.TXCloudVideoView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.InetAddress
import java.net.ServerSocket

@RunWith(RobolectricTestRunner::class)
class PetMediaLiveTest {

    private val app: Application = RuntimeEnvironment.getApplication()

    /**
     * Runs the main looper and sleeps 5 ms between checks, because player callbacks are posted
     * there. It fails the test, naming what, after 10 seconds.
     */
    private fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
    }

    @Test
    fun builderTakesTencentFromTheLiveConfigAndTheNativePlayerOnceHevcIsMarkedUnsupported() {
        PetBaseConfig.appContext = app
        // In MODE_OLD, with no marker file yet, the builder returns a TencentMediaLivePlayer.
        ConfigCenterManager.getInstance().getConfig("live").put("pet_live_player_mode", PetLivePlayerConfig.MODE_OLD)
        try {
            assertTrue(PetMediaLivePlayerBuilder.createPlayer(app) is TencentMediaLivePlayer)
            // Writing the marker makes isHevcSupported report false, and from then on the builder
            // picks the other player.
            PetLivePlayerConfig.createHevcSupportMarker()
            assertFalse(PetLivePlayerConfig.isHevcSupported())
            // HelloMediaLivePlayer is chosen now; its native library pet-media-live is not in this build.
            val error = assertThrows(LinkageError::class.java) { PetMediaLivePlayerBuilder.createPlayer(app) }
            // The error text must name either the library or the class, whichever the failed load
            // reports.
            assertTrue(error.toString(), error.toString().contains("pet-media-live") || error.toString().contains("HelloMediaLivePlayer"))
        } finally {
            ConfigCenterManager.getInstance().getConfig("live").clear()
            // The marker and the answer it cached would outlive this test in the shared sandbox.
            java.io.File(app.cacheDir, "pet-hevc-support-make").delete()
            // hevcSupported is static, so it is set on a null receiver. Resetting it to null
            // clears the answer cached for the next check.
            PetLivePlayerConfig::class.java.getDeclaredField("hevcSupported").apply { isAccessible = true }.set(null, null)
        }
    }

    @Test
    fun tencentPlayerReportsConnectFirstFrameSnapshotAndErrorToItsObserver() {
        val events = mutableListOf<String>()
        var snapshot: Bitmap? = null
        val view = PetMediaLiveVideoView(app)
        val player = TencentMediaLivePlayer(app)
        player.setRenderView(view)
        // Keeping the last image is what lets renderView.lastFrame stay non-null after stopPlay
        // below.
        player.setProperty("kV2ClearLastImage", false)
        player.setObserver(object : PetMediaLivePlayerObserver() {
            override fun onInfo(player: PetMediaLivePlayer?, extraInfo: Bundle?) {
                events += "info:" + extraInfo?.getString("liveType")
            }

            override fun onFirstFrame(player: PetMediaLivePlayer?, isFirstFrame: Boolean, extraInfo: Bundle?) {
                events += "firstFrame:$isFirstFrame"
            }

            override fun onSnapshot(player: PetMediaLivePlayer?, bmp: Bitmap?) {
                snapshot = bmp
            }

            override fun onError(player: PetMediaLivePlayer?, code: Int, msg: String?, extraInfo: Bundle?) {
                events += "error:$code"
            }
        })
        val renderView = view.renderView as TXCloudVideoView
        // The socket is bound to loopback with a backlog of 5 and never accepts; use closes it
        // when the block ends, and the block returns its port for the later failed play.
        val port = ServerSocket(0, 5, InetAddress.getByName("127.0.0.1")).use { server ->
            assertNotEquals(0, player.startLivePlay("ftp://127.0.0.1/live/cat"))
            // The ftp address just before was refused with a nonzero code, while rtmp on the open
            // port starts with 0.
            assertEquals(0, player.startLivePlay("rtmp://127.0.0.1:${server.localPort}/live/cat"))
            // A snapshot taken before any frame fails with a nonzero code.
            assertNotEquals(0, player.snapshot())
            waitFor("the first frame") { "firstFrame:true" in events }
            // The info event carrying liveType tencent arrives before the first frame, and no
            // other event comes between them.
            assertEquals(listOf("info:tencent", "firstFrame:true"), events)
            // isPlaying returns an Int: 1 while playing, 0 after stop or error.
            assertEquals(1, player.isPlaying())
            assertNotNull(renderView.lastFrame)
            assertEquals(0, player.pauseAudio())
            assertEquals(0, player.resumeAudio())

            // With a frame now shown, the snapshot call returns 0, and the bitmap arrives later
            // through onSnapshot with the frame's width.
            assertEquals(0, player.snapshot())
            waitFor("the snapshot") { snapshot != null }
            assertEquals(renderView.lastFrame.width, snapshot!!.width)

            player.stopPlay()
            assertEquals(0, player.isPlaying())
            assertNotNull(renderView.lastFrame)
            server.localPort
        }

        // Nothing listens on the port any more.
        assertEquals(0, player.startLivePlay("rtmp://127.0.0.1:$port/live/cat"))
        // The wait counts events rather than matching them, so the code of the third event is
        // checked next.
        waitFor("the error") { events.size == 3 }
        assertEquals("error:-2301", events[2])
        assertEquals(0, player.isPlaying())

        // Starting again and destroying at once must add no events: after 300 ms and a looper
        // pass, the list still holds three.
        player.startLivePlay("rtmp://127.0.0.1:$port/live/cat")
        player.onDestroy()
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(3, events.size)
        assertEquals(0, player.isPlaying())
    }

    @Test
    fun helloViewInflatesItsSurfaceAndHandsItsEventsToTheCallback() {
        val view = PetMediaLiveVideoView(app)
        view.initRenderView(app, PetMediaLivePlayerType.Hello)
        view.initRenderView(app, PetMediaLivePlayerType.Hello)
        assertEquals(1, view.childCount)
        val surface = view.findViewById<SurfaceView>(R.id.hello_render_surface)
        assertNull(view.renderView)
        val holder = shadowOf(surface).fakeSurfaceHolder
        val calls = mutableListOf<String>()
        val callback = object : IPetMediaLiveViewCallback {
            override fun onSurfaceReady(holder: SurfaceHolder?, sv: SurfaceView?) {
                calls += "ready:" + (sv === surface)
            }

            override fun onSurfaceDestroy(holder: SurfaceHolder?) {
                calls += "destroy"
            }
        }
        // The surface comes up before a callback is set: setCallback hands it over at once.
        holder.callbacks.toList().forEach { it.surfaceCreated(holder) }
        view.setCallback(callback)
        holder.callbacks.toList().forEach { it.surfaceDestroyed(holder) }
        // Once the surface is gone (the app went to the background), a callback set again is not told it is ready.
        view.setCallback(callback)
        assertEquals(listOf("ready:true", "destroy"), calls)

        val tencentView = PetMediaLiveVideoView(app)
        tencentView.initRenderView(app, PetMediaLivePlayerType.Tencent)
        assertTrue(tencentView.renderView is TXCloudVideoView)
        assertSame(tencentView.renderView, tencentView.getChildAt(0))
    }
}
