/*
 * Collects the twenty required views of activity_store_wx into typed, final fields so the screen's
 * code can reach the store picker and both code sections directly. A caller either inflates the
 * layout, which runs bind on the new root, or calls bind on an existing root. bind checks each ID
 * in a fixed order and builds the binding through the private constructor only when all are
 * present; otherwise it throws for the first one absent. After construction the binding holds only
 * these references and never changes them.
 */
package com.selnera.voucherapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selnera.voucherapp.R;
import com.google.android.material.button.MaterialButton;

/**
 * Binding for activity_store_wx: the top bar, the store picker, and for each of the personal and
 * group codes an image, its empty, sub and tip texts and an upload/delete button row. All twenty
 * are required.
 */
public final class ActivityStoreWxBinding implements ViewBinding {
  /**
   * Exposed only through getRoot and typed to match the LinearLayout cast at the end of bind.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton btnBack;

  @NonNull
  public final MaterialButton btnGroupDel;

  @NonNull
  public final MaterialButton btnGroupUp;

  @NonNull
  public final MaterialButton btnPersonalDel;

  @NonNull
  public final MaterialButton btnPersonalUp;

  @NonNull
  public final ImageView ivGroup;

  @NonNull
  public final ImageView ivPersonal;

  /**
   * The row container gets its own reference besides the upload and delete buttons, so the whole
   * row and each button can be addressed separately.
   */
  @NonNull
  public final LinearLayout opGroup;

  @NonNull
  public final LinearLayout opPersonal;

  /**
   * The binding only finds this Spinner; its entries and selection listener come from whoever uses
   * the binding.
   */
  @NonNull
  public final Spinner spStore;

  @NonNull
  public final LinearLayout topBar;

  @NonNull
  public final TextView tvEditHint;

  @NonNull
  public final TextView tvGroupEmpty;

  @NonNull
  public final TextView tvGroupSub;

  @NonNull
  public final TextView tvGroupTip;

  @NonNull
  public final TextView tvHint;

  @NonNull
  public final TextView tvMeta;

  @NonNull
  public final TextView tvPersonalEmpty;

  @NonNull
  public final TextView tvPersonalSub;

  @NonNull
  public final TextView tvPersonalTip;

