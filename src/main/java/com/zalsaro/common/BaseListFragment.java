/*
 * Base fragment for a server-driven list page with a hidden title bar. onCreateView binds views,
 * registers on EventBus, reads the url argument and builds the title bar, RecyclerView and
 * adapter. It then loads the first page either at once or through lazyLoad, which fires only when
 * the view exists, is visible and still needs loading. First-page requests use code 1001 and
 * replace the adapter data. Load-more requests use code 1000, are built from the last item and
 * append to the list.
 */
package com.zalsaro.common;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zalsaro.HSApplication;
import com.zalsaro.R;
import com.zalsaro.common.wrapper.AppImageLoader;
import com.zalsaro.controller.BaseController;
import com.zalsaro.event.DefaultNullEvent;
import com.zalsaro.network.HttpHelper;
import com.zalsaro.network.JsonObject;
import com.zalsaro.network.UrlHelper;
import com.zalsaro.widget.BannerViewController;
import com.zalsaro.widget.HsLoadMoreView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 列表页面基类
 */
public abstract class BaseListFragment<P extends BaseController> extends CommonLazyLoadFragment<P>
    implements BaseQuickAdapter.RequestLoadMoreListener, IBaseView, HttpHelper.HttpListener {

  protected BaseQuickAdapter adapter;
  /**
   * Reused by loadData across first-page requests, so parameters pile up on it until lazyLoad
   * replaces it with a fresh helper.
   */
  protected UrlHelper urlHelper;
  /**
   * Set from the url argument and used for first-page requests; load-more requests go to getUrl()
   * instead.
   */
  protected String url;
  private Unbinder unbinder;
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
  @BindView(R.id.iv_base_float)
  protected ImageView mIvBaseFloat;
  @BindView(R.id.base_title)
  View mBaseTitle;
  @BindView(R.id.iv_menu_common_title)
  ImageView mIvMenuCommonTitle;
  /**
   * When false, initPage requests the first page right away instead of waiting for the lazy-load
   * check in lazyLoad.
   */
  private boolean loadEnabled = true;

  @Override
  protected P createController() {
    return null;
  }

  /**
   * 加载更多成功且不是最后一页时回调
   */
  protected void onMoreDataLoaded(JsonObject jsonObject) {

  }

  @Override
  protected P getController() {
    // The presenter is created once on first use and attached if not yet attached; with the
    // default createController this returns null.
    if (controller == null) {
      controller = createController();
    }
    if (controller != null && !controller.isAttached()) {
      controller.attach(this);
    }
    return controller;
  }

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
   * 初始化RecyclerView，包括{@link RecyclerView.LayoutManager}和{@link RecyclerView.ItemDecoration}，
   * 以及默认的{@link BaseQuickAdapter}：{@link BaseRvMultiAdapter}
   */
  protected void initRecycler() {
    mRvContentList.setLayoutManager(new LinearLayoutManager(getHostContext()));
    mRvContentList.addItemDecoration(createItemDecoration());
    initAdapter();
    // A one-element array lets the anonymous listener update the flag across scroll-state
    // callbacks.
    final boolean[] dragging = {false};
    mRvContentList.addOnScrollListener(new RecyclerView.OnScrollListener() {

      @Override
      public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // Idle or dragging resumes image loading. Settling pauses it, but only right after idle or
        // dragging, so a drag, fling and stop runs resume, pause, resume.
        if (newState == RecyclerView.SCROLL_STATE_IDLE || newState == RecyclerView.SCROLL_STATE_DRAGGING) {
          dragging[0] = true;
          AppImageLoader.resumeRequests(getHostContext());
        } else {
          if (dragging[0]) {
            AppImageLoader.pauseRequests(getHostContext());
          }
          dragging[0] = false;
        }
      }

      @Override
      public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        updateFloatButton(recyclerView, dx, dy);
      }
    });
  }

  protected void updateFloatButton(RecyclerView recyclerView, int dx, int dy) {
    if (isFloatEnabled()) {
      mIvBaseFloat.setImageResource(R.drawable.ic_list_to_top);
      int margin = (int) getResources().getDimension(R.dimen.px_20);

      // The button is hidden when this event has no vertical movement or the estimated offset is
      // at most half the screen. With a 1920px screen, an offset of 900 hides it and an offset of
      // 1000 during scrolling shows it.
      if (Math.abs(dy) <= 0 || Math.abs(getScrollOffset()) <= HSApplication.getScreenHeight() / 2) {
        mIvBaseFloat.setVisibility(View.GONE);
      } else {
        mIvBaseFloat.setVisibility(View.VISIBLE);
        // A click listener is set on each qualifying event and replaces the one ButterKnife set
        // for floatBaseClick, so once the button is shown a tap scrolls to the top instead of
        // calling onBaseFloatClick.
        mIvBaseFloat.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            mRvContentList.smoothScrollToPosition(0);
          }
        });
      }
    }
  }

  protected boolean isFloatEnabled() {
    return false;
  }

  @OnClick({R.id.iv_base_float})
  public void floatBaseClick(View view) {
    onBaseFloatClick(view);
  }

  protected void onBaseFloatClick(View view) {

  }

  public int getScrollOffset() {
    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) mRvContentList.getLayoutManager();
    int position = linearLayoutManager.findFirstVisibleItemPosition();
    View view = linearLayoutManager.findViewByPosition(position);
    // Estimates the scroll distance as if all items had the first visible item's height: height
    // 200, position 3 and top -50 give 600 + 50 = 650.
    int offset = view.getHeight() * position - view.getTop();
    return offset;
  }

  /**
   * Builds a new adapter on every call and binds it to the list, with the loading page as its
   * first empty view.
   */
  protected BaseQuickAdapter initAdapter() {
    if (isMultiType()) {
      adapter = new BaseRvMultiAdapter(null);
    } else {
      adapter = new BaseRvNoTypeAdapter(null);
      ((BaseRvNoTypeAdapter) adapter).setEmptyEnabled(false);
      ((BaseRvNoTypeAdapter) adapter).setEmptyType(getEmptyTypeName());
    }
    adapter.bindToRecyclerView(mRvContentList);
    adapter.setEmptyView(R.layout.view_loading_page);
    // Without load-more enabled, no load-more listener is set, so this fragment's
    // onLoadMoreRequested is not wired up.
    if (isLoadMoreEnabled()) {
      adapter.setLoadMoreView(new HsLoadMoreView());
      adapter.setOnLoadMoreListener(this);
    }
    return adapter;
  }

  protected String getEmptyTypeName() {
    return "none";
  }

  protected boolean isMultiType() {
    return true;
  }

  protected boolean isLoadMoreEnabled() {
    return false;
  }

  protected abstract void initData();

  protected String getTitleText() {
    return "";
  }

  protected String getMenuText() {
    return "";
  }

  private int getMenuIconRes() {
    return 0;
  }

  /**
   * 设置HeadView的状态
   *
   * @param visible visible:标题栏出现 gone:标题栏消失
   */
  protected void setTitleVisible(boolean visible) {
    mBaseTitle.setVisibility(visible ? View.VISIBLE : View.GONE);
  }

  private void initTitleBar() {
    mIvBackCommon.setVisibility(View.GONE);
    mTvTitleCommon.setText(getTitleText());
    mTvMenuText.setText(getMenuText());
    // Resource id 0 clears the image, and getMenuIconRes is private, so the menu icon stays empty.
    mIvMenuCommonTitle.setImageResource(getMenuIconRes());
    // The title bar starts hidden; subclasses call setTitleVisible(true) to show it.
    setTitleVisible(false);
  }

  /**
   * 初始化标题栏、列表和数据，{@link #setLoadEnabled(boolean)}为false时直接请求首页数据
   */
  private void initPage() {
    initTitleBar();
    initRecycler();
    // initData runs after the adapter exists and before any request, so anything it sets up is in
    // place for the first load.
    initData();
    if (!loadEnabled) {
      loadData(true);
    }
  }

  protected boolean isAutoLoad() {
    return true;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(getLayoutId(), container, false);
    // Views are bound before initView, and the url argument is read before initPage, so both see
    // the bound views and the url.
    unbinder = ButterKnife.bind(this, view);
    EventBus.getDefault().register(this);
    initView(view);//回调其他初始化方法
    Bundle bundle = getArguments();
    if (bundle != null) {
      this.url = bundle.getString("url");
    }
    initPage();
    viewCreated = true;
    if (loadEnabled) {
      lazyLoad();
    }
    return view;
  }

  protected int getLayoutId() {
    return R.layout.activity_base_recycler_list;
  }

  protected String getUrl() {
    return "";
  }

  /**
   * 加载页面初始数据 1001
   */
  @Override
  public void loadData(boolean force) {
    super.loadData(force);
    HashMap<String, String> paramsMap = new HashMap<>();
    // Subclass parameters are added on every call, onto the existing helper if there is one,
    // otherwise onto a new one built from url.
    fillParams(paramsMap);
    //不对需要第一次加载的url进行重新封装
    if (urlHelper != null) {
      urlHelper.addParams(paramsMap);
    } else {
      urlHelper = new UrlHelper(url);
      urlHelper.addParams(paramsMap);
    }
    //下拉刷新清除dataVer
    if (force) {
      urlHelper.addParam("data_ver", 0);
    }
    // Tagged 1001 so that onSuccess and onError treat the reply as the first page.
    new HttpHelper(1001, getHostContext()).request(urlHelper, this);
  }

  /**
   * @param paramsMap params
   */
  protected void fillParams(Map paramsMap) {

  }

  /**
   * 加载更多
   */
  protected void fillLoadMoreParams(Map<String, String> paramsMap, JsonObject lastItem) {

  }

  /**
   * @param jsonObject  返回的JsonObject
   * @param requestCode 请求码
   *                    1001：首页
   *                    1000：加载更多
   */
  @Override
  public void onSuccess(JsonObject jsonObject, int requestCode) {
    //最后一页
    boolean isLastData = jsonObject.getBool("last_data");
    // The last_data flag is only consulted for load-more pages; a first page goes to onDataLoaded
    // whatever the flag says.
    if (requestCode == 1001) {
      onDataLoaded(jsonObject);
    } else if (requestCode == 1000) {
      // A non-empty page is appended, then either ends load-more when last_data is true or calls
      // onMoreDataLoaded; an empty page ends load-more regardless of the flag.
      if (jsonObject.getList().size() > 0) {
        adapter.loadMoreComplete();
        adapter.addData(jsonObject.getList());
        if (isLastData) {
          adapter.loadMoreEnd();
        } else {
          onMoreDataLoaded(jsonObject);
        }
      } else {
        adapter.loadMoreEnd();
      }
    }
  }

  @Override
  public boolean onError(JsonObject jsonObject, int requestCode, boolean isNetError) {
    if (requestCode == 1001) {
      // A failed first page swaps the empty view for the failure page; a failed load-more page
      // marks the footer as failed.
      adapter.setEmptyView(R.layout.view_failed_page);
    } else if (requestCode == 1000) {
      adapter.loadMoreFail();
    }
    return false;
  }

  public void setLoadEnabled(boolean loadEnabled) {
    this.loadEnabled = loadEnabled;
  }

  @Override
  protected void lazyLoad() {
    if (viewCreated && needLoad && visible) {
      //重新封装URL
      urlHelper = new UrlHelper(url);
      if (isAutoLoad()) {
        // When isAutoLoad is true, the fresh helper goes to loadData(UrlHelper); when it is false,
        // the call goes through loadData(true), which adds the fillParams values and data_ver 0.
        loadData(urlHelper);
      } else {
        loadData(true);
      }
      needLoad = false;//完成懒加载后置为false
    }
  }

  /**
   * 如果想加载另一块数据进行展示，则调用此方法
   *
   * @param jsonObject 拼接好数据的JsonObject
   */
  @Override
  public void onDataLoaded(JsonObject jsonObject) {
    super.onDataLoaded(jsonObject);
    List<JsonObject> data = jsonObject.getList();
    // Setting the empty view before replaceData makes an empty reply show the empty page instead
    // of the loading page.
    if (data.size() <= 0) {
      adapter.setEmptyView(R.layout.view_empty_page);
    }
    adapter.replaceData(data);
    // Turns load-more off when the returned items do not fill the list.
    adapter.disableLoadMoreIfNotFullPage();
  }

  @Override
  public boolean onFinish(int type) {
    hideLoading();
    return false;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    if (unbinder != null) {
      unbinder.unbind();
    }
    needLoad = true;
    viewCreated = false;
    EventBus.getDefault().unregister(this);
  }

  @Override
  public void onLoadMoreRequested() {
    // The last loaded item is passed to fillLoadMoreParams to build the next page's parameters;
    // with no items, no request is made.
    List<JsonObject> data = adapter.getData();
    JsonObject lastJsonObject = null;
    if (data.size() > 0) {
      lastJsonObject = data.get(data.size() - 1);
    }
    if (lastJsonObject != null) {
      HashMap<String, String> paramsMap = new HashMap<>();
      fillLoadMoreParams(paramsMap, lastJsonObject);
      requestUrl(getUrl(), paramsMap);
    }
  }

  protected void requestUrl(String url, Map<String, String> paramsMap) {
    UrlHelper helper = new UrlHelper(url);
    helper.addParams(paramsMap);
    // Tagged 1000 so the reply is appended rather than replacing the list.
    new HttpHelper(1000, getHostContext()).request(helper, this);
  }

  @Override
  public void onPause() {
    super.onPause();
    BannerViewController.getInstance().pause();
  }

  @Override
  public void onResume() {
    super.onResume();
    BannerViewController.getInstance().resume();
  }
}
