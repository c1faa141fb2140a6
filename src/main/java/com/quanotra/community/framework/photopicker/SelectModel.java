package com.quanotra.community.framework.photopicker;

/**
 * Whether the photo picker returns one image or several. toString() gives the mode's number, which
 * PhotoPickerIntent passes as the "select_count_mode" extra.
 */
public enum SelectModel {
    SINGLE(0),
    MULTI(1);

    private final int mCode;

    SelectModel(int code) {
        mCode = code;
    }

    /** The mode whose number is code; MULTI for an unknown number. */
    static SelectModel fromCode(int code) {
        return code == SINGLE.mCode ? SINGLE : MULTI;
    }

    @Override
    public String toString() {
        return String.valueOf(mCode);
    }
}
