/*
 * Shows one exam question and handles answering, marking, sharing, photo upload and result
 * display. onCreateView binds the views, wires the share, mark and correction buttons, and starts
 * the parse helper. The ExamPageContract callbacks then fill the page: renderQuestion draws the
 * question and stores questionType, needPhoto, referId and answerItems, which showChoices,
 * updateCommitArea, showMyAnswer and showCorrectResult read later. pageInfo is shared per-question
 * state that the choice listener, the photo delete button and setMarked change in place.
 * setParseHelper and setPageInfo must run before the view is created.
 */
package com.zalsaro.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.zalsaro.HSApplication;
import com.zalsaro.R;
import com.zalsaro.adapter.BaseComplexTextAdapter;
import com.zalsaro.common.CommenTakePhotoFragment;
import com.zalsaro.common.QuestionChoiceGroup;
import com.zalsaro.common.QuestionViewBuilder;
import com.zalsaro.common.wrapper.AppImageLoader;
import com.zalsaro.contract.ExamPageContract;
import com.zalsaro.controller.BaseController;
import com.zalsaro.controller.ExamPageController;
import com.zalsaro.database.ExamPageData;
import com.zalsaro.entity.bean.ExamPageInfo;
import com.zalsaro.event.CommenEvent;
import com.zalsaro.interfaces.IQuestionParseResult;
import com.zalsaro.manager.QuestionParseIml;
import com.zalsaro.network.HttpHelper;
import com.zalsaro.network.JsonObject;
import com.zalsaro.ui.activity.general.FullImageBaseViewActivity;
import com.zalsaro.ui.activity.general.SuggestionActivity;
import com.zalsaro.util.Utils;
import com.zalsaro.widget.CustomDialog;
import com.zalsaro.widget.CustomToast;
import com.zalsaro.widget.ImageTextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.devio.takephoto.app.TakePhoto;
import org.devio.takephoto.model.CropOptions;
import org.devio.takephoto.model.TResult;
import org.greenrobot.eventbus.EventBus;

/**
 * Implements the exam page view contract, the question parse result callback and the HTTP
 * listener; photo capture and cropping come from the CommenTakePhotoFragment base class.
 */
