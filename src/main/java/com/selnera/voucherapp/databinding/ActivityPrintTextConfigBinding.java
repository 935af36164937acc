package com.selnera.voucherapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selnera.voucherapp.R;

/**
 * Typed references to the views of activity_print_text_config: the back button, the two scope
 * chips, the loading spinner and the text shown for the chosen scope.
 */
public final class ActivityPrintTextConfigBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton btnBack;

  @NonNull
  public final TextView chipCoupon;

  @NonNull
  public final TextView chipLottery;

  @NonNull
  public final ProgressBar pbLoading;

  @NonNull
  public final TextView tvInfo;

  private ActivityPrintTextConfigBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton btnBack, @NonNull TextView chipCoupon, @NonNull TextView chipLottery,
      @NonNull ProgressBar pbLoading, @NonNull TextView tvInfo) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.chipCoupon = chipCoupon;
    this.chipLottery = chipLottery;
    this.pbLoading = pbLoading;
    this.tvInfo = tvInfo;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPrintTextConfigBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPrintTextConfigBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_print_text_config, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be the LinearLayout root of activity_print_text_config; the first missing view
   * ends the lookups.
   */
  @NonNull
  public static ActivityPrintTextConfigBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.btnBack;
      ImageButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      // The chips are plain TextViews; the screen swaps their backgrounds to mark the chosen one.
      id = R.id.chipCoupon;
      TextView chipCoupon = ViewBindings.findChildViewById(rootView, id);
      if (chipCoupon == null) {
        break missingId;
      }

      id = R.id.chipLottery;
      TextView chipLottery = ViewBindings.findChildViewById(rootView, id);
      if (chipLottery == null) {
        break missingId;
      }

      id = R.id.pbLoading;
      ProgressBar pbLoading = ViewBindings.findChildViewById(rootView, id);
      if (pbLoading == null) {
        break missingId;
      }

      id = R.id.tvInfo;
      TextView tvInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvInfo == null) {
        break missingId;
      }

      return new ActivityPrintTextConfigBinding((LinearLayout) rootView, btnBack, chipCoupon,
          chipLottery, pbLoading, tvInfo);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
