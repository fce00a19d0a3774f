/*
 * Wraps the view tree inflated from R.layout.activity_launcher so callers reach its toolbar, tabs,
 * content frame, status and credit texts and two buttons through typed fields. Both inflate
 * overloads end in bind, which resolves every child once and builds the immutable holder. Callers
 * can also pass a tree they already inflated straight to bind. getRoot returns the top
 * LinearLayout, which is the same object exposed as mainRoot.
 */
package org.mimeza.v2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.tabs.TabLayout;

import org.mimeza.v2.R;

public final class ActivityLauncherBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind stores this same object in mainRoot as well.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout mainContent;

  @NonNull
  public final TextView mainCredit;

  @NonNull
  public final Button mainResetAll;

  /**
   * Not looked up by ID: bind casts the root itself into this field, so it can never trigger the
   * missing-view error.
   */
  @NonNull
  public final LinearLayout mainRoot;

  @NonNull
  public final Button mainSaveSettings;

  @NonNull
  public final TextView mainStatus;

  @NonNull
  public final TabLayout mainTabs;

  @NonNull
  public final MaterialToolbar mainToolbar;

  private ActivityLauncherBinding(@NonNull LinearLayout rootView, @NonNull FrameLayout mainContent,
      @NonNull TextView mainCredit, @NonNull Button mainResetAll, @NonNull LinearLayout mainRoot,
      @NonNull Button mainSaveSettings, @NonNull TextView mainStatus, @NonNull TabLayout mainTabs,
      @NonNull MaterialToolbar mainToolbar) {
    this.rootView = rootView;
    this.mainContent = mainContent;
    this.mainCredit = mainCredit;
    this.mainResetAll = mainResetAll;
    this.mainRoot = mainRoot;
    this.mainSaveSettings = mainSaveSettings;
    this.mainStatus = mainStatus;
    this.mainTabs = mainTabs;
    this.mainToolbar = mainToolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLauncherBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The tree is always inflated with attachToParent false, and a given parent only lets the
   * inflater build layout params for the root. Attaching is left to addView, so bind sees the same
   * tree either way. Passing attachToParent true requires a non-null parent.
   */
  @NonNull
  public static ActivityLauncherBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_launcher, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLauncherBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first one missing is reported by its ID.
    int id;
    // A failed lookup breaks out of this block with id still holding the ID that failed; only a
    // full pass reaches the return inside it.
    missingId: {
      id = R.id.main_content;
      FrameLayout mainContent = ViewBindings.findChildViewById(rootView, id);
      if (mainContent == null) {
        break missingId;
      }

      id = R.id.main_credit;
      TextView mainCredit = ViewBindings.findChildViewById(rootView, id);
      if (mainCredit == null) {
        break missingId;
      }

      id = R.id.main_reset_all;
      Button mainResetAll = ViewBindings.findChildViewById(rootView, id);
      if (mainResetAll == null) {
        break missingId;
      }

      // The root is cast, not searched for, so a root that is not a LinearLayout throws
      // ClassCastException here rather than the missing-view message.
      LinearLayout mainRoot = (LinearLayout) rootView;

      id = R.id.main_save_settings;
      Button mainSaveSettings = ViewBindings.findChildViewById(rootView, id);
      if (mainSaveSettings == null) {
        break missingId;
      }

      id = R.id.main_status;
      TextView mainStatus = ViewBindings.findChildViewById(rootView, id);
      if (mainStatus == null) {
        break missingId;
      }

      id = R.id.main_tabs;
      TabLayout mainTabs = ViewBindings.findChildViewById(rootView, id);
      if (mainTabs == null) {
        break missingId;
      }

      id = R.id.main_toolbar;
      MaterialToolbar mainToolbar = ViewBindings.findChildViewById(rootView, id);
      if (mainToolbar == null) {
        break missingId;
      }

      return new ActivityLauncherBinding((LinearLayout) rootView, mainContent, mainCredit,
          mainResetAll, mainRoot, mainSaveSettings, mainStatus, mainTabs, mainToolbar);
    }
    // Example: if main_content and main_credit are found but main_reset_all is not, id still
    // equals R.id.main_reset_all here, and getResourceName turns it into the full resource name
    // used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
