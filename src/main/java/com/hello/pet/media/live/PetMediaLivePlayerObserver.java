package com.hello.pet.media.live;

import android.graphics.Bitmap;
import android.os.Bundle;

/**
 * Events of a live player, all on the main thread. The players report onConnected,
 * onVideoPlaying, onSnapshotComplete and onRenderVideoFrame; by default these hand the event on to
 * onInfo, onFirstFrame, onSnapshot and onVideoFrame, so an observer overrides whichever name it
 * knows the event by.
 */
public abstract class PetMediaLivePlayerObserver {

    public void onError(PetMediaLivePlayer player, int code, String msg, Bundle extraInfo) {
    }

    public void onWarning(PetMediaLivePlayer player, int code, String msg, Bundle extraInfo) {
    }

    public void onConnected(PetMediaLivePlayer player, Bundle extraInfo) {
        onInfo(player, extraInfo);
    }

    public void onInfo(PetMediaLivePlayer player, Bundle extraInfo) {
    }

    public void onVideoPlaying(PetMediaLivePlayer player, boolean firstPlay, Bundle extraInfo) {
        onFirstFrame(player, firstPlay, extraInfo);
    }

    public void onFirstFrame(PetMediaLivePlayer player, boolean isFirstFrame, Bundle extraInfo) {
    }

    public void onVideoLoading(PetMediaLivePlayer player, Bundle extraInfo) {
    }

    public void onVideoResolutionChanged(PetMediaLivePlayer player, int width, int height) {
    }

    public void onSnapshotComplete(PetMediaLivePlayer player, Bitmap snapshot) {
        onSnapshot(player, snapshot);
    }

    public void onSnapshot(PetMediaLivePlayer player, Bitmap bmp) {
    }

    public void onRenderVideoFrame(PetMediaLivePlayer player, PetMediaLiveDef.PetLiveVideoFrame frame) {
        onVideoFrame(player, frame);
    }

    public void onVideoFrame(PetMediaLivePlayer player, PetMediaLiveDef.PetLiveVideoFrame videoFrame) {
    }

    public void onEnd(PetMediaLivePlayer player, Bundle extraInfo) {
    }
}
