package com.zalsaro.common;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalsaro.R;

import com.zalsaro.controller.BaseController;
import com.zalsaro.network.JsonObject;
import com.zalsaro.network.UrlHelper;
import com.zalsaro.widget.CustomToast;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.lang.reflect.Method;

/**
 * Base of the app's screens: sets the layout that getLayoutId() names, keeps the screen's
 * controller (attached to the screen when it is an IBaseView) and shows a loading dialog.
 * It also wires the parts of the layout it knows by id: the title bar (base_title, iv_back_common,
 * tv_title_common, tv_menu_text, iv_menu_common_title), a pull-to-refresh container
 * (refresh_layout_common), a content panel (content_panel_common), a load-error page
 * (load_error_common) and a notice bar (tv_notice_common).
 */
public abstract class CommonActivity<P extends BaseController> extends AppCompatActivity {
    private BaseController controller;
    private Dialog loadingDialog;
    /** The title bar's text menu, filled by setRightButton(CharSequence, ..). */
    protected TextView menuTextView;
    /** The page's content panel, when the layout has one. */
    protected View mContentPanel;
    /** The page's pull-to-refresh container, when the layout has one: pulling calls loadData(true). */
    protected SwipeRefreshLayout refreshLayout;
    private boolean dataLoaded;
    /** Whether onStart registered this screen with EventBus (a screen that registers itself is left alone). */
    private boolean subscribed;

    public abstract int getLayoutId();

    /** The screen itself, as IBaseView asks for it; many screens override it alike. */
    public Activity getActivity() {
        return this;
    }

    public LayoutInflater getInflater() {
        return LayoutInflater.from(this);
    }

    protected BaseController createController() {
        return null;
    }

    @SuppressWarnings("unchecked")
    public BaseController getController() {
        if (controller == null) {
            controller = createController();
            if (controller != null && this instanceof IBaseView) {
                controller.attach((IBaseView) this);
            }
        }
        return controller;
    }

    public void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new Dialog(this);
            loadingDialog.setContentView(new ProgressBar(this));
        }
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

    /**
     * Loads the page. Subclasses call super first and then send their own request; force means a
     * pull-to-refresh or another reload that must not be answered from the cache.
     */
    public void loadData(boolean force) {
    }

    public void loadData(UrlHelper urlHelper) {
        loadData(urlHelper, false);
    }

    /** Loads the page of this url; a forced load drops its cached answer first. */
    public void loadData(UrlHelper urlHelper, boolean force) {
        if (force) {
            LocalJsonCache.remove(urlHelper);
        }
        loadData(force);
    }

    /** The page's data arrived: the loading indicators and the load-error page go. */
    public void onDataLoaded(JsonObject data) {
        hideLoading();
        dataLoaded = true;
        showLoadErrorPage(false);
    }

    /**
     * A load of the page ended (it is called before the answer is handed on): the loading
     * indicators go, and until the page's data arrives the load-error page stands in for the
     * content panel.
     */
    protected void showLoadError() {
        hideLoading();
        if (!dataLoaded) {
            showLoadErrorPage(true);
        }
    }

    private void showLoadErrorPage(boolean failed) {
        View errorPage = findViewById(R.id.load_error_common);
        if (errorPage != null) {
            errorPage.setVisibility(failed ? View.VISIBLE : View.GONE);
            if (mContentPanel != null) {
                mContentPanel.setVisibility(failed ? View.GONE : View.VISIBLE);
            }
        }
    }

    /** Shows the content panel (when the layout has one) once the page can be drawn. */
    protected void prepareContent() {
        hideLoading();
        if (mContentPanel != null) {
            mContentPanel.setVisibility(View.VISIBLE);
        }
    }

    /** A cached package finished downloading. */
    protected void onCacheDownloaded() {
        CustomToast.show(R.string.common_cache_done);
    }

    /** The back arrow and the back key come here; by default the screen closes. */
    public void goBack() {
        super.onBackPressed();
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    /**
     * Called with true when the screen comes back into view and with false when it leaves it (not
     * when it closes).
     */
    public void onVisibleChanged(boolean visible) {
    }

    /**
     * Shows a notice in the layout's notice bar; a closeable one goes away when tapped. Without a
     * notice bar the notice is toasted.
     */
    public void showNotice(String notice, boolean closeable) {
        final TextView noticeView = (TextView) findViewById(R.id.tv_notice_common);
        if (noticeView == null) {
            CustomToast.show(notice);
            return;
        }
        noticeView.setText(notice);
        noticeView.setVisibility(View.VISIBLE);
        noticeView.setOnClickListener(closeable ? new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noticeView.setVisibility(View.GONE);
            }
        } : null);
    }

    /**
     * Shows the title bar's right button: a string resource goes into the text menu, a drawable
     * into the icon menu.
     */
    public void setRightButton(int res, View.OnClickListener listener) {
        if ("string".equals(getResources().getResourceTypeName(res))) {
            setRightButton(getString(res), listener);
            return;
        }
        ImageView iconView = (ImageView) findViewById(R.id.iv_menu_common_title);
        if (iconView != null) {
            iconView.setImageResource(res);
            iconView.setVisibility(View.VISIBLE);
            iconView.setOnClickListener(listener);
        }
    }

    public void setRightButton(CharSequence text, View.OnClickListener listener) {
        if (menuTextView != null) {
            menuTextView.setText(text);
            menuTextView.setVisibility(View.VISIBLE);
            menuTextView.setOnClickListener(listener);
        }
    }

    protected void setTitleVisible(boolean visible) {
        View titleBar = findViewById(R.id.base_title);
        if (titleBar != null) {
            titleBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        View back = findViewById(R.id.iv_back_common);
        if (back != null) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goBack();
                }
            });
        }
        menuTextView = (TextView) findViewById(R.id.tv_menu_text);
        mContentPanel = findViewById(R.id.content_panel_common);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout_common);
        if (refreshLayout != null) {
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    loadData(true);
                }
            });
        }
        View errorPage = findViewById(R.id.load_error_common);
        if (errorPage != null) {
            errorPage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadData(true);
                }
            });
        }
    }

    /** The title shows in the title bar of layouts that include one. */
    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        TextView titleView = (TextView) findViewById(R.id.tv_title_common);
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /**
     * Registers a screen or fragment that has @Subscribe methods and has not registered itself with
     * EventBus; says whether it did.
     */
    static boolean subscribe(Object subscriber) {
        if (EventBus.getDefault().isRegistered(subscriber)) {
            return false;
        }
        for (Method method : subscriber.getClass().getMethods()) {
            if (method.isAnnotationPresent(Subscribe.class)) {
                EventBus.getDefault().register(subscriber);
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (!subscribed) {
            subscribed = subscribe(this);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        onVisibleChanged(true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (!isFinishing()) {
            onVisibleChanged(false);
        }
    }

    @Override
    protected void onDestroy() {
        if (subscribed) {
            EventBus.getDefault().unregister(this);
            subscribed = false;
        }
        hideLoading();
        if (controller != null) {
            controller.release();
        }
        super.onDestroy();
    }
}
