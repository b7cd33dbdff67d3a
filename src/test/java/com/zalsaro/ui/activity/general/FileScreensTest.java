/*
 * Robolectric tests of two file screens, run against Backend. In the first, a chapter attachment
 * is downloaded, then listed, opened and deleted on the downloaded-files screen. In the second, a
 * review photo is opened full screen, written to the image cache on disk and closed by a tap. The
 * download helper signs in, opens a chapter, taps the first section's icon and waits for the
 * status text. The file-manage test then relies on that file being on disk. downloaded() gives the
 * path that both the download and the delete check refer to.
 */
package com.zalsaro.ui.activity.general;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ExpandableListAdapter;
import android.widget.TextView;

import com.zalsaro.AppTest;
import com.zalsaro.Backend;
import com.zalsaro.R;
import com.zalsaro.common.wrapper.Md5FileNameGenerator;
import com.zalsaro.ui.activity.MainActivity;
import com.zalsaro.ui.activity.study.course.ChapterActivity;
import com.zalsaro.ui.activity.study.course.ChapterActivityTest;
import com.zalsaro.ui.fragment.MainListFragmentTest;
import com.zalsaro.ui.fragment.MaterialScreensTest;
import com.zalsaro.ui.fragment.MineTabTest;
import com.zalsaro.util.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FileScreensTest extends AppTest {
    /**
     * Path under the material directory where the test expects the chapter download to be written
     * and from which the delete must remove it.
     */
    private static File downloaded() {
        return new File(Utils.getMaterialDir(), "download/c401.zip");
    }

    @Before
    public void setUp() {
        // Backend is started before any screen is built, so every screen a test opens has a server
        // to load from.
        Backend.start();
    }

    /** Taps the download icon of the bank's first section on its chapter screen. */
    private static FileDownloadActivity download() throws Exception {
        Backend.signIn("13800000000");
        ChapterActivity chapter = ChapterActivityTest.open();
        ExpandableListView sections = (ExpandableListView) chapter.findViewById(R.id.list);
        // The section row is built straight from the adapter as group 0, child 0, not looked up in
        // a laid-out list. The icon must be visible, or the tap below would test nothing.
        View icon = sections.getExpandableListAdapter().getChildView(0, 0, false, null, sections).findViewById(R.id.iv_download);
        assertEquals(View.VISIBLE, icon.getVisibility());
        // The tap is expected to start FileDownloadActivity, which the cast checks.
        FileDownloadActivity activity = (FileDownloadActivity) MineTabTest.open(chapter, icon);
        TextView status = (TextView) activity.findViewById(R.id.tv_file_status);
        // The download finishes in the background, and the status text starts with 下载完成 only once
        // it is done. Returning earlier would leave callers with no file on disk.
        Backend.await(() -> status.getText().toString().startsWith("下载完成"));
        return activity;
    }

    @Test
    public void downloadedFilesOpenAndAreDeleted() throws Exception {
        download();
        MainActivity main = MaterialScreensTest.materialTab();
        View top = main.findViewById(R.id.rv_material_top_area);
        // The downloaded-files entry appears in the material tab's top area only after it loads,
        // so the test waits for it before tapping.
        Backend.await(() -> MineTabTest.withText(top, "已下载的文件") != null);
        FileManageActivity manage = (FileManageActivity) MineTabTest.open(main, MineTabTest.withText(top, "已下载的文件"));
        ExpandableListView list = (ExpandableListView) manage.findViewById(R.id.list);
        ExpandableListAdapter groups = list.getExpandableListAdapter();
        // Exactly one group is expected, holding the single file downloaded above.
        assertEquals(1, groups.getGroupCount());
        View row = groups.getChildView(0, 0, false, null, list);
        assertEquals("c401.zip", ((TextView) row.findViewById(R.id.name)).getText().toString());
        // The group is expanded first so that flat position 1 is its first child, with position 0
        // being the group itself. Clicking that child must start an ACTION_VIEW intent.
        list.expandGroup(0);
        shadowOf(list).performItemClick(1);
        assertEquals(Intent.ACTION_VIEW, shadowOf(manage).getNextStartedActivity().getAction());
        // Tapping the menu text, checking the row's box and then tapping delete must, in that
        // order, remove the file from disk and leave no group in the list.
        Backend.click(manage.findViewById(R.id.tv_menu_text));
        Backend.click(groups.getChildView(0, 0, false, null, list).findViewById(R.id.check));
        Backend.click(manage.findViewById(R.id.delete));
        assertFalse(downloaded().exists());
        assertEquals(0, list.getExpandableListAdapter().getGroupCount());
    }

    @Test
    public void aFullImageIsKeptInTheImageCacheAndATapCloses() throws Exception {
        MainActivity main = MainListFragmentTest.home();
        // The review row is found by its text, and the photo strip is its sibling, so the strip is
        // searched from the row's parent.
        RecyclerView photos = (RecyclerView) ((View) MainListFragmentTest.row(main, "老师讲得很清楚，推荐。").getParent()).findViewById(R.id.rv_pic_list);
        // The second photo (child 1) is opened, so the pager is expected to start on page 1.
        FullImageBaseViewActivity activity = (FullImageBaseViewActivity) MineTabTest.open(main, photos.getChildAt(1).findViewById(R.id.iv_pic_repeat_show));
        // The cache file name is produced by Md5FileNameGenerator from the photo's full URL.
        // Waiting for that file to exist confirms the full image was stored.
        File cached = new File(Utils.getImageCacheDir(), Md5FileNameGenerator.getInstance().generate(Utils.getFullUrl("files/review/h32_2.png")));
        Backend.await(cached::isFile);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.vp_full_image);
        assertEquals(1, pager.getCurrentItem());
        View image = activity.getSupportFragmentManager().getFragments().get(pager.getCurrentItem()).getView().findViewById(R.id.image);
        // A down and an up 2 pixels and 50 ms apart make a tap rather than a drag, and the tap
        // must finish the activity.
        image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 12, 12, 0));
        assertTrue(activity.isFinishing());
    }
}
