/*
 * Supplies nine-grid cells as CustomNineGridWrapper views cropped to fill, so a cell can carry a
 * corner label. On a tap it collects every image's big URL in grid order and starts
 * FullImageBaseViewActivity on the tapped one.
 */
package com.zalsaro.widget;

import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;

import com.lzy.ninegrid.ImageInfo;
import com.lzy.ninegrid.NineGridView;
import com.lzy.ninegrid.NineGridViewAdapter;
import com.zalsaro.ui.activity.general.FullImageBaseViewActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The nine-grid adapter of topics and comments: its cells are CustomNineGridWrapper views, and a
 * tap opens the big pictures from the tapped one.
 */
public class CustomNineGridAdapter extends NineGridViewAdapter {

    public CustomNineGridAdapter(Context context, List<ImageInfo> imageInfo) {
        super(context, imageInfo);
    }

    @Override
    protected ImageView generateImageView(Context context) {
        CustomNineGridWrapper imageView = new CustomNineGridWrapper(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }

    @Override
    protected void onImageItemClick(Context context, NineGridView nineGridView, int index, List<ImageInfo> imageInfo) {
        // The list is built in the same order as imageInfo, so index selects the tapped image's
        // URL.
        ArrayList<String> urls = new ArrayList<>();
        for (ImageInfo info : imageInfo) {
            urls.add(info.getBigImageUrl());
        }
        Intent intent = new Intent(context, FullImageBaseViewActivity.class);
        // The full-image screen is started with three extras: the large-image flag, the tapped URL
        // and the whole URL list.
        intent.putExtra("has_large_image", true);
        intent.putExtra("image_name", urls.get(index));
        intent.putStringArrayListExtra("image_urls", urls);
        context.startActivity(intent);
    }
}
