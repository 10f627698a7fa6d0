/*
 * Assigns the date text view to the holder and makes the dateRelativeLayout row call onDateClick;
 * unbind clears the field and the listener, once.
 */
package com.garnoren.rex.ui.activities.events.viewholders;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garnoren.rex.R;

public class EventModelDateViewHolder_ViewBinding implements Unbinder {
    private EventModelDateViewHolder target;

    /**
     * Kept so unbind can detach the click listener; the holder has no field for this row.
     */
    private View dateLayout;

    public EventModelDateViewHolder_ViewBinding(final EventModelDateViewHolder target, View source) {
        this.target = target;

        target.dateTextView = Utils.findRequiredViewAsType(source, R.id.dateTextView, "field 'dateTextView'", TextView.class);
        dateLayout = Utils.findRequiredView(source, R.id.dateRelativeLayout, "method 'onDateClick'");
        // Repeated quick taps are filtered before onDateClick runs.
        dateLayout.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onDateClick(view);
            }
        });
    }

    @Override
    public void unbind() {
        EventModelDateViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Nulling target first means a second unbind call sees null and throws.
        this.target = null;

        target.dateTextView = null;

        dateLayout.setOnClickListener(null);
        dateLayout = null;
    }
}
