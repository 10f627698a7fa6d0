/*
 * Assigns the tag ChipGroup from the source view to the tags holder and fails with a field-naming
 * error if it is absent; unbind clears the field and throws if the bindings were already cleared.
 */
package com.garnoren.rex.ui.activities.events.viewholders;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.chip.ChipGroup;
import com.garnoren.rex.R;

public class EventModelTagsViewHolder_ViewBinding implements Unbinder {
    private EventModelTagsViewHolder target;

    public EventModelTagsViewHolder_ViewBinding(EventModelTagsViewHolder target, View source) {
        this.target = target;

        target.tagChipGroup = Utils.findRequiredViewAsType(source, R.id.tagChipGroup, "field 'tagChipGroup'", ChipGroup.class);
    }

    @Override
    public void unbind() {
        EventModelTagsViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target first is what marks the binding as spent.
        this.target = null;

        target.tagChipGroup = null;
    }
}
