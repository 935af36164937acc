/*
 * Inflates the main layout and binds eighteen required views into final fields: a header, three
 * home buttons, a frame and a scroll container, three tab rows with their label texts, three count
 * texts, and role and user texts. Either inflate overload produces the view tree and hands it to
 * bind, which looks up every id under the root before anything is stored. Only bind calls the
 * private constructor, so a returned object has all eighteen fields set. A layout missing any of
 * these ids produces an exception naming the first one missing instead of an object.
 */
package com.selnera.voucherapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selnera.voucherapp.R;
import com.google.android.material.button.MaterialButton;

public final class ActivityMainBinding implements ViewBinding {
  /**
   * Private and returned by getRoot as a LinearLayout, narrowing ViewBinding's View return type.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout bottomTabBar;

  @NonNull
  public final MaterialButton btnHomeManual;

  @NonNull
  public final MaterialButton btnHomeScan;

  @NonNull
  public final MaterialButton btnHomeWeigh;

  @NonNull
  public final FrameLayout contentContainer;

  @NonNull
  public final ScrollView contentHome;

  @NonNull
  public final LinearLayout tabData;

  @NonNull
  public final LinearLayout tabMine;

  @NonNull
  public final LinearLayout tabScan;

  @NonNull
  public final LinearLayout topHeader;

  @NonNull
  public final TextView tvHomeTodayCount;

  @NonNull
  public final TextView tvHomeTotalCount;

  @NonNull
  public final TextView tvHomeUnsyncedCount;

  @NonNull
  public final TextView tvRole;

  @NonNull
  public final TextView tvTabData;

  @NonNull
  public final TextView tvTabMine;

  @NonNull
  public final TextView tvTabScan;

  @NonNull
  public final TextView tvUser;

  /**
   * Assigns references only; bind performs all lookups and null checks before calling this.
   */
  private ActivityMainBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout bottomTabBar,
      @NonNull MaterialButton btnHomeManual, @NonNull MaterialButton btnHomeScan,
      @NonNull MaterialButton btnHomeWeigh, @NonNull FrameLayout contentContainer,
      @NonNull ScrollView contentHome, @NonNull LinearLayout tabData, @NonNull LinearLayout tabMine,
      @NonNull LinearLayout tabScan, @NonNull LinearLayout topHeader,
      @NonNull TextView tvHomeTodayCount, @NonNull TextView tvHomeTotalCount,
      @NonNull TextView tvHomeUnsyncedCount, @NonNull TextView tvRole, @NonNull TextView tvTabData,
      @NonNull TextView tvTabMine, @NonNull TextView tvTabScan, @NonNull TextView tvUser) {
    this.rootView = rootView;
    this.bottomTabBar = bottomTabBar;
    this.btnHomeManual = btnHomeManual;
    this.btnHomeScan = btnHomeScan;
    this.btnHomeWeigh = btnHomeWeigh;
    this.contentContainer = contentContainer;
    this.contentHome = contentHome;
    this.tabData = tabData;
    this.tabMine = tabMine;
    this.tabScan = tabScan;
    this.topHeader = topHeader;
    this.tvHomeTodayCount = tvHomeTodayCount;
    this.tvHomeTotalCount = tvHomeTotalCount;
    this.tvHomeUnsyncedCount = tvHomeUnsyncedCount;
    this.tvRole = tvRole;
    this.tvTabData = tvTabData;
    this.tvTabMine = tvTabMine;
    this.tvTabScan = tvTabScan;
    this.tvUser = tvUser;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Delegates with a null parent and no attaching, so the root carries no layout params from a
   * container.
   */
  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater build layout params from parent while leaving
    // attachment to the explicit addView below.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    // When attachToParent is true, parent must not be null, or addView throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    // Each id is assigned before its lookup, so a break leaves id on the view that failed; e.g. if
    // tabMine and tvUser are both absent, the search stops at tabMine and only R.id.tabMine is
    // reported. Moving a lookup changes which id is reported when several are missing.
    missingId: {
      id = R.id.bottomTabBar;
      LinearLayout bottomTabBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomTabBar == null) {
        break missingId;
      }

      id = R.id.btnHomeManual;
      MaterialButton btnHomeManual = ViewBindings.findChildViewById(rootView, id);
      if (btnHomeManual == null) {
        break missingId;
      }

      id = R.id.btnHomeScan;
      MaterialButton btnHomeScan = ViewBindings.findChildViewById(rootView, id);
      if (btnHomeScan == null) {
        break missingId;
      }

      id = R.id.btnHomeWeigh;
      MaterialButton btnHomeWeigh = ViewBindings.findChildViewById(rootView, id);
      if (btnHomeWeigh == null) {
        break missingId;
      }

      id = R.id.contentContainer;
      // The generic result is cast to FrameLayout on assignment, so a different view class under
      // this id throws ClassCastException instead of the missing-view error.
      FrameLayout contentContainer = ViewBindings.findChildViewById(rootView, id);
      if (contentContainer == null) {
        break missingId;
      }

      id = R.id.contentHome;
      // Likewise this lookup requires the view under contentHome to be a ScrollView.
      ScrollView contentHome = ViewBindings.findChildViewById(rootView, id);
      if (contentHome == null) {
        break missingId;
      }

      id = R.id.tabData;
      LinearLayout tabData = ViewBindings.findChildViewById(rootView, id);
      if (tabData == null) {
        break missingId;
      }

      id = R.id.tabMine;
      LinearLayout tabMine = ViewBindings.findChildViewById(rootView, id);
      if (tabMine == null) {
        break missingId;
      }

      id = R.id.tabScan;
      LinearLayout tabScan = ViewBindings.findChildViewById(rootView, id);
      if (tabScan == null) {
        break missingId;
      }

      id = R.id.topHeader;
      LinearLayout topHeader = ViewBindings.findChildViewById(rootView, id);
      if (topHeader == null) {
        break missingId;
      }

      id = R.id.tvHomeTodayCount;
      TextView tvHomeTodayCount = ViewBindings.findChildViewById(rootView, id);
      if (tvHomeTodayCount == null) {
        break missingId;
      }

      id = R.id.tvHomeTotalCount;
      TextView tvHomeTotalCount = ViewBindings.findChildViewById(rootView, id);
      if (tvHomeTotalCount == null) {
        break missingId;
      }

      id = R.id.tvHomeUnsyncedCount;
      TextView tvHomeUnsyncedCount = ViewBindings.findChildViewById(rootView, id);
      if (tvHomeUnsyncedCount == null) {
        break missingId;
      }

      id = R.id.tvRole;
      TextView tvRole = ViewBindings.findChildViewById(rootView, id);
      if (tvRole == null) {
        break missingId;
      }

      id = R.id.tvTabData;
      TextView tvTabData = ViewBindings.findChildViewById(rootView, id);
      if (tvTabData == null) {
        break missingId;
      }

      id = R.id.tvTabMine;
      TextView tvTabMine = ViewBindings.findChildViewById(rootView, id);
      if (tvTabMine == null) {
        break missingId;
      }

      id = R.id.tvTabScan;
      TextView tvTabScan = ViewBindings.findChildViewById(rootView, id);
      if (tvTabScan == null) {
        break missingId;
      }

      id = R.id.tvUser;
      TextView tvUser = ViewBindings.findChildViewById(rootView, id);
      if (tvUser == null) {
        break missingId;
      }

      // Reached only after all eighteen lookups returned non-null; the cast requires the top view
      // to be a LinearLayout.
      return new ActivityMainBinding((LinearLayout) rootView, bottomTabBar, btnHomeManual,
          btnHomeScan, btnHomeWeigh, contentContainer, contentHome, tabData, tabMine, tabScan,
          topHeader, tvHomeTodayCount, tvHomeTotalCount, tvHomeUnsyncedCount, tvRole, tvTabData,
          tvTabMine, tvTabScan, tvUser);
    }
    // Reachable only through a break; converts the numeric id to its resource name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view is reported as NullPointerException, not as an inflation error, so callers
    // catching layout problems must catch this type.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
