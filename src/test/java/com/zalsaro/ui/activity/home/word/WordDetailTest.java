/*
 * Opens the first word of the word book from its chapter list and checks what the word detail
 * screen does: its symbol, meaning, picture and audio, sharing, error reports, hidden options,
 * font and night settings, and comments. setUp registers the audio's length with the media player
 * shadow and records each MediaPlayer the app builds. Every test reaches the screen through
 * openApple, which returns once the tab bar has three tabs. Most checks read back the request the
 * fake server logged, through Backend.server.lastParams.
 */
package com.zalsaro.ui.activity.home.word;

import android.media.MediaPlayer;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalsaro.AppTest;
import com.zalsaro.Backend;
import com.zalsaro.R;
import com.zalsaro.pref.ThemePref;
import com.zalsaro.ui.activity.general.SuggestionActivity;
import com.zalsaro.ui.activity.topic.TopicBaseViewActivity;
import com.zalsaro.ui.activity.topic.TopicBaseViewActivityTest;
import com.zalsaro.ui.activity.question.QuestionAnimActivity;
import com.zalsaro.util.Const;
import com.zalsaro.util.PrefHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WordDetailTest extends AppTest {
    /**
     * Holds the last MediaPlayer the app created; the listener set in setUp fills it, and the
     * audio test reads it. Element 0 stays null until a player exists.
     */
    private final MediaPlayer[] player = new MediaPlayer[1];

    @Before
    public void setUp() {
        Backend.start();
        // The host's part: the length of the word's audio.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Const.BASE_URL + "/files/dict/apple.mp3"), new ShadowMediaPlayer.MediaInfo(800, 0));
        // Each player the app builds is stored in player[0], so the test can inspect the one made
        // for the word's audio.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player[0] = mediaPlayer);
    }

    /** The first word of the word book's first chapter, opened from its row. */
    static RememberWordActivity openApple(WordBookActivity book) throws Exception {
        RecyclerView chapters = (RecyclerView) book.findViewById(R.id.rv_word_book);
        // Row 0 is tapped before row 1, in that order, to reach the first chapter's first word,
        // which starts the word screen.
        RememberActivityTest.row(chapters, 0).itemView.performClick();
        RememberActivityTest.row(chapters, 1).itemView.performClick();
        RememberWordActivity word = (RememberWordActivity) RememberActivityTest.next(book);
        // Three tabs mark the detail as loaded; the options test counts down from this number.
        Backend.await(() -> ((TabLayout) word.findViewById(R.id.tab_layout)).getTabCount() == 3);
        return word;
    }

    private static String text(RememberWordActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void detailShowsTheWordItsOptionsAndPlaysItsAudio() throws Exception {
        RememberWordActivity word = openApple(RememberActivityTest.openWordBook());
        assertEquals("[ˈæpl]", text(word, R.id.tv_symbol));
        assertEquals("n. 苹果", text(word, R.id.tv_mean));
        assertEquals("例句", ((TabLayout) word.findViewById(R.id.tab_layout)).getTabAt(0).getText().toString());
        // The wait ends once the server has logged a request for the word's picture.
        Backend.await(() -> Backend.server.lastParams("files/dict/apple.png") != null);
        // Audio must start from the same URL whose 800 ms length setUp registered.
        Backend.await(() -> player[0] != null && player[0].isPlaying());
        assertEquals(DataSource.toDataSource(Const.BASE_URL + "/files/dict/apple.mp3"), shadowOf(player[0]).getDataSource());
    }

    @Test
    public void sharingAWordShowsItsShareInfo() throws Exception {
        RememberWordActivity word = openApple(RememberActivityTest.openWordBook());
        Backend.click(word.findViewById(R.id.ll_bottom_share));
        // The share panel is a PopupWindow, and its title names the word.
        Backend.await(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        PopupWindow panel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals("每日单词：apple", ((TextView) panel.getContentView().findViewById(R.id.tv_share_panel_title)).getText().toString());
    }

    @Test
    public void reportingAnErrorSendsTheFeedbackAboutTheWord() throws Exception {
        RememberWordActivity word = openApple(RememberActivityTest.openWordBook());
        Backend.click(word.findViewById(R.id.ll_bottom_report_err));
        SuggestionActivity suggest = (SuggestionActivity) RememberActivityTest.next(word);
        ((EditText) suggest.findViewById(R.id.et_suggest_content)).setText("释义不全");
        // Submitting finishes the suggestion screen, and the server keeps the text with the word
        // named in dict_word.
        Backend.click(suggest.findViewById(R.id.btn_suggest_submit));
        Backend.await(suggest::isFinishing);
        assertTrue(Backend.server.suggestions().contains("42: 释义不全"));
        assertEquals("apple", Backend.server.lastParams("suggest/post").get("dict_word"));
    }

    @Test
    public void optionsLeftUncheckedAreHiddenFromTheDetail() throws Exception {
        RememberWordActivity word = openApple(RememberActivityTest.openWordBook());
        Backend.click(word.findViewById(R.id.ll_bottom_setting));
        OptionSelectActivity options = (OptionSelectActivity) RememberActivityTest.next(word);
        ListView list = (ListView) options.findViewById(R.id.lv_option_select);
        // Waits for the three options with the first one checked, so the tap below unchecks it.
        Backend.await(() -> list.getAdapter().getCount() == 3 && list.isItemChecked(0));
        shadowOf(list).performItemClick(0);
        Backend.click(options.findViewById(R.id.btn_option_confirm));
        assertTrue(options.isFinishing());
        TabLayout tabs = (TabLayout) word.findViewById(R.id.tab_layout);
        // With one option unchecked, the tabs drop from three to two, leaving 词组 first.
        Backend.await(() -> tabs.getTabCount() == 2);
        assertEquals("词组", tabs.getTabAt(0).getText().toString());
        // The unchecked option, 例句, is sent to the server as except.
        assertEquals("例句", Backend.server.lastParams("dict/wordDetail").get("except"));
    }

    @Test
    public void fontSettingsSaveSizeAndExpandAndNightRecreatesTheScreen() throws Exception {
        RememberWordActivity word = openApple(RememberActivityTest.openWordBook());
        Backend.click(word.findViewById(R.id.tv_menu_text));
        View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        Backend.click(pop.findViewById(R.id.tv_plus_font_size));
        Backend.click(pop.findViewById(R.id.iv_pop_set_check));
        Backend.click(pop.findViewById(R.id.tv_word_mode_set));
        Backend.click(pop.findViewById(R.id.tv_sure_mode_set));
        // The plus tap raises the text level from its default 1 to 2, the check icon turns expand
        // on, and the mode switch plus confirm turn the day theme off.
        assertEquals(2, PrefHelper.getInt("key_word_text_level_index", 1));
        assertTrue(PrefHelper.getBoolean("expand_status", false));
        assertFalse(ThemePref.isDayTheme(word));
        assertEquals(QuestionAnimActivity.class.getName(), shadowOf(word).getNextStartedActivity().getComponent().getClassName());
        // Advancing the main looper 600 ms lets the delayed step run; the word screen is then
        // destroyed without finishing, which means it was recreated.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(word.isDestroyed() && !word.isFinishing());
    }

    @Test
    public void aSignedInUsersCommentOnAWordIsInItsThread() throws Exception {
        // Signing in first lets the comment post as a signed-in user.
        TopicBaseViewActivityTest.signIn();

        RememberWordActivity word = openApple(RememberActivityTest.openWordBook());
        Backend.click(word.findViewById(R.id.tv_comments));
        TopicBaseViewActivity thread = (TopicBaseViewActivity) RememberActivityTest.next(word);
        // Waits for the thread's list to show its header before the comment is written.
        Backend.await(() -> thread.get().getHeaderViewsCount() > 0);
        TopicBaseViewActivityTest.comment(thread, thread.findViewById(R.id.tv_topic_post), "常用词");
        Backend.await(() -> thread.getDataList().size() == 1);
        assertEquals("常用词", thread.getDataList().get(0).get("content"));
        // The posted comment shows as the thread's only entry, and the server request names the
        // word.
        assertEquals("apple", Backend.server.lastParams("dict/comment").get("word"));
    }
}
