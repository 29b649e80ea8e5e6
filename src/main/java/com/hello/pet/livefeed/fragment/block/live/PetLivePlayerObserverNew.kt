/*
 * Wraps an optional delegate player observer so that each of eight live-player callbacks is logged
 * with the room's catHouseName and then passed on to the delegate. Callers register
 * `playerObserver` with the player, not this class itself. onWarning, onError and
 * onSnapshotComplete log before forwarding, while the other five forward first and log afterwards.
 * onConnected, onRenderVideoFrame and onSnapshotComplete also run the base-class behaviour before
 * doing either. A null delegate gives logging only, and a null roomData prints the name as null.
 */
package com.hello.pet.livefeed.fragment.block.live

import android.graphics.Bitmap
import android.os.Bundle
import android.util.Log
import com.alibaba.fastjson.JSON
import com.hello.pet.livefeed.dataservice.model.BlockRoomData
import com.hello.pet.media.live.PetMediaLiveDef
import com.hello.pet.media.live.PetMediaLivePlayer
import com.hello.pet.media.live.PetMediaLivePlayerObserver
import com.cytavel.publicbundle.logger.Logger

/**
 * 用于视频播放观察者代理，用于处理自己想要关注的方法回调
 */
class PetLivePlayerObserverNew(roomData: BlockRoomData?, delegate: PetMediaLivePlayerObserver?) {
    @Suppress("PropertyName")
    val logTag = "直播信息"
    /**
     * Declared as a var, so whatever object is assigned here at the time the player is set up is
     * the one receiving callbacks. Callbacks not overridden below get the base observer's default
     * behaviour and are neither logged nor forwarded.
     */
    var playerObserver: PetMediaLivePlayerObserver = object : PetMediaLivePlayerObserver() {

        override fun onWarning(player: PetMediaLivePlayer, code: Int, msg: String, extraInfo: Bundle?) {
            Log.d(logTag, "[Player] --${roomData?.catHouseName}-onWarning-Override: player-$player, i-$code, s-$msg")
            delegate?.onWarning(player, code, msg, extraInfo)
        }

        override fun onVideoResolutionChanged(player: PetMediaLivePlayer, width: Int, height: Int) {
            delegate?.onVideoResolutionChanged(player, width, height)
            Log.i(logTag, "[Player] ---${roomData?.catHouseName}---onVideoResolutionChanged: player-$player width-$width height-$height")
        }

        override fun onVideoPlaying(player: PetMediaLivePlayer, firstPlay: Boolean, info: Bundle?) {
            delegate?.onVideoPlaying(player, firstPlay, info)
            Log.i(logTag, "[Player] --${roomData?.catHouseName}----onVideoPlaying: player-$player firstPlay-$firstPlay info-$info")
        }

        override fun onVideoLoading(player: PetMediaLivePlayer, extraInfo: Bundle?) {
            delegate?.onVideoLoading(player, extraInfo)
            Log.i(logTag, "[Player]---- ${roomData?.catHouseName}--onVideoLoading: player-$player, extraInfo-$extraInfo")
        }

        // The Bundle here is non-null, unlike the other callbacks, so the delegate always receives
        // an actual extras object.
        override fun onError(player: PetMediaLivePlayer, code: Int, msg: String, extraInfo: Bundle) {
            Log.e(logTag, "[Player]---${roomData?.catHouseName} onError: player-$player code-$code msg-$msg info-$extraInfo")
            delegate?.onError(player, code, msg, extraInfo)
        }

        override fun onConnected(player: PetMediaLivePlayer?, extraInfo: Bundle?) {
            super.onConnected(player, extraInfo)
            delegate?.onConnected(player, extraInfo)
            // extraInfo is serialised with fastjson for the log line rather than printed with the
            // Bundle's own toString as the other callbacks do.
            Log.d(logTag, "[Player]-${roomData?.catHouseName} onConnected: player-$player, onConnected-${JSON.toJSONString(extraInfo)}")
        }

        // This runs once per rendered frame, so the debug log below is written at frame rate while
        // frames are delivered.
        override fun onRenderVideoFrame(player: PetMediaLivePlayer, frame: PetMediaLiveDef.PetLiveVideoFrame) {
            super.onRenderVideoFrame(player, frame)
            delegate?.onRenderVideoFrame(player, frame)
            Log.d(logTag, "[Player] -${roomData?.catHouseName}--onRenderVideoFrame: player-$player, PetLiveVideoFrame-$frame")
        }

        override fun onSnapshotComplete(player: PetMediaLivePlayer?, snapshot: Bitmap?) {
            super.onSnapshotComplete(player, snapshot)
            // Logs through the shared Logger instead of android.util.Log, and records only whether
            // a bitmap arrived, not the bitmap itself.
            Logger.log(logTag, "[Player]---${roomData?.catHouseName} onSnapshotComplete: player-$player ---${snapshot != null}")
            delegate?.onSnapshotComplete(player, snapshot)
        }


    }
}
