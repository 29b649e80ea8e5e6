/*
 * Wraps one V2TXLivePlayer made in the constructor and stands in for it wherever a
 * PetMediaLivePlayer is asked for. Play, stop, isPlaying, cache, snapshot, property and audio
 * pause and resume calls pass straight to the SDK and return its code. Video pause and resume,
 * volume, rotation, fill mode, the SurfaceView and TextureView views, and frame, volume and SEI
 * observation answer 0 and leave the SDK untouched. The SDK observer is set once and reads the
 * observer field on every event, so setObserver may come before or after play starts.
 */
package com.hello.pet.media.live.custom.tencent;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.SurfaceView;
import android.view.TextureView;

import com.hello.pet.media.live.PetMediaLiveDef;
import com.hello.pet.media.live.PetMediaLivePlayer;
import com.hello.pet.media.live.PetMediaLivePlayerObserver;
import com.hello.pet.media.live.PetMediaLivePlayerType;
import com.hello.pet.media.live.widget.PetMediaLiveVideoView;
import com.tencent.live2.V2TXLivePlayer;
import com.tencent.live2.V2TXLivePlayerObserver;
import com.tencent.live2.impl.V2TXLivePlayerImpl;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.util.ArrayList;

/**
 * Plays through Tencent's live SDK into the TXCloudVideoView of a PetMediaLiveVideoView. The SDK's
 * connect, first-frame, snapshot and error events are handed to the observer with this player and
 * the SDK's extra info, marked liveType "tencent".
 */
public class TencentMediaLivePlayer extends PetMediaLivePlayer {

    /**
     * Kept only so setRenderView can have the view build its Tencent render view.
     */
    private final Context context;
    private final V2TXLivePlayer livePlayer;
    /**
     * Null until setObserver, and again after onDestroy; the SDK callbacks below drop any event
     * that arrives while it is null.
     */
    private PetMediaLivePlayerObserver petMediaLivePlayerObserver;

    public TencentMediaLivePlayer(Context context) {
        this.context = context;
        livePlayer = new V2TXLivePlayerImpl(context);
        // Only these four SDK events are overridden, so warnings, loading, resolution changes and
        // video frames never reach the observer from this player.
        livePlayer.setObserver(new V2TXLivePlayerObserver() {
            @Override
            public void onConnected(V2TXLivePlayer player, Bundle extraInfo) {
                if (petMediaLivePlayerObserver != null) {
                    // By default the observer hands this on to onInfo.
                    petMediaLivePlayerObserver.onConnected(TencentMediaLivePlayer.this, extraData(extraInfo));
                }
            }

            @Override
            public void onVideoPlaying(V2TXLivePlayer player, boolean firstPlay, Bundle extraInfo) {
                if (petMediaLivePlayerObserver != null) {
                    petMediaLivePlayerObserver.onVideoPlaying(TencentMediaLivePlayer.this, firstPlay, extraData(extraInfo));
                }
            }

            @Override
            public void onSnapshotComplete(V2TXLivePlayer player, Bitmap image) {
                if (petMediaLivePlayerObserver != null) {
                    petMediaLivePlayerObserver.onSnapshotComplete(TencentMediaLivePlayer.this, image);
                }
            }

            @Override
            public void onError(V2TXLivePlayer player, int code, String msg, Bundle extraInfo) {
                if (petMediaLivePlayerObserver != null) {
                    petMediaLivePlayerObserver.onError(TencentMediaLivePlayer.this, code, msg, extraData(extraInfo));
                }
            }
        });
    }

    /**
     * Works on a copy, so the SDK's own bundle is left unchanged; a null bundle gives one holding
     * only liveType, and a liveType the SDK sent is overwritten.
     */
    private static Bundle extraData(Bundle extraInfo) {
        Bundle extraData = extraInfo == null ? new Bundle() : new Bundle(extraInfo);
        extraData.putString("liveType", "tencent");
        return extraData;
    }

    @Override
    public int startLivePlay(String url) {
        return livePlayer.startLivePlay(url);
    }

    @Override
    public int stopPlay() {
        return livePlayer.stopPlay();
    }

    @Override
    public int isPlaying() {
        return livePlayer.isPlaying();
    }

    /**
     * Answers 0 without calling the SDK, so the video keeps playing.
     */
    @Override
    public int pauseVideo() {
        //ignore
        return 0;
    }

    @Override
    public int resumeVideo() {
        //ignore
        return 0;
    }

    @Override
    public int setCacheParams(float minTime, float maxTime) {
        return livePlayer.setCacheParams(minTime, maxTime);
    }

    @Override
    public void setObserver(PetMediaLivePlayerObserver observer) {
        this.petMediaLivePlayerObserver = observer;
    }

    @Override
    public int setPlayoutVolume(int volume) {
        //ignore
        return 0;
    }

    /**
     * The SDK here renders only into a TXCloudVideoView, so this overload and the TextureView one
     * do nothing; the view must come through the PetMediaLiveVideoView overload.
     */
    @Override
    public int setRenderView(SurfaceView view) {
        //ignore
        return 0;
    }

    @Override
    public int setRenderView(TextureView view) {
        //ignore
        return 0;
    }

    /**
     * The view builds its TXCloudVideoView, which the SDK then renders into.
     */
    @Override
    public int setRenderView(PetMediaLiveVideoView view) {
        // Must run before getRenderView, which then holds the Tencent view; the cast on the next
        // line relies on the view having built it for this type.
        view.initRenderView(context, PetMediaLivePlayerType.Tencent);
        return livePlayer.setRenderView((TXCloudVideoView) view.getRenderView());
    }

    @Override
    public int setRenderRotation(PetMediaLiveDef.PetLiveRotation rotation) {
        //ignore
        return 0;
    }

    @Override
    public int setRenderFillMode(PetMediaLiveDef.PetLiveFillMode mode) {
        //ignore
        return 0;
    }

    @Override
    public void showDebugView(boolean showDebugView) {
    }

    @Override
    public int snapshot() {
        return livePlayer.snapshot();
    }

    /**
     * Nothing is turned on, so onRenderVideoFrame never fires from this player.
     */
    @Override
    public int enableObserveVideoFrame(boolean enable, PetMediaLiveDef.PetLivePixelFormat pixelFormat, PetMediaLiveDef.PetLiveBufferType bufferType) {
        return 0;
    }

    @Override
    public int enableVolumeEvaluation(int interval) {
        return 0;
    }

    @Override
    public int enableReceiveSeiMessage(boolean enable, int payloadType) {
        return 0;
    }

    @Override
    public int switchStream(String url) {
        return 0;
    }

    @Override
    public ArrayList<PetMediaLiveDef.PetLiveStreamInfo> getStreamList() {
        // Null, not an empty list, so callers must check before iterating.
        return null;
    }

    @Override
    public int setProperty(String key, Object obj) {
        return livePlayer.setProperty(key, obj);
    }

    /**
     * The same tag that extraData puts under liveType.
     */
    @Override
    public String getProductor() {
        return "tencent";
    }

    @Override
    public int enableObserveAudioFrame(boolean enable) {
        return 0;
    }

    @Override
    public int resumeAudio() {
        return livePlayer.resumeAudio();
    }

    @Override
    public int pauseAudio() {
        return livePlayer.pauseAudio();
    }

    /**
     * Stops the stream; events still on their way no longer reach the observer.
     */
    @Override
    public void onDestroy() {
        // The code stopPlay returns is dropped, since onDestroy returns nothing.
        livePlayer.stopPlay();
        petMediaLivePlayerObserver = null;
    }
}
