/*
 * Wires an `EventRowViewHolder` to its layout. It fills eight view fields and installs two
 * debounced click listeners: the host account block forwards to `onAccountClick`, and the event
 * info block forwards to `onEventClick`. `unbind()` nulls the fields and then detaches both
 * listeners. The two listener views are kept in this object so that `unbind()` can reach them.
 */
package com.garnoren.rex.ui.activities.events.viewholders;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.garnoren.rex.R;

public class EventRowViewHolder_ViewBinding implements Unbinder {
    private EventRowViewHolder target;

    /**
     * These references exist only so `unbind()` can clear the listeners it set.
     */
    private View accountLayoutView;
    private View eventInfoLayoutView;

    public EventRowViewHolder_ViewBinding(final EventRowViewHolder target, View source) {
        this.target = target;

        target.accountSimpleDraweeView = Utils.findRequiredViewAsType(source, R.id.accountSimpleDraweeView, "field 'accountSimpleDraweeView'", SimpleDraweeView.class);

        // The chained assignment makes one view serve as both the holder's
        // `eventHostAccountLayout` field and the account click target. This means
        // `hideEventHostAccount()` also hides the clickable area.
        accountLayoutView = target.eventHostAccountLayout = Utils.findRequiredView(source, R.id.eventHostAccountLayout, "field 'eventHostAccountLayout' and method 'onAccountClick'");
        // `DebouncingOnClickListener` drops taps that arrive before the previous one has been
        // handled, so a double tap starts one activity.
        accountLayoutView.setOnClickListener(new DebouncingOnClickListener() {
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

        // `eventInfoRelativeLayout` is not stored on the holder. It only carries the event click
        // listener.
        eventInfoLayoutView = Utils.findRequiredView(source, R.id.eventInfoRelativeLayout, "method 'onEventClick'");
        eventInfoLayoutView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onEventClick(view);
            }
        });
    }

    @Override
    public void unbind() {
        EventRowViewHolder target = this.target;
        // `unbind()` may run once. After `target` is cleared, a repeat call throws.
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

        // The listeners are detached from views held here, not from holder fields, so this still
        // works after the fields above are nulled.
        accountLayoutView.setOnClickListener(null);
        accountLayoutView = null;
        eventInfoLayoutView.setOnClickListener(null);
        eventInfoLayoutView = null;
    }
}
