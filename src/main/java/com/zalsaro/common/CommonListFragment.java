package com.zalsaro.common;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalsaro.R;
import com.zalsaro.controller.BaseController;
import com.zalsaro.network.HttpHelper;
import com.zalsaro.network.JsonObject;
import com.zalsaro.network.UrlHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * A fragment with a paged list, in a view like common_swipe_fragment handed to initListView. The
 * subclass sends the first page itself and hands its answer to onDataLoaded, whose "list" rows go
 * through preprocessList into the list. Further pages are asked for with getListUrlHelper() plus
 * last_id (the last row's uid) and come back as type 1000 to onSuccess, then onListChanged;
 * "last_data" or an empty page marks the last page.
 */
public abstract class CommonListFragment extends CommonLazyLoadFragment<BaseController> implements HttpHelper.HttpListener {
    private static final int TYPE_MORE = 1000;
    private ListView listView;
    private TextView emptyView;
    private final List<JsonObject> dataList = new ArrayList<>();
    private final ListAdapter listAdapter = new ListAdapter();
    private boolean lastPage;
    private boolean loadingMore;

    /** The list's rows, as an adapter over the page data. */
    public class ListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public JsonObject getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getItemView(position, convertView, parent, dataList.get(position));
        }

        /** Redraws the rows after the data list changed. */
        public void refresh() {
            notifyDataSetChanged();
        }
    }

    public abstract View getItemView(int position, View convertView, ViewGroup parent, JsonObject item);

    public abstract void onListItemClick(View view, int position, long id, JsonObject item);

    /** The request for the next page, without its last_id. */
    public abstract UrlHelper getListUrlHelper();

    /** Prepares the rows (all of them, after each page) before they are shown. */
    public abstract void preprocessList(List<JsonObject> items);

    /** A further page was added to the list. */
    public abstract void onListChanged(JsonObject page);

    /** Finds the list of this view (lv_common_list), its refresh container and its empty text. */
    protected void initListView(View root) {
        initView(root);
        emptyView = (TextView) root.findViewById(R.id.tv_common_empty);
        listView = (ListView) root.findViewById(R.id.lv_common_list);
        listView.setAdapter(listAdapter);
        if (emptyView != null) {
            listView.setEmptyView(emptyView);
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int row = position - listView.getHeaderViewsCount();
                if (row >= 0 && row < dataList.size()) {
                    onListItemClick(view, row, id, dataList.get(row));
                }
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    loadMore(false);
                }
            }
        });
    }

    public void setRefreshEnabled(boolean enabled) {
        if (refreshLayout != null) {
            refreshLayout.setEnabled(enabled);
        }
    }

    public void setEmptyText(int textRes) {
        if (emptyView != null) {
            emptyView.setText(textRes);
        }
    }

    public ListView getListView() {
        return listView;
    }

    public ListAdapter getListAdapter() {
        return listAdapter;
    }

    public List<JsonObject> getDataList() {
        return dataList;
    }

    public boolean isLastPage() {
        return lastPage;
    }

    /** Asks for the next page; forced, it asks even after the last page (for rows added since). */
    public void loadMore(boolean force) {
        if ((lastPage && !force) || loadingMore || dataList.isEmpty()) {
            return;
        }
        loadingMore = true;
        UrlHelper urlHelper = getListUrlHelper();
        urlHelper.addParam("last_id", dataList.get(dataList.size() - 1).get("uid"));
        new HttpHelper(TYPE_MORE, getHostContext()).request(urlHelper, this);
    }

    /** The first page arrived: its rows replace the list. */
    @Override
    public void onDataLoaded(JsonObject page) {
        super.onDataLoaded(page);
        List<JsonObject> items = page.getList();
        dataList.clear();
        dataList.addAll(items);
        preprocessList(dataList);
        listAdapter.refresh();
        lastPage = items.isEmpty() || page.getBool("last_data");
    }

    @Override
    public void onSuccess(JsonObject response, int type) {
        if (type == TYPE_MORE) {
            List<JsonObject> items = response.getList();
            dataList.addAll(items);
            preprocessList(dataList);
            listAdapter.refresh();
            lastPage = items.isEmpty() || response.getBool("last_data");
            onListChanged(response);
        }
    }

    @Override
    public boolean onFinish(int type) {
        if (type == TYPE_MORE) {
            loadingMore = false;
        }
        hideLoading();
        return false;
    }

    @Override
    public boolean onError(JsonObject response, int type, boolean netError) {
        return false;
    }
}
