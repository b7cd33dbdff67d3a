/*
 * One test walks the app from its launch intent. It starts the test backend, grants permissions
 * and registers the backend's videos with Robolectric's media player. For each screen it builds
 * the activity, advances the main looper and runs the services the app started, then writes the
 * visible text and a PNG. It then follows the next activity that screen started. Backend.start
 * also sets the app's base URL, so it has to run before any activity is built.
 */
package com.zalsaro;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): the host's part of starting the app. With the server stand-in up it
 * launches the manifest's launcher, follows the screens it opens, prints each screen's activity
 * and visible texts and saves a PNG of each under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        Backend.start();
        Application app = RuntimeEnvironment.getApplication();
        // Granted before any activity exists, so the app's checks for these permissions succeed
        // without a dialog.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION);
        // The host knows the length of each video the stand-in serves (Robolectric's player needs it).
        File[] videos = new File(System.getProperty("zalsaro.backend.data", "stubs/server/data"), "files/video").listFiles();
        // listFiles gives null when the directory is missing, and then no media info is added;
        // each file is keyed by the URL it is served at, with a 60 s duration and a 100 ms prepare
        // delay.
        for (File video : videos == null ? new File[0] : videos) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(
                    Backend.server.getBaseUrl() + "files/video/" + video.getName()), new ShadowMediaPlayer.MediaInfo(60000, 100));
        }
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        File dir = new File("target/screens");
        dir.mkdirs();
        // The walk ends after five screens or on a screen that starts no activity; the cap also
        // ends it when screens keep starting one another.
        for (int screen = 1; intent != null && screen <= 5; screen++) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // setup() takes the activity through create, start, resume and visible, so its window
            // is laid out before its texts and pixels are read.
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            // About 3 s of looper time in 30 steps; the real 50 ms sleeps give the app's
            // background requests time to answer, and each step also starts any services the
            // screen asked for.
            for (int i = 0; i < 30; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Backend.runServices();
            }
            View root = activity.getWindow().getDecorView();
            StringBuilder texts = new StringBuilder();
            collectTexts(root, texts);
            System.out.println("screen " + screen + ": " + type.getName() + texts);
            // A size of at least 1 keeps createBitmap from failing on a window that never got a
            // size.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File(dir, screen + "-" + type.getSimpleName() + ".png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("  saved " + png);
            // Only the first activity this screen started is followed; null ends the loop.
            intent = shadowOf(activity).getNextStartedActivity();
        }
    }

    private static void collectTexts(View view, StringBuilder texts) {
        // A view that is not VISIBLE is skipped along with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty text view contributes its hint instead, if it has one.
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                texts.append("\n  ").append(shown);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
