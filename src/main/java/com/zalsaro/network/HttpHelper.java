/*
 * Runs the app's server calls and video downloads. request fills in user_id, answers from
 * LocalJsonCache while the entry is fresh, and otherwise runs post on the shared four-thread pool
 * inside a FutureTask registered in queue 0 of HttpQueueHelper; deliver then posts the result to
 * the main thread. download hands a NoHttp request to the application's download queue and
 * registers a never-run FutureTask in queue 1, so that the queue's cancel calls reach that
 * request. type is set once per helper and passed back to every listener callback.
 */
package com.zalsaro.network;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.zalsaro.HSApplication;
import com.zalsaro.common.LocalJsonCache;
import com.zalsaro.util.Utils;
import com.yolanda.nohttp.Headers;
import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.download.DownloadListener;
import com.yolanda.nohttp.download.DownloadRequest;
import com.zalsaro.widget.CustomToast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * Sends a request to the server as a form POST on a worker thread and hands the answer to the
 * listener on the main thread: onFinish first, then onSuccess when the answer's state is 0 (or 102),
 * else onError, whose flag is true for a network failure. An error the listener does not handle
 * shows the answer's msg. Answers of requests with a cache span are kept in LocalJsonCache and
 * served from it, keeping the time they were received, until their span has passed.
 */
public class HttpHelper {
    /**
     * Shared by all helpers, so at most four requests post at once; further ones wait in the
     * pool's queue.
     */
    private static final ExecutorService executor = Executors.newFixedThreadPool(4);
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final int type;
    private final Context context;

    public HttpHelper(Context context) {
        this(0, context);
    }

    public HttpHelper(int type, Context context) {
        this.type = type;
        this.context = context;
    }

    /** The signed-in user's requests carry user_id. */
    public void request(final UrlHelper url, final HttpListener listener) {
        // A user_id the caller already set is kept, and this runs before the cache lookup, so the
        // parameters are complete when the cache is read.
        if (HSApplication.isLogin() && !url.getParams().containsKey("user_id")) {
            url.addParam("user_id", HSApplication.getUserInfo().getUserId());
        }
        if (url.getCacheSeconds() > 0) {
            LocalJsonCache.CacheData cached = LocalJsonCache.get(url);
            if (!cached.isExpired()) {
                deliver(url, new JsonObject(cached.getData()), false, true, listener);
                return;
            }
        }
        // done runs on the worker once post returns or throws, or on the cancelling thread; get()
        // there no longer blocks. A cancelled task delivers nothing, so its listener does not even
        // get onFinish.
        FutureTask<JsonObject> task = new FutureTask<JsonObject>(new Callable<JsonObject>() {
            @Override
            public JsonObject call() throws IOException {
                return new JsonObject(post(url));
            }
        }) {
            @Override
            protected void done() {
                HttpQueueHelper.getInstance().remove(this);
                if (isCancelled()) {
                    return;
                }
                try {
                    deliver(url, get(), false, false, listener);
                } catch (ExecutionException | InterruptedException e) {
                    JsonObject response = new JsonObject();
                    response.put("msg", "网络连接失败，请稍后重试");
                    deliver(url, response, true, false, listener);
                }
            }
        };
        // The task is registered before it is executed, so done, which removes it, cannot run
        // ahead of the add and leave an entry behind.
        HttpQueueHelper.getInstance().add(context, url.getUrl(), null, task);
        executor.execute(task);
    }

