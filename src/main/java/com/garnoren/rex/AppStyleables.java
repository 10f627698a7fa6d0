package com.garnoren.rex;

/**
 * Attribute arrays read by the app's own views (ui/views). Each array holds the R.attr ids of one
 * declare-styleable in res/values/attrs_start.xml, in the sorted order that obtainStyledAttributes
 * needs; the views read the entries by index.
 */
public final class AppStyleables {

    private AppStyleables() {
    }

    public static final class Styleables {

        private Styleables() {
        }

        /** [0] bottom, [1] end, [2] start, [3] top drawable. */
        public static final int[] ExtendedButton = R.styleable.ExtendedButton;

        /** Same layout as ExtendedButton. */
        public static final int[] ExtendedTextView = R.styleable.ExtendedTextView;

        /** [0] flexible: the height may be less than the width. */
        public static final int[] SquareRelativeLayout = R.styleable.SquareRelativeLayout;

        /** [2] grid color, [3] grid alpha (0..1), [4] grid stroke width. */
        public static final int[] CropperImageView = R.styleable.CropperImageView;
    }
}
