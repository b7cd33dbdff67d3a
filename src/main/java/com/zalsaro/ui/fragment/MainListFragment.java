/*
 * Shows the home screen: a list loaded by the base class, with a header above it that is filled
 * from the "head" object of each response before the base class handles the rest. initData
 * inflates and binds the header views once and adds them to the adapter. fillHead then sets texts,
 * colors, click actions, a one-row week calendar and a background image sized to its container.
 * The exam-year text opens a settings screen, and a RESULT_OK from that screen reloads the data.
 */
package com.zalsaro.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalsaro.R;
import com.zalsaro.adapter.CalendarAdapter;
import com.zalsaro.common.BaseListFragment;
import com.zalsaro.common.wrapper.AppImageLoader;
import com.zalsaro.entity.CalendarEntity;
import com.zalsaro.network.JsonObject;
import com.zalsaro.ui.activity.mine.BasicSettingActivity;
import com.zalsaro.util.Utils;
import com.zalsaro.widget.CountdownView;
import com.zalsaro.widget.CustomToast;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页fragment
 */
public class MainListFragment extends BaseListFragment {

    /**
     * Header views, filled by bindViews when initData runs; fillHead reads them, so it depends on
     * initData having run first.
     */
    TextView noticeText;
    TextView examYearText;
    TextView messageText;
    TextView countTitleText;
    TextView countNumText;
    RecyclerView recyclerView;
    ImageView image;
    RelativeLayout circularLayout;
    LinearLayout container;
    CountdownView countdownView;
    private View headView;


    /**
     * Stores the url in the fragment arguments under the key "url".
     */
    public static MainListFragment newInstance(String url) {
        MainListFragment fragment = new MainListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected boolean isAutoLoad() {
        // Returns false to the base class's auto-load check.
        return false;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request that returns RESULT_OK reloads with loadData(true). A cancelled result keeps
        // the current data and header.
        if (resultCode == Activity.RESULT_OK) {
            loadData(true);
        }
    }

    @Override
    protected void initData() {
        // Inflated without a parent; bindViews must run before adapter.addHeaderView so that the
        // fields are set before any response arrives.
        headView = getInflater().inflate(R.layout.main_head_view, null);
        bindViews(headView);
        adapter.addHeaderView(headView);
    }

    @Override
    public void onDataLoaded(JsonObject obj) {
        // The header is filled before the base class handles the list. If "head" is missing,
        // fillHead does nothing and the previous header stays.
        fillHead(obj.getJsonObject("head"));
        super.onDataLoaded(obj);
    }

    /**
     * Each section is optional. A missing "note" or "circular" object leaves that section's
     * earlier text, color and click listener in place.
     */
    private void fillHead(JsonObject head) {
        if (head != null) {
            String imageStr = head.get("image");
            final JsonObject notice = head.getJsonObject("note");
            String exam_year = head.get("exam_year");
            String message = head.get("message");
            final JsonObject circular = head.getJsonObject("circular");
            if (notice != null) {
                noticeText.setText(notice.get("title"));

                // A color of 0 counts as "not given" and keeps the current text color, so a color
                // whose value is exactly 0 can never be applied.
                int color = notice.getColor("color");
                if (color != 0) {
                    noticeText.setTextColor(color);
                }
                // The listener captures this response's notice object and is replaced on each
                // load.
                noticeText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Utils.startAction(getHostContext(), notice.get("action"), notice.get("action_url"), null, notice);
                    }
                });
            }

