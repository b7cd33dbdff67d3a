/*
 * Opens a word book, or one chapter of it, for study. onCreate writes the book and chapter to
 * prefs, then builds a tabbed pager of WordListFragments titled from word_list_titles. It also
 * sets up a search of the starred words and a start button that opens RememberWordActivity for
 * reciting. The pager adapter records each fragment it creates in lists, so that onVisibleChanged
 * can refresh them when this screen shows again.
 */
package com.zalsaro.ui.activity.home.word;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.zalsaro.R;
import com.zalsaro.common.CommonActivity;
import com.zalsaro.ui.fragment.WordListFragment;
import com.zalsaro.util.PrefHelper;

/**
 * Studying word book "repo_id" (with "isbook" "1" only its "chapter"): the lists of new, mastered
 * and starred words, a search within the starred words, and reciting the new words. The book and
 * chapter become the current ones ("repo_id", "chapter"), which the lists and the word pages read.
 */
public class RememberActivity extends CommonActivity {
    /**
     * Fragments by pager position, filled by getItem; a slot stays null until the adapter creates
     * that page. word_list_titles must have at most three entries, since getItem stores at its
     * position.
     */
    private final WordListFragment[] lists = new WordListFragment[3];

    @Override
    public int getLayoutId() {
        return R.layout.activity_remember;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        final String repoId = getIntent().getStringExtra("repo_id");
        // Empty unless "isbook" is exactly "1", which stands for the whole book rather than one
        // chapter.
        final String chapter = "1".equals(getIntent().getStringExtra("isbook")) ? getIntent().getStringExtra("chapter") : "";
        // Both are written before super.onCreate and before any list fragment exists, so
        // everything that reads them later sees this book.
        PrefHelper.putString("repo_id", repoId);
        PrefHelper.putString("chapter", chapter);
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_remember);
        final String[] titles = getResources().getStringArray(R.array.word_list_titles);
        ViewPager pager = (ViewPager) findViewById(R.id.vp_remember);
        // With three pages, a limit of two keeps every page alive from any position, so each one
        // can be refreshed.
        pager.setOffscreenPageLimit(2);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // FragmentPagerAdapter only calls getItem when its fragment manager has no
                // fragment for that position yet.
                lists[position] = WordListFragment.newInstance(position);
                return lists[position];
            }

            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        ((TabLayout) findViewById(R.id.tab_remember)).setupWithViewPager(pager);
        setRightButton(R.string.word_search_like, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RememberActivity.this, SearchWordActivity.class);
                intent.putExtra("url", "dict/search");
                // "like" limits the search to starred words, within this book and chapter.
                intent.putExtra("type", "like");
                intent.putExtra("repo_id", repoId);
                intent.putExtra("chapter", chapter);
                startActivity(intent);
            }
        });
        findViewById(R.id.btn_remember_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No extras are passed, so RememberWordActivity takes its reciting branch and
                // reads the book and chapter saved above.
                startActivity(new Intent(RememberActivity.this, RememberWordActivity.class));
            }
        });
    }

    /** Back from reciting, the lists show what was studied or mastered there. */
    @Override
    public void onVisibleChanged(boolean visible) {
        if (!visible) {
            return;
        }
        for (WordListFragment list : lists) {
            // Pages the adapter has not created yet are skipped.
            if (list != null) {
                list.refreshWords();
            }
        }
    }
}
