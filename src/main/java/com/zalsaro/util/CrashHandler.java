package com.zalsaro.util;

import com.zalsaro.HSApplication;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes an uncaught exception to a file in the app's logs folder, then hands it on to the handler
 * that was in place before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private final Thread.UncaughtExceptionHandler previous;

    public CrashHandler(Thread.UncaughtExceptionHandler previous) {
        this.previous = previous;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        try {
            File base = HSApplication.getAppContext().getExternalFilesDir(null);
            File dir = new File(base == null ? HSApplication.getAppContext().getFilesDir() : base, "logs");
            dir.mkdirs();
            String time = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.CHINA).format(new Date());
            try (PrintWriter out = new PrintWriter(new FileWriter(new File(dir, "crash-" + time + ".txt")))) {
                out.println("thread: " + t.getName());
                e.printStackTrace(out);
            }
        } catch (IOException | RuntimeException ignored) {
            // The crash itself is what matters; a log that cannot be written is skipped.
        }
        if (previous != null) {
            previous.uncaughtException(t, e);
        }
    }
}
