package com.zalsaro.interfaces;

import com.zalsaro.adapter.BaseComplexTextAdapter;
import com.zalsaro.network.JsonObject;

import java.util.List;

/**
 * The page a question parser fills: it receives the parser, then the parsed items of the question,
 * its choices, its answer and its analysis.
 */
public interface IQuestionParseResult {
    void setParseHelper(BaseComplexTextAdapter adapter);

    void onItemsLoaded(List<Object> items);

    void renderQuestion(JsonObject info, List<Object> questionItems, List<List<Object>> choiceItems,
                        List<Object> answerItems, List<Object> analysisItems, int parseCnt, boolean fromCache);
}
