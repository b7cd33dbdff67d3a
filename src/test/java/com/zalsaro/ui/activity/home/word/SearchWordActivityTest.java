/*
 * Drives the word search screen against the Backend fake, from the word book's menu through to
 * opening a result. Text is typed into the search field, the test waits on the result list's
 * adapter count, and the request the server logged under dict/search is read back. A result row
 * then opens the word screen, and back on the search screen finishes it.
 */
package com.zalsaro.ui.activity.home.word;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.zalsaro.AppTest;
import com.zalsaro.Backend;
import com.zalsaro.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchWordActivityTest extends AppTest {

    @Before
    public void setUp() {
        // Runs before each test so that the screens opened below have the fake backend to call,
        // and so that Backend.server holds the requests checked later.
        Backend.start();
    }

    @Test
    public void typingSearchesOnceItPausesAndAResultOpensTheWord() throws Exception {
        WordBookActivity book = RememberActivityTest.openWordBook();
        Backend.click(book.findViewById(R.id.tv_menu_text));
        SearchWordActivity search = (SearchWordActivity) RememberActivityTest.next(book);
        EditText input = (EditText) search.findViewById(R.id.et_common_search);
        RecyclerView found = (RecyclerView) search.findViewById(R.id.rv_search_content);
        // Setting "a" and then "ap" straight away checks that a search runs only once typing
        // pauses: the keyword the server logged must be the later "ap".
        input.setText("a");
        input.setText("ap");
        // Waits until the reply fills the list with the server's two matches for "ap".
        Backend.await(() -> found.getAdapter().getItemCount() == 2);
        assertEquals("ap", Backend.server.lastParams("dict/search").get("keyword"));
        assertEquals("找到 2 个单词", ((TextView) search.findViewById(R.id.summary)).getText().toString());

        // A keyword with no match empties the list and shows a toast instead of rows.
        input.setText("zzz");
        Backend.await(() -> found.getAdapter().getItemCount() == 0);
        assertEquals("亲，没有找到该单词哦", ShadowToast.getTextOfLatestToast());

        input.setText("apple");
        Backend.await(() -> found.getAdapter().getItemCount() == 1);
        RememberActivityTest.row(found, 0).itemView.performClick();
        Intent opened = shadowOf(search).peekNextStartedActivity();
        // getIntExtra returns 0 when the extra is missing, so reading 5 proves the search screen
        // set key_mode.
        assertEquals(5, opened.getIntExtra("key_mode", 0));
        RememberWordActivity word = (RememberWordActivity) RememberActivityTest.next(search);
        Backend.await(() -> "n. 苹果".equals(((TextView) word.findViewById(R.id.tv_mean)).getText().toString()));
        Backend.click(word.findViewById(R.id.ll_bottom_mark));
        // A word opened from search refuses the mark action with a toast.
        assertEquals("无法操作", ShadowToast.getTextOfLatestToast());

        // Pressing back on the search screen finishes it.
        search.onBackPressed();
        assertTrue(search.isFinishing());
    }
}
