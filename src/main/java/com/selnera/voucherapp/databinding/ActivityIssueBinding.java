package com.selnera.voucherapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selnera.voucherapp.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;

/**
 * Typed references to the views of activity_issue, rooted at a LinearLayout: the four input fields,
 * the expiry type group with its two radio buttons, and the two action buttons.
 */
public final class ActivityIssueBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnGenerate;

  @NonNull
  public final MaterialButton btnMyBatches;

  @NonNull
  public final TextInputEditText etBatchName;

  @NonNull
  public final TextInputEditText etCount;

  @NonNull
  public final TextInputEditText etExpireDate;

  @NonNull
  public final TextInputEditText etFaceValue;

  @NonNull
  public final RadioButton rbFixed;

  @NonNull
  public final RadioButton rbPermanent;

  @NonNull
  public final RadioGroup rgExpireType;

  private ActivityIssueBinding(@NonNull LinearLayout rootView, @NonNull MaterialButton btnGenerate,
      @NonNull MaterialButton btnMyBatches, @NonNull TextInputEditText etBatchName,
      @NonNull TextInputEditText etCount, @NonNull TextInputEditText etExpireDate,
      @NonNull TextInputEditText etFaceValue, @NonNull RadioButton rbFixed,
      @NonNull RadioButton rbPermanent, @NonNull RadioGroup rgExpireType) {
    this.rootView = rootView;
    this.btnGenerate = btnGenerate;
    this.btnMyBatches = btnMyBatches;
    this.etBatchName = etBatchName;
    this.etCount = etCount;
    this.etExpireDate = etExpireDate;
    this.etFaceValue = etFaceValue;
    this.rbFixed = rbFixed;
    this.rbPermanent = rbPermanent;
    this.rgExpireType = rgExpireType;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityIssueBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityIssueBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent, when given, only supplies LayoutParams; the addView below does the attaching.
    View root = inflater.inflate(R.layout.activity_issue, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up each required view in a fixed order and fails on the first one absent; rootView must
   * be the LinearLayout root of activity_issue.
   */
  @NonNull
  public static ActivityIssueBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.btnGenerate;
      MaterialButton btnGenerate = ViewBindings.findChildViewById(rootView, id);
      if (btnGenerate == null) {
        break missingId;
      }

      id = R.id.btnMyBatches;
      MaterialButton btnMyBatches = ViewBindings.findChildViewById(rootView, id);
      if (btnMyBatches == null) {
        break missingId;
      }

      id = R.id.etBatchName;
      TextInputEditText etBatchName = ViewBindings.findChildViewById(rootView, id);
      if (etBatchName == null) {
        break missingId;
      }

      id = R.id.etCount;
      TextInputEditText etCount = ViewBindings.findChildViewById(rootView, id);
      if (etCount == null) {
        break missingId;
      }

      id = R.id.etExpireDate;
      TextInputEditText etExpireDate = ViewBindings.findChildViewById(rootView, id);
      if (etExpireDate == null) {
        break missingId;
      }

      id = R.id.etFaceValue;
      TextInputEditText etFaceValue = ViewBindings.findChildViewById(rootView, id);
      if (etFaceValue == null) {
        break missingId;
      }

      // The radio buttons are found anywhere below the root, not only as direct children of
      // rgExpireType.
      id = R.id.rbFixed;
      RadioButton rbFixed = ViewBindings.findChildViewById(rootView, id);
      if (rbFixed == null) {
        break missingId;
      }

      id = R.id.rbPermanent;
      RadioButton rbPermanent = ViewBindings.findChildViewById(rootView, id);
      if (rbPermanent == null) {
        break missingId;
      }

      id = R.id.rgExpireType;
      RadioGroup rgExpireType = ViewBindings.findChildViewById(rootView, id);
      if (rgExpireType == null) {
        break missingId;
      }

      // The cast throws ClassCastException if rootView is not a LinearLayout, after every lookup
      // passed.
      return new ActivityIssueBinding((LinearLayout) rootView, btnGenerate, btnMyBatches,
          etBatchName, etCount, etExpireDate, etFaceValue, rbFixed, rbPermanent, rgExpireType);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
