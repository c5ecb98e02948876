/*
 * A Glide model loader for String URLs that creates one OkhttpDataFetcher per request, sharing a
 * single Listener that supplies the Call for each URL; width and height are ignored.
 */
package lib.glide;

import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.stream.StreamModelLoader;

import java.io.InputStream;

import okhttp3.Call;

public class OkhttpModelLoader implements StreamModelLoader<String> {

    private Listener listener;

    public OkhttpModelLoader(Listener listener) {
        this.listener = listener;
    }

    @Override
    public DataFetcher<InputStream> getResourceFetcher(String model, int width, int height) {
        return new OkhttpDataFetcher(model, listener);
    }

    /**
     * Implementers must return a Call not yet executed, because the fetcher calls execute on it.
     */
    public static abstract class Listener {
        public abstract Call getCall(String url);
    }
}
