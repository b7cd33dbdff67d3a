/*
 * Shows one dictionary word in a fragment. The word arrives in the arguments and fills the header,
 * mark icon and ad row at once. A lazy request to "dict/wordDetail" then fetches the full entry,
 * which rebuilds a tab pager with one option page per entry, loads the image and can start the
 * word audio through a service. onCreateView must run first: it binds the views and creates the
 * adapter lists that showWordDetail refills. onViewCreated then creates the shared urlHelper
 * before anything adds parameters to it. Bottom-bar clicks toggle the mark, hide the word, report
 * an error, share, or open settings, comments and the ad, and an OptionSettingEvent reloads the
 * detail with new excluded options.
 */
package com.zalsaro.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.zalsaro.R;
import com.zalsaro.adapter.CustomViewPagerAdapter;
import com.zalsaro.common.CommonLazyLoadFragment;
import com.zalsaro.common.wrapper.AppImageLoader;
import com.zalsaro.database.HS_dict_word;
import com.zalsaro.entity.bean.WordDetailBean;
import com.zalsaro.entity.bean.WordOptionBean;
import com.zalsaro.event.CommenEvent;
import com.zalsaro.event.DefaultNullEvent;
import com.zalsaro.event.OptionSettingEvent;
import com.zalsaro.network.HttpHelper;
import com.zalsaro.network.HttpQueueHelper;
import com.zalsaro.network.JsonObject;
import com.zalsaro.network.UrlHelper;
import com.zalsaro.pref.ThemePref;
import com.zalsaro.service.AudioWordService;
import com.zalsaro.ui.activity.general.FullImageBaseViewActivity;
import com.zalsaro.ui.activity.home.word.OptionSelectActivity;
import com.zalsaro.ui.activity.topic.TopicBaseViewActivity;
import com.zalsaro.util.Const;
import com.zalsaro.util.GsonUtils;
import com.zalsaro.util.PrefHelper;
import com.zalsaro.util.Utils;
import com.zalsaro.widget.CustomSwipeRefreshLayout;
import com.zalsaro.widget.CustomToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.ColorFilterTransformation;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.callback.UpdateOrDeleteCallback;

public class WordDetailFragment extends CommonLazyLoadFragment {
    public static final String TAG = WordDetailFragment.class.getSimpleName();

    /**
     * Argument key used by newInstance to store the word and by readArguments to read it back; it
     * is public, static and not final.
     */
    public static String wordExtraKey = "word";
    /**
     * Read from the "show_search" argument; only together with showMode 5 does it block mark
     * toggling.
     */
    private boolean showSearch;
    @BindView(R.id.tv_word)
    TextView tvWord;
    @BindView(R.id.tv_symbol)
    TextView tvSymbol;
    @BindView(R.id.iv_broadcast)
    ImageView ivBroadcast;
    @BindView(R.id.tv_mean)
    TextView tvMean;
    @BindView(R.id.iv_image)
    ImageView ivImage;
    @BindView(R.id.tv_word_answer_num)
    TextView mTvWordAnswerNum;

    @BindView(R.id.mSwipeLayout)
    CustomSwipeRefreshLayout mSwipeLayout;
    @BindView(R.id.tab_layout)
    TabLayout mTabLayout;
    @BindView(R.id.view_pager)
    ViewPager mViewPager;
    @BindView(R.id.ll_bottom_setting)
    LinearLayout llBottomSetting;
    @BindView(R.id.iv_bottom_mark)
    ImageView ivBottomMark;
    @BindView(R.id.ll_bottom_mark)
    LinearLayout llBottomMark;
    @BindView(R.id.ll_bottom_report_err)
    LinearLayout llBottomReportErr;
    @BindView(R.id.ll_bottom_share)
    LinearLayout llBottomShare;
    @BindView(R.id.tv_ad)
    TextView tvAd;
    @BindView(R.id.ll_ad)
    LinearLayout llAd;
    @BindView(R.id.iv_kill)
    ImageView ivKillWord;

    @BindView(R.id.ll)
    LinearLayout ll;

    @BindView(R.id.divider)
    View divider;

    /**
     * Request for the word detail, created in onViewCreated and replaced in refreshEvent;
     * loadDetail and lazyLoad add parameters to whichever instance is current, and onDestroyView
     * cancels by its URL.
     */
    private UrlHelper urlHelper;
    private String repoId;
    Unbinder unbinder;
    /**
     * Null until readArguments runs; loadDetail, toggleMark and the click cases dereference it
     * without a check.
     */
    HS_dict_word word = null;
    @BindView(R.id.tv_comments)
    LinearLayout tvComments;

