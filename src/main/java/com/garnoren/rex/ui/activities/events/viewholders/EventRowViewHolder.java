package com.garnoren.rex.ui.activities.events.viewholders;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.drawee.view.SimpleDraweeView;
import com.garnoren.rex.R;
import com.garnoren.rex.api.event.Event;
import com.garnoren.rex.ui.activities.accounts.AccountActivity;
import com.garnoren.rex.ui.activities.events.EventActivity;
import com.garnoren.rex.ui.viewholders.BaseViewHolder;
import com.garnoren.rex.utils.DateFormatUtils;
import com.garnoren.rex.utils.ImageUtils;

import io.realm.ae;

/**
 * eventId and accountId hold -1 until a model is bound, and -1 makes both click handlers do
 * nothing.
 */
public class EventRowViewHolder extends BaseViewHolder<Event> {
    private static final String TAG = EventRowViewHolder.class.getSimpleName();

    @BindView
    public View eventHostAccountLayout;

    @BindView
    public SimpleDraweeView accountSimpleDraweeView;

    @BindView
    public TextView accountNameTextView;

    @BindView
    public TextView extraInfoTextView;

    @BindView
    public SimpleDraweeView eventSimpleDraweeView;

    @BindView
    public TextView startDateTextView;

    @BindView
    public TextView titleTextView;

    @BindView
    public TextView locationTextView;

    private long eventId;
    private long accountId;

    public EventRowViewHolder(View itemView) {
        super(itemView);

        eventId = -1;
        accountId = -1;

        ButterKnife.bind(this, itemView);
    }

    @Override
    public void bind(Event model) {
        // When ae.b(model) is false, both ids are reset and the method returns before touching any
        // view, so the row keeps whatever it showed before.
        if (!ae.b(model)) {
            eventId = -1;
            accountId = -1;
            return;
        } else {
            eventId = model.getEventId();
            accountId = model.getAccountId();
        }

        titleTextView.setText(model.getTitle());
        locationTextView.setText(model.getLocationName());

        String startDate = DateFormatUtils.formatRelativeDate(startDateTextView.getContext(), model.getStartDate(), model.getTimeZone());
        startDateTextView.setText(startDate);

        // Without an account, the name text is not cleared. Only extraInfo is hidden, and the
        // avatar gets a null image.
        if (ae.b(model.getAccount())) {
            accountNameTextView.setText(model.getAccount().getName());

            extraInfoTextView.setVisibility(View.VISIBLE);
            extraInfoTextView.setText(model.getAccount().getExtraInfo());

            ImageUtils.loadImage(model.getAccount().getPhoto(), accountSimpleDraweeView, 2, 1);
        } else {
            extraInfoTextView.setVisibility(View.GONE);

            ImageUtils.loadImage(null, accountSimpleDraweeView, 1, 0);
        }

        ImageUtils.loadImage(model.getMedia(), eventSimpleDraweeView, R.drawable.ic_event_inverse, 2, 1);
    }

    @OnClick
    public void onEventClick(View view) {
        if (eventId != -1) {
            EventActivity.start(view.getContext(), eventId);
        }
    }

    @OnClick
    public void onAccountClick(View view) {
        if (accountId != -1) {
            AccountActivity.start(view.getContext(), accountId);
        }
    }

    /**
     * This layout is also the onAccountClick target, so hiding it removes account clicks too.
     */
    public void hideEventHostAccount() {
        eventHostAccountLayout.setVisibility(View.GONE);
    }
}
