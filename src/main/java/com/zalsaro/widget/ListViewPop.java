/*
 * A bottom-anchored dialog listing rows loaded from a URL. The constructor builds a titled panel
 * with a close button and a RecyclerView whose adapter first shows a loading page. showWithUrl
 * shows the dialog at half the screen height and starts the request, with this class as the
 * HttpListener. A successful response fills the list or shows an empty page, and a failure shows a
 * page that repeats the same request when tapped.
 */
package com.zalsaro.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zalsaro.HSApplication;
import com.zalsaro.R;
import com.zalsaro.common.BaseRvNoTypeAdapter;
import com.zalsaro.network.HttpHelper;
import com.zalsaro.network.JsonObject;
import com.zalsaro.network.UrlHelper;
import com.zalsaro.ui.itemDecoration.ColorDividerItemDecoration;

public class ListViewPop<T> extends CustomDialog implements BaseQuickAdapter.OnItemClickListener, HttpHelper.HttpListener {


    private RecyclerView recyclerView;
    private BaseRvNoTypeAdapter adapter;
    private BaseQuickAdapter.OnItemClickListener itemClickListener;
    private TextView titleView;
    private Context context;
    private String url;

    /**
     * Bottom gravity and the window animation are set before the content view, and a tap outside
     * cancels the dialog.
     */
    public ListViewPop(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        this.context = context;
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.main_menu_animStyle);
        }
        setCanceledOnTouchOutside(true);
        initView(context);
    }

    public void initView(Context context) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.layout_list_pop, null);
        titleView = (TextView) contentView.findViewById(R.id.tv_list_pop_title);
        ImageView closeView = (ImageView) contentView.findViewById(R.id.iv_list_pop_close);
        recyclerView = (RecyclerView) contentView.findViewById(R.id.rv_list_pop);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // Starts with no data, so the empty view stands in for the list until a response arrives.
        adapter = new BaseRvNoTypeAdapter<T>(null);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new ColorDividerItemDecoration());
        adapter.bindToRecyclerView(recyclerView);
        // The loading page shows first; onSuccess or onError later replaces it with the empty or
        // failure page.
        adapter.setEmptyView(R.layout.view_loading_page);
        adapter.setOnItemClickListener(this);
        setContentView(contentView);
    }

    @Override
    public void onSuccess(JsonObject jsonObject, int type) {
        // A null or empty list switches the placeholder to the empty page, and setNewData still
        // runs with that list.
        if (jsonObject.getList() == null || jsonObject.getList().size() <= 0) {
            adapter.setEmptyView(R.layout.view_empty_page);
        }
        adapter.setNewData(jsonObject.getList());
    }

    @Override
    public boolean onFinish(int type) {
        return false;
    }

    /**
     * show() runs first and the window is sized afterwards, to full width and half the screen
     * height, e.g. 960 px on a 1920 px screen.
     */
    public void showWithUrl(String url, String title) {
        show();
        Window window = getWindow();
        if (window != null) {
            window.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, HSApplication.getScreenHeight() / 2);
        }
        // Kept so the failure page can repeat the request.
        this.url = url;
        // The title is passed to the adapter's setTitle, not to titleView.
        adapter.setTitle(title);
        UrlHelper urlHelper = new UrlHelper(url);
        HttpHelper httpHelper = new HttpHelper(context);
        httpHelper.request(urlHelper, this);
    }

    @Override
    public boolean onError(JsonObject jsonObject, int type, boolean netError) {
        // The response's msg field is shown as a toast before the failure page appears.
        CustomToast.show(jsonObject.get("msg"));

        View view = LayoutInflater.from(context).inflate(R.layout.view_failed_page , null);
        TextView textView = (TextView) view.findViewById(R.id.tv_empty_tip);
        textView.setText("加载失败，请点击重试");
        // Tapping the failure page sends a new request for the stored url, again with this dialog
        // as listener.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UrlHelper urlHelper = new UrlHelper(url);
                HttpHelper httpHelper = new HttpHelper(context);
                httpHelper.request(urlHelper, ListViewPop.this);
            }
        });
        adapter.setEmptyView(view);
        return false;
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(adapter, view, position);
        }
    }
}
