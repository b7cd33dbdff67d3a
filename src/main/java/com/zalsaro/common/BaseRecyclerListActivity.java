/*
 * Activity counterpart of the list base class, with a visible title bar whose back button finishes
 * the screen. onCreate binds views, registers on EventBus and runs initPage. initPage builds the
 * title bar, calls initExtra, sets up the RecyclerView and builds urlHelper from getUrl() with the
 * fillParams values. It calls loadInitData last, where subclasses choose how the first page is
 * loaded. First-page replies (code 1001) replace the adapter data through onDataLoaded; load-more
 * replies (code 1000) come from getLoadMoreUrl() and are appended.
 */
package com.zalsaro.common;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zalsaro.R;
import com.zalsaro.controller.BaseController;
import com.zalsaro.event.DefaultNullEvent;
import com.zalsaro.network.HttpHelper;
import com.zalsaro.network.JsonObject;
import com.zalsaro.network.UrlHelper;
import com.zalsaro.widget.HsLoadMoreView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 基类Activity，列表 + 标题栏
 */
public abstract class BaseRecyclerListActivity<P extends BaseController> extends CommonActivity<P>
    implements BaseQuickAdapter.RequestLoadMoreListener, IBaseView, HttpHelper.HttpListener {

  @BindView(R.id.rv_content_list)
  protected RecyclerView mRvContentList;
  @BindView(R.id.fl_head_container)
  protected FrameLayout mFlHeadContainer;
  @BindView(R.id.ll_foot_container)
  protected LinearLayout llFootContainer;
  @BindView(R.id.iv_back_common)
  ImageView mIvBackCommon;
  @BindView(R.id.tv_title_common)
  TextView mTvTitleCommon;
  @BindView(R.id.tv_menu_text)
  protected TextView mTvMenuText;
  @BindView(R.id.base_title)
  View mBaseTitle;
  @BindView(R.id.iv_menu_common_title)
  protected ImageView mIvMenuCommonTitle;

  protected BaseQuickAdapter adapter;
  private Unbinder unbinder;
  /**
   * Built once in initPage with the fillParams values; loadData(force) reuses it, so later
   * first-page requests carry the same parameters.
   */
  protected UrlHelper urlHelper;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Bound after super.onCreate, which must already have set the content view so the @BindView
    // lookups can find their views.
    unbinder = ButterKnife.bind(this);
    // Registration works because of the empty DefaultNullEvent subscriber further down.
    EventBus.getDefault().register(this);
    initPage();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (unbinder != null) {
      unbinder.unbind();
    }
    EventBus.getDefault().unregister(this);
  }

  /**
   * Returns this activity so that code written against getActivity() also works here.
   */
  @Override
  public Activity getActivity() {
    return this;
  }

  protected void setTitle(String title) {
    mTvTitleCommon.setText(title);
  }

  protected void setBackVisible(boolean visible) {
    // INVISIBLE hides the button but keeps its space in the layout, unlike GONE.
    mIvBackCommon.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
  }

  @Override
  public int getLayoutId() {
    return R.layout.activity_base_recycler_list;
  }

  /**
   * 是否使用多布局的adapter
   *
   * @return true：自动根据返回数据中的show_type来决定布局；false：使用{@link BaseRvNoTypeAdapter}
   */
  protected boolean isMultiType() {
    return true;
  }

  private void initPage() {
    initTitleBar();
    initExtra();
    initRecycler();
    // Subclass parameters are added only here, once, and loadInitData runs last so the helper it
    // may request with is already built.
    urlHelper = new UrlHelper(getUrl());
    HashMap<String, String> paramsMap = new HashMap<>();
    fillParams(paramsMap);
    urlHelper.addParams(paramsMap);
    loadInitData();
  }

  protected abstract String getUrl();

  protected int getMenuIconRes() {
    return 0;
  }

  protected String getMenuText() {
    return "";
  }

  protected String getTitleText() {
    return "";
  }

  /**
   * 加载页面初始数据
   * 展示的时候根据实际情况决定如何加载数据，如果直接调用onDataLoaded(jsonObject)则跳过了网络请求
   */
  protected abstract void loadInitData();

  /**
   * @param jsoonObject 拼接好数据的JsonObject
   */
  @Override
  public void onDataLoaded(JsonObject jsoonObject) {
    super.onDataLoaded(jsoonObject);
    // The empty page is set every time, but it only appears when setNewData receives an empty
    // list.
    adapter.setEmptyView(R.layout.view_empty_page);
    List<JsonObject> data = jsoonObject.getList();
    adapter.setNewData(data);
    adapter.disableLoadMoreIfNotFullPage();
  }

  @Override
  public void loadData(boolean force) {
    super.loadData(force);
    //下拉刷新清除dataVer
    if (force) {
      // Only a forced load touches data_ver; the rest of the helper stays as initPage built it.
      urlHelper.addParam("data_ver", 0);
    }
    new HttpHelper(1001, getActivity()).request(urlHelper, this);
  }

  /**
   * 加载更多
   */
  protected void fillLoadMoreParams(Map<String, String> paramsMap, JsonObject lastItem) {

  }

  /**
   * @param paramsMap params
   */
  protected void fillParams(Map paramsMap) {

  }

  protected void initExtra() {

  }

  protected boolean isLoadMoreEnabled() {
    return false;
  }

  /**
   * 加载更多成功后调用的方法
   */
  protected void onMoreDataLoaded(JsonObject jsonObject) {

  }

  /**
   * 设置HeadView的状态
   *
   * @param visible visible:标题栏出现 gone:标题栏消失
   */
  protected void setTitleVisible(boolean visible) {
    mBaseTitle.setVisibility(visible ? View.VISIBLE : View.GONE);
  }

  @Override
  public boolean onFinish(int type) {
    hideLoading();
    return false;
  }

  /**
   * 初始化标题栏
   */
  private void initTitleBar() {
    mIvBackCommon.setVisibility(View.VISIBLE);
    mTvTitleCommon.setText(getTitleText());
    mIvBackCommon.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        getActivity().finish();
      }
    });
    mTvMenuText.setText(getMenuText());
    mIvMenuCommonTitle.setImageResource(getMenuIconRes());
    // The bar is shown by default here, unlike the fragment's hidden bar.
    setTitleVisible(true);
  }

  protected void initRecycler() {
    mRvContentList.setLayoutManager(createLayoutManager());
    mRvContentList.addItemDecoration(createItemDecoration());
    mRvContentList.setAdapter(initAdapter());
  }

  /**
   * 默认是LinearLayoutManager，可重写该方法自定义LyaoutManager
   *
   * @return RecyclerView.LayoutManager
   */
  protected RecyclerView.LayoutManager createLayoutManager() {
    return new LinearLayoutManager(getActivity());
  }

  /**
   * Exists so that EventBus.register(this) finds at least one subscriber method.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void empty(DefaultNullEvent event) {

  }

  /**
   * 默认实现为{@link BaseItemDecoration}，可重写该方法自行实现
   *
   * @return RecyclerView.ItemDecoration
   */
  protected RecyclerView.ItemDecoration createItemDecoration() {
    return new BaseItemDecoration();
  }

  /**
   * 初始化默认的{@link BaseQuickAdapter}：{@link BaseRvMultiAdapter}
   */
  protected BaseQuickAdapter initAdapter() {
    // The adapter is created only on the first call; later calls return the same instance.
    if (adapter == null) {
      if (isMultiType()) {
        adapter = new BaseRvMultiAdapter(null);
      } else {
        adapter = new BaseRvNoTypeAdapter(null);
        ((BaseRvNoTypeAdapter) adapter).setEmptyEnabled(false);
        ((BaseRvNoTypeAdapter) adapter).setEmptyType(getEmptyTypeName());
      }
      adapter.bindToRecyclerView(mRvContentList);
      adapter.setEmptyView(R.layout.view_loading_page);
      if (isLoadMoreEnabled()) {
        adapter.setLoadMoreView(new HsLoadMoreView());
        adapter.setOnLoadMoreListener(this);
      }
    }
    return adapter;
  }

  protected String getEmptyTypeName() {
    return "none";
  }

  /**
   * @param jsonObject  返回的JsonObject
   * @param requestCode 请求码
   *                    1001：首页
   *                    1000：加载更多
   */
  @Override
  public void onSuccess(JsonObject jsonObject, int requestCode) {
    // Unlike the fragment, this does not check last_data: load-more ends only when a page comes
    // back empty.
    if (requestCode == 1001) {
      onDataLoaded(jsonObject);
    } else if (requestCode == 1000) {
      if (jsonObject.getList().size() > 0) {
        adapter.loadMoreComplete();
        adapter.addData(jsonObject.getList());
        onMoreDataLoaded(jsonObject);
      } else {
        adapter.loadMoreEnd();
      }
    }
  }

  @Override
  public boolean onError(JsonObject jsonObject, int requestCode, boolean isNetError) {
    if (requestCode == 1001) {
      // A failed first page shows the failure page; a failed load-more page marks the footer as
      // failed.
      adapter.setEmptyView(R.layout.view_failed_page);
    } else if (requestCode == 1000) {
      adapter.loadMoreFail();
    }
    return false;
  }

  @Override
  public void onLoadMoreRequested() {
    // The last loaded item feeds fillLoadMoreParams; with an empty list, no request is made.
    List<JsonObject> data = adapter.getData();
    JsonObject lastJsonObject = null;
    if (data.size() > 0) {
      lastJsonObject = data.get(data.size() - 1);
    }
    if (lastJsonObject != null) {
      HashMap<String, String> paramsMap = new HashMap<>();
      fillLoadMoreParams(paramsMap, lastJsonObject);
      requestUrl(getLoadMoreUrl(), paramsMap);
    }
  }

  /**
   * Empty by default, so subclasses that enable load-more must override it to give the requests a
   * target.
   */
  protected String getLoadMoreUrl() {
    return "";
  }

  protected void requestUrl(String url, Map<String, String> paramsMap) {
    UrlHelper helper = new UrlHelper(url);
    helper.addParams(paramsMap);
    // Tagged 1000 so that onSuccess appends the reply.
    new HttpHelper(1000, getActivity()).request(helper, this);
  }
}
