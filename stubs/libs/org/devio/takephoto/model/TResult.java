// Stand-in for TakePhoto 4.x's TResult, which no registry serves: the outcome of a pick.
package org.devio.takephoto.model;

/**
 * The picture a pick produced, handed to TakeResultListener.
 */
public class TResult {
    private final TImage image;

    private TResult(TImage image) {
        this.image = image;
    }

    public static TResult of(TImage image) {
        return new TResult(image);
    }

    public TImage getImage() {
        return image;
    }
}
