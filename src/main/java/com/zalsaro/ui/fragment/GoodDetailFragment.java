/*
 * Loads one product's detail record and renders it as a page of name, prices, deadline, author and
 * source rows, introduction images, notice and course lists. onCreateView binds the views, caches
 * them in initViews and calls loadData. loadData requests the url from the arguments with a uid
 * parameter under tag 2. A tag-2 success goes to onDataLoaded, which fills or hides each section
 * from the JsonObject fields. A tag-2 failure without the error flag swaps the content for the
 * empty view, and onFinish clears the loading indicator. onClick expands and collapses the
 * introduction and the course list, and onDestroyView releases the ButterKnife bindings.
 */
package com.zalsaro.ui.fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.zalsaro.HSApplication;
import com.zalsaro.R;
import com.zalsaro.adapter.ContainCourseAdapter;
import com.zalsaro.adapter.ContainCourseAdapter;
import com.zalsaro.common.CommonFragment;
import com.zalsaro.common.wrapper.AppImageLoader;
import com.zalsaro.network.HttpHelper;
import com.zalsaro.network.JsonObject;
import com.zalsaro.network.UrlHelper;
import com.zalsaro.util.Utils;
import com.zalsaro.widget.CustomListView;
import com.zalsaro.widget.PriceView;

import java.util.ArrayList;
import java.util.List;

/**
 * 课程详情页
 */

public class GoodDetailFragment extends CommonFragment  implements View.OnClickListener, HttpHelper.HttpListener{

    /**
     * ButterKnife-bound fields. They are valid only between bind in onCreateView and unbind in
     * onDestroyView.
     */
    @BindView(R.id.mAreaCourseGroupMember)
    View mAreaCourseGroupMember;
    @BindView(R.id.mRvCourseGroup)
    RecyclerView mRvCourseGroup;
    @BindView(R.id.mTvCourseGroupTitle)
    TextView mTvCourseGroupTitle;
    @BindView(R.id.tvCourseMember)
    TextView tvCourseMember;
    @BindView(R.id.tvCoursePrice)
    TextView tvCoursePrice;

    private Unbinder unbinder;

    /**
     * Set from the response's can_buy flag on each load.
     */
    private boolean canBuy = false;

    private TextView courseNameView;
    private TextView deadlineView;
    private CustomListView courseListView;
    private PriceView coursePriceView;
    private View introduceContainer;
    private View introduceToggle;
    private TextView introduceView;
    private ImageView introduceArrow;
    private View courseIntroduceContainer;
    private PriceView originPriceView;
    private TextView totalContainView;
    private View contentView;
    private Button buyButton;
    /**
     * Request address, read from the arguments in initViews; loadData depends on it being set
     * first.
     */
    private String url;
    /**
     * Set from the response's has_buy flag on each load.
     */
    private boolean hasBought;
    private View recommendContainer;
    private CustomListView favorListView;
    /**
     * When this is 1, onDataLoaded hides the original price and the deadline. It defaults to 0.
     */
    private int displayMode;
    private View emptyView;
    private View videoListToggle;
    private ImageView listArrow;
    private View courseListContainer;
    /**
     * Taken from the response's contact object when one is present; left unchanged otherwise.
     */
    private String contactAction;
    private String contactActionUrl;
    private View noticeContainer;
    private TextView noticeView;
    private LinearLayout imageContainer;
    private LinearLayout authorSourceContainer;
    private TextView listTitle;

