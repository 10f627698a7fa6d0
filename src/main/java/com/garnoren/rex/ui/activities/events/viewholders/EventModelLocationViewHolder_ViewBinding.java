/*
 * Attaches the location holder's name and address text views. It gives locationRelativeLayout a
 * debouncing click listener that calls onLocationClick and a long-click listener that returns
 * onLocationLongClick's result. unbind clears both listeners and the fields, and throws on a
 * second call.
 */
package com.garnoren.rex.ui.activities.events.viewholders;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garnoren.rex.R;

public class EventModelLocationViewHolder_ViewBinding implements Unbinder {
    private EventModelLocationViewHolder target;

    /**
     * One view carries both listeners; it is kept here so unbind can remove them.
     */
    private View locationLayout;

    public EventModelLocationViewHolder_ViewBinding(final EventModelLocationViewHolder target, View source) {
        this.target = target;

        target.locationNameTextView = Utils.findRequiredViewAsType(source, R.id.locationNameTextView, "field 'locationNameTextView'", TextView.class);
        target.locationAddressTextView = Utils.findRequiredViewAsType(source, R.id.locationAddressTextView, "field 'locationAddressTextView'", TextView.class);
        locationLayout = Utils.findRequiredView(source, R.id.locationRelativeLayout, "method 'onLocationClick' and method 'onLocationLongClick'");
        locationLayout.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onLocationClick(view);
            }
        });
        // The boolean from onLocationLongClick is returned as is, so the holder decides whether
        // the long press is consumed.
        locationLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return target.onLocationLongClick(view);
            }
        });
    }

    @Override
    public void unbind() {
        EventModelLocationViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.locationNameTextView = null;
        target.locationAddressTextView = null;

        locationLayout.setOnClickListener(null);
        // Both listeners are detached before the layout reference is dropped.
        locationLayout.setOnLongClickListener(null);
        locationLayout = null;
    }
}
