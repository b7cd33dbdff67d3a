/*
 * Tests the PDF answer viewer opened from the chapter screen of the bank. It checks jumps made
 * from the catalog and skip-page dialogs, and that a reopened viewer comes back at the last page
 * shown. setUp starts the stub server and signs in before each test, and open reaches the chapter
 * screen through ChapterActivityTest.open.
 */
package com.zalsaro.ui.activity.question;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.zalsaro.AppTest;
import com.zalsaro.Backend;
import com.zalsaro.R;
import com.zalsaro.ui.activity.study.course.ChapterActivity;
import com.zalsaro.ui.activity.study.course.ChapterActivityTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PdfDisplayActivityTest extends AppTest {

    @Before
    public void setUp() throws Exception {
        Backend.start();
        Backend.signIn("13800000000");
    }

    /** Taps the bank's 课后答案 button on its chapter screen. */
    private static ActivityController<PdfDisplayActivity> open() throws Exception {
        ChapterActivity chapter = ChapterActivityTest.open();
        Backend.click(chapter.findViewById(R.id.button_setting));
        ActivityController<PdfDisplayActivity> controller = Robolectric.buildActivity(PdfDisplayActivity.class, shadowOf(chapter).getNextStartedActivity()).setup();
        // The viewer is ready once its list holds all 3 pages, the total shown in the page text
        // such as 1/3.
        Backend.await(() -> ((RecyclerView) controller.get().findViewById(R.id.rv_pdf_content)).getAdapter().getItemCount() == 3);
        return controller;
    }

    private static String page(PdfDisplayActivity activity) {
        return ((TextView) activity.findViewById(R.id.tv_page_index)).getText().toString();
    }

    private static void pick(int position) {
        // The catalog and the skip-page menu each show a dialog whose list is a RecyclerView with
        // id listview, and position is a row in it.
        RecyclerView items = (RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.listview);
        Backend.click(items.getChildAt(position));
    }

    @Test
    public void pagesJumpByPageAndChapterAndReopenAtTheLastPage() throws Exception {
        ActivityController<PdfDisplayActivity> first = open();
        assertEquals("1/3页", page(first.get()));
        Backend.click(first.get().findViewById(R.id.tv_catalog));
        // Catalog row 1 leads to page 3, while skip-page row 1 leads to page 2, so the two menus
        // number their rows differently.
        pick(1);
        assertEquals("3/3页", page(first.get()));
        Backend.click(first.get().findViewById(R.id.tv_skip_page));
        pick(1);
        assertEquals("2/3页", page(first.get()));
        // After the viewer is destroyed, a new one must open at 2/3, the page it was left on.
        first.pause().stop().destroy();
        assertEquals("2/3页", page(open().get()));
    }
}
