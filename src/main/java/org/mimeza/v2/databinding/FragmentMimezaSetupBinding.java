/*
 * Gives the setup screen's code typed handles to the controls inflated from
 * R.layout.fragment_mimeza_setup: a copy progress indicator, seven buttons and four texts. inflate
 * creates the tree and bind walks the IDs in the order written, stopping at the first one that is
 * absent. A successful pass casts the root to ScrollView and hands all twelve views to the private
 * constructor. That constructor is the only place the fields get their values.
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

import com.google.android.material.progressindicator.LinearProgressIndicator;

import org.mimeza.v2.R;

/**
 * Holds the twelve views of R.layout.fragment_mimeza_setup under a ScrollView root. Each field
 * is assigned once and stays non-null for the binding's life.
 */
public final class FragmentMimezaSetupBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  /**
   * Declared with the Material LinearProgressIndicator type. A view with this ID of another class
   * makes bind throw ClassCastException at the assignment, not the missing-view error.
   */
  @NonNull
  public final LinearProgressIndicator setupCopyProgress;

  @NonNull
  public final Button setupGameOptions;

  @NonNull
  public final Button setupNotes;

  @NonNull
  public final Button setupPlay;

  @NonNull
  public final TextView setupRevisionWarning;

  @NonNull
  public final TextView setupRunStatus;

  @NonNull
  public final Button setupSelectGame;

  @NonNull
  public final TextView setupSelectedGame;

  @NonNull
  public final Button setupStop;

  @NonNull
  public final Button setupTransferOldSave;

  @NonNull
  public final TextView setupTransferPending;

  @NonNull
  public final Button setupUpdates;

  /**
   * Private, so only bind can build a binding, and every instance has passed all twelve lookups.
   */
  private FragmentMimezaSetupBinding(@NonNull ScrollView rootView,
      @NonNull LinearProgressIndicator setupCopyProgress, @NonNull Button setupGameOptions,
      @NonNull Button setupNotes, @NonNull Button setupPlay,
      @NonNull TextView setupRevisionWarning, @NonNull TextView setupRunStatus,
      @NonNull Button setupSelectGame, @NonNull TextView setupSelectedGame,
      @NonNull Button setupStop, @NonNull Button setupTransferOldSave,
      @NonNull TextView setupTransferPending, @NonNull Button setupUpdates) {
    this.rootView = rootView;
    this.setupCopyProgress = setupCopyProgress;
    this.setupGameOptions = setupGameOptions;
    this.setupNotes = setupNotes;
    this.setupPlay = setupPlay;
    this.setupRevisionWarning = setupRevisionWarning;
    this.setupRunStatus = setupRunStatus;
    this.setupSelectGame = setupSelectGame;
    this.setupSelectedGame = setupSelectedGame;
    this.setupStop = setupStop;
    this.setupTransferOldSave = setupTransferOldSave;
    this.setupTransferPending = setupTransferPending;
    this.setupUpdates = setupUpdates;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMimezaSetupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater is told not to attach. addView attaches the root only when attachToParent is
   * true, and then parent must be non-null or the call throws NullPointerException.
   */
  @NonNull
  public static FragmentMimezaSetupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_mimeza_setup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMimezaSetupBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first one missing is reported by its ID.
    int id;
    // A failed lookup breaks out with id still holding the ID just tried. The return inside the
    // block is reached only when none of the twelve checks fails.
    missingId: {
      // The progress indicator is resolved first, so its absence is reported even if later views
      // are also missing.
      id = R.id.setup_copy_progress;
      LinearProgressIndicator setupCopyProgress = ViewBindings.findChildViewById(rootView, id);
      if (setupCopyProgress == null) {
        break missingId;
      }

      id = R.id.setup_game_options;
      Button setupGameOptions = ViewBindings.findChildViewById(rootView, id);
      if (setupGameOptions == null) {
        break missingId;
      }

      id = R.id.setup_notes;
      Button setupNotes = ViewBindings.findChildViewById(rootView, id);
      if (setupNotes == null) {
        break missingId;
      }

      id = R.id.setup_play;
      Button setupPlay = ViewBindings.findChildViewById(rootView, id);
      if (setupPlay == null) {
        break missingId;
      }

      id = R.id.setup_revision_warning;
      TextView setupRevisionWarning = ViewBindings.findChildViewById(rootView, id);
      if (setupRevisionWarning == null) {
        break missingId;
      }

      id = R.id.setup_run_status;
      TextView setupRunStatus = ViewBindings.findChildViewById(rootView, id);
      if (setupRunStatus == null) {
        break missingId;
      }

      id = R.id.setup_select_game;
      Button setupSelectGame = ViewBindings.findChildViewById(rootView, id);
      if (setupSelectGame == null) {
        break missingId;
      }

      id = R.id.setup_selected_game;
      TextView setupSelectedGame = ViewBindings.findChildViewById(rootView, id);
      if (setupSelectedGame == null) {
        break missingId;
      }

      id = R.id.setup_stop;
      Button setupStop = ViewBindings.findChildViewById(rootView, id);
      if (setupStop == null) {
        break missingId;
      }

      id = R.id.setup_transfer_old_save;
      Button setupTransferOldSave = ViewBindings.findChildViewById(rootView, id);
      if (setupTransferOldSave == null) {
        break missingId;
      }

      id = R.id.setup_transfer_pending;
      TextView setupTransferPending = ViewBindings.findChildViewById(rootView, id);
      if (setupTransferPending == null) {
        break missingId;
      }

      id = R.id.setup_updates;
      Button setupUpdates = ViewBindings.findChildViewById(rootView, id);
      if (setupUpdates == null) {
        break missingId;
      }

      // The ScrollView cast comes after all lookups, so a root of another class fails here with
      // ClassCastException even when every ID resolves.
      return new FragmentMimezaSetupBinding((ScrollView) rootView, setupCopyProgress,
          setupGameOptions, setupNotes, setupPlay, setupRevisionWarning, setupRunStatus,
          setupSelectGame, setupSelectedGame, setupStop, setupTransferOldSave, setupTransferPending,
          setupUpdates);
    }
    // Example: with setup_play absent, lookups one to three succeed and the fourth breaks out. id
    // still holds R.id.setup_play, whose full resource name becomes the message, and setup_stop
    // and the later IDs are never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
