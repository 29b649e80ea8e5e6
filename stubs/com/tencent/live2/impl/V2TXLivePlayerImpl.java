// Stand-in for Tencent's live SDK player, a plain renderer: startLivePlay opens a TCP connection to
// the stream's host and port (rtmp 1935, http 80, https 443 unless the URL names one); when it is
// accepted the player reports onConnected, renders one solid frame into its TXCloudVideoView and
// reports onVideoPlaying(firstPlay = true); a refused or timed-out connection reports onError
// (-2301, network disconnected). No media is decoded. Events arrive on the main thread, and
// stopPlay drops a connection still pending.
package com.tencent.live2.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.live2.V2TXLivePlayer;
import com.tencent.live2.V2TXLivePlayerObserver;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

public class V2TXLivePlayerImpl implements V2TXLivePlayer {
    private static final int OK = 0;
    private static final int ERROR_INVALID_PARAMETER = -2;
    private static final int ERROR_REFUSED = -3;
    private static final int ERROR_NET_DISCONNECT = -2301;
    private static final int CONNECT_TIMEOUT_MS = 3000;
    private static final int FRAME_WIDTH = 320;
    private static final int FRAME_HEIGHT = 180;
    private static final int FRAME_COLOR = 0xFF335577;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, Object> properties = new HashMap<>();
    private V2TXLivePlayerObserver observer;
    private TXCloudVideoView renderView;
    private Bitmap frame;
    private boolean playing;
    private boolean audioPaused;
    private float minCacheTime = 1f;
    private float maxCacheTime = 5f;
    private volatile int session;

    public V2TXLivePlayerImpl(Context context) {
    }

    @Override
    public void setObserver(V2TXLivePlayerObserver observer) {
        this.observer = observer;
    }

    @Override
    public int setRenderView(TXCloudVideoView view) {
        renderView = view;
        if (view != null && playing && frame != null) {
            view.showFrame(frame);
        }
        return OK;
    }

    /** Kept for the stream; the stand-in buffers nothing. */
    @Override
    public int setCacheParams(float minTime, float maxTime) {
        if (minTime <= 0 || maxTime < minTime) {
            return ERROR_INVALID_PARAMETER;
        }
        minCacheTime = minTime;
        maxCacheTime = maxTime;
        return OK;
    }

    /** kV2ClearLastImage = false keeps the last frame on the view when play stops. */
    @Override
    public int setProperty(String key, Object value) {
        if (TextUtils.isEmpty(key)) {
            return ERROR_INVALID_PARAMETER;
        }
        properties.put(key, value);
        return OK;
    }

    @Override
    public int startLivePlay(String url) {
        final Uri uri = TextUtils.isEmpty(url) ? null : Uri.parse(url);
        final int port = uri == null ? -1 : portOf(uri);
        if (port < 0 || TextUtils.isEmpty(uri.getHost())) {
            return ERROR_INVALID_PARAMETER;
        }
        stopPlay();
        playing = true;
        final int current = session;
        final String host = uri.getHost();
        new Thread(() -> {
            String failure = null;
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT_MS);
            } catch (IOException e) {
                failure = String.valueOf(e.getMessage());
            }
            final String error = failure;
            mainHandler.post(() -> onConnectResult(current, error));
        }, "V2TXLivePlayer-connect").start();
        return OK;
    }

    private static int portOf(Uri uri) {
        String scheme = uri.getScheme();
        int port = uri.getPort();
        if ("rtmp".equals(scheme)) {
            return port > 0 ? port : 1935;
        } else if ("http".equals(scheme)) {
            return port > 0 ? port : 80;
        } else if ("https".equals(scheme)) {
            return port > 0 ? port : 443;
        }
        return -1;
    }

    private void onConnectResult(int current, String error) {
        if (current != session) {
            return;
        }
        Bundle extraInfo = new Bundle();
        if (error != null) {
            playing = false;
            if (observer != null) {
                observer.onError(this, ERROR_NET_DISCONNECT, "connect failed: " + error, extraInfo);
            }
            return;
        }
        if (observer != null) {
            observer.onConnected(this, extraInfo);
        }
        frame = Bitmap.createBitmap(FRAME_WIDTH, FRAME_HEIGHT, Bitmap.Config.ARGB_8888);
        frame.eraseColor(FRAME_COLOR);
        if (renderView != null) {
            renderView.showFrame(frame);
        }
        if (observer != null) {
            observer.onVideoPlaying(this, true, extraInfo);
        }
    }

    @Override
    public int stopPlay() {
        session++;
        playing = false;
        frame = null;
        if (renderView != null && !Boolean.FALSE.equals(properties.get("kV2ClearLastImage"))) {
            renderView.clearLastFrame();
        }
        return OK;
    }

    @Override
    public int isPlaying() {
        return playing ? 1 : 0;
    }

    /** The stand-in renders no audio; the paused state is only kept. */
    @Override
    public int pauseAudio() {
        audioPaused = true;
        return OK;
    }

    @Override
    public int resumeAudio() {
        audioPaused = false;
        return OK;
    }

    /** Copies the frame on screen; refused until the first frame has been rendered. */
    @Override
    public int snapshot() {
        if (!playing || frame == null) {
            return ERROR_REFUSED;
        }
        final Bitmap shot = frame.copy(Bitmap.Config.ARGB_8888, false);
        mainHandler.post(() -> {
            if (observer != null) {
                observer.onSnapshotComplete(this, shot);
            }
        });
        return OK;
    }
}
