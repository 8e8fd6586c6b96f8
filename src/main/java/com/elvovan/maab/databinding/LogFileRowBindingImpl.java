/*
 * Binds log_file_row: the row's file_name text follows viewmodel.fileName (a LiveData, observed
 * while the binding has a lifecycle owner). Hand-written in the data binding compiler's shape.
 */
package com.elvovan.maab.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.MutableLiveData;

import com.elvovan.maab.BR;
import com.elvovan.maab.R;
import com.elvovan.maab.viewmodels.LogFileViewModel;

public class LogFileRowBindingImpl extends LogFileRowBinding {
  /**
   * Slot 0 of the bindings array is the root; file_name and share_icn take slots 1 and 2.
   */
  private static final SparseIntArray sViewsWithIds;
  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.file_name, 1);
    sViewsWithIds.put(R.id.share_icn, 2);
  }

  // flag 0 (0x1L): viewmodel.fileName
  // flag 1 (0x2L): viewmodel
  // flag 2 (0x4L): null (invalidateAll)
  private long mDirtyFlags = 0xffffffffffffffffL;

  public LogFileRowBindingImpl(@Nullable DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 3, null, sViewsWithIds));
  }

  private LogFileRowBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // A local field count of 1 reserves local field 0 for observing viewmodel.fileName. share_icn
    // is only kept as a view reference and gets no expression.
    super(bindingComponent, root, 1, (TextView) bindings[1], (ImageView) bindings[2]);
    ((View) bindings[0]).setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      // Assigns the invalidate bit 0x4, replacing the all-ones start value of the flags.
      mDirtyFlags = 0x4L;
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
    // Only the viewmodel variable is accepted; any other id returns false.
    if (BR.viewmodel == variableId) {
      setViewmodel((LogFileViewModel) variable);
      return true;
    }
    return false;
  }

  @Override
  public void setViewmodel(@Nullable LogFileViewModel viewmodel) {
    this.mViewmodel = viewmodel;
    synchronized (this) {
      // Bit 0x2 is set because a new view model may carry a different LiveData, which must then be
      // observed instead of the old one.
      mDirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(BR.viewmodel);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Local field 0 is viewmodel.fileName: a new value marks the text for rebinding.
    if (localFieldId == 0 && fieldId == BR._all) {
      synchronized (this) {
        mDirtyFlags |= 0x1L;
      }
      return true;
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags;
    // Reads and clears the flags under the lock, so a change that arrives during this pass sets
    // its bit for the next pass.
    synchronized (this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    LogFileViewModel viewmodel = mViewmodel;
    MutableLiveData<String> viewmodelFileName = null;
    String viewmodelFileNameValue = null;

    // The mask 0x7 covers the LiveData value, the view model and invalidate. For example, a new
    // file name sets 0x1 through onFieldChange, and 0x1 & 0x7 is non-zero, so the text is
    // refreshed.
    if ((dirtyFlags & 0x7L) != 0) {
      if (viewmodel != null) {
        viewmodelFileName = viewmodel.getFileName();
      }
      // Points local field 0 at the current LiveData. When the view model or its fileName is null,
      // it drops the old registration, so a replaced view model no longer updates this row.
      updateLiveDataRegistration(0, viewmodelFileName);
      if (viewmodelFileName != null) {
        viewmodelFileNameValue = viewmodelFileName.getValue();
      }
      // A missing view model, LiveData or value all end as null text, which clears the row's name.
      TextViewBindingAdapter.setText(this.fileName, viewmodelFileNameValue);
    }
  }
}
