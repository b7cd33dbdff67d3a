package com.zalsaro.ui.activity.study.course;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.zalsaro.Backend;
import com.zalsaro.HSApplication;
import com.zalsaro.R;
import com.zalsaro.network.JsonObject;
import com.zalsaro.ui.activity.general.WebBaseViewActivity;
import com.zalsaro.ui.activity.question.PdfDisplayActivity;
import com.zalsaro.ui.activity.question.QuestionShowActivity;
import com.zalsaro.util.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChapterActivityTest {

    @Before
    public void setUp() throws Exception {
        Backend.start();
        HSApplication.updateUser(new JsonObject(Backend.post("user/login?password=abc123&phone=13800000000")));
    }

    private static ChapterActivity open() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChapterActivity.class).putExtra("url", "question/chapter?material_id=401");
        ChapterActivity activity = Robolectric.buildActivity(ChapterActivity.class, intent).setup().get();
        ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.list);
        Backend.await(() -> list.getExpandableListAdapter() != null);
        return activity;
    }

    private static String text(ChapterActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Class<?> next(ChapterActivity activity) throws ClassNotFoundException {
        return Class.forName(shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    private static boolean attention() throws Exception {
        return new JsonObject(Backend.post("question/chapter?material_id=401&user_id=1001")).getBool("is_attention");
    }

    private static void confirm() {
        Backend.click(ShadowDialog.getLatestDialog().findViewById(R.id.positive));
    }

    @Test
    public void chapterListShowsTheBankAndOpensItsParts() throws Exception {
        ChapterActivity activity = open();
        assertEquals("数学真题汇编", text(activity, R.id.text_title));
        ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.list);
        assertEquals(3, list.getExpandableListAdapter().getGroupCount());
        Backend.click(activity.findViewById(R.id.button_setting));
        assertEquals(PdfDisplayActivity.class, next(activity));
        list.getExpandableListAdapter().getGroupView(1, false, null, list).performClick();
        assertEquals(WebBaseViewActivity.class, next(activity));
        list.getExpandableListAdapter().getChildView(0, 0, false, null, list).performClick();
        Intent practise = shadowOf(activity).getNextStartedActivity();
        assertEquals(QuestionShowActivity.class.getName(), practise.getComponent().getClassName());
        assertEquals("question/section?section_id=11", practise.getStringExtra("url"));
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
        File zip = new File(Utils.getCachePath(), "c401.zip");
        zip.delete();
        ChapterActivity activity = open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.start_cache).getVisibility());
        Backend.click(activity.findViewById(R.id.layout_cache));
        confirm();
        Backend.await(() -> activity.findViewById(R.id.data_cached).getVisibility() == View.VISIBLE);
        assertTrue(new File(Utils.getCachePath(), "c401.tex").isFile());
        assertEquals(View.VISIBLE, open().findViewById(R.id.data_cached).getVisibility());
    }
}
