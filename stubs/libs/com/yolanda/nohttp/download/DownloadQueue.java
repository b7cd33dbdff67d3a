// Stand-in for NoHttp 1.0's DownloadQueue, which no registry serves: downloads over HTTP on worker
// threads and reports to each listener on the main thread.
package com.yolanda.nohttp.download;

import com.yolanda.nohttp.Headers;
import com.yolanda.nohttp.PosterHandler;
import com.yolanda.nohttp.error.NetworkError;
import com.yolanda.nohttp.error.ServerError;
import com.yolanda.nohttp.error.StorageReadWriteError;
import com.yolanda.nohttp.error.StorageSpaceNotEnoughError;
import com.yolanda.nohttp.error.TimeoutError;
import com.yolanda.nohttp.error.URLError;
import com.yolanda.nohttp.error.UnKnownHostError;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs up to a fixed number of downloads at once, in the order they were added. A file is written
 * to "<name>.nohttp" in its folder and renamed to its name when complete; a ranged request goes on
 * from that partial file.
 */
public class DownloadQueue {
    /**
     * Runs downloads as Task runnables on a fixed pool of daemon threads that start creates, and
     * hands any tasks added before start to the pool at that point. Each task either reports an
     * existing file as finished or downloads the file again. It opens an HttpURLConnection, adding
     * a Range header when a partial file exists, and writes the body to that partial file. While
     * doing so it posts start, progress and the end to the listener through the main-thread
     * PosterHandler, then renames the partial file to the target name. Any exception from download
     * reaches the listener as onDownloadError, and each task removes itself from tasks under the
     * queue's lock when it ends. Cancelling only sets a flag on the request, which download checks
     * before connecting and copy checks after each read.
     */
    private static final int TIMEOUT_MILLIS = 10000;
    private final int threadSize;
    /** Added and not yet finished, cancelled or failed. */
    private final List<Task> tasks = new ArrayList<>();
    private ExecutorService executor;

    public DownloadQueue(int threadSize) {
        this.threadSize = threadSize;
    }

    /** Starts the worker threads; downloads added before wait until then. */
    public synchronized void start() {
        if (executor == null) {
            executor = Executors.newFixedThreadPool(threadSize, new ThreadFactory() {
                @Override
                public Thread newThread(Runnable runnable) {
                    Thread thread = new Thread(runnable, "NoHttp-download");
                    thread.setDaemon(true);
                    return thread;
                }
            });
            for (Task task : tasks) {
                executor.execute(task);
            }
        }
    }

    public synchronized void add(int what, DownloadRequest request, DownloadListener listener) {
        Task task = new Task(what, request, listener);
        tasks.add(task);
        if (executor != null) {
            executor.execute(task);
        }
    }

    /** Downloads added and not yet ended. */
    public synchronized int size() {
        return tasks.size();
    }

    public synchronized void cancelBySign(Object sign) {
        for (Task task : tasks) {
            if (sign != null && sign.equals(task.request.cancelSign)) {
                task.request.cancel();
            }
        }
    }

    public synchronized void cancelAll() {
        for (Task task : tasks) {
            task.request.cancel();
        }
    }

    /** Ends the worker threads once the downloads already added have ended; none is cancelled. */
    public synchronized void stop() {
        if (executor != null) {
            executor.shutdown();
        }
    }

    private class Task implements Runnable {
        final int what;
        final DownloadRequest request;
        final DownloadListener listener;

        Task(int what, DownloadRequest request, DownloadListener listener) {
            this.what = what;
            this.request = request;
            this.listener = listener;
        }

