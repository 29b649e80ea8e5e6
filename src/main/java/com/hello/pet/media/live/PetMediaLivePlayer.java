package com.hello.pet.media.live;

import android.view.SurfaceView;
import android.view.TextureView;

import com.hello.pet.media.live.widget.PetMediaLiveVideoView;

import java.util.ArrayList;

/**
 * A live stream player, whichever engine plays it (see PetMediaLivePlayerBuilder). The int results
 * are 0 for success; events reach the PetMediaLivePlayerObserver set with setObserver.
 */
public abstract class PetMediaLivePlayer {

    public abstract int startLivePlay(String url);

    public abstract int stopPlay();

    /**
     * 1 while a stream is being played, 0 otherwise.
     */
    public abstract int isPlaying();

    public abstract int pauseVideo();

    public abstract int resumeVideo();

    public abstract int setCacheParams(float minTime, float maxTime);

    public abstract void setObserver(PetMediaLivePlayerObserver observer);

    public abstract int setPlayoutVolume(int volume);

    public abstract int setRenderView(SurfaceView view);

    public abstract int setRenderView(TextureView view);

    public abstract int setRenderView(PetMediaLiveVideoView view);

    public abstract int setRenderRotation(PetMediaLiveDef.PetLiveRotation rotation);

    public abstract int setRenderFillMode(PetMediaLiveDef.PetLiveFillMode mode);

    public abstract void showDebugView(boolean showDebugView);

    /**
     * The picture arrives later through the observer's onSnapshotComplete.
     */
    public abstract int snapshot();

    public abstract int enableObserveVideoFrame(boolean enable, PetMediaLiveDef.PetLivePixelFormat pixelFormat, PetMediaLiveDef.PetLiveBufferType bufferType);

    public abstract int enableVolumeEvaluation(int interval);

    public abstract int enableReceiveSeiMessage(boolean enable, int payloadType);

    public abstract int switchStream(String url);

    public abstract ArrayList<PetMediaLiveDef.PetLiveStreamInfo> getStreamList();

    public abstract int setProperty(String key, Object obj);

    /**
     * Names the engine ("hello", "tencent") for the play reports.
     */
    public abstract String getProductor();

    public abstract int enableObserveAudioFrame(boolean enable);

    public abstract int resumeAudio();

    public abstract int pauseAudio();

    public abstract void onDestroy();
}
