/*
 * Shows a single string resource, given by id, in a header row's text view.
 */
package com.garnoren.rex.ui.activities.events.viewholders;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garnoren.rex.R;
import com.garnoren.rex.ui.viewholders.BaseViewHolder;

public class EventHeaderViewHolder extends BaseViewHolder<Integer> {

    @BindView(R.id.infoTextView) public TextView infoTextView;

    public EventHeaderViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    /**
     * infoTextId is a resource id and must not be null, since setText(int) unboxes it.
     */
    public void bind(Integer infoTextId) {
        infoTextView.setText(infoTextId);
    }
}
