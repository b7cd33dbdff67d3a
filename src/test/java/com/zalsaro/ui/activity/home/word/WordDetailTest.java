package com.zalsaro.ui.activity.home.word;

import android.media.MediaPlayer;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalsaro.Backend;
import com.zalsaro.R;
import com.zalsaro.util.Const;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WordDetailTest {
    private final MediaPlayer[] player = new MediaPlayer[1];

    @Before
    public void setUp() {
        Backend.start();
        // The host's part: the length of the word's audio.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Const.BASE_URL + "/files/dict/apple.mp3"), new ShadowMediaPlayer.MediaInfo(800, 0));
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player[0] = mediaPlayer);
    }

    /** The first word of the word book's first chapter, opened from its row. */
    static RememberWordActivity openApple(WordBookActivity book) throws Exception {
        RecyclerView chapters = (RecyclerView) book.findViewById(R.id.rv_word_book);
        RememberActivityTest.row(chapters, 0).itemView.performClick();
        RememberActivityTest.row(chapters, 1).itemView.performClick();
        RememberWordActivity word = (RememberWordActivity) RememberActivityTest.next(book);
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
        Backend.await(() -> player[0] != null && player[0].isPlaying());
        assertEquals(DataSource.toDataSource(Const.BASE_URL + "/files/dict/apple.mp3"), shadowOf(player[0]).getDataSource());
    }

    @Test
    public void sharingAWordShowsItsShareInfo() throws Exception {
        RememberWordActivity word = openApple(RememberActivityTest.openWordBook());
        Backend.click(word.findViewById(R.id.ll_bottom_share));
        Backend.await(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        PopupWindow panel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals("每日单词：apple", ((TextView) panel.getContentView().findViewById(R.id.tv_share_panel_title)).getText().toString());
    }
}
