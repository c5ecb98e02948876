/*
 * Callback base whose empty onProgress subclasses override to receive transfer progress.
 */
package lib.okhttp;

public class ProgressListener {
	// onProgress（进度发生变化） 中 totalBytes（当前已经下载字节），totalLength（文件总长度），done（是否完成）
	public void onProgress(long totalBytes, long totalLength, boolean done) {
	}
}
