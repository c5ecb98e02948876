package com.bratetix.iuandroid.star258.camera;

import android.hardware.Camera;

import java.util.List;

/**
 * Camera helpers.
 */
public class CameraUtils {

    /**
     * Sets the preview size to width x height when the camera offers it, else to the camera's
     * preferred size for video, if any.
     */
    public static void choosePreviewSize(Camera.Parameters parms, int width, int height) {
        List<Camera.Size> sizes = parms.getSupportedPreviewSizes();
        if (sizes != null) {
            for (Camera.Size size : sizes) {
                // Only an exact match of both sides counts. A size with the same ratio but other
                // dimensions is not taken.
                if (size.width == width && size.height == height) {
                    parms.setPreviewSize(width, height);
                    return;
                }
            }
        }
        // If neither is found, the parameters keep the preview size they had.
        Camera.Size ppsfv = parms.getPreferredPreviewSizeForVideo();
        if (ppsfv != null) {
            parms.setPreviewSize(ppsfv.width, ppsfv.height);
        }
    }
}
