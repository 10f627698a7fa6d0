/*
 * A RelativeLayout measured square from its width. With the squareFlexible attribute or
 * setFlexible(true) its height may instead be anything up to the width, following its content.
 */
package com.garnoren.rex.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.garnoren.rex.R;

public class SquareRelativeLayout extends RelativeLayout {

    private boolean flexible = false;

    public SquareRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(context, attrs);
    }

    private void applyAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.SquareRelativeLayout);

            // Defaults to false, so a layout without the attribute is strictly square.
            flexible = attributes.getBoolean(R.styleable.SquareRelativeLayout_squareFlexible, false);

            attributes.recycle();
        }
    }

    @Override
    public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // a flexible square layout may contain dynamical height
        if (flexible) {
            // The width's size becomes an AT_MOST height limit: a width of 400 lets the height
            // settle anywhere up to 400, depending on the children.
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.AT_MOST));
        } else {
            // The width spec is reused as the height spec, so the height gets the same size and
            // mode; EXACTLY 400 wide gives 400 by 400.
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * The new value is used at the next measure pass; the method does not request a layout itself.
     */
    public void setFlexible(boolean value) { this.flexible = value; }

}
