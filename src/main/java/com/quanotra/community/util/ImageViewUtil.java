/*
 * Keeps one lazily created list of image strings that every caller of getSelectedImage shares and
 * changes.
 */
package com.quanotra.community.util;

import java.util.LinkedList;
import java.util.List;

public class ImageViewUtil {
private static List<String> mSelectedImage = null;
	
	// 获取已选图片列表
	public static List<String> getSelectedImage() {
		if (mSelectedImage == null) {
			mSelectedImage = new LinkedList<String>();
		}
		return mSelectedImage;
	}

}
