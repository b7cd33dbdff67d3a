package com.zalsaro.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalsaro.HSApplication;
import com.zalsaro.R;
import com.zalsaro.controller.BaseController;
import com.zalsaro.network.JsonObject;
import com.zalsaro.network.UrlHelper;

import org.greenrobot.eventbus.EventBus;

/**
 * Base of the app's fragments: inflates getLayoutId() in onCreateView, wires the title bar and the
 * pull-to-refresh container of its view (the ids CommonActivity knows), keeps the fragment's
 * controller and shows a loading dialog.
 */
public abstract class CommonFragment<P extends BaseController> extends Fragment {
    protected Context mContext;
    protected P controller;
    /** The pull-to-refresh container of the fragment's view, when it has one. */
    protected SwipeRefreshLayout refreshLayout;
    private View rootView;
    private Dialog loadingDialog;
    /** Whether onStart registered this fragment with EventBus (one that registers itself is left alone). */
    private boolean subscribed;

    /** One entry of a title-bar pop-up menu. */
    public static class MenuItem {
        private final String title;
        private final int iconRes;
        private final View.OnClickListener listener;

        public MenuItem(String title, int iconRes, View.OnClickListener listener) {
            this.title = title;
            this.iconRes = iconRes;
            this.listener = listener;
        }

        public String getTitle() {
            return title;
        }

        public int getIconRes() {
            return iconRes;
        }

        public View.OnClickListener getListener() {
            return listener;
        }
    }

    /** The layout onCreateView inflates; 0 for fragments that build their view themselves. */
    protected int getLayoutId() {
        return 0;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getLayoutId() == 0) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        View view = inflater.inflate(getLayoutId(), container, false);
        initView(view);
        return view;
    }

    /**
     * Wires the fragment's view: its back arrow leaves the screen and its pull-to-refresh
     * container reloads with loadData(true).
     */
    protected void initView(View root) {
        rootView = root;
        View back = root.findViewById(R.id.iv_back_common);
        if (back != null) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().onBackPressed();
                }
            });
        }
        refreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.refresh_layout_common);
        if (refreshLayout != null) {
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    loadData(true);
                }
            });
        }
    }

    public void setTitle(CharSequence title) {
        View root = rootView != null ? rootView : getView();
        if (root != null) {
            TextView titleView = (TextView) root.findViewById(R.id.tv_title_common);
            if (titleView != null) {
                titleView.setText(title);
            }
        }
    }

    public void setTitle(int titleRes) {
        setTitle(getText(titleRes));
    }

    /** The host activity, or the application while the fragment is detached. */
    public Context getHostContext() {
        Activity activity = getActivity();
        return activity != null ? activity : HSApplication.getAppContext();
    }

    public LayoutInflater getInflater() {
        return LayoutInflater.from(getHostContext());
    }

    protected P createController() {
        return null;
    }

    protected P getController() {
        if (controller == null) {
            controller = createController();
            if (controller != null && this instanceof IBaseView) {
                controller.attach((IBaseView) this);
            }
        }
        return controller;
    }

    /**
     * Shows the loading dialog; with true it can be dismissed by the back key. (There is no plain
     * showLoading() here: subclasses may keep a private one for their own loading page.)
     */
    public void showLoading(boolean... cancelable) {
        if (getActivity() == null) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new Dialog(getActivity());
            loadingDialog.setContentView(new ProgressBar(getActivity()));
        }
        loadingDialog.setCancelable(cancelable.length > 0 && cancelable[0]);
        loadingDialog.show();
    }

    /** Dismisses the loading dialog and stops the pull-to-refresh indicator. */
    public void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }

    /** Shows the pull-to-refresh indicator of the fragment's view. */
    public void showRefreshing() {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(true);
        }
    }

    public void hideRefreshing() {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Loads the fragment's data. Subclasses call super first and then send their own request;
     * force means a reload that must not be answered from the cache.
     */
    public void loadData(boolean force) {
    }

    public void loadData(UrlHelper urlHelper) {
        loadData(urlHelper, false);
    }

    /** Loads the data of this url; a forced load drops its cached answer first. */
    public void loadData(UrlHelper urlHelper, boolean force) {
        if (force) {
            LocalJsonCache.remove(urlHelper);
        }
        loadData(force);
    }

    /** The fragment's data arrived: the loading indicators go. */
    public void onDataLoaded(JsonObject data) {
        hideLoading();
    }

    /** A hidden fragment drops its loading indicators. */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            hideLoading();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!subscribed) {
            subscribed = CommonActivity.subscribe(this);
        }
    }

    @Override
    public void onDestroyView() {
        hideLoading();
        rootView = null;
        refreshLayout = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (subscribed) {
            EventBus.getDefault().unregister(this);
            subscribed = false;
        }
        if (controller != null) {
            controller.release();
        }
        super.onDestroy();
    }
}
