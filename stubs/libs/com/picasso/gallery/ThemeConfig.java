// Stand-in for com.picasso.gallery's ThemeConfig (a GalleryFinal fork), which no registry serves:
// the gallery's colours; the app only builds the default one.
package com.picasso.gallery;

/**
 * The look of the gallery screens, passed to CoreConfig.Builder.
 */
public class ThemeConfig {
    private ThemeConfig() {
    }

    /** Builds the default theme. */
    public static class Builder {
        public ThemeConfig build() {
            return new ThemeConfig();
        }
    }
}
