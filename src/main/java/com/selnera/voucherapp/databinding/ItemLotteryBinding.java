/*
 * Inflates or binds the item_lottery layout and holds typed references to its card root and the
 * ten child views the list row uses. Both inflate overloads build the view tree without attaching
 * it, add it to the parent only on request, and then pass it to bind. bind looks up every id in a
 * fixed order. It then either builds the binding or throws a NullPointerException naming the first
 * missing view. All fields are final and are set once by the private constructor, so an instance
 * exists only after every lookup has succeeded.
 */
package com.selnera.voucherapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selnera.voucherapp.R;
import com.google.android.material.button.MaterialButton;

/**
 * Binding for one item_lottery card: five action buttons and five text fields. getRoot returns the
 * CardView, which the list row holds and which takes the row click.
 */
public final class ItemLotteryBinding implements ViewBinding {
  /**
   * Private and exposed only through getRoot, which returns it as CardView so callers need no
   * cast.
   */
  @NonNull
  private final CardView rootView;

  @NonNull
  public final MaterialButton btnAssign;

  @NonNull
  public final MaterialButton btnDelete;

  @NonNull
  public final MaterialButton btnEdit;

  @NonNull
  public final MaterialButton btnPreview;

  @NonNull
  public final MaterialButton btnPrint;

  @NonNull
  public final TextView tvCount;

  @NonNull
  public final TextView tvCreatedAt;

  @NonNull
  public final TextView tvMode;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final TextView tvPartner;

  private ItemLotteryBinding(@NonNull CardView rootView, @NonNull MaterialButton btnAssign,
      @NonNull MaterialButton btnDelete, @NonNull MaterialButton btnEdit,
      @NonNull MaterialButton btnPreview, @NonNull MaterialButton btnPrint,
      @NonNull TextView tvCount, @NonNull TextView tvCreatedAt, @NonNull TextView tvMode,
      @NonNull TextView tvName, @NonNull TextView tvPartner) {
    this.rootView = rootView;
    this.btnAssign = btnAssign;
    this.btnDelete = btnDelete;
    this.btnEdit = btnEdit;
    this.btnPreview = btnPreview;
    this.btnPrint = btnPrint;
    this.tvCount = tvCount;
    this.tvCreatedAt = tvCreatedAt;
    this.tvMode = tvMode;
    this.tvName = tvName;
    this.tvPartner = tvPartner;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemLotteryBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the inflater has no parent from which to build LayoutParams for the
    // root's layout_* attributes.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemLotteryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is passed as false so the call returns the layout root itself rather than the
    // parent, which is what bind expects.
    View root = inflater.inflate(R.layout.item_lottery, parent, false);
    // If attachToParent is true and parent is null, the addView call below throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be the CardView root of item_lottery. Buttons are checked before text views, so
   * with several ids absent the error names the first in this order.
   */
  @NonNull
  public static ItemLotteryBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    // Every step stores the id before searching, so when a break leaves the block, id still names
    // the view that was not found.
    missingId: {
      id = R.id.btnAssign;
      MaterialButton btnAssign = ViewBindings.findChildViewById(rootView, id);
      if (btnAssign == null) {
        break missingId;
      }

      id = R.id.btnDelete;
      MaterialButton btnDelete = ViewBindings.findChildViewById(rootView, id);
      if (btnDelete == null) {
        break missingId;
      }

      id = R.id.btnEdit;
      MaterialButton btnEdit = ViewBindings.findChildViewById(rootView, id);
      if (btnEdit == null) {
        break missingId;
      }

      id = R.id.btnPreview;
      MaterialButton btnPreview = ViewBindings.findChildViewById(rootView, id);
      if (btnPreview == null) {
        break missingId;
      }

      id = R.id.btnPrint;
      MaterialButton btnPrint = ViewBindings.findChildViewById(rootView, id);
      if (btnPrint == null) {
        break missingId;
      }

      id = R.id.tvCount;
      TextView tvCount = ViewBindings.findChildViewById(rootView, id);
      if (tvCount == null) {
        break missingId;
      }

      id = R.id.tvCreatedAt;
      TextView tvCreatedAt = ViewBindings.findChildViewById(rootView, id);
      if (tvCreatedAt == null) {
        break missingId;
      }

      // Example: if only tvMode is absent, seven lookups succeed, this eighth one breaks, and
      // tvName and tvPartner are never searched for.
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

      // Once this last lookup succeeds, the cast of rootView to CardView below throws
      // ClassCastException if the root is any other view type.
      id = R.id.tvPartner;
      TextView tvPartner = ViewBindings.findChildViewById(rootView, id);
      if (tvPartner == null) {
        break missingId;
      }

      // Argument order must match the constructor: five MaterialButtons, then five TextViews.
      return new ItemLotteryBinding((CardView) rootView, btnAssign, btnDelete, btnEdit, btnPreview,
          btnPrint, tvCount, tvCreatedAt, tvMode, tvName, tvPartner);
    }
    // The id comes from R, so the resource name resolves, in the form package:id/name.
    String missingId = rootView.getResources().getResourceName(id);
    // Missing views always surface as NullPointerException with this message prefix, never as a
    // null field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
