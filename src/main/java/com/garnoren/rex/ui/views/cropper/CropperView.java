package com.garnoren.rex.ui.views.cropper;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Square crop window: the image can be moved and zoomed (up to the max zoom) under it, and the
 * part of the image inside the window is the crop. A rule-of-thirds grid shows while a finger is
 * down, when the callback allows it. With makeSquare the image always covers the window, so the
 * crop is square; without, the whole image fits and the crop is the window's overlap with it.
 */
public class CropperView extends FrameLayout {

    public interface GridCallback {
        boolean isGridActive();

        boolean isGridEnabled();
    }

    private final ImageView imageView;
    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;

    private GridOverlayView gridOverlayView;
    private GridCallback gridCallback;
    private boolean gridEnabled;

    private Bitmap bitmap;
    private boolean makeSquare;
    private float maxZoom = 4f;
    private float baseScale = 1f;
    private float zoom = 1f;

    private boolean gestureInProgress;
    private float lastX;
    private float lastY;

    public CropperView(Context context) {
        this(context, null);
    }

    public CropperView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float next = Math.max(1f, Math.min(maxZoom, zoom * detector.getScaleFactor()));
                float factor = next / zoom;
                zoom = next;
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                keepInside();
                return true;
            }
        });
    }

    public void setGridCallback(GridCallback gridCallback) {
        this.gridCallback = gridCallback;
    }

    public void setGridEnabled(boolean gridEnabled) {
        this.gridEnabled = gridEnabled;
    }

    /** Puts the grid overlay on top of the image, once. */
    public void initGrid() {
        if (gridOverlayView == null) {
            gridOverlayView = new GridOverlayView(getContext(), null);
            addView(gridOverlayView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    public void setMakeSquare(boolean makeSquare) {
        this.makeSquare = makeSquare;
        resetImage();
    }

    public void setMaxZoom(float maxZoom) {
        this.maxZoom = maxZoom;
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        imageView.setImageBitmap(bitmap);
        resetImage();
    }

    /** The crop of the image as it now lies under the window. */
    public PendingCrop getCropInfo() {
        return new PendingCrop();
    }

    /**
     * Works out the crop when asked. crop() gives null while a gesture runs, with no image, or
     * when no part of the image is under the window.
     */
    public final class PendingCrop {

        private PendingCrop() {
        }

        public CropInfo crop() {
            if (gestureInProgress || bitmap == null || getWidth() == 0) {
                return null;
            }
            Matrix inverse = new Matrix();
            if (!matrix.invert(inverse)) {
                return null;
            }
            RectF window = new RectF(0, 0, getWidth(), getHeight());
            inverse.mapRect(window);
            Rect area = new Rect(Math.round(window.left), Math.round(window.top),
                    Math.round(window.right), Math.round(window.bottom));
            if (!area.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight()) || area.isEmpty()) {
                return null;
            }
            return CropInfo.fromRect(area, false, 0, 0, 0);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int orientation = getResources().getConfiguration().orientation;
        int side = orientation == Configuration.ORIENTATION_LANDSCAPE
                ? MeasureSpec.getSize(heightMeasureSpec) : MeasureSpec.getSize(widthMeasureSpec);
        int exact = MeasureSpec.makeMeasureSpec(side, MeasureSpec.EXACTLY);
        super.onMeasure(exact, exact);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetImage();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                gestureInProgress = true;
                showGrid(true);
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    keepInside();
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(remaining);
                lastY = event.getY(remaining);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                gestureInProgress = false;
                showGrid(false);
                break;
        }
        return true;
    }

    private void showGrid(boolean show) {
        if (gridOverlayView != null && gridEnabled && gridCallback != null
                && gridCallback.isGridEnabled() && gridCallback.isGridActive()) {
            gridOverlayView.setShowGrid(show);
        }
    }

    /** Fits the image to the window at zoom 1, centred. */
    private void resetImage() {
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float sx = getWidth() / (float) bitmap.getWidth();
        float sy = getHeight() / (float) bitmap.getHeight();
        baseScale = makeSquare ? Math.max(sx, sy) : Math.min(sx, sy);
        zoom = 1f;
        matrix.setScale(baseScale, baseScale);
        matrix.postTranslate((getWidth() - bitmap.getWidth() * baseScale) / 2f,
                (getHeight() - bitmap.getHeight() * baseScale) / 2f);
        imageView.setImageMatrix(matrix);
    }

    /**
     * Keeps the image over the window: a side larger than the window may not leave a gap, a
     * smaller side stays centred.
     */
    private void keepInside() {
        RectF shown = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        matrix.mapRect(shown);
        matrix.postTranslate(offset(shown.left, shown.right, getWidth()), offset(shown.top, shown.bottom, getHeight()));
        imageView.setImageMatrix(matrix);
    }

    private static float offset(float start, float end, int size) {
        if (end - start <= size) {
            return (size - (end - start)) / 2f - start;
        }
        if (start > 0) {
            return -start;
        }
        if (end < size) {
            return size - end;
        }
        return 0;
    }
}
