/*
 * Binds SquareImageCropperActivity's cropper view field and wires the close and done buttons,
 * through debounced listeners, to onCloseImageButtonClick and onDoneButtonClick. A missing
 * required view raises an error named by the description string.
 */
package com.garnoren.rex.ui.activities.tools;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garnoren.rex.R;
import com.garnoren.rex.ui.activities.BaseActivity_ViewBinding;
import com.garnoren.rex.ui.views.cropper.CropperView;

public class SquareImageCropperActivity_ViewBinding extends BaseActivity_ViewBinding {
    private SquareImageCropperActivity target;

    /**
     * The two buttons have no fields on the activity and are referenced only here.
     */
    private View closeButtonView;
    private View doneButtonView;

    public SquareImageCropperActivity_ViewBinding(SquareImageCropperActivity target, View view) {
        super(target, view);

        this.target = target;

        // The cropper view is cast to CropperView so the activity can call its grid, zoom and crop
        // methods.
        target.imageCropperView = Utils.findRequiredViewAsType(view, R.id.imageCropperView, "field 'imageCropperView'", CropperView.class);

        closeButtonView = Utils.findRequiredView(view, R.id.closeImageButton, "method 'onCloseImageButtonClick'");
        // Both buttons use DebouncingOnClickListener, whose doClick() forwards the click to the matching
        // activity handler.
        closeButtonView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onCloseImageButtonClick(clickedView);
            }
        });

        doneButtonView = Utils.findRequiredView(view, R.id.doneButton, "method 'onDoneButtonClick'");
        doneButtonView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onDoneButtonClick(clickedView);
            }
        });
    }

}
