package com.selnera.voucherapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.view.PreviewView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selnera.voucherapp.R;
import com.google.android.material.button.MaterialButton;

/**
 * Holds the views of activity_scan under its RelativeLayout root: the camera preview, the top bar
 * with back button and status, and the bottom panel with the manual entry. ScanActivity adds its
 * sheets and feedback views to the root itself.
 */
public final class ActivityScanBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout bottomPanel;

  @NonNull
  public final TextView btnBack;

  @NonNull
  public final MaterialButton btnManual;

  @NonNull
  public final EditText etManual;

  @NonNull
  public final PreviewView previewView;

  @NonNull
  public final LinearLayout topBar;

  @NonNull
  public final TextView tvStatus;

  private ActivityScanBinding(@NonNull RelativeLayout rootView, @NonNull LinearLayout bottomPanel,
      @NonNull TextView btnBack, @NonNull MaterialButton btnManual, @NonNull EditText etManual,
      @NonNull PreviewView previewView, @NonNull LinearLayout topBar, @NonNull TextView tvStatus) {
    this.rootView = rootView;
    this.bottomPanel = bottomPanel;
    this.btnBack = btnBack;
    this.btnManual = btnManual;
    this.etManual = etManual;
    this.previewView = previewView;
    this.topBar = topBar;
    this.tvStatus = tvStatus;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityScanBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityScanBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached, so bind receives this layout's root and not the parent.
    View root = inflater.inflate(R.layout.activity_scan, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Expects the RelativeLayout root of activity_scan; any other root type fails the final cast
   * with ClassCastException.
   */
  @NonNull
  public static ActivityScanBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; id then holds that view's ID.
    int id;
    missingId: {
      id = R.id.bottomPanel;
      LinearLayout bottomPanel = ViewBindings.findChildViewById(rootView, id);
      if (bottomPanel == null) {
        break missingId;
      }

      id = R.id.btnBack;
      TextView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnManual;
      MaterialButton btnManual = ViewBindings.findChildViewById(rootView, id);
      if (btnManual == null) {
        break missingId;
      }

      id = R.id.etManual;
      EditText etManual = ViewBindings.findChildViewById(rootView, id);
      if (etManual == null) {
        break missingId;
      }

      id = R.id.previewView;
      PreviewView previewView = ViewBindings.findChildViewById(rootView, id);
      if (previewView == null) {
        break missingId;
      }

      id = R.id.topBar;
      LinearLayout topBar = ViewBindings.findChildViewById(rootView, id);
      if (topBar == null) {
        break missingId;
      }

      id = R.id.tvStatus;
      TextView tvStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvStatus == null) {
        break missingId;
      }

      return new ActivityScanBinding((RelativeLayout) rootView, bottomPanel, btnBack, btnManual,
          etManual, previewView, topBar, tvStatus);
    }
    // Gives the resource name of the first ID not found, in the form package:id/name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
