/*
 * Fills the host holder's avatar, name and extra info fields from the source view and routes taps
 * on hostRelativeLayout to onHostClick through a debouncing listener. unbind nulls those fields,
 * detaches the listener and refuses to run twice.
 */
package com.garnoren.rex.ui.activities.events.viewholders;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.garnoren.rex.R;

public class EventModelHostViewHolder_ViewBinding implements Unbinder {
    private EventModelHostViewHolder target;

    /**
     * Held only here so unbind can remove the listener; the holder has no field for this layout.
     */
    private View hostLayout;

    public EventModelHostViewHolder_ViewBinding(final EventModelHostViewHolder target, View source) {
        this.target = target;

        target.accountSimpleDraweeView = Utils.findRequiredViewAsType(source, R.id.accountSimpleDraweeView, "field 'accountSimpleDraweeView'", SimpleDraweeView.class);
        target.accountNameTextView = Utils.findRequiredViewAsType(source, R.id.nameTextView, "field 'accountNameTextView'", TextView.class);
        target.extraInfoTextView = Utils.findRequiredViewAsType(source, R.id.extraInfoTextView, "field 'extraInfoTextView'", TextView.class);
        // The description names the bound method and appears in the error thrown when the id is
        // absent.
        hostLayout = Utils.findRequiredView(source, R.id.hostRelativeLayout, "method 'onHostClick'");
        hostLayout.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onHostClick(view);
            }
        });
    }

    @Override
    public void unbind() {
        EventModelHostViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.accountSimpleDraweeView = null;
        target.accountNameTextView = null;
        target.extraInfoTextView = null;

        // Detaching first drops the view's reference to the listener that calls the holder.
        hostLayout.setOnClickListener(null);
        hostLayout = null;
    }
}
