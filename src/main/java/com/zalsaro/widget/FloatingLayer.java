/*
 * Shows a draggable image badge as an extra window attached to an activity, kept as one
 * process-wide instance. show() waits for the activity's window token through GetTokenRunnable,
 * retrying on the handler, then adds floatView through the WindowManager; hide() cancels pending
 * retries and removes the window. Touches move the window by finger deltas clamped to the screen.
 * A quick tap with no movement goes to the listener, and any other release starts
 * AnimationTimerTask, which slides the window to the nearer side edge. The touch handler, the edge
 * animation and the token retries all share pWMParams, the timer fields and the static isShowing
 * flag.
 */
package com.zalsaro.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.zalsaro.HSApplication;
import com.zalsaro.R;
import com.zalsaro.common.wrapper.AppImageLoader;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.Timer;
import java.util.TimerTask;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class FloatingLayer {

    /**
     * Callbacks from the layer: onClick for a quick tap, and onHide after hide() has removed the
     * window.
     */
    public interface FloatingLayerListener {

        void onClick();

        void onHide();
    }

    /**
     * Set once by getInstance; only the context from that first call is kept, and later contexts
     * are ignored.
     */
    private static FloatingLayer instance = null;

    private Context appContext;
    private WindowManager windowManager;
    /**
     * x and y are pixel offsets from the top-left corner because gravity is LEFT|TOP.
     */
    private WindowManager.LayoutParams pWMParams;

    private View floatView;     //全局View
    private GifImageView gifView;
    /**
     * Updated on every move, so each ACTION_MOVE applies only the delta since the previous event.
     */
    private float downRawX;     //手指按下时 RawX
    private float downRawY;     //手指按下时 RawY
    private float startRawX;     //手指按下时 RawX
    private float startRawY;     //手指按下时 RawY
    private int screenWidth;
    private int screenHeight;
    private BigDecimal downTime; //手指建按下时间
    private FloatingLayerListener listener;
    /**
     * The retry runnable from the latest show(); hide() removes it from handler so pending
     * attempts stop.
     */
    private GetTokenRunnable getTokenRunnable;
    /**
     * Bound to the thread that constructs the instance; the token retries and every animation step
     * run through it, so window updates happen on that thread.
     */
    private Handler handler = new Handler();
    private Timer timer; //按下抬起之后自动贴边动画定时器
    private AnimationTimerTask timerTask;
    private int delayMillis = 500; // 悬浮框延迟加载时间（Token错误）
    private int timerPeriod = 16;
    private boolean isDragging = false; //是否正在拖动悬浮框
    /**
     * Public and static so other code can read whether the window is added; set true only after
     * addView succeeds and false only in hide().
     */
    public static boolean isShowing = false;

    /**
     * initView must run before initTouchListener, which attaches the touch handler to floatView.
     */
    private FloatingLayer(Context context) {
        this.appContext = context;
        initView();
        initWindowManager();
        initLayoutParams();
        initTouchListener();
    }

    /**
     * Double-checked creation under the class lock; only the first caller's context builds the
     * view and the window manager.
     */
    public static FloatingLayer getInstance(Context context) {
        if (instance == null) {
            synchronized (FloatingLayer.class) {
                if (instance == null) {
                    instance = new FloatingLayer(context);
                }
            }
        }
        return instance;
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        floatView = inflater.inflate(R.layout.layout_floating_layer, null);
        gifView = (GifImageView) floatView.findViewById(R.id.iv_sign_float);
    }

    private void initWindowManager() {
        windowManager = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
    }

    private void initLayoutParams() {
        screenWidth = appContext.getResources().getDisplayMetrics().widthPixels;
        screenHeight = appContext.getResources().getDisplayMetrics().heightPixels;
        // TYPE_APPLICATION_ATTACHED_DIALOG needs an activity window token, which GetTokenRunnable
        // supplies; FLAG_NOT_FOCUSABLE leaves key input to the activity, and FLAG_LAYOUT_NO_LIMITS
        // lets the window reach past the screen edges.
        pWMParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, PixelFormat.TRANSLUCENT);
        pWMParams.gravity = Gravity.LEFT | Gravity.TOP;
        pWMParams.x = 0;
        // Integer division comes first: on a 1920 px screen, 1920 / 6 = 320, and 320 * 4 = 1280,
        // two thirds of the way down.
        pWMParams.y = appContext.getResources().getDisplayMetrics().heightPixels / 6 * 4;
    }

    private void initTouchListener() {
        floatView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        // A new touch stops any edge animation still running, so it doesn't fight
                        // the drag.
                        if (timer != null) {
                            timer.cancel();
                        }
                        downRawX = event.getRawX();
                        downRawY = event.getRawY();
                        startRawX = downRawX;
                        startRawY = downRawY;
                        downTime = BigDecimal.valueOf(System.currentTimeMillis());
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float dx = event.getRawX() - downRawX;
                        float dy = event.getRawY() - downRawY;
                        // Float deltas are added to int fields, so each event's fractional
                        // movement is truncated.
                        pWMParams.x += dx;
                        pWMParams.y += dy;
                        downRawX = event.getRawX();
                        downRawY = event.getRawY();
                        //下面判断x,y轴是否会超过手机屏幕
                        if (pWMParams.x < 0) {
                            pWMParams.x = 0;
                        }

                        // Example: with screenWidth 1080 and a 120 px wide view, x stays at most
                        // 960.
                        if (pWMParams.x > screenWidth - floatView.getWidth()) {
                            pWMParams.x = screenWidth - floatView.getWidth();
                        }

                        if (pWMParams.y < 0) {
                            pWMParams.y = 0;
                        }

                        // The bottom limit leaves twice the view height free: with screenHeight
                        // 1920 and a 100 px view, y stays at most 1720.
                        if (pWMParams.y > screenHeight - floatView.getHeight() * 2) {
                            pWMParams.y = screenHeight - floatView.getHeight() * 2;
                        }
                        try {
                            windowManager.updateViewLayout(floatView, pWMParams); //刷新显示
                        } catch (Exception e) {
                            Log.d("FLOATINGLAYER", e.toString());
                        }
                        // Any nonzero movement, even one pixel, makes the gesture a drag, so it
                        // can no longer count as a tap.
                        if (Math.abs(dx) > 0 | Math.abs(dy) > 0) {
                            isDragging = true;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        BigDecimal upTime = BigDecimal.valueOf(System.currentTimeMillis());
                        // A tap needs no movement, under 500 ms between press and release, and a
                        // listener. If any of these fails, the release resets isDragging and
                        // starts the slide to the edge.
                        if (!isDragging && Math.abs(upTime.subtract(downTime).floatValue()) < 500 && listener != null) {
                            listener.onClick();
                        } else {
                            isDragging = false;
                            // timer must be assigned before AnimationTimerTask is constructed,
                            // because the task captures the current timer as animTimer in order to
                            // cancel it when done.
                            timer = new Timer();
                            timerTask = new AnimationTimerTask();
                            timer.schedule(timerTask, 0, timerPeriod);
                        }
                        break;
                }
                return false;
            }
        });
    }

    /**
     *  悬浮框响应事件
     */
    public FloatingLayer setListener(FloatingLayerListener listener) {
        if (instance != null) {
            this.listener = listener;
        }
        // Returns the singleton so calls can be chained.
        return instance;
    }

    /**
     * 隐藏悬浮框
     */
    public void hide() {
        // Removing the pending runnable first stops a show() that is still waiting for a token
        // from adding the view after hide.
        handler.removeCallbacks(getTokenRunnable);
        try {
            if (isShowing) {
                windowManager.removeViewImmediate(floatView);
                isShowing = false;
                if (listener != null) {
                    listener.onHide();
                }
            }
        } catch (Exception e) {
            Log.d("FLOATINGLAYER", e.toString());
        }
    }

    /**
     * 显示悬浮框
     */
    public void show(Activity activity) {
        // Ignored while already showing; otherwise the first token attempt runs after delayMillis,
        // 500 ms.
        if (!isShowing) {
            getTokenRunnable = new GetTokenRunnable(activity);
            handler.postDelayed(getTokenRunnable, delayMillis);
        }
    }

    /**
     * Each attempt that finds no token, or whose addView throws, clears pWMParams.token and
     * reposts after 500 ms while tryCount is below 10, so there are at most ten attempts spread
     * over about five seconds.
     */
    class GetTokenRunnable implements Runnable {
        private Activity activity;
        int tryCount = 0;

        public GetTokenRunnable(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            if (activity != null) {
                IBinder token = null;
                try {
                    // Any exception while reaching the decor view leaves token null, and the
                    // attempt counts as a failure.
                    token = activity.getWindow().getDecorView().getWindowToken();
                } catch (Exception e) {

                }
                if (token != null) {
                    try {
                        pWMParams.token = token;
                        windowManager.addView(floatView, pWMParams);
                        isShowing = true;
                        // After success the activity reference is dropped and the runnable isn't
                        // reposted.
                        activity = null;
                        return;
                    } catch (Exception e) {

                    }
                }
                tryCount++;
                pWMParams.token = null;
                if (tryCount < 10 && pWMParams != null) {
                    // Reposts getTokenRunnable, which is the runnable from the latest show() call.
                    handler.postDelayed(getTokenRunnable, delayMillis);
                }
            }
        }
    }

    /**
     * Runs on the Timer thread every timerPeriod ms; 16 ms is about 60 steps per second. Each
     * tick posts the position step and the window update to the main thread.
     */
    class AnimationTimerTask extends TimerTask {
        int targetX;
        int stepX;
        /**
         * Captured at construction, so the task cancels the timer that scheduled it even if a
         * later gesture replaces the timer field.
         */
        final Timer animTimer = timer;

        /**
         * Picks the edge by the centre line. With screenWidth 1080 and a 120 px view, x = 700 is
         * past 540, so targetX = 960 and stepX = (1080 - 700) / 10 = 38. With x = 300, targetX = 0
         * and stepX = -30, and x reaches 0 on the tenth step, snapping from 30.
         */
        public AnimationTimerTask() {
            if (pWMParams.x > screenWidth / 2) {
                targetX = screenWidth - floatView.getWidth();
                stepX = (screenWidth - pWMParams.x) / 10;
            } else {
                targetX = 0;
                stepX = -(pWMParams.x / 10);
            }
        }

        @Override
        public void run() {
            try {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // 步长为0时直接贴边，否则动画不会结束
                        if (stepX == 0 || Math.abs(targetX - pWMParams.x) <= Math.abs(stepX)) {
                            pWMParams.x = targetX;
                        } else {
                            pWMParams.x += stepX;
                        }
                        // Once hide() has removed the view, steps still move x but skip the window
                        // update.
                        if (appContext != null && floatView.isAttachedToWindow()) {
                            windowManager.updateViewLayout(floatView, pWMParams);
                        }
                        // Reaching targetX cancels both the task and its timer; any step already
                        // posted snaps to targetX again and changes nothing.
                        if (pWMParams.x == targetX) {
                            AnimationTimerTask.this.cancel();
                            animTimer.cancel();
                        }
                    }
                });
            } catch (Exception e) {
                Log.d("FLOATINGLAYER", e.toString());
            }
        }
    }

    /**
     *  加载悬浮框图片
     */
    public void loadGif(final String url) {
        // Fetches the image as a local file through AppImageLoader, then chooses the decoder from
        // the URL suffix.
        AppImageLoader.downloadFile(HSApplication.getAppContext(), url, new SimpleTarget<File>() {
                    @Override
                    public void onResourceReady(File resource, Transition<? super File> transition) {
                        // The test is case-sensitive. A URL ending in ".gif" is decoded as an
                        // animated GifDrawable, and any other URL, including one ending in ".GIF",
                        // is set as a plain image URI.
                        if (url.endsWith(".gif")) {
                            try {
                                GifDrawable gifDrawable = new GifDrawable(resource);
                                gifView.setImageDrawable(gifDrawable);
                            } catch (IOException e) {
                                // If GifDrawable can't read the file, the previous image stays in
                                // place.
                                e.printStackTrace();
                            }
                        } else {
                            gifView.setImageURI(Uri.fromFile(resource));
                        }
                    }
                }
        );
    }
}
