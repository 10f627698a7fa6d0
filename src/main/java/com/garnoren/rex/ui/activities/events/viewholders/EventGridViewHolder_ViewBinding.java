/*
 * Looks up every view that EventGridViewHolder declares in the given source view, stores each in
 * the holder's public fields, and attaches click listeners that call onAccountClick and
 * onEventClick. unbind reverses this by clearing the holder's fields and both listeners, and it
 * may run only once. The host account layout serves both as a holder field and as a click target,
 * while the event info layout is kept only here for its listener.
 */
package com.garnoren.rex.ui.activities.events.viewholders;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.garnoren.rex.R;

public class EventGridViewHolder_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind; its null state is what makes a second unbind throw.
     */
    private EventGridViewHolder target;

    private View hostAccountLayout;
    private View eventInfoLayout;

    public EventGridViewHolder_ViewBinding(final EventGridViewHolder target, View source) {
        this.target = target;

        // findRequiredView throws when the id is missing, and the description string names the
        // field or method in that error.
        target.accountSimpleDraweeView = Utils.findRequiredViewAsType(source, R.id.accountSimpleDraweeView, "field 'accountSimpleDraweeView'", SimpleDraweeView.class);
        hostAccountLayout = target.eventHostAccountLayout = Utils.findRequiredView(source, R.id.eventHostAccountLayout, "field 'eventHostAccountLayout' and method 'onAccountClick'");
        // The debouncing listener filters rapid repeated taps before calling the holder.
        hostAccountLayout.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onAccountClick(view);
            }
        });
        target.accountNameTextView = Utils.findRequiredViewAsType(source, R.id.nameTextView, "field 'accountNameTextView'", TextView.class);
        target.extraInfoTextView = Utils.findRequiredViewAsType(source, R.id.extraInfoTextView, "field 'extraInfoTextView'", TextView.class);
        target.eventSimpleDraweeView = Utils.findRequiredViewAsType(source, R.id.eventSimpleDraweeView, "field 'eventSimpleDraweeView'", SimpleDraweeView.class);
        target.startDateTextView = Utils.findRequiredViewAsType(source, R.id.startDateTextView, "field 'startDateTextView'", TextView.class);
        target.titleTextView = Utils.findRequiredViewAsType(source, R.id.titleTextView, "field 'titleTextView'", TextView.class);
        target.locationTextView = Utils.findRequiredViewAsType(source, R.id.locationTextView, "field 'locationTextView'", TextView.class);
        // This layout has no holder field; only its tap is bound, to onEventClick.
        eventInfoLayout = Utils.findRequiredView(source, R.id.eventInfoRelativeLayout,"method 'onEventClick'");
        eventInfoLayout.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onEventClick(view);
            }
        });
    }

    @Override
    public void unbind() {
        EventGridViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.accountSimpleDraweeView = null;
        target.eventHostAccountLayout = null;
        target.accountNameTextView = null;
        target.extraInfoTextView = null;
        target.eventSimpleDraweeView = null;
        target.startDateTextView = null;
        target.titleTextView = null;
        target.locationTextView = null;

        // The listeners are removed so the views no longer hold the anonymous listeners that refer
        // to the holder.
        hostAccountLayout.setOnClickListener(null);
        hostAccountLayout = null;
        eventInfoLayout.setOnClickListener(null);
        eventInfoLayout = null;
    }
}
