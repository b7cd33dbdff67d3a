/*
 * Declares the callbacks a question page implements, on top of IBaseView's loading and activity
 * access. Question data arrives as JsonObject plus parsed item lists, and ExamPageController picks
 * which callbacks to use from the page's commit status.
 */
package com.zalsaro.contract;

import com.zalsaro.common.IBaseView;
import com.zalsaro.entity.bean.ExamPageInfo;
import com.zalsaro.network.JsonObject;

import java.util.List;

/**
 * What ExamPageController tells the exam question page it drives.
 */
public interface ExamPageContract {
    interface ExamPageView extends IBaseView {
        void setPageInfo(ExamPageInfo pageInfo);

        void updateTopicCount(String itemCount);

        void showPickedImage(String path, String fileName);

        void setMarked(boolean marked);

        void showMyAnswer(JsonObject info);

        void updateCommitArea();

        void showCorrectResult(JsonObject question);

        void showShareInfo(JsonObject shareInfo);

        void setAnswerStyle();

        void setCommentStyle();

        /**
         * items holds one list of parsed parts per option, the shape QuestionChoiceGroup takes.
         */
        void showChoices(JsonObject question, List<List<Object>> items);

        void updateAnswerVisibility(JsonObject info, List<Object> answerItems, List<Object> analysisItems);
    }
}
