/*
 * Tests video downloads end to end. catalog opens a course's catalog tab; DBHelperVideoDownload
 * keeps each video's downloadState by id; files land in Utils.getDownloadDir() as the id plus
 * ".hs". The video cache screen on the mine tab lists, pauses, resumes and deletes downloads.
 * setUp wires a real DownloadService into bindService. catalog stores the opened screen in the
 * static activity field, which the playback test reads later.
 */
package com.zalsaro.ui.activity.study.course;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.database.Cursor;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zalsaro.AppTest;
import com.zalsaro.Backend;
import com.zalsaro.HSApplication;
import com.zalsaro.R;
import com.zalsaro.adapter.CustomViewPagerAdapter;
import com.zalsaro.database.DBHelperVideoDownload;
import com.zalsaro.ijkplayer.media.IjkPlayerView;
import com.zalsaro.service.DownloadService;
import com.zalsaro.ui.activity.MainActivity;
import com.zalsaro.ui.fragment.MineTabTest;
import com.zalsaro.util.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadsTest extends AppTest {

    @Before
    public void setUp() throws Exception {
        Backend.start();
        Backend.signIn("13800000000");
        // The download database outlives Robolectric's app between tests; a device starts each test afresh.
        DBHelperVideoDownload.getInstance().deleteAllVideos();
        // The host's part: the service the app binds to.
        Application app = RuntimeEnvironment.getApplication();
        // The service is created and its binder is registered for bindService on the shadow
        // application, so a bind to DownloadService receives this instance's onBind result.
        DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class), service.onBind(null));
    }

    /**
     * The screen that catalog opened last; each call overwrites it, and tests read the player from
     * it after calling catalog.
     */
    private static CourseDetailActivity activity;

    /**
     * Switches to tab 1, waits for its fragment view and then for at least one catalog row, since
     * both arrive asynchronously.
     */
    private static ListView catalog(String courseId) throws Exception {
        activity = CourseDetailActivityTest.open(courseId).get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.vp_container);
        pager.setCurrentItem(1);
        Backend.await(() -> ((CustomViewPagerAdapter) pager.getAdapter()).getItem(1).getView() != null);
        ListView videos = (ListView) ((CustomViewPagerAdapter) pager.getAdapter()).getItem(1).getView().findViewById(R.id.lv_course_list);
        Backend.await(() -> videos.getAdapter() != null && videos.getAdapter().getCount() > 0);
        return videos;
    }

    private static View downloadButton(ListView videos, int row) {
        // Asks the adapter for a newly built row view (convertView null), not the view on screen,
        // and returns that row's state button.
        return videos.getAdapter().getView(row, null, videos).findViewById(R.id.tv_video_list_state);
    }

    private static String state(String videoId) {
        // Reads downloadState from the first matching record, or null when the video has none; the
        // cursor is closed in both cases. In these tests "2" is awaited together with the file
        // existing, and "1" is what a pause leaves with no file.
        Cursor cursor = DBHelperVideoDownload.getInstance().queryVideoInfo(videoId);
        String state = cursor.moveToNext() ? cursor.getString(cursor.getColumnIndex("downloadState")) : null;
        cursor.close();
        return state;
    }

    /** The video cache as the user opens it: mine tab, 缓存管理. */
    private static VideoManageActivity videoCache() throws Exception {
        // Each call builds the mine tab again and opens a new cache screen, so counts come from
        // fresh data rather than an older list.
        MainActivity main = MineTabTest.mineTab("13800000000");
        return (VideoManageActivity) MineTabTest.open(main, MineTabTest.withText(main.findViewById(R.id.ll_mine_tool_content), "缓存管理"));
    }

    private static int managedRows() throws Exception {
        return ((ListView) videoCache().findViewById(R.id.lv_video_manage)).getAdapter().getCount();
    }

    @Test
    public void aDownloadedVideoIsListedInTheVideoCacheAndDeletedThere() throws Exception {
        // Deleting through the cache row's dialog must empty the list and remove the file from
        // disk.
        File file = download();
        VideoManageActivity manage = videoCache();
        ListView rows = (ListView) manage.findViewById(R.id.lv_video_manage);
        assertEquals("高等数学基础班　已下载", rows.getAdapter().getItem(0));
        rows.performItemClick(null, 0, 0);
        Backend.click(ShadowDialog.getLatestDialog().findViewById(R.id.positive));
        assertEquals(0, rows.getAdapter().getCount());
        assertFalse(file.exists());
    }

    @Test
    public void aDownloadPausedInTheVideoCacheStopsAndResumes() throws Exception {
        // Tapping the first cache row while v2 is still downloading pauses it. Once the held
        // response is released, the task must leave the downloading map, the row must read 已暂停,
        // the state must stay "1" and no file may exist. A second tap resumes it to "2" with the
        // file written.
        ListView videos = catalog("101");
        File file = new File(Utils.getDownloadDir() + "v2.hs");
        // The stand-in holds the file's answer, as a slow network would, so the pause meets the download under way.
        CountDownLatch slow = Backend.server.hold("files/video/v2.mp4");
        Backend.click(downloadButton(videos, 1));
        VideoManageActivity manage = videoCache();
        ((ListView) manage.findViewById(R.id.lv_video_manage)).performItemClick(null, 0, 0);
        Backend.await(() -> "1".equals(state("v2")));
        slow.countDown();
        Backend.await(() -> !HSApplication.getDownloadingTasks().containsKey("v2.hs"));
        ListView rows = (ListView) manage.findViewById(R.id.lv_video_manage);
        assertTrue(rows.getAdapter().getItem(0).toString().endsWith("已暂停"));
        assertEquals("1", state("v2"));
        assertFalse(file.exists());
        rows.performItemClick(null, 0, 0);
        Backend.await(() -> "2".equals(state("v2")) && file.isFile());
    }

    @Test
    public void aChangedServerUrlDropsTheOldDownload() throws Exception {
        // v1 is downloaded in course 101, and then course 102's catalog is opened. After that,
        // v1's record and file must both be gone and the cache must list nothing.
        File file = download();
        catalog("102");
        Backend.await(() -> state("v1") == null && !file.exists());
        assertEquals(0, managedRows());
    }

    /**
     * Row 0 must still read 下载 before the tap; then the helper waits for state "2" and v1.hs on
     * disk, and returns the file for later checks.
     */
    private static File download() throws Exception {
        ListView videos = catalog("101");
        assertEquals("下载", ((TextView) downloadButton(videos, 0)).getText().toString());
        Backend.click(downloadButton(videos, 0));
        File file = new File(Utils.getDownloadDir() + "v1.hs");
        Backend.await(() -> "2".equals(state("v1")) && file.isFile());
        return file;
    }

    @Test
    public void aFourthDownloadWaitsAndClearingTheVideoCacheForgetsThemAll() throws Exception {
        // Four taps in a row: the fourth gets the toast about a three-task limit, and v4 is seen
        // at "3" or already at "2". Once all are done, the settings cache item must show the
        // formatted sum of every file's length in the download dir, and clearing it must leave no
        // rows and no files.
        ListView videos = catalog("101");
        for (int row = 0; row < 4; row++) {
            downloadButton(videos, row).performClick();
        }
        Backend.await(() -> "3".equals(state("v4")) || "2".equals(state("v4")));
        assertTrue(ShadowToast.showedToast("可同时进行三个下载任务！已添加至下载等待区！"));
        Backend.await(() -> "2".equals(state("v4")) && "2".equals(state("v1")));
        MainActivity main = MineTabTest.mineTab("13800000000");
        Activity settings = MineTabTest.open(main, main.findViewById(R.id.iv_mine_setting_icon));
        Activity cache = MineTabTest.open(settings, settings.findViewById(R.id.tv_setting_cache));
        ViewGroup items = (ViewGroup) cache.findViewById(R.id.container);
        // A one-element array lets the lambda store the row it finds, since a lambda cannot assign
        // a local variable.
        View[] clearVideos = new View[1];
        Backend.await(() -> {
            for (int i = 0; i < items.getChildCount(); i++) {
                if (CourseDetailActivityTest.shows(items.getChildAt(i), "清除视频缓存")) clearVideos[0] = items.getChildAt(i);
            }
            return clearVideos[0] != null && !CourseDetailActivityTest.shows(clearVideos[0], "计算中");
        });
        long downloaded = 0;
        for (File file : new File(Utils.getDownloadDir()).listFiles()) downloaded += file.length();
        assertTrue(downloaded > 0 && CourseDetailActivityTest.shows(clearVideos[0], Utils.formatFileSize(downloaded)));
        Backend.click(clearVideos[0].findViewById(R.id.item));
        Backend.click(ShadowDialog.getLatestDialog().findViewById(R.id.positive));
        assertEquals(0, managedRows());
        assertEquals(0, new File(Utils.getDownloadDir()).list().length);
    }

    @Test
    public void aDownloadedVideoPlaysFromItsFile() throws Exception {
        ListView videos = catalog("102");
        Backend.click(downloadButton(videos, 1));
        File file = new File(Utils.getDownloadDir() + "v6.hs");
        Backend.await(() -> "2".equals(state("v6")) && file.isFile());
        // Only the file's length is known to the host, so only the file can play.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 100));
        // Row 1 is the video downloaded above, so playback must start from its file.
        videos.performItemClick(null, 1, 1);
        IjkPlayerView player = (IjkPlayerView) activity.findViewById(R.id.video_player);
        Backend.await(player::isPlaying);
    }
}
