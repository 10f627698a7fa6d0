/*
 * A ViewPager whose page swiping starts off and can be switched on or off at runtime through
 * setIsSwipeEnabled.
 */
package com.garnoren.rex.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class CustomViewPager extends ViewPager {

    private boolean swipeEnabled = false;

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override public boolean onInterceptTouchEvent(MotionEvent event) {
        // While swiping is disabled the && short-circuits, so super is never called and touches
        // neither get intercepted from child views nor move pages.
        return swipeEnabled && super.onInterceptTouchEvent(event);
    }

    @Override public boolean onTouchEvent(MotionEvent event) {
        return swipeEnabled && super.onTouchEvent(event);
    }

    @Override public boolean performClick() {
        return super.performClick();
    }

    /**
     * enables/disables swiping for ViewPager
     */
    public void setIsSwipeEnabled(boolean swipeEnabled) {
        this.swipeEnabled = swipeEnabled;
    }

}
