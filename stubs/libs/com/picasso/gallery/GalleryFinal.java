// Stand-in for com.picasso.gallery's GalleryFinal (a GalleryFinal fork), which no registry serves:
// holds the gallery configuration.
package com.picasso.gallery;

/**
 * Keeps the configuration the app gives at start-up.
 */
public class GalleryFinal {
    private static CoreConfig coreConfig;

    public static void init(CoreConfig config) {
        coreConfig = config;
    }
}
