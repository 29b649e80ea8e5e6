/*
 * Describes a media player with a MediaPlayer-like call flow: set a data source, prepare or
 * prepareAsync, start, pause, resume, seek and stop, and release at the end. Completion, error,
 * preparation and video-size listeners report back with the player as their first argument. QoE,
 * play and video-info hooks connect the player to the pet player's quality and tracking types.
 * getExoPlayer returns an ExoPlayer instance for callers that need direct access.
 */
package com.hello.petplayer;

import android.content.Context;
import android.net.Uri;
import android.view.Surface;

import com.google.android.exoplayer2.ExoPlayer;
import com.hello.petplayer.impl.PetVideoQoEListener;
import com.hello.petplayer.impl.callback.PetPlayListener;
import com.hello.petplayer.ubt.PetVideoUbt;

import java.io.FileDescriptor;
import java.io.IOException;
import java.util.Map;

public interface IPlayer {
    public interface OnCompletionListener {

        void onCompletion(IPlayer mp);
    }

    public interface OnErrorListener {

        /**
         * Errors carry an int code and a String detail, unlike MediaPlayer's pair of ints.
         */
        void onError(IPlayer mp, int what, String extra);
    }

    public interface OnPreparedListener {

        void onPrepared(IPlayer mp);
    }

    public interface OnVideoSizeChangedListener {

        /**
         * Besides the pixel size, this passes a sample aspect ratio as numerator and denominator
         * plus a pixel ratio; the denominator is a float, unlike the numerator.
         */
        void onVideoSizeChanged(IPlayer mp, int width, int height,
                                int sar_num, float sar_den,float pixelRatio);
    }

    ExoPlayer getExoPlayer();
    void setVolume(final float volume);
    /**
     * Takes its position in milliseconds and may throw IllegalStateException when the player's
     * state does not allow seeking.
     */
    void seekTo(long msec) throws IllegalStateException;

    void setDataSource(Context context, Uri uri)  throws IOException, IllegalArgumentException, SecurityException, IllegalStateException;

    void setDataSource(Context context, Uri uri, Map<String, String> headers)
            throws IOException, IllegalArgumentException, SecurityException, IllegalStateException;

    void setSurface(Surface surface);

    void setOnCompletionListener(OnCompletionListener listener);

    void setOnErrorListener(OnErrorListener listener);

    void setOnPreparedListener(OnPreparedListener listener);

    void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener);

    void setQoEListener(PetVideoQoEListener qoEListener);

    void setPlayListener(PetPlayListener playListener);

    void setVideoInfo(PetVideoUbt.VideoInfo videoInfo);

    void setDataSource(String path) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException;

    void setDataSource(FileDescriptor fd)  throws IOException, IllegalArgumentException, IllegalStateException;

    void setDataSource(FileDescriptor fd, long offset, long length)
            throws IOException, IllegalArgumentException, SecurityException, IllegalStateException;

    void setLooping(boolean looping);


    void prepare() throws IllegalStateException;

    void setSpeed(float speed);

    void setMuted(boolean muted);

    void prepareAsync() throws IllegalStateException;

    void start() throws IllegalStateException;


    void pause() throws IllegalStateException;

    /**
     * Goes on playing after pause.
     */
    void resume();

    void stop();

    void release();

    boolean isPlaying();


    long getCurrentPosition();

    long getDuration();

    boolean isPrepared();
}
