package com.zalsaro.controller;

import com.zalsaro.contract.ExamPageContract;
import com.zalsaro.database.ExamPageData;
import com.zalsaro.entity.bean.ExamPageInfo;
import com.zalsaro.event.CommenEvent;
import com.zalsaro.network.HttpHelper;
import com.zalsaro.network.ImageUpload;
import com.zalsaro.network.JsonObject;
import com.zalsaro.network.UrlHelper;
import com.zalsaro.widget.CustomToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

import org.devio.takephoto.model.TResult;
import org.greenrobot.eventbus.EventBus;

/**
 * Drives one exam question page: shows its choices, answer and result by its commit status, keeps
 * its progress in ExamPageData, and sends share, mark and photo-answer requests.
 */
public class ExamPageController extends BaseController<ExamPageContract.ExamPageView> {

    /** Fetches the question's share info; the page opens the share dialog with it. */
    public void share(String paperId, String referId) {
        UrlHelper url = new UrlHelper("share/shareInfo");
        url.addParam("type", "question");
        url.addParam("appraise_id", paperId);
        url.addParam("refer_id", referId);
        new HttpHelper(7, getContext()).request(url, new HttpHelper.HttpListener() {
            @Override
            public void onSuccess(JsonObject response, int type) {
                if (isAttached()) {
                    getView().showShareInfo(response);
                }
            }

            @Override
            public boolean onFinish(int type) {
                return false;
            }

            @Override
            public boolean onError(JsonObject response, int type, boolean netError) {
                return false;
            }
        });
    }

    /** Marks the question, or unmarks it when it is marked; the page learns the new state. */
    public void toggleMark(String paperId, String referId, final boolean currentMark, String questionTypeId) {
        UrlHelper url = new UrlHelper("appraise/mark");
        url.addParam("appraise_id", paperId);
        url.addParam("refer_id", referId);
        url.addParam("question_type_id", questionTypeId);
        url.addParam("is_mark", currentMark ? 0 : 1);
        new HttpHelper(getContext()).request(url, new HttpHelper.HttpListener() {
            @Override
            public void onSuccess(JsonObject response, int type) {
                if (isAttached()) {
                    getView().setMarked(!currentMark);
                }
            }

            @Override
            public boolean onFinish(int type) {
                if (isAttached()) {
                    getView().hideLoading();
                }
                return false;
            }

            @Override
            public boolean onError(JsonObject response, int type, boolean netError) {
                return false;
            }
        });
    }

    /** Keeps the page's answer and photo answer in its ExamPageData row (paperId + pageId). */
    public void savePageInfo(ExamPageInfo pageInfo) {
        ExamPageData pageData = new ExamPageData();
        pageData.setPaperId(pageInfo.getPaperId());
        pageData.setPageId(pageInfo.getQuestionId());
        pageData.setPageIndex(pageInfo.getQuestionIndex());
        pageData.setCheckAnswer(pageInfo.getCheckAnswer());
        pageData.setAttachName(pageInfo.getCommitImgAttachName());
        pageData.setCommitPath(pageInfo.getCommitImgPath());
        if (pageInfo.isHasSolute()) {
            pageData.setHasSolute(1);
        } else {
            pageData.setToDefault("hasSolute");
        }
        pageData.saveOrUpdate("paperId=? AND pageId=?", pageInfo.getPaperId(), pageInfo.getQuestionId());
    }

    /** Shows the parsed question: its choices, which of answer and analysis exist, its topic count. */
    public void handleQuestion(JsonObject info, List<Object> questionItems, List<List<Object>> choiceItems,
                               List<Object> answerItems, List<Object> analysisItems) {
        getView().showChoices(info, choiceItems);
        getView().updateAnswerVisibility(info, answerItems, analysisItems);
        getView().updateTopicCount(info.get("topic_count"));
    }

    /**
     * Shows the page for its commit status: 0 not submitted (answer area open), 1 submitted (the
     * user's answer), 2 corrected (score and correction).
     */
    public void handleCommitStatus(int commitStatus, JsonObject info) {
        if (commitStatus == 0) {
            getView().updateCommitArea();
            getView().setCommentStyle();
        } else if (commitStatus == 1) {
            getView().showMyAnswer(info);
            getView().setAnswerStyle();
        } else {
            getView().showCorrectResult(info);
            getView().setAnswerStyle();
        }
    }

    /**
     * Uploads the photo answer; on success the page shows it and pageInfo keeps its attachment name
     * and path. A fill-in (type 3) photo answer is spread to the other fill-in pages (event 34).
     */
    public void uploadImage(TResult result, final ExamPageInfo pageInfo) {
        final String path = result.getImage().getOriginalPath();
        getView().showLoading();
        try {
            ImageUpload.start(getContext(), new FileInputStream(path), new File(path).getName(), new ImageUpload.Listener() {
                @Override
                public void onEnded() {
                    if (isAttached()) {
                        getView().hideLoading();
                    }
                }

                @Override
                public void onUploaded(String attachName) {
                    pageInfo.setHasSolute(true).setCommitImgAttachName(attachName).setCommitImgPath(path);
                    savePageInfo(pageInfo);
                    if (pageInfo.getQuestionType() == 3) {
                        EventBus.getDefault().post(new CommenEvent<>(34));
                    }
                    if (isAttached()) {
                        getView().showPickedImage(path, attachName);
                    }
                }
            });
        } catch (IOException e) {
            getView().hideLoading();
            CustomToast.show("图片读取失败");
        }
    }
}
