/*
 * Plain data holders and enums shared by the live player API: video and audio frame descriptions,
 * audio observer format settings, stream descriptors and a block of numbered integer statistics.
 * The types carry no behaviour beyond defaults set in constructors and a string form for audio
 * frames.
 */
package com.hello.pet.media.live;

import java.nio.ByteBuffer;

import javax.microedition.khronos.egl.EGLContext;

public class PetMediaLiveDef {

    /**
     * Fifteen numbered integer counters with no names or defaults beyond zero; their meaning is
     * set by whoever fills them.
     */
    public static final class PetLivePlayerStatistics {
        public int statistic0;
        public int statistic1;
        public int statistic2;
        public int statistic3;
        public int statistic4;
        public int statistic5;
        public int statistic6;
        public int statistic7;
        public int statistic8;
        public int statistic9;
        public int statistic10;
        public int statistic11;
        public int statistic12;
        public int statistic13;
        public int statistic14;
    }

    public enum PetLiveFillMode {
        PetLiveFillModeFill,
        PetLiveFillModeFit,
        PetLiveFillModeScaleFill,
    }

    public enum PetLiveRotation {
        PetLiveRotation0,
        PetLiveRotation90,
        PetLiveRotation180,
        PetLiveRotation270
    }

    public enum PetLivePixelFormat {
        PetLivePixelFormatUnknown,
        PetLivePixelFormatI420,
        PetLivePixelFormatTexture2D
    }

    public enum PetLiveBufferType {
        PetLiveBufferTypeUnknown,
        PetLiveBufferTypeByteBuffer,
        PetLiveBufferTypeByteArray,
        PetLiveBufferTypeTexture
    }

    /**
     * Holds the GL texture name together with one field for each of the two EGL context types, the
     * javax.microedition one and the android.opengl one.
     */
    public static final class PetLiveTexture {
        public int textureId;
        public EGLContext eglContext;
        public android.opengl.EGLContext androidEglContext;
    }

    /**
     * bufferType tells which of byteBuffer, data or texture holds the pixels; pixel format and
     * buffer type start as Unknown so an unfilled frame can be told apart.
     */
    public static final class PetLiveVideoFrame {
        public int width;
        public int height;
        public PetLivePixelFormat pixelFormat;
        public PetLiveBufferType bufferType;
        public ByteBuffer byteBuffer;
        public byte[] data;
        public int stride;
        public PetLiveTexture texture;

        public PetLiveVideoFrame() {
            super();
            this.pixelFormat = PetLivePixelFormat.PetLivePixelFormatUnknown;
            this.bufferType = PetLiveBufferType.PetLiveBufferTypeUnknown;
        }
    }

    public enum PetLiveAudioFrameOperationMode {
        PetLiveAudioFrameOperationModeReadWrite,
        PetLiveAudioFrameOperationModeReadOnly,
    }

    public static final class PetLiveAudioFrameObserverFormat {
        public int sampleRate;
        public int channels;
        public int samplesPerCall;
        public PetLiveAudioFrameOperationMode operationMode;

        public PetLiveAudioFrameObserverFormat() {
            this.sampleRate = 0;
            this.channels = 0;
            this.samplesPerCall = 0;
            this.operationMode = PetLiveAudioFrameOperationMode.PetLiveAudioFrameOperationModeReadOnly;
        }
    }

    /**
     * timestamp holds the presentation time; a default frame describes 48000 Hz mono with no data
     * and timestamp 0.
     */
    public static final class PetLiveAudioFrame {
        public byte[] data;
        public int sampleRate;
        public int channel;
        //pts
        public long timestamp;

        public PetLiveAudioFrame() {
            super();
            this.data = null;
            this.sampleRate = 48000;
            this.channel = 1;
            this.timestamp = 0;
        }

        /**
         * Copies field by field; data is an array reference, so both frames share the same byte
         * array afterwards.
         */
        public PetLiveAudioFrame(PetMediaLiveDef.PetLiveAudioFrame audioFrame) {
            data = audioFrame.data;
            sampleRate = audioFrame.sampleRate;
            channel = audioFrame.channel;
            timestamp = audioFrame.timestamp;
        }

        /**
         * data is joined by string concatenation, which prints the array's type and identity hash,
         * not its bytes.
         */
        @Override
        public final String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("[data='" + data + "'][sampleRate='" + sampleRate + "'][channel=" + channel + "][timestamp=" + timestamp + "]");
            return sb.toString();
        }
    }

    public static final class PetLiveStreamInfo {
        public int streamIndex;
        public int streamType;
        public String streamUrl;

        public PetLiveStreamInfo(int index, int type, String url) {
            this.streamIndex = index;
            this.streamType = type;
            this.streamUrl = url;
        }
    }
}