    /**
     * Downloads a video file with NoHttp into Utils.getDownloadDir(); the listener's what is this
     * helper's type. The request goes in queue 1 with the file name less ".hs" as its sign.
     */
    public void download(UrlHelper url, final String fileName, final DownloadListener listener) {
        final DownloadRequest request = NoHttp.createDownloadRequest(Utils.getFullUrl(url.getUrl()), Utils.getDownloadDir(), fileName, true, false);
        // This task is never executed here; its overridden cancel is how HttpQueueHelper's cancel,
        // cancelBySign or cancelRequests stops the NoHttp request.
        final FutureTask<Void> queueTask = new FutureTask<Void>(new Runnable() {
            @Override
            public void run() {
            }
        }, null) {
            @Override
            public boolean cancel(boolean mayInterrupt) {
                request.cancel();
                return super.cancel(mayInterrupt);
            }
        };
        // Only getDownloadingTasks is cleared when the download ends, in each of the error, finish
        // and cancel callbacks; the entry in getDownloadRequests stays.
        HSApplication.getDownloadRequests().put(fileName, request);
        HSApplication.getDownloadingTasks().put(fileName, request);
        HSApplication.getDownloadQueue().add(type, request, new DownloadListener() {
            @Override
            public void onDownloadError(int what, Exception exception) {
                HSApplication.getDownloadingTasks().remove(fileName);
                HttpQueueHelper.getInstance(1).remove(queueTask);
                listener.onDownloadError(what, exception);
            }

            @Override
            public void onStart(int what, boolean isResume, long rangeSize, Headers headers, long allCount) {
                listener.onStart(what, isResume, rangeSize, headers, allCount);
            }

            @Override
            public void onProgress(int what, int progress, long fileCount) {
                listener.onProgress(what, progress, fileCount);
            }

            @Override
            public void onFinish(int what, String filePath) {
                HSApplication.getDownloadingTasks().remove(fileName);
                HttpQueueHelper.getInstance(1).remove(queueTask);
                listener.onFinish(what, filePath);
            }

            @Override
            public void onCancel(int what) {
                HSApplication.getDownloadingTasks().remove(fileName);
                HttpQueueHelper.getInstance(1).remove(queueTask);
                listener.onCancel(what);
            }
        });
        // The sign drops a trailing .hs, so cancelBySign("lesson.mp4") finds the download saved as
        // "lesson.mp4.hs".
        HttpQueueHelper.getInstance(1).add(context, url.getUrl(), fileName.replaceAll("\\.hs$", ""), queueTask);
    }

    private void deliver(final UrlHelper url, final JsonObject response, final boolean netError, final boolean cached, final HttpListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // onFinish comes before the outcome on every path, cached or not, and its return
                // value is not used.
                listener.onFinish(type);
                int state = response.getInt("state");
                // A network-failure reply has no state, which getInt reads as 0, so netError is
                // what sends it to onError instead of onSuccess.
                if (!netError && (state == 0 || state == 102)) {
                    if (url.getCacheSeconds() > 0 && !cached) {
                        LocalJsonCache.put(url, response.toString());
                    }
                    listener.onSuccess(response, type);
                } else if (!listener.onError(response, type, netError)) {
                    CustomToast.show(response.get("msg"));
                }
            }
        });
    }

    private static String post(UrlHelper url) throws IOException {
        Uri.Builder form = new Uri.Builder();
        for (Map.Entry<String, String> param : url.getParams().entrySet()) {
            form.appendQueryParameter(param.getKey(), param.getValue());
        }
        // Parameters are form-encoded in the map's order, so a="1 2" and b="x&y" give
        // a=1%202&b=x%26y; with no parameters getEncodedQuery is null and the body is empty.
        byte[] body = form.build().getEncodedQuery() == null ? new byte[0] : form.build().getEncodedQuery().getBytes("UTF-8");
        HttpURLConnection connection = (HttpURLConnection) new URL(Utils.getFullUrl(url.getUrl())).openConnection();
        try {
            // The request waits at most 10 s to connect and 20 s between reads; either timeout
            // ends it as a network failure.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(20000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(body);
            out.close();
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // All bytes are collected before they are decoded as UTF-8, so a multi-byte character
            // split across two reads still decodes whole.
            for (int n; (n = in.read(buffer)) > 0; ) {
                text.write(buffer, 0, n);
            }
            in.close();
            return text.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    public interface HttpListener {
        void onSuccess(JsonObject response, int type);

        boolean onFinish(int type);

        boolean onError(JsonObject response, int type, boolean netError);
    }
}