public class ExamPageFragment extends CommenTakePhotoFragment implements ExamPageContract.ExamPageView,
        IQuestionParseResult, HttpHelper.HttpListener {

    /**
     * Shows "current/total" built from pageInfo in renderQuestion, for example "3/20".
     */
    @BindView(R.id.tv_cur_index) TextView mTvCurIndex;

    /**
     * Badge text set by updateTopicCount; hidden when the count is empty or "0".
     */
    @BindView(R.id.tv_topic_count) TextView tvTopicCount;
    @BindView(R.id.ll_bottom_layout) LinearLayout llBottomLayout;
    @BindView(R.id.ll_text_item_share) LinearLayout llShareLayout;
    @BindView(R.id.ll_text_item_correct) LinearLayout llErrLayout;
    @BindView(R.id.ll_text_item_markone) LinearLayout llMarkLayout;
    @BindView(R.id.ll_fall_back) LinearLayout llFallback;
    @BindView(R.id.rl_to_redirect) RelativeLayout rlRedirectLayout;
    @BindView(R.id.tv_qus_tips) TextView tvQuesTip;
    @BindView(R.id.tv_fall_back) TextView tvFallback;
    @BindView(R.id.ll_text_item_share_report) LinearLayout llReportLayout;
    @BindView(R.id.ll_correct_area) LinearLayout mLlCorrectArea;
    @BindView(R.id.iv_exam_correct_pic)ImageView mIvCorrectPic;
    @BindView(R.id.tv_cur_ques_score)TextView mTvCurQuesScore;
    @BindView(R.id.iv_exam_example)ImageView mIvExamExample;
    @BindView(R.id.ll_exam_example)LinearLayout mLlExamExample;


    @BindView(R.id.itv_markone) ImageTextView itvMark;
    @BindView(R.id.itv_text_expert_parse) ImageTextView itvRedirect;
    @BindView(R.id.itv_text_item_correct) ImageTextView itvErr;
    @BindView(R.id.itv_text_item_share) ImageTextView itvShare;
    @BindView(R.id.itv_text_item_share_report) ImageTextView itvReport;
    @BindView(R.id.exampage_scrollview) ScrollView mScrollView;
    @BindView(R.id.ll_question_container) LinearLayout mQuestionContainer; // 问题root
    @BindView(R.id.ll_choice_container) LinearLayout mChoiceContainer; // 选择题选择
    @BindView(R.id.ll_option_images)LinearLayout mAddContainer;
    @BindView(R.id.loading_frame)ProgressBar mProgressBar;
    @BindView(R.id.iv_option_images)ImageView mAddExamImg;
    @BindView(R.id.iv_close_upload_img)ImageView mCloseUploadImg;
    @BindView(R.id.ll_option_result) LinearLayout mResultArea;
    @BindView(R.id.tv_exam_page_title)TextView mExamPageTitle;
    @BindView(R.id.tv_answer_title) TextView mTvAnswerTitle;
    @BindView(R.id.tv_analysis_title) TextView mTvAnalysisTitle;
    @BindView(R.id.ll_answer_analysis_area) LinearLayout mAnswerAnalysArea;

    @BindView(R.id.answer_container) LinearLayout mAnswerContainer;
    @BindView(R.id.analysis_container) LinearLayout mAnalysisContainer;

    private Unbinder unbinder;

    private QuestionParseIml parseHelper;
    /**
     * True when questionType is 1 or 4; passed to QuestionChoiceGroup in showChoices.
     */
    private boolean multiChoice;

    private ExamPageInfo pageInfo;

    /**
     * Set by both onAttach overloads; used for the preview intent and for the comment-style
     * resources.
     */
    private Activity hostActivity; // 宿主Activity
    /**
     * Read from "need_photo" in renderQuestion; updateCommitArea uses it to decide whether the
     * photo area is shown.
     */
    private boolean needPhoto;
    /**
     * Stays 0 until renderQuestion reads "question_type", so showChoices and updateCommitArea
     * depend on renderQuestion running first.
     */
    private int questionType;
    /**
     * Taken from the question's "uid" in renderQuestion; the share, correction and fallback
     * actions pass it and get null before that.
     */
    private String referId;
    /**
     * Null until showChoices receives a non-empty item list, which is why every later use checks
     * it for null.
     */
    private QuestionChoiceGroup choiceGroup;
    /**
     * Stored in renderQuestion; showCorrectResult uses whether it is non-empty to choose between
     * the two result displays.
     */
    private List<Object> answerItems;
    private List<Object> analysisItems;

    @Override
    protected BaseController createController() {
        // Delegates to the protected newController so a subclass can return a different
        // controller.
        return newController();
    }

    /**
     * 保存传入的解析器
     * @param adapter 解析器
     */
    @Override
    public void setParseHelper(BaseComplexTextAdapter adapter) {
        // The cast throws ClassCastException if the adapter is not a QuestionParseIml;
        // onCreateView calls startParse on this field, so it must be set first.
        parseHelper = (QuestionParseIml) adapter;
    }

    @Override
    public void setPageInfo(ExamPageInfo pageInfo) {
        // Kept as the live state object that click handlers and listeners change directly, not a
        // copy.
        this.pageInfo = pageInfo;
    }

    @Override
    public void updateTopicCount(String itemCount) {
        // Example: "150" shows "99+", "7" shows "7", while empty or "0" hides the badge;
        // non-numeric text makes Integer.valueOf throw NumberFormatException.
        if (!TextUtils.isEmpty(itemCount) && !TextUtils.equals("0", itemCount)) {
            tvTopicCount.setText(String.valueOf(Integer.valueOf(itemCount) > 99 ? "99+" : itemCount));
            tvTopicCount.setVisibility(View.VISIBLE);
        } else {
            tvTopicCount.setVisibility(View.GONE);
        }
    }

    @Override
    public void showPickedImage(String path, String fileName) {
        // Shows the local file, then binds the preview with hasLargeImage false so the viewer
        // treats it as a camera or gallery image, and finally reveals the delete button.
        File croppedImage = new File(path);
        mAddExamImg.setImageURI(Uri.fromFile(croppedImage));
        bindImagePreview(mAddExamImg, path, false);
        setupCloseUpload();

    }

    @Override
    public void onItemsLoaded(List<Object> result) {
    }

    @OnClick(R.id.iv_option_images)
    public void addExamImg(View v) {
        // Initial click handler of the image slot; bindImagePreview later replaces it with a
        // preview handler.
        takePhotoWithCrop();
    }

    /**
     * 初始化点按事件 分享, 收藏, 纠错
     * @param contentView 当前布局
     */
    private void initActionButtons(View contentView) {
        // A single listener serves all three buttons and dispatches on the clicked view's id.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.ll_text_item_share:
                        ((ExamPageController) getController())
                                .share(pageInfo.getPaperId(), referId);

                        break;
                    case R.id.ll_text_item_markone:
                        // The loading indicator shown here is hidden in onFinish when the request
                        // ends.
                        showLoading();
                        ((ExamPageController) getController())
                                .toggleMark(pageInfo.getPaperId(), referId,
                                        pageInfo.getMarkState(), pageInfo.getQuestionTypeId());
                        break;
                    case R.id.ll_text_item_correct:
                        // Opens the suggestion screen with the same extras as the fallback entry.
                        Intent intent = new Intent(getHostContext(), SuggestionActivity.class);
                        intent.putExtra("type", "61");
                        intent.putExtra("refer_id", referId);
                        startActivity(intent);
                        break;
                }
            }
        };

        itvShare.setStyle(R.drawable.question_share_click, getString(R.string.menu_item_question_share), R.color.light_gary, 2, 14);
        llShareLayout.setOnClickListener(onClickListener);

        itvMark.setStyle(R.drawable.question_mark_no, getString(R.string.menu_item_question_mark), R.color.light_gary, 2, 14);
        // The focused style is what setFocused(true) shows, so the icon reflects the mark state.
        itvMark.setFocusedStyle(R.drawable.question_mark_yes, getString(R.string.menu_item_question_mark), R.color.light_gary);
        llMarkLayout.setOnClickListener(onClickListener);

        itvErr.setStyle(R.drawable.ic_report_err_day, "纠错", R.color.light_gary, 2, 14);
        llErrLayout.setOnClickListener(onClickListener);

    }

    /**
     * 设置大图浏览监听器
     * @param imageView 所属ImageView
     * @param path 图片路径
     * @param hasLargeImage 是否有大图
     */
    private void bindImagePreview(ImageView imageView, final String path, final boolean hasLargeImage) {
        // Makes the view visible and replaces any existing click listener, including the photo
        // picker on mAddExamImg.
        imageView.setVisibility(View.VISIBLE);
        // One list is reused across clicks and cleared each time, so it always carries exactly one
        // path.
        final List<String> strPath = new ArrayList<>();
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                strPath.clear();
                strPath.add(path);
                intent.putStringArrayListExtra("image_urls", (ArrayList<String>) strPath);
                // The camera or gallery flag is always the inverse of hasLargeImage.
                intent.putExtra("image_from_camera_or_gallery", !hasLargeImage);
                intent.putExtra("has_large_image", hasLargeImage);
                intent.setClass(hostActivity, FullImageBaseViewActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * 配置删除照片入口
     */
    private void setupCloseUpload() {
        // Shows the delete button and defines how a deletion resets both the view and the stored
        // answer state.
        mCloseUploadImg.setVisibility(View.VISIBLE);

        mCloseUploadImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 点击图片入口恢复初始点按事件
                mAddExamImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        takePhotoWithCrop();
                    }
                });

                mAddExamImg.setImageResource(R.drawable.ic_img_upload);
                mCloseUploadImg.setVisibility(View.GONE);

                // Clears the answered flag and both commit image fields; the setters are chained
                // on the same pageInfo object.
                pageInfo.setHasSolute(false).setCommitImgAttachName("").setCommitImgPath("");

                // For question type 3 an event with code 34 is also posted on the default
                // EventBus.
                if (pageInfo.getQuestionType() == 3) {
                    EventBus.getDefault().post(new CommenEvent<>(34));
                }
                ((ExamPageController) getController()).savePageInfo(pageInfo);
            }
        });
    }

    @Override
    public void onSuccess(final JsonObject result, int type) {
        // Only type 123456 produces a toast. Every other error type is ignored here.
        if (type == Utils.TYPE_SHARE_REPORT) {
            CustomToast.show((result.get("msg")));
        }
    }

    @Override
    public boolean onError(JsonObject result, int type, boolean isNetWorkWrong) {
        // Always returns false and does nothing else.
        return false;
    }

    @Override
    public void showChoices(final JsonObject question, List<List<Object>> items) {

        // With no choice items the container is only hidden and choiceGroup keeps its earlier
        // value, which may be null.
        if (items.size() > 0) {                             // 有选择结果
            final String answer = question.get("answer");

            mChoiceContainer.setVisibility(View.VISIBLE);
            mChoiceContainer.removeAllViews();         // 清空 限制多次重复添加视图.
            // The photo area is hidden whenever choices are shown.
            mAddContainer.setVisibility(View.GONE);

            // Example: questionType 4 gives a multiple choice group, while 2 gives single choice.
            multiChoice = questionType == 1 || questionType == 4;
            choiceGroup = new QuestionChoiceGroup(
                    getHostContext(),
                    mChoiceContainer,
                    items,
                    multiChoice,
                    14,
                    new QuestionChoiceGroup.MyListener() {
                        @Override
                        public void onAnswerChanged(String checkAnswer) {


                            // An empty selection marks the question unanswered, and any non-empty
                            // selection marks it answered.
                            pageInfo.setHasSolute(!TextUtils.isEmpty(checkAnswer)).setCheckAnswer(checkAnswer);


                            // A fresh row object is filled on every change and written through
                            // saveOrUpdate below.
                            ExamPageData pageData = new ExamPageData();

                            pageData.setCheckAnswer(checkAnswer);

                            //更新数据库所需参数
                            pageData.setPageId(pageInfo.getQuestionId());
                            pageData.setPaperId(pageInfo.getPaperId());
                            pageData.setRightAnswer(answer);
                            // Clearing the selection resets hasSolute to its default value instead
                            // of storing 1.
                            if (TextUtils.isEmpty(checkAnswer)) {
                                pageData.setToDefault("hasSolute");
                            } else {
                                pageData.setHasSolute(1);
                            }
                            pageData.setPageIndex(pageInfo.getQuestionIndex());

                            // 将此题信息保存到数据库
                            pageData.saveOrUpdate("paperId=? AND pageId=?", pageInfo.getPaperId(), pageInfo.getQuestionId());


                        }
                    },
                    1,
                    true);

            // Restores the answer kept in pageInfo, so a recreated view shows the earlier
            // selection.
            choiceGroup.setCheckedAnswer(pageInfo.getCheckAnswer());
        } else {
            mChoiceContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void updateAnswerVisibility(JsonObject info, List<Object> answerItems, List<Object> analysisItems) {
        // The surrounding area is shown when either list is non-empty.
        boolean hasAnswer = answerItems != null && answerItems.size() > 0;
        // A null list counts as empty, so the container and its title are hidden together.
        mAnswerContainer.setVisibility(hasAnswer? View.VISIBLE: View.GONE);
        mTvAnswerTitle.setVisibility(hasAnswer? View.VISIBLE: View.GONE);

        boolean hasAnalysis = analysisItems != null && analysisItems.size() > 0;
        mAnalysisContainer.setVisibility(hasAnalysis? View.VISIBLE: View.GONE);
        mTvAnalysisTitle.setVisibility(hasAnalysis? View.VISIBLE: View.GONE);

        // Example: no answer but two analysis items keeps the shared area visible and hides only
        // the answer part.
        mAnswerAnalysArea.setVisibility(hasAnalysis || hasAnswer? View.VISIBLE: View.GONE);
    }


    @Override
    public void renderQuestion(final JsonObject info,
                               List<Object> questionItems,
                               List<List<Object>> choiceItems,
                               List<Object> answerItem,
                               List<Object> analysisItems,
                               final int parseCnt, boolean fromCacheResult) {
        // Swaps the spinner shown in onCreateView for the content once parsed items arrive.
        mProgressBar.setVisibility(View.GONE);
        mScrollView.setVisibility(View.VISIBLE);
        // One builder renders the question, answer and analysis lists into their containers.
        QuestionViewBuilder builder = new QuestionViewBuilder(getHostContext(), 14);
        builder.render(mQuestionContainer, questionItems);
        builder.render(mAnswerContainer, answerItem);
        builder.render(mAnalysisContainer, analysisItems);
        // Concatenation happens before String.valueOf, so the call only passes the already-built
        // string through.
        mTvCurIndex.setText(String.valueOf(pageInfo.getQuestionPageIndex()+"/"+pageInfo.getExamTotalPageCount()));
        mExamPageTitle.setText(info.get("title"));

        // Question setup runs only when choice items exist and the view is still bound; otherwise
        // only the rendering above happens.
        if (choiceItems != null && mChoiceContainer != null) {
            // 题目类型 decides single or multiple choice in showChoices, so it is read first.
            questionType = info.getInt("question_type");

            ((ExamPageController) getController()).handleQuestion(info, questionItems, choiceItems, answerItem, analysisItems);

            // referId is stored after handleQuestion, so it is still the previous value while that
            // call runs.
            referId = info.get("uid");

            // 点击跳转
            if (rlRedirectLayout != null) {
                rlRedirectLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Reads the action and its URL from the captured info each time the area
                        // is clicked.
                        Utils.startAction(getHostContext(), info.get("action"), info.get("action_url"));
                    }
                });
            }

            // 作答配置
            answerItems = answerItem;
            this.analysisItems = analysisItems;
            needPhoto = info.getBool("need_photo");
            // needPhoto and answerItems are stored before handleCommitStatus, because
            // updateCommitArea and showCorrectResult read them.
            mAddContainer.setVisibility(needPhoto ? View.VISIBLE : View.GONE);
            int commitStatus = pageInfo.getCommitStatus();
            ((ExamPageController) getController()).handleCommitStatus(commitStatus, info);

            // Syncs the mark icon with the stored state each time the question is rendered.
            itvMark.setFocused(pageInfo.getMarkState());
        }


    }

    @Override
    public void setAnswerStyle() {
        if (rlRedirectLayout != null) {
            // Uses the application context, whereas setCommentStyle reads its resources through
            // hostActivity.
            rlRedirectLayout.setBackground(HSApplication.getAppContext().getResources().getDrawable(R.drawable.search_border3));
        }
        if (itvRedirect != null) {
            itvRedirect.setStyle(R.drawable.question_answer, HSApplication.getAppContext().getString(R.string.news_bottom_answer_text), R.color.white, 2, 14);
        }
    }

    @Override
    public void setCommentStyle() {
        if (rlRedirectLayout != null) {
            rlRedirectLayout.setBackground(hostActivity.getResources().getDrawable(R.drawable.blue_bg_normal));
        }
        if (rlRedirectLayout != null) {
            itvRedirect.setStyle(R.drawable.question_comments, hostActivity.getString(R.string.menu_item_question_comments), R.color.white, 2, 14);
        }
    }

    @Override
    public void setMarked(boolean status) {
        // Updates both the icon and pageInfo so the next toggleMark sends the new state.
        itvMark.setFocused(status);
        pageInfo.setMarkState(status);
    }

    @Override
    public void showMyAnswer(JsonObject info) {

        if (choiceGroup != null) {
            // Choices are locked once a submitted answer is shown.
            choiceGroup.setChoiceEnabled(false);
        }
        mLlExamExample.setVisibility(View.GONE);
        llBottomLayout.setVisibility(View.VISIBLE);
        // The server's answer doubles as the choice selection and as the answer image path.
        final String myAnswer = info.get("my_answer");

        mResultArea.setVisibility(View.GONE);
        mCloseUploadImg.setVisibility(View.GONE);
        // 服务器返回了用户答案图片, 且题型不是1/2/4时显示
        if (!TextUtils.isEmpty(myAnswer)) {
            // Answer images are shown only for question types other than 1, 2 and 4.
            if (pageInfo.getQuestionType() != 4 &&
                    pageInfo.getQuestionType() != 1 &&
                    pageInfo.getQuestionType() != 2) {
                mAddContainer.setVisibility(View.VISIBLE); // 显示图片容器

                AppImageLoader.loadImageWithPlaceholder(
                        getHostContext(),
                        mAddExamImg,
                        Utils.getFullUrl(myAnswer),
                        R.drawable.default_image);
                // The raw server path goes to the preview while the loader uses the full URL.
                bindImagePreview(mAddExamImg, myAnswer, true);
            }
        }

        // 服务器未返回作答图片, 使用本地提交的图片
        else if (!TextUtils.isEmpty(pageInfo.getCommitImgAttachName())) {
            if (pageInfo.getQuestionType() != 4 &&
                    pageInfo.getQuestionType() != 1 &&
                    pageInfo.getQuestionType() != 2) {

                mAddContainer.setVisibility(View.VISIBLE); // 显示图片容器
                // String.valueOf turns a null path into the file name "null" instead of throwing.
                File localImage = new File(String.valueOf(pageInfo.getCommitImgPath()));

                AppImageLoader.loadFileWithPlaceholder(
                        getHostContext(),
                        mAddExamImg,
                        localImage,
                        R.drawable.default_image
                );
                bindImagePreview(mAddExamImg, localImage.getAbsolutePath(), false);
            }
        }

        // 无作答图片, 隐藏图片容器
        else {
            // Without a server or local image the photo area is hidden.
            mAddContainer.setVisibility(View.GONE);
        }

        if (choiceGroup != null) {
            // Overwrites any local selection with the server's recorded answer.
            choiceGroup.setCheckedAnswer(myAnswer);
        }

    }

    @Override
    public void updateCommitArea() {
        // The share, mark and correction bar is hidden while the question is still being answered.
        llBottomLayout.setVisibility(View.GONE);


        // 特殊处理填空题
        if (questionType == 3) {
            if (needPhoto) {
                mLlExamExample.setVisibility(View.VISIBLE);
                mAddContainer.setVisibility(View.VISIBLE);
            } else {
                mLlExamExample.setVisibility(View.VISIBLE);
                mAddContainer.setVisibility(View.GONE);
            }
            mIvExamExample.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ImageView imageView = new ImageView(getHostContext());
                    // Builds a dialog around a new ImageView; a tap on the image closes it.
                    final CustomDialog dialog = new CustomDialog.Builder(getHostContext()).create(imageView);
                    imageView.setImageResource(R.drawable.ic_exam_example);
                    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    dialog.show();
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                    // Size is applied after show, stretching the dialog to the full screen width
                    // and height.
                    Window dialogWindow = dialog.getWindow();
                    WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
                    p.width = HSApplication.getScreenWidth(); // 宽度设置为屏幕
                    p.height = HSApplication.getScreenHeight(); // 高度
                    dialogWindow.setAttributes(p);
                }
            });
        } else {
            // 问题需要上传作答记录, 显示照片区域
            mLlExamExample.setVisibility(View.GONE);
            // When needPhoto is false the area keeps its current visibility, which renderQuestion
            // has already set to hidden.
            if (needPhoto) {
                mAddContainer.setVisibility(View.VISIBLE);
            }
        }


        // Restores an image committed locally together with its delete button, for example after
        // the view is recreated.
        if (!TextUtils.isEmpty(pageInfo.getCommitImgAttachName())) {

            File localImage = new File(String.valueOf(pageInfo.getCommitImgPath()));
            AppImageLoader.loadFileWithPlaceholder(getHostContext(), mAddExamImg, localImage, R.drawable.default_image);
            bindImagePreview(mAddExamImg, localImage.getAbsolutePath(), false);
            setupCloseUpload();
        }

        // Shows the choices again when a choice group exists, since the area may have been hidden
        // before.
        if (choiceGroup != null) {
            mChoiceContainer.setVisibility(View.VISIBLE);
        }


    }

    /**
     * 显示得分, 批改结果和作答结果
     * @param question 本页数据
     */

    @Override
    public void showCorrectResult(JsonObject question) {

        // Choices are locked before the graded result is shown.
        if (choiceGroup != null) {
            choiceGroup.setChoiceEnabled(false);
        }

        mLlExamExample.setVisibility(View.GONE);
        llBottomLayout.setVisibility(View.VISIBLE);
        String myAnswer = question.get("my_answer");

        // The answer photo area is hidden while the result area is shown.
        mAddContainer.setVisibility(View.GONE);

        mResultArea.setVisibility(View.VISIBLE);


        // The correction area opens for types other than 1, 2 and 4, but the next check hides it
        // again when there is no correction image.
        if (pageInfo.getQuestionType() != 1 &&
                pageInfo.getQuestionType() != 2 &&
                pageInfo.getQuestionType() != 4) {
            mLlCorrectArea.setVisibility(View.VISIBLE);
        }


        if (TextUtils.isEmpty(pageInfo.getCorrrectResult())) {
            mLlCorrectArea.setVisibility(View.GONE);

        } else {
            AppImageLoader.loadImageWithPlaceholder(
                    getHostContext(),
                    mIvCorrectPic,
                    Utils.getFullUrl(pageInfo.getCorrrectResult()),
                    R.drawable.default_image
            );

            // Unlike showMyAnswer, this path is passed after conversion with Utils.getFullUrl.
            bindImagePreview(mIvCorrectPic, Utils.getFullUrl(pageInfo.getCorrrectResult()), true);
        }

        if (pageInfo.getQuestionType() == 3) {
            // Type 3 gets a total score label, and every other type gets a per-question label.
            mTvCurQuesScore.setText(String.valueOf("填空题总得分：" + pageInfo.getCurPageScore()));
        } else {
            mTvCurQuesScore.setText(String.valueOf("本题得分：" + pageInfo.getCurPageScore()));
        }

        if (choiceGroup != null) {
            // The list holds the single correction value from pageInfo, even when it is empty or
            // null.
            List<Object> correctResult = new ArrayList<>();
            correctResult.add(pageInfo.getCorrrectResult());
            // 选择解析结果 答案和标准答案
            if (answerItems != null && answerItems.size() > 0) {
                choiceGroup.showResultWithAnswer(myAnswer, correctResult);
            } else {
                choiceGroup.showResultWithoutAnswer(myAnswer, correctResult);
            }
        }

    }

    @Override
    public void showShareInfo(JsonObject shareInfo) {
        // This fragment is passed as the HttpListener, so the share report result reaches
        // onSuccess.
        Utils.showShareDialog(
                getHostContext(),
                mScrollView,
                shareInfo,
                this,
                "question",
                referId);
    }

    /**
     * 应用二次封装的拍照模块(图片裁剪)
     */
    public void takePhotoWithCrop() {
        TakePhoto takePhoto = getTakePhoto();
        // Aspect 0 and an output of Integer.MAX_VALUE are passed with the library's own crop
        // screen enabled.
        CropOptions cropOptions = new CropOptions.Builder()
                .setAspectX(0)
                .setAspectY(0)
                .setOutputX(Integer.MAX_VALUE)
                .setOutputY(Integer.MAX_VALUE)
                .setWithOwnCrop(true).create();

        // Each capture gets a random UUID file name in the image cache directory, so earlier
        // photos are not overwritten.
        takePhoto.onPickFromCaptureWithCrop(Uri.fromFile(new File(Utils.getImageCacheDir() +
                UUID.randomUUID() + ".png")), cropOptions);
    }

    /**
     * Passes the capture result and pageInfo to the controller's uploadImage.
     */
    @Override
    public void takeSuccess(TResult result) {
        ((ExamPageController)getController()).uploadImage(result, pageInfo);
    }

    @Override
    public void takeFail(TResult result, String msg) {
        CustomToast.show(msg);
    }

    @Override
    public void takeCancel() {
        CustomToast.show("取消操作");
    }

    @OnClick(R.id.ll_fall_back)
    public void fallback(View view) {
        // Same intent as the correction button in initActionButtons.
        Intent intent = new Intent(getHostContext(), SuggestionActivity.class);
        intent.putExtra("type", "61");
        intent.putExtra("refer_id", referId);
        startActivity(intent);
    }

    public BaseComplexTextAdapter getParseHelper() {
        return parseHelper;
    }

    protected ExamPageController newController() {
        return new ExamPageController();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Both attach overloads store the host so it is available whichever one the platform
        // calls.
        hostActivity = activity;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the context is not an Activity.
        hostActivity = (Activity) context;
    }

    /**
     * Hides the loading shown for the mark toggle when a request ends, and always returns false.
     */
    @Override
    public boolean onFinish(int type) {
        // HttpHelper does not read the value returned here.
        hideLoading();
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_exam_page, container, false);

        // Binding must happen before initActionButtons and the visibility calls below, which use
        // the bound fields.
        unbinder = ButterKnife.bind(this, contentView);

        initActionButtons(contentView);

        mScrollView.setVisibility(View.GONE);
        // The spinner stays visible until renderQuestion runs; startParse throws
        // NullPointerException if setParseHelper was not called.
        mProgressBar.setVisibility(View.VISIBLE);

        // 开启解析
        parseHelper.startParse();

        return contentView;
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the controller and clears the inherited field before unbinding the views.
        if (getController() != null) {
            ((ExamPageController) getController()).release();
            controller = null;
        }
        if (unbinder != null) {
            // The null check covers the case where onCreateView never bound the views.
            unbinder.unbind();
        }
    }
}
