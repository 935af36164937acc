/*
 * Holds typed references to the views of the fragment_mine layout so callers reach each one as a
 * field rather than looking it up by id. Both inflate overloads build the view tree and pass its
 * root to bind. bind looks up 35 ids one after another and, only when all are found, hands them to
 * the private constructor. Every field is final and set once, so an instance never changes after
 * bind returns, and getRoot exposes the ScrollView the tree hangs from.
 */
package com.selnera.voucherapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selnera.voucherapp.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.switchmaterial.SwitchMaterial;

/**
 * Implementing ViewBinding fixes the contract to getRoot; the typed fields add the layout's
 * individual views on top of it.
 */
public final class FragmentMineBinding implements ViewBinding {
  /**
   * Kept private; callers get it through getRoot, which narrows ViewBinding's View return type to
   * ScrollView.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * Held as a LinearLayout despite the btn prefix, so the layout entry with this id must be a
   * LinearLayout or a subclass for bind to succeed. The same holds for btnPrintText, btnPrizePool,
   * btnRolePerm and btnScanProduct.
   */
  @NonNull
  public final LinearLayout btnCheckUpdate;

  @NonNull
  public final MaterialButton btnIssueLottery;

  @NonNull
  public final MaterialButton btnIssueVoucher;

  @NonNull
  public final MaterialButton btnLogout;

  @NonNull
  public final MaterialButton btnMyCommission;

  @NonNull
  public final MaterialButton btnMyPrepaid;

  @NonNull
  public final MaterialButton btnMyWx;

  @NonNull
  public final LinearLayout btnPrintText;

  @NonNull
  public final LinearLayout btnPrizePool;

  @NonNull
  public final LinearLayout btnRolePerm;

  @NonNull
  public final LinearLayout btnScanProduct;

  @NonNull
  public final LinearLayout cardBizActions;

  /**
   * A MaterialButton despite the card prefix; callers get button methods here, not LinearLayout
   * ones as on the other card fields.
   */
  @NonNull
  public final MaterialButton cardDrawBoard;

  @NonNull
  public final LinearLayout cardScanGroup;

  @NonNull
  public final LinearLayout cardStallLocation;

  @NonNull
  public final LinearLayout cardStoreGroup;

  @NonNull
  public final LinearLayout cardStoreManage;

  @NonNull
  public final LinearLayout cardTeamGroup;

  @NonNull
  public final LinearLayout cardUserManage;

  /**
   * Typed as plain View, so bind accepts any view class under this id; the other three div fields
   * work the same way.
   */
  @NonNull
  public final View divManage;

  @NonNull
  public final View divPrizePool;

  @NonNull
  public final View divRolePerm;

  @NonNull
  public final View divStoreManage;

  @NonNull
  public final SwitchMaterial swSound;

  @NonNull
  public final TextView tvClerk;

  @NonNull
  public final TextView tvGroupScan;

  @NonNull
  public final TextView tvGroupStore;

  @NonNull
  public final TextView tvGroupTeam;

  @NonNull
  public final TextView tvRole;

  @NonNull
  public final TextView tvStore;

  @NonNull
  public final TextView tvTodayCount;

  @NonNull
  public final TextView tvTotalCount;

  @NonNull
  public final TextView tvUnsynced;

  @NonNull
  public final TextView tvVersion;

  @NonNull
  public final TextView tvVersionRight;

