/*
 * Shows one of three word lists from the local LitePal database. The list is picked by the int
 * given to newInstance: 0 is rows not viewed and not killed, 1 is killed rows and 2 is marked
 * rows, each limited to the stored repo id and, when set, the chapter. refreshWords recounts the
 * matching rows into wordCount, then loads the first 20 into words and hands them to the adapter.
 * Scrolling appends further pages of 20 keyed on the last loaded id. Kill and mark taps save the
 * row at once, then patch it in place or drop it and lower the shown count.
 */
package com.zalsaro.ui.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.zalsaro.R;
import com.zalsaro.adapter.WordListAdapter;
import com.zalsaro.common.CommonFragment;
import com.zalsaro.common.EndlessRecyclerOnScrollListener;
import com.zalsaro.database.HS_dict_word;
import com.zalsaro.database.HS_dict_word_plan;
import com.zalsaro.event.CommenEvent;
import com.zalsaro.ui.activity.home.word.RememberWordActivity;
import com.zalsaro.util.PrefHelper;
import com.zalsaro.widget.CustomToast;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.litepal.crud.DataSupport;

public class WordListFragment extends CommonFragment {


    /**
     * Returned by ButterKnife.bind in onCreateView and released in onDestroyView, after which the
     * bound view fields are cleared.
     */
    Unbinder unbinder;

