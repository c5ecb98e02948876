/*
 * Glide calls loadData to fetch one url with a blocking OkHttp call on a client shared by all
 * fetchers, then hands back the body wrapped in CountingStream. Each read Glide makes on that
 * wrapper updates a running byte count and passes it to the listener together with the content
 * length. cancel sets a volatile flag and aborts the call, and loadData checks that flag once
 * execute returns. cleanup closes the wrapped stream after Glide is done with it.
 */
package lib.glide;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Loads a url with OkHttp and reports to the listener how many bytes of the body have been read,
 * out of the content length (-1 when the server does not send it), as Glide reads them.
 */
public class ProgressDataFetcher implements DataFetcher<InputStream> {

    /**
     * Every fetcher uses this one client, so the connection pool is shared across all image loads.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private String url;
    private ProgressListener listener;
    /**
     * Kept so that cancel can abort a call whose execute is still blocking in loadData.
     */
    private Call mCall;
    private InputStream stream;
    private volatile boolean isCancelled;

    public ProgressDataFetcher(String url, ProgressListener listener) {
        this.url = url;
        this.listener = listener;
    }

    @Override
    public InputStream loadData(Priority priority) throws Exception {
        mCall = CLIENT.newCall(new Request.Builder().url(url).build());
        Response response = mCall.execute();
        // Handles a cancel that arrives while execute is still running: the response is closed and
        // null is returned instead of a stream.
        if (isCancelled) {
            response.close();
            return null;
        }
        if (!response.isSuccessful()) {
            response.close();
            throw new IOException("Unexpected code " + response);
        }
        ResponseBody body = response.body();
        // contentLength is -1 when the server sends no length, and that value is passed on
        // unchanged as total.
        stream = new CountingStream(body.byteStream(), body.contentLength());
        return stream;
    }

    @Override
    public void cleanup() {
        // The field is null before loadData succeeds and after the first cleanup, so a second
        // cleanup does nothing. Errors from close are ignored because the load is already over.
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
            }
            stream = null;
        }
    }

    @Override
    public String getId() {
        return url;
    }

    @Override
    public void cancel() {
        isCancelled = true;
        if (mCall != null) {
            mCall.cancel();
        }
    }

    private class CountingStream extends FilterInputStream {
        private final long total;
        private long read;

        CountingStream(InputStream in, long total) {
            super(in);
            this.total = total;
        }

        @Override
        public int read() throws IOException {
            int b = super.read();
            // A single-byte read counts as 1. End of stream becomes -1, so that report flags done.
            report(b == -1 ? -1 : 1);
            return b;
        }

        @Override
        public int read(byte[] buffer, int offset, int count) throws IOException {
            int n = super.read(buffer, offset, count);
            report(n);
            return n;
        }

        private void report(int n) {
            // Only positive counts are added. 0 or -1 leave the count unchanged, but the listener
            // still hears about them, and done is true only at end of stream. For example, with
            // total 1000, reads of 600, then 400, then -1 report (600,1000,false),
            // (1000,1000,false) and (1000,1000,true).
            if (n > 0) {
                read += n;
            }
            if (listener != null) {
                listener.onProgress(read, total, n == -1);
            }
        }
    }
}
