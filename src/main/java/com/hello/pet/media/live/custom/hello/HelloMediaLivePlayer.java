/*
 * Adapts a native player reached through JNI to the PetMediaLivePlayer interface. Surface
 * callbacks, start requests and audio writes are posted to one worker HandlerThread, so native
 * calls and the fields they touch are ordered there. Both onSurfaceReady and startLivePlay end in
 * doPlayUrl, which prepares and plays only once a URL and a surface are both present, whichever
 * arrives first. Stopping is deferred by one second through a MSG_REQUEST_CLOSE message that a new
 * start cancels, and native state changes arrive in onMediaPlayStateFromJni and go to the observer
 * on the main thread.
 */
package com.hello.pet.media.live.custom.hello;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;

import com.hello.pet.media.live.PetLivePlayerConfig;
import com.hello.pet.media.live.PetMediaLiveDef;
import com.hello.pet.media.live.PetMediaLivePlayer;
import com.hello.pet.media.live.PetMediaLivePlayerObserver;
import com.hello.pet.media.live.PetMediaLivePlayerType;
import com.hello.pet.media.live.inter.IPetMediaLiveViewCallback;
import com.hello.pet.media.live.widget.PetMediaLiveVideoView;

import java.util.ArrayList;

public class HelloMediaLivePlayer extends PetMediaLivePlayer implements IPetMediaLiveViewCallback {

    private static final int MSG_REQUEST_CLOSE = 99;
    public static final String TARGET_URL = "rtmp://192.168.1.100:1935/hls/test";

    /**
     * Zero means no native object; initNativeObj calls init only while it is zero and goStopPlay
     * resets it, so the next start runs init again.
     */
    private long mObjPtr = 0;
    private Context context;
    private String playerName = "";
    private View renderView;
    private SurfaceHolder mSurfaceHolder;
    private Boolean isPrepared = false;
    private HandlerThread handlerThread;
    private final Handler workHandler;
    private Handler mainThreadHandler = new Handler(Looper.getMainLooper());
    private PetMediaLivePlayerObserver petMediaLivePlayerObserver;
    private Bundle extraData = new Bundle();
    /**
     * True until the first PLAY state after a start or reset, so onVideoPlaying fires once per
     * session.
     */
    private boolean isFirstVideoPlay = true;
    private AudioRecorder mAudioRecorder;
    private String playUrl;
    AudioTrack audioTrack;
    int audioBuffersize;
    /**
     * Remembered pause request, applied when createTrack builds a track later.
     */
    private boolean isAudioPaused = false;

    public static final int PET_PLAYER_STATE_ERROR = -1; //播放发生错误
    public static final int PET_PLAYER_STATE_OPEN_SUCCESS = 4; //打开成功
    public static final int PET_PLAYER_STATE_PLAY = 8;  //开始播放
    public static final int PET_PLAYER_STATE_STOP = 9;   //播放器停止


    static {
        // Loaded when the class is initialised, before any native method can run.
        System.loadLibrary("pet-media-live");
    }


    /**
     * Starts a dedicated worker thread per player that lives until onDestroy quits it; the HEVC
     * check result is discarded here.
     */
    public HelloMediaLivePlayer(Context context) {
        this.context = context;
        PetLivePlayerConfig.isHevcSupported();
        Log.d("live", "HelloMediaLivePlayer init = " + this + ", ptr = " + mObjPtr);
        extraData.putString("liveType", "helloPet");
        handlerThread = new HandlerThread("petliveplayer");
        handlerThread.start();
        workHandler = new StopPlayHandler(handlerThread.getLooper());


    }

    /**
     * Needs both a non-empty URL and a surface holder; whichever of startLivePlay or
     * onSurfaceReady comes second triggers prepare and then play.
     */
    private void doPlayUrl() {
        if (!TextUtils.isEmpty(this.playUrl)) {
            if (mSurfaceHolder != null) {
                isPrepared = true;
                prepare(this.playUrl);
                playVideo();
            }
        }
    }

    //继承自IPetMediaLiveViewCallback 的方法
    @Override
    public void onSurfaceReady(SurfaceHolder holder, SurfaceView view) {
        // Runs on the worker so native setup is ordered with start and stop requests: init, then
        // attach the surface, then try to play.
        this.workHandler.post(() -> {
            Log.d("live", this.playerName + ": onSurfaceReady = " + mObjPtr);
            this.renderView = view;
            this.mSurfaceHolder = holder;
            initNativeObj();
            renderCreate(holder.getSurface());
            doPlayUrl();
        });
    }

    @Override
    public void onSurfaceDestroy(SurfaceHolder holder) {
        // Clearing the holder keeps doPlayUrl from playing until a new surface arrives, while the
        // stop it schedules can still be cancelled by a start within one second.
        this.workHandler.post(() -> {
            Log.d("live", this.playerName + ": onSurfaceDestroy = " + mObjPtr);
            //先脱离surface
            renderDestroy(holder.getSurface());
            //停止播放
            stopPlay();
            //将当前的holder置为null
            mSurfaceHolder = null;
            isFirstVideoPlay = true;
        });
    }

