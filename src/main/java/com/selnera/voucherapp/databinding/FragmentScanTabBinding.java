/*
 * Binds the fragment_scan_tab layout, whose ScrollView root contains one MaterialButton. inflate
 * builds the tree and hands it to bind, which looks up that single button and fails with its
 * resource name if it is absent.
 */
package com.selnera.voucherapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selnera.voucherapp.R;
import com.google.android.material.button.MaterialButton;

public final class FragmentScanTabBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final MaterialButton btnScan;

  private FragmentScanTabBinding(@NonNull ScrollView rootView, @NonNull MaterialButton btnScan) {
    this.rootView = rootView;
    this.btnScan = btnScan;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentScanTabBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentScanTabBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_scan_tab, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentScanTabBinding bind(@NonNull View rootView) {
    // With one lookup there is no later check to skip, so the failure is thrown in place instead
    // of leaving a labeled block.
    int id = R.id.btnScan;
    MaterialButton btnScan = ViewBindings.findChildViewById(rootView, id);
    if (btnScan == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    // Requires the root passed in to be a ScrollView, otherwise the cast throws
    // ClassCastException.
    return new FragmentScanTabBinding((ScrollView) rootView, btnScan);
  }
}
