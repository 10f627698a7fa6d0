/*
 * Binds an EventHostModel into a row with the host's name, getSentireId text and avatar, and opens
 * AccountActivity when the row is tapped. The click uses the model's account id, which was taken
 * from the event and not from the host Account.
 */
package com.garnoren.rex.ui.activities.events.viewholders;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.drawee.view.SimpleDraweeView;
import com.garnoren.rex.R;
import com.garnoren.rex.ui.activities.accounts.AccountActivity;
import com.garnoren.rex.ui.activities.events.models.EventHostModel;
import com.garnoren.rex.ui.viewholders.BaseViewHolder;
import com.garnoren.rex.utils.ImageUtils;

public class EventModelHostViewHolder extends BaseViewHolder<EventHostModel> {

    private static final String TAG = EventModelHostViewHolder.class.getSimpleName();

    @BindView(R.id.accountSimpleDraweeView) public SimpleDraweeView accountSimpleDraweeView;
    @BindView(R.id.nameTextView) public TextView accountNameTextView;
    @BindView(R.id.extraInfoTextView) public TextView extraInfoTextView;

    private EventHostModel model;

    public EventModelHostViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    public void bind(EventHostModel model) {
        this.model = model;

        // bind expects the model's host to be non-null, because each of these reads dereferences
        // it.
        accountNameTextView.setText(this.model.getHost().getDisplayName());
        extraInfoTextView.setText(this.model.getHost().getSentireId());

        ImageUtils.loadImage(this.model.getHost().getMedia(),
                accountSimpleDraweeView,
                2,
                1);
    }

    /**
     * Reads the model stored by bind, so bind must have run first.
     */
    @OnClick(R.id.hostRelativeLayout) public void onHostClick(View anchorView) {
        AccountActivity.start(anchorView.getContext(),
                model.getAccountId());
    }
}
