// Stand-in for NineGridView's ImageInfo (com.lzy.widget:ninegridview), which no registry serves.
package com.lzy.ninegrid;

import java.io.Serializable;

/**
 * One image of a {@link NineGridView}: the thumbnail the grid shows and the big image a click
 * opens.
 */
public class ImageInfo implements Serializable {
    public String thumbnailUrl;
    public String bigImageUrl;

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getBigImageUrl() {
        return bigImageUrl;
    }

    public void setBigImageUrl(String bigImageUrl) {
        this.bigImageUrl = bigImageUrl;
    }
}
