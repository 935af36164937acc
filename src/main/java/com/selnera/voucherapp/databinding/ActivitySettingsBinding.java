/*
 * Turns the activity_settings view tree into typed, final references so callers reach each view
 * without their own lookups. Control runs from the one-argument inflate into the three-argument
 * one and then into bind, which checks each required ID in a fixed order. When all are present it
 * hands them to the private constructor; otherwise it throws, naming the first one absent. Nothing
 * changes after construction, and getRoot returns the layout's own root, never a parent it may be
 * attached to.
 */
package com.selnera.voucherapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selnera.voucherapp.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;

/**
 * Holds the views of activity_settings under a LinearLayout root: the two address fields with
 * their save buttons, the update check with its status line, the version label, logout and back.
 */
public final class ActivitySettingsBinding implements ViewBinding {
  /**
   * Private and reachable only through getRoot; its LinearLayout type matches the cast in bind, so
   * changing the layout's root type means changing both.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton btnBack;

  @NonNull
  public final MaterialButton btnCheckUpdate;

  @NonNull
  public final MaterialButton btnLogout;

  @NonNull
  public final MaterialButton btnSaveUpdateUrl;

  @NonNull
  public final MaterialButton btnSaveUrl;

  @NonNull
  public final TextInputEditText etBaseUrl;

  @NonNull
  public final TextInputEditText etUpdateUrl;

  @NonNull
  public final TextView tvStatus;

  @NonNull
  public final TextView tvVersion;

  /**
   * Private, so an instance exists only after bind has found all nine views; the final fields mean
   * a binding never switches to other views later.
   */
  private ActivitySettingsBinding(@NonNull LinearLayout rootView, @NonNull ImageButton btnBack,
      @NonNull MaterialButton btnCheckUpdate, @NonNull MaterialButton btnLogout,
      @NonNull MaterialButton btnSaveUpdateUrl, @NonNull MaterialButton btnSaveUrl,
      @NonNull TextInputEditText etBaseUrl, @NonNull TextInputEditText etUpdateUrl,
      @NonNull TextView tvStatus, @NonNull TextView tvVersion) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnCheckUpdate = btnCheckUpdate;
    this.btnLogout = btnLogout;
    this.btnSaveUpdateUrl = btnSaveUpdateUrl;
    this.btnSaveUrl = btnSaveUrl;
    this.etBaseUrl = etBaseUrl;
    this.etUpdateUrl = etUpdateUrl;
    this.tvStatus = tvStatus;
    this.tvVersion = tvVersion;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing a null parent and false returns a root attached nowhere; the caller places it, for
    // example with setContentView.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached; attaching below keeps the returned root this layout rather than the
    // parent.
    View root = inflater.inflate(R.layout.activity_settings, parent, false);
    if (attachToParent) {
      // Attached before bind runs; the lookups search only beneath root, so attaching does not
      // change which views bind finds.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Expects the LinearLayout root of activity_settings; any other root type fails the final cast
   * with ClassCastException.
   */
  @NonNull
  public static ActivitySettingsBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; id then holds that view's ID.
    int id;
    missingId: {
      // The checks run in this order and stop at the first miss, so if btnLogout and tvVersion are
      // both absent the message names btnLogout and tvVersion is never looked up.
      id = R.id.btnBack;
      ImageButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnCheckUpdate;
      MaterialButton btnCheckUpdate = ViewBindings.findChildViewById(rootView, id);
      if (btnCheckUpdate == null) {
        break missingId;
      }

      id = R.id.btnLogout;
      MaterialButton btnLogout = ViewBindings.findChildViewById(rootView, id);
      if (btnLogout == null) {
        break missingId;
      }

      id = R.id.btnSaveUpdateUrl;
      MaterialButton btnSaveUpdateUrl = ViewBindings.findChildViewById(rootView, id);
      if (btnSaveUpdateUrl == null) {
        break missingId;
      }

      id = R.id.btnSaveUrl;
      MaterialButton btnSaveUrl = ViewBindings.findChildViewById(rootView, id);
      if (btnSaveUrl == null) {
        break missingId;
      }

      id = R.id.etBaseUrl;
      // findChildViewById returns whatever type the assignment asks for, so a view with this ID
      // that is not a TextInputEditText throws ClassCastException here rather than the
      // missing-view error.
      TextInputEditText etBaseUrl = ViewBindings.findChildViewById(rootView, id);
      if (etBaseUrl == null) {
        break missingId;
      }

      id = R.id.etUpdateUrl;
      TextInputEditText etUpdateUrl = ViewBindings.findChildViewById(rootView, id);
      if (etUpdateUrl == null) {
        break missingId;
      }

      id = R.id.tvStatus;
      TextView tvStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvStatus == null) {
        break missingId;
      }

      id = R.id.tvVersion;
      TextView tvVersion = ViewBindings.findChildViewById(rootView, id);
      if (tvVersion == null) {
        break missingId;
      }

      // The root cast comes only after all nine lookups pass, so a root of the wrong type that
      // also lacks a view reports the missing view, not the cast.
      return new ActivitySettingsBinding((LinearLayout) rootView, btnBack, btnCheckUpdate,
          btnLogout, btnSaveUpdateUrl, btnSaveUrl, etBaseUrl, etUpdateUrl, tvStatus, tvVersion);
    }
    // Gives the resource name of the first ID not found, in the form package:id/name.
    String missingId = rootView.getResources().getResourceName(id);
    // An unchecked exception, so a caller that does not catch it fails at the point of binding
    // rather than later on a null field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
