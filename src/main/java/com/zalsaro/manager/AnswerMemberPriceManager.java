package com.zalsaro.manager;

import com.zalsaro.network.JsonObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The answer-membership price option the user picked in a list, by list position; one at a time.
 */
public class AnswerMemberPriceManager {
    private static AnswerMemberPriceManager instance;
    private final Map<Integer, JsonObject> selectedMap = new HashMap<>();

    public static AnswerMemberPriceManager getInstance() {
        if (instance == null) {
            instance = new AnswerMemberPriceManager();
        }
        return instance;
    }

    public Map<Integer, JsonObject> getSelectedMap() {
        return selectedMap;
    }

    /** Selects the option at position, dropping the one selected before. */
    public void select(int position, JsonObject item) {
        selectedMap.clear();
        selectedMap.put(position, item);
    }
}
