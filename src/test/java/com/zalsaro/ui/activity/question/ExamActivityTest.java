/*
 * Tests the exam screen against the stub Backend: opening a paper from the mine tab's 考试 list,
 * answering, marking, sharing, timing, submitting on timeout and sending photo answers. open signs
 * in, keeps the list screen in the static exams field and builds the exam from the intent the list
 * started. page and shown find an exam page fragment by the "n/" prefix of its index text, so
 * pager item n is expected to hold question n. letter reaches the option letter view on a page,
 * and choose taps it. Remaining time is compared as fixed-width hh:mm:ss text, where string order
 * matches time order.
 */
package com.zalsaro.ui.activity.question;

import android.app.Activity;
import android.content.Intent;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalsaro.AppTest;
import com.zalsaro.Backend;
import com.zalsaro.R;
import com.zalsaro.network.JsonObject;
import com.zalsaro.ui.activity.MainActivity;
import com.zalsaro.ui.fragment.ExamPageFragment;
import com.zalsaro.ui.fragment.MineTabTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExamActivityTest extends AppTest {
    /**
     * Set by each open call. A test that reads it after closing its exam depends on open having
     * run earlier in that same test.
     */
    private static Activity exams; // the mine tab's 考试 list the last exam was opened from

    /** Signs phone in and taps the paper's row under the mine tab's 考试; the exam it opens, once its pages are loaded. */
    private static ActivityController<ExamActivity> open(String phone, String paper) throws Exception {
        MainActivity main = MineTabTest.mineTab(phone);
        Backend.await(() -> MineTabTest.withText(main.findViewById(R.id.ll_mine_study_content), "考试") != null);
        exams = MineTabTest.open(main, MineTabTest.withText(main.findViewById(R.id.ll_mine_study_content), "考试"));
        View rows = exams.findViewById(R.id.rv_content_list);
        Backend.await(() -> MineTabTest.withText(rows, paper) != null);
        Backend.pastDebounce();
        Backend.click(MineTabTest.clickable(MineTabTest.withText(rows, paper)));
        // The list screen only records the intent it started, so the exam activity is built and
        // set up from it here. A pager with an adapter means the pages have been loaded.
        ActivityController<ExamActivity> controller = Robolectric.buildActivity(ExamActivity.class, shadowOf(exams).getNextStartedActivity()).setup();
        ViewPager pager = (ViewPager) controller.get().findViewById(R.id.vp_exam_swiper);
        Backend.await(() -> pager.getAdapter() != null);
        return controller;
    }

    /** Shows the page at the position and returns it once its options are drawn. */
    private static View page(ExamActivity activity, int position) throws Exception {
        ((ViewPager) activity.findViewById(R.id.vp_exam_swiper)).setCurrentItem(position, false);
        // Pages are fragments the pager creates, so the wait needs both the fragment's view and at
        // least one drawn option row.
        Backend.await(() -> shown(activity, position) != null && ((ViewGroup) shown(activity, position).findViewById(R.id.ll_choice_container)).getChildCount() > 0);
        return shown(activity, position);
    }

    private static View shown(ExamActivity activity, int position) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            View v = f.getView();
            // Fragments without a view are skipped. The prefix includes the slash, so position 2
            // matches "2/4" but not "12/4".
            if (f instanceof ExamPageFragment && v != null && ((TextView) v.findViewById(R.id.tv_cur_index)).getText().toString().startsWith(position + "/")) {
                return v;
            }
        }
        return null;
    }

    private static TextView letter(ExamActivity activity, int position, int option) throws Exception {
        ViewGroup options = (ViewGroup) page(activity, position).findViewById(R.id.ll_choice_container);
        // In each option row, the first child's first child is the letter. Option 0 is A and
        // option 1 is B, as the stored answer B for option 1 in the time-up test shows.
        return (TextView) ((ViewGroup) ((ViewGroup) options.getChildAt(option)).getChildAt(0)).getChildAt(0);
    }

    private static void choose(ExamActivity activity, int position, int option) throws Exception {
        Backend.click(letter(activity, position, option));
    }

    private static String time(ExamActivity activity) {
        // The time view is a group whose second child holds the remaining-time text.
        return ((TextView) ((ViewGroup) activity.findViewById(R.id.itv_exam_time)).getChildAt(1)).getText().toString();
    }

    private static View card() {
        // The answer card and the share panel are both popup windows, so both are read from the
        // application's latest popup.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    @Test
    public void answersSubmittedFromTheAnswerCardGetAScore() throws Exception {
        ActivityController<ExamActivity> exam = open("13800001121", "数学模拟考（一）");
        ExamActivity activity = exam.get();
        // Three taps over two questions, with question 2 answered twice, so the card counts 2 of 4
        // answered.
        choose(activity, 1, 1);
        choose(activity, 2, 0);
        choose(activity, 2, 2);
        // Tapping correct on question 1 starts a report with type "61" and refer_id q1.
        Backend.click(page(activity, 1).findViewById(R.id.ll_text_item_correct));
        Intent report = shadowOf(activity).getNextStartedActivity();
        assertEquals("61", report.getStringExtra("type"));
        assertEquals("q1", report.getStringExtra("refer_id"));
        Backend.click(activity.findViewById(R.id.itv_exam_card));
        assertEquals("共4题，已答2题", ((TextView) card().findViewById(R.id.tv_exam_card_status)).getText().toString());
        Backend.click(card().findViewById(R.id.btn_exam_card_submit));
        Backend.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("提交成功，得分 10 分", ShadowToast.getTextOfLatestToast());
        // Once the exam is destroyed, the kept list screen is checked for the 10 分 score, and the
        // paper's result screen for a single row with total 10.
        exam.pause().stop().destroy();
        Backend.await(() -> MineTabTest.withText(exams.findViewById(R.id.rv_content_list), "10 分") != null);
        Activity result = MineTabTest.open(exams, MineTabTest.withText(exams.findViewById(R.id.rv_content_list), "数学模拟考（一）"));
        RecyclerView rows = (RecyclerView) result.findViewById(R.id.rv_content_list);
        Backend.await(() -> rows.getChildCount() == 1 && rows.getChildAt(0).findViewById(R.id.tv_exam_total_score) != null);
        assertEquals("总分：10", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_exam_total_score)).getText().toString());
    }

    @Test
    public void sharingAQuestionShowsTheShareSheetWithItsPaper() throws Exception {
        ExamActivity activity = open("13800001122", "数学模拟考（一）").get();
        Backend.click(page(activity, 1).findViewById(R.id.ll_text_item_share));
        Backend.await(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null && shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        // The share request to the server carries the shared question's id, q1, and the panel is
        // titled with the paper's name.
        assertEquals("q1", Backend.server.lastParams("share/shareInfo").get("refer_id"));
        assertEquals("数学模拟考（一）", ((TextView) card().findViewById(R.id.tv_share_panel_title)).getText().toString());
    }

    @Test
    public void aResumedExamKeepsItsAnswersMarksAndTime() throws Exception {
        ActivityController<ExamActivity> first = open("13800001101", "数学模拟考（一）");
        choose(first.get(), 1, 1);
        Backend.click(page(first.get(), 1).findViewById(R.id.ll_text_item_markone));
        // The mark must reach the server before the timer is run down.
        Backend.await(() -> Backend.server.lastParams("appraise/mark") != null);
        // Each poll idles the main looper by one second until the remaining time drops below
        // 00:09:50. left keeps the value shown when the exam is closed.
        Backend.await(() -> { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); return time(first.get()).compareTo("00:09:50") < 0; });
        String left = time(first.get());
        first.pause().stop().destroy();
        ExamActivity again = open("13800001101", "数学模拟考（一）").get();
        // After reopening, option B shows as chosen (white letter) and the first card row shows
        // its mark.
        assertEquals(Color.WHITE, letter(again, 1, 1).getCurrentTextColor());
        // The wait passes the all-zero time, then the resumed time must be at or below left, so
        // time spent away is never added back.
        Backend.await(() -> !time(again).equals("00:00:00"));
        assertTrue(time(again).compareTo(left) <= 0);
        Backend.click(again.findViewById(R.id.itv_exam_card));
        assertEquals(View.VISIBLE, ((ViewGroup) ((RecyclerView) card().findViewById(R.id.rv_exam_card)).getChildAt(0)).findViewById(R.id.v_exam_card_mark).getVisibility());
        // Tapping card row 3, the fourth question, moves the pager to item 4, since pager item n
        // holds question n.
        Backend.click(((ViewGroup) ((RecyclerView) card().findViewById(R.id.rv_exam_card)).getChildAt(3)).findViewById(R.id.csv_exam_card_index));
        assertEquals(4, ((ViewPager) again.findViewById(R.id.vp_exam_swiper)).getCurrentItem());
    }

    @Test
    public void pausingStopsTheTimerAndContinuingRunsIt() throws Exception {
        ExamActivity activity = open("13800001107", "数学模拟考（一）").get();
        Backend.await(() -> time(activity).startsWith("00:09:"));
        // Tapping the time view pauses the timer, so five seconds of looper time must leave the
        // text unchanged. Continue in the dialog resumes it, after which three seconds must lower
        // it and the dialog must be closed.
        Backend.click(activity.findViewById(R.id.itv_exam_time));
        String paused = time(activity);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(paused, time(activity));
        Backend.click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_continue_exam));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(time(activity).compareTo(paused) < 0);
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void whenTimeIsUpThePaperIsSubmitted() throws Exception {
        ExamActivity activity = open("13800001123", "限时小测").get();
        choose(activity, 1, 1);
        // The 限时小测 paper runs out of time while the looper is idled one second per poll, until a
        // dialog appears whose positive button submits.
        Backend.await(() -> { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); return ShadowDialog.getLatestDialog() != null; });
        Backend.click(ShadowDialog.getLatestDialog().findViewById(R.id.positive));
        Backend.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("提交成功，得分 5 分", ShadowToast.getTextOfLatestToast());
        // The stored answer is read back from the server for this user, whose id comes from
        // signing in again with the same phone. Option 1 must be stored as B.
        assertEquals("B", new JsonObject(Backend.post("appraise/paper?appraise_id=302&user_id=" + Backend.signIn("13800001123").get("user_id"))).getList().get(0).getList().get(0).get("my_answer"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPhotoAnswerIsUploadedAndSentForCorrection() throws Exception {
        // A camera activity with an IMAGE_CAPTURE filter is registered in the shadow package
        // manager, so the exam's capture intent resolves and is recorded as started for a result.
        ComponentName camera = new ComponentName("camera", "camera.Camera"); // the device's camera app
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(camera, capture);
        ExamActivity activity = open("13800001106", "数学模拟考（一）").get();
        ((ViewPager) activity.findViewById(R.id.vp_exam_swiper)).setCurrentItem(4, false);
        Backend.await(() -> shown(activity, 4) != null);
        Backend.click(shown(activity, 4).findViewById(R.id.iv_option_images));
        Intent taking = shadowOf(activity).getNextStartedActivityForResult().intent;
        Uri photo = taking.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The EXTRA_OUTPUT path becomes a file under getExternalFilesDir once its /external_files/
        // prefix is stripped. The stub PNG is copied there as the camera's picture before
        // RESULT_OK is delivered.
        File file = new File(activity.getExternalFilesDir(null), photo.getPath().replaceFirst("^/external_files/", ""));
        Files.copy(new File("stubs/server/data/files/pdf/401_1.png").toPath(), file.toPath()); // the camera app's picture
        shadowOf(activity).receiveResult(taking, Activity.RESULT_OK, new Intent());
        // The upload's close button shows once the photo is attached. Submitting then reports 0
        // for choice questions with the written answer pending, and the server must see hasImage
        // 1.
        Backend.await(() -> shown(activity, 4).findViewById(R.id.iv_close_upload_img).getVisibility() == View.VISIBLE);
        Backend.click(activity.findViewById(R.id.itv_exam_card));
        Backend.click(card().findViewById(R.id.btn_exam_card_submit));
        Backend.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("提交成功，选择题得分 0 分，解答题待批改", ShadowToast.getTextOfLatestToast());
        assertEquals("1", Backend.server.lastParams("appraise/submitAnswer").get("hasImage"));
    }
}
