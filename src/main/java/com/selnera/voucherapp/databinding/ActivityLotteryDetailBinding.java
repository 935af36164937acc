/*
 * Inflates the lottery detail layout and resolves its thirteen required child views into public
 * final fields, so callers reach each button, text input and text view without their own lookups.
 * Both inflate overloads end in bind, and bind is the only caller of the private constructor, so
 * every instance has passed the full lookup. After construction the object only holds references
 * and performs no further searches. A layout lacking any listed id makes bind throw instead of
 * returning a partly filled object.
 */
package com.selnera.voucherapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selnera.voucherapp.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;

public final class ActivityLotteryDetailBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, whose return type is narrowed from View to
   * LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnRedeem;

  @NonNull
  public final MaterialButton btnRedeemId;

  @NonNull
  public final MaterialButton btnRefresh;

  @NonNull
  public final TextInputEditText etCode;

  @NonNull
  public final TextInputEditText etLabelId;

  @NonNull
  public final LinearLayout labelContainer;

  @NonNull
  public final LinearLayout prizeContainer;

  @NonNull
  public final TextView tvLabelEmpty;

  @NonNull
  public final TextView tvMode;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final TextView tvPrizeEmpty;

  @NonNull
  public final TextView tvRedeemed;

  @NonNull
  public final TextView tvTotal;

  /**
   * Stores references only; bind has already found every argument non-null before calling this.
   */
  private ActivityLotteryDetailBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnRedeem, @NonNull MaterialButton btnRedeemId,
      @NonNull MaterialButton btnRefresh, @NonNull TextInputEditText etCode,
      @NonNull TextInputEditText etLabelId, @NonNull LinearLayout labelContainer,
      @NonNull LinearLayout prizeContainer, @NonNull TextView tvLabelEmpty,
      @NonNull TextView tvMode, @NonNull TextView tvName, @NonNull TextView tvPrizeEmpty,
      @NonNull TextView tvRedeemed, @NonNull TextView tvTotal) {
    this.rootView = rootView;
    this.btnRedeem = btnRedeem;
    this.btnRedeemId = btnRedeemId;
    this.btnRefresh = btnRefresh;
    this.etCode = etCode;
    this.etLabelId = etLabelId;
    this.labelContainer = labelContainer;
    this.prizeContainer = prizeContainer;
    this.tvLabelEmpty = tvLabelEmpty;
    this.tvMode = tvMode;
    this.tvName = tvName;
    this.tvPrizeEmpty = tvPrizeEmpty;
    this.tvRedeemed = tvRedeemed;
    this.tvTotal = tvTotal;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Same as the three-argument form with no parent, so the root gets no container layout params
   * and is attached nowhere.
   */
  @NonNull
  public static ActivityLotteryDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLotteryDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while always using false lets the inflater size the root against parent
    // without attaching it; attaching happens below so the flag alone decides it.
    View root = inflater.inflate(R.layout.activity_lottery_detail, parent, false);
    // With attachToParent true a null parent fails at addView, so a caller asking to attach must
    // supply a parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLotteryDetailBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    // Each step sets id before its search, so a null result leaves id on that view; e.g. with
    // btnRedeem found and btnRedeemId absent, id ends as R.id.btnRedeemId. Checks run in field
    // order, so when several views are missing only the earliest in this order is named.
    missingId: {
      id = R.id.btnRedeem;
      // The lookup result is cast to the declared local type, so a view of another class under
      // this id throws ClassCastException here rather than a missing-view error.
      MaterialButton btnRedeem = ViewBindings.findChildViewById(rootView, id);
      if (btnRedeem == null) {
        break missingId;
      }

      id = R.id.btnRedeemId;
      MaterialButton btnRedeemId = ViewBindings.findChildViewById(rootView, id);
      if (btnRedeemId == null) {
        break missingId;
      }

      id = R.id.btnRefresh;
      MaterialButton btnRefresh = ViewBindings.findChildViewById(rootView, id);
      if (btnRefresh == null) {
        break missingId;
      }

      id = R.id.etCode;
      TextInputEditText etCode = ViewBindings.findChildViewById(rootView, id);
      if (etCode == null) {
        break missingId;
      }

      id = R.id.etLabelId;
      TextInputEditText etLabelId = ViewBindings.findChildViewById(rootView, id);
      if (etLabelId == null) {
        break missingId;
      }

      id = R.id.labelContainer;
      LinearLayout labelContainer = ViewBindings.findChildViewById(rootView, id);
      if (labelContainer == null) {
        break missingId;
      }

      id = R.id.prizeContainer;
      LinearLayout prizeContainer = ViewBindings.findChildViewById(rootView, id);
      if (prizeContainer == null) {
        break missingId;
      }

      id = R.id.tvLabelEmpty;
      TextView tvLabelEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvLabelEmpty == null) {
        break missingId;
      }

      id = R.id.tvMode;
      TextView tvMode = ViewBindings.findChildViewById(rootView, id);
      if (tvMode == null) {
        break missingId;
      }

      id = R.id.tvName;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      id = R.id.tvPrizeEmpty;
      TextView tvPrizeEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvPrizeEmpty == null) {
        break missingId;
      }

      id = R.id.tvRedeemed;
      TextView tvRedeemed = ViewBindings.findChildViewById(rootView, id);
      if (tvRedeemed == null) {
        break missingId;
      }

      id = R.id.tvTotal;
      TextView tvTotal = ViewBindings.findChildViewById(rootView, id);
      if (tvTotal == null) {
        break missingId;
      }

      // Reached only when all thirteen lookups succeeded; the cast throws ClassCastException if
      // the top view is not a LinearLayout.
      return new ActivityLotteryDetailBinding((LinearLayout) rootView, btnRedeem, btnRedeemId,
          btnRefresh, etCode, etLabelId, labelContainer, prizeContainer, tvLabelEmpty, tvMode,
          tvName, tvPrizeEmpty, tvRedeemed, tvTotal);
    }
    // Reached only through a break; turns the numeric id into its resource name so the message is
    // readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
