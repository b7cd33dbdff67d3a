// Stand-in for LitePal 1.x's UpdateOrDeleteExecutor, which no registry serves: hands the result of
// DataSupport.updateAsync to its callback on the main thread.
package org.litepal.crud.async;

import android.os.Handler;
import android.os.Looper;

import org.litepal.crud.callback.UpdateOrDeleteCallback;

/**
 * What DataSupport.updateAsync returns. The callback runs on the main thread once both the update
 * has finished and listen has been called.
 */
public class UpdateOrDeleteExecutor {
    private UpdateOrDeleteCallback callback;
    private Integer rowsAffected;

    public synchronized void listen(UpdateOrDeleteCallback callback) {
        this.callback = callback;
        notifyCallback();
    }

    /** Called by DataSupport on its worker thread when the update is done. */
    public synchronized void finish(int rows) {
        rowsAffected = rows;
        notifyCallback();
    }

    private void notifyCallback() {
        if (callback == null || rowsAffected == null) {
            return;
        }
        final UpdateOrDeleteCallback target = callback;
        final int rows = rowsAffected;
        callback = null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                target.onFinish(rows);
            }
        });
    }
}
