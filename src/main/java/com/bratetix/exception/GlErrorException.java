package com.bratetix.exception;

/**
 * An OpenGL error in the camera preview. The publisher reports it through
 * RtmpPublisher.EventHandler.onRtmpException; the stream is then paused and started again.
 */
public class GlErrorException extends RuntimeException {

    /**
     * Only a message is carried; no cause is attached.
     */
    public GlErrorException(String message) {
        super(message);
    }
}
