/*
 * Runs a timed exam paper: loadData requests the paper (HttpHelper flag 1), and onDataLoaded turns
 * each top-level list item into a pager page plus, for questions, an ExamPageInfo. A countdown
 * runs unless the paper already has a correction result. Answers, the remaining time and the last
 * page are kept in ExamPageData rows keyed by paper id and restored on the next load. EventBus
 * events jump to a page (25), share a photo answer (34) or submit (32). submitExam posts the
 * answers (flag 2), and onSuccess then stops the timer, deletes the saved rows and shows the
 * result in the exam card popup.
 */
package com.zalsaro.ui.activity.question;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.zalsaro.R;
import com.zalsaro.adapter.CustomFragmentStateAdapter;
import com.zalsaro.common.CommonActivity;
import com.zalsaro.database.ExamPageData;
import com.zalsaro.entity.bean.ExamPageInfo;
import com.zalsaro.event.CommenEvent;
import com.zalsaro.manager.QuestionParseIml;
import com.zalsaro.network.HttpHelper;
import com.zalsaro.network.JsonObject;
import com.zalsaro.network.UrlHelper;
import com.zalsaro.ui.fragment.ExamPageFragment;
import com.zalsaro.ui.fragment.QuestionDescirbeFragment;
import com.zalsaro.util.DateUtils;
import com.zalsaro.util.HsCountDownTimer;
import com.zalsaro.util.MyLog;
import com.zalsaro.util.Utils;
import com.zalsaro.widget.CustomDialog;
import com.zalsaro.widget.CustomToast;
import com.zalsaro.widget.ExamCardPop;
import com.zalsaro.widget.ImageTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * As the HttpListener, onSuccess gets flag 1 for the paper load started in loadData and flag 2 for
 * the submit started in submitExam.
 */
public class ExamActivity extends CommonActivity implements HttpHelper.HttpListener {
    //viewpager 适配器
    private CustomFragmentStateAdapter pagerAdapter;
    //url帮助类
    private UrlHelper urlHelper;
    //试卷id
    private String paperId;
    //试卷数据
    private JsonObject examData;
    //提交答案返回的数据
    private JsonObject submitResult;
    //fragment集合
    private List<Fragment> fragments;
    //返回按钮
    @BindView(R.id.iv_back_common)
    ImageView mIvBackCommon;
    //页面标题
    @BindView(R.id.tv_title_common)
    TextView mTvTitleCommon;
    //答题卡按钮
    @BindView(R.id.itv_exam_card)
    ImageTextView mItvExamCard;
    //答题时间及暂停
    @BindView(R.id.itv_exam_time)
    ImageTextView mItvExamTime;
    //viewpager
    @BindView(R.id.vp_exam_swiper)
    ViewPager mVpExamSwiper;
    //保存每一页的信息
    private List<ExamPageInfo> pageInfos;
    //试卷列表每一项对应的viewpager位置，即它之前已建好的页数
    private final List<Integer> pagerPositions = new ArrayList<>();
    //记录考试的考试时间
    private HsCountDownTimer countDownTimer;
    //时间改变回调
    private HsCountDownTimer.CountDown countDownListener;
    //bind
    private Unbinder unbinder;
    //答题卡
    private ExamCardPop examCardPop;
    //批改结果数据
    private JsonObject correctResult;
    //提示对话框是否显示
    private boolean dialogShowing;
    //批改状态
    private int correctStatus;
    //定时器是否暂停
    private boolean timerPaused;
    /**
     * Raw "is_mark" value from the opening url, handed unchanged to the exam card popup on each
     * card click.
     */
    private String isMark;


    //返回数据
    private JsonObject paperData;

    private void onPaperReceived(JsonObject paper) {

    }

    /**
     * Reads the "url" intent extra and parses its query params. paperId starts as "appraise_id"
     * here, and onDataLoaded later overwrites it with the response's value. loadData(true) then
     * requests with data_ver 0.
     */
    private void initData() {
        pageInfos = new ArrayList<>();
        //打开当前界面需要的数据
        String url = getIntent().getStringExtra("url");
        //将url字符拆分
        urlHelper = new UrlHelper(url);
        Map<String, String> map = urlHelper.getParams();
        paperId = map.get("appraise_id");
        isMark = map.get("is_mark");
        loadData(true);
    }

