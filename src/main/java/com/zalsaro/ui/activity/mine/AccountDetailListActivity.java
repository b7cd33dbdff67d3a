package com.zalsaro.ui.activity.mine;

import com.zalsaro.R;
import com.zalsaro.common.BaseRecyclerListActivity;
import com.zalsaro.event.CommenEvent;
import com.zalsaro.network.JsonObject;
import com.zalsaro.network.UrlHelper;
import com.zalsaro.ui.fragment.ProxyAccountListFragment;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Account records: the wallet's bill details ("account/detail"), or the list the "url" extra
 * (action "account_record") returns. A list that names a "menu_url" gets that menu of record
 * kinds (ProxyAccountListFragment) above it; choosing one (CommenEvent 52) lists its action_url.
 */
public class AccountDetailListActivity extends BaseRecyclerListActivity {

    @Override
    protected String getUrl() {
        String url = getIntent().getStringExtra("url");
        return url == null ? "account/detail" : url;
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.title_account_detail_list);
    }

    @Override
    protected boolean isMultiType() {
        return false;
    }

    @Override
    protected void loadInitData() {
        loadData(false);
    }

    @Override
    public void onDataLoaded(JsonObject data) {
        super.onDataLoaded(data);
        String menuUrl = data.get("menu_url");
        if (!menuUrl.isEmpty() && getSupportFragmentManager().findFragmentById(R.id.fl_head_container) == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fl_head_container, ProxyAccountListFragment.newInstance(menuUrl)).commit();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showRecords(CommenEvent<JsonObject> event) {
        if (event.getCode() == 52) {
            setTitle(event.getData().get("title"));
            urlHelper = new UrlHelper(event.getData().get("action_url"));
            loadData(true);
        }
    }
}
