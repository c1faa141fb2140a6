package com.quanotra.community.framework.photopicker;

import java.io.Serializable;

/**
 * Limits on the images the photo picker offers: smallest width and height in pixels and smallest
 * file size in bytes (0 means no limit).
 */
public class ImageConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    private final int minWidth;
    private final int minHeight;
    private final long minSize;

    public ImageConfig(int minWidth, int minHeight, long minSize) {
        this.minWidth = minWidth;
        this.minHeight = minHeight;
        this.minSize = minSize;
    }

    public int getMinWidth() {
        return minWidth;
    }

    public int getMinHeight() {
        return minHeight;
    }

    public long getMinSize() {
        return minSize;
    }
}
