package com.zalsaro.ui.activity.general;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ExpandableListAdapter;
import android.widget.TextView;

import com.zalsaro.Backend;
import com.zalsaro.R;
import com.zalsaro.common.wrapper.Md5FileNameGenerator;
import com.zalsaro.ui.activity.MainActivity;
import com.zalsaro.ui.fragment.MaterialScreensTest;
import com.zalsaro.ui.fragment.MineTabTest;
import com.zalsaro.util.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FileScreensTest {
    private static File downloaded() {
        return new File(Utils.getMaterialDir(), "download/c401.zip");
    }

    @Before
    public void setUp() {
        Backend.start();
    }

    /** Downloads a section's attachment as the chapter screen's download icon does. */
    private static FileDownloadActivity download() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileDownloadActivity.class).putExtra("url", "files/latex/c401.zip");
        FileDownloadActivity activity = Robolectric.buildActivity(FileDownloadActivity.class, intent).setup().get();
        TextView status = (TextView) activity.findViewById(R.id.tv_file_status);
        Backend.await(() -> status.getText().toString().startsWith("下载完成"));
        return activity;
    }

    @Test
    public void anAttachmentIsDownloadedIntoTheMaterialFolder() throws Exception {
        downloaded().delete();
        assertEquals("c401.zip", ((TextView) download().findViewById(R.id.tv_file_name)).getText().toString());
        assertTrue(downloaded().isFile());
    }

    @Test
    public void downloadedFilesOpenAndAreDeleted() throws Exception {
        download();
        MainActivity main = MaterialScreensTest.materialTab();
        View top = main.findViewById(R.id.rv_material_top_area);
        Backend.await(() -> MineTabTest.withText(top, "已下载的文件") != null);
        FileManageActivity manage = (FileManageActivity) MineTabTest.open(main, MineTabTest.withText(top, "已下载的文件"));
        ExpandableListView list = (ExpandableListView) manage.findViewById(R.id.list);
        ExpandableListAdapter groups = list.getExpandableListAdapter();
        assertEquals(1, groups.getGroupCount());
        View row = groups.getChildView(0, 0, false, null, list);
        assertEquals("c401.zip", ((TextView) row.findViewById(R.id.name)).getText().toString());
        list.expandGroup(0);
        shadowOf(list).performItemClick(1);
        assertEquals(Intent.ACTION_VIEW, shadowOf(manage).getNextStartedActivity().getAction());
        Backend.click(manage.findViewById(R.id.tv_menu_text));
        Backend.click(groups.getChildView(0, 0, false, null, list).findViewById(R.id.check));
        Backend.click(manage.findViewById(R.id.delete));
        assertFalse(downloaded().exists());
        assertEquals(0, list.getExpandableListAdapter().getGroupCount());
    }

    @Test
    public void aFullImageIsKeptInTheImageCacheAndATapCloses() throws Exception {
        ArrayList<String> urls = new ArrayList<>(Arrays.asList("files/pdf/401_1.png", "files/pdf/401_2.png"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FullImageBaseViewActivity.class)
                .putStringArrayListExtra("image_urls", urls).putExtra("image_name", urls.get(1)).putExtra("has_large_image", true);
        FullImageBaseViewActivity activity = Robolectric.buildActivity(FullImageBaseViewActivity.class, intent).setup().get();
        File cached = new File(Utils.getImageCacheDir(), Md5FileNameGenerator.getInstance().generate(Utils.getFullUrl(urls.get(1))));
        Backend.await(cached::isFile);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.vp_full_image);
        assertEquals(1, pager.getCurrentItem());
        View image = activity.getSupportFragmentManager().getFragments().get(pager.getCurrentItem()).getView().findViewById(R.id.image);
        image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 12, 12, 0));
        assertTrue(activity.isFinishing());
    }
}
