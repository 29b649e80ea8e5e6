/*
 * Hosts the video output for a live stream inside a FrameLayout and picks one of two render paths
 * by player type. For the Hello type it inflates a layout holding a SurfaceView, listens to that
 * surface's lifecycle, and hands the holder to the registered callback once the surface exists.
 * For any other type it adds a TXCloudVideoView that fills the frame and forwards pause, resume
 * and destroy to it. The callback may be set before or after the surface is created, because
 * setCallback replays readiness if the surface is already up.
 */
package com.hello.pet.media.live.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import com.hello.pet.R;
import com.hello.pet.media.live.PetMediaLivePlayerType;
import com.hello.pet.media.live.inter.IPetMediaLiveViewCallback;
import com.tencent.rtmp.ui.TXCloudVideoView;

public class PetMediaLiveVideoView extends FrameLayout implements SurfaceHolder.Callback {
    /**
     * Written by the surface callbacks and read in setCallback; volatile so that read sees the
     * latest write.
     */
    private volatile Boolean isReady=false;
    private IPetMediaLiveViewCallback callback;
    private SurfaceHolder surfaceHolder;
    SurfaceView surfaceView;
    public PetMediaLiveVideoView(Context context) {
        super(context);
    }

    public PetMediaLiveVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PetMediaLiveVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PetMediaLiveVideoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Set only on the non-Hello path, so it stays null while the Hello SurfaceView is in use.
     */
    private View renderView;

    public View getRenderView() {
        return renderView;
    }

    /**
     * Each branch checks its own view before creating one, so repeated calls with the same type
     * add no second view. The branches are independent, so calling once with each type adds both
     * views.
     */
    public void initRenderView(Context context,PetMediaLivePlayerType petMediaLivePlayerType){
        if(petMediaLivePlayerType== PetMediaLivePlayerType.Hello){
            if(surfaceView==null) {
                // Passing true attaches the inflated layout to this frame, so findViewById
                // searches the new children.
                View view = LayoutInflater.from(context).inflate(R.layout.hello_render_view, this, true);
                surfaceView = view.findViewById(R.id.hello_render_surface);
                SurfaceHolder surfaceHolder = surfaceView.getHolder();
                surfaceHolder.addCallback(this);
                surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            }
        }else{
            if(renderView==null) {
                TXCloudVideoView txCloudVideoView = new TXCloudVideoView(context);
                addView(txCloudVideoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                renderView = txCloudVideoView;
            }
        }
    }

    /**
     * Only the TXCloudVideoView path receives lifecycle calls; on the Hello path onDestroy,
     * onPause and onResume do nothing.
     */
    public void onDestroy() {
        if(renderView instanceof TXCloudVideoView){
            ((TXCloudVideoView) renderView).onDestroy();
        }
    }

    public void onPause() {
        if(renderView instanceof TXCloudVideoView){
            ((TXCloudVideoView) renderView).onPause();
        }
    }

    public void onResume() {
        if(renderView instanceof TXCloudVideoView){
            ((TXCloudVideoView) renderView).onResume();
        }
    }
    public void setCallback(IPetMediaLiveViewCallback petMediaLiveViewCallback){
        this.callback=petMediaLiveViewCallback;
        // Covers a callback set after surfaceCreated has already run; otherwise the first
        // notification comes from surfaceCreated.
        if(isReady&&surfaceHolder!=null) {
            petMediaLiveViewCallback.onSurfaceReady(surfaceHolder, surfaceView);
        }
    }
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.d("live","surfaceChanged = "+holder);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.d("live","surfaceCreated = "+holder);
        this.surfaceHolder=holder;
        isReady=true;
        if(callback!=null){
            callback.onSurfaceReady(holder,surfaceView);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.d("live","surfaceDestroyed = "+holder);
        // The ready flag and holder are cleared before notifying, so a later setCallback does not
        // replay a destroyed holder.
        isReady=false;
        this.surfaceHolder=null;
        if(callback!=null){
            callback.onSurfaceDestroy(holder);
        }
    }
}
