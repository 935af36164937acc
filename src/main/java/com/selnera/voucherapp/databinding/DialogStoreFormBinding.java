/*
 * Holds typed references to the eight child views of the dialog_store_form layout, whose root is a
 * ScrollView. The inflate methods build that layout and pass its root to bind. bind looks each
 * view up by ID, throws on the first one that is absent, and otherwise hands them all to the
 * private constructor, which keeps them in final fields. getRoot returns the ScrollView so callers
 * can place the whole form.
 */
package com.selnera.voucherapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selnera.voucherapp.R;
import com.google.android.material.switchmaterial.SwitchMaterial;

public final class DialogStoreFormBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final EditText etAddress;

  @NonNull
  public final EditText etCode;

  @NonNull
  public final EditText etContact;

  @NonNull
  public final EditText etManager;

  @NonNull
  public final EditText etName;

  @NonNull
  public final EditText etPhone;

  @NonNull
  public final Spinner spCategory;

  /**
   * SwitchMaterial comes from the Material Components library; bind only finds it, and callers
   * read or set its checked state.
   */
  @NonNull
  public final SwitchMaterial swStatus;

  /**
   * Only bind calls this, and only after all eight lookups succeeded, so none of the stored fields
   * is null.
   */
  private DialogStoreFormBinding(@NonNull ScrollView rootView, @NonNull EditText etAddress,
      @NonNull EditText etCode, @NonNull EditText etContact, @NonNull EditText etManager,
      @NonNull EditText etName, @NonNull EditText etPhone, @NonNull Spinner spCategory,
      @NonNull SwitchMaterial swStatus) {
    this.rootView = rootView;
    this.etAddress = etAddress;
    this.etCode = etCode;
    this.etContact = etContact;
    this.etManager = etManager;
    this.etName = etName;
    this.etPhone = etPhone;
    this.spCategory = spCategory;
    this.swStatus = swStatus;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogStoreFormBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogStoreFormBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is always passed here; attachment, if requested, is done separately below so that bind
    // still receives the bare root.
    View root = inflater.inflate(R.layout.dialog_store_form, parent, false);
    // parent must be non-null whenever attachToParent is true, or addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogStoreFormBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; id then holds that view's ID.
    int id;
    missingId: {
      id = R.id.etAddress;
      // Views are searched in this order, so the exception names the first one that is absent;
      // with etAddress and swStatus both absent, only etAddress is reported.
      EditText etAddress = ViewBindings.findChildViewById(rootView, id);
      if (etAddress == null) {
        break missingId;
      }

      id = R.id.etCode;
      EditText etCode = ViewBindings.findChildViewById(rootView, id);
      if (etCode == null) {
        break missingId;
      }

      id = R.id.etContact;
      EditText etContact = ViewBindings.findChildViewById(rootView, id);
      if (etContact == null) {
        break missingId;
      }

      id = R.id.etManager;
      EditText etManager = ViewBindings.findChildViewById(rootView, id);
      if (etManager == null) {
        break missingId;
      }

      id = R.id.etName;
      EditText etName = ViewBindings.findChildViewById(rootView, id);
      if (etName == null) {
        break missingId;
      }

      id = R.id.etPhone;
      EditText etPhone = ViewBindings.findChildViewById(rootView, id);
      if (etPhone == null) {
        break missingId;
      }

      id = R.id.spCategory;
      Spinner spCategory = ViewBindings.findChildViewById(rootView, id);
      if (spCategory == null) {
        break missingId;
      }

      id = R.id.swStatus;
      SwitchMaterial swStatus = ViewBindings.findChildViewById(rootView, id);
      if (swStatus == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout's root is not a ScrollView.
      return new DialogStoreFormBinding((ScrollView) rootView, etAddress, etCode, etContact,
          etManager, etName, etPhone, spCategory, swStatus);
    }
    // Converts the ID left in id into a name such as com.selnera.voucherapp:id/etCode, so the
    // error names the view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
