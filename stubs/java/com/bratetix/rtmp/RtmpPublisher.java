/*
 * Stand-in for the app's RTMP publishing library (com.bratetix.rtmp, a renamed copy of an
 * open-source publisher whose source is not in the tree). Only the callback interface the app
 * implements; com.bratetix.live.core.Publisher reports through it.
 */
package com.bratetix.rtmp;

public interface RtmpPublisher {

    interface EventHandler {
        void onRtmpConnecting(String msg);

        void onRtmpConnected(String msg);

        void onRtmpVideoStreaming(String msg);

        void onRtmpAudioStreaming(String msg);

        void onRtmpStopped(String msg);

        void onRtmpDisconnected(String msg);

        void onRtmpOutputFps(double fps);

        void onRtmpException(Throwable e);
    }
}
