/*
 * Connects three layouts to their generated binding classes for the data binding library. A layout
 * resource id is first mapped to a small local number. The root view's tag is then checked against
 * the expected tag string before the matching BindingImpl is built. Reverse lookups turn a tag
 * back into a layout id and a variable number back into its name. collectDependencies adds the
 * base adapters mapper so that layouts it knows about can also be resolved.
 */
package com.elvovan.maab;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.elvovan.maab.databinding.ActivityAccountBindingImpl;
import com.elvovan.maab.databinding.ActivityShowLogFileBindingImpl;
import com.elvovan.maab.databinding.LogFileRowBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  private static final int LAYOUT_ACTIVITYACCOUNT = 1;

  private static final int LAYOUT_ACTIVITYSHOWLOGFILE = 2;

  private static final int LAYOUT_LOGFILEROW = 3;

  /**
   * Keys are R.layout ids and values are the local numbers 1-3. SparseIntArray.get returns 0 for a
   * missing key, which is why 0 is never used as a local number.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(3);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_account, LAYOUT_ACTIVITYACCOUNT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_show_log_file, LAYOUT_ACTIVITYSHOWLOGFILE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.log_file_row, LAYOUT_LOGFILEROW);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // A layout without a tag cannot be matched to a binding, so this throws instead of returning
      // null.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYACCOUNT: {
          // The tag must match exactly; a view of this layout that carries any other tag is an
          // error, not a fallback.
          if ("layout/activity_account_0".equals(tag)) {
            return new ActivityAccountBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_account is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSHOWLOGFILE: {
          if ("layout/activity_show_log_file_0".equals(tag)) {
            return new ActivityShowLogFileBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_show_log_file is invalid. Received: " + tag);
        }
        case  LAYOUT_LOGFILEROW: {
          if ("layout/log_file_row_0".equals(tag)) {
            return new LogFileRowBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for log_file_row is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // In the array form, null or empty input returns null, and after checking the first view's tag
    // it still returns null for all three layouts.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // Unknown tags and null tags both yield 0.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Returns null for any id outside 0-2.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    // Lets the framework consult the base adapters mapper for layouts not listed here.
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Nested holder classes are initialised only when first used, so these tables are built on the
   * first lookup.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(3);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "settings");
      sKeys.put(2, "viewmodel");
    }
  }

  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(3);

    static {
      sKeys.put("layout/activity_account_0", com.elvovan.maab.R.layout.activity_account);
      sKeys.put("layout/activity_show_log_file_0", com.elvovan.maab.R.layout.activity_show_log_file);
      sKeys.put("layout/log_file_row_0", com.elvovan.maab.R.layout.log_file_row);
    }
  }
}
