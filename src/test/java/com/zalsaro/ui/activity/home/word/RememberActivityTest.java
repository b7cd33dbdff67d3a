/*
 * Robolectric tests of the word-study screens against Backend. The word book is opened from the
 * home feed. RememberActivity shows per-type word lists, words are recited in
 * RememberWordActivity, and words are starred, searched and marked mastered. Helpers open the
 * book, build whichever activity a screen started last from its intent, and wait for RecyclerView
 * rows. Counts are read from each list's tv_wordCount text. Some changes show on RememberActivity
 * only after its controller goes through pause, stop, restart, start and resume, so tests that
 * need this keep the controller from started. The tests treat list type 0 as new words, 1 as
 * mastered and 2 as starred.
 */
package com.zalsaro.ui.activity.home.word;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.zalsaro.AppTest;
import com.zalsaro.Backend;
import com.zalsaro.R;
import com.zalsaro.common.BaseRvMultiAdapter;
import com.zalsaro.network.JsonObject;
import com.zalsaro.ui.activity.MainActivity;
import com.zalsaro.ui.fragment.MainListFragment;
import com.zalsaro.ui.fragment.WordListFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RememberActivityTest extends AppTest {

    @Before
    public void setUp() {
        Backend.start();
    }

    /** Opens the word book from the home feed's word card. */
    static WordBookActivity openWordBook() throws Exception {
        // The home fragment and its feed load asynchronously, so they are looked up again on each
        // poll inside the wait.
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // A one-element array lets the lambda hand the found list back out.
        RecyclerView[] feed = new RecyclerView[1];
        Backend.await(() -> {
            MainListFragment home = (MainListFragment) main.getSupportFragmentManager().findFragmentById(R.id.fl_main_container);
            // On early polls the fragment or its view may not exist yet; null keeps the wait
            // going.
            feed[0] = home == null || home.getView() == null ? null : (RecyclerView) home.getView().findViewById(R.id.rv_content_list);
            return feed[0] != null && feed[0].getAdapter() != null && ((BaseRvMultiAdapter) feed[0].getAdapter()).getData().size() > 0;
        });
        BaseRvMultiAdapter adapter = (BaseRvMultiAdapter) feed[0].getAdapter();
        int position = 0;
        // Scans the feed data for the first item whose show_type is word.
        while (!"word".equals(((JsonObject) adapter.getData().get(position)).get("show_type"))) {
            position++;
        }
        // Adapter positions count header views before the data. For example, data index 2 with one
        // header is row 3.
        int row = position + adapter.getHeaderLayoutCount();
        // Scrolling binds the row so that a view holder exists to click.
        feed[0].scrollToPosition(row);
        Backend.await(() -> feed[0].findViewHolderForAdapterPosition(row) != null);
        feed[0].findViewHolderForAdapterPosition(row).itemView.performClick();
        WordBookActivity book = (WordBookActivity) next(main);
        RecyclerView chapters = (RecyclerView) book.findViewById(R.id.rv_word_book);
        // The book is ready once it lists two chapters.
        Backend.await(() -> chapters.getAdapter().getItemCount() == 2);
        return book;
    }

    /** Builds the screen the activity started last, from its intent. */
    static Activity next(Activity from) throws Exception {
        return started(from).get();
    }

    static ActivityController<? extends Activity> started(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The class is loaded from the intent's component name, and the same intent is passed so
        // the new screen sees its extras.
        ActivityController<? extends Activity> next = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup();
        // Idles the main looper so work the new screen posts during setup runs before callers
        // inspect it.
        shadowOf(Looper.getMainLooper()).idle();
        return next;
    }

    static RecyclerView.ViewHolder row(RecyclerView list, int position) throws Exception {
        // A row has a view holder only once it is laid out, so callers get it after this wait.
        Backend.await(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position);
    }

    @Test
    public void studyingAChapterRecitesItsNewWordsAndTheyLeaveTheNewList() throws Exception {
        WordBookActivity book = openWordBook();
        RecyclerView chapters = (RecyclerView) book.findViewById(R.id.rv_word_book);
        // Tapping the first chapter grows the list from 2 to 5 rows, with the chapter's words
        // following it and apple first.
        row(chapters, 0).itemView.performClick();
        Backend.await(() -> chapters.getAdapter().getItemCount() == 5);
        assertEquals("apple", ((TextView) row(chapters, 1).itemView.findViewById(R.id.tv_word_chapter_en)).getText().toString());
        Backend.click(row(chapters, 0).itemView.findViewById(R.id.tv_chapter_word_study));
        ActivityController<? extends Activity> screen = started(book);
        RememberActivity remember = (RememberActivity) screen.get();
        TextView count = (TextView) remember.findViewById(R.id.tv_wordCount);
        // The chapter has three words to study and a study-day count of 2.
        assertEquals("单词个数：3", count.getText().toString());
        assertEquals("2", ((TextView) remember.findViewById(R.id.tv_studyDays_num)).getText().toString());

        Backend.click(remember.findViewById(R.id.btn_remember_start));
        RememberWordActivity recite = (RememberWordActivity) next(remember);
        ViewPager pages = (ViewPager) recite.findViewById(R.id.vp_remember_word);
        // One page per word.
        assertEquals(3, pages.getAdapter().getCount());
        Backend.await(() -> "n. 苹果".equals(((TextView) recite.findViewById(R.id.tv_mean)).getText().toString()));
        // After the recite screen shows pages 0 and 1 and finishes, the count reads 1 of the
        // original 3.
        pages.setCurrentItem(1);
        recite.finish();
        // Replays a return to the screen, which refreshes the count; the TextView found earlier is
        // still the one shown.
        screen.pause().stop().restart().start().resume();
        assertEquals("单词个数：1", count.getText().toString());
    }

    /**
     * Returns the WordListFragment whose key_type argument matches, or null when none does.
     */
    private static WordListFragment list(RememberActivity remember, int type) {
        for (Fragment fragment : remember.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof WordListFragment && fragment.getArguments().getInt("key_type") == type) {
                return (WordListFragment) fragment;
            }
        }
        return null;
    }

    private static String count(RememberActivity remember, int type) {
        return ((TextView) list(remember, type).getView().findViewById(R.id.tv_wordCount)).getText().toString();
    }

    private static RecyclerView words(RememberActivity remember, int type) {
        return (RecyclerView) list(remember, type).getView().findViewById(R.id.recyclerView);
    }

    @Test
    public void aStarredWordIsListedStudiedAndFoundAmongTheStarredUntilUnstarred() throws Exception {
        WordBookActivity book = openWordBook();
        RememberWordActivity apple = WordDetailTest.openApple(book);
        // Stars apple from its detail screen, then opens study for the first chapter.
        Backend.click(apple.findViewById(R.id.ll_bottom_mark));
        Backend.click(row((RecyclerView) book.findViewById(R.id.rv_word_book), 0).itemView.findViewById(R.id.tv_chapter_word_study));
        RememberActivity remember = (RememberActivity) next(book);
        // The starred list (type 2) holds only apple.
        assertEquals("单词个数：1", count(remember, 2));
        assertEquals("apple", ((TextView) row(words(remember, 2), 0).itemView.findViewById(R.id.tv_word_list_word)).getText().toString());

        // Studying the starred words opens a recite screen with a single page.
        Backend.click(list(remember, 2).getView().findViewById(R.id.tv_study_star_word));
        RememberWordActivity starred = (RememberWordActivity) next(remember);
        assertEquals(1, ((ViewPager) starred.findViewById(R.id.vp_remember_word)).getAdapter().getCount());

        // The menu text opens search, and typing a prefix finds apple among the words.
        Backend.click(remember.findViewById(R.id.tv_menu_text));
        SearchWordActivity search = (SearchWordActivity) next(remember);
        ((EditText) search.findViewById(R.id.et_common_search)).setText("app");
        RecyclerView found = (RecyclerView) search.findViewById(R.id.rv_search_content);
        Backend.await(() -> found.getAdapter().getItemCount() == 1);
        assertEquals("apple", ((TextView) row(found, 0).itemView.findViewById(R.id.tv_search_word_title)).getText().toString());

        // Unstarring from the list updates its count at once, with no restart needed. Studying
        // starred words then starts nothing.
        Backend.click(row(words(remember, 2), 0).itemView.findViewById(R.id.cb_word_list_mark));
        assertEquals("单词个数：0", count(remember, 2));
        Backend.click(list(remember, 2).getView().findViewById(R.id.tv_study_star_word));
        assertNull(shadowOf(remember).getNextStartedActivity());
        ((EditText) search.findViewById(R.id.et_common_search)).setText("appl");
        Backend.await(() -> found.getAdapter().getItemCount() == 0);
    }

    @Test
    public void aMasteredWordLeavesTheNewListForTheMasteredOne() throws Exception {
        WordBookActivity book = openWordBook();
        RecyclerView chapters = (RecyclerView) book.findViewById(R.id.rv_word_book);
        // Study opens for the second chapter, whose new-word list has 2 words.
        Backend.click(row(chapters, 1).itemView.findViewById(R.id.tv_chapter_word_study));
        ActivityController<? extends Activity> screen = started(book);
        RememberActivity remember = (RememberActivity) screen.get();
        assertEquals("单词个数：2", count(remember, 0));
        // Marking the first word mastered removes it from the new list at once, leaving exam.
        Backend.click(row(words(remember, 0), 0).itemView.findViewById(R.id.cb_word_list_kill));
        assertEquals("单词个数：1", count(remember, 0));
        assertEquals("exam", ((TextView) row(words(remember, 0), 0).itemView.findViewById(R.id.tv_word_list_word)).getText().toString());
        // The mastered list (type 1) shows study only after the screen has been brought back.
        screen.pause().stop().restart().start().resume();
        assertEquals("单词个数：1", count(remember, 1));
        assertEquals("study", ((TextView) row(words(remember, 1), 0).itemView.findViewById(R.id.tv_word_list_word)).getText().toString());
    }
}