    @BindView(R.id.tv_wordCount)
    TextView tvWordCount;
    @BindView(R.id.tv_studyDays_num)
    TextView tvStudyDaysNum;
    @BindView(R.id.tv_studyDays)
    TextView tvStudyDays;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.tv_study_star_word)
    TextView tvStudyStarWord;

    /**
     * Backing list handed to the adapter through setData; loadWordsForType clears and refills it
     * for type 0 but replaces the reference for types 1 and 2, so code must read the field again
     * rather than hold on to an older list.
     */
    List<HS_dict_word> words = new ArrayList<>();
    WordListAdapter adapter = null;

    /**
     * Total of matching rows shown in tv_wordCount; set by a full count in updateWordCount, then
     * decremented locally whenever a tap removes a row, and read by the star-word button and the
     * type-0 days estimate.
     */
    int wordCount = 0;

    /**
     * Chooses which query every count, load and tap handler uses; read from the arguments in
     * onViewCreated, so it is 0 until then.
     */
    int listType = 0;

    /**
     * Set only at the end of onCreateView, so refreshWords does nothing before the views are bound
     * and the adapter exists.
     */
    private boolean viewReady;

    /**
     * Read from PrefHelper once in initViews; an empty chapter makes every query cover the whole
     * repo.
     */
    private String repoId;
    private String chapter;

    /**
     * The type is kept under key_type and read back in onViewCreated.
     */
    public static WordListFragment newInstance(int type) {
        WordListFragment fragment = new WordListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("key_type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Flips marked between 0 and 1 and saves at once. In the marked list (type 2) the row is
     * removed, the list is topped up and the count drops by one; in the other lists the row is
     * replaced at its position so the adapter redraws just that item.
     */
    private void toggleMarked(int position, HS_dict_word  word) {
        word.setMarked(word.getMarked() == 0 ? 1 : 0);
        word.save();
        if (listType == 2) {
            words.remove(word);
            adapter.setData(words);
            // With one page of 20 loaded, removing one leaves 19, so loadMoreWords fetches up to
            // 20 more rows past the last loaded id.
            if (words.size() <= 20) {
                loadMoreWords();
            }
            tvWordCount.setText("单词个数：" + (--wordCount));
        } else {
            words.set(position, word);
            adapter.updateItem(position, words);
        }
    }

    private void initViews() {

        repoId = PrefHelper.getString("repo_id");
        chapter = PrefHelper.getString("chapter");

        tvStudyStarWord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // wordCount holds the count of whichever list this fragment shows, so the study
                // screen opens only when that count is above zero.
                if (wordCount <= 0) {
                    CustomToast.show("您还没有收藏的单词！");
                    return;
                }
                Intent intent = new Intent(getHostContext(), RememberWordActivity.class);
                intent.putExtra("key_mode", 4);
                startActivity(intent);
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(getHostContext()));
        // Appends the next page as the list is scrolled; for type 0 loadWordsForType later swaps
        // this listener for a new one.
        recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener() {
            @Override
            public void onLoadMore() {
                loadMoreWords();

            }
        });

        // Starts with null data; rows arrive through setData in refreshWords.
        adapter = new WordListAdapter(getHostContext(), null);
        adapter.setOnWordItemClickListener(new WordListAdapter.OnWordItemClickListener() {
            @Override
            public void onKillClick(HS_dict_word data, boolean checked, int position) {
                data.setKilled(checked ? 1 : 0);
                data.save();
                if (listType == 2) {
                    words.set(position, data);
                    adapter.updateItem(position, words);
                } else {
                    words.remove(data);
                    adapter.setData(words);
                    if (words.size() <= 20) {
                        loadMoreWords();
                    }
                    tvWordCount.setText("单词个数：" + (--wordCount));
                    // For type 0 the first page is then reloaded from the database, dropping
                    // appended pages, and the days estimate is recomputed from the decremented
                    // count.
                    if (listType == 0 ) {
                        loadWordsForType();
                        adapter.setData(words);
                    }
                }

            }

            @Override
            public void onMarkClick(HS_dict_word  data, boolean checked, int position) {
                toggleMarked(position,  data);
            }
        });

        recyclerView.setAdapter(adapter);
    }

    /**
     * Counts the matching rows with raw SQL and shows the total; refreshWords runs it before
     * loadWordsForType because the type-0 days estimate reads wordCount.
     */
    private void updateWordCount() {
        switch (listType) {
            case 0: {
                if (TextUtils.isEmpty(chapter)) {
                    wordCount = countRows(DataSupport.findBySQL("SELECT * FROM HS_dict_word WHERE repo_id=? AND viewed = '0' AND killed='0'", repoId));
                } else {
                    wordCount = countRows(DataSupport.findBySQL("SELECT * FROM HS_dict_word WHERE repo_id=?  AND chapter=? AND viewed = '0' AND killed='0'", repoId, chapter));
                }

            }
            break;
            case 1: {
                if (TextUtils.isEmpty(chapter)) {
                    wordCount = countRows(DataSupport.findBySQL("SELECT * FROM HS_dict_word WHERE repo_id=? AND killed = '1'", repoId));

                } else {
                    wordCount = countRows(DataSupport.findBySQL("SELECT * FROM HS_dict_word WHERE repo_id=?  AND chapter=? AND killed = '1'", repoId, chapter));
                }

            }
            break;
            case 2: {
                if (TextUtils.isEmpty(chapter)) {
                    wordCount = countRows(DataSupport.findBySQL("SELECT * FROM HS_dict_word WHERE repo_id=? AND marked = '1'", repoId));
                } else {
                    wordCount = countRows(DataSupport.findBySQL("SELECT * FROM HS_dict_word WHERE repo_id=? AND chapter=?  AND marked = '1'", repoId, chapter));

                }
            }
            break;
        }

        tvWordCount.setText("单词个数：" + wordCount);
    }

    /**
     * Returns the row count and closes the cursor in finally, so it is closed even when getCount
     * throws.
     */
    private static int countRows(Cursor cursor) {
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }

    /**
     * Loads the first 20 matching rows for the current type and sets up the header views for that
     * type; callers pass the list to the adapter afterwards.
     */
    private void loadWordsForType() {
        switch (listType) {
            case 0: {

                words.clear();
                if (TextUtils.isEmpty(chapter)) {
                    words.addAll(DataSupport.where("repo_id=? AND viewed = ? AND killed = ? ", repoId, "0", "0").limit(20).find(HS_dict_word.class));
                } else {
                    words.addAll(DataSupport.where("repo_id=? AND chapter=? AND viewed = ? AND killed = ? ", repoId, chapter, "0", "0").limit(20).find(HS_dict_word.class));

                }

                tvStudyDays.setText("剩余天数：");
                HS_dict_word_plan wordPlan;
                if (TextUtils.isEmpty(chapter)) {
                    wordPlan = DataSupport.where("repoid=? ", repoId).findFirst(HS_dict_word_plan.class);
                } else {
                    wordPlan = DataSupport.where("repoid=? AND chapter=?", repoId, chapter).findFirst(HS_dict_word_plan.class);
                }
                // Days left are the count divided by the plan's number, rounded up, with 10 when
                // no plan row exists; e.g. 45 words and planNum 10 give ceil(4.5) = 5.
                int  planNum = wordPlan != null ? wordPlan.getPlanNum() : 10;
                tvStudyDaysNum.setText((int) Math.ceil(wordCount * 1.0 / planNum) + "");
                tvStudyDays.setVisibility(View.VISIBLE);
                // Removes every scroll listener, including the one from initViews, before adding a
                // new one, so one listener calls loadMoreWords after each type-0 load.
                recyclerView.clearOnScrollListeners();
                recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener() {
                    @Override
                    public void onLoadMore() {
                        loadMoreWords();

                    }
                });
            }
            break;
            case 1: {

                if (TextUtils.isEmpty(chapter)) {
                    words = DataSupport.where("repo_id=? AND killed = ? ", repoId, "1").limit(20).find(HS_dict_word.class);
                } else {
                    words = DataSupport.where("repo_id=? AND chapter=? AND killed = ? ", repoId, chapter, "1").limit(20).find(HS_dict_word.class);
                }
            }
            break;
            case 2: {
                if (TextUtils.isEmpty(chapter)) {
                    words = DataSupport.where("repo_id=? AND marked = ? ", repoId, "1").limit(20).find(HS_dict_word.class);
                } else {
                    words = DataSupport.where("repo_id=? AND chapter=? AND marked = ? ", repoId, chapter, "1").limit(20).find(HS_dict_word.class);
                }
                // Only the marked list shows the study button.
                tvStudyStarWord.setVisibility(View.VISIBLE);

            }
            break;
        }

    }

    public void loadMoreWords() {

        // next page starts after the id of the last loaded word
        if (words .size() > 0) {
            // Each branch repeats its type's filter with a limit of 20 and appends the rows; with
            // an empty list nothing is queried and the adapter is left as it is.
            switch (listType) {
                case 0: {
                    if (TextUtils.isEmpty(chapter)) {

                        words.addAll(DataSupport.where("viewed = ? AND repo_id=? AND killed = ? AND id > ? ", "0" ,repoId, "0" ,String.valueOf(words.get(words.size() - 1).getId())).limit(20).find(HS_dict_word.class));

                    } else {
                        words.addAll(DataSupport.where("viewed = ?  AND chapter=? AND repo_id=? AND killed = ? AND id > ? ","0",chapter, repoId, "0" ,String.valueOf(words.get(words.size() - 1).getId())).limit(20).find(HS_dict_word.class));
                    }
                }
                break;
                case 1: {
                    if (TextUtils.isEmpty(chapter)) {
                        words.addAll(DataSupport.where("repo_id=? AND killed = ? AND id > ? ", repoId,"1" ,String.valueOf(words.get(words.size() - 1).getId())).limit(20).find(HS_dict_word.class));

                    } else {
                        words.addAll(DataSupport.where("repo_id=? AND chapter=? AND killed = ? AND id > ? ",repoId,chapter ,"1" ,String.valueOf(words.get(words.size() - 1).getId())).limit(20).find(HS_dict_word.class));

                    }
                }
                break;
                case 2: {
                    if (TextUtils.isEmpty(chapter)) {
                        words.addAll(DataSupport.where("repo_id=? AND marked = ? AND id > ? ",repoId ,"1" ,String.valueOf(words.get(words.size() - 1).getId())).limit(20).find(HS_dict_word.class));
                    } else {
                        words.addAll(DataSupport.where("repo_id=? AND chapter=? AND marked = ? AND id > ? ",repoId, chapter,"1" ,String.valueOf(words.get(words.size() - 1).getId())).limit(20).find(HS_dict_word.class));
                    }

                }
                break;
            }
            adapter.setData(words);
        }

    }

    /**
     * Recount, reload the first page, then push it to the adapter, in that order.
     */
    public void refreshWords() {

        if (viewReady) {
            updateWordCount();
            loadWordsForType();
            adapter.setData(words);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_not_read_wordlist, container, false);
        unbinder = ButterKnife.bind(this, view);
        // Registering here can deliver a sticky event at once; viewReady is still false on the
        // first pass, so that delivery leaves the list alone.
        EventBus.getDefault().register(this);
        initViews();

        viewReady = true;
        return view;
    }

    @Override
    public void onDestroyView() {
        // Unregistered before the views are unbound so no later event reaches the cleared views.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
        unbinder.unbind();

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // listType is set after onCreateView, so initViews runs while it is still 0; its handlers
        // read listType only when tapped, by which time it holds the real type.
        listType = getArguments().getInt("key_type");
        refreshWords();

    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void refreshView(CommenEvent event) {
        // Only codes 21 and 22 trigger a reload; sticky events are delivered on the main thread.
        if (event.getCode() == 22 || event.getCode() == 21) {
            refreshWords();
        }
    }

}
