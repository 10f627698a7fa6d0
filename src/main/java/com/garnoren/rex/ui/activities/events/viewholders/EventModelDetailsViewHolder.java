/*
 * Displays the details text of an EventDetailsModel in one text view, keeping the last bound model
 * in a field.
 */
package com.garnoren.rex.ui.activities.events.viewholders;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garnoren.rex.R;
import com.garnoren.rex.ui.activities.events.models.EventDetailsModel;
import com.garnoren.rex.ui.viewholders.BaseViewHolder;

public class EventModelDetailsViewHolder extends BaseViewHolder<EventDetailsModel> {

    private static final String TAG = EventModelDetailsViewHolder.class.getSimpleName();

    @BindView(R.id.detailsTextView) public TextView detailsTextView;

    private EventDetailsModel model;

    public EventModelDetailsViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    /**
     * Each bind replaces the stored model and overwrites the text, so a recycled holder shows only
     * the newest details.
     */
    public void bind(EventDetailsModel model) {
        this.model = model;

        detailsTextView.setText(this.model.getDetails());
    }
}