  /**
   * Private, so an instance can only come from bind, directly or through inflate, which has
   * already checked every argument against null. Many parameters share a type, so swapping two in
   * bind's call would compile and silently bind the wrong views; the order here must match that
   * call.
   */
  private FragmentMineBinding(@NonNull ScrollView rootView,
      @NonNull LinearLayout btnCheckUpdate, @NonNull MaterialButton btnIssueLottery,
      @NonNull MaterialButton btnIssueVoucher, @NonNull MaterialButton btnLogout,
      @NonNull MaterialButton btnMyCommission, @NonNull MaterialButton btnMyPrepaid,
      @NonNull MaterialButton btnMyWx, @NonNull LinearLayout btnPrintText,
      @NonNull LinearLayout btnPrizePool, @NonNull LinearLayout btnRolePerm,
      @NonNull LinearLayout btnScanProduct, @NonNull LinearLayout cardBizActions,
      @NonNull MaterialButton cardDrawBoard, @NonNull LinearLayout cardScanGroup,
      @NonNull LinearLayout cardStallLocation, @NonNull LinearLayout cardStoreGroup,
      @NonNull LinearLayout cardStoreManage, @NonNull LinearLayout cardTeamGroup,
      @NonNull LinearLayout cardUserManage, @NonNull View divManage, @NonNull View divPrizePool,
      @NonNull View divRolePerm, @NonNull View divStoreManage, @NonNull SwitchMaterial swSound,
      @NonNull TextView tvClerk, @NonNull TextView tvGroupScan, @NonNull TextView tvGroupStore,
      @NonNull TextView tvGroupTeam, @NonNull TextView tvRole, @NonNull TextView tvStore,
      @NonNull TextView tvTodayCount, @NonNull TextView tvTotalCount, @NonNull TextView tvUnsynced,
      @NonNull TextView tvVersion, @NonNull TextView tvVersionRight) {
    this.rootView = rootView;
    this.btnCheckUpdate = btnCheckUpdate;
    this.btnIssueLottery = btnIssueLottery;
    this.btnIssueVoucher = btnIssueVoucher;
    this.btnLogout = btnLogout;
    this.btnMyCommission = btnMyCommission;
    this.btnMyPrepaid = btnMyPrepaid;
    this.btnMyWx = btnMyWx;
    this.btnPrintText = btnPrintText;
    this.btnPrizePool = btnPrizePool;
    this.btnRolePerm = btnRolePerm;
    this.btnScanProduct = btnScanProduct;
    this.cardBizActions = cardBizActions;
    this.cardDrawBoard = cardDrawBoard;
    this.cardScanGroup = cardScanGroup;
    this.cardStallLocation = cardStallLocation;
    this.cardStoreGroup = cardStoreGroup;
    this.cardStoreManage = cardStoreManage;
    this.cardTeamGroup = cardTeamGroup;
    this.cardUserManage = cardUserManage;
    this.divManage = divManage;
    this.divPrizePool = divPrizePool;
    this.divRolePerm = divRolePerm;
    this.divStoreManage = divStoreManage;
    this.swSound = swSound;
    this.tvClerk = tvClerk;
    this.tvGroupScan = tvGroupScan;
    this.tvGroupStore = tvGroupStore;
    this.tvGroupTeam = tvGroupTeam;
    this.tvRole = tvRole;
    this.tvStore = tvStore;
    this.tvTodayCount = tvTodayCount;
    this.tvTotalCount = tvTotalCount;
    this.tvUnsynced = tvUnsynced;
    this.tvVersion = tvVersion;
    this.tvVersionRight = tvVersionRight;
  }

  /**
   * Returns the same ScrollView that bind received, not a copy or a new lookup.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout params from a container and is left
   * detached; the caller must attach getRoot itself.
   */
  @NonNull
  public static FragmentMineBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false even when attaching, because inflate with true would return the parent
    // instead of the layout's root, and bind would then search the wrong tree and fail the
    // ScrollView cast. Passing parent still lets the inflater build layout params for the root.
    View root = inflater.inflate(R.layout.fragment_mine, parent, false);
    // When attachToParent is true, parent must be non-null, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Checks the 35 ids in a fixed order, each through ViewBindings.findChildViewById on rootView,
   * and stops at the first null. For example, if tvRole is absent but every id before it is found,
   * the 28 earlier lookups succeed. The 29th fails with id still holding R.id.tvRole, the six
   * later ids are never checked, and the exception names tvRole only.
   */
  @NonNull
  public static FragmentMineBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.btnCheckUpdate;
      // Assigning the generic lookup result to a typed local inserts a cast. A view that exists
      // under this id but is of another class therefore throws ClassCastException here rather than
      // reaching the missing-id path.
      LinearLayout btnCheckUpdate = ViewBindings.findChildViewById(rootView, id);
      if (btnCheckUpdate == null) {
        break missingId;
      }

