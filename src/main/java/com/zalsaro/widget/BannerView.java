/*
 * Shows a row of image items in a pager that turns to the next page on a timer, with a dot row
 * marking the current page. setDataList installs a fresh adapter, rebuilds the dots, highlights
 * the first and starts the timer. Each timed turn fires a page change, and the page change
 * listener moves the highlight and schedules the next turn using the new page's own delay. pause,
 * resume, attach and detach all cancel or re-post that single pending turn, and onMeasure forces
 * the height from the width.
 */
package com.zalsaro.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalsaro.common.wrapper.AppImageLoader;
import com.zalsaro.network.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of pictures ("image" of each item) that turns to the next one by itself, each picture
 * staying for its own time. Its height is its width divided by the aspect ratio. Banner type 1
 * hides the page dots; other types show them.
 */
public class BannerView extends FrameLayout {
    private static final int DEFAULT_DELAY = 3000;
    private final ViewPager pager;
    private final LinearLayout dots;
    private List<JsonObject> dataList = new ArrayList<>();
    private List<Integer> delays = new ArrayList<>();
    private float aspectRatio = 2f;
    private int bannerType;
    private boolean paused;
    private onItemClickListener itemClickListener;
    /**
     * Advances one page and wraps to the first: with 3 items on page 2, (2 + 1) % 3 gives 0. It
     * does not post itself again; the page change listener does that.
     */
    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            if (dataList.size() > 1) {
                pager.setCurrentItem((pager.getCurrentItem() + 1) % dataList.size(), true);
            }
        }
    };

    public BannerView(Context context) {
        this(context, null);
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        dots = new LinearLayout(context);
        dots.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams dotsParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        dotsParams.bottomMargin = dp(8);
        addView(dots, dotsParams);
        // This runs for timed turns and user swipes alike, so a swipe also restarts the timer with
        // the delay of the page it lands on.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showDot(position);
                schedule();
            }
        });
    }

    /** How long each item stays, in milliseconds, in list order. */
    public void setUpdateTime(List<Integer> perItemDelays) {
        // The given list itself is stored, so later changes to it change the delays. A null list
        // leaves every page on DEFAULT_DELAY.
        delays = perItemDelays == null ? new ArrayList<Integer>() : perItemDelays;
    }

    /** Width divided by height. */
    public void setAspectRatio(float ratio) {
        // A ratio of zero or below becomes 2, so onMeasure never divides by zero or yields a
        // negative height.
        aspectRatio = ratio > 0 ? ratio : 2f;
        requestLayout();
    }

    public void setBannerType(int bannerType) {
        this.bannerType = bannerType;
        dots.setVisibility(bannerType == 1 ? GONE : VISIBLE);
    }

    public void setDataList(List<JsonObject> list) {
        dataList = list == null ? new ArrayList<JsonObject>() : list;
        pager.setAdapter(new Adapter());
        dots.removeAllViews();
        // The second condition makes the loop run only for two or more items, so a single item
        // gets no dots.
        for (int i = 0; i < dataList.size() && dataList.size() > 1; i++) {
            View dot = new View(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp(6), dp(6));
            params.leftMargin = dp(3);
            params.rightMargin = dp(3);
            dots.addView(dot, params);
        }
        dots.setVisibility(bannerType == 1 ? GONE : VISIBLE);
        // The pager starts a newly set adapter at page 0, so the first dot is the one lit.
        showDot(0);
        schedule();
    }

    public void setOnItemClickListener(onItemClickListener listener) {
        itemClickListener = listener;
    }

    /** Stops turning pictures until resume(). */
    public void pause() {
        paused = true;
        removeCallbacks(next);
    }

    public void resume() {
        paused = false;
        schedule();
    }

    private void schedule() {
        // Cancelling first keeps at most one turn pending, so repeated calls and swipes do not
        // stack timers.
        removeCallbacks(next);
        int position = pager.getCurrentItem();
        if (!paused && dataList.size() > 1) {
            // A missing, null or non-positive entry falls back to 3000 ms. With delays [5000, 0]
            // and 3 items, page 0 stays 5000 ms and pages 1 and 2 stay 3000 ms.
            Integer delay = position < delays.size() ? delays.get(position) : null;
            postDelayed(next, delay != null && delay > 0 ? delay : DEFAULT_DELAY);
        }
    }

    private void showDot(int position) {
        for (int i = 0; i < dots.getChildCount(); i++) {
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            // The current dot is opaque white and the others are half-transparent white.
            circle.setColor(i == position ? 0xffffffff : 0x80ffffff);
            dots.getChildAt(i).setBackground(circle);
        }
    }

    private int dp(float dp) {
        // Converts dp to pixels and rounds to nearest: 6 dp at density 2.75 gives 16.5 + 0.5,
        // truncated to 17.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Width 1080 with ratio 2 gives 540, passed as an exact height whatever the parent asked
        // for.
        int height = (int) (width / aspectRatio);
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Detaching cancels the pending turn, so attaching must schedule again.
        schedule();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling before super keeps a queued turn from running on a detached view.
        removeCallbacks(next);
        super.onDetachedFromWindow();
    }

    private class Adapter extends PagerAdapter {
        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // position is captured per page, so a click reports the index and item of the page
            // that was tapped.
            final JsonObject item = dataList.get(position);
            ImageView image = new ImageView(getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            AppImageLoader.loadImage(getContext(), image, item.get("image"));
            image.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onClick(v, position, item.get("action"), item.get("action_url"), item);
                    }
                }
            });
            container.addView(image, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return image;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // object is the ImageView that instantiateItem returned, matching the identity check
            // in isViewFromObject.
            container.removeView((View) object);
        }
    }

    public interface onItemClickListener {
        void onClick(View v, int position, String action, String actionUrl, JsonObject data);
    }
}