  /**
   * Arguments are positional and many share a type, so swapping two of them, such as tvGroupSub
   * and tvGroupTip, still compiles yet points each field at the other view; bind passes them in
   * the same order as the fields are declared.
   */
  private ActivityStoreWxBinding(@NonNull LinearLayout rootView, @NonNull ImageButton btnBack,
      @NonNull MaterialButton btnGroupDel, @NonNull MaterialButton btnGroupUp,
      @NonNull MaterialButton btnPersonalDel, @NonNull MaterialButton btnPersonalUp,
      @NonNull ImageView ivGroup, @NonNull ImageView ivPersonal, @NonNull LinearLayout opGroup,
      @NonNull LinearLayout opPersonal, @NonNull Spinner spStore, @NonNull LinearLayout topBar,
      @NonNull TextView tvEditHint, @NonNull TextView tvGroupEmpty, @NonNull TextView tvGroupSub,
      @NonNull TextView tvGroupTip, @NonNull TextView tvHint, @NonNull TextView tvMeta,
      @NonNull TextView tvPersonalEmpty, @NonNull TextView tvPersonalSub,
      @NonNull TextView tvPersonalTip) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnGroupDel = btnGroupDel;
    this.btnGroupUp = btnGroupUp;
    this.btnPersonalDel = btnPersonalDel;
    this.btnPersonalUp = btnPersonalUp;
    this.ivGroup = ivGroup;
    this.ivPersonal = ivPersonal;
    this.opGroup = opGroup;
    this.opPersonal = opPersonal;
    this.spStore = spStore;
    this.topBar = topBar;
    this.tvEditHint = tvEditHint;
    this.tvGroupEmpty = tvGroupEmpty;
    this.tvGroupSub = tvGroupSub;
    this.tvGroupTip = tvGroupTip;
    this.tvHint = tvHint;
    this.tvMeta = tvMeta;
    this.tvPersonalEmpty = tvPersonalEmpty;
    this.tvPersonalSub = tvPersonalSub;
    this.tvPersonalTip = tvPersonalTip;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the layout's own root even when inflate attached it to a parent, since attaching
    // does not replace it.
    return rootView;
  }

  @NonNull
  public static ActivityStoreWxBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent with false yields a root attached nowhere, left to the caller to place, for
    // example through setContentView.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityStoreWxBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached; attaching below keeps the returned root this layout.
    View root = inflater.inflate(R.layout.activity_store_wx, parent, false);
    if (attachToParent) {
      // A null parent here throws NullPointerException.
      parent.addView(root);
    }
    // Runs on the root alone, after any attaching, so the parent never takes part in the lookups.
    return bind(root);
  }

  /**
   * Expects the LinearLayout root of activity_store_wx; any other root type fails the final
   * cast with ClassCastException.
   */
  @NonNull
  public static ActivityStoreWxBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; id then holds that view's ID.
    int id;
    missingId: {
      // Order decides the message: if btnBack and tvMeta are both absent, the first check already
      // leaves the block, so the message names btnBack.
      id = R.id.btnBack;
      ImageButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnGroupDel;
      MaterialButton btnGroupDel = ViewBindings.findChildViewById(rootView, id);
      if (btnGroupDel == null) {
        break missingId;
      }

      id = R.id.btnGroupUp;
      MaterialButton btnGroupUp = ViewBindings.findChildViewById(rootView, id);
      if (btnGroupUp == null) {
        break missingId;
      }

      id = R.id.btnPersonalDel;
      MaterialButton btnPersonalDel = ViewBindings.findChildViewById(rootView, id);
      if (btnPersonalDel == null) {
        break missingId;
      }

      id = R.id.btnPersonalUp;
      MaterialButton btnPersonalUp = ViewBindings.findChildViewById(rootView, id);
      if (btnPersonalUp == null) {
        break missingId;
      }

      id = R.id.ivGroup;
      // The assignment fixes the expected class; a view with this ID that is not an ImageView
      // throws ClassCastException here, not the missing-view error.
      ImageView ivGroup = ViewBindings.findChildViewById(rootView, id);
      if (ivGroup == null) {
        break missingId;
      }

      id = R.id.ivPersonal;
      ImageView ivPersonal = ViewBindings.findChildViewById(rootView, id);
      if (ivPersonal == null) {
        break missingId;
      }

      id = R.id.opGroup;
      LinearLayout opGroup = ViewBindings.findChildViewById(rootView, id);
      if (opGroup == null) {
        break missingId;
      }

      id = R.id.opPersonal;
      LinearLayout opPersonal = ViewBindings.findChildViewById(rootView, id);
      if (opPersonal == null) {
        break missingId;
      }

      id = R.id.spStore;
      Spinner spStore = ViewBindings.findChildViewById(rootView, id);
      if (spStore == null) {
        break missingId;
      }

      id = R.id.topBar;
      LinearLayout topBar = ViewBindings.findChildViewById(rootView, id);
      if (topBar == null) {
        break missingId;
      }

      id = R.id.tvEditHint;
      TextView tvEditHint = ViewBindings.findChildViewById(rootView, id);
      if (tvEditHint == null) {
        break missingId;
      }

      // Each code section has its own empty, sub and tip texts, so the personal and group lookups
      // mirror each other; a missing view in either section fails the whole bind.
      id = R.id.tvGroupEmpty;
      TextView tvGroupEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvGroupEmpty == null) {
        break missingId;
      }

      id = R.id.tvGroupSub;
      TextView tvGroupSub = ViewBindings.findChildViewById(rootView, id);
      if (tvGroupSub == null) {
        break missingId;
      }

      id = R.id.tvGroupTip;
      TextView tvGroupTip = ViewBindings.findChildViewById(rootView, id);
      if (tvGroupTip == null) {
        break missingId;
      }

      id = R.id.tvHint;
      TextView tvHint = ViewBindings.findChildViewById(rootView, id);
      if (tvHint == null) {
        break missingId;
      }

      id = R.id.tvMeta;
      TextView tvMeta = ViewBindings.findChildViewById(rootView, id);
      if (tvMeta == null) {
        break missingId;
      }

      id = R.id.tvPersonalEmpty;
      TextView tvPersonalEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvPersonalEmpty == null) {
        break missingId;
      }

      id = R.id.tvPersonalSub;
      TextView tvPersonalSub = ViewBindings.findChildViewById(rootView, id);
      if (tvPersonalSub == null) {
        break missingId;
      }

      // Last of the twenty checks; reaching the return below means every required view was found.
      id = R.id.tvPersonalTip;
      TextView tvPersonalTip = ViewBindings.findChildViewById(rootView, id);
      if (tvPersonalTip == null) {
        break missingId;
      }

      // The root is cast only after all lookups succeed, so a root of the wrong type that also
      // lacks a view reports the missing view first.
      return new ActivityStoreWxBinding((LinearLayout) rootView, btnBack, btnGroupDel, btnGroupUp,
          btnPersonalDel, btnPersonalUp, ivGroup, ivPersonal, opGroup, opPersonal, spStore, topBar,
          tvEditHint, tvGroupEmpty, tvGroupSub, tvGroupTip, tvHint, tvMeta, tvPersonalEmpty,
          tvPersonalSub, tvPersonalTip);
    }
    // Lookups after the missing one were never tried.
    String missingId = rootView.getResources().getResourceName(id);
    // Unchecked, so a caller that does not catch it fails at binding time, never later on a null
    // field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
