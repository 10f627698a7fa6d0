/*
 * An immutable crop rectangle in pixels (x, y, width, height) plus padding settings. fromBitmap
 * covers a whole bitmap from the origin, fromRect copies a Rect's bounds, and scale derives a copy
 * for another resolution.
 */
package com.garnoren.rex.ui.views.cropper;

import android.graphics.Bitmap;
import android.graphics.Rect;

public class CropInfo {

    public final int x;
    public final int y;
    public final int width;
    public final int height;
    public final boolean addPadding;

    public final int horizontalPadding;
    public final int verticalPadding;
    public final int padding;

    public CropInfo(int x, int y,
                    int width, int height,
                    boolean addPadding, int horizontalPadding,
                    int verticalPadding,
                    int padding) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.addPadding = addPadding;
        this.horizontalPadding = horizontalPadding;
        this.verticalPadding = verticalPadding;
        this.padding = padding;
    }

    public static CropInfo fromBitmap(Bitmap bitmap, boolean addPadding, int horizontalPadding,
                                      int verticalPadding, int padding) {
        return new CropInfo(0, 0, bitmap.getWidth(), bitmap.getHeight(), addPadding, horizontalPadding,
                verticalPadding, padding);
    }

    public static CropInfo fromRect(Rect rect, boolean addPadding, int horizontalPadding,
                                    int verticalPadding, int padding) {
        return new CropInfo(rect.left, rect.top, rect.width(), rect.height(), addPadding, horizontalPadding,
                verticalPadding, padding);
    }

    /**
     * Position, size and both directional paddings are multiplied and truncated toward zero, while
     * padding is copied unchanged; at rate 0.5, x=10 and width=101 become x=5 and width=50.
     */
    public CropInfo scale(float scaleRate) {
        return new CropInfo((int) (x * scaleRate), (int) (y * scaleRate),
                (int) (width * scaleRate), (int) (height * scaleRate),
                addPadding, (int) (horizontalPadding * scaleRate),
                (int) (verticalPadding * scaleRate), padding);
    }

    @Override
    public String toString() {
        // padding is not included in this text.
        return "CropInfo{" +
                "x=" + x +
                ", y=" + y +
                ", width=" + width +
                ", height=" + height +
                ", addPadding=" + addPadding +
                ", verticalPadding=" + verticalPadding +
                ", horizontalPadding=" + horizontalPadding +
                '}';
    }

}
