/*
 * Stand-in for the app's native librtmp muxer (com.bratetix.rtmp.RTMPMuxer, a JNI library whose
 * source is not in the tree). Nothing is sent: open accepts an rtmp:// url (returns 0, or -1 for
 * any other), the writes take frames only while open and return the bytes taken (-1 when closed).
 */
package com.bratetix.rtmp;

public class RTMPMuxer {
    private String mUrl;

    public int open(String url) {
        if (url == null || !url.startsWith("rtmp://")) {
            return -1;
        }
        mUrl = url;
        return 0;
    }

    public int writeVideo(byte[] data, int offset, int length, int timestamp, int flags) {
        return mUrl == null ? -1 : length;
    }

    public int writeAudio(byte[] data, int offset, int length, int timestamp, int flags) {
        return mUrl == null ? -1 : length;
    }

    public void close() {
        mUrl = null;
    }
}
