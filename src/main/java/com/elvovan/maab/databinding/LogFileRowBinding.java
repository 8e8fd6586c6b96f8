/*
 * Binding of layout log_file_row (one row of the Log files screen), hand-written in the shape of
 * the data binding compiler's output; LogFileRowBindingImpl fills it.
 */
package com.elvovan.maab.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.elvovan.maab.viewmodels.LogFileViewModel;

public abstract class LogFileRowBinding extends ViewDataBinding {
  public final TextView fileName;

  public final ImageView shareIcn;

  @Nullable protected LogFileViewModel mViewmodel;

  protected LogFileRowBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView fileName, ImageView shareIcn) {
    super(_bindingComponent, _root, _localFieldCount);
    this.fileName = fileName;
    this.shareIcn = shareIcn;
  }

  public abstract void setViewmodel(@Nullable LogFileViewModel viewmodel);

  @Nullable
  public LogFileViewModel getViewmodel() {
    return mViewmodel;
  }
}
