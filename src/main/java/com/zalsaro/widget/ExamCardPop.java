package com.zalsaro.widget;

import android.app.Activity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zalsaro.R;
import com.zalsaro.entity.bean.ExamPageInfo;
import com.zalsaro.event.CommenEvent;
import com.zalsaro.network.JsonObject;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * The answer card of an exam: every question's number in a circle coloured by its state (as
 * UIResolveItem's exam index), a mark dot when marking is on, the answered count or the submit
 * result, and a submit button while the paper is open. A number posts CommenEvent 25 with its
 * page; submit posts CommenEvent 32.
 */
public class ExamCardPop extends BasePop {
    // Assigned while the base constructor builds the views, so they take no initial values here.
    private TextView statusView;
    private View submitView;
    private BaseQuickAdapter<ExamPageInfo, BaseViewHolder> adapter;
    private JsonObject submitResult;
    private JsonObject correctResult;
    private List<JsonObject> questionList;
    private List<ExamPageInfo> pageInfos;
    private String isMark;

    public ExamCardPop(Activity activity) {
        super(activity);
    }

    @Override
    public View createContentView() {
        View view = LayoutInflater.from(context).inflate(R.layout.widget_exam_card_pop, null);
        statusView = (TextView) view.findViewById(R.id.tv_exam_card_status);
        submitView = view.findViewById(R.id.btn_exam_card_submit);
        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        };
        view.findViewById(R.id.v_exam_card_outside).setOnClickListener(close);
        view.findViewById(R.id.tv_exam_card_close).setOnClickListener(close);
        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                EventBus.getDefault().post(new CommenEvent<>(32));
            }
        });
        RecyclerView grid = (RecyclerView) view.findViewById(R.id.rv_exam_card);
        grid.setLayoutManager(new GridLayoutManager(context, 5));
        adapter = new BaseQuickAdapter<ExamPageInfo, BaseViewHolder>(R.layout.widget_exam_card_pop_item, null) {
            @Override
            protected void convert(BaseViewHolder helper, final ExamPageInfo info) {
                CircleStateView index = helper.getView(R.id.csv_exam_card_index);
                index.setText(String.valueOf(info.getQuestionPageIndex()));
                index.setState(stateOf(info));
                helper.setVisible(R.id.v_exam_card_mark, "1".equals(isMark) && info.getMarkState());
                index.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventBus.getDefault().post(new CommenEvent<>(25, info));
                    }
                });
            }
        };
        grid.setAdapter(adapter);
        return view;
    }

    /** The circle state of a page, as UIResolveItem's exam index shows it. */
    private static int stateOf(ExamPageInfo info) {
        if (info.getCommitStatus() == 2) {
            int result = info.getCorrectResultState();
            return result == 1 ? 0 : result == 0 ? 3 : result == 2 ? 2 : 1;
        }
        return info.isHasSolute() ? 0 : 1;
    }

    public void setSubmitResult(JsonObject submitResult) {
        this.submitResult = submitResult;
    }

    public void setQuestionList(List<JsonObject> questionList) {
        this.questionList = questionList;
    }

    public void setPageInfos(List<ExamPageInfo> pageInfos) {
        this.pageInfos = pageInfos;
    }

    public void setCorrectResult(JsonObject correctResult) {
        this.correctResult = correctResult;
    }

    /** "1" shows which questions are marked. */
    public void setIsMark(String isMark) {
        this.isMark = isMark;
    }

    /** Redraws the card from what was set. */
    public void refresh() {
        List<ExamPageInfo> pages = pageInfos == null ? new ArrayList<ExamPageInfo>() : pageInfos;
        adapter.setNewData(new ArrayList<>(pages));
        int total = 0;
        if (questionList != null) {
            for (JsonObject node : questionList) {
                if (node.getInt("node_type") == 1) {
                    total++;
                }
            }
        }
        int answered = 0;
        for (ExamPageInfo page : pages) {
            if (page.isHasSolute()) {
                answered++;
            }
        }
        boolean closed = submitResult != null || correctResult != null;
        if (submitResult != null && !TextUtils.isEmpty(submitResult.get("msg"))) {
            statusView.setText(submitResult.get("msg"));
        } else {
            statusView.setText(context.getString(R.string.widget_exam_card_pop_status, Math.max(total, pages.size()), answered));
        }
        submitView.setVisibility(closed ? View.GONE : View.VISIBLE);
    }

    /** Shows the card with the submit result. */
    public void showSubmitResult() {
        refresh();
        if (!popupWindow.isShowing()) {
            show();
        }
    }

    @Override
    public void show() {
        if (!popupWindow.isShowing()) {
            super.show();
        }
    }

    /** Closes the card and lets go of the paper. */
    public void release() {
        dismiss();
        questionList = null;
        pageInfos = null;
        submitResult = null;
        correctResult = null;
    }
}
