/*
 * A button whose start, top, end and bottom compound drawables come from custom XML attributes and
 * are placed in relative positions, so start and end follow the layout direction. On Lollipop and
 * later each drawable is read straight from the typed array. On older versions the resource ids
 * are resolved through AppCompatResources, which can also load vector drawables there. Any
 * attribute left out yields a null drawable for that side.
 */
package com.garnoren.rex.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatButton;

import com.garnoren.rex.R;

public class ExtendedButton extends AppCompatButton {

    public ExtendedButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(context, attrs);
    }

    @SuppressWarnings("deprecation")
    private void applyAttributes(Context context, AttributeSet attrs) {
        Drawable start = null;
        Drawable top = null;
        Drawable end = null;
        Drawable bottom = null;

        // A null attribute set leaves the compound drawables as the superclass set them.
        if (attrs != null) {
            TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.ExtendedButton);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                start = attributes.getDrawable(R.styleable.ExtendedButton_extendedDrawableStart);
                top = attributes.getDrawable(R.styleable.ExtendedButton_extendedDrawableTop);
                end = attributes.getDrawable(R.styleable.ExtendedButton_extendedDrawableEnd);
                bottom = attributes.getDrawable(R.styleable.ExtendedButton_extendedDrawableBottom);
            } else {
                // -1 is the "attribute not set" marker; only real ids are resolved.
                int startRes = attributes.getResourceId(R.styleable.ExtendedButton_extendedDrawableStart, -1);
                int topRes = attributes.getResourceId(R.styleable.ExtendedButton_extendedDrawableTop, -1);
                int endRes = attributes.getResourceId(R.styleable.ExtendedButton_extendedDrawableEnd, -1);
                int bottomRes = attributes.getResourceId(R.styleable.ExtendedButton_extendedDrawableBottom, -1);

                if (startRes != -1) { start = AppCompatResources.getDrawable(context, startRes); }
                if (topRes != -1) { top = AppCompatResources.getDrawable(context, topRes); }
                if (endRes != -1) { end = AppCompatResources.getDrawable(context, endRes); }
                if (bottomRes != -1) { bottom = AppCompatResources.getDrawable(context, bottomRes); }
            }

            // All four sides are set together, so a side without the custom attribute is cleared,
            // replacing any drawable set for it by other attributes.
            setCompoundDrawablesRelativeWithIntrinsicBounds(start, top, end, bottom);

            // Recycled only after every read; the typed array must not be used afterwards.
            attributes.recycle();
        }
    }

}
