package com.zalsaro.ui.activity.home.word;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;

import com.zalsaro.R;
import com.zalsaro.common.CommonActivity;
import com.zalsaro.database.HS_dict_word;
import com.zalsaro.network.UrlHelper;
import com.zalsaro.ui.fragment.WordDetailFragment;
import com.zalsaro.util.PrefHelper;
import com.zalsaro.widget.FontSetPop;

import org.litepal.crud.DataSupport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Pages through words, one WordDetailFragment each: the starred words of the current word book
 * for "key_mode" 4, else the one "key_word" (or the "word" in the query of the word_detail
 * action's "url" extra), else (reciting) the current book's or chapter's words neither studied nor
 * mastered, each marked studied when it comes into view. "key_mode" goes to every page,
 * "show_search" (the text "show_search") turns on its search button, and the page coming into view
 * plays its audio. The title bar's button sets the font size and day or night.
 */
public class RememberWordActivity extends CommonActivity {
    private final List<WordDetailFragment> fragments = new ArrayList<>();
    private List<HS_dict_word> words;
    private boolean reciting;

    @Override
    public int getLayoutId() {
        return R.layout.activity_remember_word;
    }

    /** The words to page through. */
    private List<HS_dict_word> loadWords() {
        if (getIntent().getIntExtra("key_mode", 0) == 4) {
            return DataSupport.where("repo_id=? AND marked=?", PrefHelper.getString("repo_id"), "1").find(HS_dict_word.class);
        }
        HS_dict_word word = (HS_dict_word) getIntent().getSerializableExtra("key_word");
        String url = getIntent().getStringExtra("url");
        if (word == null && !TextUtils.isEmpty(url)) {
            // Opened by the "word_detail" action: the word is in its url's query.
            word = new HS_dict_word();
            word.setWord(new UrlHelper(url).getParams().get("word"));
        }
        if (word != null) {
            return Collections.singletonList(word);
        }
        reciting = true;
        String chapter = PrefHelper.getString("chapter");
        if (TextUtils.isEmpty(chapter)) {
            return DataSupport.where("repo_id=? AND viewed=? AND killed=?", PrefHelper.getString("repo_id"), "0", "0").find(HS_dict_word.class);
        }
        return DataSupport.where("repo_id=? AND chapter=? AND viewed=? AND killed=?", PrefHelper.getString("repo_id"), chapter, "0", "0").find(HS_dict_word.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_remember_word);
        boolean showSearch = "show_search".equals(getIntent().getStringExtra("show_search"));
        int mode = getIntent().getIntExtra("key_mode", 0);
        words = loadWords();
        for (HS_dict_word word : words) {
            WordDetailFragment fragment = WordDetailFragment.newInstance(word, showSearch);
            fragment.setShowMode(mode);
            fragments.add(fragment);
        }

        ViewPager pager = (ViewPager) findViewById(R.id.vp_remember_word);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                fragments.get(position).startBroadcast();
                markViewed(position);
            }
        });
        markViewed(0);
        setRightButton(R.string.word_font_set, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new FontSetPop(RememberWordActivity.this).show();
            }
        });
    }

    private void markViewed(int position) {
        if (reciting && position < words.size()) {
            words.get(position).setViewed(1);
            words.get(position).update(words.get(position).getId());
        }
    }
}
