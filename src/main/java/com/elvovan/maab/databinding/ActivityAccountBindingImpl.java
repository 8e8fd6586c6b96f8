/*
 * Binds activity_account: device name, IMEI, registered number, portal address and app version
 * read from the `settings` variable (MaabSettings). Hand-written in the data binding compiler's
 * shape.
 */
package com.elvovan.maab.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.elvovan.maab.BR;
import com.elvovan.maab.MaabSettings;
import com.elvovan.maab.R;

public class ActivityAccountBindingImpl extends ActivityAccountBinding {
  /**
   * Maps each view id of the layout to its slot in the array that mapBindings fills. Slot 0 is the
   * root, so the five text views take slots 1 to 5, in the order the super constructor reads them.
   */
  private static final SparseIntArray sViewsWithIds;
  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.app_version, 1);
    sViewsWithIds.put(R.id.name, 2);
    sViewsWithIds.put(R.id.server_address, 3);
    sViewsWithIds.put(R.id.text_imei, 4);
    sViewsWithIds.put(R.id.text_phone, 5);
  }

  // flag 0 (0x1L): settings
  // flag 1 (0x2L): null (invalidateAll)
  private long mDirtyFlags = 0xffffffffffffffffL;

  public ActivityAccountBindingImpl(@Nullable DataBindingComponent bindingComponent, View root) {
    // Six slots are needed: the root plus the five mapped views.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 6, null, sViewsWithIds));
  }

  private ActivityAccountBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0, (TextView) bindings[1], (TextView) bindings[2],
        (TextView) bindings[3], (TextView) bindings[4], (TextView) bindings[5]);
    ((View) bindings[0]).setTag(null);
    setRootTag(root);
    // Schedules a first pass that writes all five texts even if settings is never set; in that
    // case every view gets null text.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      // Assigns the invalidate bit 0x2 rather than OR-ing it, which also clears the all-ones start
      // value of the flags.
      mDirtyFlags = 0x2L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      return mDirtyFlags != 0;
    }
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    // Only the settings variable is known here. Any other id returns false, which tells the caller
    // the value was not applied.
    if (BR.settings == variableId) {
      setSettings((MaabSettings) variable);
      return true;
    }
    return false;
  }

  @Override
  public void setSettings(@Nullable MaabSettings settings) {
    this.mSettings = settings;
    synchronized (this) {
      // Bit 0x1 marks settings as changed, so the rebind that follows reads all five fields again.
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(BR.settings);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // The binding was built with a local field count of 0, so there is no observed field whose
    // change could arrive here.
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags;
    // Flags are read and cleared under the lock. A setSettings call that races with this pass sets
    // its bit afterwards and is picked up by the next pass instead of being lost.
    synchronized (this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    MaabSettings settings = mSettings;
    String settingsDeviceName = null;
    String settingsDeviceImei = null;
    String settingsEdgeNumber = null;
    String settingsPortalUrl = null;
    String settingsVersionName = null;

    // The mask 0x3 covers both the settings bit and the invalidate bit, so either one rewrites all
    // five texts. For example, after setSettings the flags are 0x1, and 0x1 & 0x3 = 1.
    if ((dirtyFlags & 0x3L) != 0) {
      // A null settings leaves all five values null, which clears the texts rather than skipping
      // the update.
      if (settings != null) {
        settingsDeviceName = settings.getDeviceName();
        settingsDeviceImei = settings.getDeviceImei();
        settingsEdgeNumber = settings.getEdgeNumber();
        settingsPortalUrl = settings.getPortalUrl();
        settingsVersionName = settings.getVersionName();
      }
      TextViewBindingAdapter.setText(this.name, settingsDeviceName);
      TextViewBindingAdapter.setText(this.textImei, settingsDeviceImei);
      TextViewBindingAdapter.setText(this.textPhone, settingsEdgeNumber);
      TextViewBindingAdapter.setText(this.serverAddress, settingsPortalUrl);
      TextViewBindingAdapter.setText(this.appVersion, settingsVersionName);
    }
  }
}
