/*
 * Serves as the data-binding mapper for the app module, which binds no layouts of its own. Both
 * getDataBinder overloads only check for a tag and then return null, and getLayoutId looks tags up
 * in a map that starts empty. collectDependencies returns the two library mappers that handle the
 * layouts and ids they know. While both lookup tables stay empty, the tag checks cannot throw and
 * getLayoutId yields 0 for every tag.
 */
package com.draroza.screenshot;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Maps layout ids to positive codes for layouts this module binds. SparseIntArray.get returns 0
   * for absent keys, so an empty table treats every layout as unknown here.
   */
  public static final SparseIntArray layoutIdLookup = new SparseIntArray(0);

  @Override
  public final List<DataBinderMapper> collectDependencies() {
    // The base-adapters mapper and the image-picker library mapper are listed here, so lookups for
    // their layouts and binding ids are delegated to them; the capacity of 2 fits exactly these
    // two.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(2);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new gun0912.tedimagepicker.DataBinderMapperImpl());
    return result;
  }

  @Override
  public final ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
    if (layoutIdLookup.get(layoutId) > 0 && view.getTag() == null) {
      throw new RuntimeException("view must have a tag");
    }
    return null;
  }

  @Override
  public final ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, final View[] views, int layoutId) {
    // An empty array has no root view to check, so null is returned before views[0] is read.
    if(views.length == 0) {
      return null;
    }
    if (layoutIdLookup.get(layoutId) > 0 && views[0].getTag() == null) {
      throw new RuntimeException("view must have a tag");
    }
    return null;
  }

  @Override
  public final int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // The map returns null for an unknown tag, and that null is turned into 0 instead of being
    // unboxed.
    Integer tmpVal = LayoutIdLookup.tagLayoutIds.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public final String convertBrIdToString(int localId) {
    // The app declares no bindable properties of its own; the dependency mappers name theirs.
    return null;
  }

  public static final class LayoutIdLookup {
    public static final HashMap<String, Integer> tagLayoutIds = new HashMap<String, Integer>(0);
  }
}
