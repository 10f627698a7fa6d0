/*
 * Assigns messageTextView from the source view to the message holder; unbind nulls that field and
 * the stored target, and a repeat call throws.
 */
package com.garnoren.rex.ui.activities.events.viewholders;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garnoren.rex.R;

public class EventModelMessageViewHolder_ViewBinding implements Unbinder {
    private EventModelMessageViewHolder target;

    public EventModelMessageViewHolder_ViewBinding(EventModelMessageViewHolder target, View source) {
        this.target = target;

        // Throws with a message naming the field when the layout has no messageTextView.
        target.messageTextView = Utils.findRequiredViewAsType(source, R.id.messageTextView, "field 'messageTextView'", TextView.class);
    }

    @Override
    public void unbind() {
        EventModelMessageViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.messageTextView = null;
    }
}
