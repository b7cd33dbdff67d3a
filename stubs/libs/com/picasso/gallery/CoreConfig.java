// Stand-in for com.picasso.gallery's CoreConfig (a GalleryFinal fork), which no registry serves:
// the gallery's configuration.
package com.picasso.gallery;

import android.content.Context;

/**
 * Context, image loader, theme and features of the gallery, given to GalleryFinal.init.
 */
public class CoreConfig {
    private final Context context;
    private final GlideImageLoader imageLoader;
    private final ThemeConfig themeConfig;
    private boolean debug;
    private FunctionConfig functionConfig;

    private CoreConfig(Context context, GlideImageLoader imageLoader, ThemeConfig themeConfig) {
        this.context = context;
        this.imageLoader = imageLoader;
        this.themeConfig = themeConfig;
    }

    /** Builds a CoreConfig. */
    public static class Builder {
        private final CoreConfig config;

        public Builder(Context context, GlideImageLoader imageLoader, ThemeConfig themeConfig) {
            config = new CoreConfig(context, imageLoader, themeConfig);
        }

        public Builder setDebug(boolean debug) {
            config.debug = debug;
            return this;
        }

        public Builder setFunctionConfig(FunctionConfig functionConfig) {
            config.functionConfig = functionConfig;
            return this;
        }

        public CoreConfig build() {
            return config;
        }
    }
}
