// Stand-in for LitePal 1.x's UpdateOrDeleteCallback, which no registry serves.
package org.litepal.crud.callback;

/**
 * Told on the main thread how many rows an asynchronous update changed.
 */
public interface UpdateOrDeleteCallback {
    void onFinish(int rowsAffected);
}
