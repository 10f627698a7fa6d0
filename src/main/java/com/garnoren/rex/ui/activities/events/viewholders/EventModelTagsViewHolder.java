/*
 * Renders an EventTagsModel as chips, one per tag id, labelling each from the id and label lists
 * that TagUtils supplies for the context.
 */
package com.garnoren.rex.ui.activities.events.viewholders;

import android.view.LayoutInflater;
import android.view.View;

import androidx.core.util.Pair;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.garnoren.rex.R;
import com.garnoren.rex.ui.activities.events.models.EventTagsModel;
import com.garnoren.rex.ui.viewholders.BaseViewHolder;
import com.garnoren.rex.utils.TagUtils;

import java.util.List;

public class EventModelTagsViewHolder extends BaseViewHolder<EventTagsModel> {

    private static final String TAG = EventModelTagsViewHolder.class.getSimpleName();

    @BindView(R.id.tagChipGroup) public ChipGroup tagChipGroup;

    private EventTagsModel model;

    public EventModelTagsViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    public void bind(EventTagsModel model) {
        this.model = model;

        // Clearing first keeps a rebound holder from adding chips on top of those from a previous
        // model.
        tagChipGroup.removeAllViews();
        Pair<List<Integer>, List<String>> tagLists = TagUtils.getTagLists(tagChipGroup.getContext());
        for (Integer tagId : this.model.getTagIds()) {
            // Inflated without a parent; addView then gives the chip the group's default layout
            // parameters.
            Chip chip = (Chip) LayoutInflater.from(tagChipGroup.getContext()).inflate(R.layout.view_event_tag_chip_display_layout,
                    null);

            // Look up the tag's label at the same position as its id
            assert tagLists.first != null;
            // For ids [3, 7] and labels ["Music", "Food"], tag 7 gives index 1 and the label
            // "Food"; an id not in the list leaves the chip without text, but it is still added.
            int tagIndex = tagLists.first.indexOf(tagId);
            if (tagIndex != -1) {
                assert tagLists.second != null;
                chip.setText(tagLists.second.get(tagIndex));
            }

            tagChipGroup.addView(chip);
        }
    }
}
