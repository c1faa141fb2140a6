/*
 * Builds an Intent that opens PhotoPickerActivity. Its setters store the picker options as extras
 * under fixed string keys, which the activity has to read back under the same keys.
 */
package com.quanotra.community.framework.photopicker;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

public class PhotoPickerIntent extends Intent {

  public PhotoPickerIntent(Context packageContext) {
    super(packageContext, PhotoPickerActivity.class);
  }

  /**
   * 设置最大可选多个图
   * 
   */
  public void setMaxTotal(int total) {
    putExtra("max_select_count", total);
  }

  /**
   * 选择模式[单选/]
   * 
   */
  public void setSelectModel(SelectModel mode) {
    // mode.toString() must return a decimal integer, or parseInt throws NumberFormatException. The
    // extra stores that int, not the enum.
    putExtra("select_count_mode", Integer.parseInt(mode.toString()));
  }

  /**
   * 已选的图片
   * 
   */
  public void setSelectedPaths(ArrayList<String> imagePathis) {
    // The list is stored as a string ArrayList extra, so it must hold file paths and not other
    // objects.
    putStringArrayListExtra("default_result", imagePathis);
  }

  /**
   * {@link ImageConfig}
   * 
   */
  public void setImageConfig(ImageConfig config) {
    putExtra("image_config", config);
  }

}