      id = R.id.btnIssueLottery;
      MaterialButton btnIssueLottery = ViewBindings.findChildViewById(rootView, id);
      if (btnIssueLottery == null) {
        break missingId;
      }

      id = R.id.btnIssueVoucher;
      MaterialButton btnIssueVoucher = ViewBindings.findChildViewById(rootView, id);
      if (btnIssueVoucher == null) {
        break missingId;
      }

      id = R.id.btnLogout;
      MaterialButton btnLogout = ViewBindings.findChildViewById(rootView, id);
      if (btnLogout == null) {
        break missingId;
      }

      id = R.id.btnMyCommission;
      MaterialButton btnMyCommission = ViewBindings.findChildViewById(rootView, id);
      if (btnMyCommission == null) {
        break missingId;
      }

      id = R.id.btnMyPrepaid;
      MaterialButton btnMyPrepaid = ViewBindings.findChildViewById(rootView, id);
      if (btnMyPrepaid == null) {
        break missingId;
      }

      id = R.id.btnMyWx;
      MaterialButton btnMyWx = ViewBindings.findChildViewById(rootView, id);
      if (btnMyWx == null) {
        break missingId;
      }

      id = R.id.btnPrintText;
      LinearLayout btnPrintText = ViewBindings.findChildViewById(rootView, id);
      if (btnPrintText == null) {
        break missingId;
      }

      id = R.id.btnPrizePool;
      LinearLayout btnPrizePool = ViewBindings.findChildViewById(rootView, id);
      if (btnPrizePool == null) {
        break missingId;
      }

      id = R.id.btnRolePerm;
      LinearLayout btnRolePerm = ViewBindings.findChildViewById(rootView, id);
      if (btnRolePerm == null) {
        break missingId;
      }

      id = R.id.btnScanProduct;
      LinearLayout btnScanProduct = ViewBindings.findChildViewById(rootView, id);
      if (btnScanProduct == null) {
        break missingId;
      }

      id = R.id.cardBizActions;
      LinearLayout cardBizActions = ViewBindings.findChildViewById(rootView, id);
      if (cardBizActions == null) {
        break missingId;
      }

      id = R.id.cardDrawBoard;
      MaterialButton cardDrawBoard = ViewBindings.findChildViewById(rootView, id);
      if (cardDrawBoard == null) {
        break missingId;
      }

      id = R.id.cardScanGroup;
      LinearLayout cardScanGroup = ViewBindings.findChildViewById(rootView, id);
      if (cardScanGroup == null) {
        break missingId;
      }

      id = R.id.cardStallLocation;
      LinearLayout cardStallLocation = ViewBindings.findChildViewById(rootView, id);
      if (cardStallLocation == null) {
        break missingId;
      }

      id = R.id.cardStoreGroup;
      LinearLayout cardStoreGroup = ViewBindings.findChildViewById(rootView, id);
      if (cardStoreGroup == null) {
        break missingId;
      }

      id = R.id.cardStoreManage;
      LinearLayout cardStoreManage = ViewBindings.findChildViewById(rootView, id);
      if (cardStoreManage == null) {
        break missingId;
      }

      id = R.id.cardTeamGroup;
      LinearLayout cardTeamGroup = ViewBindings.findChildViewById(rootView, id);
      if (cardTeamGroup == null) {
        break missingId;
      }

      id = R.id.cardUserManage;
      LinearLayout cardUserManage = ViewBindings.findChildViewById(rootView, id);
      if (cardUserManage == null) {
        break missingId;
      }

