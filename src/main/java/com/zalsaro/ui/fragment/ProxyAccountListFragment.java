/*
 * A list of account entries loaded from a URL passed in the fragment arguments. Creating the view
 * triggers loadData, and the response adds one SettingItem row per non-null entry to a container.
 * A tapped row first passes a fast-click guard, then sends the user to login if needed. An
 * "accountRecord" action is posted on EventBus as event 52 with the item attached.
 */
package com.zalsaro.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.blankj.utilcode.util.FragmentUtils;
import com.zalsaro.HSApplication;
import com.zalsaro.R;
import com.zalsaro.common.CommonFragment;
import com.zalsaro.event.CommenEvent;
import com.zalsaro.network.HttpHelper;
import com.zalsaro.network.JsonObject;
import com.zalsaro.network.UrlHelper;
import com.zalsaro.ui.activity.general.LoginActivity;
import com.zalsaro.util.ViewUtils;
import com.zalsaro.widget.CustomToast;
import com.zalsaro.widget.SettingItem;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

public class ProxyAccountListFragment extends CommonFragment implements
        FragmentUtils.OnBackClickListener, HttpHelper.HttpListener {

    private LinearLayout listContainer;

    private String url;

    /**
     * The URL is kept in the arguments, so it is still there when the fragment is recreated.
     */
    public static ProxyAccountListFragment newInstance(String url) {
        ProxyAccountListFragment fragment = new ProxyAccountListFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        fragment.setArguments(args);
        return fragment;
    }

    private void initViews(View root) {
        listContainer = (LinearLayout) root.findViewById(R.id.ll_list_container);
        loadData(true);

    }

    private void handleItemAction(final JsonObject item) {
        // Repeated fast taps are ignored, so one tap cannot post several events.
        if (ViewUtils.isFastClick()) {
            return;
        }

        if (!HSApplication.isLogin()) {
            startActivity(new Intent(getHostContext(), LoginActivity.class));
        } else {
            String action = item.get("action");

            if ("accountRecord".equals(action)) {//账户记录
                EventBus.getDefault().post(new CommenEvent<JsonObject>(52, item));
            }
        }
    }

    @Override
    public boolean onBackClick() {
        // Returning false leaves back handling to the default behaviour.
        return false;
    }

    @Override
    public void loadData(boolean ignoreCache) {
        super.loadData(ignoreCache);
        // The URL is read again on every load from the arguments set by newInstance.
        url = getArguments().getString("url");
        UrlHelper urlHelper = new UrlHelper(url);
        new HttpHelper(getHostContext()).request(urlHelper, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_proxy_account_list, container, false);
        initViews(root);
        return root;
    }

    @Override
    public void onSuccess(JsonObject data, int requestType) {
        onDataLoaded(data);
    }

    @Override
    public boolean onError(JsonObject data, int requestType, boolean netError) {
        // Every failure shows the response's msg text; false leaves further handling to the
        // caller.
        CustomToast.show(data.get("msg"));
        return false;
    }

    @Override
    public boolean onFinish(int type) {
        hideLoading();
        return false;
    }

    @Override
    public void onDataLoaded(JsonObject data) {
        super.onDataLoaded(data);
        List<JsonObject> listData = data.getList();
        // Rows are only added, so each load appends to whatever the container already holds.
        for (final JsonObject item : listData) {
            if (item != null) {
                String title = item.get("title");
                SettingItem settingItem = new SettingItem(0, title, null, true, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handleItemAction(item);
                    }
                });
                settingItem.addTo(listContainer);
            }
        }
    }

}
