/*
 * Wraps a list item whose layout, R.layout.list_item_mimeza_action, is one Button with no children
 * to look up. inflate builds that button and bind only null-checks it and casts it.
 */
package org.mimeza.v2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import org.mimeza.v2.R;

/**
 * The layout is a single Button, so the root and mimezaActionButton are the same view.
 */
public final class ListItemMimezaActionBinding implements ViewBinding {
  @NonNull
  private final Button rootView;

  @NonNull
  public final Button mimezaActionButton;

  private ListItemMimezaActionBinding(@NonNull Button rootView,
      @NonNull Button mimezaActionButton) {
    this.rootView = rootView;
    this.mimezaActionButton = mimezaActionButton;
  }

  @Override
  @NonNull
  public Button getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemMimezaActionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * With attachToParent false the button is returned detached, while a given parent still shapes
   * its layout params. Passing true requires a non-null parent.
   */
  @NonNull
  public static ListItemMimezaActionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.list_item_mimeza_action, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemMimezaActionBinding bind(@NonNull View rootView) {
    // Needed because casting null to Button succeeds, so without this check a null root would be
    // stored in both fields.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    // A root that is not a Button throws ClassCastException here, before any binding exists.
    Button mimezaActionButton = (Button) rootView;
    return new ListItemMimezaActionBinding((Button) rootView, mimezaActionButton);
  }
}
