/*
 * Stand-in for the app's MP4 recorder (com.bratetix.live.core, a renamed copy of an open-source
 * publisher whose source is not in the tree). Only the callback interface the app implements;
 * com.bratetix.live.core.Publisher reports through it.
 */
package com.bratetix.live.core;

public class SrsMp4Muxer {

    public interface EventHandler {
        void onRecordPause(String msg);

        void onRecordResume(String msg);

        void onRecordStarted(String msg);

        void onRecordFinished(String msg);
    }
}
