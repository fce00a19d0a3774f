/*
 * Turns the cannon texture screen from R.layout.fragment_mimeza_cannon_textures into one binding
 * object: five buttons, a RadioGroup, a status text and a LinearLayout. inflate builds the tree
 * and passes it to bind. bind checks all eight children by ID in the order its statements are
 * written. Only then does it cast the root to ScrollView and construct the binding, so after a
 * successful return every field is set once and holds no null.
 */
package org.mimeza.v2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.mimeza.v2.R;

/**
 * Holds the views of R.layout.fragment_mimeza_cannon_textures. cannonSlotGroup and
 * cannonTextureRows are view groups; the rest are buttons and a status text.
 */
public final class FragmentMimezaCannonTexturesBinding implements ViewBinding {
  /**
   * The ScrollView passed to bind, returned unchanged by getRoot.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button cannonActivePack;

  @NonNull
  public final Button cannonApply;

  @NonNull
  public final Button cannonRemoveShine;

  @NonNull
  public final Button cannonRestoreShine;

  @NonNull
  public final Button cannonSlotFolder;

  /**
   * findChildViewById is generic, so the assignment in bind casts to RadioGroup; a view with this
   * ID of another class throws ClassCastException rather than the missing-view error.
   */
  @NonNull
  public final RadioGroup cannonSlotGroup;

  @NonNull
  public final TextView cannonStatus;

  /**
   * Held as a LinearLayout container; as with the other fields, a view of a different class under
   * this ID makes bind throw ClassCastException.
   */
  @NonNull
  public final LinearLayout cannonTextureRows;

  private FragmentMimezaCannonTexturesBinding(@NonNull ScrollView rootView,
      @NonNull Button cannonActivePack, @NonNull Button cannonApply,
      @NonNull Button cannonRemoveShine, @NonNull Button cannonRestoreShine,
      @NonNull Button cannonSlotFolder, @NonNull RadioGroup cannonSlotGroup,
      @NonNull TextView cannonStatus, @NonNull LinearLayout cannonTextureRows) {
    this.rootView = rootView;
    this.cannonActivePack = cannonActivePack;
    this.cannonApply = cannonApply;
    this.cannonRemoveShine = cannonRemoveShine;
    this.cannonRestoreShine = cannonRestoreShine;
    this.cannonSlotFolder = cannonSlotFolder;
    this.cannonSlotGroup = cannonSlotGroup;
    this.cannonStatus = cannonStatus;
    this.cannonTextureRows = cannonTextureRows;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMimezaCannonTexturesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflation itself never attaches the root; addView does so only when attachToParent is true,
   * which needs a non-null parent.
   */
  @NonNull
  public static FragmentMimezaCannonTexturesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_mimeza_cannon_textures, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMimezaCannonTexturesBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first one missing is reported by its ID.
    int id;
    // id is updated before each lookup, so when a break lands after the block it names the lookup
    // that just failed.
    missingId: {
      id = R.id.cannon_active_pack;
      Button cannonActivePack = ViewBindings.findChildViewById(rootView, id);
      if (cannonActivePack == null) {
        break missingId;
      }

      id = R.id.cannon_apply;
      Button cannonApply = ViewBindings.findChildViewById(rootView, id);
      if (cannonApply == null) {
        break missingId;
      }

      id = R.id.cannon_remove_shine;
      Button cannonRemoveShine = ViewBindings.findChildViewById(rootView, id);
      if (cannonRemoveShine == null) {
        break missingId;
      }

      id = R.id.cannon_restore_shine;
      Button cannonRestoreShine = ViewBindings.findChildViewById(rootView, id);
      if (cannonRestoreShine == null) {
        break missingId;
      }

      id = R.id.cannon_slot_folder;
      Button cannonSlotFolder = ViewBindings.findChildViewById(rootView, id);
      if (cannonSlotFolder == null) {
        break missingId;
      }

      id = R.id.cannon_slot_group;
      RadioGroup cannonSlotGroup = ViewBindings.findChildViewById(rootView, id);
      if (cannonSlotGroup == null) {
        break missingId;
      }

      id = R.id.cannon_status;
      TextView cannonStatus = ViewBindings.findChildViewById(rootView, id);
      if (cannonStatus == null) {
        break missingId;
      }

      id = R.id.cannon_texture_rows;
      LinearLayout cannonTextureRows = ViewBindings.findChildViewById(rootView, id);
      if (cannonTextureRows == null) {
        break missingId;
      }

      // Reached only when all eight lookups succeed; the ScrollView cast here is the last check,
      // and a different root class throws ClassCastException.
      return new FragmentMimezaCannonTexturesBinding((ScrollView) rootView, cannonActivePack,
          cannonApply, cannonRemoveShine, cannonRestoreShine, cannonSlotFolder, cannonSlotGroup,
          cannonStatus, cannonTextureRows);
    }
    // Example: a tree missing both cannon_slot_group and cannon_status stops at cannon_slot_group,
    // the sixth lookup, so only that ID is named and cannon_status is never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
