/*
 * Binds `urlTextView` into an `EventModelUrlViewHolder`. It also attaches click and long-click
 * listeners to the `urlRelativeLayout` container, so the whole row, not just the text, triggers
 * `onUrlClick` and `onUrlLongClick`. The click goes through ButterKnife's
 * `DebouncingOnClickListener`, which drops repeated taps arriving before the first is handled. The
 * long click forwards the holder's boolean result unchanged.
 */
package com.garnoren.rex.ui.activities.events.viewholders;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garnoren.rex.R;

public class EventModelUrlViewHolder_ViewBinding implements Unbinder {
    private EventModelUrlViewHolder target;

    /**
     * Kept so `unbind()` can detach both listeners from the same view it attached them to.
     */
    private View urlRelativeLayoutView;

    public EventModelUrlViewHolder_ViewBinding(final EventModelUrlViewHolder target, View source) {
        this.target = target;

        target.urlTextView = Utils.findRequiredViewAsType(source, R.id.urlTextView, "field 'urlTextView'", TextView.class);

        urlRelativeLayoutView = Utils.findRequiredView(source, R.id.urlRelativeLayout, "method 'onUrlClick' and method 'onUrlLongClick'");
        urlRelativeLayoutView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onUrlClick(view);
            }
        });
        urlRelativeLayoutView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return target.onUrlLongClick(view);
            }
        });
    }

    @Override
    public void unbind() {
        EventModelUrlViewHolder target = this.target;
        // A second `unbind()` throws because `target` was already cleared on the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.urlTextView = null;
        // Removing the listeners stops the row from calling back into a holder whose fields have
        // just been nulled.
        urlRelativeLayoutView.setOnClickListener(null);
        urlRelativeLayoutView.setOnLongClickListener(null);
        urlRelativeLayoutView = null;
    }
}
