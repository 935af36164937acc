/*
 * Holds typed references to the four child views of the fragment_data_hub layout, under a
 * LinearLayout root. The inflate methods build the layout and pass its root to bind. bind finds
 * each child by ID, throws naming the first one that is absent, and otherwise builds the binding
 * through the private constructor. getRoot returns the root LinearLayout.
 */
package com.selnera.voucherapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selnera.voucherapp.R;

public final class FragmentDataHubBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnSegData;

  @NonNull
  public final TextView btnSegRecords;

  @NonNull
  public final FrameLayout hubContainer;

  @NonNull
  public final LinearLayout segment;

  /**
   * Private, so every instance comes from bind with all four views already checked for null.
   */
  private FragmentDataHubBinding(@NonNull LinearLayout rootView, @NonNull TextView btnSegData,
      @NonNull TextView btnSegRecords, @NonNull FrameLayout hubContainer,
      @NonNull LinearLayout segment) {
    this.rootView = rootView;
    this.btnSegData = btnSegData;
    this.btnSegRecords = btnSegRecords;
    this.hubContainer = hubContainer;
    this.segment = segment;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDataHubBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDataHubBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here; the check below decides separately whether to add the
    // root to parent.
    View root = inflater.inflate(R.layout.fragment_data_hub, parent, false);
    // parent has to be non-null whenever attachToParent is true, or addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDataHubBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; id then holds that view's ID.
    int id;
    missingId: {
      id = R.id.btnSegData;
      // Searches only descendants of rootView, in field order, so the first absent ID among the
      // four is the one reported.
      TextView btnSegData = ViewBindings.findChildViewById(rootView, id);
      if (btnSegData == null) {
        break missingId;
      }

      id = R.id.btnSegRecords;
      TextView btnSegRecords = ViewBindings.findChildViewById(rootView, id);
      if (btnSegRecords == null) {
        break missingId;
      }

      id = R.id.hubContainer;
      FrameLayout hubContainer = ViewBindings.findChildViewById(rootView, id);
      if (hubContainer == null) {
        break missingId;
      }

      id = R.id.segment;
      LinearLayout segment = ViewBindings.findChildViewById(rootView, id);
      if (segment == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout's root element is not a LinearLayout.
      return new FragmentDataHubBinding((LinearLayout) rootView, btnSegData, btnSegRecords,
          hubContainer, segment);
    }
    // Turns the stored id into a name such as com.selnera.voucherapp:id/segment for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
