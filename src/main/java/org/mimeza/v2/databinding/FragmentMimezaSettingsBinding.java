/*
 * Wraps R.layout.fragment_mimeza_settings, whose root is itself the settings RecyclerView. bind
 * performs no ID lookup: it null-checks the view and casts it twice, once for getRoot and once for
 * mimezaSettingsList.
 */
package org.mimeza.v2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import org.mimeza.v2.R;

/**
 * The layout's root is the list itself, so rootView and mimezaSettingsList always refer to the
 * same RecyclerView instance.
 */
public final class FragmentMimezaSettingsBinding implements ViewBinding {
  @NonNull
  private final RecyclerView rootView;

  @NonNull
  public final RecyclerView mimezaSettingsList;

  private FragmentMimezaSettingsBinding(@NonNull RecyclerView rootView,
      @NonNull RecyclerView mimezaSettingsList) {
    this.rootView = rootView;
    this.mimezaSettingsList = mimezaSettingsList;
  }

  @Override
  @NonNull
  public RecyclerView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMimezaSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The root is inflated detached and added to parent only when attachToParent is true, which
   * requires parent to be non-null.
   */
  @NonNull
  public static FragmentMimezaSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_mimeza_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMimezaSettingsBinding bind(@NonNull View rootView) {
    // Without this check a null root would pass both casts and produce a binding whose two
    // non-null fields both hold null.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    // A root of any class other than RecyclerView throws ClassCastException here, before the
    // second cast runs.
    RecyclerView rootView_ = (RecyclerView) rootView;
    RecyclerView mimezaSettingsList = (RecyclerView) rootView;
    return new FragmentMimezaSettingsBinding(rootView_, mimezaSettingsList);
  }
}
