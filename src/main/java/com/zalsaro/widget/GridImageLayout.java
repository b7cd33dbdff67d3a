/*
 * Shows image URLs as a grid: a LinearLayout holding one RecyclerView with a GridLayoutManager,
 * three columns unless setSpanCount changes that. Each cell is made square after layout and then
 * loaded with a placeholder. Tapping a cell opens FullImageBaseViewActivity with the tapped URL
 * and the full list. setImages replaces the adapter data, and an optional TouchListener receives
 * only ACTION_UP events from the grid.
 */
package com.zalsaro.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zalsaro.HSApplication;
import com.zalsaro.R;
import com.zalsaro.common.wrapper.AppImageLoader;
import com.zalsaro.ui.activity.general.FullImageBaseViewActivity;
import com.zalsaro.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 九宫格图片Grid
 *
 */

public class GridImageLayout extends LinearLayout {

    /**
     * Kept for building the RecyclerView and its layout manager.
     */
    private Context context;
    private RecyclerView recyclerView;
    private BaseQuickAdapter<String, BaseViewHolder> imageAdapter;
    private int spanCount = 3;
    /**
     * Optional; while null, touches are not reported.
     */
    private TouchListener touchListener;

    public GridImageLayout(Context context) {
        this(context, null);
    }

    public GridImageLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GridImageLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    private void initView() {
        recyclerView = new RecyclerView(context);
        LinearLayoutCompat.LayoutParams params = new LinearLayoutCompat.LayoutParams(
                LinearLayoutCompat.LayoutParams.MATCH_PARENT, LinearLayoutCompat.LayoutParams.WRAP_CONTENT);
        recyclerView.setLayoutParams(params);
        addView(recyclerView);
        // Inserted at index 0, this adds 1 dp to the right and bottom of every cell, which is 3 px
        // each at density 3.0.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.right = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, HSApplication.getAppContext()
                        .getResources().getDisplayMetrics());
                outRect.bottom = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, HSApplication.getAppContext()
                        .getResources().getDisplayMetrics());
            }
        }, 0);
        // spanCount is applied here and again whenever setSpanCount is called after construction.
        recyclerView.setLayoutManager(new GridLayoutManager(context, spanCount));
        imageAdapter = new BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_pic_nine) {
            @Override
            protected void convert(final BaseViewHolder helper, final String item) {
//                图片点击查看大图
                final ImageView imageView = helper.getView(R.id.iv_pic_repeat_show);

                // Posted so it runs after layout, when imageView.getWidth() is the real cell
                // width; before layout that width is 0. Setting height to width makes each cell
                // square, about 360 px with three columns on a 1080 px screen. The image load sits
                // inside the same post, so it starts only after the resize.
                helper.itemView.post(new Runnable() {
                    @Override
                    public void run() {
                        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                        layoutParams.height = imageView.getWidth();
                        imageView.setLayoutParams(layoutParams);

                        //加载图片
                        AppImageLoader.loadImageWithPlaceholder(mContext, imageView,
                                Utils.getFullUrl(item), R.drawable.default_image);
                    }
                });

                imageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A null or empty URL opens nothing.
                        if (item != null && !TextUtils.isEmpty(item)) {//查看大图
                            Intent intent = new Intent(mContext, FullImageBaseViewActivity.class);
                            intent.putExtra("has_large_image", true);
                            intent.putExtra("image_name", item);
                            // The adapter's whole data list is passed, so the viewer gets every
                            // URL along with the tapped one as image_name.
                            intent.putStringArrayListExtra("image_urls", (ArrayList<String>) mData);
                            mContext.startActivity(intent);
                        }
                    }
                });
            }
        };
        recyclerView.setAdapter(imageAdapter);

        recyclerView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Only ACTION_UP is forwarded; returning false leaves scrolling and cell clicks to
                // the RecyclerView.
                if(touchListener != null) {
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_UP:
                            touchListener.onTouchUp(motionEvent);
                            break;
                    }
                }
                return false;
            }
        });
    }

    /**
     * Replaces all cells with the given URLs.
     */
    public void setImages(List<String> items) {
        imageAdapter.setNewData(items);
    }

    public int getSpanCount() {
        return spanCount;
    }

    /**
     * The cast below holds because initView always installs a GridLayoutManager.
     */
    public void setSpanCount(int spanCount) {
        this.spanCount = spanCount;
        ((GridLayoutManager) recyclerView.getLayoutManager()).setSpanCount(spanCount);
    }

    public interface TouchListener {
        void onTouchUp(MotionEvent motionEvent);
    }

    public void setTouchListener(TouchListener touchListener) {
        this.touchListener = touchListener;
    }
}