            examYearText.setText(exam_year);
            messageText.setText(message);
            if (circular != null) {
                countTitleText.setText(circular.get("title"));
                String msg = circular.get("msg");
                countNumText.setText(msg);
                // Longer counts get smaller text and a top margin of 10 pixels. For example, "365"
                // shows at 30sp with no margin, while "1000" shows at 24sp with the margin.
                if (msg.length()>3){
                    countNumText.setTextSize(TypedValue.COMPLEX_UNIT_SP,24);
                    // The cast requires countNumText's parent to be a RelativeLayout.
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) countNumText.getLayoutParams();
                    layoutParams.topMargin=10;
                    countNumText.setLayoutParams(layoutParams);
                }else {
                    countNumText.setTextSize(TypedValue.COMPLEX_UNIT_SP,30);
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) countNumText.getLayoutParams();
                    layoutParams.topMargin=0;
                    countNumText.setLayoutParams(layoutParams);
                }
                // The same zero-means-unset rule applies to the countdown circle color.
                int color = circular.getColor("color");
                if (color != 0) {
                    countdownView.setCircleColor(color);
                }
                circularLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Utils.startAction(getHostContext(), circular.get("action"), circular.get("action_url"), null, circular);
                    }
                });
            }
            // Opens the settings screen with type 3 and request code 0; onActivityResult reloads
            // the data when it returns OK.
            examYearText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getHostContext(), BasicSettingActivity.class);
                    intent.putExtra("type", 3);
                    startActivityForResult(intent, 0);
                }
            });

            // A missing or empty "weekarray" leaves the earlier calendar adapter in place.
            List<JsonObject> weekarray = head.getList("weekarray");
            if (weekarray != null && weekarray.size() > 0) {
                // A horizontal grid with one span gives a single row that scrolls sideways.
                recyclerView.setLayoutManager(new GridLayoutManager(getHostContext(), 1, GridLayoutManager.HORIZONTAL, false));
                List<CalendarEntity> calendarList = new ArrayList<>();
                for (JsonObject jsonObject : weekarray) {
                    String week = jsonObject.get("week");
                    String day = jsonObject.get("day");
                    String colorStr = jsonObject.get("color");
                    CalendarEntity entity = new CalendarEntity(week, day, colorStr);
                    calendarList.add(entity);
                }
                recyclerView.setAdapter(new CalendarAdapter(calendarList));
            }
            AppImageLoader.loadImage(getHostContext(), image, imageStr);
            // Posting waits until layout has run, so container.getHeight() returns the measured
            // height and not 0. The image then takes the full width and the container's height.
            // This requires the image's parent to be a FrameLayout.
            container.post(new Runnable() {
                @Override
                public void run() {
                    int height = container.getHeight();
                    image.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
                }
            });
        }
    }

    private void bindViews(View view) {
        noticeText = (TextView) view.findViewById(R.id.tv_notice);
        examYearText = (TextView) view.findViewById(R.id.tv_exam_year);
        messageText = (TextView) view.findViewById(R.id.tv_message);
        countTitleText = (TextView) view.findViewById(R.id.tv_count_title);
        countNumText = (TextView) view.findViewById(R.id.tv_count_num);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        image = (ImageView) view.findViewById(R.id.image);
        circularLayout = (RelativeLayout) view.findViewById(R.id.ll_circular);
        container = (LinearLayout) view.findViewById(R.id.ll_container);
        countdownView = (CountdownView) view.findViewById(R.id.countDownView);
    }

    @Override
    public void onPause() {
        // onPageEnd here pairs with onPageStart in onResume under the same page name.
        super.onPause();
//友盟统计
        MobclickAgent.onPageEnd("MainListFragment");
    }

    @Override
    public void onResume() {
        super.onResume();
//友盟统计
        MobclickAgent.onPageStart("MainListFragment");
    }

    /**
     * Tag 123 opens the share dialog with the response's "uid", and a share-report response shows
     * its "msg" as a toast. All other tags go to the base class.
     */
    @Override
    public void onSuccess(JsonObject jsonObject, int requestTag) {
        if (requestTag == 123) {
            Utils.showShareDialog(getHostContext(), mRvContentList, jsonObject, MainListFragment.this, "app", jsonObject.get("uid"));
        } else if (requestTag == Utils.TYPE_SHARE_REPORT) {
            CustomToast.show(jsonObject.get("msg"));
        } else {
            super.onSuccess(jsonObject, requestTag);
        }
    }
}
