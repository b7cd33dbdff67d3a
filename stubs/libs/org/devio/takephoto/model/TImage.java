// Stand-in for TakePhoto 4.x's TImage, which no registry serves: one picked picture.
package org.devio.takephoto.model;

/**
 * A picture file that a pick produced.
 */
public class TImage {
    private final String originalPath;

    private TImage(String originalPath) {
        this.originalPath = originalPath;
    }

    public static TImage of(String path) {
        return new TImage(path);
    }

    /** Path of the picture file. */
    public String getOriginalPath() {
        return originalPath;
    }
}
