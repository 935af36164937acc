/*
 * Gives the create-lottery screen typed, non-null handles to its nine views: the name and total
 * inputs, the mode spinner, the prize container, the add, submit, my-batches and back buttons, and
 * the title. The inflate overloads inflate activity_create_lottery detached, add it to the parent
 * only when asked, and pass the root to bind. bind searches the tree for each id in field order
 * and, once all are found, casts the root to LinearLayout and calls the private constructor. A
 * missing view stops the search and raises NullPointerException naming that id, so a layout edit
 * that drops or renames an id fails at bind time rather than at first use.
 */
package com.selnera.voucherapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selnera.voucherapp.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;

/**
 * Typed references to the views of activity_create_lottery under a LinearLayout root.
 * prizeContainer starts empty; the screen adds one row per prize tier in code.
 */
public final class ActivityCreateLotteryBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnAddPrize;

  @NonNull
  public final ImageButton btnBack;

  @NonNull
  public final MaterialButton btnMyBatches;

  @NonNull
  public final MaterialButton btnSubmit;

  @NonNull
  public final TextInputEditText etName;

  @NonNull
  public final TextInputEditText etTotal;

  @NonNull
  public final LinearLayout prizeContainer;

  @NonNull
  public final Spinner spinnerMode;

  @NonNull
  public final TextView tvTitle;

  /**
   * Only stores the references and checks nothing; bind is where non-null is ensured.
   */
  private ActivityCreateLotteryBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnAddPrize, @NonNull ImageButton btnBack,
      @NonNull MaterialButton btnMyBatches, @NonNull MaterialButton btnSubmit,
      @NonNull TextInputEditText etName, @NonNull TextInputEditText etTotal,
      @NonNull LinearLayout prizeContainer, @NonNull Spinner spinnerMode,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnAddPrize = btnAddPrize;
    this.btnBack = btnBack;
    this.btnMyBatches = btnMyBatches;
    this.btnSubmit = btnSubmit;
    this.etName = etName;
    this.etTotal = etTotal;
    this.prizeContainer = prizeContainer;
    this.spinnerMode = spinnerMode;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCreateLotteryBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent, so the root's XML layout parameters are not turned into LayoutParams here.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCreateLotteryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflated detached; attaching through the inflater would return the parent instead of
    // this layout's root, and bind and the LinearLayout cast need the latter.
    View root = inflater.inflate(R.layout.activity_create_lottery, parent, false);
    if (attachToParent) {
      // Throws NullPointerException when attachToParent is true but parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be the LinearLayout root of activity_create_lottery; the first missing view ends
   * the lookups.
   */
  @NonNull
  public static ActivityCreateLotteryBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.btnAddPrize;
      // findChildViewById searches the subtrees of rootView's children, not rootView itself, so
      // each view may sit at any depth below the root.
      MaterialButton btnAddPrize = ViewBindings.findChildViewById(rootView, id);
      if (btnAddPrize == null) {
        break missingId;
      }

      id = R.id.btnBack;
      ImageButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnMyBatches;
      MaterialButton btnMyBatches = ViewBindings.findChildViewById(rootView, id);
      if (btnMyBatches == null) {
        break missingId;
      }

      id = R.id.btnSubmit;
      MaterialButton btnSubmit = ViewBindings.findChildViewById(rootView, id);
      if (btnSubmit == null) {
        break missingId;
      }

      id = R.id.etName;
      TextInputEditText etName = ViewBindings.findChildViewById(rootView, id);
      if (etName == null) {
        break missingId;
      }

      id = R.id.etTotal;
      TextInputEditText etTotal = ViewBindings.findChildViewById(rootView, id);
      if (etTotal == null) {
        break missingId;
      }

      // Only the container is bound; its rows are built in code and never looked up here.
      id = R.id.prizeContainer;
      LinearLayout prizeContainer = ViewBindings.findChildViewById(rootView, id);
      if (prizeContainer == null) {
        break missingId;
      }

      id = R.id.spinnerMode;
      Spinner spinnerMode = ViewBindings.findChildViewById(rootView, id);
      if (spinnerMode == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The cast comes last, so a wrong root type fails with ClassCastException only after every
      // id was found.
      return new ActivityCreateLotteryBinding((LinearLayout) rootView, btnAddPrize, btnBack,
          btnMyBatches, btnSubmit, etName, etTotal, prizeContainer, spinnerMode, tvTitle);
    }
    // Reached only by a break; id holds the first missing view, for example btnBack when
    // btnAddPrize exists but btnBack does not.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
