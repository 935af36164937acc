/*
 * Wraps an inflated activity_batches layout so callers get the back and refresh buttons, the batch
 * list and the empty-state text as typed fields. Either inflate overload inflates the layout
 * detached, adds it to the parent only when asked, and hands the root to bind. bind looks up every
 * view by id and builds the instance through the private constructor, and it also works alone on a
 * view inflated elsewhere. The fields are final and set once, so the binding reflects the view
 * tree as it stood at bind time.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selnera.voucherapp.R;
import com.google.android.material.button.MaterialButton;

/**
 * Typed references to the four bound views of activity_batches; the root must be a LinearLayout.
 */
public final class ActivityBatchesBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton btnBack;

  @NonNull
  public final MaterialButton btnRefresh;

  @NonNull
  public final RecyclerView rvBatches;

  @NonNull
  public final TextView tvEmpty;

  /**
   * Private, so every instance comes through bind and none is built with a null view.
   */
  private ActivityBatchesBinding(@NonNull LinearLayout rootView, @NonNull ImageButton btnBack,
      @NonNull MaterialButton btnRefresh, @NonNull RecyclerView rvBatches,
      @NonNull TextView tvEmpty) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnRefresh = btnRefresh;
    this.rvBatches = rvBatches;
    this.tvEmpty = tvEmpty;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBatchesBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout parameters from the XML are not turned into LayoutParams
    // here.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBatchesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attach false even when attaching, so the inflater returns this layout's root
    // rather than the parent, and the parent still lends layout params.
    View root = inflater.inflate(R.layout.activity_batches, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Checks views in declaration order, so a layout lacking both btnBack and tvEmpty reports
   * btnBack.
   */
  @NonNull
  public static ActivityBatchesBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.btnBack;
      ImageButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnRefresh;
      MaterialButton btnRefresh = ViewBindings.findChildViewById(rootView, id);
      if (btnRefresh == null) {
        break missingId;
      }

      // The RecyclerView gets its LayoutManager in code, not from the layout.
      id = R.id.rvBatches;
      RecyclerView rvBatches = ViewBindings.findChildViewById(rootView, id);
      if (rvBatches == null) {
        break missingId;
      }

      id = R.id.tvEmpty;
      TextView tvEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvEmpty == null) {
        break missingId;
      }

      return new ActivityBatchesBinding((LinearLayout) rootView, btnBack, btnRefresh, rvBatches,
          tvEmpty);
    }
    // Reached only through a break, so id holds the id of the first missing view, and the message
    // names it in package:id/name form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
