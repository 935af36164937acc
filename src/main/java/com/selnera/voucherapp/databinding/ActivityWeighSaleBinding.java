/*
 * Holds typed references to the views of the activity_weigh_sale layout, so callers reach them
 * without repeated ID lookups. An instance comes either from one of the inflate methods, which
 * build the layout and then pass its root to bind, or from passing an already inflated root
 * straight to bind. bind looks up all nineteen child views by ID, stops at the first one that is
 * absent and reports it. Otherwise it hands all nineteen to the private constructor, which stores
 * them in final fields that stay fixed for the life of the object. getRoot returns the top-level
 * LinearLayout the views were found under.
 */
package com.selnera.voucherapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.view.PreviewView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selnera.voucherapp.R;
import com.google.android.material.button.MaterialButton;

/**
 * Implementing ViewBinding lets code that only knows the interface still reach the root view
 * through getRoot.
 */
public final class ActivityWeighSaleBinding implements ViewBinding {
  /**
   * Private and exposed only through getRoot; it is the same object bind received, cast to
   * LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Every view field is public, final and non-null, because bind refuses to build the object if
   * any lookup fails, and nothing reassigns the fields later.
   */
  @NonNull
  public final TextView btnBack;

  @NonNull
  public final MaterialButton btnConfirm;

  @NonNull
  public final MaterialButton btnManual;

  @NonNull
  public final TextView btnRescan;

  @NonNull
  public final EditText etBarcode;

  @NonNull
  public final EditText etGross;

  @NonNull
  public final EditText etTare;

  /**
   * PreviewView comes from the CameraX view library; the binding only holds the reference, and any
   * camera setup on it is up to the caller.
   */
  @NonNull
  public final PreviewView previewView;

  @NonNull
  public final LinearLayout scrollContent;

  @NonNull
  public final Spinner spinnerProduct;

  @NonNull
  public final Spinner spinnerWarehouse;

  @NonNull
  public final LinearLayout topBar;

  @NonNull
  public final TextView tvAmount;

  @NonNull
  public final TextView tvNet;

  @NonNull
  public final TextView tvResult;

  @NonNull
  public final TextView tvScanState;

  @NonNull
  public final TextView tvStatus;

  @NonNull
  public final TextView tvUnit;

  @NonNull
  public final TextView tvWeightPrice;