    /**
     * Runs on the worker. Releasing and clearing audioTrack makes createTrack build a new track for
     * the next stream.
     */
    private void goStopPlay() {
        if (audioTrack != null) {
            audioTrack.release();
        }
        audioTrack = null;
        // Zeroing mObjPtr after the native stop forces init on the next start.
        stopPlayVideo();
        mObjPtr = 0;
        isFirstVideoPlay = true;
        //主动的清理操作，清理当前的状态
    }

    @Override
    public void onDestroy() {
        // handlerThread is nulled on the worker during destroy, so a later call returns early once
        // that has run.
        if (this.handlerThread == null || !this.handlerThread.isAlive()) {
            return;
        }
        this.workHandler.post(() -> {
                    // quit discards messages still queued, including a pending delayed stop;
                    // goStopPlay below is called directly instead. Posts after quit are dropped.
                    HelloMediaLivePlayer.this.handlerThread.quit();
                    HelloMediaLivePlayer.this.handlerThread = null;
                    HelloMediaLivePlayer.this.goStopPlay();
                    Log.d("live", "live player ondestroy " + HelloMediaLivePlayer.this.playerName);
                }
        );
    }

    /**
     * 启动直播播放
     * @param srcurl 播放地址
     */
    @Override
    public int startLivePlay(String srcurl) {
        Log.d("live", this.playerName + ": startLivePlay = " + srcurl + ", " + mObjPtr);
        this.workHandler.post(() -> {
            // Cancels a pending delayed stop, so restarting within the one-second window keeps the
            // current session; on the worker, so a stop that onSurfaceDestroy posted first is seen.
            if (workHandler.hasMessages(MSG_REQUEST_CLOSE)) {
                workHandler.removeMessages(MSG_REQUEST_CLOSE);
            }
            // A different URL tears down the old session first; the same URL keeps the native
            // object and re-runs only the surface and play steps.
            if (!TextUtils.isEmpty(this.playUrl)) {
                if (!this.playUrl.equals(srcurl)) {
                    //如果正在播放其他的，需要先停止
                    this.goStopPlay();
                }
            }
            this.playUrl = srcurl;
            initNativeObj();
            // Attaches the current surface to the native object, which initNativeObj may have just
            // created after a URL change.
            if (this.mSurfaceHolder != null) {
                renderCreate(this.mSurfaceHolder.getSurface());
            }
            doPlayUrl();
            // Makes the next PLAY state reach the observer as the first video frame.
            this.isFirstVideoPlay = true;
        });
        return 0;
    }

    public void startPlay(String url) {
    }

    @Override
    public int stopPlay() {
        // Returns at once and teardown happens in StopPlayHandler after the delay; repeated calls
        // queue more messages, but startLivePlay removes all of them.
        Log.d("live", this.playerName + ": request stopPlay, ptr = " + mObjPtr);
        //延时停止播放，期间再次startLivePlay会取消停止
        this.workHandler.sendEmptyMessageDelayed(MSG_REQUEST_CLOSE, 1000L);
        return 0;
    }

    @Override
    public int isPlaying() {
        return 0;
    }

    @Override
    public int pauseVideo() {
        // Only logs; video pause and resume do not reach the native player.
        Log.d("live", "pauseVideo");
        return 0;
    }

    @Override
    public int resumeVideo() {
        Log.d("live", "resumeVideo");
        return 0;
    }

    @Override
    public int setCacheParams(float minTime, float maxTime) {
        // Cache, volume, rotation, fill mode, frame observation and stream switching are accepted
        // and ignored, each returning 0.
        return 0;
    }

    @Override
    public void setObserver(PetMediaLivePlayerObserver mediaLiveObserver) {
        this.petMediaLivePlayerObserver = mediaLiveObserver;
    }

    @Override
    public int setPlayoutVolume(int volume) {
        return 0;
    }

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

    @Override
    public int setRenderView(PetMediaLiveVideoView view) {
        // The only render target used: the view is set up for the Hello type and this player is
        // registered as its IPetMediaLiveViewCallback, the source of the surface events above.
        view.initRenderView(context, PetMediaLivePlayerType.Hello);
        view.setCallback(this);
        return 0;
    }

    @Override
    public int setRenderRotation(PetMediaLiveDef.PetLiveRotation rotation) {
        //ignore
        return 0;
    }

    @Override
    public int setRenderFillMode(PetMediaLiveDef.PetLiveFillMode mode) {
        return 0;
    }

    @Override
    public void showDebugView(boolean showDebugView) {
    }

