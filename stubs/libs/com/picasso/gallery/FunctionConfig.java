// Stand-in for com.picasso.gallery's FunctionConfig (a GalleryFinal fork), which no registry
// serves: which picking features the gallery offers.
package com.picasso.gallery;

/**
 * The gallery's feature switches, kept in the CoreConfig that GalleryFinal.init receives.
 */
public class FunctionConfig {
    private boolean enableCamera;
    private boolean enableEdit;
    private boolean enableCrop;
    private boolean enableRotate;
    private boolean cropSquare;
    private boolean forceCrop;
    private boolean enablePreview;

    private FunctionConfig() {
    }

    /** Builds a FunctionConfig; every switch is off until set. */
    public static class Builder {
        private final FunctionConfig config = new FunctionConfig();

        public Builder setEnableCamera(boolean enable) {
            config.enableCamera = enable;
            return this;
        }

        public Builder setEnableEdit(boolean enable) {
            config.enableEdit = enable;
            return this;
        }

        public Builder setEnableCrop(boolean enable) {
            config.enableCrop = enable;
            return this;
        }

        public Builder setEnableRotate(boolean enable) {
            config.enableRotate = enable;
            return this;
        }

        public Builder setCropSquare(boolean square) {
            config.cropSquare = square;
            return this;
        }

        public Builder setForceCrop(boolean force) {
            config.forceCrop = force;
            return this;
        }

        public Builder setEnablePreview(boolean enable) {
            config.enablePreview = enable;
            return this;
        }

        public FunctionConfig build() {
            return config;
        }
    }
}
