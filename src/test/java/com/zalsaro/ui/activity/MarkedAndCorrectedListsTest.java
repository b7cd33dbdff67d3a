/*
 * Walks from the mine tab into list screens through row. mineTab signs in the phone's user, the
 * tile is looked up in the study section or else the tool section, and the titled row is opened
 * once it has loaded. One test checks that a teacher's corrected paper shows its total score. The
 * other deletes a marked section in select mode and checks both the list and the server's count.
 */
package com.zalsaro.ui.activity;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zalsaro.AppTest;
import com.zalsaro.Backend;
import com.zalsaro.R;
import com.zalsaro.network.JsonObject;
import com.zalsaro.ui.activity.mine.CorrectResultActivity;
import com.zalsaro.ui.activity.question.QuestionShowActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.zalsaro.ui.fragment.MineTabTest.mineTab;
import static com.zalsaro.ui.fragment.MineTabTest.open;
import static com.zalsaro.ui.fragment.MineTabTest.withText;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MarkedAndCorrectedListsTest extends AppTest {

    private static RecyclerView list(Activity activity) {
        // The row lists and the result screen both use rv_content_list, so one lookup serves each
        // screen here.
        return (RecyclerView) activity.findViewById(R.id.rv_content_list);
    }

    /** Opens the mine tab's tile, then its row with the title. */
    public static Activity row(String phone, String tile, String title) throws Exception {
        MainActivity main = mineTab(phone);
        View found = withText(main.findViewById(R.id.ll_mine_study_content), tile);
        Activity rows = open(main, found != null ? found : withText(main.findViewById(R.id.ll_mine_tool_content), tile));
        // Rows load asynchronously, so the title is polled for before it is tapped.
        Backend.await(() -> withText(list(rows), title) != null);
        return open(rows, withText(list(rows), title));
    }

    @Test
    public void aTeachersPaperShowsItsCorrectionDetails() throws Exception {
        Activity result = row("13800000000", "试卷批改", "数学模拟考（一）");
        assertEquals(CorrectResultActivity.class, result.getClass());
        Backend.await(() -> list(result).getChildCount() == 1 && list(result).getChildAt(0).findViewById(R.id.tv_exam_total_score) != null);
        assertEquals("总分：86", ((TextView) list(result).getChildAt(0).findViewById(R.id.tv_exam_total_score)).getText().toString());
    }

    @Test
    public void selectedMarkedSectionsAreDeleted() throws Exception {
        Activity activity = row("13800001112", "标记的题目", "数学真题汇编");
        assertEquals(MarkSectionListActivity.class, activity.getClass());
        Backend.await(() -> list(activity).getChildCount() == 2);
        // Opening a section starts QuestionShowActivity, while the section list activity stays
        // usable for the steps after it.
        Activity questions = open(activity, withText(list(activity), "1.2 函数的性质"));
        assertEquals(QuestionShowActivity.class, questions.getClass());
        Backend.await(() -> withText(list(questions), "3. 证明 y=sin x 是周期函数") != null);
        Backend.click(activity.findViewById(R.id.tv_menu_text));
        assertEquals("取消", ((TextView) activity.findViewById(R.id.tv_menu_text)).getText().toString());
        Backend.click(activity.findViewById(R.id.tv_select_all));
        assertEquals("取消全选(2)", ((TextView) activity.findViewById(R.id.tv_select_all)).getText().toString());
        // After select-all, tapping row 1 toggles it off, so only row 0 is deleted and the test
        // expects the section from row 1 to remain.
        Backend.click(list(activity).getChildAt(1));
        Backend.click(activity.findViewById(R.id.tv_delete_select));
        Backend.await(() -> list(activity).getChildCount() == 1 && list(activity).getChildAt(0).findViewById(R.id.question) != null
                && "1.2 函数的性质".equals(((TextView) list(activity).getChildAt(0).findViewById(R.id.question)).getText().toString()));
        // Reads the marked list straight from the server under this user's id, so server state is
        // checked rather than the screen.
        String user = Backend.signIn("13800001112").get("user_id");
        assertEquals("3", new JsonObject(Backend.post("question/markMat?user_id=" + user)).getList().get(0).get("question_count"));
    }
}
