/*
 * Keeps one Matrix as the picture's transform. fit() resets it to the fitted scale and centres the
 * picture, and pinches and drags then post scales and translations onto it. Each pinch or drag
 * step ends in keepInView(), which corrects the offset and hands the matrix to the view. fitScale
 * is set when the drawable or the view size changes, and it is both the lowest zoom and the base
 * for the zoom cap. onTouchEvent passes every event to the scale detector first. It moves the
 * picture only while one finger is down and no pinch is running.
 */
package com.zalsaro.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * An ImageView for a full-screen picture: the picture fits the view, two fingers zoom it (1x to
 * 4x) and one finger moves a zoomed picture.
 */
public class ImageTouchView extends AppCompatImageView {
    /**
     * The cap is a multiple of fitScale, not of the picture's pixel size.
     */
    private static final float MAX_SCALE = 4f;
    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private float fitScale = 1f;
    private float lastX;
    private float lastY;
    private boolean dragging;

    public ImageTouchView(Context context) {
        this(context, null);
    }

    public ImageTouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = currentScale();
                float factor = detector.getScaleFactor();
                // Clamps the wanted scale to [fitScale, fitScale*4], then posts only its ratio to
                // the current scale around the fingers' focus. Example: fitScale 0.5, current 1.8,
                // factor 1.2 gives 2.16, clamped to 2.0, so the matrix scales by 2.0/1.8.
                float target = Math.max(fitScale, Math.min(fitScale * MAX_SCALE, scale * factor));
                matrix.postScale(target / scale, target / scale, detector.getFocusX(), detector.getFocusY());
                keepInView();
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Before the first layout the size checks in fit() return early, and onSizeChanged fits
        // the picture once the view has a size.
        fit();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit();
    }

    /** Scales the picture to fit the view and centres it. */
    private void fit() {
        Drawable d = getDrawable();
        // With no size or no intrinsic size, such as for a plain colour drawable, the ratios below
        // would be zero, negative or infinite.
        if (d == null || getWidth() == 0 || getHeight() == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return;
        }
        // The smaller ratio keeps the whole picture visible. Example: view 1080x1920, picture
        // 2000x1000 gives min(0.54, 1.92) = 0.54, and a vertical offset of (1920-540)/2 = 690.
        fitScale = Math.min((float) getWidth() / d.getIntrinsicWidth(), (float) getHeight() / d.getIntrinsicHeight());
        matrix.reset();
        matrix.postScale(fitScale, fitScale);
        matrix.postTranslate((getWidth() - d.getIntrinsicWidth() * fitScale) / 2f, (getHeight() - d.getIntrinsicHeight() * fitScale) / 2f);
        setImageMatrix(matrix);
    }

    private float currentScale() {
        float[] values = new float[9];
        matrix.getValues(values);
        // Reading only the X scale is enough because the matrix only gets uniform scales and
        // translations, never a rotation or skew.
        return values[Matrix.MSCALE_X];
    }

    /** Keeps a picture larger than the view over its edges, and centres a smaller one. */
    private void keepInView() {
        Drawable d = getDrawable();
        if (d == null) {
            return;
        }
        RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        matrix.mapRect(rect);
        float dx = 0;
        float dy = 0;
        // Per axis, a picture no larger than the view is centred; a larger one is pulled back only
        // when one of its edges has moved inside the view, so no empty strip shows.
        if (rect.width() <= getWidth()) {
            dx = (getWidth() - rect.width()) / 2f - rect.left;
        } else if (rect.left > 0) {
            dx = -rect.left;
        } else if (rect.right < getWidth()) {
            dx = getWidth() - rect.right;
        }
        if (rect.height() <= getHeight()) {
            dy = (getHeight() - rect.height()) / 2f - rect.top;
        } else if (rect.top > 0) {
            dy = -rect.top;
        } else if (rect.bottom < getHeight()) {
            dy = getHeight() - rect.bottom;
        }
        matrix.postTranslate(dx, dy);
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event, drag events included, so it can pick up a pinch that
        // begins when a second finger lands.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                dragging = true;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger ends the drag; it does not resume when fingers lift back to one,
                // because only ACTION_DOWN sets dragging again.
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging && !scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    keepInView();
                }
                // Updated on every move, applied or not, so the next applied move is measured from
                // this event.
                lastX = event.getX();
                lastY = event.getY();
                break;
            default:
                dragging = false;
                break;
        }
        // Consuming every event keeps the rest of the gesture coming to this view.
        return true;
    }
}