    /**
     * uid is sent as a request parameter and url is the address requested; both are read back from
     * the arguments.
     */
    public static GoodDetailFragment newInstance(String uid, String url) {
        GoodDetailFragment fragment = new GoodDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("uid",uid);
        bundle.putString("url",url);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Looks up and caches the views that are not bound, wires the two toggles to onClick, sets the
     * fixed section titles and reads url. It must run before loadData.
     */
    @SuppressWarnings("unchecked")
    private void initViews(View view) {
        contentView = view.findViewById(R.id.content_view);
        emptyView = view.findViewById(R.id.empty_view);

        introduceArrow = (ImageView) view.findViewById(R.id.iv_tag_arrow);

        ((TextView) view.findViewById(R.id.empty_text)).setText(R.string.text_empty_notice);
        courseNameView = (TextView) view.findViewById(R.id.tv_series_courseName);
        deadlineView = (TextView) view.findViewById(R.id.tv_series_DeadLine);

        introduceToggle = view.findViewById(R.id.rl_course_introduce);
        introduceToggle.setOnClickListener(this);

        introduceView = (TextView) view.findViewById(R.id.tv_introduce_container);
        introduceContainer = view.findViewById(R.id.ll_introduce_container);
        courseIntroduceContainer = view.findViewById(R.id.ll_course_introduce);

        courseListView = (CustomListView) view.findViewById(R.id.clv_series_courseList);
        coursePriceView = (PriceView) view.findViewById(R.id.tv_series_coursePrice);
        originPriceView = (PriceView) view.findViewById(R.id.pv_series_originPrice);

        totalContainView = (TextView) view.findViewById(R.id.tv_total_contain);
        buyButton = (Button) view.findViewById(R.id.btn_go_buy);

        recommendContainer = view.findViewById(R.id.ll_recommend_course);
        favorListView = (CustomListView) view.findViewById(R.id.clv_favor_container);

        videoListToggle = view.findViewById(R.id.rl_video_list);
        videoListToggle.setOnClickListener(this);
        listArrow = (ImageView) view.findViewById(R.id.iv_list_arrow);

        courseListContainer = view.findViewById(R.id.ll_course_list);

        noticeContainer = view.findViewById(R.id.ll_course_notice);
        noticeView = (TextView) view.findViewById(R.id.tv_notice_container);
        imageContainer = (LinearLayout) view.findViewById(R.id.ll_introduce_img_container);
        authorSourceContainer = (LinearLayout) view.findViewById(R.id.ll_author_source);

        ((TextView) view.findViewById(R.id.tv_course_notice)).setText("商品说明");
        ((TextView) view.findViewById(R.id.tv_title_view)).setText("商品介绍");
        listTitle = (TextView) view.findViewById(R.id.tv_list_title);
        Bundle args = getArguments();
        url = args.getString("url");
    }

    /**
     * Builds the recommendation list from "favor". The section is shown only when the list has
     * entries and is hidden when it is absent or empty.
     */
    private void showFavorCourses(JsonObject result) {
        ArrayList<JsonObject> dataList = (ArrayList<JsonObject>) result.getList("favor");
        if (dataList != null && dataList.size() > 0) {
            ContainCourseAdapter adapter = new ContainCourseAdapter(getHostContext(), dataList);
            favorListView.setAdapter(adapter);
            recommendContainer.setVisibility(View.VISIBLE);
        } else {
            recommendContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Renders every section from one response. Each optional field hides its section when empty,
     * so a reload with fewer fields leaves no stale section showing. The content view is made
     * visible first and the loading indicator is cleared last.
     */
    @Override
    public void onDataLoaded(JsonObject result) {
        super.onDataLoaded(result);
        contentView.setVisibility(View.VISIBLE);

        hasBought = result.getBool("has_buy");
        String courseName = result.get("name");
        courseNameView.setText(courseName);

        final List<JsonObject> authorList = result.getList("infos");

        authorSourceContainer.removeAllViews();//先清空布局，以防重复

        for (int i = 0; i < authorList.size(); i++) {
            final JsonObject info = authorList.get(i);
            int type = info.getInt("type");//type=0:资料；type=1作者

            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so each row is full width and sized to
            // its content, with a 5 dp top margin between rows.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
            layoutParams.setMargins(0, Utils.dp2px(getHostContext(), 5),0,0);

            View introView;
            // Types other than 0 and 1 add no row.
            switch (type) {
                case 0:

                    introView= LayoutInflater.from(getHostContext()).inflate(R.layout.item_source_layout,null);
                    introView.setLayoutParams(layoutParams);

                    ImageView iv_source_title_img = (ImageView) introView.findViewById(R.id.iv_source_title_img);
                    TextView tv_source_title = (TextView) introView.findViewById(R.id.tv_source_title);
                    TextView tv_source_value = (TextView) introView.findViewById(R.id.tv_source_value);

                    String sourceImage = info.get("image");
                    if (TextUtils.isEmpty(sourceImage)){
                        iv_source_title_img.setVisibility(View.GONE);
                    }else {
                        AppImageLoader.loadImage(iv_source_title_img, sourceImage);
                        iv_source_title_img.setVisibility(View.VISIBLE);
                    }
                    tv_source_title.setText(info.get("title"));
                    tv_source_value.setText(Html.fromHtml(info.get("value")));

                    // For source rows only the value text is clickable; author rows make the whole
                    // row clickable below.
                    tv_source_value.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Utils.startAction(getHostContext(), info.get("action"), info.get("action_url"));
                        }
                    });

                    authorSourceContainer.addView(introView);
                    break;
                case 1:

                    introView= LayoutInflater.from(getHostContext()).inflate(R.layout.item_author_layout,null);
                    introView.setLayoutParams(layoutParams);

                    ImageView iv_author_head = (ImageView) introView.findViewById(R.id.imageView);
                    String authorImage = info.get("image");
                    if (TextUtils.isEmpty(authorImage)){
                        iv_author_head.setVisibility(View.GONE);
                    }else {
                        AppImageLoader.loadImage(getHostContext(), iv_author_head, authorImage);
                        iv_author_head.setVisibility(View.VISIBLE);
                    }

                    TextView tv_author_title = (TextView) introView.findViewById(R.id.tv_author_title);
                    TextView tv_author_value = (TextView) introView.findViewById(R.id.tv_author_value);
                    tv_author_title.setText(info.get("title"));
                    tv_author_value.setText(info.get("value"));

                    introView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Utils.startAction(getHostContext(), info.get("action"), info.get("action_url"));
                        }
                    });

