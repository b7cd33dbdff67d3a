/*
 * Opens the cache screen the way a user does, through the mine tab and settings, and checks its
 * rows. The item helper waits until the container has a row showing a given title. The tests cover
 * offering an old folder for deletion, clearing the image cache while the app's database file
 * stays, turning images off, and picking the storage folder for downloads.
 */
package com.zalsaro.ui.activity.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.suke.widget.SwitchButton;
import com.zalsaro.AppTest;
import com.zalsaro.Backend;
import com.zalsaro.HSApplication;
import com.zalsaro.R;
import com.zalsaro.common.DraftCache;
import com.zalsaro.database.DBHelper;
import com.zalsaro.ui.activity.MainActivity;
import com.zalsaro.util.Utils;
import com.zalsaro.ui.activity.study.course.CourseDetailActivityTest;
import com.zalsaro.ui.fragment.MineTabTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CacheManageActivityTest extends AppTest {

    /**
     * Returns the container row that shows title, waiting until one appears. The loop doesn't stop
     * at a match, so if several rows match, the last one wins.
     */
    private static View item(CacheManageActivity activity, String title) throws Exception {
        ViewGroup items = (ViewGroup) activity.findViewById(R.id.container);
        // A one-element array lets the lambda hand its match back to this method.
        View[] found = new View[1];
        Backend.await(() -> {
            for (int i = 0; i < items.getChildCount(); i++) {
                if (CourseDetailActivityTest.shows(items.getChildAt(i), title)) found[0] = items.getChildAt(i);
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Opens the cache screen as a user does: mine tab, settings, 缓存管理. */
    private static CacheManageActivity cacheScreen() throws Exception {
        MainActivity main = MineTabTest.mineTab("13800000000");
        Activity settings = MineTabTest.open(main, main.findViewById(R.id.iv_mine_setting_icon));
        return (CacheManageActivity) MineTabTest.open(settings, settings.findViewById(R.id.tv_setting_cache));
    }

    @Test
    public void theOldVersionsFolderIsOfferedForDeletion() throws Exception {
        // The host's storage, and what an earlier version of the app left on it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File old = new File(Environment.getExternalStorageDirectory(), "vyanke_DownFile2");
        old.mkdirs();
        // A 128-byte file inside leaves the folder with content to delete.
        try (FileOutputStream out = new FileOutputStream(new File(old, "1.hs"))) {
            out.write(new byte[128]);
        }
        cacheScreen();
        // With the folder present, opening the screen raises a dialog, and its positive button
        // deletes the folder.
        Backend.await(() -> ShadowDialog.getLatestDialog() != null);
        Backend.click(ShadowDialog.getLatestDialog().findViewById(R.id.positive));
        assertFalse(old.exists());
        assertEquals("残留数据删除完成！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void clearingTheImageCacheKeepsTheAppsDatabase() throws Exception {
        DBHelper.instance = null; // the app's database opens in this test's data folder
        DraftCache.put("topic_post", "未发的帖子");
        // getReadableDatabase opens the database so that its file exists; the path is kept so the
        // file can be checked again after clearing.
        File database = new File(DBHelper.getInstance().getReadableDatabase().getPath());
        CacheManageActivity activity = cacheScreen();
        // Waits until the image cache row stops showing 计算中… before using it.
        Backend.await(() -> !CourseDetailActivityTest.shows(item(activity, "清除图片缓存"), "计算中…"));
        // The row is looked up again, once its text has settled.
        View images = item(activity, "清除图片缓存");
        assertTrue(database.exists());
        Backend.click(images.findViewById(R.id.item));
        Backend.click(ShadowDialog.getLatestDialog().findViewById(R.id.positive));
        Backend.await(() -> images.getParent() == null); // the list is built again once the cache is cleared
        assertTrue(database.exists());
    }

    @Test
    public void imagesOnlyOnWifiAndTheStorageFolderAreChosenHere() throws Exception {
        CacheManageActivity activity = cacheScreen();
        SwitchButton images = (SwitchButton) item(activity, "显示图片").findViewById(R.id.switch_image);
        assertTrue(images.isChecked());
        images.setChecked(false);
        // Turning the switch off must reach the app-wide flag read by HSApplication.isShowImage().
        Backend.await(() -> !HSApplication.isShowImage());
        Backend.click(item(activity, "设置缓存目录").findViewById(R.id.item));
        Intent pick = shadowOf(activity).getNextStartedActivity();
        // Robolectric only records the picker intent, so it is built by hand.
        StorageSelectActivity storage = Robolectric.buildActivity(StorageSelectActivity.class, pick).setup().get();
        ListView roots = (ListView) storage.findViewById(R.id.lv_storage_select);
        // Picking the first root finishes the picker and sets the download dir to that root, then
        // the package name, then /.temp/.
        roots.performItemClick(null, 0, 0);
        assertTrue(storage.isFinishing());
        // videos now go to the picked volume's folder that this screen counts
        assertEquals(roots.getAdapter().getItem(0) + "/" + activity.getPackageName() + "/.temp/", Utils.getDownloadDir());
    }
}