      id = R.id.divManage;
      // No narrowing cast happens for a View-typed local, so only absence, not the view's class,
      // can fail this check.
      View divManage = ViewBindings.findChildViewById(rootView, id);
      if (divManage == null) {
        break missingId;
      }

      id = R.id.divPrizePool;
      View divPrizePool = ViewBindings.findChildViewById(rootView, id);
      if (divPrizePool == null) {
        break missingId;
      }

      id = R.id.divRolePerm;
      View divRolePerm = ViewBindings.findChildViewById(rootView, id);
      if (divRolePerm == null) {
        break missingId;
      }

      id = R.id.divStoreManage;
      View divStoreManage = ViewBindings.findChildViewById(rootView, id);
      if (divStoreManage == null) {
        break missingId;
      }

      id = R.id.swSound;
      SwitchMaterial swSound = ViewBindings.findChildViewById(rootView, id);
      if (swSound == null) {
        break missingId;
      }

      id = R.id.tvClerk;
      TextView tvClerk = ViewBindings.findChildViewById(rootView, id);
      if (tvClerk == null) {
        break missingId;
      }

      id = R.id.tvGroupScan;
      TextView tvGroupScan = ViewBindings.findChildViewById(rootView, id);
      if (tvGroupScan == null) {
        break missingId;
      }

      id = R.id.tvGroupStore;
      TextView tvGroupStore = ViewBindings.findChildViewById(rootView, id);
      if (tvGroupStore == null) {
        break missingId;
      }

      id = R.id.tvGroupTeam;
      TextView tvGroupTeam = ViewBindings.findChildViewById(rootView, id);
      if (tvGroupTeam == null) {
        break missingId;
      }

      id = R.id.tvRole;
      TextView tvRole = ViewBindings.findChildViewById(rootView, id);
      if (tvRole == null) {
        break missingId;
      }

      id = R.id.tvStore;
      TextView tvStore = ViewBindings.findChildViewById(rootView, id);
      if (tvStore == null) {
        break missingId;
      }

      id = R.id.tvTodayCount;
      TextView tvTodayCount = ViewBindings.findChildViewById(rootView, id);
      if (tvTodayCount == null) {
        break missingId;
      }

      id = R.id.tvTotalCount;
      TextView tvTotalCount = ViewBindings.findChildViewById(rootView, id);
      if (tvTotalCount == null) {
        break missingId;
      }

      id = R.id.tvUnsynced;
      TextView tvUnsynced = ViewBindings.findChildViewById(rootView, id);
      if (tvUnsynced == null) {
        break missingId;
      }

      id = R.id.tvVersion;
      TextView tvVersion = ViewBindings.findChildViewById(rootView, id);
      if (tvVersion == null) {
        break missingId;
      }

      id = R.id.tvVersionRight;
      TextView tvVersionRight = ViewBindings.findChildViewById(rootView, id);
      if (tvVersionRight == null) {
        break missingId;
      }

      // Reached only after all 35 lookups returned non-null. The cast throws ClassCastException if
      // the root passed to bind is not a ScrollView.
      return new FragmentMineBinding((ScrollView) rootView, btnCheckUpdate, btnIssueLottery,
          btnIssueVoucher, btnLogout, btnMyCommission, btnMyPrepaid, btnMyWx, btnPrintText,
          btnPrizePool, btnRolePerm, btnScanProduct, cardBizActions, cardDrawBoard, cardScanGroup,
          cardStallLocation, cardStoreGroup, cardStoreManage, cardTeamGroup, cardUserManage,
          divManage, divPrizePool, divRolePerm, divStoreManage, swSound, tvClerk, tvGroupScan,
          tvGroupStore, tvGroupTeam, tvRole, tvStore, tvTodayCount, tvTotalCount, tvUnsynced,
          tvVersion, tvVersionRight);
    }
    // getResourceName turns the numeric id into a readable package:type/entry string such as
    // package:id/tvRole, so the message names the view instead of an integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