                    authorSourceContainer.addView(introView);
                    break;
                default:
                    break;
            }
        }

        List<JsonObject> images = result.getList("images");
        // With no images the container is hidden without clearing its old children.
        if (images == null || images.size() <= 0) {
            imageContainer.setVisibility(View.GONE);
        } else {
            // Cleared before refilling so that repeated loads don't stack images.
            imageContainer.removeAllViews();
            imageContainer.setPadding(0, Utils.dp2px(getHostContext(), 10), 0, Utils.dp2px(getHostContext(), 10));
            for (final JsonObject image : images) {
                final String action = image.get("action");
                final String actionUrl = image.get("action_url");
                String imgUrl = image.get("image");
                float ratio = image.getFloat("img_ratio");
                // Entries without an image URL are skipped, but the container is still shown.
                if (!TextUtils.isEmpty(imgUrl)) {
                    int sw = HSApplication.getScreenWidth();
                    // Each image spans the screen width, and its height is the width divided by
                    // img_ratio. For example, a 1080 px screen and a ratio of 2.0 give a 1080 x
                    // 540 view.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(sw, (int) (sw / ratio));
                    ImageView imgView = new ImageView(getHostContext());
                    imgView.setScaleType(ImageView.ScaleType.FIT_XY);
                    imgView.setLayoutParams(params);
                    AppImageLoader.loadImage(getHostContext(), imgView, imgUrl);
                    imgView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Unlike the info rows, the whole image JSON object is passed to
                            // startAction here.
                            Utils.startAction(getHostContext(), action, actionUrl, null, image);
                        }
                    });
                    imageContainer.addView(imgView);
                }
            }
            imageContainer.setVisibility(View.VISIBLE);
        }

        canBuy = result.getBool("can_buy");

        String notice = result.get("notice");
        if (!TextUtils.isEmpty(notice)) {
            noticeView.setText(Html.fromHtml(notice));
            noticeContainer.setVisibility(View.VISIBLE);
        } else {
            noticeContainer.setVisibility(View.GONE);
        }

        //团购信息
        result.getList("gbuying_list");
        // The group-purchase area stays hidden whatever gbuying_list holds.
        mAreaCourseGroupMember.setVisibility(View.GONE);

        String tvSubPriceTitle = result.get("sub_price_title");
        if (!TextUtils.isEmpty(tvSubPriceTitle)) {
            tvCourseMember.setText( tvSubPriceTitle);
            tvCourseMember.setVisibility(View.VISIBLE);
        } else {
            tvCourseMember.setVisibility(View.GONE);
        }

        // Price fields are read through getHtml and shown as plain strings; each view is hidden
        // when its text is empty.
        String tvSubPriceValue = result.getHtml("sub_price_value").toString();
        if (!TextUtils.isEmpty(tvSubPriceValue)) {
            tvCoursePrice.setText( tvSubPriceValue);
            tvCoursePrice.setVisibility(View.VISIBLE);
        } else {
            tvCoursePrice.setVisibility(View.GONE);
        }

        String originPrice = result.getHtml("price_origin").toString();
        if (!TextUtils.isEmpty(originPrice)) {
            originPriceView.setText(originPrice);
            originPriceView.setVisibility(View.VISIBLE);
            // Forces a new layout pass after the text and visibility change.
            originPriceView.requestLayout();
        } else {
            originPriceView.setVisibility(View.GONE);
        }

        String courseDataPrice = result.getHtml("show_price").toString();
        if (!TextUtils.isEmpty(courseDataPrice)) {
            // Every U+FFE5 currency sign is removed before display, so "￥99" becomes "99".
            coursePriceView.setText(courseDataPrice.replace("\uffe5", ""));
            coursePriceView.setVisibility(View.VISIBLE);
        } else {
            coursePriceView.setVisibility(View.GONE);
        }

        // Visibility and text both come from "contain"; the text is set even when the view is
        // hidden.
        totalContainView.setVisibility(TextUtils.isEmpty(result.get("contain")) ? View.GONE : View.VISIBLE);
        totalContainView.setText(result.get("contain"));

        // The deadline shows only for a positive cheap_time, formatted from its string form by
        // Utils.formatDate; 0 or a negative value hides it.
        int cheapTime = result.getInt("cheap_time");
        if (cheapTime > 0) {
            deadlineView.setText("商品优惠时间至：" + Utils.formatDate(String.valueOf(cheapTime)));
            deadlineView.setVisibility(View.VISIBLE);
        } else {
            deadlineView.setVisibility(View.GONE);
        }

        // Runs after the checks above, so mode 1 hides these two views whatever the data.
        if (displayMode == 1) {
            originPriceView.setVisibility(View.GONE);
            deadlineView.setVisibility(View.GONE);
        }

        // Contact fields are replaced only when the object is present, so a response without one
        // keeps the previous values.
        JsonObject contact = result.getJsonObject("contact");
        if (contact != null) {
            contactAction = contact.get("action");
            contactActionUrl = contact.get("action_url");
            contact.get("title");
        }
        String description = result.get("description");
        if (!TextUtils.isEmpty(description)) {
            introduceView.setText(Html.fromHtml(description));
            introduceView.setVisibility(View.VISIBLE);
        } else {
            introduceView.setVisibility(View.GONE);
        }

        // The introduction section is hidden only when both the description and the images are
        // absent, since either one fills it.
        if (TextUtils.isEmpty(description) && (images == null || images.size() <= 0)) {
            courseIntroduceContainer.setVisibility(View.GONE);
        } else {
            courseIntroduceContainer.setVisibility(View.VISIBLE);
        }

        listTitle.setText(result.get("list_title"));

        // The main course list comes from the response's default list; its container is shown only
        // when the list has entries.
        ArrayList<JsonObject> dataList = (ArrayList<JsonObject>) result.getList();
        if ((dataList != null) && (dataList.size() > 0)) {
            ContainCourseAdapter adapter = new ContainCourseAdapter(getHostContext(), dataList);
            courseListView.setAdapter(adapter);
            courseListContainer.setVisibility(View.VISIBLE);
        } else {
            courseListContainer.setVisibility(View.GONE);
        }

        showFavorCourses(result);

        // Loading is also hidden in onFinish, so either path clears it.
        hideLoading();
    }

    /**
     * Only tag 2 is handled, which is the code loadData gives to HttpHelper.
     */
    @Override
    public void onSuccess(JsonObject result, int tag) {
        if (tag == 2) {
            onDataLoaded(result);
        }
    }

    @Override
    public boolean onFinish(int tag) {
        hideLoading();
        return false;
    }

    @Override
    public boolean onError(JsonObject result, int tag, boolean error) {
        if (tag == 2) {
            if (!error) {
                if (emptyView.getVisibility() == View.GONE) {
                    emptyView.setVisibility(View.VISIBLE);
                }
                if (contentView.getVisibility() == View.VISIBLE) {
                    contentView.setVisibility(View.GONE);
                }
            }
        }
        return false;
    }

    @Override
    public void loadData(final boolean force) {
        super.loadData(force);
        showLoading();
        UrlHelper urlHelper = new UrlHelper(url);
        urlHelper.addParam("uid", getArguments().getString("uid"));
        new HttpHelper(2, getHostContext()).request(urlHelper, this);
    }

    @Override
    public void onClick(View v) {
        if (v == introduceToggle) {
            introduceContainer.setVisibility(introduceContainer.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            introduceArrow.setImageResource(introduceContainer.getVisibility() == View.VISIBLE ? R.drawable.arrow_open_blue : R.drawable.arrow_close_blue);
        } else if (v == videoListToggle) {
            // Only the inner list is toggled. Its container's visibility is driven by the data in
            // onDataLoaded.
            courseListView.setVisibility(courseListView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            listArrow.setImageResource(courseListView.getVisibility() == View.VISIBLE ? R.drawable.arrow_open_blue : R.drawable.arrow_close_blue);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_good_detail, container, false);
        // Binding comes first so the bound views exist for onDataLoaded. initViews must precede
        // loadData because it sets the url.
        unbinder = ButterKnife.bind(this,view);
        initView(view);
        initViews(view);
        loadData(true);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the bindings; the bound views must not be used after this.
        unbinder.unbind();
    }
}
