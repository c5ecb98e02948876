/*
 * A Glide data fetcher that downloads a URL through an OkHttp Call taken from the listener and
 * gives Glide the response body stream. cleanup closes that stream and cancels the call.
 */
package lib.glide;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Response;

public class OkhttpDataFetcher implements DataFetcher<InputStream> {

    private String url;
    private InputStream stream;
    private OkhttpModelLoader.Listener listener;
    private Call mCall;
    private boolean isCancelled;

    public OkhttpDataFetcher(String url, OkhttpModelLoader.Listener listener) {
        this.url = url;
        this.listener = listener;
    }

    @Override
    public InputStream loadData(Priority priority) throws Exception {
        try {
            mCall = listener.getCall(url);
            Response response = mCall.execute();
            // cancel only sets this flag, so a call already executing runs to the end; the flag is
            // checked after execute returns, and then null is returned.
            if (isCancelled) {
                return null;
            }
            if (!response.isSuccessful()) {
                response.body().close();
                throw new IOException("Unexpected code " + response);
            }
            stream = response.body().byteStream();
            return stream;
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public void cleanup() {
        if (stream != null) {
            try {
                stream.close();
                stream = null;
            } catch (IOException e) {
                stream = null;
            }
        }
        if (mCall != null) {
            mCall.cancel();
        }
    }

    @Override
    public String getId() {
        return url;
    }

    @Override
    public void cancel() {
        isCancelled = true;
    }
}
