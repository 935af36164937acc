/*
 * Inflates the prepaid center layout, whose top view is a ScrollView, and binds eighteen required
 * descendants into final fields: a grid holding six menu rows, several boxes and plan containers,
 * and text views for balance, points, membership, summary, title and logout. Inflation in either
 * overload ends in bind, which searches the tree for each id in field order and calls the private
 * constructor only once every lookup has returned a view. A missing id aborts the whole binding
 * with an exception naming the first one missing.
 */
package com.selnera.voucherapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selnera.voucherapp.R;

public final class ActivityPrepaidCenterBinding implements ViewBinding {
  /**
   * Typed as ScrollView, unlike the other layouts' LinearLayout roots, and returned by getRoot
   * under that narrowed type.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView bindBox;

  @NonNull
  public final LinearLayout detailBox;

  @NonNull
  public final LinearLayout menuCoupons;

  @NonNull
  public final GridLayout menuGrid;

  @NonNull
  public final LinearLayout menuOrders;

  @NonNull
  public final LinearLayout menuPhysical;

  @NonNull
  public final LinearLayout menuRecharge;

  @NonNull
  public final LinearLayout menuVip;

  @NonNull
  public final LinearLayout menuWallet;

  @NonNull
  public final LinearLayout profileBox;

  @NonNull
  public final LinearLayout rechargePlansBox;

  @NonNull
  public final TextView tvBalance;

  @NonNull
  public final TextView tvLogout;

  @NonNull
  public final TextView tvMembership;

  @NonNull
  public final TextView tvPoints;

  @NonNull
  public final TextView tvSummary;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final LinearLayout vipPlansBox;

  /**
   * Stores references only; bind is the sole caller and has checked each argument for null.
   */
  private ActivityPrepaidCenterBinding(@NonNull ScrollView rootView, @NonNull TextView bindBox,
      @NonNull LinearLayout detailBox, @NonNull LinearLayout menuCoupons,
      @NonNull GridLayout menuGrid, @NonNull LinearLayout menuOrders,
      @NonNull LinearLayout menuPhysical, @NonNull LinearLayout menuRecharge,
      @NonNull LinearLayout menuVip, @NonNull LinearLayout menuWallet,
      @NonNull LinearLayout profileBox, @NonNull LinearLayout rechargePlansBox,
      @NonNull TextView tvBalance, @NonNull TextView tvLogout, @NonNull TextView tvMembership,
      @NonNull TextView tvPoints, @NonNull TextView tvSummary, @NonNull TextView tvTitle,
      @NonNull LinearLayout vipPlansBox) {
    this.rootView = rootView;
    this.bindBox = bindBox;
    this.detailBox = detailBox;
    this.menuCoupons = menuCoupons;
    this.menuGrid = menuGrid;
    this.menuOrders = menuOrders;
    this.menuPhysical = menuPhysical;
    this.menuRecharge = menuRecharge;
    this.menuVip = menuVip;
    this.menuWallet = menuWallet;
    this.profileBox = profileBox;
    this.rechargePlansBox = rechargePlansBox;
    this.tvBalance = tvBalance;
    this.tvLogout = tvLogout;
    this.tvMembership = tvMembership;
    this.tvPoints = tvPoints;
    this.tvSummary = tvSummary;
    this.tvTitle = tvTitle;
    this.vipPlansBox = vipPlansBox;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Equivalent to inflating with no parent and no attaching, so the root has no layout params from
   * a container.
   */
  @NonNull
  public static ActivityPrepaidCenterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPrepaidCenterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Supplying parent with false gives the root layout params from parent without attaching it;
    // the attach step below is controlled only by attachToParent.
    View root = inflater.inflate(R.layout.activity_prepaid_center, parent, false);
    // A true flag with a null parent fails at addView, so attaching needs a real parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPrepaidCenterBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    // id is set before each search, so a null result breaks out with id on that view; e.g. if
    // menuGrid and tvTitle are both absent, the search stops at menuGrid and only R.id.menuGrid is
    // named.
    missingId: {
      id = R.id.bindBox;
      // Each found view is cast to the declared local type; here the view under bindBox must be a
      // TextView or a ClassCastException replaces the missing-view error.
      TextView bindBox = ViewBindings.findChildViewById(rootView, id);
      if (bindBox == null) {
        break missingId;
      }

      id = R.id.detailBox;
      LinearLayout detailBox = ViewBindings.findChildViewById(rootView, id);
      if (detailBox == null) {
        break missingId;
      }

      id = R.id.menuCoupons;
      LinearLayout menuCoupons = ViewBindings.findChildViewById(rootView, id);
      if (menuCoupons == null) {
        break missingId;
      }

      id = R.id.menuGrid;
      // The view under menuGrid must be an android.widget.GridLayout, the type this lookup is cast
      // to.
      GridLayout menuGrid = ViewBindings.findChildViewById(rootView, id);
      if (menuGrid == null) {
        break missingId;
      }

      id = R.id.menuOrders;
      LinearLayout menuOrders = ViewBindings.findChildViewById(rootView, id);
      if (menuOrders == null) {
        break missingId;
      }

      id = R.id.menuPhysical;
      LinearLayout menuPhysical = ViewBindings.findChildViewById(rootView, id);
      if (menuPhysical == null) {
        break missingId;
      }

      id = R.id.menuRecharge;
      LinearLayout menuRecharge = ViewBindings.findChildViewById(rootView, id);
      if (menuRecharge == null) {
        break missingId;
      }

      id = R.id.menuVip;
      LinearLayout menuVip = ViewBindings.findChildViewById(rootView, id);
      if (menuVip == null) {
        break missingId;
      }

      id = R.id.menuWallet;
      LinearLayout menuWallet = ViewBindings.findChildViewById(rootView, id);
      if (menuWallet == null) {
        break missingId;
      }

      id = R.id.profileBox;
      LinearLayout profileBox = ViewBindings.findChildViewById(rootView, id);
      if (profileBox == null) {
        break missingId;
      }

      id = R.id.rechargePlansBox;
      LinearLayout rechargePlansBox = ViewBindings.findChildViewById(rootView, id);
      if (rechargePlansBox == null) {
        break missingId;
      }

      id = R.id.tvBalance;
      TextView tvBalance = ViewBindings.findChildViewById(rootView, id);
      if (tvBalance == null) {
        break missingId;
      }

      id = R.id.tvLogout;
      TextView tvLogout = ViewBindings.findChildViewById(rootView, id);
      if (tvLogout == null) {
        break missingId;
      }

      id = R.id.tvMembership;
      TextView tvMembership = ViewBindings.findChildViewById(rootView, id);
      if (tvMembership == null) {
        break missingId;
      }

      id = R.id.tvPoints;
      TextView tvPoints = ViewBindings.findChildViewById(rootView, id);
      if (tvPoints == null) {
        break missingId;
      }

      id = R.id.tvSummary;
      TextView tvSummary = ViewBindings.findChildViewById(rootView, id);
      if (tvSummary == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.vipPlansBox;
      LinearLayout vipPlansBox = ViewBindings.findChildViewById(rootView, id);
      if (vipPlansBox == null) {
        break missingId;
      }

      // Reached only when all eighteen lookups succeeded; the cast requires the layout's top view
      // to be a ScrollView, else ClassCastException.
      return new ActivityPrepaidCenterBinding((ScrollView) rootView, bindBox, detailBox,
          menuCoupons, menuGrid, menuOrders, menuPhysical, menuRecharge, menuVip, menuWallet,
          profileBox, rechargePlansBox, tvBalance, tvLogout, tvMembership, tvPoints, tvSummary,
          tvTitle, vipPlansBox);
    }
    // Reachable only through a break; resolves the failing numeric id to its resource name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