        @Override
        public void run() {
            try {
                download();
            } catch (final Exception e) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onDownloadError(what, e);
                    }
                });
            } finally {
                synchronized (DownloadQueue.this) {
                    tasks.remove(this);
                }
            }
        }

        private void download() throws Exception {
            if (request.canceled) {
                postCancel();
                return;
            }
            File folder = new File(request.fileFolder);
            final File target = new File(folder, request.fileName);
            if (target.exists() && !request.deleteOld) {
                postFinish(target);
                return;
            }
            target.delete();
            File temp = new File(folder, request.fileName + ".nohttp");
            if (!request.range) {
                temp.delete();
            }
            long rangeSize = temp.length();

            HttpURLConnection connection;
            final int code;
            try {
                connection = (HttpURLConnection) new URL(request.url).openConnection();
                connection.setConnectTimeout(TIMEOUT_MILLIS);
                connection.setReadTimeout(TIMEOUT_MILLIS);
                if (rangeSize > 0) {
                    connection.setRequestProperty("Range", "bytes=" + rangeSize + "-");
                }
                code = connection.getResponseCode();
            } catch (MalformedURLException | ClassCastException | IllegalArgumentException e) {
                throw new URLError("错误的地址: " + request.url, e);
            } catch (IOException e) {
                throw networkError(e);
            }
            try {
                if (code >= 400) {
                    if (code == 416) {
                        // The partial file does not fit the file on the server: start afresh next time.
                        temp.delete();
                    }
                    throw new ServerError("服务器错误: " + code, null);
                }
                if (code != HttpURLConnection.HTTP_PARTIAL) {
                    rangeSize = 0;
                }
                long contentLength = connection.getContentLengthLong();
                final long allCount = contentLength < 0 ? 0 : rangeSize + contentLength;
                if (!folder.isDirectory() && !folder.mkdirs()) {
                    throw new StorageReadWriteError("无法创建目录: " + folder, null);
                }
                if (contentLength > 0 && folder.getUsableSpace() < contentLength) {
                    throw new StorageSpaceNotEnoughError("存储空间不足", null);
                }
                final boolean isResume = rangeSize > 0;
                final long startSize = rangeSize;
                final Headers headers = new Headers(connection.getHeaderFields());
                post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onStart(what, isResume, startSize, headers, allCount);
                    }
                });
                if (!copy(connection, temp, rangeSize, allCount)) {
                    postCancel();
                    return;
                }
                if (!temp.renameTo(target)) {
                    throw new StorageReadWriteError("无法保存文件: " + target, null);
                }
                postFinish(target);
            } finally {
                connection.disconnect();
            }
        }

        /** Writes the body to the partial file; false when cancelled on the way. */
        private boolean copy(HttpURLConnection connection, File temp, long done, long allCount) throws Exception {
            OutputStream out;
            try {
                out = new FileOutputStream(temp, done > 0);
            } catch (IOException e) {
                throw new StorageReadWriteError("无法写入文件: " + temp, e);
            }
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                int lastProgress = -1;
                while (true) {
                    int count;
                    try {
                        count = in.read(buffer);
                    } catch (IOException e) {
                        throw networkError(e);
                    }
                    if (count == -1) {
                        return true;
                    }
                    if (request.canceled) {
                        return false;
                    }
                    try {
                        out.write(buffer, 0, count);
                    } catch (IOException e) {
                        throw new StorageReadWriteError("无法写入文件: " + temp, e);
                    }
                    done += count;
                    final int progress = allCount > 0 ? (int) (done * 100 / allCount) : 0;
                    if (progress != lastProgress) {
                        lastProgress = progress;
                        post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onProgress(what, progress, allCount);
                            }
                        });
                    }
                }
            } catch (IOException e) {
                throw networkError(e);
            } finally {
                out.close();
            }
        }

        private Exception networkError(IOException e) {
            if (e instanceof UnknownHostException) {
                return new UnKnownHostError("无法解析主机: " + request.url, e);
            }
            if (e instanceof SocketTimeoutException) {
                return new TimeoutError("连接超时", e);
            }
            return new NetworkError("网络错误", e);
        }

        private void postFinish(final File file) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onFinish(what, file.getAbsolutePath());
                }
            });
        }

        private void postCancel() {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onCancel(what);
                }
            });
        }

        private void post(Runnable runnable) {
            PosterHandler.getInstance().post(runnable);
        }
    }
}
