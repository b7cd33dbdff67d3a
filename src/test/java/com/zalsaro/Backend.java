package com.zalsaro;

import android.os.Looper;

import com.zalsaro.backend.BackendServer;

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

    private static android.app.Application servicesApp;
    private static final java.util.Map<String, org.robolectric.android.controller.ServiceController<?>> services = new java.util.HashMap<>();

    /** Does the host's part for the services the app started: creates each once and hands it each start. */
    @SuppressWarnings("unchecked")
    public static void runServices() {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        if (app != servicesApp) {
            servicesApp = app;
            services.clear();
        }
        for (android.content.Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            try {
                Class<? extends android.app.Service> type = (Class<? extends android.app.Service>) Class.forName(intent.getComponent().getClassName());
                if (android.app.IntentService.class.isAssignableFrom(type)) {
                    org.robolectric.Robolectric.buildIntentService((Class<? extends android.app.IntentService>) type, intent).create().handleIntent();
                } else {
                    org.robolectric.android.controller.ServiceController<?> service = services.get(type.getName());
                    if (service == null) {
                        service = org.robolectric.Robolectric.buildService(type, intent).create();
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
    public static String post(String path) throws java.io.IOException {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(start().getBaseUrl() + path).openConnection();
        try (java.util.Scanner in = new java.util.Scanner(c.getInputStream(), "UTF-8")) {
            return in.useDelimiter("\\A").next();
        }
    }

    /** Registers a phone with password abc123 through the stand-in. */
    public static void register(String phone) throws java.io.IOException {
        post("user/phoneCode?phone=" + phone);
        post("user/register?type=0&password=abc123&phone=" + phone + "&code=" + server.smsCode(phone));
    }

    /** Lets the clock pass the app's double-tap guard: it restarts with each test, behind the last tap an earlier test made. */
    public static void pastDebounce() {
        while (com.zalsaro.util.ViewUtils.isFastClick()) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        }
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
    }

    /** Signs a registered phone in through the stand-in and keeps the answer as the app's user, as a login does. */
    public static com.zalsaro.network.JsonObject signIn(String phone) throws java.io.IOException {
        com.zalsaro.network.JsonObject user = new com.zalsaro.network.JsonObject(post("user/login?password=abc123&phone=" + phone));
        com.zalsaro.HSApplication.updateUser(user);
        return user;
    }

    /** Clicks a view once ButterKnife's debouncing lets it, and runs the main looper. */
    public static void click(android.view.View view) {
        shadowOf(Looper.getMainLooper()).idle();
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, its clock too, until the condition holds, for at most 10 s. */
    public static void await(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            runServices();
        }
    }
}
