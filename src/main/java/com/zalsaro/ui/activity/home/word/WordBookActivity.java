/*
 * Fetches a word book from the "url" extra and mirrors it in the local database. For each chapter,
 * onSuccess upserts every word into HS_dict_word by book and word. When the chapter's plan_num is
 * positive, it also upserts the chapter's HS_dict_word_plan row by book and chapter. Each chapter
 * becomes a title row that holds its words as sub-rows. repoId is set only from the response, and
 * the search button passes it on, so it is null until the first response arrives.
 */
package com.zalsaro.ui.activity.home.word;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zalsaro.R;
import com.zalsaro.common.BaseRvNoTypeAdapter;
import com.zalsaro.common.CommonActivity;
import com.zalsaro.database.HS_dict_word;
import com.zalsaro.database.HS_dict_word_plan;
import com.zalsaro.entity.bean.WordChapterContentItem;
import com.zalsaro.entity.bean.WordChapterTitleItem;
import com.zalsaro.network.HttpHelper;
import com.zalsaro.network.JsonObject;
import com.zalsaro.network.UrlHelper;
import com.zalsaro.util.PrefHelper;

import org.litepal.crud.DataSupport;

import java.util.ArrayList;
import java.util.List;

/**
 * A word book (the "url" extra): stores its words in HS_dict_word, keeping what was starred,
 * mastered or studied, and each chapter's words a day in HS_dict_word_plan; makes it the current
 * book ("repo_id") and lists its chapters, each expanding to its words.
 */
public class WordBookActivity extends CommonActivity implements HttpHelper.HttpListener {
    /**
     * Holds a mix of chapter title rows and word rows.
     */
    private BaseRvNoTypeAdapter<Object> adapter;
    /**
     * The book id the server reported, which the search button uses.
     */
    private String repoId;

    @Override
    public int getLayoutId() {
        return R.layout.activity_word_book;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_word_book);
        RecyclerView list = (RecyclerView) findViewById(R.id.rv_word_book);
        list.setLayoutManager(new LinearLayoutManager(this));
        // Starts with no data; rows arrive through setNewData in onSuccess.
        adapter = new BaseRvNoTypeAdapter<>(null);
        adapter.bindToRecyclerView(list);
        setRightButton(R.string.word_search, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(WordBookActivity.this, SearchWordActivity.class);
                intent.putExtra("url", "dict/search");
                intent.putExtra("repo_id", repoId);
                intent.putExtra("hint", getString(R.string.word_search_hint));
                startActivity(intent);
            }
        });
        showLoading();
        new HttpHelper(this).request(new UrlHelper(getIntent().getStringExtra("url")), this);
    }

    @Override
    public void onSuccess(JsonObject response, int type) {
        // The book id comes from the response rather than the intent.
        repoId = response.get("repo_id");
        PrefHelper.putString("repo_id", repoId);
        setTitle(response.get("title"));
        List<Object> rows = new ArrayList<>();
        for (JsonObject chapter : response.getList()) {
            String num = chapter.get("section_num");
            WordChapterTitleItem title = new WordChapterTitleItem(chapter);
            for (JsonObject item : chapter.getList("words")) {
                // An existing row is reused, and only chapter, mean and symbol are overwritten, so
                // its other stored columns stay as they were. A word new to this book gets a fresh
                // row.
                HS_dict_word word = DataSupport.where("repo_id=? AND word=?", repoId, item.get("word")).findFirst(HS_dict_word.class);
                if (word == null) {
                    word = new HS_dict_word();
                    word.setRepo_id(repoId);
                    word.setWord(item.get("word"));
                }
                // A word listed in two chapters ends up with the later chapter's number, because
                // each pass overwrites it and saves again.
                word.setChapter(num);
                word.setMean(item.get("mean"));
                word.setSymbol(item.get("symbol"));
                word.save();
                title.addSubItem(new WordChapterContentItem(word));
            }
            // When plan_num is zero or less, no plan row is written and any stored row for that
            // chapter is left unchanged.
            if (chapter.getInt("plan_num") > 0) {
                HS_dict_word_plan plan = new HS_dict_word_plan();
                plan.setRepoid(repoId);
                plan.setChapter(num);
                plan.setPlanNum(chapter.getInt("plan_num"));
                // Updates the row matching this book and chapter, or inserts one if none matches.
                plan.saveOrUpdate("repoid=? AND chapter=?", repoId, num);
            }
            rows.add(title);
        }
        // Replaces every row at once, so a repeated response does not duplicate chapters.
        adapter.setNewData(rows);
    }

    @Override
    public boolean onFinish(int type) {
        hideLoading();
        return false;
    }

    @Override
    public boolean onError(JsonObject response, int type, boolean netError) {
        return false;
    }
}
