/*
 * Looks up the three views of an `EventModelTitleViewHolder` by id and stores them in its public
 * fields, and clears those fields again in `unbind()`. Each `findRequiredViewAsType` call fails at
 * construction if the id is absent from the layout or the view has the wrong type. The description
 * string it receives names the field for that error.
 */
package com.garnoren.rex.ui.activities.events.viewholders;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.garnoren.rex.R;

public class EventModelTitleViewHolder_ViewBinding implements Unbinder {
    private EventModelTitleViewHolder target;

    public EventModelTitleViewHolder_ViewBinding(EventModelTitleViewHolder target, View source) {
        this.target = target;

        target.simpleDraweeView = Utils.findRequiredViewAsType(source, R.id.simpleDraweeView, "field 'simpleDraweeView'", SimpleDraweeView.class);
        target.titleTextView = Utils.findRequiredViewAsType(source, R.id.titleTextView, "field 'titleTextView'", TextView.class);
        target.categoryTextView = Utils.findRequiredViewAsType(source, R.id.categoryTextView, "field 'categoryTextView'", TextView.class);
    }

    @Override
    public void unbind() {
        EventModelTitleViewHolder target = this.target;
        // `target` is nulled on the first call, so a second `unbind()` throws here instead of
        // silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.simpleDraweeView = null;
        target.titleTextView = null;
        target.categoryTextView = null;
    }
}
