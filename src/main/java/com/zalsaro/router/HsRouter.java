/*
 * Collects a target class and extras into one Intent through chained calls, then starts it from
 * the given context; each with call gives a new builder, so extras never carry over between
 * navigations.
 */
package com.zalsaro.router;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.Serializable;

/**
 * Builds and starts an intent: HsRouter.with(ctx).to(X.class).putExtra(k, v).start().
 */
public class HsRouter {
    private final Context context;
    private final Intent intent = new Intent();

    private HsRouter(Context context) {
        this.context = context;
    }

    public static HsRouter with(Context context) {
        return new HsRouter(context);
    }

    public HsRouter to(Class<?> target) {
        intent.setClass(context, target);
        return this;
    }

    public HsRouter putExtra(String key, String value) {
        intent.putExtra(key, value);
        return this;
    }

    public HsRouter putExtra(String key, Serializable value) {
        intent.putExtra(key, value);
        return this;
    }

    public HsRouter putBundle(String key, Bundle value) {
        intent.putExtra(key, value);
        return this;
    }

    public void start() {
        // Starting an activity from a context that is not an Activity, such as the application,
        // throws without FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
