package com.quanotra.community.framework.photopicker;

import java.io.Serializable;

/**
 * What PhotoPickerIntent.setImageConfig passes on as "image_config"; nothing sets one, and the
 * picker offers every image.
 */
public class ImageConfig implements Serializable {

    private static final long serialVersionUID = 1L;
}
