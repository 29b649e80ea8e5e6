/*
 * onSurfaceReady gives the holder and view to draw into; onSurfaceDestroy reports that holder's
 * surface gone.
 */
package com.hello.pet.media.live.inter;

import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Surface events of PetMediaLiveVideoView's SurfaceView.
 */
public interface IPetMediaLiveViewCallback {

    void onSurfaceReady(SurfaceHolder holder, SurfaceView view);

    void onSurfaceDestroy(SurfaceHolder holder);
}
