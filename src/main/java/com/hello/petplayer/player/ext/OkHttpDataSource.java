/*
 * Implements ExoPlayer's DataSource on an OkHttp Call.Factory. open sends one blocking request and
 * sets up response, stream and bytesRemaining; read pulls from that stream; close releases it
 * through closeResponse. read needs a successful open first. Factory gives ExoPlayer a new source
 * on each createDataSource call, and all of those sources share one call factory.
 */
package com.hello.petplayer.player.ext;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.upstream.BaseDataSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.HttpDataSource;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Reads video over OkHttp for ExoPlayer, so the player's requests share the client's connection
 * pool and event listener. A read of part of a file asks the server for that byte range; a server
 * that answers with the whole file has the bytes before the position skipped.
 */
public class OkHttpDataSource extends BaseDataSource {

    public static class Factory implements DataSource.Factory {
        private final Call.Factory callFactory;

        public Factory(Call.Factory callFactory) {
            this.callFactory = callFactory;
        }

        @Override
        public DataSource createDataSource() {
            return new OkHttpDataSource(callFactory);
        }
    }

    private final Call.Factory callFactory;
    private DataSpec dataSpec;
    private Response response;
    private InputStream stream;
    private long bytesRemaining;
    private boolean opened;

    public OkHttpDataSource(Call.Factory callFactory) {
        // true marks the source as a network source for BaseDataSource's transfer listeners.
        super(true);
        this.callFactory = callFactory;
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        this.dataSpec = dataSpec;
        // Listeners hear transferInitializing before the request and transferStarted only after a
        // usable response.
        transferInitializing(dataSpec);
        Request.Builder builder = new Request.Builder().url(dataSpec.uri.toString());
        for (Map.Entry<String, String> header : dataSpec.httpRequestHeaders.entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        // No Range header is sent for a read from 0 to the end. For position 100 and length 50 the
        // header is bytes=100-149; with the length unset it is bytes=100-.
        if (dataSpec.position != 0 || dataSpec.length != C.LENGTH_UNSET) {
            String end = dataSpec.length == C.LENGTH_UNSET ? "" : String.valueOf(dataSpec.position + dataSpec.length - 1);
            builder.header("Range", "bytes=" + dataSpec.position + "-" + end);
        }
        try {
            // execute blocks the calling thread until the response arrives. A connection failure
            // becomes an open-type HttpDataSourceException.
            response = callFactory.newCall(builder.build()).execute();
        } catch (IOException e) {
            throw new HttpDataSource.HttpDataSourceException(e, dataSpec,
                    PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED, HttpDataSource.HttpDataSourceException.TYPE_OPEN);
        }
        ResponseBody body = response.body();
        // On a failed status or a missing body, the error body is read if it can be. The response
        // is then closed before InvalidResponseCodeException reports the code, headers and body.
        if (!response.isSuccessful() || body == null) {
            int code = response.code();
            String message = response.message();
            Map<String, java.util.List<String>> headers = response.headers().toMultimap();
            byte[] errorBody = new byte[0];
            try {
                if (body != null) {
                    errorBody = body.bytes();
                }
            } catch (IOException ignored) {
            }
            closeResponse();
            throw new HttpDataSource.InvalidResponseCodeException(code, message, null, headers, dataSpec, errorBody);
        }
        // A 200 means the server ignored Range and sent the whole file, so the first position
        // bytes are skipped. A 206 already starts at position.
        long skip = response.code() == 200 ? dataSpec.position : 0;
        long contentLength = body.contentLength();
        // The requested length wins. Otherwise the content length less the skip is used, so 1000
        // bytes with a skip of 200 leaves 800. Otherwise the count stays unset and reading goes on
        // until the stream ends.
        if (dataSpec.length != C.LENGTH_UNSET) {
            bytesRemaining = dataSpec.length;
        } else if (contentLength != -1) {
            bytesRemaining = contentLength - skip;
        } else {
            bytesRemaining = C.LENGTH_UNSET;
        }
        stream = body.byteStream();
        // opened is set before the skip, so a failing skipFully still ends the transfer on close.
        opened = true;
        transferStarted(dataSpec);
        skipFully(skip);
        return bytesRemaining;
    }

    /**
     * Reads and throws away up to 4096 bytes at a time. If the stream ends before the count runs
     * out, the position lies past the file.
     */
    private void skipFully(long bytes) throws IOException {
        byte[] buffer = new byte[4096];
        while (bytes > 0) {
            int read = stream.read(buffer, 0, (int) Math.min(bytes, buffer.length));
            if (read == -1) {
                throw new HttpDataSource.HttpDataSourceException(dataSpec,
                        PlaybackException.ERROR_CODE_IO_READ_POSITION_OUT_OF_RANGE, HttpDataSource.HttpDataSourceException.TYPE_OPEN);
            }
            bytes -= read;
        }
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        // A zero-length request returns 0 without touching the stream.
        if (length == 0) {
            return 0;
        }
        if (bytesRemaining == 0) {
            return C.RESULT_END_OF_INPUT;
        }
        // The read is capped at the bytes left when that count is known: 100 left with length 4096
        // reads at most 100. The cast cannot overflow because the minimum is at most length.
        int toRead = bytesRemaining == C.LENGTH_UNSET ? length : (int) Math.min(length, bytesRemaining);
        int read;
        try {
            read = stream.read(buffer, offset, toRead);
        } catch (IOException e) {
            throw new HttpDataSource.HttpDataSourceException(e, dataSpec,
                    PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED, HttpDataSource.HttpDataSourceException.TYPE_READ);
        }
        if (read == -1) {
            return C.RESULT_END_OF_INPUT;
        }
        // An unset count stays unset, so only a -1 from the stream ends such a read.
        if (bytesRemaining != C.LENGTH_UNSET) {
            bytesRemaining -= read;
        }
        bytesTransferred(read);
        return read;
    }

    @Override
    public Uri getUri() {
        // The response's request holds the URL after any redirects OkHttp followed.
        if (response != null) {
            return Uri.parse(response.request().url().toString());
        }
        return dataSpec == null ? null : dataSpec.uri;
    }

    @Override
    public void close() {
        // transferEnded fires once per open; a second close only runs closeResponse.
        if (opened) {
            opened = false;
            transferEnded();
        }
        closeResponse();
    }

    /**
     * Closing the response also closes its body. Both the error path in open and close use this.
     */
    private void closeResponse() {
        if (response != null) {
            response.close();
            response = null;
        }
        stream = null;
    }
}
