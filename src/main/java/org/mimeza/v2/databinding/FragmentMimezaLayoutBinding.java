/*
 * inflate creates the tree from R.layout.fragment_mimeza_layout and bind wraps it without any
 * child lookup. The only ways to fail are a null root or a root that is not a LinearLayout.
 */
package org.mimeza.v2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import org.mimeza.v2.R;

/**
 * Binds R.layout.fragment_mimeza_layout, which exposes no child views; only the LinearLayout
 * root is kept.
 */
public final class FragmentMimezaLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private FragmentMimezaLayoutBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMimezaLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent true needs a non-null parent; the inflater never attaches on its own, addView
   * does.
   */
  @NonNull
  public static FragmentMimezaLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_mimeza_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMimezaLayoutBinding bind(@NonNull View rootView) {
    // This check is explicit because no child lookup touches rootView before the cast, and casting
    // null succeeds, which would store null in a field marked non-null.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    return new FragmentMimezaLayoutBinding((LinearLayout) rootView);
  }
}
