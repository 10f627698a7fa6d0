/*
 * Draws a rule-of-thirds grid, two vertical and two horizontal lines, across the view while
 * showGrid is true. Color, opacity and stroke width come from the CropperImageView styleable
 * attributes and are fixed into one Paint when the view is built. setShowGrid(true) shows the grid
 * at once and cancels any pending hide. setShowGrid(false) clears the flag and posts a runnable
 * that redraws after hideDelayMillis, so the grid lingers until the next redraw. In the layout
 * editor preview the grid is always shown.
 */
package com.garnoren.rex.ui.views.cropper;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.garnoren.rex.R;

public class GridOverlayView extends View {

    private static final String TAG = "GridOverlayView";
    /**
     * Milliseconds between setShowGrid(false) and the forced redraw that removes the grid.
     */
    private long hideDelayMillis = 1500;

    private Paint paint;
    private Path path;
    private Handler handler;

    private int gridColor = 0x0fffffff;
    private int gridAlpha = 200;
    private int strokeWidth = 3;

    private boolean showGrid = false;

    /**
     * Sets the flag again and invalidates, so the grid is erased even if nothing else redraws the
     * view.
     */
    private Runnable hideGridRunnable = new Runnable() {
        @Override public void run() {
            showGrid = false;
            invalidate();
        }
    };

    public GridOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(context, attrs);
    }

    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Orientation decides which incoming size is used: the width in portrait or undefined
        // orientation, the height in landscape.
        int orientation = getContext().getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT || orientation == Configuration.ORIENTATION_UNDEFINED) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            setMeasuredDimension(width, MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY));
        } else {
            int height = MeasureSpec.getSize(heightMeasureSpec);
            setMeasuredDimension(MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY), height);
        }
    }

    private void applyAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.CropperImageView);

            gridColor = attributes.getColor(R.styleable.CropperImageView_gridColor, gridColor);
            // Opacity is a fraction defaulting to 1 (opaque), scaled to 0..255 and clamped; 0.5
            // gives 127.5, cast to 127.
            float alpha = attributes.getFloat(R.styleable.CropperImageView_gridOpacity, 1) * 255;
            if (alpha < 0) {
                alpha = 0;
            } else if (alpha > 255) {
                alpha = 255;
            }
            gridAlpha = (int) alpha;
            // Dimension attributes are converted to whole pixels, truncating any fraction.
            strokeWidth = attributes.getDimensionPixelOffset(R.styleable.CropperImageView_gridStrokeWidth, strokeWidth);

            attributes.recycle();
        }

        paint = new Paint();
        paint.setColor(gridColor);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(strokeWidth);
        // setAlpha runs after setColor, so the opacity attribute replaces whatever alpha the grid
        // color held.
        paint.setAlpha(gridAlpha);

        path = new Path();

        // The no-argument Handler uses the looper of the thread building the view, so the hide
        // runnable runs on that thread.
        handler = new Handler();

        if (isInEditMode()) {
            // Layout previews never call setShowGrid, so the grid is forced on to be visible
            // there.
            showGrid = true;
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (!showGrid) {
            return;
        }
        int width = getWidth();
        int height = getHeight();

        // Rebuilt from the current size on each draw; a 300-pixel-wide view gets vertical lines at
        // x=100 and x=200.
        path.reset();
        path.moveTo(width / 3f, 0);
        path.lineTo(width / 3f, height);
        path.moveTo(width * 2 / 3f, 0);
        path.lineTo(width * 2 / 3f, height);

        path.moveTo(0, height / 3f);
        path.lineTo(width, height / 3f);
        path.moveTo(0, height * 2 / 3f);
        path.lineTo(width, height * 2 / 3f);

        canvas.drawPath(path, paint);
    }

    public void setShowGrid(boolean show) {
        // Only a change of state acts, so repeated false calls do not queue extra hide runnables.
        if (showGrid != show) {
            showGrid = show;
            if (showGrid) {
                // Cancels a hide posted by an earlier false call, which would otherwise clear the
                // grid while it should be showing.
                handler.removeCallbacks(hideGridRunnable);
                invalidate();
            } else {
                // The flag is already false, so any redraw before the delay also drops the grid;
                // the runnable only guarantees a redraw happens.
                handler.postDelayed(hideGridRunnable, hideDelayMillis);
            }
        }
    }

}
