/*
 * Displays the string resource named by an EventMessageModel in a single text view.
 */
package com.garnoren.rex.ui.activities.events.viewholders;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garnoren.rex.R;
import com.garnoren.rex.ui.activities.events.models.EventMessageModel;
import com.garnoren.rex.ui.viewholders.BaseViewHolder;

public class EventModelMessageViewHolder extends BaseViewHolder<EventMessageModel> {

    private static final String TAG = EventModelMessageViewHolder.class.getSimpleName();

    @BindView(R.id.messageTextView) public TextView messageTextView;

    private EventMessageModel model;

    public EventModelMessageViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    public void bind(EventMessageModel model) {
        this.model = model;

        // getMessageResId returns an int, so this resolves a resource id rather than showing the
        // number; an id with no matching resource makes the lookup throw.
        messageTextView.setText(this.model.getMessageResId());
    }
}
