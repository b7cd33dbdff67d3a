package com.zalsaro;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;

import com.zalsaro.backend.BackendServer;
import com.zalsaro.network.HttpHelper;
import com.zalsaro.network.HttpQueueHelper;
import com.zalsaro.network.JsonObject;
import com.zalsaro.util.ViewUtils;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Timer;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the backend stand-in once per test JVM on a free port and points the app's base URL
 * setting at it; waits for the app's requests while the main looper runs.
 */
public class Backend {
    public static BackendServer server;

    public static synchronized BackendServer start() {
        if (server == null) {
            server = BackendServer.start(0);
            System.setProperty("zalsaro.base_url", server.getBaseUrl().replaceAll("/$", ""));
        }
        runServices();
        return server;
    }

    private static Application servicesApp;
    private static final Map<String, ServiceController<?>> services = new HashMap<>();

    /** Does the host's part for the services the app started: creates each once and hands it each start. */
    @SuppressWarnings("unchecked")
    public static void runServices() {
        Application app = RuntimeEnvironment.getApplication();
        if (app != servicesApp) {
            servicesApp = app;
            services.clear();
        }
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            try {
                Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
                if (IntentService.class.isAssignableFrom(type)) {
                    Robolectric.buildIntentService((Class<? extends IntentService>) type, intent).create().handleIntent();
                } else {
                    ServiceController<?> service = services.get(type.getName());
                    if (service == null) {
                        service = Robolectric.buildService(type, intent).create();
                        services.put(type.getName(), service);
                    }
                    service.withIntent(intent).startCommand(0, services.size());
                }
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Sends one request to the stand-in the way another client would; returns its answer. */
    public static String post(String path) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(start().getBaseUrl() + path).openConnection();
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
            return in.useDelimiter("\\A").next();
        }
    }

    /** Registers a phone with password abc123 through the stand-in. */
    public static void register(String phone) throws IOException {
        post("user/phoneCode?phone=" + phone);
        post("user/register?type=0&password=abc123&phone=" + phone + "&code=" + server.smsCode(phone));
    }

    /** Lets the clock pass the app's double-tap guard: it restarts with each test, behind the last tap an earlier test made. */
    public static void pastDebounce() {
        while (ViewUtils.isFastClick()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /** Signs a registered phone in through the stand-in and keeps the answer as the app's user, as a login does. */
    public static JsonObject signIn(String phone) throws IOException {
        JsonObject user = new JsonObject(post("user/login?password=abc123&phone=" + phone));
        HSApplication.updateUser(user);
        return user;
    }

    /** Clicks a view once ButterKnife's debouncing lets it, and runs the main looper. */
    public static void click(View view) {
        shadowOf(Looper.getMainLooper()).idle();
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits for the app's requests still in flight, stops the timers of this test's screens and runs the main looper
     * until none is left, so their answers, ticks and toasts come in this test; then unregisters this test's screens
     * from EventBus, so no later event reaches them.
     */
    public static void settle() throws Exception {
        List<?> started = (List<?>) field(HttpQueueHelper.class, "tasks").get(HttpQueueHelper.getInstance());
        ThreadPoolExecutor running = (ThreadPoolExecutor) field(HttpHelper.class, "executor").get(null);
        Callable<Boolean> done = () -> {
            synchronized (HttpQueueHelper.getInstance()) {
                return started.isEmpty() && running.getActiveCount() == 0;
            }
        };
        do {
            await(done);
            stopTimers();
            shadowOf(Looper.getMainLooper()).idle();
        } while (!done.call());
        EventBus bus = EventBus.getDefault();
        for (Object screen : new ArrayList<>(((Map<?, ?>) field(EventBus.class, "typesBySubscriber").get(bus)).keySet())) {
            bus.unregister(screen);
        }
    }

    /**
     * Cancels each java.util.Timer a screen of this test holds (RegisterActivity's code countdown ticks for 60 s) and
     * waits for its thread to end: a device ends it with the app's process, but here it would post its ticks into
     * later tests, even between two tests, where a tick's layout pass finds no ActivityThread.
     */
    private static void stopTimers() throws Exception {
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        boolean stopped = false;
        for (String name : windows.getViewRootNames()) {
            View content = windows.getRootView(name).findViewById(android.R.id.content);
            Context screen = content == null ? null : content.getContext();
            while (screen instanceof ContextWrapper && !(screen instanceof Activity)) screen = ((ContextWrapper) screen).getBaseContext();
            if (!(screen instanceof Activity)) continue;
            for (Class<?> type = screen.getClass(); type != Activity.class; type = type.getSuperclass()) {
                for (Field field : type.getDeclaredFields()) {
                    if (field.getType() != Timer.class) continue;
                    field.setAccessible(true);
                    Timer timer = (Timer) field.get(screen);
                    if (timer != null) {
                        timer.cancel();
                        stopped = true;
                    }
                }
            }
        }
        if (!stopped) return;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().matches("Timer-\\d+")) thread.join(1000);
        }
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** Runs the main looper, its clock too, until the condition holds, for at most 10 s. */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            runServices();
        }
    }
}