    /**
     * The adapter holds the same fragments and titles lists created in setupTabs, so
     * showWordDetail clears and refills them in place.
     */
    private CustomViewPagerAdapter optionAdapter;
    private List<Fragment> fragments;
    private List<String> titles;
    private List<WordOptionBean> wordOptions;

    /**
     * One-shot switch: refreshEvent sets it false so a reload after an option change stays silent,
     * and showWordDetail sets it back to true after every result.
     */
    private boolean autoPlay = true;
    /**
     * Set through setShowMode or restored from saved state; the value 5 hides the kill icon and
     * blocks the kill and mark actions.
     */
    private int showMode;
    private String audioUrl;
    /**
     * Set true once auto-play starts and saved in onSaveInstanceState; a restored true value
     * disables the next auto-play.
     */
    private boolean isPlaying;

    /**
     * Puts the word and flag in the arguments bundle, so they survive fragment recreation;
     * readArguments reads both back.
     */
    public static WordDetailFragment newInstance(HS_dict_word word, boolean showSearch) {
        WordDetailFragment fragment = new WordDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable(wordExtraKey, word);
        args.putBoolean("show_search", showSearch);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Sends the URL under the "word" extra to AudioWordService; playback happens in the service,
     * and the fragment must be attached for getActivity to work.
     */
    private void playWordAudio(String url) {
        Intent serviceIntent = new Intent(getActivity(), AudioWordService.class);
        serviceIntent.putExtra("word", url);
        getActivity().startService(serviceIntent);
    }

    /**
     * Parses the response with Gson and returns silently when parsing fails or the option list is
     * missing, so the previous content stays on screen.
     */
    private void showWordDetail(JsonObject response) {
        final WordDetailBean bean = GsonUtils.fromJson(response.toString(), WordDetailBean.class);
        if (bean == null || bean.getList() == null) {
            return;
        }
        if (isDetached())
            return;
        // The bound views become null after onDestroyView unbinds them, so the header is set only
        // while they exist.
        if (tvWord != null && tvSymbol != null && tvMean != null) {
            tvWord.setText(bean.getWord());
            tvSymbol.setText(bean.getSymbol());
            tvMean.setText(bean.getMean());
        }
        // Kept in a field so a tap on the broadcast icon later replays the latest word's audio.
        audioUrl = bean.getAudio();
        //播放音频
        if (PrefHelper.getBoolean("auto_play", true) && autoPlay) {
            startBroadcast();
            isPlaying = true;
        }
        autoPlay = true;

        //加载图片
        if (ThemePref.isDayTheme(getActivity())) {
            AppImageLoader.loadImageForFragment(this, ivImage, Const.BASE_URL + File.separator +
                    bean.getImage());
        } else {
            AppImageLoader.loadImageCustomized(getActivity(), ivImage, (Const.BASE_URL + File.separator +
                    bean.getImage()), new AppImageLoader.OnCustomImage() {
                @Override
                public void customize(RequestBuilder<Drawable> target) {
                    ColorFilterTransformation colorFilterTransformation = new ColorFilterTransformation(getActivity(), Color.parseColor("#66000000"));
                    target.apply(new RequestOptions().dontAnimate().transform(colorFilterTransformation));
                }
            });
        }

        // The listener is set again on each load and captures this response's bean; it opens the
        // full-screen viewer with a one-element list and the camera-or-gallery flag set to false.
        ivImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> imgList = new ArrayList<>();
                imgList.add(Const.BASE_URL + File.separator +
                        bean.getImage());
                Intent intent = new Intent(getActivity(), FullImageBaseViewActivity.class);
                intent.putExtra("image_from_camera_or_gallery", false);
                intent.putStringArrayListExtra("image_urls", imgList);
                getActivity().startActivity(intent);
            }
        });


        // The count is hidden when it is null, empty or "0"; a value such as "12" is shown as
        // "12".
        String replyCount = bean.getReplyCount();
        mTvWordAnswerNum.setVisibility(TextUtils.isEmpty(replyCount) || "0".equals(replyCount) ? View.GONE : View.VISIBLE);
        mTvWordAnswerNum.setText(replyCount);

        wordOptions = bean.getList();
        // The lists are emptied and the tab layout is detached before the rebuild, then attached
        // again after notifyDataSetChanged so its tabs come from the new titles.
        fragments.clear();
        titles.clear();
        mTabLayout.setupWithViewPager(null);
        if (wordOptions != null) {
            // After a result with options, pull-to-refresh is turned off.
            mSwipeLayout.setEnabled(false);
            mTabLayout.removeAllTabs();
            // Creates one WordOptionFragment per option, passing the bean under "option_bean" and
            // taking the tab title from getName, so tab i matches page i.
            for (int i = 0; i < wordOptions.size(); i++) {
                WordOptionFragment fragment = new WordOptionFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("option_bean", wordOptions.get(i));
                fragment.setArguments(bundle);
                titles.add(wordOptions.get(i).getName());
                fragments.add(fragment);
            }
            optionAdapter.setFragments(fragments);
            optionAdapter.setTitles(titles);
            mViewPager.getAdapter().notifyDataSetChanged();
            mTabLayout.setupWithViewPager(mViewPager);
        } else {
            CustomToast.show("数据获取失败，刷新重试");
        }
    }

    /**
     * Must run before any showWordDetail, because it creates the lists and the adapter; it reads
     * showMode, so a mode set after onCreateView does not hide the kill icon.
     */
    private void setupTabs() {
        mTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        if (ThemePref.isDayTheme(getActivity())) {
            mTabLayout.setTabTextColors(getResources().getColor(R.color.text_color_333333), getResources().getColor(R.color.color_05c0fd));
            mTabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.color_05c0fd));
        } else {
            mTabLayout.setTabTextColors(getResources().getColor(R.color.color_4e525c), getResources().getColor(R.color.color_405a7e));
            mTabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.color_405a7e));
        }
        if (showMode == 5) {
            // INVISIBLE keeps the icon's space in the layout, unlike GONE.
            ivKillWord.setVisibility(View.INVISIBLE);
        }
        fragments = new ArrayList<>();
        titles = new ArrayList<>();
        optionAdapter = new CustomViewPagerAdapter(getChildFragmentManager(), titles, fragments);
        mViewPager.setAdapter(optionAdapter);
        // Keeps up to three pages on each side of the current one alive.
        mViewPager.setOffscreenPageLimit(3);
    }

    /**
     * Takes the repo id from preferences and the word from the arguments. When the word is null,
     * the header, mark icon and ad row are left as inflated. The mark icon shows the selected
     * drawable only when marked is 1.
     */
    private void readArguments() {
        repoId = PrefHelper.getString("repo_id");
        word = (HS_dict_word) getArguments().getSerializable(wordExtraKey);
        showSearch = getArguments().getBoolean("show_search");
        if (word != null) {
            tvWord.setText(word.getWord());
            tvSymbol.setText(word.getSymbol());
            tvMean.setText(word.getMean());
            if (!ThemePref.isDayTheme(getActivity())) {
                ivBottomMark.setImageResource(word.getMarked() == 1 ? R.drawable.ic_word_night_collect_set : R.drawable.ic_word_night_collect);
            } else {
                ivBottomMark.setImageResource(word.getMarked() == 1 ? R.drawable.ic_collect_select : R.drawable.ic_collect_gray);
            }
            String adJson = PrefHelper.getString("word_ad");
            // An empty "word_ad" preference hides the ad row; otherwise its "title" and "color"
            // fill the text, and malformed JSON is only printed.
            if (!TextUtils.isEmpty(adJson)) {
                try {
                    JsonObject ad = new JsonObject(new JSONObject(adJson));
                    tvAd.setText(ad.get("title"));
                    tvAd.setTextColor(Color.parseColor(ad.get("color")));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                llAd.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Needs onViewCreated to have created urlHelper and a non-null word; it adds repo_id and word,
     * then requests without forcing.
     */
    private void loadDetail() {
        urlHelper.addParam("repo_id", repoId);
        urlHelper.addParam("word", word.getWord());
        loadData(false);
    }

    /**
     * Flips marked between 0 and 1 and writes the row by id. setToDefault is used for 0 because
     * LitePal's update skips fields that hold default values. The sticky events reach subscribers
     * even if they register later.
     */
    private void toggleMark() {
        if (word.getMarked() == 1) {
            word.setMarked(0);
            word.setToDefault("marked");
        } else {
            word.setMarked(1);
        }
        word.update(word.getId());

        if (word.getMarked() == 0) {
            EventBus.getDefault().postSticky(new CommenEvent<>(22));//撤销收藏,更新数据
        } else {
            EventBus.getDefault().postSticky(new CommenEvent<>(21));//单词收藏成功
        }

        if (!ThemePref.isDayTheme(getActivity())) {
            ivBottomMark.setImageResource(word.getMarked() == 1 ? R.drawable.ic_word_night_collect_set : R.drawable.ic_word_night_collect);
        } else {
            ivBottomMark.setImageResource(word.getMarked() == 1 ? R.drawable.ic_collect_select : R.drawable.ic_collect_gray);
        }
    }

    /**
     * Plays only while getUserVisibleHint is true, so pager pages that are off screen stay silent.
     * The animation is restarted if it is already running, and audio still plays when the icon is
     * null.
     */
    public void startBroadcast() {
        if (getUserVisibleHint()) {
            if (ivBroadcast != null) {
                AnimationDrawable ad = (AnimationDrawable) ivBroadcast.getDrawable();
                if (ad != null) {
                    if (ad.isRunning()) {
                        ad.stop();
                    }
                    ad.start();
                }
            }
            playWordAudio(audioUrl);
        }
    }

    /**
     * Takes effect on the kill icon only if called before onCreateView; the click checks read it
     * at click time.
     */
    public void setShowMode(int showMode) {
        this.showMode = showMode;
    }

    /**
     * A response that arrives when viewCreated is false is passed to the base class but not drawn.
     */
    @Override
    public void onDataLoaded(JsonObject response) {
        super.onDataLoaded(response);
        if (viewCreated)
            showWordDetail(response);
    }

    /**
     * Runs only when the view exists, a load is pending and the fragment is visible. The excluded
     * options come from the "word_option_except" preference. Clearing needLoad afterwards stops
     * later visibility changes from loading again.
     */
    @Override
    protected void lazyLoad() {
        if (!viewCreated || !needLoad || !visible) {
            return;
        }
        String options = PrefHelper.getString("word_option_except");
        if (!TextUtils.isEmpty(options)) {
            urlHelper.addParam("except", options);
        }
        loadDetail();
        needLoad = false;
    }

    /**
     * Builds a new HttpHelper for each call; success goes to onDataLoaded, every finish hides the
     * loading indicator, and errors only show a toast.
     */
    @Override
    public void loadData(boolean force) {
        super.loadData(force);
        HttpHelper httpHelper = new HttpHelper(getActivity());
        httpHelper.request(urlHelper, new HttpHelper.HttpListener() {
            @Override
            public void onSuccess(JsonObject response, int type) {
                onDataLoaded(response);
            }

            @Override
            public boolean onFinish(int type) {
                hideLoading();
                return false;
            }

            @Override
            public boolean onError(JsonObject response, int type, boolean netError) {
                CustomToast.show("加载失败！请下拉刷新");
                return false;
            }
        });
    }

    /**
     * The saved play flag is restored inverted into autoPlay, so a fragment that was playing does
     * not replay after recreation. The EventBus registration here is matched by unregister in
     * onDestroyView. setupTabs comes after binding because it uses the bound views.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_word_detail, container, false);
        unbinder = ButterKnife.bind(this, v);
        if (savedInstanceState != null) {
            showMode = savedInstanceState.getInt("show_mode");
            autoPlay = !savedInstanceState.getBoolean("is_play_status");
            isPlaying = savedInstanceState.getBoolean("is_play_status");
        }

        EventBus.getDefault().register(this);
        setupTabs();
        return v;
    }

    /**
     * Setting needLoad lets a recreated view load again. The pending detail request is cancelled
     * by URL before the views are unbound.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        needLoad = true;//可以刷新数据
        HttpQueueHelper.getInstance().cancel(urlHelper.getUrl());
        EventBus.getDefault().unregister(this);
        unbinder.unbind();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("show_mode", showMode);
        outState.putBoolean("is_play_status", isPlaying);
    }

    /**
     * One handler serves all bound clickable views, switching on the view id.
     */
    @OnClick({R.id.iv_broadcast, R.id.ll_bottom_mark, R.id.ll_bottom_report_err, R.id.ll_bottom_share, R.id.ll_bottom_setting, R.id.iv_kill, R.id.ll_ad, R.id.tv_comments})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_broadcast:
                //播放音频
                if (ThemePref.isDayTheme(getActivity())) {
                    // The drawable is swapped for the theme's animation before startBroadcast,
                    // because startBroadcast casts the icon's drawable to AnimationDrawable.
                    ivBroadcast.setImageResource(R.drawable.anim_broadcast);
                } else {
                    ivBroadcast.setImageResource(R.drawable.anim_broadcast_night);
                }
                startBroadcast();
                break;
            case R.id.tv_comments:
                Intent intent = new Intent();
                // Passes the word's own repo id, not the one read from preferences.
                intent.putExtra("word", word.getWord());
                intent.putExtra("type", "word");
                intent.putExtra("repo_id", word.getRepo_id());
                intent.putExtra("url", "topic/view");
                intent.setClass(getActivity(), TopicBaseViewActivity.class);
                getActivity().startActivity(intent);
                break;
            case R.id.ll_bottom_mark:
                // Marking is blocked only when showMode is 5 and showSearch is true together.
                if (showMode == 5 && showSearch) {
                    CustomToast.show("无法操作");
                    break;
                }
                toggleMark();
                break;

            case R.id.ll_ad:
                // The row is hidden in readArguments when this preference is empty. The word is
                // appended with "&dict_word=", so an action_url of "x?id=1" and the word "apple"
                // give "x?id=1&dict_word=apple".
                String adJson = PrefHelper.getString("word_ad");
                try {
                    JsonObject ad = new JsonObject(new JSONObject(adJson));
                    Utils.startAction(getActivity(), ad.get("action"), ad.get("action_url") + "&dict_word=" + word.getWord(), null, ad);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;

            case R.id.iv_kill:
                if (showMode == 5) {
                    CustomToast.show("无法操作");
                    break;
                }
                // Writes killed = 1 asynchronously; a plain DefaultNullEvent, not sticky, is
                // posted only when at least one row changed.
                word.setKilled(1);
                word.updateAsync(word.getId()).listen(new UpdateOrDeleteCallback() {
                    @Override
                    public void onFinish(int rowsAffected) {
                        if (rowsAffected > 0) {
                            EventBus.getDefault().post(new DefaultNullEvent());
                        } else {
                            CustomToast.show("操作失败");
                        }
                    }
                });
                break;

            case R.id.ll_bottom_report_err:
                // Opens the suggestion action with type 42 and the word as query parameters.
                Utils.startAction(getActivity(), "suggest", "suggest/post?type=42&dict_word=" + word.getWord());
                break;

            case R.id.ll_bottom_share:
                // This local urlHelper shadows the field, so the word-detail request is untouched.
                // The listener passes itself to showShareDialog, so later results come back to it
                // with another type.
                UrlHelper urlHelper = new UrlHelper("share/shareInfo");
                urlHelper.addParam("word", word.getWord());
                HttpHelper httpHelper = new HttpHelper(7, getActivity());
                httpHelper.request(urlHelper, new HttpHelper.HttpListener() {
                    @Override
                    public void onSuccess(JsonObject response, int type) {
                        // Type 7 matches the one given to this HttpHelper and opens the share
                        // dialog; 123456 shows the server message instead.
                        if (type == 7) {
                            Utils.showShareDialog(getActivity(), llBottomShare, response, this, "dict", word.getWord());
                        } else if (type == Utils.TYPE_SHARE_REPORT) {
                            String msg = response.get("msg");
                            CustomToast.show(msg);
                        }
                    }

                    @Override
                    public boolean onFinish(int type) {
                        hideLoading();
                        return false;
                    }

                    @Override
                    public boolean onError(JsonObject response, int type, boolean netError) {
                        return false;
                    }
                });
                break;

            case R.id.ll_bottom_setting:
                // Opens option selection; refreshEvent handles any OptionSettingEvent that arrives
                // later.
                startActivity(new Intent(getActivity(), OptionSelectActivity.class));
                break;

        }
    }

    /**
     * The order matters: viewCreated must be true and urlHelper must exist before lazyLoad, and
     * readArguments must set word and repoId before loadDetail uses them. A pull-to-refresh sets
     * needLoad and runs the same lazy gate.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewCreated = true;
        urlHelper = new UrlHelper("dict/wordDetail");
        readArguments();
        lazyLoad();
        mSwipeLayout.setColorSchemeResources(R.color.color_05c0fd);
        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                needLoad = true;//可以刷新数据
                lazyLoad();
            }
        });
    }

    /**
     * Delivered on the main thread. A new UrlHelper drops earlier parameters, including the
     * "except" value taken from preferences, and uses the event's options instead. loadDetail is
     * called directly, so this reload skips the visibility and needLoad checks, and autoPlay is
     * cleared to keep it silent.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshEvent(OptionSettingEvent event) {
        String options = event.getOptions();
        urlHelper = new UrlHelper("dict/wordDetail");
        urlHelper.addParam("except", options);
        autoPlay = false;
        loadDetail();
    }

}
