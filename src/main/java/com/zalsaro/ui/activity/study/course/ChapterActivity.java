/*
 * Shows one course's chapters as an expandable list and lets the user cache the course for offline
 * use. loadData requests the course JSON, and onDataLoaded binds the header, the empty page, the
 * add/remove button and a new CustomExpandAdapter. It also sets latexUrl, fileName and cacheFile.
 * onDataLoaded must run before any cache action, because startCache walks the adapter and
 * refreshCacheState and the dialogs use cacheFile. A cache run first fetches every child section's
 * JSON through requestSectionData, counting results in the shared counters. When all of them
 * succeed, downloadLatexPackage fetches the package file, with the caching flag guarding each
 * stage. onResume checks the answer database once, and RestoreEvent messages from EventBus drive
 * the prompt to restore answers.
 */
package com.zalsaro.ui.activity.study.course;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalsaro.HSApplication;
import com.zalsaro.R;
import com.zalsaro.adapter.ContainCourseAdapter;
import com.zalsaro.common.CommonActivity;
import com.zalsaro.common.LocalJsonCache;
import com.zalsaro.common.wrapper.AppImageLoader;
import com.zalsaro.database.QuestionAnswerDBHelper;
import com.zalsaro.event.CommenEvent;
import com.zalsaro.network.HttpHelper;
import com.zalsaro.network.HttpQueueHelper;
import com.zalsaro.network.JsonObject;
import com.zalsaro.network.UrlHelper;
import com.zalsaro.pref.ThemePref;
import com.zalsaro.router.HsRouter;
import com.zalsaro.service.QuestionService;
import com.zalsaro.ui.activity.general.FileDownloadActivity;
import com.zalsaro.ui.activity.general.LoginActivity;
import com.zalsaro.ui.activity.general.SuggestionActivity;
import com.zalsaro.ui.activity.general.WebBaseViewActivity;
import com.zalsaro.ui.activity.question.QuestionShowActivity;
import com.zalsaro.util.MyLog;
import com.zalsaro.util.Utils;
import com.zalsaro.widget.CustomDialog;
import com.zalsaro.widget.CustomListView;
import com.zalsaro.widget.CustomToast;
import com.zalsaro.widget.ImageTextView;
import com.umeng.analytics.MobclickAgent;
import com.yolanda.nohttp.Headers;
import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.download.DownloadListener;
import com.yolanda.nohttp.download.DownloadQueue;
import com.yolanda.nohttp.download.DownloadRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 某个课程的章节列表页
 */
public class ChapterActivity extends CommonActivity implements HttpHelper.HttpListener {
    /**
     * Rebuilt on every onDataLoaded from the course's top-level list. startCache reads its groups
     * and children to find every section to fetch.
     */
    private CustomExpandAdapter adapter;
    private ExpandableListView listView;
    private CustomListView favorContainer;
    private GradientDrawable roundButtonBackground;
    private ImageView headerImage;
    private TextView dataCountView, loadingText;
    private ImageView materialOperateIcon;
    private TextView materialOperateText;
    private View cacheLayout, chapterHead;
    private ProgressBar progressBar;
    /**
     * Counters for one cache run, reset by startCache. totalCount is the number of child sections
     * and completedCount the number of finished section fetches. successCount and failCount split
     * those fetches by outcome. The package download starts only once completedCount and
     * successCount have both reached totalCount.
     */
    private int failCount, successCount, completedCount, totalCount;
    /**
     * latexUrl comes from the course JSON. fileName is its last path segment and names both the
     * download target and cacheFile.
     */
    private String topicAction, topicActionUrl, latexUrl, fileName;
    /**
     * Whether this file exists decides if the course counts as cached. refreshCacheState, the
     * cache button's click handler and the cancel and update dialogs all test it or delete it.
     */
    private File cacheFile;
    /**
     * caching stays true from startCache until the run fails, is cancelled or the package
     * finishes. questionDbChecked limits checkRestoreData to one call per activity instance.
     */
    private boolean caching, questionDbChecked;
    private DownloadQueue downloadQueue;
    private int themeId;
    private String courseTitle;
    private JsonObject courseInfo;
    /**
     * headerAdded and favorHeader let repeated onDataLoaded calls reuse the single
     * recommended-course header instead of stacking new ones. They also let it be removed when the
     * favor list comes back empty.
     */
    private boolean headerAdded = false;
    private View favorHeader;
    /**
     * Built once in onCreate from the "url" extra and reused by every later loadData call.
     */
    private UrlHelper requestHelper;
    /**
     * Kept in a field so that a later restore event of another type can dismiss the prompt shown
     * for type 1.
     */
    CustomDialog restoreDialog;