    private void initViewPager() {
        //设置预加载的条目
        mVpExamSwiper.setOffscreenPageLimit(2);
        fragments = new ArrayList<>();
        mVpExamSwiper.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // The adapter is built from this same list, so a pager position indexes fragments
                // directly.
                Fragment fragment = fragments.get(i);
                View view = fragment.getView();
                if (view != null) {
                    view.requestLayout();
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
                MyLog.log("vp", i + "");
            }
        });

    }

    private void initViews() {
        mIvBackCommon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mTvTitleCommon.setText("测评");
        mItvExamCard.setStyle(R.drawable.ic_exam_card, "答题卡", R.color.white, 0);
        mItvExamTime.setStyle(R.drawable.ic_exam_time, "00:00:00", R.color.white, 0);
        mItvExamTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausing cancels the running timer. Continue later builds a new timer from
                // getMillisLeft instead of resuming this one.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                    //弹出对话框，暂停定时器
                    final View customView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_exam_wait, null);
                    TextView tvContinue = (TextView) customView.findViewById(R.id.tv_continue_exam);
                    final TextView tvStatus = (TextView) customView.findViewById(R.id.tv_status_exam);
                    if (pageInfos != null) {
                        // Counts the answered pages synchronously before the dialog is shown, e.g.
                        // 10 pages with 4 answered shows "共10题，已答4题".
                        Observable.from(pageInfos).filter(new Func1<ExamPageInfo, Boolean>() {
                            @Override
                            public Boolean call(ExamPageInfo examPageInfo) {
                                return examPageInfo.isHasSolute();
                            }
                        }).count().subscribe(new Action1<Integer>() {
                            @Override
                            public void call(Integer integer) {
                                tvStatus.setText(String.valueOf("共" + pageInfos.size() + "题，已答" + integer + "题"));
                            }
                        });
                    }
                    final CustomDialog waitDialog = new CustomDialog.Builder(getActivity())
                            .setCancelable(false)
                            .create(customView);
                    waitDialog.show();
                    // While true, onResume leaves the timer stopped, so only the Continue button
                    // restarts it.
                    dialogShowing = true;
                    // The size is applied after show(), fixing the dialog at 287×182 dp converted
                    // to pixels.
                    WindowManager.LayoutParams params = waitDialog.getWindow().getAttributes();
                    params.height = Utils.dp2px(getActivity(), 182f);
                    params.width = Utils.dp2px(getActivity(), 287f);
                    waitDialog.getWindow().setAttributes(params);
                    //对话框继续按钮事件
                    tvContinue.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (countDownTimer != null) {
                                long millisLeft = countDownTimer.getMillisLeft();
                                // The new timer starts from the time left, e.g. 1,500,000 ms
                                // resumes at 25:00. The shared listener is reattached so ticks
                                // keep updating the label.
                                countDownTimer = new HsCountDownTimer(millisLeft, 1000);
                                countDownTimer.start();
                                timerPaused = false;
                                countDownTimer.setCountDown(countDownListener);
                            }
                            waitDialog.dismiss();
                            dialogShowing = false;
                        }
                    });
                }
            }
        });
        // Built once here and reused by the card button, changePage and the submit result in
        // onSuccess.
        examCardPop = new ExamCardPop(getActivity());

    }

    //倒计时到了的对话框
    private void showTimeUpDialog() {
        // Not cancelable, and its only button submits, so once time is up the user can only hand
        // in the paper.
        new CustomDialog.Builder(getActivity())
                .setPositiveButton("提交试卷", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        submitExam();
                    }
                })
                .setMessage("考试时间已到，请交卷！")
                .setGravity(Gravity.CENTER)
                .setCancelable(false)
                .create().show();
    }


    /**
     * Needs pageInfos, pagerPositions and the adapter from onDataLoaded. First, each saved row
     * with hasSolute 1 marks the ExamPageInfo whose questionIndex equals the row's pageIndex and
     * copies its answer and image fields. Then the saved quit page uid is matched against the
     * paper list, and that list index is turned into the pager item to open.
     */
    private void restoreAnswers() {
        List<ExamPageData> datas
                = DataSupport.where("paperid=?", paperId).find(ExamPageData.class);
        //先还原上次答题纪录
        if (datas != null && datas.size() > 0) {
            Observable.from(datas)
                    .forEach(new Action1<ExamPageData>() {
                        @Override
                        public void call(final ExamPageData examPageData) {
                            Observable.from(pageInfos)
                                    .filter(new Func1<ExamPageInfo, Boolean>() {
                                        @Override
                                        public Boolean call(ExamPageInfo examPageInfo) {
                                            // A row's pageIndex holds the list index
                                            // (questionIndex) written by changePage, not the
                                            // 1-based question page number.
                                            return examPageData.getPageIndex() == examPageInfo.getQuestionIndex()
                                                    && examPageData.getHasSolute() == 1;
                                        }
                                    }).subscribe(new Action1<ExamPageInfo>() {
                                @Override
                                public void call(ExamPageInfo examPageInfo) {
                                    examPageInfo.setHasSolute(true)
                                            .setCheckAnswer(examPageData.getCheckAnswer())
                                            .setCommitImgPath(examPageData.getCommitPath())
                                            .setCommitImgAttachName(examPageData.getAttachName());
                                }
                            });
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            CustomToast.show("初始化答题记录失败");
                        }
                    });
            //上次进入到那一题
            Observable.from(datas)
                    .filter(new Func1<ExamPageData, Boolean>() {
                        @Override
                        public Boolean call(ExamPageData examPageData) {
                            return !TextUtils.isEmpty(examPageData.getQuitPageId());
                        }
                    })
                    .map(new Func1<ExamPageData, String>() {
                        @Override
                        public String call(ExamPageData examPageData) {
                            return examPageData.getQuitPageId();
                        }
                    })
                    .distinct()
                    .subscribe(new Action1<String>() {
                        @Override
                        public void call(String s) {
                            if (paperData != null){
                                List<JsonObject> mList = paperData.getList();
                                for (int i = 0; i < mList.size(); i++) {
                                    // The match position in the paper list is turned into its
                                    // pager position.
                                    if (TextUtils.equals(mList.get(i).get("uid"), s)) {
                                        mVpExamSwiper.setCurrentItem(pagerPositions.get(i), true);
                                        return;
                                    }
                                }
                            }

                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            CustomToast.show("初始化答题记录失败");
                        }
                    });
        }
    }

    /**
     * Builds one JSON entry per ExamPageInfo with uid (question id), score and answer. Types 1, 2
     * and 4 send the checked answer. Type 0 sends its own image attachment name. Type 3 sends the
     * attachment name of the first type 3 page that needs a photo. img only gathers attachment
     * names so hasImage can be set.
     */
    private void submitExam() {
        UrlHelper submitHelper = new UrlHelper("appraise/submitAnswer");
        submitHelper.addParam("appraise_id", paperId);
        //json对象
        JSONArray jsonArray = new JSONArray();
        if (pageInfos.size() > 0) {
            //开始遍历所有数据，生成字符串
            //确定需要拍照的解答题，是否有图片
            ExamPageInfo lastFillPage = null;
            // lastFillIndex is above 0 only for type 3 pages whose data had need_photo, so this
            // picks the first such page in list order.
            for (int i = 0; i < pageInfos.size(); i++) {
                ExamPageInfo pageInfo = pageInfos.get(i);
                if (pageInfo.getQuestionType() == 3 && pageInfo.getLastFillIndex() > 0) {
                    lastFillPage = pageInfo;
                    break;
                }
            }
            try {
                StringBuilder img = new StringBuilder();
                for (int i = 0; i < pageInfos.size(); i++) {
                    JSONObject jsonObject = new JSONObject();
                    //问题type
                    int type = pageInfos.get(i).getQuestionType();
                    jsonObject.put("uid", pageInfos.get(i).getQuestionId());
                    jsonObject.put("score", pageInfos.get(i).getCurScore());
                    switch (type) {
                        case 1:
                        case 2:
                        case 4:
                            jsonObject.put("answer",
                                    TextUtils.isEmpty(pageInfos.get(i).getCheckAnswer()) ? "" : pageInfos.get(i).getCheckAnswer());
                            break;
                        case 3:
                            // Example: three type 3 pages where the second needs a photo with
                            // attachment "a.jpg": all three send "a.jpg", and img becomes
                            // nonempty, so hasImage is 1.
                            if (lastFillPage != null) {
                                //所有解答题都提交需要拍照的那一题的图片
                                jsonObject.put("answer",
                                        TextUtils.isEmpty(lastFillPage.getCommitImgAttachName()) ? "" : lastFillPage.getCommitImgAttachName());
                                img.append(TextUtils.isEmpty(lastFillPage.getCommitImgAttachName()) ? "" : lastFillPage.getCommitImgAttachName());
                            } else {
                                jsonObject.put("answer", "");
                            }
                            break;
                        case 0:
                            jsonObject.put("answer",
                                    TextUtils.isEmpty(pageInfos.get(i).getCommitImgAttachName()) ? "" : pageInfos.get(i).getCommitImgAttachName());
                            img.append(TextUtils.isEmpty(pageInfos.get(i).getCommitImgAttachName()) ? "" : pageInfos.get(i).getCommitImgAttachName());
                            break;

                    }

                    jsonArray.put(jsonObject);
                }
                submitHelper.addParam("data", jsonArray.toString());
                //最后根据是否有图片，在url中添加hasImage
                submitHelper.addParam("hasImage", TextUtils.isEmpty(img) ? 0 : 1);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();

            }
            // Whole seconds left on the countdown, e.g. 90,500 ms sends 90. This is added only
            // when there is at least one page.
            submitHelper.addParam("appraise_time", countDownTimer.getMillisLeft() / 1000);
        }
        showLoading();
        // Flag 2 sends the response to the submit branch of onSuccess. hideLoading runs in
        // onFinish.
        HttpHelper helper = new HttpHelper(2, getActivity());
        helper.request(submitHelper, this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_exam;
    }


    @Override
    public void onSuccess(JsonObject jsonObject, int flag) {
        // Flag 1 is the paper load, flag 2 the answer submit.
        if (flag == 1) {
            //成功返回数据
            onPaperReceived(jsonObject);
            this.examData = jsonObject;
            onDataLoaded(jsonObject);
        } else if (2 == flag) {//提交成功
            // Cancelling and nulling the timer stops the countdown. It also makes onStop return
            // early and onResume skip its restart.
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }
            // The pause dialog no longer opens once the paper is submitted.
            mItvExamTime.setOnClickListener(null);
            if (pageInfos != null) {
                JsonObject correctResult = jsonObject.getJsonObject("correct_result");
                if (correctResult != null) {
                    // Every page gets the server's correct_status. finish() checks the first
                    // page's commit status to allow leaving without a prompt.
                    correctStatus = correctResult.getInt("correct_status");
                    for (int i = 0; i < pageInfos.size(); i++) {
                        pageInfos.get(i).setCommitStatus(correctStatus);
                    }
                }
            }
            // Removing the saved rows means a reopened paper restores no answers, time or last
            // page.
            DataSupport.deleteAll(ExamPageData.class, "paperid=?", paperId);
            CustomToast.show(jsonObject.get("msg"));
            this.submitResult = jsonObject;
            // Only question pages hold a parse helper. Description pages are skipped, and each
            // helper is switched to submitted mode.
            for (int i = 0; i < fragments.size(); i++) {
                Fragment fragment = fragments.get(i);
                if (fragment instanceof ExamPageFragment) {
                    QuestionParseIml parseIml = (QuestionParseIml) ((ExamPageFragment) fragment).getParseHelper();
                    parseIml.setSubmitted(true);
                }
            }
            examCardPop.setSubmitResult(submitResult);
            examCardPop.showSubmitResult();
        }
    }


    @Override
    public boolean onFinish(int type) {
        // Runs for both request flags, so the loading shown by submitExam is always hidden here.
        hideLoading();
        return false;
    }

    @Override
    public boolean onError(JsonObject jsonObject, int type, boolean netError) {
        return false;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    /**
     * 装载数据
     */
    @Override
    public void onDataLoaded(final JsonObject jsonObject) {
        // The base handler runs first. paperData is then kept for the card popup, restoreAnswers
        // and onStop.
        super.onDataLoaded(jsonObject);
        this.paperData = jsonObject;
        paperId = jsonObject.get("appraise_id");
        // Both lists are rebuilt from this response, so their indexes line up with the current
        // paper list.
        pageInfos.clear();
        pagerPositions.clear();
        List<JsonObject> mList = jsonObject.getList();
        int pageIndex = 0;//问题页面的计数
        int totalNum = jsonObject.getInt("total_num");
        // pagerPositions gets fragments.size() before any page is added, so it records the pager
        // index of this item's page. An item that adds no page (empty list, null entry, other
        // node_type) shares the next page's index. Example: [description, question, question]
        // gives 0, 1, 2. If the middle item has an empty list, it gives 0, 1, 1.
        for (int i = 0; i < mList.size(); i++) {
            //遍历每个大的问题
            pagerPositions.add(fragments.size());
            JsonObject itemJson = mList.get(i);
            List<JsonObject> typeList = itemJson.getList();
            int nodeType = itemJson.getInt("node_type");
            String uId = itemJson.get("uid");

            if (typeList != null && typeList.size() > 0) {
                JsonObject typeJson = typeList.get(0);
                if (typeJson != null) {
                    // node_type 0 adds a description page with no ExamPageInfo. node_type 1 adds a
                    // question page.
                    if (nodeType == 0) {
                        //总的问题描述
                        String title = typeJson.get("title");
                        String question = typeJson.get("question");
                        fragments.add(QuestionDescirbeFragment.newInstance(title, question, 1));
                    } else if (nodeType == 1) {
                        final int questionType = typeJson.getInt("question_type");
                        // pageIndex counts only question nodes, starting at 1. questionIndex is
                        // the list index i, which also counts description items. With a
                        // description at 0 and a question at 1, the question gets page 1 and index
                        // 1.
                        pageIndex++;
                        //创建ExamInfo对象，保存当前页面的信息
                        final ExamPageInfo pageInfo = new ExamPageInfo()
                                .setQuestionId(typeJson.get("uid"))
                                .setUid(uId)
                                .setQuestionPageIndex(pageIndex)//问题页面的索引
                                .setExamTotalPageCount(totalNum)//总的问题数目
                                .setQuestionIndex(i)//从0开始
                                .setCorrectResultState(typeJson.getInt("subject_status"))
                                .setCorrrectResult(typeJson.get("correct_answer"))
                                .setCurPageScore(typeJson.get("correct_score"))
                                .setCurScore(typeJson.get("score"))
                                .setPaperId(paperId)
                                .setQuestionTypeId(itemJson.get("question_type_id"))
                                .setHasSolute(!TextUtils.isEmpty(typeJson.get("my_answer")))//是否已答题
                                .setQuestionType(questionType)//问题类型
                                .setMarkState(typeJson.getBool("is_marked"))//是否已被标记
                                .setRightAnswer(typeJson.get("answer"))//正确答案
                                .setAnalysisContent(typeJson.get("analysis"));
                        // Only type 3 questions flagged need_photo get a lastFillIndex. submitExam
                        // and event 34 find them through a value above 0.
                        if (questionType == 3 && typeJson.getBool("need_photo")) {
                            pageInfo.setLastFillIndex(pageIndex);//这个pageindex是从1开始
                        }
                        //保存当前问题的所有抽象数据
                        pageInfos.add(pageInfo);
                        //创建fragment
                        ExamPageFragment fragment = new ExamPageFragment();
                        // The helper reads this question's data and pageInfo. The fragment keeps
                        // the helper so onSuccess can mark it submitted later.
                        QuestionParseIml parseIml = new QuestionParseIml();
                        parseIml.init(typeJson, getActivity(), pageInfo);
                        parseIml.bindFragment(fragment).setParseHelper(parseIml);
                        fragments.add(fragment);
                    }
                }

            }
        }
        // The adapter is created only after every page is in fragments, so pager positions match
        // the indexes stored in pagerPositions.
        pagerAdapter = new CustomFragmentStateAdapter(getSupportFragmentManager(), fragments);
        mVpExamSwiper.setAdapter(pagerAdapter);
        //批改结果
        correctResult = jsonObject.getJsonObject("correct_result");
        //答题卡
        mItvExamCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                examCardPop.setSubmitResult(submitResult);
                examCardPop.setQuestionList(paperData.getList());
                examCardPop.setPageInfos(pageInfos);
                examCardPop.setCorrectResult(correctResult);
                //是否需要标记功能
                examCardPop.setIsMark(isMark);
                examCardPop.refresh();
                examCardPop.show();
            }
        });
        //如果已经批改，则隐藏计时并打开答题卡
        if (correctResult != null) {
            int status = correctResult.getInt("correct_status");
            mItvExamTime.setVisibility(View.GONE);
            for (int i = 0; i < pageInfos.size(); i++) {
                pageInfos.get(i).setCommitStatus(status);
            }
            mItvExamCard.performClick();
        } else {
            mItvExamTime.setVisibility(View.VISIBLE);
            // appraise_time is read as seconds. It is multiplied to milliseconds below.
            int timer = jsonObject.getInt("appraise_time");

            //还原答题记录
            ExamPageData data = DataSupport.where("paperid=?", paperId)
                    .findFirst(ExamPageData.class);
            // A saved lastTime above 0 replaces the server time, e.g. server 3600 and saved 1200
            // resumes at 1200 s. A saved 0 means the time ran out, so the timer starts at 0 and
            // the time-up dialog shows. A negative value keeps the server time.
            if (data != null) {
                int existCount = DataSupport.where("paperid=?", paperId)
                        .count(ExamPageData.class);
                //注意设回，设为0的情况
                long lastSeconds = data.getLastTime();
                if (lastSeconds > 0) {
                    timer = (int) lastSeconds;
                } else if (lastSeconds == 0 && existCount > 0) {
                    timer = 0;
                    showTimeUpDialog();
                }
            }
            //计时从这里开始
            countDownTimer = new HsCountDownTimer(timer * 1000L, 1000);
            countDownTimer.start();
            timerPaused = false;
            // Kept in a field so the timers rebuilt in the Continue button and in onResume reuse
            // the same tick and finish handling.
            countDownListener = new HsCountDownTimer.CountDown() {
                @Override
                public void onFinish() {
                    mItvExamTime.setText("已结束");
                    showTimeUpDialog();
                }

                @Override
                public void onTick(long remainTime) {
                    mItvExamTime.setText(DateUtils.formatTime(remainTime));
                }
            };
            countDownTimer.setCountDown(countDownListener);
            // Called last because it needs pageInfos and pagerPositions built and the pager
            // adapter set.
            restoreAnswers();

        }
    }

    @Override
    public void loadData(boolean force) {
        super.loadData(force);
        // A forced load sends data_ver 0 with the paper request.
        if (force) {
            urlHelper.addParam("data_ver", 0);
        }
        // Flag 1 sends the response to the paper-load branch of onSuccess.
        HttpHelper helper = new HttpHelper(1, this);
        helper.request(urlHelper, this);
    }

    /**
     * 切换页面，以及同步需要拍照的解答题的图片答案
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void changePage(CommenEvent event) {
        // Code 25 carries the ExamPageInfo picked in the exam card. Its list index is mapped
        // through pagerPositions to the pager page.
        if (event.getCode() == 25) {
            ExamPageInfo pageInfo = (ExamPageInfo) event.getData();
            if (pageInfo != null) {
                examCardPop.dismiss();
                //切换至指定页面
                int position = pagerPositions.get(pageInfo.getQuestionIndex());
                mVpExamSwiper.setCurrentItem(position, true);
            }
        } else if (event.getCode() == 34) {
            // Code 34: for each type 3 page needing a photo, its attachment name and path are
            // copied to every type 3 page. Each page is marked answered only if the name is
            // nonempty. One row per page is then written.
            Observable.from(pageInfos)
                    .filter(new Func1<ExamPageInfo, Boolean>() {
                        @Override
                        public Boolean call(ExamPageInfo pageInfo) {
                            return pageInfo.getQuestionType() == 3 && pageInfo.getLastFillIndex() > 0;
                        }
                    }).subscribe(new Action1<ExamPageInfo>() {
                @Override
                public void call(ExamPageInfo pageInfo) {
                    for (ExamPageInfo info : pageInfos) {
                        if (info.getQuestionType() == 3) {
                            info.setHasSolute(!TextUtils.isEmpty(pageInfo.getCommitImgAttachName()))
                                    .setCommitImgAttachName(pageInfo.getCommitImgAttachName())
                                    .setCommitImgPath(pageInfo.getCommitImgPath());
                            ExamPageData pageData = new ExamPageData();
                            pageData.setPageId(info.getQuestionId());
                            pageData.setPageIndex(info.getQuestionIndex());
                            pageData.setAttachName(info.getCommitImgAttachName());
                            pageData.setCommitPath(info.getCommitImgPath());
                            if (info.isHasSolute()) {
                                pageData.setHasSolute(1);
                            } else {
                                // setToDefault makes the update write the default hasSolute value
                                // instead of leaving the old 1 in place.
                                pageData.setToDefault("hasSolute");
                            }
                            pageData.setPaperId(info.getPaperId());
                            // The paperId and pageId condition keeps one row per question, updated
                            // in place on later syncs.
                            pageData.saveOrUpdate("paperId=? AND pageId=?", info.getPaperId(), info.getQuestionId());

                        }

                    }
                }
            });
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void commitExamPage(CommenEvent event) {
        // Code 32 submits through the same path as the time-up dialog.
        if (event.getCode() == 32) {
            //提交试卷
            submitExam();
        }
    }

    /**
     * Back navigation also comes here. A corrected or already submitted paper closes at once. With
     * saved progress, the user must confirm first. With nothing saved, the activity closes at
     * once.
     */
    @Override
    public void finish() {
        if (correctResult != null) {
            super.finish();
        } else if (pageInfos.size() > 0 && pageInfos.get(0) != null && pageInfos.get(0).getCommitStatus() > 0) {
            super.finish();
        } else {
            int count = DataSupport
                    .where("paperId=?", paperId)
                    .count(ExamPageData.class);
            if (count > 0) {
                new CustomDialog.Builder(getActivity())
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        })
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Calls the superclass directly so confirming does not run this
                                // override's checks and reopen the dialog.
                                ExamActivity.super.finish();
                            }
                        }).setMessage("确定要退出本次答题么？")
                        .create().show();
            } else {
                super.finish();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views are bound before initViews sets their listeners and text.
        unbinder = ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        // initViews builds examCardPop before any response can use it. initViewPager creates the
        // fragments list that onDataLoaded fills, so a response must not be handled before
        // onCreate returns.
        initViews();
        initData();
        initViewPager();
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    protected void onDestroy() {
        // The timer is cancelled and the popup released before event 35 is posted. Unregistering
        // comes last.
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (examCardPop != null) {
            examCardPop.release();
        }
        EventBus.getDefault().post(new CommenEvent(35));
        if (unbinder != null) {
            unbinder.unbind();
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Restarts only a timer stopped by onStop, and not while the pause dialog is open, since
        // that dialog's Continue button restarts it itself.
        if (countDownTimer != null && timerPaused && !dialogShowing) {
            long millisLeft = countDownTimer.getMillisLeft();
            countDownTimer = new HsCountDownTimer(millisLeft, 1000);
            countDownTimer.start();
            countDownTimer.setCountDown(countDownListener);
            timerPaused = false;
        }
    }


    @Override
    protected void onStop() {
        super.onStop();


        // Only a running exam with no correction result is paused and saved. After a submit the
        // timer is null, so nothing is written.
        if (correctResult == null && countDownTimer != null) {
            countDownTimer.cancel();
            timerPaused = true;

        } else {
            return;
        }
        //当前页面的uid
        String uid = "";
        if (paperData != null) {
            List<JsonObject> mList = paperData.getList();
            for (int i = 0; i < mList.size(); i++) {
                JsonObject itemJson = mList.get(i);
                // Keeps the uid of the list item whose index equals the current pager item. For
                // example, current item 2 gives the uid at list index 2.
                uid = i == mVpExamSwiper.getCurrentItem() ? itemJson.get("uid") : uid;
            }
            int count = DataSupport.where("paperid=?", paperId).count(ExamPageData.class);
            // With no saved rows, one row holds only the remaining time and the quit page.
            // Otherwise the time and quit page go onto every row of this paper, so the findFirst
            // in onDataLoaded reads them whichever row comes back.
            if (count <= 0) {
                ExamPageData data = new ExamPageData();
                // Saved as whole seconds, e.g. 754,300 ms left is stored as 754, which
                // onDataLoaded reads back as the timer value.
                data.setLastTime(countDownTimer.getMillisLeft() / 1000);
                data.setPaperId(paperId);
                data.setQuitPageId(uid);
                data.save();
            } else {
                ContentValues values = new ContentValues();
                values.put("lastTime", countDownTimer.getMillisLeft() / 1000);
                values.put("quitPageId", uid);
                // Every row of the paper gets the same time and quit page, which is why
                // restoreAnswers applies distinct to the quit page ids.
                DataSupport.updateAll(ExamPageData.class, values, "paperid=?", paperId);
            }
        }

    }
}
