package com.garnoren.rex.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatButton;

import com.garnoren.rex.AppStyleables;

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

        if (attrs != null) {
            TypedArray attributes = context.obtainStyledAttributes(attrs, AppStyleables.Styleables.ExtendedButton);

            if (Build.VERSION.SDK_INT >= 21) {
                // Index 2 is start, 3 top, 1 end and 0 bottom; the same order is used below.
                start = attributes.getDrawable(2);
                top = attributes.getDrawable(3);
                end = attributes.getDrawable(1);
                bottom = attributes.getDrawable(0);
            } else {
                // -1 marks an attribute that is not set, so that side stays without a drawable.
                int startRes = attributes.getResourceId(2, -1);
                int topRes = attributes.getResourceId(3, -1);
                int endRes = attributes.getResourceId(1, -1);
                int bottomRes = attributes.getResourceId(0, -1);

                // Drawables on older releases are loaded through AppCompatResources instead of
                // TypedArray.getDrawable.
                if (startRes != -1) { start = AppCompatResources.getDrawable(context, startRes); }
                if (topRes != -1) { top = AppCompatResources.getDrawable(context, topRes); }
                if (endRes != -1) { end = AppCompatResources.getDrawable(context, endRes); }
                if (bottomRes != -1) { bottom = AppCompatResources.getDrawable(context, bottomRes); }
            }

            // Relative placement means start and end swap in right-to-left layouts.
            setCompoundDrawablesRelativeWithIntrinsicBounds(start, top, end, bottom);

            // The TypedArray must not be read after recycle, so this stays last.
            attributes.recycle();
        }
    }

}
