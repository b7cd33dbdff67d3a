/*
 * Connects the fragment's view fields to views in the inflated layout, wires the scan button to
 * toScanMaterial, and undoes all of it on unbind. The constructor looks up each id with
 * ButterKnife's findRequired helpers, which throw with the quoted field description if a view is
 * missing or has the wrong type. The scan view is kept so unbind can remove its listener. unbind
 * nulls every field and the target, and a second call throws IllegalStateException.
 */
package com.zalsaro.ui.fragment;

import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalsaro.R;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

public class MaterialNewFragment_ViewBinding implements Unbinder {
  private MaterialNewFragment target;

  /**
   * Kept only so unbind can detach the click listener it was given.
   */
  private View scanView;

  public MaterialNewFragment_ViewBinding(final MaterialNewFragment target, View source) {
    this.target = target;

    View view;
    target.rvMaterialTopArea = Utils.findRequiredViewAsType(source, R.id.rv_material_top_area, "field 'rvMaterialTopArea'", RecyclerView.class);
    target.tvMaterialSearchArea = Utils.findRequiredViewAsType(source, R.id.tv_material_search_area, "field 'tvMaterialSearchArea'", TextView.class);
    // Looked up untyped first because the same view both fills the field and gets the click
    // listener.
    view = Utils.findRequiredView(source, R.id.iv_material_scan, "field 'ivMaterialScan' and method 'toScanMaterial'");
    target.ivMaterialScan = Utils.castView(view, R.id.iv_material_scan, "field 'ivMaterialScan'", ImageView.class);
    scanView = view;
    // ButterKnife's debouncing listener merges rapid repeated clicks into one, so a double tap
    // opens the scan screen only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.toScanMaterial(v);
      }
    });
    target.llMaterialTopTitleArea = Utils.findRequiredViewAsType(source, R.id.ll_material_top_title_area, "field 'llMaterialTopTitleArea'", LinearLayout.class);
    target.mAppBarLayout = Utils.findRequiredViewAsType(source, R.id.app_bar_layout, "field 'mAppBarLayout'", AppBarLayout.class);
    target.tvMaterialFilterTitle = Utils.findRequiredViewAsType(source, R.id.tv_material_filter_title, "field 'tvMaterialFilterTitle'", TextView.class);
    target.mFilterContentView = Utils.findRequiredViewAsType(source, R.id.rv_content_list, "field 'mFilterContentView'", RecyclerView.class);
    target.llFilterTabContainer = Utils.findRequiredViewAsType(source, R.id.ll_filter_tab_container, "field 'llFilterTabContainer'", LinearLayout.class);
    target.llPopArea = Utils.findRequiredView(source, R.id.ll_pop_area, "field 'llPopArea'");
    target.rvPopContent = Utils.findRequiredViewAsType(source, R.id.rv_pop_content, "field 'rvPopContent'", RecyclerView.class);
    target.vMarkPop = Utils.findRequiredView(source, R.id.v_mark_pop, "field 'vMarkPop'");
    target.mCoordinatorLayout = Utils.findRequiredViewAsType(source, R.id.v_coordinator_view, "field 'mCoordinatorLayout'", CoordinatorLayout.class);
    target.llAppbarChildView = Utils.findRequiredViewAsType(source, R.id.ll_appbar_childView, "field 'llAppbarChildView'", LinearLayout.class);
    target.ptrRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_layout, "field 'ptrRefreshLayout'", PtrClassicFrameLayout.class);
    target.vFailLayout = Utils.findRequiredView(source, R.id.v_fail_layout, "field 'vFailLayout'");
  }

  @Override
  public void unbind() {
    MaterialNewFragment target = this.target;
    // A null target means unbind already ran.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields is what MaterialNewFragment.onHiddenChanged checks for before touching
    // ptrRefreshLayout.
    target.rvMaterialTopArea = null;
    target.tvMaterialSearchArea = null;
    target.ivMaterialScan = null;
    target.llMaterialTopTitleArea = null;
    target.mAppBarLayout = null;
    target.tvMaterialFilterTitle = null;
    target.mFilterContentView = null;
    target.llFilterTabContainer = null;
    target.llPopArea = null;
    target.rvPopContent = null;
    target.vMarkPop = null;
    target.mCoordinatorLayout = null;
    target.llAppbarChildView = null;
    target.ptrRefreshLayout = null;
    target.vFailLayout = null;

    // Clears the listener, which holds the fragment through target.
    scanView.setOnClickListener(null);
    scanView = null;
  }
}