    @Override
    public int snapshot() {
        // The returned 0 carries no image; a Bitmap delivered with the PLAY state in
        // onMediaPlayStateFromJni is passed to onSnapshotComplete.
        nativeSnapshot();
        return 0;
    }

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
        // Returns null, not an empty list, so callers must check for null.
        return null;
    }

    @Override
    public int setProperty(String key, Object obj) {
        // Only the playerName key is recognised, stored via toString and used as the log prefix;
        // an empty key, a null value or any other key changes nothing.
        if (!TextUtils.isEmpty(key) && obj != null) {
            if (key.equals("playerName")) {
                this.playerName = obj.toString();
            }
        }
        return 0;
    }

    @Override
    public String getProductor() {
        return "hello";
    }

    @Override
    public int enableObserveAudioFrame(boolean enable) {
        return 0;
    }

    @Override
    public int resumeAudio() {
        // The flag also covers the case with no track yet: createTrack starts the new track paused
        // or playing to match.
        if (audioTrack != null) {
            audioTrack.play();
        }
        isAudioPaused = false;
        return 0;
    }

    @Override
    public int pauseAudio() {
        if (audioTrack != null) {
            audioTrack.pause();
        }
        isAudioPaused = true;
        return 0;
    }

    public void createTrack(int sampleRate, int channelCount) {
        // Builds a track only when none exists, so later calls with other parameters are ignored
        // until goStopPlay clears it. Any channel count other than 2 gives mono, so 1 or 6 give
        // mono and only 2 gives stereo; the buffer is the platform minimum for 16-bit PCM at that
        // rate and layout.
        if (audioTrack == null) {
            int channelConfig;
            if (channelCount == 1 || channelCount != 2) {
                channelConfig = AudioFormat.CHANNEL_OUT_MONO;
            } else {
                channelConfig = AudioFormat.CHANNEL_OUT_STEREO;
            }
            this.audioBuffersize = AudioTrack.getMinBufferSize(sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT);
            this.audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT, this.audioBuffersize, AudioTrack.MODE_STREAM);
            if (isAudioPaused) {
                audioTrack.pause();
            } else {
                audioTrack.play();
            }
        }

    }

    public void playTrack(byte[] audioData, int size) {
        // Writes happen on the worker, and data is dropped while there is no track or it is
        // paused. The array is captured by reference, so the caller must not overwrite it before
        // the write runs.
        this.workHandler.post(() -> {
            if (this.audioTrack != null && this.audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                audioTrack.write(audioData, 0, size);
            }
        });
    }


    /**
     * Handles the delayed stop: unless startLivePlay removes the message within the delay, it runs
     * goStopPlay on the worker.
     */
    class StopPlayHandler extends Handler {
        StopPlayHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_REQUEST_CLOSE) {
                Log.d("live", HelloMediaLivePlayer.this.playerName + ": real stopPlay, ptr = " + HelloMediaLivePlayer.this.mObjPtr);
                HelloMediaLivePlayer.this.goStopPlay();
            }
        }
    }

    //========================== JNI Methods===================================


    private void initNativeObj() {
        // Repeated calls do nothing while a native object exists, so the surface and start paths
        // can both call it.
        if (mObjPtr == 0) {
            init();
        }
    }

    private native void init();

    public native void prepare(String url);

    public native void playVideo();

    public native void stopPlayVideo();

    public native void renderCreate(Surface surface);

    private native void renderDestroy(Surface surface);

    public native void nativeSnapshot();


    public boolean isRendViewShow() {
        // True only after onSurfaceReady has stored a view and that view is currently shown.
        return renderView != null && renderView.isShown();
    }


    //call from jni
    public void onMediaPlayStateFromJni(int msg, Object extra) {
        // Called from native code; every observer callback is posted to the main looper. Without
        // an observer every state is dropped, and states other than PLAY, OPEN_SUCCESS and ERROR,
        // such as STOP, are ignored.
        if (this.petMediaLivePlayerObserver == null)
            return;
        if (msg == PET_PLAYER_STATE_PLAY) {//PLAY
            if (extra instanceof Bitmap) {
                Log.d("live", "onMediaPlayStateFromJni, snapshot result = " + extra);
                this.mainThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        petMediaLivePlayerObserver.onSnapshotComplete(HelloMediaLivePlayer.this, (Bitmap) extra);
                    }
                });
            }
            if (isFirstVideoPlay) {
                // Copied to a final local for the Runnable, so the posted value is always true;
                // the flag is cleared right away, so later PLAY states only report snapshots.
                final boolean firstVideoPlay = isFirstVideoPlay;
                this.mainThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        petMediaLivePlayerObserver.onVideoPlaying(HelloMediaLivePlayer.this, firstVideoPlay, extraData);
                    }
                });
                isFirstVideoPlay = false;
            }
        } else if (msg == PET_PLAYER_STATE_OPEN_SUCCESS) {//  PET_PLAYER_STATE_OPEN_SUCCESS 4
            this.mainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    petMediaLivePlayerObserver.onConnected(HelloMediaLivePlayer.this, extraData);
                }
            });
        } else if (msg == PET_PLAYER_STATE_ERROR) {
            // Error codes arrive as strings: "2105" becomes a warning, any other is parsed, so
            // "1001" gives onError with code 1001; a non-numeric string throws, is only printed,
            // and no callback fires.
            if (extra instanceof String) {
                try {
                    String errorCodeStr = (String) extra;
                    if (errorCodeStr.equals("2105")) {
                        this.mainThreadHandler.post(() -> petMediaLivePlayerObserver.onWarning(this, 2105, "", extraData));
                    } else {
                        int errorCode = Integer.parseInt(errorCodeStr);
                        this.mainThreadHandler.post(() -> petMediaLivePlayerObserver.onError(this, errorCode, "", extraData));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
