/*
 * Binds one Event into a grid cell showing title, place, start date, host account and event image,
 * and opens the event or its host when tapped. bind records the event and account ids that the
 * click handlers read, and the handlers do nothing while either id is -1. The host block can be
 * hidden with hideHostAccount and shown again with updateViews. The click wiring and view lookups
 * come from EventGridViewHolder_ViewBinding.
 */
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

import io.realm.RealmObject;

public class EventGridViewHolder extends BaseViewHolder<Event> {

    private static final String TAG = EventGridViewHolder.class.getSimpleName();

    @BindView(R.id.accountSimpleDraweeView) public SimpleDraweeView accountSimpleDraweeView;
    @BindView(R.id.eventHostAccountLayout) public View eventHostAccountLayout;
    @BindView(R.id.nameTextView) public TextView accountNameTextView;
    @BindView(R.id.extraInfoTextView) public TextView extraInfoTextView;

    @BindView(R.id.eventSimpleDraweeView) public SimpleDraweeView eventSimpleDraweeView;
    @BindView(R.id.startDateTextView) public TextView startDateTextView;
    @BindView(R.id.titleTextView) public TextView titleTextView;
    @BindView(R.id.locationTextView) public TextView locationTextView;

    /**
     * Both ids stay -1 until a valid event is bound, and the click handlers skip their navigation
     * while the value is -1.
     */
    private long eventId = -1L;
    private long accountId = -1L;

    public EventGridViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    public void bind(Event event) {
        // When RealmObject.isValid(event) is false, both ids reset to -1 so clicks on a recycled cell cannot open
        // the previous event, and the method returns before touching any view.
        if (!RealmObject.isValid(event)) {
            eventId = -1L;
            accountId = -1L;
            return;
        } else {
            eventId = event.getEventId();
            accountId = event.getAccountId();
        }

        titleTextView.setText(event.getTitle());
        locationTextView.setText(event.getLocationName());

        // Formatted by DateFormatUtils.formatRelativeDate from the start date and the event's own
        // time zone, using the view's context.
        String startDate = DateFormatUtils.formatRelativeDate(startDateTextView.getContext(),
                event.getStartDate(),
                event.getTimeZone());
        startDateTextView.setText(startDate);

        // Without an account, the name is cleared, the extra info line is hidden and the avatar is
        // loaded with no media.
        if (RealmObject.isValid(event.getAccount())) {
            accountNameTextView.setText(event.getAccount().getDisplayName());

            extraInfoTextView.setVisibility(View.VISIBLE);
            extraInfoTextView.setText(event.getAccount().getSentireId());

            ImageUtils.loadImage(event.getAccount().getMedia(),
                    accountSimpleDraweeView,
                    2,
                    1);
        } else {
            accountNameTextView.setText(null);
            extraInfoTextView.setVisibility(View.GONE);

            ImageUtils.loadImage(null,
                    accountSimpleDraweeView,
                    1,
                    0);
        }

        // Reached for every valid event, with or without an account; the ic_event_inverse drawable
        // is passed as the placeholder.
        ImageUtils.loadImageWithPlaceholder(event.getMedia(),
                eventSimpleDraweeView,
                R.drawable.ic_event_inverse,
                2,
                1);
    }

    /**
     * Returns -1 when the last bind got an invalid event.
     */
    public long getEventId() {
        return eventId;
    }

    /**
     * Wired to the host account layout; opens AccountActivity for the account id stored by bind.
     */
    @OnClick public void onAccountClick(View anchorView) {
        if (accountId != -1L) {
            AccountActivity.start(anchorView.getContext(),
                    accountId);
        }
    }

    /**
     * Wired to the event info layout; opens EventActivity for the event id stored by bind.
     */
    @OnClick public void onEventClick(View anchorView) {
        if (eventId != -1L) {
            EventActivity.start(anchorView.getContext(),
                    eventId);
        }
    }

    /**
     * Hides the whole host block; it stays hidden across later binds until updateViews runs,
     * because bind never changes its visibility.
     */
    public void hideHostAccount() {
        eventHostAccountLayout.setVisibility(View.GONE);
    }

    /**
     * Called by EventListAdapter after bind: its lists show the host, so the host block hidden by
     * hideHostAccount is shown again.
     */
    public void updateViews() {
        eventHostAccountLayout.setVisibility(View.VISIBLE);
    }
}
