/*
 * Binds the item_batch layout, a CardView root with five MaterialButtons and seven TextViews
 * exposed as final fields. inflate builds the tree and passes its root to bind. bind looks up all
 * twelve ids in a fixed order and builds the binding only when every one is present, otherwise it
 * throws a NullPointerException naming the first missing id. The instance never changes after
 * construction.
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
 * getRoot narrows the ViewBinding root type to CardView, so callers can use card methods on it
 * without casting.
 */
public final class ItemBatchBinding implements ViewBinding {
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
  public final TextView tvBatchName;

  @NonNull
  public final TextView tvCount;

  @NonNull
  public final TextView tvCreatedAt;

  @NonNull
  public final TextView tvExpire;

  @NonNull
  public final TextView tvFaceValue;

  @NonNull
  public final TextView tvPartner;

  @NonNull
  public final TextView tvRedeemed;

  /**
   * Private, so only bind creates instances. The buttons and the text views each share a type, so
   * the argument order in bind must match this list, because a swap would still compile.
   */
  private ItemBatchBinding(@NonNull CardView rootView, @NonNull MaterialButton btnAssign,
      @NonNull MaterialButton btnDelete, @NonNull MaterialButton btnEdit,
      @NonNull MaterialButton btnPreview, @NonNull MaterialButton btnPrint,
      @NonNull TextView tvBatchName, @NonNull TextView tvCount, @NonNull TextView tvCreatedAt,
      @NonNull TextView tvExpire, @NonNull TextView tvFaceValue, @NonNull TextView tvPartner,
      @NonNull TextView tvRedeemed) {
    this.rootView = rootView;
    this.btnAssign = btnAssign;
    this.btnDelete = btnDelete;
    this.btnEdit = btnEdit;
    this.btnPreview = btnPreview;
    this.btnPrint = btnPrint;
    this.tvBatchName = tvBatchName;
    this.tvCount = tvCount;
    this.tvCreatedAt = tvCreatedAt;
    this.tvExpire = tvExpire;
    this.tvFaceValue = tvFaceValue;
    this.tvPartner = tvPartner;
    this.tvRedeemed = tvRedeemed;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemBatchBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the root gets no container layout params, and the caller must attach getRoot
    // itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemBatchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater give the CardView layout params from that container.
    // attachToRoot stays false so the CardView, not parent, comes back for bind. parent must be
    // non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.item_batch, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Walks the twelve ids in declaration order and stops at the first null. For example, if
   * tvExpire is absent but the eight ids before it are present, the ninth lookup fails. id then
   * holds R.id.tvExpire, tvFaceValue, tvPartner and tvRedeemed are never checked, and the message
   * names tvExpire.
   */
  @NonNull
  public static ItemBatchBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.btnAssign;
      // The typed local forces a cast of the lookup result, so a non-button view under this id
      // throws ClassCastException instead of being reported as missing.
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

      id = R.id.tvBatchName;
      TextView tvBatchName = ViewBindings.findChildViewById(rootView, id);
      if (tvBatchName == null) {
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

      id = R.id.tvExpire;
      TextView tvExpire = ViewBindings.findChildViewById(rootView, id);
      if (tvExpire == null) {
        break missingId;
      }

      id = R.id.tvFaceValue;
      TextView tvFaceValue = ViewBindings.findChildViewById(rootView, id);
      if (tvFaceValue == null) {
        break missingId;
      }

      id = R.id.tvPartner;
      TextView tvPartner = ViewBindings.findChildViewById(rootView, id);
      if (tvPartner == null) {
        break missingId;
      }

      id = R.id.tvRedeemed;
      TextView tvRedeemed = ViewBindings.findChildViewById(rootView, id);
      if (tvRedeemed == null) {
        break missingId;
      }

      // Reached only when all twelve views were found. The cast requires the root to be a
      // CardView.
      return new ItemBatchBinding((CardView) rootView, btnAssign, btnDelete, btnEdit, btnPreview,
          btnPrint, tvBatchName, tvCount, tvCreatedAt, tvExpire, tvFaceValue, tvPartner,
          tvRedeemed);
    }
    // The id is turned into its package:type/entry resource name so the exception text identifies
    // the view by name, not by number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
