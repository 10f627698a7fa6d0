/*
 * Sets BaseActivity's optional backgroundImageView from a source view and clears it again. The
 * stored target doubles as the bound flag, so a second unbind throws IllegalStateException.
 */
package com.garnoren.rex.ui.activities;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garnoren.rex.R;

/**
 * BaseActivity_ViewBinding
 */
public class BaseActivity_ViewBinding implements Unbinder {
    private BaseActivity target;

    public BaseActivity_ViewBinding(BaseActivity target, View source) {
        this.target = target;

        // Optional lookup: a layout without the id leaves the field null instead of failing.
        target.backgroundImageView = Utils.findOptionalViewAsType(source, R.id.backgroundImageView, "field 'backgroundImageView'", ImageView.class);
    }

    @Override
    public void unbind() {
        BaseActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.backgroundImageView = null;
    }
}
