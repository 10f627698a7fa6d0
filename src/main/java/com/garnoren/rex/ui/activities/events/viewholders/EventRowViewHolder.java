/*
 * Displays one event in a list row: title, location, start date relative to now, the host
 * account's name, its `getSentireId` text and avatar, and the event image. Two tap areas open the
 * event or the host account screen. They use ids cached by `bind()` rather than the Realm object
 * itself. `hideEventHostAccount()` and `updateViews()` toggle the host block, and `bind()` does
 * not touch that visibility.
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

public class EventRowViewHolder extends BaseViewHolder<Event> {
    private static final String TAG = EventRowViewHolder.class.getSimpleName();

    @BindView(R.id.eventHostAccountLayout)
    public View eventHostAccountLayout;

    @BindView(R.id.accountSimpleDraweeView)
    public SimpleDraweeView accountSimpleDraweeView;

    @BindView(R.id.nameTextView)
    public TextView accountNameTextView;

    @BindView(R.id.extraInfoTextView)
    public TextView extraInfoTextView;

    @BindView(R.id.eventSimpleDraweeView)
    public SimpleDraweeView eventSimpleDraweeView;

    @BindView(R.id.startDateTextView)
    public TextView startDateTextView;

    @BindView(R.id.titleTextView)
    public TextView titleTextView;

    @BindView(R.id.locationTextView)
    public TextView locationTextView;

    /**
     * Both ids use -1 to mean there is nothing to open. The click handlers check for it before
     * starting an activity.
     */
    private long eventId;
    private long accountId;

    public EventRowViewHolder(View itemView) {
        super(itemView);

        // Set before any `bind()`, so a tap on a freshly created row does nothing.
        eventId = -1;
        accountId = -1;

        ButterKnife.bind(this, itemView);
    }

    @Override
    public void bind(Event model) {
        // When RealmObject.isValid(model) is false, both ids are reset and the method returns before touching any
        // view, so the row keeps whatever it showed before.
        if (!RealmObject.isValid(model)) {
            eventId = -1;
            accountId = -1;
            return;
        } else {
            // The ids are copied out of the Realm object, so the click handlers later need only
            // these longs.
            eventId = model.getEventId();
            accountId = model.getAccountId();
        }

        titleTextView.setText(model.getTitle());
        locationTextView.setText(model.getLocationName());

        // The date is formatted against the event's own time zone, using the view's context.
        String startDate = DateFormatUtils.formatRelativeDate(startDateTextView.getContext(), model.getStartDate(), model.getTimeZone());
        startDateTextView.setText(startDate);

        // Without an account, the name text is cleared, extraInfo is hidden, and the avatar gets a
        // null image.
        if (RealmObject.isValid(model.getAccount())) {
            accountNameTextView.setText(model.getAccount().getDisplayName());

            extraInfoTextView.setVisibility(View.VISIBLE);
            // `getSentireId` from the account is shown as the extra info line.
            extraInfoTextView.setText(model.getAccount().getSentireId());

            ImageUtils.loadImage(model.getAccount().getMedia(), accountSimpleDraweeView, 2, 1);
        } else {
            accountNameTextView.setText(null);
            extraInfoTextView.setVisibility(View.GONE);

            ImageUtils.loadImage(null, accountSimpleDraweeView, 1, 0);
        }

        // The event image is loaded with `ic_event_inverse` passed alongside the media.
        ImageUtils.loadImage(model.getMedia(), eventSimpleDraweeView, R.drawable.ic_event_inverse, 2, 1);
    }

    @OnClick
    public void onEventClick(View view) {
        // Only an id set by a valid `bind()` opens `EventActivity`.
        if (eventId != -1) {
            EventActivity.start(view.getContext(), eventId);
        }
    }

    @OnClick
    public void onAccountClick(View view) {
        // Only an id set by a valid `bind()` opens `AccountActivity`.
        if (accountId != -1) {
            AccountActivity.start(view.getContext(), accountId);
        }
    }

    /**
     * Hides the whole host block. The binding attaches the account click listener to this same
     * view, so the tap target disappears too. The block stays hidden until `updateViews()` runs.
     */
    public void hideEventHostAccount() {
        eventHostAccountLayout.setVisibility(View.GONE);
    }

    /**
     * Called by EventListAdapter after bind: its lists show the host, so the host block hidden by
     * hideEventHostAccount is shown again.
     */
    public void updateViews() {
        eventHostAccountLayout.setVisibility(View.VISIBLE);
    }
}
