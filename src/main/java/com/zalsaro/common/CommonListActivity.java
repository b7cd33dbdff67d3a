package com.zalsaro.common;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalsaro.R;
import com.zalsaro.network.HttpHelper;
import com.zalsaro.network.JsonObject;
import com.zalsaro.network.UrlHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * A screen with a paged list (the ListView lv_common_list of its layout). The subclass sends the
 * first page itself from loadData(boolean) with this screen as the listener and the default
 * type; its answer (the page's own fields beside "list") goes to onTopicLoaded, the rows through
 * assignFloors into the list, then onDataLoaded. Further pages are asked for with
 * buildRequestUrl() plus last_id (the last row's uid) and come back as type 1000; "last_data"
 * or an empty page ends the paging.
 */
public abstract class CommonListActivity extends CommonActivity implements HttpHelper.HttpListener {
    private static final int TYPE_FIRST_PAGE = 0;
    private static final int TYPE_MORE = 1000;
    private ListView listView;
    private final List<JsonObject> dataList = new ArrayList<>();
    private final DataAdapter dataAdapter = new DataAdapter();
    private boolean moreData;
    private boolean loadingMore;
    private boolean loadMoreEnabled = true;

    /** The list's rows, as an adapter over the page data. */
    public class DataAdapter extends BaseAdapter {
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
            return createCommentView(position, convertView, parent, dataList.get(position));
        }
    }

    public abstract View createCommentView(int position, View convertView, ViewGroup parent, JsonObject item);

    public abstract void onListItemClick(View view, int position, long id, JsonObject item);

    /** The request for the next page, without its last_id. */
    public abstract UrlHelper buildRequestUrl();

    /** Prepares the rows (all of them, after each page) before they are shown. */
    public abstract void assignFloors(List<JsonObject> items);

    /** The first page's own fields arrived. */
    public abstract void onTopicLoaded(JsonObject page);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listView = (ListView) findViewById(R.id.lv_common_list);
        listView.setAdapter(dataAdapter);
        View emptyView = findViewById(R.id.tv_common_empty);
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
                onListScroll(firstVisibleItem, visibleItemCount, totalItemCount);
            }
        });
    }

    /** Scrolling near the end asks for the next page, while paging is enabled. */
    public void onListScroll(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (loadMoreEnabled && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
            loadMoreData(false);
        }
    }

    public ListView get() {
        return listView;
    }

    public DataAdapter getDataAdapter() {
        return dataAdapter;
    }

    public List<JsonObject> getDataList() {
        return dataList;
    }

    public boolean hasMoreData() {
        return moreData;
    }

    /** Asks for the next page, if there is one; with showLoading the loading dialog shows. */
    public void loadMoreData(boolean showLoading) {
        if (!moreData || loadingMore || dataList.isEmpty()) {
            return;
        }
        loadingMore = true;
        if (showLoading) {
            showLoading();
        }
        UrlHelper urlHelper = buildRequestUrl();
        urlHelper.addParam("last_id", dataList.get(dataList.size() - 1).get("uid"));
        new HttpHelper(TYPE_MORE, this).request(urlHelper, this);
    }

    public void setPullToRefreshEnabled(boolean enabled) {
        if (refreshLayout != null) {
            refreshLayout.setEnabled(enabled);
        }
    }

    /** Whether scrolling to the end asks for the next page by itself. */
    public void setLoadMoreEnabled(boolean enabled) {
        loadMoreEnabled = enabled;
    }

    /** Shows the title again, and the text menu only when it has text. */
    public void refreshTitleBar() {
        TextView titleView = (TextView) findViewById(R.id.tv_title_common);
        if (titleView != null) {
            titleView.setText(getTitle());
        }
        if (menuTextView != null) {
            menuTextView.setVisibility(menuTextView.getText().length() > 0 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onSuccess(JsonObject response, int type) {
        if (type == TYPE_FIRST_PAGE) {
            onTopicLoaded(response);
            List<JsonObject> items = response.getList();
            dataList.clear();
            dataList.addAll(items);
            assignFloors(dataList);
            dataAdapter.notifyDataSetChanged();
            moreData = !items.isEmpty() && !response.getBool("last_data");
            onDataLoaded(response);
        } else if (type == TYPE_MORE) {
            List<JsonObject> items = response.getList();
            dataList.addAll(items);
            assignFloors(dataList);
            dataAdapter.notifyDataSetChanged();
            moreData = !items.isEmpty() && !response.getBool("last_data");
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
