/*
 * Plays one video URL full screen. start puts the URL into the intent, and onCreate reads it back,
 * closing at once when it is null or empty. onCreate then fills the tracking info, builds the
 * player from PlayerParams, attaches its ExoPlayer to the layout's PlayerView and prepares the
 * source. onPause pauses that same player and onDestroy releases it.
 */
package com.pet.circle.main

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.google.android.exoplayer2.ui.PlayerView
import com.hello.pet.R
import com.hello.petplayer.IPlayer
import com.hello.petplayer.PlayerParams
import com.hello.petplayer.impl.PetExoPlayerImpl
import com.hello.petplayer.ubt.PetVideoUbt
import com.cytavel.routerprotocol.service.pet.config.PetAbConfigConstants

class PetCircleVideoActivity : AppCompatActivity() {

    private var player: IPlayer? = null
    /**
     * Tracking data passed both into PlayerParams and to setVideoInfo, so both see one object.
     */
    private var videoInfo = PetVideoUbt.VideoInfo()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.pet_circle_video_activity)

        val url = intent.getStringExtra(
            KEY_URL
        )
        // TextUtils.isEmpty is true for null too, so past this check url is non-null, which the
        // url!! below relies on.
        if (TextUtils.isEmpty(url)) {
            finish()
            return
        }

        findViewById<ImageView>(R.id.imageClose).setOnClickListener {
            onCloseClicked()
        }

        // Records the cache A/B flag as 1 or 0. usePreload below reads the same flag.
        if (PetAbConfigConstants.isVideoCacheEnabled()) {
            videoInfo.abCacheHitResult = 1
        }
        else {
            videoInfo.abCacheHitResult = 0
        }
        videoInfo.videoUrl = url;
        videoInfo.isPreloaded = true;
        videoInfo.typeName = "全屏播放器";

        val params = PlayerParams().apply {
            useOkHttp = false
            useCache = true
            // Preloading follows the same A/B flag recorded in abCacheHitResult above, while
            // caching is always on.
            usePreload = PetAbConfigConstants.isVideoCacheEnabled()
            playWhenReady = true
            videoInfo = this@PetCircleVideoActivity.videoInfo
        }
        player = PetExoPlayerImpl(this, params)
        player?.setVideoInfo(videoInfo)

        findViewById<PlayerView>(R.id.playerView).apply {
            // Inside apply, plain `player` is PlayerView.player, so the activity field must be
            // qualified. The safe call leaves the view without a player when the activity has
            // none.
            player = this@PetCircleVideoActivity.player?.getExoPlayer()
        }

        player?.let {
            it.setDataSource(url!!)
            it.prepare()
        }
    }

    private fun onCloseClicked() {
        // Close behaves like the back key.
        onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Frees the player built in onCreate; it is null here if onCreate finished early on an
        // empty URL.
        player?.release()
    }

    override fun onPause() {
        super.onPause()
        player?.pause()
    }

    companion object {
        private const val KEY_URL = "key_url"

        /**
         * Puts the URL under KEY_URL, the key onCreate reads back.
         */
        fun start(
            context: Context,
            url: String
        ) {
            val intent = Intent(
                context, PetCircleVideoActivity::class.java
            ).apply {
                putExtra(KEY_URL, url)
            }

            context.startActivity(
                intent
            )
        }
    }
}
