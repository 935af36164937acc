/*
 * Holds typed references to the views of the fragment_data_dashboard layout, whose root is a
 * SwipeRefreshLayout. The inflate methods build that layout and pass its root to bind. bind finds
 * fifteen child views by ID and takes the root itself as the swipeRefresh field. It throws on the
 * first absent child and otherwise hands everything to the private constructor. The sixteen public
 * fields are final and non-null once an instance exists.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selnera.voucherapp.BarChartView;
import com.selnera.voucherapp.LineChartView;
import com.selnera.voucherapp.R;

/**
 * Implementing ViewBinding lets generic code reach the SwipeRefreshLayout root through getRoot.
 */
public final class FragmentDataDashboardBinding implements ViewBinding {
  /**
   * rootView and swipeRefresh end up as the same SwipeRefreshLayout object, since bind passes the
   * root in both positions.
   */
  @NonNull
  private final SwipeRefreshLayout rootView;

  /**
   * BarChartView and LineChartView are view classes from the app's own package; bind only requires
   * that a view with each ID exists and has that type.
   */
  @NonNull
  public final BarChartView barChartView;

  @NonNull
  public final FrameLayout chartContainer;

  @NonNull
  public final TextView chip30;

  @NonNull
  public final TextView chip7;

  @NonNull
  public final TextView chip90;

  @NonNull
  public final TextView chipCoupon;

  @NonNull
  public final TextView chipLottery;

  @NonNull
  public final LineChartView lineChartView;

  @NonNull
  public final LinearLayout llCompare;

  @NonNull
  public final RecyclerView rvKpi;

  @NonNull
  public final RecyclerView rvRanking;

  /**
   * This is the layout's root, not a child: bind takes it from the cast root instead of looking it
   * up by ID.
   */
  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  @NonNull
  public final TextView tvChartToggle;

  @NonNull
  public final TextView tvComparePeriod;

  @NonNull
  public final TextView tvRankEmpty;

  @NonNull
  public final TextView tvTrendEmpty;

  /**
   * Only bind calls this, so every argument has passed a null check or, for the two root
   * parameters, is the non-null root itself.
   */
  private FragmentDataDashboardBinding(@NonNull SwipeRefreshLayout rootView,
      @NonNull BarChartView barChartView, @NonNull FrameLayout chartContainer,
      @NonNull TextView chip30, @NonNull TextView chip7, @NonNull TextView chip90,
      @NonNull TextView chipCoupon, @NonNull TextView chipLottery,
      @NonNull LineChartView lineChartView, @NonNull LinearLayout llCompare,
      @NonNull RecyclerView rvKpi, @NonNull RecyclerView rvRanking,
      @NonNull SwipeRefreshLayout swipeRefresh, @NonNull TextView tvChartToggle,
      @NonNull TextView tvComparePeriod, @NonNull TextView tvRankEmpty,
      @NonNull TextView tvTrendEmpty) {
    this.rootView = rootView;
    this.barChartView = barChartView;
    this.chartContainer = chartContainer;
    this.chip30 = chip30;
    this.chip7 = chip7;
    this.chip90 = chip90;
    this.chipCoupon = chipCoupon;
    this.chipLottery = chipLottery;
    this.lineChartView = lineChartView;
    this.llCompare = llCompare;
    this.rvKpi = rvKpi;
    this.rvRanking = rvRanking;
    this.swipeRefresh = swipeRefresh;
    this.tvChartToggle = tvChartToggle;
    this.tvComparePeriod = tvComparePeriod;
    this.tvRankEmpty = tvRankEmpty;
    this.tvTrendEmpty = tvTrendEmpty;
  }

  @Override
  @NonNull
  public SwipeRefreshLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDataDashboardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDataDashboardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot set to false so parent only supplies LayoutParams; attaching is
    // done by hand below.
    View root = inflater.inflate(R.layout.fragment_data_dashboard, parent, false);
    // parent must be non-null when attachToParent is true, otherwise addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDataDashboardBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; id then holds that view's ID.
    int id;
    missingId: {
      id = R.id.barChartView;
      // Lookups follow field order, so if both barChartView and tvTrendEmpty are absent, the
      // exception names barChartView.
      BarChartView barChartView = ViewBindings.findChildViewById(rootView, id);
      if (barChartView == null) {
        break missingId;
      }

      id = R.id.chartContainer;
      FrameLayout chartContainer = ViewBindings.findChildViewById(rootView, id);
      if (chartContainer == null) {
        break missingId;
      }

      id = R.id.chip30;
      TextView chip30 = ViewBindings.findChildViewById(rootView, id);
      if (chip30 == null) {
        break missingId;
      }

      id = R.id.chip7;
      TextView chip7 = ViewBindings.findChildViewById(rootView, id);
      if (chip7 == null) {
        break missingId;
      }

      id = R.id.chip90;
      TextView chip90 = ViewBindings.findChildViewById(rootView, id);
      if (chip90 == null) {
        break missingId;
      }

      id = R.id.chipCoupon;
      TextView chipCoupon = ViewBindings.findChildViewById(rootView, id);
      if (chipCoupon == null) {
        break missingId;
      }

      id = R.id.chipLottery;
      TextView chipLottery = ViewBindings.findChildViewById(rootView, id);
      if (chipLottery == null) {
        break missingId;
      }

      id = R.id.lineChartView;
      LineChartView lineChartView = ViewBindings.findChildViewById(rootView, id);
      if (lineChartView == null) {
        break missingId;
      }

      id = R.id.llCompare;
      LinearLayout llCompare = ViewBindings.findChildViewById(rootView, id);
      if (llCompare == null) {
        break missingId;
      }

      id = R.id.rvKpi;
      RecyclerView rvKpi = ViewBindings.findChildViewById(rootView, id);
      if (rvKpi == null) {
        break missingId;
      }

      id = R.id.rvRanking;
      RecyclerView rvRanking = ViewBindings.findChildViewById(rootView, id);
      if (rvRanking == null) {
        break missingId;
      }

      // findChildViewById does not look at the root, so the root is cast directly. The cast runs
      // before the last four lookups, so a root of the wrong type fails with ClassCastException
      // even when one of those later views is also absent. id is not updated here because this
      // step cannot end in break.
      SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) rootView;

      id = R.id.tvChartToggle;
      TextView tvChartToggle = ViewBindings.findChildViewById(rootView, id);
      if (tvChartToggle == null) {
        break missingId;
      }

      id = R.id.tvComparePeriod;
      TextView tvComparePeriod = ViewBindings.findChildViewById(rootView, id);
      if (tvComparePeriod == null) {
        break missingId;
      }

      id = R.id.tvRankEmpty;
      TextView tvRankEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvRankEmpty == null) {
        break missingId;
      }

      id = R.id.tvTrendEmpty;
      TextView tvTrendEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvTrendEmpty == null) {
        break missingId;
      }

      // The same root object goes in as both rootView and swipeRefresh; the repeated cast cannot
      // fail, because the same cast already succeeded above.
      return new FragmentDataDashboardBinding((SwipeRefreshLayout) rootView, barChartView,
          chartContainer, chip30, chip7, chip90, chipCoupon, chipLottery, lineChartView, llCompare,
          rvKpi, rvRanking, swipeRefresh, tvChartToggle, tvComparePeriod, tvRankEmpty, tvTrendEmpty);
    }
    // Names the view from the last assigned id, for example com.selnera.voucherapp:id/rvKpi, so
    // the failure points at the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
