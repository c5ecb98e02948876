package lib.okhttp.simple;

/**
 * Callbacks of one HttpUtils request, delivered on the main thread. Each does nothing until it is
 * overridden.
 */
public class HttpListener {

    /** The body of a 2xx answer. */
    public void onHttpSuccess(String body) {
    }

    /** A failed connection, a non-2xx answer or an unreadable body. */
    public void onException(Throwable e) {
    }

    /** Bytes of the request body sent so far, of total. */
    public void onRequestProgress(long progress, long total, boolean done) {
    }

    /** Bytes of the answer read so far, of total. */
    public void onResponseProgress(long progress, long total, boolean done) {
    }

    /** A download of HttpUtils.load has been written to path. */
    public void onLoadFileDone(String path) {
    }
}
