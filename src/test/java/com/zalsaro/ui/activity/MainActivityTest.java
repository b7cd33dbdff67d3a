/*
 * Runs MainActivity against the Backend stub and checks the bottom tab strip built from config,
 * and which fragment fills the main container as tabs are tapped. dotShows, also called from other
 * tests, finds the badge on the fifth tab and reports whether it is both shown and actually paints
 * pixels. Native graphics mode lets drawsADot render into a real bitmap.
 */
package com.zalsaro.ui.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalsaro.AppTest;
import com.zalsaro.Backend;
import com.zalsaro.R;
import com.zalsaro.ui.fragment.MainListFragment;
import com.zalsaro.ui.fragment.SettingFragment;

import q.rorbin.badgeview.QBadgeView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest extends AppTest {
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        activity = Robolectric.setupActivity(MainActivity.class);
    }

    private Fragment shown() {
        // Null until a fragment has been committed to the container, which is why the test waits
        // on it.
        return activity.getSupportFragmentManager().findFragmentById(R.id.fl_main_container);
    }

    /** The message dot SettingFragment asks MainActivity to show on the mine tab. */
    private static QBadgeView badge(LinearLayout tabs) {
        // The fifth tab; only its direct children are searched, and null comes back if it is not a
        // group or holds no badge yet.
        View mine = tabs.getChildAt(4);
        if (mine instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) mine).getChildCount(); i++) {
                if (((ViewGroup) mine).getChildAt(i) instanceof QBadgeView) {
                    return (QBadgeView) ((ViewGroup) mine).getChildAt(i);
                }
            }
        }
        return null;
    }

    /** Whether the mine tab draws a message dot, once the mine tab's answer set its badge. */
    static boolean dotShows(MainActivity main) throws Exception {
        LinearLayout tabs = (LinearLayout) main.findViewById(R.id.ll_main_tabs);
        Backend.await(() -> badge(tabs) != null);
        // isShown only checks visibility up the view tree; drawsADot then tells a badge that draws
        // a dot from one that draws nothing.
        return badge(tabs).isShown() && drawsADot(badge(tabs));
    }

    /** Whether the badge draws anything: a dot for a -1 badge number, nothing for 0. */
    private static boolean drawsADot(QBadgeView badge) {
        // createBitmap throws on a zero width or height, which a badge not yet laid out has, so
        // each side is at least 1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(badge.getWidth(), 1), Math.max(badge.getHeight(), 1), Bitmap.Config.ARGB_8888);
        badge.draw(new Canvas(bitmap));
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                // A new ARGB_8888 bitmap is all 0 (transparent), so any other pixel was drawn by
                // the badge.
                if (bitmap.getPixel(x, y) != 0) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void tabsComeFromConfigAndTheFirstShowsTheHomeFeed() throws Exception {
        LinearLayout tabs = (LinearLayout) activity.findViewById(R.id.ll_main_tabs);
        // Tabs arrive from the config request, so the test waits for all five and a shown fragment
        // before reading labels.
        Backend.await(() -> tabs.getChildCount() == 5 && shown() != null);
        assertEquals("首页", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("我的", ((TextView) tabs.getChildAt(4)).getText().toString());
        assertTrue(shown() instanceof MainListFragment);
        Backend.click(tabs.getChildAt(4));
        Backend.await(() -> shown() instanceof SettingFragment);
        Backend.click(tabs.getChildAt(0));
        Backend.await(() -> shown() instanceof MainListFragment);
    }
}
