/*
 * Binding of layout activity_account (the Account screen), hand-written in the shape of the data
 * binding compiler's output; its variable `settings` supplies the shown details.
 */
package com.elvovan.maab.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.elvovan.maab.MaabSettings;

public abstract class ActivityAccountBinding extends ViewDataBinding {
  public final TextView appVersion;

  public final TextView name;

  public final TextView serverAddress;

  public final TextView textImei;

  public final TextView textPhone;

  @Nullable protected MaabSettings mSettings;

  protected ActivityAccountBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView appVersion, TextView name, TextView serverAddress, TextView textImei,
      TextView textPhone) {
    super(_bindingComponent, _root, _localFieldCount);
    this.appVersion = appVersion;
    this.name = name;
    this.serverAddress = serverAddress;
    this.textImei = textImei;
    this.textPhone = textPhone;
  }

  public abstract void setSettings(@Nullable MaabSettings settings);

  @Nullable
  public MaabSettings getSettings() {
    return mSettings;
  }
}
