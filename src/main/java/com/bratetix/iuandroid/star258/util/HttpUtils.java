/*
 * Builds each request in getRequest or postRequest and adds the token header in withToken. It then
 * either enqueues the request with a callback that posts the outcome through mHandler, or runs it
 * blocking in execute. Downloads go through getLoadCall and load, whose wrapped answer body
 * reports progress as it is read; uploads wrap the request body the same way whenever a listener
 * is passed. The singleton shares one OkHttpClient, created lazily the first time a request needs
 * it.
 */
package com.bratetix.iuandroid.star258.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bratetix.iuandroid.star258.application.base.App;
import com.bratetix.iuandroid.star258.entity.UserInfo;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import lib.okhttp.simple.HttpListener;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.ForwardingSink;
import okio.ForwardingSource;
import okio.Okio;

/**
 * The app's HTTP client on OkHttp. Parameters of a GET are appended to the url, which ends with
 * "?" or already holds "?k=v"; a POST sends them as a form, or as multipart when a file is among
 * them. The session's token goes in the "token" header of every request once a user is logged in
 * (a few requests use a "token" parameter for other values). Callbacks of the asynchronous calls
 * arrive on the main thread.
 */
public class HttpUtils {
    /**
     * Content type sent for every file part of a multipart POST, whatever the file holds.
     */
    private static final MediaType FILE_TYPE = MediaType.parse("application/octet-stream");
    private static HttpUtils mInstance;
    /**
     * Null until init runs; client() calls init itself on first use if nothing did before.
     */
    private OkHttpClient mClient;
    /**
     * Bound to the main looper, so each listener call posted through it runs on the UI thread,
     * while OkHttp's own callbacks run on its worker threads.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public static synchronized HttpUtils getInstance() {
        if (mInstance == null) {
            mInstance = new HttpUtils();
        }
        return mInstance;
    }

    /**
     * The context is not used, which is why client() can pass null; calling init again replaces
     * the client for later requests.
     */
    public void init(Context context) {
        mClient = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
    }

    private OkHttpClient client() {
        if (mClient == null) {
            init(null);
        }
        return mClient;
    }

    public void get(String url, RequestParam params, HttpListener listener) {
        client().newCall(getRequest(url, params)).enqueue(callback(listener));
    }

    public void post(String url, RequestParam params, HttpListener listener) {
        // The listener also goes to postRequest, so upload progress is reported before the answer
        // arrives.
        client().newCall(postRequest(url, params, listener)).enqueue(callback(listener));
    }

    /** Blocking; returns null when the request fails. */
    public Response executeGet(String url, RequestParam params, HttpListener listener) {
        // The caller owns the returned Response and must close it; a non-2xx answer is still
        // returned, and only an IOException gives null.
        return execute(getRequest(url, params), listener);
    }

    /** Blocking; returns null when the request fails. */
    public Response executePost(String url, RequestParam params, HttpListener listener) {
        return execute(postRequest(url, params, listener), listener);
    }

