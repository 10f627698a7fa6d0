/*
 * Looks up detailsTextView in the source view for the details holder and assigns it; unbind
 * releases the holder and that field, and a second unbind throws.
 */
package com.garnoren.rex.ui.activities.events.viewholders;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garnoren.rex.R;

public class EventModelDetailsViewHolder_ViewBinding implements Unbinder {
    private EventModelDetailsViewHolder target;

    public EventModelDetailsViewHolder_ViewBinding(EventModelDetailsViewHolder target, View source) {
        this.target = target;

        // A missing view fails here with an error that names the field.
        target.detailsTextView = Utils.findRequiredViewAsType(source, R.id.detailsTextView, "field 'detailsTextView'", TextView.class);
    }

    @Override
    public void unbind() {
        EventModelDetailsViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.detailsTextView = null;
    }
}
