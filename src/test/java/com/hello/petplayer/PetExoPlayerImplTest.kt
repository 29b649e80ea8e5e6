/*
 * Tests PetExoPlayerImpl, a player over ExoPlayer, with a small MP4 read from test resources, and
 * the disk cache in PetVideoCacheInstance. Playback runs on ExoPlayer's thread, so the local
 * waitFor polls while moving Robolectric's clock. Each playback's load or failure is reported as
 * an apm_video_play event in HiUBT's tracked list, which setUp clears along with the backend, and
 * reports() returns those events' fields. The cache test serves the same MP4 from a local HTTP
 * server and sets the free space with ShadowStatFs.
 */
package com.hello.petplayer

import android.app.Application
import android.net.Uri
import android.os.Environment
import android.os.Looper
import com.cytavel.backend.Backend
import com.cytavel.hiubt.HiUBT
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.hello.petplayer.impl.PetExoPlayerImpl
import com.hello.petplayer.impl.PetPlayStatus
import com.hello.petplayer.impl.PetVideoCacheInstance
import com.hello.petplayer.impl.callback.PetPlayListener
import com.hello.petplayer.ubt.PetVideoUbt
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowStatFs
import java.io.File
import java.net.InetSocketAddress
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PetExoPlayerImplTest {

    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * The bytes are read once per test instance; tests either write them to a file or serve them
     * over HTTP.
     */
    private val video = javaClass.getResourceAsStream("/video/tiny.mp4")!!.use { it.readBytes() }

    @Before
    fun setUp() {
        Backend.reset()
        HiUBT.getInstance().tracked.clear()
    }

    /** ExoPlayer plays on its own thread; the main looper (and Robolectric's clock) is moved on while waiting. */
    private fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!condition()) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            // Moves the main looper 20 ms each pass so listener callbacks posted there run. It
            // fails the test, naming what, after 15 seconds.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(2)
        }
    }

    private fun reports() = HiUBT.getInstance().tracked.filter { it.eventId == "apm_video_play" }.map { it.fields }

    @Test
    fun playsPausesSeeksAndEndsAVideoFileReportingItsLoad() {
        val path = File(app.cacheDir, "tiny.mp4").apply { writeBytes(video) }.path
        val info = PetVideoUbt.VideoInfo().apply { videoUrl = path; businessId = "post-1" }
        val player = PetExoPlayerImpl(app, PlayerParams().apply { videoInfo = info })
        val states = mutableListOf<Int>()
        player.setPlayListener(object : PetPlayListener {
            override fun onPlaybackStateChanged(playbackState: Int) {
                states += playbackState
            }
        })
        var prepared = 0
        var completed = 0
        player.setOnPreparedListener { prepared++ }
        player.setOnCompletionListener { completed++ }

        player.setDataSource(path)
        player.setSpeed(1.5f)
        // Speed and volume are applied to the inner ExoPlayer and read back from it.
        assertEquals(1.5f, player.exoPlayer.playbackParameters.speed)
        player.setVolume(0.5f)
        assertEquals(0.5f, player.exoPlayer.volume)
        // The volume leaves the chosen speed as it was.
        assertEquals(1.5f, player.exoPlayer.playbackParameters.speed)
        player.setLooping(true)
        assertEquals(Player.REPEAT_MODE_ONE, player.exoPlayer.repeatMode)
        // Looping maps to REPEAT_MODE_ONE. It is turned off again so playback can end and fire
        // completion once.
        player.setLooping(false)
        player.prepare()
        assertTrue(player.isPrepared)
        player.start()
        waitFor("playing") { player.isPlaying }
        assertEquals(1, prepared)
        // The clip lasts 1000 ms, so the later seek to 600 lands inside it.
        assertEquals(1000L, player.duration)

        val report = reports().first()
        assertEquals(path, report["video_url"])
        assertEquals("post-1", report["business_id"])
        // use_cache_result is 0 for a local file played without preload.
        assertEquals(0, report["use_cache_result"])
        assertTrue((report["load_time"] as Long) >= 0)

        player.pause()
        waitFor("paused") { !player.isPlaying }
        player.seekTo(600)
        // currentPosition reads 600 right after seekTo, with no wait.
        assertEquals(600L, player.currentPosition)
        player.start()
        waitFor("the end") { PetPlayStatus.STATE_ENDED in states }
        // The first two states are buffering, then ready; ended comes later.
        assertEquals(listOf(PetPlayStatus.STATE_BUFFERING, PetPlayStatus.STATE_READY), states.take(2))
        assertEquals(1, completed)

        player.release()
        assertFalse(player.isPrepared)
    }

    @Test
    fun aFailedPlaybackReportsExoPlayersErrorCode() {
        val info = PetVideoUbt.VideoInfo()
        val player = PetExoPlayerImpl(app, PlayerParams().apply { videoInfo = info })
        var error = 0
        // Only the what argument is kept; it carries ExoPlayer's error code.
        player.setOnErrorListener { _, what, _ -> error = what }
        player.setDataSource(File(app.cacheDir, "missing.mp4").path)
        player.prepare()
        waitFor("the error") { error != 0 }

        assertEquals(PlaybackException.ERROR_CODE_IO_FILE_NOT_FOUND, error)
        val report = reports().last()
        // The report stores the code as a string, and its message begins with the code's name.
        assertEquals(error.toString(), report["code"])
        assertTrue((report["error_msg"] as String).startsWith("ERROR_CODE_IO_FILE_NOT_FOUND"))
        player.release()
    }

    @Test
    fun diskCacheNeedsSpaceThenFillsPartlyOrFullyAndIsDeleted() {
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            exchange.sendResponseHeaders(200, video.size.toLong())
            exchange.responseBody.use { it.write(video) }
        }
        server.start()
        val base = "http://127.0.0.1:${server.address.port}"
        val storage = Environment.getExternalStorageDirectory()
        try {
            // Under 3 GiB free: the player is built without the cache and says why.
            ShadowStatFs.registerStats(storage, 1_000_000, 1_000, 1_000)
            PetExoPlayerImpl(app, PlayerParams().apply { usePreload = true; videoInfo = PetVideoUbt.VideoInfo() }).release()
            val lowSpace = reports().single()
            assertEquals("100002", lowSpace["error_code"])
            assertEquals("空间不足", lowSpace["error_msg"])
            assertEquals("0", lowSpace["code"])
            // listFiles is null because no pet_videos folder was created.
            assertNull(File(app.externalCacheDir, "pet_videos").listFiles())

            // 1,000,000 available blocks of 4096 bytes is about 4.1 GB, above the 3 GiB bound, so
            // the cache is used.
            ShadowStatFs.registerStats(storage, 2_000_000, 1_000_000, 1_000_000)
            val played = "$base/played.mp4"
            val player = PetExoPlayerImpl(app, PlayerParams().apply { usePreload = true; videoInfo = PetVideoUbt.VideoInfo() })
            // Status 0 means nothing cached; the reads below give 1 for a whole file and 2 for
            // part of one.
            assertEquals(0, PetVideoCacheInstance.getCacheStatus(played))
            player.setDataSource(played)
            player.prepare()
            // The player loads through the cache (how much of the file depends on when loading stops).
            waitFor("the video in the cache") { PetVideoCacheInstance.getCacheStatus(played) != 0 }
            player.release()

            val cached = "$base/cached.mp4"
            val peeked = "$base/peeked.mp4"
            val factory = PetVideoCacheInstance.createCacheFactory(app, DefaultHttpDataSource.Factory(), null)!!
            // Reads the whole file for one URL and only the first 100 bytes for the other. read
            // may return fewer bytes than asked, so it loops until the count is reached.
            for ((url, bytes) in listOf(cached to video.size, peeked to 100)) {
                val source = factory.createDataSource()
                source.open(DataSpec(Uri.parse(url)))
                var read = 0
                while (read < bytes) read += source.read(ByteArray(bytes), 0, bytes - read)
                source.close()
            }
            assertEquals(1, PetVideoCacheInstance.getCacheStatus(cached))
            assertEquals(2, PetVideoCacheInstance.getCacheStatus(peeked))
            assertEquals(0, PetVideoCacheInstance.getCacheStatus("$base/never.mp4"))

            // start() records whether the video was already cached.
            val again = PetVideoUbt.VideoInfo().apply { videoUrl = cached }
            val replay = PetExoPlayerImpl(app, PlayerParams().apply { usePreload = true; videoInfo = again })
            replay.setDataSource(cached)
            replay.start()
            assertEquals(1, again.useCacheResult)
            replay.release()

            // Deleting removes the folder and returns every URL's status to 0.
            PetVideoCacheInstance.deleteVideoCache()
            assertFalse(File(app.externalCacheDir, "pet_videos").exists())
            assertEquals(0, PetVideoCacheInstance.getCacheStatus(cached))
            // The next playback builds a fresh cache and plays through it.
            val fresh = PetExoPlayerImpl(app, PlayerParams().apply { usePreload = true; videoInfo = PetVideoUbt.VideoInfo() })
            fresh.setDataSource(cached)
            fresh.prepare()
            waitFor("the video in the new cache") { PetVideoCacheInstance.getCacheStatus(cached) != 0 }
            fresh.release()
        } finally {
            // stop(0) shuts the server down without waiting for open exchanges.
            server.stop(0)
        }
    }
}
