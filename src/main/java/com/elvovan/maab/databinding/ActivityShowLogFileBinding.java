/*
 * Binding of layout activity_show_log_file (the Log files screen), hand-written in the shape of
 * the data binding compiler's output; the layout declares no variables.
 */
package com.elvovan.maab.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

public abstract class ActivityShowLogFileBinding extends ViewDataBinding {
  public final RecyclerView fileList;

  protected ActivityShowLogFileBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RecyclerView fileList) {
    super(_bindingComponent, _root, _localFieldCount);
    this.fileList = fileList;
  }
}