    /**
     * Downloads url into the file savePath, reporting onResponseProgress, then onLoadFileDone.
     */
    public void load(String url, final String savePath, final HttpListener listener) {
        // With a listener, getLoadCall's interceptor makes the copy loop below report
        // onResponseProgress as it reads.
        getLoadCall(url, listener).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliverException(listener, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                File file = new File(savePath);
                try {
                    // A non-2xx answer is handled like an I/O failure, so onException receives
                    // "HTTP <code>" and the file is removed.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    // A bare file name has no parent directory to create.
                    if (file.getParentFile() != null) {
                        file.getParentFile().mkdirs();
                    }
                    // Copies in 8 KiB chunks; both streams are closed before onLoadFileDone is
                    // posted, so the file is complete when the listener sees it.
                    try (InputStream in = response.body().byteStream();
                         OutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                        }
                    }
                    mHandler.post(() -> listener.onLoadFileDone(savePath));
                } catch (IOException e) {
                    // Removes a partly written file so a failed download leaves no truncated file
                    // at savePath.
                    file.delete();
                    deliverException(listener, e);
                } finally {
                    response.close();
                }
            }
        });
    }

    /**
     * A call for url whose body reports its reading to listener's onResponseProgress (none when
     * listener is null).
     */
    public Call getLoadCall(String url, final HttpListener listener) {
        // With a listener, a derived client is built for each call and its network interceptor
        // swaps in a ProgressResponseBody; the shared client itself is left unchanged.
        OkHttpClient client = client();
        if (listener != null) {
            client = client.newBuilder().addNetworkInterceptor(chain -> {
                Response response = chain.proceed(chain.request());
                return response.newBuilder().body(new ProgressResponseBody(response.body(), listener)).build();
            }).build();
        }
        return client.newCall(new Request.Builder().url(url).build());
    }

    /** Whether a server answer carries api_code "200". */
    public static boolean isSuccess(String json) {
        try {
            // Both {"api_code":"200"} and {"api_code":200} pass, since getAsString turns the
            // number into "200"; malformed json, a non-object or a missing key give false.
            JsonObject object = new JsonParser().parse(json).getAsJsonObject();
            return object.has("api_code") && "200".equals(object.get("api_code").getAsString());
        } catch (Exception e) {
            return false;
        }
    }

    private Request getRequest(String url, RequestParam params) {
        StringBuilder builder = new StringBuilder(url);
        char last = url.isEmpty() ? '?' : url.charAt(url.length() - 1);
        if (last != '?' && last != '&') {
            builder.append(url.contains("?") ? '&' : '?');
        }
        boolean first = true;
        // Each key and value is percent-encoded on its own and joined with "&" in the order added;
        // duplicate keys are kept, and files are ignored.
        for (String[] pair : (params == null ? new RequestParam() : params).mPairs) {
            if (!first) {
                builder.append('&');
            }
            first = false;
            builder.append(encode(pair[0])).append('=').append(encode(pair[1]));
        }
        return withToken(new Request.Builder().url(builder.toString()));
    }

    private Request postRequest(String url, RequestParam params, HttpListener listener) {
        RequestParam all = params == null ? new RequestParam() : params;
        RequestBody body;
        // Without files the pairs go as url-encoded form fields; a single file switches the whole
        // body, pairs included, to multipart.
        if (all.mFiles.isEmpty()) {
            FormBody.Builder form = new FormBody.Builder();
            for (String[] pair : all.mPairs) {
                form.add(pair[0], pair[1]);
            }
            body = form.build();
        } else {
            MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (String[] pair : all.mPairs) {
                multipart.addFormDataPart(pair[0], pair[1]);
            }
            // Keys and files sit in parallel lists, so mFileKeys.get(i) names mFiles.get(i), and
            // each part carries the file's own name.
            for (int i = 0; i < all.mFiles.size(); i++) {
                File file = all.mFiles.get(i);
                multipart.addFormDataPart(all.mFileKeys.get(i), file.getName(), RequestBody.create(FILE_TYPE, file));
            }
            body = multipart.build();
        }
        if (listener != null) {
            body = new ProgressRequestBody(body, listener);
        }
        return withToken(new Request.Builder().url(url).post(body));
    }

    private Request withToken(Request.Builder builder) {
        App app = App.getApp();
        UserInfo user = app == null ? null : app.getUserInfo();
        // Without an App, a logged-in user or a token, the request is sent without the header
        // instead of failing.
        if (user != null && user.getToken() != null) {
            builder.header("token", user.getToken());
        }
        return builder.build();
    }

    private static String encode(String value) {
        // Lets OkHttp percent-encode a single value: the throwaway url's query reads
        // "v=<encoded>", and dropping the leading "v=" leaves the value, so "a&b" becomes "a%26b".
        HttpUrl url = new HttpUrl.Builder().scheme("http").host("h").addQueryParameter("v", value).build();
        String query = url.encodedQuery();
        return query.substring(2);
    }

    private Response execute(Request request, HttpListener listener) {
        try {
            return client().newCall(request).execute();
        } catch (IOException e) {
            // Only this path accepts a null listener, and then the failure shows only as the null
            // return.
            if (listener != null) {
                deliverException(listener, e);
            }
            return null;
        }
    }

    private Callback callback(final HttpListener listener) {
        return new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliverException(listener, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // The body is read fully on the worker thread, and only the finished string
                    // goes to the main thread, since the response is closed in finally.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    final String body = response.body().string();
                    mHandler.post(() -> listener.onHttpSuccess(body));
                } catch (IOException e) {
                    deliverException(listener, e);
                } finally {
                    response.close();
                }
            }
        };
    }

    private void deliverException(final HttpListener listener, final Throwable e) {
        mHandler.post(() -> listener.onException(e));
    }

    /**
     * Keeps parameters in insertion order, with value pairs and files in separate lists, so
     * postRequest can choose form or multipart.
     */
    public static class RequestParam {
        private final ArrayList<String[]> mPairs = new ArrayList<>();
        private final ArrayList<String> mFileKeys = new ArrayList<>();
        private final ArrayList<File> mFiles = new ArrayList<>();

        public RequestParam add(String key, String value) {
            // A null value is sent as an empty string, so the key stays in the request.
            mPairs.add(new String[]{key, value == null ? "" : value});
            return this;
        }

        public RequestParam add(String key, File file) {
            mFileKeys.add(key);
            mFiles.add(file);
            return this;
        }

        /** The API action of an iumobile/apis request. */
        public RequestParam action(String action) {
            return add("action", action);
        }
    }

    /** Reports the bytes written of a request body. */
    private class ProgressRequestBody extends RequestBody {
        private final RequestBody mBody;
        private final HttpListener mListener;

        ProgressRequestBody(RequestBody body, HttpListener listener) {
            mBody = body;
            mListener = listener;
        }

        @Override
        public MediaType contentType() {
            return mBody.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return mBody.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            final long total = contentLength();
            // Counts bytes as they pass into the real sink and posts each running total, one
            // callback per write; done is true once the count reaches contentLength.
            BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                long written;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    written += byteCount;
                    final long now = written;
                    mHandler.post(() -> mListener.onRequestProgress(now, total, now == total));
                }
            });
            mBody.writeTo(counting);
            // The buffered counting sink holds the tail of the body until it is flushed; without
            // this flush the last bytes would neither reach the request nor be counted.
            counting.flush();
        }
    }

    /** Reports the bytes read of an answer's body. */
    private class ProgressResponseBody extends ResponseBody {
        private final ResponseBody mBody;
        private final HttpListener mListener;
        /**
         * Created once and cached, so repeated source() calls share one stream and one byte count.
         */
        private BufferedSource mSource;

        ProgressResponseBody(ResponseBody body, HttpListener listener) {
            mBody = body;
            mListener = listener;
        }

        @Override
        public MediaType contentType() {
            return mBody.contentType();
        }

        @Override
        public long contentLength() {
            return mBody.contentLength();
        }

        @Override
        public BufferedSource source() {
            if (mSource == null) {
                mSource = Okio.buffer(new ForwardingSource(mBody.source()) {
                    long read;

                    @Override
                    public long read(Buffer sink, long byteCount) throws IOException {
                        long n = super.read(sink, byteCount);
                        // At end of stream read returns -1, which adds nothing but sets done, so
                        // the last callback repeats the full count with done true; total is -1
                        // when the length is unknown.
                        read += n == -1 ? 0 : n;
                        final long now = read;
                        final boolean done = n == -1;
                        final long total = contentLength();
                        mHandler.post(() -> mListener.onResponseProgress(now, total, done));
                        return n;
                    }
                });
            }
            return mSource;
        }
    }
}