    /**
     * 打开章节内容
     */
    private void openSectionAction(JsonObject section) {
        int questionCount = section.getInt("question_count");
        // A section with questions opens the question screen with its uid, action_url and
        // index_mode. Any other count goes to the section's topic action instead.
        if (questionCount > 0) {
            // 跳转到答题
            Intent intent = new Intent(getActivity(), QuestionShowActivity.class);
            intent.putExtra("uid", section.get("uid"));
            intent.putExtra("url", section.get("action_url"));
            intent.putExtra("index_mode", section.getInt("index_mode"));
            startActivity(intent);
        }
        else {
            // 跳转到话题
            Utils.startAction(this, section.get("topic_action"), section.get("topic_action_url"));
        }
    }

    /**
     * 确认是否取消缓存
     */
    private void confirmCancelCache(final boolean finishActivity) {
        String message = getString(R.string.ask_cancle_question);
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setMessage(message);
        builder.setNegativeButton(R.string.cancel, null);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                // Cancels the section fetches queued for this activity and any package download.
                // It then deletes the file so that a partial download is not shown as a finished
                // cache by refreshCacheState.
                HttpQueueHelper.getInstance().cancelRequests(getActivity());
                if (downloadQueue != null) {
                    downloadQueue.cancelAll();
                }

                if (cacheFile.exists()) {
                    cacheFile.delete();
                }
                caching = false;
                refreshCacheState();
                // finishActivity is true only when this is reached from onBackPressed, so the back
                // press completes only after the user confirms.
                if (finishActivity) {
                    finish();
                }
            }
        });
        builder.create().show();
    }

    /**
     *  确认是否更新缓存
     */
    private void confirmUpdateCache() {
        String message = getString(R.string.ask_update_question);
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setMessage(message);
        builder.setNegativeButton(R.string.cancel, null);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                // 删除缓存的压缩题库
                if (cacheFile.exists()) {
                    cacheFile.delete();
                }

                // The delete must come first: the new run downloads to the same fileName, and
                // refreshCacheState shows the cached label whenever that file exists.
                startCache();
            }
        });
        builder.create().show();
    }

    /**
     *  确认是否下载缓存
     */
    private void confirmDownloadCache() {
        String message = getString(R.string.ask_download_question); //用户点击是否下载题库
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setMessage(message);
        builder.setNegativeButton(R.string.cancel, null);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                dialog.dismiss();
                startCache();
            }
        });
        builder.create().show();
    }

    /**
     * 开始缓存
     * 先下载JSON，再下载LaTeX包
     */
    private void startCache() {
        // Without a network the run never starts, and caching is cleared so the start button shows
        // again.
        if (!Utils.isNetworkAvailable(this)) {
            CustomToast.show(R.string.error);
            caching = false;
            refreshCacheState();
            return;
        }

        failCount = 0;
        completedCount = 0;
        successCount = 0;

        // totalCount is summed over every group before any request is sent, so the progress math
        // and the completion checks compare against the full number. Example: groups with 3, 0 and
        // 4 children give totalCount 7.
        totalCount = 0;
        caching = true;

        int groupCount = adapter.getGroupCount();
        for (int gp = 0; gp < groupCount; gp++) {
            totalCount += adapter.getChildrenCount(gp);
        }

        refreshCacheState();

        // Every child's action_url is fetched. A group marked "single" still counts all of its
        // children here, although getGroupView shows only its first one.
        for (int gp = 0; gp < groupCount; gp++) {
            int childrenCount = adapter.getChildrenCount(gp);
            for (int cp = 0; cp < childrenCount; cp++) {
                UrlHelper helper = new UrlHelper(adapter.getChildItem(gp, cp).get("action_url"), 300);
                requestSectionData(helper);
            }
        }
    }

    /**
     * 刷新缓存状态
     */
    private void refreshCacheState() {
        // The three blocks run in order and a later block overrides an earlier one. Caching shows
        // the progress bar, not caching shows the start button, and an existing cacheFile replaces
        // both with the cached label, even while caching is still true.
        LinearLayout progressLayout = (LinearLayout) findViewById(R.id.progress_layout);

        TextView startCache = (TextView) findViewById(R.id.start_cache);
        TextView dataCached = (TextView) findViewById(R.id.data_cached);

        if (caching) {
            dataCached.setVisibility(View.GONE);
            startCache.setVisibility(View.GONE);
            progressLayout.setVisibility(View.VISIBLE);
        }

        if (!caching) {
            dataCached.setVisibility(View.GONE);
            startCache.setVisibility(View.VISIBLE);
            progressLayout.setVisibility(View.GONE);
            // 未在缓存时，隐藏缓存按钮下方的文字提示
            loadingText.setVisibility(View.GONE);
        }

        if (cacheFile.exists()) {
            dataCached.setVisibility(View.VISIBLE);
            startCache.setVisibility(View.GONE);
            progressLayout.setVisibility(View.GONE);
            loadingText.setVisibility(View.GONE);
        }
    }

    /**
     * 下载题库包
     */
    private void downloadLatexPackage() {
        // This is the second stage of a run. Without a network the run ends here with a toast, and
        // without storage it ends silently; both paths clear caching.
        if (!Utils.isNetworkAvailable(ChapterActivity.this)) {
            successCount = -1;
            failCount = -1;
            CustomToast.show(R.string.error);
            
            caching = false;
            refreshCacheState();
            return;
        }

        if (!Utils.isStorageAvailable()) {
            caching = false;
            refreshCacheState();
            return;
        }

        refreshCacheState();

        // 用NoHttp下载题库包
        DownloadRequest request =
                NoHttp.createDownloadRequest(Utils.getFullUrl(latexUrl), Utils.getCachePath(), fileName, true, true);
        // One queue is created on the first run and reused. confirmCancelCache cancels through
        // this field, so it refers to the latest download.
        if (downloadQueue == null) {
            downloadQueue = NoHttp.newDownloadQueue();
        }

        // The request is queued with what code 0. Its callbacks drive the second half of the
        // progress bar and end the run.
        downloadQueue.add(0, request, new DownloadListener() {
            @Override
            public void onDownloadError(int what, Exception exception) {
                CustomToast.show("缓存失败，请重试！");
                caching = false;
                refreshCacheState();
            }

            @Override
            public void onStart(int what, boolean isResume, long rangeSize,
                                Headers responseHeaders, long allCount) {

            }

            @Override
            public void onProgress(int what, int progress, long fileCount) {
                // The section stage fills 0 to 50 and the package fills 50 to 100. Example:
                // totalCount 8 and completedCount 8 give 50, and a package progress of 40 adds 20,
                // for 70.
                progressBar.setProgress((int) (completedCount * 1.0 / totalCount * 50) + progress / 2); //更新进度条
            }

            @Override
            public void onFinish(int what, String filePath) {
                onCacheDownloaded();
                caching = false;
                refreshCacheState();

                // A .zip package is extracted into the cache directory after caching is marked
                // done. The zip is not removed here, so cacheFile still exists and the course
                // stays marked as cached.
                if (filePath.endsWith(".zip")) {
                    Utils.unzip(new File(filePath), Utils.getCachePath());
                }
            }

            @Override
            public void onCancel(int what) {
                // Only the flag is cleared here; confirmCancelCache refreshes the views itself
                // after cancelling.
                caching = false;
            }
        });
    }

    /**
     * Runs once per instance from onResume. If the answers query returns at least one row, it only
     * logs; if the query is empty or null, QuestionService is started. The cursor is closed on
     * both paths.
     */
    private void checkRestoreData() {
        questionDbChecked = true;

        Cursor cursor = QuestionAnswerDBHelper.getInstance(HSApplication.getAppContext()).queryAnswers();

        if (cursor != null && cursor.moveToNext()) {
            MyLog.log("ChapterActivity", "有数据");
        } else {
            QuestionService.start(this, true);
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.chapter_view;
    }

    /**
     * Inflates one row for a section. A tap on the row goes through openSectionAction, the topic
     * entry goes straight to the section's topic action, and the download icon opens
     * FileDownloadActivity with file_url. isChild indents the row by margin_normal, which sets
     * child rows apart from a "single" group's own row.
     */
    @SuppressLint("InflateParams")
    public View createSectionView(final JsonObject section, boolean isChild) {
        View sectionView = getInflater().inflate(R.layout.list_line_section, null, false);
        TextView titleView = (TextView) sectionView.findViewById(R.id.title);
        titleView.setText(section.get("title"));

        TextView countView = (TextView) sectionView.findViewById(R.id.count);
        View downloadView = sectionView.findViewById(R.id.iv_download);
        int questionCount = section.getInt("question_count");

        // A positive count is rendered as HTML from the show_material_count format and styled as a
        // tag whose background and text color follow the day or night theme. Otherwise a plain
        // hint is shown with a transparent background.
        if (questionCount > 0) {
            String fromHtml = String.format(getString(R.string.show_material_count), questionCount);
            countView.setText(Html.fromHtml(fromHtml));
            int countId = ThemePref.isDayTheme(this) ? R.drawable.stroke_corner_common_bg
                    : R.drawable.stroke_corner_common_bg_night;
            int countTextId = ThemePref.isDayTheme(this) ? R.color.material_question_count_color
                    : R.color.clickable_color_night;
            Utils.setTagStyle(this, countView, countId, getResources().getColor(countTextId), false);
        }
        else {
            countView.setText(R.string.section_no_question_hint);
            countView.setBackgroundColor(Color.TRANSPARENT);
        }

        // 话题入口
        ImageTextView topicView = (ImageTextView) sectionView.findViewById(R.id.topic);
        String content = section.get("topic_info");
        topicView.setStyle(R.drawable.material_topic, content, R.color.text_color_note, 0);
        topicView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               Utils.startAction(ChapterActivity.this, section.get("topic_action"), section.get("topic_action_url"));
            }
        });

        final String fileUrl = section.get("file_url");
        // The icon shows only when file_url is non-empty. The click listener below is attached
        // either way, but it cannot be reached while the icon is hidden.
        if (TextUtils.isEmpty(fileUrl)) {
            downloadView.setVisibility(View.GONE);
        }
        else {
            downloadView.setVisibility(View.VISIBLE);
        }

        // 跳转到文件下载
        downloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), FileDownloadActivity.class);
                intent.putExtra("url", fileUrl);
                startActivity(intent);
            }
        });

        sectionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSectionAction(section);
            }
        });

        if (isChild) {
            sectionView.setPadding(getResources().getDimensionPixelSize(R.dimen.margin_normal), 0, 0, 0);
        }
        return sectionView;
    }

    @Override
    public void onSuccess(JsonObject json, int what) {
        // Dispatches on the request code. Code 1 is one section fetch in a cache run, codes 2 and
        // 3 are the add and remove replies, and any other code carries the course JSON itself.
        if (what == 1) {
            successCount++;
            // The completion check passes only once completedCount has reached totalCount. The
            // package download then starts if every section succeeded and the run is still active;
            // otherwise a toast reports how many sections failed.
            if (completedCount >= totalCount) {
                if (successCount >= totalCount) {
                    // 下载数据包
                    if (caching) {
                        downloadLatexPackage();
                    }
                }
                else {
                    CustomToast.show("缓存完毕，失败" + failCount + "个，请重试");
                }

                refreshCacheState();
            }
        }
        else if (what == 3) {
            CustomToast.show(json.get("msg"));
            // Code 3 is the remove reply. The flag is cleared, the button returns to the add icon
            // and label, and a CommenEvent with code 49 is posted to other EventBus subscribers.
            courseInfo.put("is_attention", 0);
            materialOperateIcon.setImageResource(R.drawable.ic_add_icon);
            materialOperateText.setText("添加资料");
            EventBus.getDefault().post(new CommenEvent<>(49));
        }
        else if (what == 2) {
            // Code 2 is the add reply and mirrors the branch above, setting the flag to 1 and
            // showing the remove icon and label.
            CustomToast.show(json.get("msg"));
            courseInfo.put("is_attention", 1);
            materialOperateIcon.setImageResource(R.drawable.question_delete);
            materialOperateText.setText("移除资料");
            EventBus.getDefault().post(new CommenEvent<>(49));
        }
        else {
           onDataLoaded(json);
        }
    }

    @Override
    public boolean onFinish(int what) {
        // Runs for every request code and hides the loading indicator. For section fetches it also
        // advances completedCount and the first half of the bar. Example: 3 of 12 done gives 3/12
        // × 50 = 12.5, truncated to 12.
        hideLoading();
        if (what == 1) {
            completedCount++;
            progressBar.setProgress((int) (completedCount * 1.0 / totalCount * 50));
        }

        return false;
    }

    @Override
    public boolean onError(JsonObject json, int what, boolean netError) {
        if (what == 1) {
            // A failed section is counted, then the same completion check as in onSuccess runs.
            // Once all sections have reported, any failure leaves successCount below totalCount,
            // so the failure toast shows instead of the package download.
            failCount++;
            if (completedCount >= totalCount) {
                if (successCount >= totalCount) {
                    // 下载数据包
                    if (caching) {
                        downloadLatexPackage();
                    }
                }
                else {
                    CustomToast.show("缓存完毕，失败" + failCount + "个，请重试");
                }

                refreshCacheState();
            }

            // true goes back to HttpHelper only for section fetches; every other code returns
            // false.
            return true;
        }

        return false;
    }

    /**
     * @return 当前activity
     */
    @Override
    public Activity getActivity() {
        return this;
    }

    /**
     * 绑定章节数据
     */
    @Override
    public void onDataLoaded(final JsonObject json) {
        // courseInfo and json are the same object. The is_attention writes in onSuccess are
        // therefore seen by the listeners bound below.
        courseInfo = json;

        /********页面顶部********/
        int headerId =  R.layout.item_recommend_course;
        // When the header is already in the list, the same view is reused and only its
        // favorContainer is rebound, so no second header is added.
        View header = headerAdded ? favorHeader : LayoutInflater.from(this).inflate(headerId, null);
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        header.setLayoutParams(layoutParams);
        favorContainer = (CustomListView) header.findViewById(R.id.clv_favor_container);
        favorContainer.setFocusable(false);

        // May be null when the JSON has no favor list; it is checked before binding below.
        final ArrayList<JsonObject> favors = (ArrayList<JsonObject>) json.getList("favor");
        courseTitle = json.get("title");
        String summary = json.get("summary");
        String image = json.get("image");
        /********课程页面属性设置********/
        TextView titleView = (TextView) chapterHead.findViewById(R.id.text_title);
        ImageView imageView = (ImageView) chapterHead.findViewById(R.id.book_image);
        TextView numberView = (TextView) chapterHead.findViewById(R.id.text_number);
        Button settingButton = (Button) chapterHead.findViewById(R.id.button_setting);
        TextView tvSuggest = (TextView) chapterHead.findViewById(R.id.tv_chapter_head_suggest);
        tvSuggest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("hint", json.get("suggest"));
                HsRouter.with(getActivity())
                        .to(SuggestionActivity.class)
                        .putExtra("message", hashMap)
                        .putExtra("type", "68")
                        .putExtra("refer_id", json.get("uid"))
                        .start();
            }
        });
        /********pdf********/
        final JsonObject pdfView = json.getJsonObject("pdf_view");
        // With a pdf_view object, the head button opens its action with the course title in a
        // Bundle and takes its label from pdf_view's title. Without one, the button keeps the
        // label set in onCreate and opens a tip dialog that links to the suggestion screen.
        if (pdfView != null) {
            settingButton.setVisibility(View.VISIBLE);
            settingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("title", courseTitle);
                    Utils.startAction(getActivity(), pdfView.get("action"), pdfView.get("action_url"), bundle, null);
                }
            });
            settingButton.setText(pdfView.get("title"));
        } else {
            settingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    View tipView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_chapter_tip, null);
                    final CustomDialog dialog = new CustomDialog.Builder(getActivity())
                            .create(tipView);
                    dialog.show();
                    TextView tvTip = (TextView) tipView.findViewById(R.id.tv_chapter_suggest);
                    tvTip.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            HashMap<String, String> hashMap = new HashMap<>();
                            hashMap.put("hint", json.get("suggest"));
                            HsRouter.with(getActivity())
                                    .to(SuggestionActivity.class)
                                    .putExtra("message", hashMap)
                                    .putExtra("type", "68")
                                    .putExtra("refer_id", json.get("uid"))
                                    .start();
                            dialog.dismiss();
                        }
                    });
                    Window window = dialog.getWindow();
                    if (window != null) {
                        WindowManager.LayoutParams lp = window.getAttributes();
                        // The tip dialog's window is read after show() and set to three quarters
                        // of the screen width.
                        lp.width = HSApplication.getScreenWidth() * 3 / 4;
                        window.setAttributes(lp);
                    }
                }
            });
        }

        Button button = (Button) chapterHead.findViewById(R.id.button_questions);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.startAction(ChapterActivity.this, json.get("topic_action"), json.get("topic_action_url"));
            }
        });

        // The screen title and head title are replaced only by a non-empty course title; otherwise
        // the title set in onCreate stays.
        if (!TextUtils.isEmpty(courseTitle)) {
            setTitle(courseTitle);
            titleView.setText(json.get("title"));
        }

        if (!TextUtils.isEmpty(summary)) {
            numberView.setText(summary);
        }

        if (!TextUtils.isEmpty(image)) {
            AppImageLoader.loadImageWithPlaceholder(this, imageView, image, R.drawable.material_fail);
        }

        topicAction = json.get("topic_action");
        topicActionUrl = json.get("topic_action_url");
        latexUrl = json.get("latex_url");

        // fileName is the text after the last slash, so "a/b/pkg.zip" gives "pkg.zip". With no
        // slash, lastIndexOf returns -1 and the whole string is used. cacheFile joins it to the
        // cache path by plain concatenation, with no separator added.
        fileName = latexUrl.substring(latexUrl.lastIndexOf("/") + 1);
        cacheFile = new File(Utils.getCachePath() + fileName);

        String notice = json.get("notice");
        List<JsonObject> sections = json.getList();

        // The cache control shows only when the course has a package URL and no notice text.
        boolean hasQuestions = !TextUtils.isEmpty(latexUrl) && TextUtils.isEmpty(notice);
        cacheLayout.setVisibility(hasQuestions ? View.VISIBLE : View.GONE);

        // Each load replaces the adapter, so a later startCache counts and fetches the sections of
        // the latest response.
        adapter = new CustomExpandAdapter(json.getList());
        // 推荐课程
        if (favors != null && favors.size() > 0) {
            // 绑定推荐课程数据
            ContainCourseAdapter favorCourseAdapter = new ContainCourseAdapter(this, favors);
            favorContainer.setAdapter(favorCourseAdapter);
            //headerView 添加到ListView中
            if (!headerAdded) {
                // addHeaderView runs only the first time favors appear. Later loads only swap the
                // adapter on the reused favorContainer.
                listView.addHeaderView(header,null, false);
                favorHeader = header;
                headerAdded = true;
            }
        } else {
            if (headerAdded) {
                // Here header is favorHeader, because headerAdded chose the reused view at the top
                // of this method.
                listView.removeHeaderView(header);
                headerAdded = false;
            }
        }

        // Header changes are made before setAdapter, which older Android ListView versions require
        // for addHeaderView.
        listView.setAdapter(adapter);

        // 设置没有数据时的空页面
        View emptyView = findViewById(R.id.empty_chapter);
        if (!ThemePref.isDayTheme(this)) {
            emptyView.setBackgroundColor(Utils.getColor(R.color.background_night));
        } else {
            emptyView.setBackgroundColor(Utils.getColor(R.color.white));
        }
        ImageView emptyImage = (ImageView) emptyView.findViewById(R.id.iv_empty_icon);
        emptyImage.setImageResource(R.drawable.ic_chaper_default_empty);
        TextView emptyText = (TextView) emptyView.findViewById(R.id.tv_empty_tip);
        Button emptyButton = (Button) emptyView.findViewById(R.id.btn_action_empty);

        // The empty page shows the HTML hint. When pdf_view exists, tapping that text also opens
        // the pdf action.
        emptyText.setText(json.getHtml("hint"));
        if (pdfView != null) {
            emptyText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("title", courseTitle);
                    Utils.startAction(getActivity(), pdfView.get("action"), pdfView.get("action_url"), bundle, null);
                }
            });
        }
        listView.setEmptyView(emptyView);
        // With no sections, the content panel is hidden and the empty page offers a feedback
        // button to the suggestion screen. Otherwise the head's questions button is shown and the
        // feedback button is hidden.
        if (sections.size() == 0) {
            mContentPanel.setVisibility(View.GONE);
            emptyButton.setVisibility(View.VISIBLE);
            emptyButton.setText("反馈加速建设");
            emptyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HashMap<String, String> hashMap = new HashMap<>();
                    hashMap.put("hint", json.get("suggest"));
                    HsRouter.with(getActivity())
                            .to(SuggestionActivity.class)
                            .putExtra("message", hashMap)
                            .putExtra("type", "68")
                            .putExtra("refer_id", json.get("uid"))
                            .start();
                }
            });
        } else {
            button.setVisibility(View.VISIBLE);
            mContentPanel.setVisibility(View.VISIBLE);
            emptyButton.setVisibility(View.GONE);
        }
        // Label and icon show is_attention as it is at bind time; onSuccess updates both after
        // each toggle.
        materialOperateText.setText(json.getBool("is_attention") ? "移除资料" : "添加资料");
        materialOperateIcon.setImageResource(json.getBool("is_attention") ?
                R.drawable.question_delete : R.drawable.ic_add_icon);
        findViewById(R.id.ll_material_opterate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLoading();
                // is_attention is read at click time, so the request matches the latest state
                // written by onSuccess.
                if (json.getBool("is_attention")) {
                    // Removal sends material_ids and goes out as code 3, while adding sends
                    // material_id and goes out as code 2. Each code routes its reply to the
                    // matching onSuccess branch.
                    UrlHelper urlHelper = new UrlHelper("material/delAttention");
                    urlHelper.addParam("material_ids", json.get("uid"));
                    new HttpHelper(3, getActivity()).request(urlHelper, ChapterActivity.this);
                } else {
                    UrlHelper urlHelper = new UrlHelper("material/setAttention");
                    urlHelper.addParam("material_id", json.get("uid"));
                    new HttpHelper(2, getActivity()).request(urlHelper, ChapterActivity.this);
                }
            }
        });
        // Run last, because cacheFile was only just assigned above.
        refreshCacheState();
    }

    public void requestSectionData(UrlHelper helper) {
        // Called for each section by startCache. A local copy that is non-empty and not expired
        // counts as an immediate success without a network request.
        LocalJsonCache.CacheData cacheData = LocalJsonCache.get(helper);
        JsonObject cacheJson = new JsonObject(cacheData.getData());

        if (cacheJson.length() > 0 && !cacheData.isExpired()) {
            //设置数据版本号
            helper.addParam("data_ver", cacheJson.get("data_ver"));
            // The pre-increment makes the progress include this section. Example: totalCount 4 and
            // completedCount 1 before the call give 2/4 × 50 = 25.
            progressBar.setProgress((int) (++completedCount * 1.0 / totalCount * 50));
            successCount++;

            // No network callback will arrive for a section served from the local copy, so the
            // completion check must run here too, in case this was the last section.
            if (completedCount >= totalCount) {
                if (successCount >= totalCount) {
                    downloadLatexPackage();
                }
                else {
                    CustomToast.show("缓存完毕，失败" + failCount + "个，请重试");
                }

                refreshCacheState();
            }
            return;
        }
        // Otherwise a real request is sent as code 1, and its onSuccess, onError and onFinish
        // calls update the counters.
        new HttpHelper(1, getActivity()).request(helper, this);
    }

    //首次进入时设置数据版本号为零
    @Override
    public void loadData(boolean isFirstIn) {
        super.loadData(isFirstIn);
        if (isFirstIn) {
            requestHelper.addParam("data_ver", 0);
        }
        // This HttpHelper is built without a what code, so its response goes to the last branch of
        // onSuccess.
        new HttpHelper(this).request(requestHelper, this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The id is stored so onResume can detect a theme change. Android applies a theme only to
        // views inflated after setTheme, so it is called before super.onCreate.
        themeId = ThemePref.getThemeId(this);
        setTheme(themeId);
        super.onCreate(savedInstanceState);
        // Registration for onHandleRestoreEvent, matched by the unregister call in onDestroy.
        EventBus.getDefault().register(this);
        setTitle("章节列表");
        setRightButton(R.drawable.ic_mine_setting, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ChapterActivity.this, ChapterSettingActivity.class);
                startActivity(intent);
            }
        });

        headerImage = (ImageView) findViewById(R.id.imag);
        dataCountView = (TextView) findViewById(R.id.data_count);
        dataCountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // topicAction and topicActionUrl are filled in by onDataLoaded, so the handler
                // reads them at click time.
                Utils.startAction(ChapterActivity.this, topicAction, topicActionUrl);

            }
        });
        dataCountView.setVisibility(View.GONE);
        materialOperateIcon = (ImageView) findViewById(R.id.iv_material_operate);
        materialOperateText = (TextView) findViewById(R.id.tv_material_operate);
        listView = (ExpandableListView) findViewById(R.id.list);
        LinearLayout linear = (LinearLayout) findViewById(R.id.getcolor);
        // This drawable is tinted for the current theme and used as the background of both head
        // buttons below.
        roundButtonBackground = (GradientDrawable) getResources().getDrawable(R.drawable.round_button);

        if (!ThemePref.isDayTheme(this)) {
            roundButtonBackground.setColor(Utils.getColor(R.color.background_night));
        } else {
            roundButtonBackground.setColor(Utils.getColor(R.color.white));
        }

        listView.setGroupIndicator(null);
        chapterHead = this.findViewById(R.id.chapter_head);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        loadingText = (TextView) findViewById(R.id.tv_loadingIamge);
        cacheLayout = findViewById(R.id.layout_cache);
        cacheLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Caching requires login. A logged-in tap then branches: a running cache gets the
                // cancel prompt, an existing file gets the update prompt, and anything else gets
                // the download prompt.
                if (!HSApplication.isLogin()) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                    return;
                }

                if (caching) {
                    confirmCancelCache(false);
                }
                else if (cacheFile.exists()) {
                    confirmUpdateCache();
                }
                else {
                    confirmDownloadCache();
                }
            }
        });
        // 课程head顶部
        Button settingButton = (Button) chapterHead.findViewById(R.id.button_setting);
        TextView textView = (TextView) chapterHead.findViewById(R.id.tv_chapter_title);
        GradientDrawable gradientDrawable = (GradientDrawable) getResources().getDrawable(R.drawable.shape_right_left_white);
        gradientDrawable.setColor(Utils.getColor(!ThemePref.isDayTheme(this) ? R.color.background_night : R.color.white));
        textView.setBackground(gradientDrawable);
        settingButton.setBackground(roundButtonBackground);
        // A default label, which onDataLoaded replaces with pdf_view's title when one is present.
        settingButton.setText("课后答案");
        Button button = (Button) chapterHead.findViewById(R.id.button_questions);
        button.setBackground(roundButtonBackground);

        requestHelper = new UrlHelper(getIntent().getStringExtra("url"), 300);
        // Passing true makes loadData send data_ver 0 on this first load.
        loadData(true);


        // 列表滚动到顶部时才允许下拉刷新
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                final boolean enable;
                // canScrollVertically(-1) is false only when the list is at its top, and only then
                // is pull-to-refresh enabled.
                if (!view.canScrollVertically(-1)) {
                    enable = true;
                } else {
                    enable = false;
                }
                refreshLayout.setEnabled(enable);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Stops any package download still running so its callbacks do not touch the views of a
        // destroyed activity.
        if (downloadQueue != null) {
            downloadQueue.stop();
        }
    }

    @Subscribe
    public void onHandleRestoreEvent(QuestionService.RestoreEvent event) {
        if (event != null) {
            // Type 1 shows a non-cancelable prompt whose confirm button calls
            // ChapterSettingActivity.restoreAnswers. Any other type closes a prompt shown earlier,
            // if one exists.
            switch (event.getType()) {
                case 1:
                    restoreDialog = new CustomDialog.Builder(this).setCancelable(false)
                            .setMessage("检测到有答题记录，是否恢复？")
                            .setNegativeButton("取消", null)
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ChapterSettingActivity.restoreAnswers(ChapterActivity.this);
                                }
                            })
                            .create();
                    restoreDialog.show();
                    break;
                default:
                    if (restoreDialog != null) {
                        restoreDialog.dismiss();
                    }
                    break;
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ChapterActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("ChapterActivity");
        MobclickAgent.onResume(this);

        // checkRestoreData runs before the theme check, so it still happens on the pass that ends
        // in recreate.
        if (!questionDbChecked) {
            checkRestoreData();
        }

        // A theme change made while this screen was hidden is applied by recreating the activity,
        // which runs onCreate again with the new theme id.
        if (ThemePref.getThemeId(this) != themeId) {
            recreate();
            return;
        }
    }

    @Override
    public void onBackPressed() {
        // During a run, back asks for confirmation first; confirming cancels the run and then
        // finishes the activity.
        if (caching) {
            confirmCancelCache(true); //用户点击取消缓存
        }else {
            super.onBackPressed();
        }
    }

    /**
     * Groups are the course's top-level list, and each group's getList() returns its child
     * sections. Row views come from createSectionView or the chapter layout.
     */
    public class CustomExpandAdapter extends BaseExpandableListAdapter {
        private List<JsonObject> sections;

        public CustomExpandAdapter(List<JsonObject> sections) {
            this.sections = sections;
        }

        public JsonObject getGroupItem(int i) {
            return sections.get(i);
        }

        public JsonObject getChildItem(int i, int j) {
            return getGroupItem(i).getList().get(j);
        }

        @Override
        public Object getChild(int i, int j) {
            return getChildItem(i, j);
        }

        @Override
        public long getChildId(int i, int j) {
            // Ids are only positions within a group; hasStableIds returns false accordingly.
            return j;
        }

        @Override
        public View getChildView(int i, int j, boolean isLastChild, View view, ViewGroup viewGroup) {
            // The recycled view passed in is ignored, and every call builds a new row.
            return createSectionView(getChildItem(i, j), true);
        }

        @Override
        public int getChildrenCount(int i) {
            return getGroupItem(i).getList().size();
        }

        @Override
        public Object getGroup(int i) {
            return getGroupItem(i);
        }

        @Override
        public int getGroupCount() {
            // A null section list yields zero groups.
            return sections == null ? 0 : sections.size();
        }

        @Override
        public long getGroupId(int i) {
            return i;
        }

        @Override
        public View getGroupView(int i, boolean isExpanded, View view, ViewGroup viewGroup) {
            JsonObject section = getGroupItem(i);
            // A "single" group is drawn as its first section's row, with no chapter header or
            // arrow. A single group with an empty list falls through to the normal chapter row.
            boolean isSingle = section.getBool("single");
            if (isSingle) {
                List<JsonObject> list = section.getList();
                if (list.size() > 0) {
                    return createSectionView(list.get(0), false);
                }
            }

            View chapterView = getInflater().inflate(R.layout.list_line_chapter, viewGroup, false);
            TextView titleView = (TextView) chapterView.findViewById(R.id.title);
            titleView.setText(section.get("title"));
            ImageView expandArrow = (ImageView) chapterView.findViewById(R.id.expanded);
            // The arrow picks the close image when the group is expanded and the open image when
            // it is collapsed.
            expandArrow.setBackgroundResource(isExpanded ? R.drawable.arrow_close_gray : R.drawable.arrow_open_gray);

            final String url = section.get("url");
            // A group with a url becomes a link to WebBaseViewActivity, and its arrow is hidden.
            if (!TextUtils.isEmpty(url)) {
                expandArrow.setVisibility(View.GONE);
                chapterView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), WebBaseViewActivity.class);
                        intent.putExtra("url", url);
                        startActivity(intent);
                    }
                });
            }

            return chapterView;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int i, int j) {
            return true;
        }
    }
}
