package com.bratetix.iuandroid.start258.camera.gles;

/**
 * Names the GL programs the camera picture can be drawn with (plain or black-and-white, both from
 * the camera's external texture). It stands in for the GL part: nothing is drawn with it.
 */
public class Texture2dProgram {

    /**
     * Nothing is attached to either value, so adding one changes no drawing here.
     */
    public enum ProgramType {
        TEXTURE_EXT, TEXTURE_EXT_BW
    }
}
