/*
 * Gives typed access to the about screen's version and build texts, its user-folder text and four
 * link buttons, all inflated from R.layout.fragment_mimeza_about. The inflate overloads create the
 * view tree and delegate to bind. bind resolves each child once by ID in a fixed order and either
 * returns a fully populated binding or throws.
 */
package org.mimeza.v2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.mimeza.v2.R;

/**
 * Holds the views of R.layout.fragment_mimeza_about under a ScrollView root. All fields are
 * fixed at construction.
 */
public final class FragmentMimezaAboutBinding implements ViewBinding {
  /**
   * The same ScrollView that bind received, handed back by getRoot.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView aboutBuild;

  @NonNull
  public final Button aboutDiscord;

  @NonNull
  public final Button aboutFlat2vrDiscord;

  @NonNull
  public final Button aboutGithub;

  @NonNull
  public final Button aboutLegacyGithub;

  @NonNull
  public final TextView aboutUserFolder;

  @NonNull
  public final TextView aboutVersion;

  private FragmentMimezaAboutBinding(@NonNull ScrollView rootView, @NonNull TextView aboutBuild,
      @NonNull Button aboutDiscord, @NonNull Button aboutFlat2vrDiscord,
      @NonNull Button aboutGithub, @NonNull Button aboutLegacyGithub,
      @NonNull TextView aboutUserFolder, @NonNull TextView aboutVersion) {
    this.rootView = rootView;
    this.aboutBuild = aboutBuild;
    this.aboutDiscord = aboutDiscord;
    this.aboutFlat2vrDiscord = aboutFlat2vrDiscord;
    this.aboutGithub = aboutGithub;
    this.aboutLegacyGithub = aboutLegacyGithub;
    this.aboutUserFolder = aboutUserFolder;
    this.aboutVersion = aboutVersion;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMimezaAboutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflation never attaches the root itself. Attaching happens through addView only when
   * attachToParent is true, and then parent must not be null.
   */
  @NonNull
  public static FragmentMimezaAboutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_mimeza_about, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMimezaAboutBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first one missing is reported by its ID.
    int id;
    // A failed lookup jumps past the return with id left at the failing ID; a full pass never
    // leaves the block normally.
    missingId: {
      // Lookup order decides which ID is reported when several are absent: about_build is checked
      // first and about_version last.
      id = R.id.about_build;
      TextView aboutBuild = ViewBindings.findChildViewById(rootView, id);
      if (aboutBuild == null) {
        break missingId;
      }

      id = R.id.about_discord;
      Button aboutDiscord = ViewBindings.findChildViewById(rootView, id);
      if (aboutDiscord == null) {
        break missingId;
      }

      id = R.id.about_flat2vr_discord;
      Button aboutFlat2vrDiscord = ViewBindings.findChildViewById(rootView, id);
      if (aboutFlat2vrDiscord == null) {
        break missingId;
      }

      id = R.id.about_github;
      Button aboutGithub = ViewBindings.findChildViewById(rootView, id);
      if (aboutGithub == null) {
        break missingId;
      }

      id = R.id.about_legacy_github;
      Button aboutLegacyGithub = ViewBindings.findChildViewById(rootView, id);
      if (aboutLegacyGithub == null) {
        break missingId;
      }

      id = R.id.about_user_folder;
      TextView aboutUserFolder = ViewBindings.findChildViewById(rootView, id);
      if (aboutUserFolder == null) {
        break missingId;
      }

      id = R.id.about_version;
      TextView aboutVersion = ViewBindings.findChildViewById(rootView, id);
      if (aboutVersion == null) {
        break missingId;
      }

      // The root cast runs only after every child is found, so a root that is not a ScrollView
      // throws ClassCastException even when all IDs resolve.
      return new FragmentMimezaAboutBinding((ScrollView) rootView, aboutBuild, aboutDiscord,
          aboutFlat2vrDiscord, aboutGithub, aboutLegacyGithub, aboutUserFolder, aboutVersion);
    }
    // With a layout lacking only about_github, the first three lookups succeed and the fourth
    // breaks out, so id holds R.id.about_github when its name is resolved here.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
