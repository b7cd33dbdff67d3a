package com.zalsaro.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.zalsaro.Backend;
import com.zalsaro.R;
import com.zalsaro.network.JsonObject;
import com.zalsaro.ui.activity.mine.CorrectResultActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MarkedAndCorrectedListsTest {

    @Before
    public void setUp() throws Exception {
        Backend.start();
        Backend.signIn("13800000000");
    }

    private static RecyclerView list(Activity activity) {
        return (RecyclerView) activity.findViewById(R.id.rv_content_list);
    }

    @Test
    public void correctionDetailsShowTheScore() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CorrectResultActivity.class).putExtra("url", "correct/result?appraise_id=301");
        CorrectResultActivity result = Robolectric.buildActivity(CorrectResultActivity.class, intent).setup().get();
        Backend.await(() -> list(result).getChildCount() == 1 && list(result).getChildAt(0).findViewById(R.id.tv_exam_total_score) != null);
        assertEquals("总分：86", ((TextView) list(result).getChildAt(0).findViewById(R.id.tv_exam_total_score)).getText().toString());
    }

    @Test
    public void selectedMarkedSectionsAreDeleted() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MarkSectionListActivity.class)
                .putExtra("url", "question/markSec?material_id=401&type=1").putExtra("title", "数学真题汇编");
        MarkSectionListActivity activity = Robolectric.buildActivity(MarkSectionListActivity.class, intent).setup().get();
        Backend.await(() -> list(activity).getChildCount() == 2);
        Backend.click(activity.findViewById(R.id.tv_menu_text));
        assertEquals("取消", ((TextView) activity.findViewById(R.id.tv_menu_text)).getText().toString());
        Backend.click(activity.findViewById(R.id.tv_select_all));
        assertEquals("取消全选(2)", ((TextView) activity.findViewById(R.id.tv_select_all)).getText().toString());
        Backend.click(list(activity).getChildAt(1));
        Backend.click(activity.findViewById(R.id.tv_delete_select));
        Backend.await(() -> list(activity).getChildCount() == 1 && list(activity).getChildAt(0).findViewById(R.id.question) != null
                && "1.2 函数的性质".equals(((TextView) list(activity).getChildAt(0).findViewById(R.id.question)).getText().toString()));
        assertEquals(1, new JsonObject(Backend.post("question/markSec?material_id=401&type=1&user_id=1001")).getList().size());
    }
}