  /**
   * Private, so an instance can only come from bind, either directly or via inflate, and every
   * argument has already passed bind's null checks.
   */
  private ActivityWeighSaleBinding(@NonNull LinearLayout rootView, @NonNull TextView btnBack,
      @NonNull MaterialButton btnConfirm, @NonNull MaterialButton btnManual,
      @NonNull TextView btnRescan, @NonNull EditText etBarcode, @NonNull EditText etGross,
      @NonNull EditText etTare, @NonNull PreviewView previewView,
      @NonNull LinearLayout scrollContent, @NonNull Spinner spinnerProduct,
      @NonNull Spinner spinnerWarehouse, @NonNull LinearLayout topBar, @NonNull TextView tvAmount,
      @NonNull TextView tvNet, @NonNull TextView tvResult, @NonNull TextView tvScanState,
      @NonNull TextView tvStatus, @NonNull TextView tvUnit, @NonNull TextView tvWeightPrice) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnConfirm = btnConfirm;
    this.btnManual = btnManual;
    this.btnRescan = btnRescan;
    this.etBarcode = etBarcode;
    this.etGross = etGross;
    this.etTare = etTare;
    this.previewView = previewView;
    this.scrollContent = scrollContent;
    this.spinnerProduct = spinnerProduct;
    this.spinnerWarehouse = spinnerWarehouse;
    this.topBar = topBar;
    this.tvAmount = tvAmount;
    this.tvNet = tvNet;
    this.tvResult = tvResult;
    this.tvScanState = tvScanState;
    this.tvStatus = tvStatus;
    this.tvUnit = tvUnit;
    this.tvWeightPrice = tvWeightPrice;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Uses no parent, so the root is attached nowhere and its layout_ attributes have no container
   * to become LayoutParams; the caller must place getRoot() itself.
   */
  @NonNull
  public static ActivityWeighSaleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityWeighSaleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false and attaches by hand below, so parent still shapes the LayoutParams
    // while attachment happens only when the caller asks for it.
    View root = inflater.inflate(R.layout.activity_weigh_sale, parent, false);
    // Precondition: parent must be non-null when attachToParent is true, otherwise addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after attaching, so if a view is missing the exception is thrown while the root
    // is already inside parent.
    return bind(root);
  }

  @NonNull
  public static ActivityWeighSaleBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; id then holds that view's ID.
    int id;
    missingId: {
      id = R.id.btnBack;
      // findChildViewById searches the root's descendants, not the root itself. Lookups run in
      // field order, so if both btnBack and tvUnit are absent only btnBack is reported.
      TextView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnConfirm;
      MaterialButton btnConfirm = ViewBindings.findChildViewById(rootView, id);
      if (btnConfirm == null) {
        break missingId;
      }

      id = R.id.btnManual;
      MaterialButton btnManual = ViewBindings.findChildViewById(rootView, id);
      if (btnManual == null) {
        break missingId;
      }

      id = R.id.btnRescan;
      TextView btnRescan = ViewBindings.findChildViewById(rootView, id);
      if (btnRescan == null) {
        break missingId;
      }

      id = R.id.etBarcode;
      EditText etBarcode = ViewBindings.findChildViewById(rootView, id);
      if (etBarcode == null) {
        break missingId;
      }

      id = R.id.etGross;
      EditText etGross = ViewBindings.findChildViewById(rootView, id);
      if (etGross == null) {
        break missingId;
      }

      id = R.id.etTare;
      EditText etTare = ViewBindings.findChildViewById(rootView, id);
      if (etTare == null) {
        break missingId;
      }

      id = R.id.previewView;
      PreviewView previewView = ViewBindings.findChildViewById(rootView, id);
      if (previewView == null) {
        break missingId;
      }

      id = R.id.scrollContent;
      LinearLayout scrollContent = ViewBindings.findChildViewById(rootView, id);
      if (scrollContent == null) {
        break missingId;
      }

      id = R.id.spinnerProduct;
      Spinner spinnerProduct = ViewBindings.findChildViewById(rootView, id);
      if (spinnerProduct == null) {
        break missingId;
      }

      id = R.id.spinnerWarehouse;
      Spinner spinnerWarehouse = ViewBindings.findChildViewById(rootView, id);
      if (spinnerWarehouse == null) {
        break missingId;
      }

      id = R.id.topBar;
      LinearLayout topBar = ViewBindings.findChildViewById(rootView, id);
      if (topBar == null) {
        break missingId;
      }

      id = R.id.tvAmount;
      TextView tvAmount = ViewBindings.findChildViewById(rootView, id);
      if (tvAmount == null) {
        break missingId;
      }

      id = R.id.tvNet;
      TextView tvNet = ViewBindings.findChildViewById(rootView, id);
      if (tvNet == null) {
        break missingId;
      }

      id = R.id.tvResult;
      TextView tvResult = ViewBindings.findChildViewById(rootView, id);
      if (tvResult == null) {
        break missingId;
      }

      id = R.id.tvScanState;
      TextView tvScanState = ViewBindings.findChildViewById(rootView, id);
      if (tvScanState == null) {
        break missingId;
      }

      id = R.id.tvStatus;
      TextView tvStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvStatus == null) {
        break missingId;
      }

      id = R.id.tvUnit;
      TextView tvUnit = ViewBindings.findChildViewById(rootView, id);
      if (tvUnit == null) {
        break missingId;
      }

      id = R.id.tvWeightPrice;
      TextView tvWeightPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvWeightPrice == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout's root element is not a LinearLayout; it
      // is checked only after all nineteen lookups succeed.
      return new ActivityWeighSaleBinding((LinearLayout) rootView, btnBack, btnConfirm, btnManual,
          btnRescan, etBarcode, etGross, etTare, previewView, scrollContent, spinnerProduct,
          spinnerWarehouse, topBar, tvAmount, tvNet, tvResult, tvScanState, tvStatus, tvUnit,
          tvWeightPrice);
    }
    // getResourceName turns the numeric ID into a name such as com.selnera.voucherapp:id/btnBack,
    // so the message names the view instead of a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    // No partial object is ever returned: either all nineteen views are bound, or the call ends
    // here.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
