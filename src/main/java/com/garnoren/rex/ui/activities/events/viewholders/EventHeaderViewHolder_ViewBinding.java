/*
 * Finds the header's info text view in the source view and assigns it to the holder; unbind clears
 * that field and throws if called a second time.
 */
package com.garnoren.rex.ui.activities.events.viewholders;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garnoren.rex.R;

public class EventHeaderViewHolder_ViewBinding implements Unbinder {
    private EventHeaderViewHolder target;

    public EventHeaderViewHolder_ViewBinding(EventHeaderViewHolder target, View source) {
        this.target = target;

        // Fails with an error naming the field if the layout lacks infoTextView.
        target.infoTextView = Utils.findRequiredViewAsType(source, R.id.infoTextView, "field 'infoTextView'", TextView.class);
    }

    @Override
    public void unbind() {
        EventHeaderViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.infoTextView = null;
    }
}
