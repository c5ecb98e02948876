/*
 * A callback whose onProgress does nothing by default; subclasses override it to receive progress,
 * total and a completion flag.
 */
package lib.glide;

public class ProgressListener {

    public void onProgress(long progress, long total, boolean isDone) {
    }

}
