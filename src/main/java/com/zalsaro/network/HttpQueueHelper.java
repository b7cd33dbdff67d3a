package com.zalsaro.network;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Future;

/**
 * The running requests of one queue (0 = requests, 1 = downloads), so they can be cancelled by
 * the Context that started them, by url, or by sign (a download's file name). HttpHelper adds each
 * request it starts and removes it when it ends. A task is forgotten before it is cancelled, since
 * cancelling runs its end, which removes it too.
 */
public class HttpQueueHelper {
    private static final SparseArray<HttpQueueHelper> queues = new SparseArray<>();
    private final List<Task> tasks = new ArrayList<>();

    public static HttpQueueHelper getInstance() {
        return getInstance(0);
    }

    public static synchronized HttpQueueHelper getInstance(int queueId) {
        HttpQueueHelper queue = queues.get(queueId);
        if (queue == null) {
            queue = new HttpQueueHelper();
            queues.put(queueId, queue);
        }
        return queue;
    }

    /** Records a started request; sign may be null. */
    public synchronized void add(Context context, String url, String sign, Future<?> future) {
        tasks.add(new Task(context, url, sign, future));
    }

    /** Forgets a request that has ended. */
    public synchronized void remove(Future<?> future) {
        for (Iterator<Task> it = tasks.iterator(); it.hasNext(); ) {
            if (it.next().future == future) {
                it.remove();
            }
        }
    }

    public synchronized void cancel(String url) {
        for (Iterator<Task> it = tasks.iterator(); it.hasNext(); ) {
            Task task = it.next();
            if (TextUtils.equals(task.url, url)) {
                it.remove();
                task.future.cancel(true);
            }
        }
    }

    public synchronized void cancelRequests(Context context) {
        for (Iterator<Task> it = tasks.iterator(); it.hasNext(); ) {
            Task task = it.next();
            if (task.context == context) {
                it.remove();
                task.future.cancel(true);
            }
        }
    }

    public synchronized void cancelBySign(String sign) {
        for (Iterator<Task> it = tasks.iterator(); it.hasNext(); ) {
            Task task = it.next();
            if (task.sign != null && task.sign.equals(sign)) {
                it.remove();
                task.future.cancel(true);
            }
        }
    }

    public synchronized void cancelAll() {
        List<Task> all = new ArrayList<>(tasks);
        tasks.clear();
        for (Task task : all) {
            task.future.cancel(true);
        }
    }

    private static class Task {
        final Context context;
        final String url;
        final String sign;
        final Future<?> future;

        Task(Context context, String url, String sign, Future<?> future) {
            this.context = context;
            this.url = url;
            this.sign = sign;
            this.future = future;
        }
    }
}
