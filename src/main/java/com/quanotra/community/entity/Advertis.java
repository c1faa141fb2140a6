package com.quanotra.community.entity;

/**
 * An advertisement of an ad place: the image to show and the page it opens. Same fields as
 * {@link AdInfo}.
 */
public class Advertis extends AdInfo {
}
