/*
 * Stand-in for the app's RTMP packet type (com.bratetix.rtmp, whose source is not in the tree):
 * one encoded audio or video frame with its timestamp in milliseconds, queued for RTMPMuxer.
 */
package com.bratetix.rtmp;

public class RtmpPacket {
    public static final int VIDEO = 0;
    public static final int AUDIO = 1;

    public byte[] data;
    public int type;
    public int ts;

    public RtmpPacket(byte[] data, int type, int ts) {
        this.data = data;
        this.type = type;
        this.ts = ts;
    }
}
