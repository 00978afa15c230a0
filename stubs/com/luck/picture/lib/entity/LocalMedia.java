// Stand-in for PictureSelector 2.x's LocalMedia: one picked picture, as a file on the device.
package com.luck.picture.lib.entity;

public class LocalMedia {
    private final String path;

    public LocalMedia(String path) {
        this.path = path;
    }

    /** The picture's file path. */
    public String getPath() {
        return path;
    }
}
