// Stand-in for com.picasso.gallery's GlideImageLoader (a GalleryFinal fork), which no registry
// serves: the image loader handed to the gallery configuration.
package com.picasso.gallery;

/**
 * The loader the gallery screens would show pictures with. The app opens none of those screens,
 * so it is only passed to CoreConfig.Builder.
 */
public class GlideImageLoader {
}
