/*
 * Tests the chapter screen of the 数学真题汇编 bank, reached from the materials tab, and the practice
 * screen it opens. The tests cover its list parts, adding and removing the material, caching its
 * contents to files, and keeping practised answers locally and on the server. setUp starts the
 * stub server and signs in before each test, and the answer tests sign in a phone of their own
 * afterwards. Caching tests delete the cached package file first and use the server's hold and
 * fail hooks to delay or fail the package request.
 */
package com.zalsaro.ui.activity.study.course;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.yolanda.nohttp.download.DownloadQueue;
import com.zalsaro.AppTest;
import com.zalsaro.Backend;
import com.zalsaro.R;
import com.zalsaro.database.QuestionAnswerDBHelper;
import com.zalsaro.network.JsonObject;
import com.zalsaro.ui.activity.MainActivity;
import com.zalsaro.ui.activity.general.WebBaseViewActivity;
import com.zalsaro.ui.activity.question.QuestionShowActivity;
import com.zalsaro.ui.fragment.MaterialScreensTest;
import com.zalsaro.ui.fragment.MineTabTest;
import com.zalsaro.util.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChapterActivityTest extends AppTest {

    @Before
    public void setUp() throws Exception {
        Backend.start();
        Backend.signIn("13800000000");
    }

    /** Taps the bank's card on the materials tab. */
    public static ChapterActivity open() throws Exception {
        MainActivity main = MaterialScreensTest.materialTab();
        View cards = main.findViewById(R.id.rv_content_list);
        Backend.await(() -> MineTabTest.withText(cards, "数学真题汇编") != null);
        ChapterActivity activity = (ChapterActivity) MineTabTest.open(main, MineTabTest.withText(cards, "数学真题汇编"));
        ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.list);
        // Public so PdfDisplayActivityTest can reach this screen too. The screen is returned only
        // once its list has an adapter.
        Backend.await(() -> list.getExpandableListAdapter() != null);
        return activity;
    }

    private static String text(ChapterActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Class<?> next(ChapterActivity activity) throws ClassNotFoundException {
        // The started intent's class name is loaded, so tests can compare it against class
        // objects.
        return Class.forName(shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    private static boolean attention() throws Exception {
        // Reads the server's is_attention flag for material 401 and user 1001.
        return new JsonObject(Backend.post("question/chapter?material_id=401&user_id=1001")).getBool("is_attention");
    }

    private static void confirm() {
        // The cache prompt and the restore prompt both confirm through a dialog button with id
        // positive.
        Backend.click(ShadowDialog.getLatestDialog().findViewById(R.id.positive));
    }

    @Test
    public void chapterListShowsTheBankAndOpensItsParts() throws Exception {
        ChapterActivity activity = open();
        assertEquals("数学真题汇编", text(activity, R.id.text_title));
        ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.list);
        assertEquals(3, list.getExpandableListAdapter().getGroupCount());
        Backend.click(activity.findViewById(R.id.button_questions));
        // The questions button passes "topic/list" as the url extra, and the title menu opens the
        // chapter settings.
        assertEquals("topic/list", shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
        Backend.click(activity.findViewById(R.id.iv_menu_common_title));
        assertEquals(ChapterSettingActivity.class, next(activity));
        // The group view is created straight from the adapter and clicked, so the list does not
        // need to lay it out first.
        list.getExpandableListAdapter().getGroupView(1, false, null, list).performClick();
        assertEquals(WebBaseViewActivity.class, next(activity));
    }

    @Test
    public void addingAndRemovingTheMaterialIsStored() throws Exception {
        ChapterActivity activity = open();
        assertEquals("添加资料", text(activity, R.id.tv_material_operate));
        Backend.click(activity.findViewById(R.id.ll_material_opterate));
        Backend.await(() -> "移除资料".equals(text(activity, R.id.tv_material_operate)));
        assertTrue(attention());
        Backend.click(activity.findViewById(R.id.ll_material_opterate));
        Backend.await(() -> "添加资料".equals(text(activity, R.id.tv_material_operate)));
        assertFalse(attention());
    }

    @Test
    public void cachingFetchesEverySectionThenThePackageAndACachedBankCountsAsCached() throws Exception {
        // Deleting c401.zip first makes the bank start uncached, with start_cache showing.
        new File(Utils.getCachePath(), "c401.zip").delete();
        ChapterActivity activity = open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.start_cache).getVisibility());
        Backend.click(activity.findViewById(R.id.layout_cache));
        confirm();
        Backend.await(() -> activity.findViewById(R.id.data_cached).getVisibility() == View.VISIBLE);
        // Once data_cached shows, c401.tex must exist in the cache path.
        assertTrue(new File(Utils.getCachePath(), "c401.tex").isFile());
        ChapterActivity again = open();
        assertEquals(View.VISIBLE, again.findViewById(R.id.data_cached).getVisibility());
        // With c401.tex deleted while the bank still counts as cached, tapping cache again must
        // fetch the package again and recreate the file.
        new File(Utils.getCachePath(), "c401.tex").delete();
        Backend.click(again.findViewById(R.id.layout_cache)); // update: the package again
        confirm();
        Backend.await(() -> new File(Utils.getCachePath(), "c401.tex").isFile());
        assertEquals(View.VISIBLE, again.findViewById(R.id.data_cached).getVisibility());
    }

    @Test
    public void cachingCancelledBeforeThePackageArrivesLeavesTheBankUncached() throws Exception {
        File zip = new File(Utils.getCachePath(), "c401.zip");
        zip.delete();
        // The returned latch keeps the server's reply for the package back until countDown.
        CountDownLatch slow = Backend.server.hold("files/latex/c401.zip");
        // Keeps the params map left by any earlier request for the package, possibly null. The
        // wait compares by reference, so only a new request made by this test ends it.
        Map<String, String> earlier = Backend.server.lastParams("files/latex/c401.zip");
        ChapterActivity activity = open();
        Backend.click(activity.findViewById(R.id.layout_cache));
        confirm();
        // this test's own request for the package, not one an earlier test made
        Backend.await(() -> Backend.server.lastParams("files/latex/c401.zip") != earlier);
        // A second tap while caching is under way cancels.
        Backend.click(activity.findViewById(R.id.layout_cache)); // cancel
        confirm();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.start_cache).getVisibility());
        slow.countDown();
        // downloadQueue is private and is read through reflection. Once it is empty, the held
        // reply released by countDown has been handled, and the zip must still not exist.
        Field queue = ChapterActivity.class.getDeclaredField("downloadQueue");
        queue.setAccessible(true);
        Backend.await(() -> ((DownloadQueue) queue.get(activity)).size() == 0);
        assertTrue(!zip.exists());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.start_cache).getVisibility());
    }

    @Test
    public void aFailedPackageDownloadLetsCachingStartAgain() throws Exception {
        new File(Utils.getCachePath(), "c401.zip").delete();
        // Makes the package request fail. The toast and the return of start_cache mean caching can
        // be started again.
        Backend.server.fail("files/latex/c401.zip");
        ChapterActivity activity = open();
        Backend.click(activity.findViewById(R.id.layout_cache));
        confirm();
        Backend.await(() -> "缓存失败，请重试！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.start_cache).getVisibility());
    }

    private static QuestionShowActivity practise(ChapterActivity chapter) throws Exception {
        ExpandableListView list = (ExpandableListView) chapter.findViewById(R.id.list);
        // Child 0 of group 0 opens the practice screen, which is built from the captured intent.
        // It is ready once 4 questions are listed and row 0 has its choices.
        list.getExpandableListAdapter().getChildView(0, 0, false, null, list).performClick();
        QuestionShowActivity activity = Robolectric.buildActivity(QuestionShowActivity.class, shadowOf(chapter).getNextStartedActivity()).setup().get();
        RecyclerView questions = (RecyclerView) activity.findViewById(R.id.rv_content_list);
        Backend.await(() -> questions.getAdapter().getItemCount() == 4 && questions.getChildAt(0).findViewById(R.id.ll_question_choices) != null);
        return activity;
    }

    /** The letter of the option of the first question. */
    private static TextView option(QuestionShowActivity activity, int option) {
        // Only question row 0 is read. Options map to letters in order, so option 1 is B.
        ViewGroup choices = (ViewGroup) ((RecyclerView) activity.findViewById(R.id.rv_content_list)).getChildAt(0).findViewById(R.id.ll_question_choices);
        return (TextView) ((ViewGroup) ((ViewGroup) choices.getChildAt(option)).getChildAt(0)).getChildAt(0);
    }

    private static String signInAs(String phone) throws Exception {
        // Registers and signs in, replacing the sign-in from setUp, and returns the new user's id.
        Backend.register(phone);
        return Backend.signIn(phone).get("user_id");
    }

    @Test
    public void aPractisedAnswerIsKeptAndShowsAgain() throws Exception {
        signInAs("13800001104");
        QuestionShowActivity first = practise(open());
        assertEquals("1.1 函数的概念", ((TextView) first.findViewById(R.id.tv_title_common)).getText().toString());
        Backend.click(option(first, 1));
        Backend.await(() -> Backend.server.lastParams("question/saveAnswer") != null);
        // Choosing option 1 sends saveAnswer. Reopening the chapter and its practice must show
        // option 1's letter in white, the chosen colour.
        assertEquals(Color.WHITE, option(practise(open()), 1).getCurrentTextColor());
    }

    @Test
    public void answersKeptOnTheServerAreRestoredOnANewDevice() throws Exception {
        String userId = signInAs("13800001105");
        // Answer B for q111 is saved on the server directly rather than through the practice
        // screen. Opening the chapter shows a dialog, and confirming it must put B in
        // QuestionAnswerDBHelper, which then shows as option 1 chosen.
        Backend.post("question/saveAnswer?question_id=q111&answer=B&user_id=" + userId);
        ChapterActivity chapter = open();
        Backend.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        confirm();
        Backend.await(() -> "B".equals(QuestionAnswerDBHelper.getInstance(chapter).getAnswer("q111")));
        assertEquals(Color.WHITE, option(practise(chapter), 1).getCurrentTextColor());
    }
}
