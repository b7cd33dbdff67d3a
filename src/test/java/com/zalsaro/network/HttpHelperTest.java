/*
 * Times three config/tabs requests through HttpHelper and asks the Backend stub after each whether
 * it reached the server. Times are anchored to the whole second of the first answer. The second
 * read then starts between 51 and about 1050 ms after that answer and is expected from cache. The
 * third starts between 1051 and about 2050 ms after it and is expected to be fetched again.
 */
package com.zalsaro.network;

import com.zalsaro.AppTest;
import com.zalsaro.Backend;
import com.zalsaro.common.LocalJsonCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HttpHelperTest extends AppTest {
    /**
     * Reset to 0 before each request, so the wait in load only ends on this request's onSuccess.
     */
    private long answeredAt;

    /** Requests config/tabs with a cache span of 1 s; says whether the server was asked. */
    private boolean load() throws Exception {
        Map<String, String> before = Backend.server.lastParams("config/tabs");
        answeredAt = 0;
        new HttpHelper(RuntimeEnvironment.getApplication()).request(new UrlHelper("config/tabs", 1), new HttpHelper.HttpListener() {
            @Override
            public void onSuccess(JsonObject response, int type) {
                answeredAt = System.currentTimeMillis();
            }

            @Override
            public boolean onFinish(int type) {
                return false;
            }

            @Override
            public boolean onError(JsonObject response, int type, boolean netError) {
                return false;
            }
        });
        Backend.await(() -> answeredAt > 0);
        // Compares map references: a new map means the server recorded a fresh request, and the
        // same map means the answer came from cache.
        return Backend.server.lastParams("config/tabs") != before;
    }

    private static void sleepUntil(long time) throws InterruptedException {
        // Math.max turns a target already passed into 0, since Thread.sleep throws on a negative
        // time.
        Thread.sleep(Math.max(0, time - System.currentTimeMillis()));
    }

    @Test
    public void aCachedAnswerExpiresAfterItsSecondsEvenWhenReadInBetween() throws Exception {
        Backend.start();
        LocalJsonCache.remove(new UrlHelper("config/tabs"));
        assertTrue(load());
        // Integer division floors to the second, for example 12345678 becomes 12345000.
        long second = answeredAt / 1000 * 1000;
        sleepUntil(second + 1050);
        assertFalse(load());
        sleepUntil(second + 2050);
        assertTrue(load());
    }
}
