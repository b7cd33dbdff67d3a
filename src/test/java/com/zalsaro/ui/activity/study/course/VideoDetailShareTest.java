package com.zalsaro.ui.activity.study.course;

import android.content.Intent;
import android.view.View;

import com.zalsaro.Backend;
import com.zalsaro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import cn.sharesdk.framework.Platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class VideoDetailShareTest {

    /** Taps "share to unlock" and waits until the share info has come back and been handled. */
    private static void shareToUnlock(View unlock) throws Exception {
        Map<String, String> info = Backend.server.lastParams("share/shareInfo");
        Backend.click(unlock);
        Backend.await(() -> Backend.server.lastParams("share/shareInfo") != info && !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theUnlockingShareIsReportedOnlyWhenTheShareCompletes() throws Exception {
        Backend.start();
        Intent open = new Intent(RuntimeEnvironment.getApplication(), VideoDetailActivity.class).putExtra("url", "video/detail?video_id=v7");
        VideoDetailActivity activity = Robolectric.buildActivity(VideoDetailActivity.class, open).setup().get();
        View unlock = activity.findViewById(R.id.tv_share_unlock);
        Backend.await(unlock::isShown);

        Platform.setShareCompletes(true);
        shareToUnlock(unlock);
        Backend.await(() -> Backend.server.lastParams("share/report") != null && "v7".equals(Backend.server.lastParams("share/report").get("id")));
        Map<String, String> report = Backend.server.lastParams("share/report");
        assertEquals("1", report.get("unlock"));

        Platform.setShareCompletes(false);
        shareToUnlock(unlock);
        Thread.sleep(500);
        assertSame(report, Backend.server.lastParams("share/report"));
    }
}
