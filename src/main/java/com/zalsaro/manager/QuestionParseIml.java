package com.zalsaro.manager;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.zalsaro.adapter.BaseComplexTextAdapter;
import com.zalsaro.entity.bean.ExamPageInfo;
import com.zalsaro.interfaces.IQuestionParseResult;
import com.zalsaro.network.JsonObject;
import com.zalsaro.network.TagHelper;
import com.zalsaro.ui.fragment.ExamPageFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Parses one exam question for its page: the "question" HTML, each of "options" (its "content"
 * HTML) and, once the paper is submitted, the "answer" and "analysis" HTML, into TagHelper items,
 * and hands them to the page to render.
 */
public class QuestionParseIml extends BaseComplexTextAdapter {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private JsonObject question;
    private Activity activity;
    private ExamPageInfo pageInfo;
    private ExamPageFragment fragment;
    private boolean submitted;
    private int parseCount;

    public void init(JsonObject question, Activity activity, ExamPageInfo pageInfo) {
        this.question = question;
        this.activity = activity;
        this.pageInfo = pageInfo;
    }

    /** The page this question renders in; it gets the page info now and the items on startParse. */
    public IQuestionParseResult bindFragment(ExamPageFragment fragment) {
        this.fragment = fragment;
        fragment.setPageInfo(pageInfo);
        return fragment;
    }

    /** Parses after the current main-thread work, then renders into the page if it still shows. */
    public void startParse() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing() || fragment.getView() == null) {
                    return;
                }
                List<Object> questionItems = TagHelper.parse(question.get("question"));
                List<List<Object>> choiceItems = new ArrayList<>();
                for (JsonObject option : question.getList("options")) {
                    choiceItems.add(TagHelper.parse(option.get("content")));
                }
                boolean showAnswer = submitted || pageInfo.getCommitStatus() > 0;
                List<Object> answerItems = showAnswer ? TagHelper.parse(question.get("answer")) : new ArrayList<Object>();
                List<Object> analysisItems = showAnswer ? TagHelper.parse(question.get("analysis")) : new ArrayList<Object>();
                parseCount++;
                fragment.renderQuestion(question, questionItems, choiceItems, answerItems, analysisItems, parseCount, false);
            }
        });
    }

    /** After the paper is submitted the page is rendered again, now with answer and analysis. */
    public void setSubmitted(boolean submitted) {
        this.submitted = submitted;
        if (fragment != null && fragment.getView() != null) {
            startParse();
        }
    }
}
