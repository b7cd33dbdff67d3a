package com.zalsaro.ui.activity.question;

import android.widget.LinearLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zalsaro.R;
import com.zalsaro.common.BaseRecyclerListActivity;
import com.zalsaro.common.QuestionChoiceGroup;
import com.zalsaro.database.QuestionAnswerDBHelper;
import com.zalsaro.network.HttpHelper;
import com.zalsaro.network.JsonObject;
import com.zalsaro.network.TagHelper;
import com.zalsaro.network.UrlHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * A chapter section's questions: the list its "url" extra (the section's action_url) returns,
 * titled with the answer's "title". A choice question's answer is kept in QuestionAnswerDBHelper
 * and sent to question/saveAnswer, and shows again when the section is reopened.
 */
public class QuestionShowActivity extends BaseRecyclerListActivity {

    @Override
    protected String getUrl() {
        return getIntent().getStringExtra("url");
    }

    @Override
    protected void loadInitData() {
        // The chapter screen keeps each section's answer for 300 s (its offline cache), so the
        // request asks for the same span and a cached section opens without the network.
        urlHelper = new UrlHelper(getUrl(), 300);
        loadData(false);
    }

    @Override
    protected BaseQuickAdapter initAdapter() {
        if (adapter == null) {
            adapter = new BaseQuickAdapter<JsonObject, BaseViewHolder>(R.layout.item_question_show, null) {
                @Override
                protected void convert(BaseViewHolder helper, JsonObject question) {
                    helper.setText(R.id.tv_question_title, question.get("title"));
                    bindChoices((LinearLayout) helper.getView(R.id.ll_question_choices), question);
                }
            };
            adapter.bindToRecyclerView(mRvContentList);
            adapter.setEmptyView(R.layout.view_loading_page);
        }
        return adapter;
    }

    /** Options of a choice question (types 1 and 4 take several, as in an exam); none for the others. */
    private void bindChoices(LinearLayout container, final JsonObject question) {
        container.removeAllViews();
        List<List<Object>> options = new ArrayList<>();
        for (JsonObject option : question.getList("options")) {
            options.add(TagHelper.parse(option.get("content")));
        }
        int type = question.getInt("question_type");
        QuestionChoiceGroup group = new QuestionChoiceGroup(this, container, options, type == 1 || type == 4, 14,
                new QuestionChoiceGroup.MyListener() {
                    @Override
                    public void onAnswerChanged(String checkAnswer) {
                        QuestionAnswerDBHelper.getInstance(QuestionShowActivity.this).saveAnswer(question.get("uid"), checkAnswer);
                        UrlHelper save = new UrlHelper("question/saveAnswer");
                        save.addParam("question_id", question.get("uid"));
                        save.addParam("answer", checkAnswer);
                        new HttpHelper(QuestionShowActivity.this).request(save, QuestionShowActivity.this);
                    }
                }, 1, true);
        group.setCheckedAnswer(QuestionAnswerDBHelper.getInstance(this).getAnswer(question.get("uid")));
    }

    @Override
    public void onDataLoaded(JsonObject data) {
        super.onDataLoaded(data);
        setTitle(data.get("title"));
    }
}
