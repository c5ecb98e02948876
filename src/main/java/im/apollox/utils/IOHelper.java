package im.apollox.utils;

import java.io.Closeable;
import java.io.IOException;

/**
 * Stream helpers.
 */
public class IOHelper {

    /**
     * Closes the stream and ignores any error; a null stream is allowed.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                // Only an IOException from close is dropped; other exceptions still propagate.
                closeable.close();
            } catch (IOException e) {
                // nothing to do
            }
        }
    }
}
