// Stand-in for Mp4Composer v0.4.1, a video transcoder (not served): nothing is decoded or
// encoded; start() writes the source's bytes to the output file on a worker thread, reporting
// progress and then completion, or failure when the source can't be read. A trim range is kept,
// not applied. The last composer started keeps its settings (size, bitrate, format, trim).
package com.daasuu.mp4compose.composer;

import com.daasuu.mp4compose.VideoFormatMimeType;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class Mp4Composer {
    public static volatile Mp4Composer last;

    private final String srcPath;
    private final String destPath;
    private int width = -1;
    private int height = -1;
    private int bitrate = -1;
    private VideoFormatMimeType format = VideoFormatMimeType.AUTO;
    private Listener listener;
    private long trimStartMs = 0;
    private long trimEndMs = -1;

    public Mp4Composer(String srcPath, String destPath) {
        this.srcPath = srcPath;
        this.destPath = destPath;
    }

    public Mp4Composer size(int width, int height) {
        this.width = width; this.height = height; return this;
    }

    public Mp4Composer videoBitrate(int bitrate) {
        this.bitrate = bitrate;
        return this;
    }

    public Mp4Composer videoFormatMimeType(VideoFormatMimeType format) {
        this.format = format;
        return this;
    }

    /** Keeps only [startMs, endMs) of the source (the stand-in copies it whole). */
    public Mp4Composer trim(long trimStartMs, long trimEndMs) {
        this.trimStartMs = trimStartMs; this.trimEndMs = trimEndMs; return this;
    }

    public Mp4Composer listener(Listener listener) {
        this.listener = listener;
        return this;
    }

    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public int getBitrate() { return bitrate; }
    public VideoFormatMimeType getFormat() { return format; }
    public long getTrimEndMs() { return trimEndMs; }

    public Mp4Composer start() {
        last = this;
        new Thread(() -> {
            try {
                if (listener != null) listener.onProgress(0.5);
                Files.copy(new File(srcPath).toPath(), new File(destPath).toPath(), StandardCopyOption.REPLACE_EXISTING);
                if (listener != null) listener.onProgress(1.0);
                if (listener != null) listener.onCompleted();
            } catch (Exception e) {
                if (listener != null) listener.onFailed(e);
            }
        }, "mp4composer").start();
        return this;
    }

    public interface Listener {
        void onProgress(double progress);

        void onCurrentWrittenVideoTime(long timeUs);

        void onCompleted();

        void onCanceled();

        void onFailed(Exception exception);
    }
}
