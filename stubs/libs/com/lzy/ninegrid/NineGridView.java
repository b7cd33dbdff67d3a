// Stand-in for NineGridView (com.lzy.widget:ninegridview), which no registry serves.
package com.lzy.ninegrid;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays out up to nine images in rows of three (a lone image as one square of the single-image size), loading each
 * through the loader set with {@link #setImageLoader}.
 */
public class NineGridView extends ViewGroup {
    private static final int MAX_IMAGE_SIZE = 9;
    private static ImageLoader mImageLoader;

    private int singleImageSize;
    private int gridSpacing;

    private int columnCount;
    private int rowCount;
    private int gridWidth;
    private int gridHeight;

    private final List<ImageView> imageViews = new ArrayList<>();
    private List<ImageInfo> mImageInfo;
    private NineGridViewAdapter mAdapter;

    /** Loads the images of every grid. */
    public interface ImageLoader {
        void onDisplayImage(Context context, ImageView imageView, String url);

        Bitmap getCacheImage(String url);
    }

    public NineGridView(Context context) {
        this(context, null);
    }

    public NineGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Unlike the library, which reads its ngv_ attributes (spacing, single-image size and ratio,
     * maximum count, mode), this stub ignores attrs. It fixes the spacing at 3dp and a lone image
     * at a 250dp square, and always lays out three columns for two or more images.
     */
    public NineGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        gridSpacing = (int) (3 * density + 0.5f);
        singleImageSize = (int) (250 * density + 0.5f);
    }

    public static void setImageLoader(ImageLoader imageLoader) {
        mImageLoader = imageLoader;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = 0;
        int totalWidth = width - getPaddingLeft() - getPaddingRight();
        if (mImageInfo != null && mImageInfo.size() > 0) {
            if (mImageInfo.size() == 1) {
                gridWidth = singleImageSize > totalWidth ? totalWidth : singleImageSize;
                gridHeight = gridWidth;
            } else {
                gridWidth = gridHeight = (totalWidth - gridSpacing * (columnCount - 1)) / columnCount;
            }
            width = gridWidth * columnCount + gridSpacing * (columnCount - 1) + getPaddingLeft() + getPaddingRight();
            height = gridHeight * rowCount + gridSpacing * (rowCount - 1) + getPaddingTop() + getPaddingBottom();
            int childWidthSpec = MeasureSpec.makeMeasureSpec(gridWidth, MeasureSpec.EXACTLY);
            int childHeightSpec = MeasureSpec.makeMeasureSpec(gridHeight, MeasureSpec.EXACTLY);
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).measure(childWidthSpec, childHeightSpec);
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (mImageInfo == null) {
            return;
        }
        int childrenCount = mImageInfo.size();
        for (int i = 0; i < childrenCount && i < getChildCount(); i++) {
            ImageView childrenView = (ImageView) getChildAt(i);
            int rowNum = i / columnCount;
            int columnNum = i % columnCount;
            int left = (gridWidth + gridSpacing) * columnNum + getPaddingLeft();
            int top = (gridHeight + gridSpacing) * rowNum + getPaddingTop();
            childrenView.layout(left, top, left + gridWidth, top + gridHeight);
            if (mImageLoader != null) {
                mImageLoader.onDisplayImage(getContext(), childrenView, mImageInfo.get(i).thumbnailUrl);
            }
        }
    }

    /** Shows the adapter's images (the first nine); with none the grid is gone. */
    public void setAdapter(NineGridViewAdapter adapter) {
        mAdapter = adapter;
        List<ImageInfo> imageInfo = adapter.getImageInfo();
        if (imageInfo == null || imageInfo.isEmpty()) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        int imageCount = imageInfo.size();
        if (imageCount > MAX_IMAGE_SIZE) {
            imageInfo = imageInfo.subList(0, MAX_IMAGE_SIZE);
            imageCount = imageInfo.size();
        }
        rowCount = imageCount / 3 + (imageCount % 3 == 0 ? 0 : 1);
        columnCount = imageCount == 1 ? 1 : 3;

        int oldViewCount = getChildCount();
        if (oldViewCount > imageCount) {
            removeViews(imageCount, oldViewCount - imageCount);
        }
        for (int i = oldViewCount; i < imageCount; i++) {
            addView(getImageView(i), generateDefaultLayoutParams());
        }
        for (int i = 0; i < imageCount; i++) {
            View child = getChildAt(i);
            if (child instanceof NineGridViewWrapper) {
                int more = adapter.getImageInfo().size() - MAX_IMAGE_SIZE;
                ((NineGridViewWrapper) child).setMoreNum(i == imageCount - 1 && more > 0 ? more : 0);
            }
        }
        mImageInfo = imageInfo;
        requestLayout();
    }

    private ImageView getImageView(final int position) {
        if (position < imageViews.size()) {
            return imageViews.get(position);
        }
        ImageView imageView = mAdapter.generateImageView(getContext());
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mAdapter.onImageItemClick(getContext(), NineGridView.this, position, mAdapter.getImageInfo());
            }
        });
        imageViews.add(imageView);
        return imageView;
    }

    /** Side of a lone image, in pixels. */
    public void setSingleImageSize(int size) {
        singleImageSize = size;
        requestLayout();
    }
}
