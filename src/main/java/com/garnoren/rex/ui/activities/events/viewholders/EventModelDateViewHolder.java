/*
 * Shows an EventDateModel's start and end dates as one formatted range and, when the date row is
 * tapped, asks AppUtils to open a calendar entry for the model's event id. bind must run before a
 * tap, because the click reads the stored model.
 */
package com.garnoren.rex.ui.activities.events.viewholders;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garnoren.rex.R;
import com.garnoren.rex.ui.activities.events.models.EventDateModel;
import com.garnoren.rex.ui.viewholders.BaseViewHolder;
import com.garnoren.rex.utils.AppUtils;
import com.garnoren.rex.utils.DateFormatUtils;

public class EventModelDateViewHolder extends BaseViewHolder<EventDateModel> {

    private static final String TAG = EventModelDateViewHolder.class.getSimpleName();

    @BindView(R.id.dateTextView) public TextView dateTextView;

    private EventDateModel model;

    public EventModelDateViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    public void bind(EventDateModel model) {
        this.model = model;

        // Both dates and the model's time zone are passed together to
        // DateFormatUtils.formatDateRange.
        dateTextView.setText(DateFormatUtils.formatDateRange(dateTextView.getContext(),
                this.model.getStartDate(),
                this.model.getEndDate(),
                this.model.getTimeZone()));
    }

    @OnClick public void onDateClick(View anchorView) {
        AppUtils.openCalendarEvent(anchorView.getContext(),
                model.getEventId());
    }
}
