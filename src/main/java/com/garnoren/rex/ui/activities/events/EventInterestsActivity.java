/*
 * Shows events one at a time as a card that the user marks as interested or not interested, and
 * refills a local queue from the server as it runs low. onCreate builds the grid holder and starts
 * loadEvents. onSuccess appends each page to the events queue, shows the head event if no card is
 * displayed, and stores the page in Realm. Each answer button posts the choice through
 * EventsService.addInterest and then moves on at once with showNextEvent, which pops the queue and
 * asks for more once four or fewer events remain. The redirect flag comes from the launcher and is
 * kept across recreation; it makes back navigation open MainActivity first.
 */
package com.garnoren.rex.ui.activities.events;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.crashlytics.android.Crashlytics;
import com.garnoren.rex.AppPreferences;
import com.garnoren.rex.R;
import com.garnoren.rex.api.call.ApiCall;
import com.garnoren.rex.api.call.ApiCallback;
import com.garnoren.rex.api.exceptions.SentireApiException;
import com.garnoren.rex.api.event.Event;
import com.garnoren.rex.api.service.events.EventsService;
import com.garnoren.rex.ui.activities.BaseActivity;
import com.garnoren.rex.ui.activities.events.viewholders.EventGridViewHolder;
import com.garnoren.rex.ui.activities.main.MainActivity;
import com.garnoren.rex.utils.AppUtils;
import com.garnoren.rex.utils.DialogUtils;
import com.garnoren.rex.utils.ListUtils;

import io.realm.Realm;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collection;

import retrofit2.Response;

public class EventInterestsActivity extends BaseActivity implements ApiCallback<ArrayList<Event>> {

    private static final String TAG = EventInterestsActivity.class.getSimpleName();

    /**
     * Queue of fetched events not yet shown. The event on the card has already been removed, so it
     * is neither in this list nor saved with the instance state.
     */
    private ArrayList<Event> events = ListUtils.newArrayList();

    /**
     * When true, leaving this screen starts MainActivity rather than just returning to the caller.
     * It is read from the extras in onCreate and restored in onRestoreInstanceState.
     */
    private boolean redirect = false;

    /**
     * Renders the current card. The rest of the class treats getEventId returning -1 as meaning no
     * card is shown.
     */
    private EventGridViewHolder eventGridViewHolder;

    @BindView(R.id.eventGridLayout)
    public View eventGridLayout;
    @BindView(R.id.eventActionsRelativeLayout)
    public RelativeLayout eventActionsRelativeLayout;
    @BindView(R.id.messageRelativeLayout)
    public RelativeLayout messageRelativeLayout;
    @BindView(R.id.notInterestedImageButton)
    public ImageButton notInterestedImageButton;
    @BindView(R.id.interestedImageButton)
    public ImageButton interestedImageButton;
    /**
     * Latest page request, kept so that loadEvents can cancel it before starting another one.
     */
    private ApiCall<ArrayList<Event>> interestsCall;

    /**
     * Opens the screen with redirect off, so back returns to the caller and the info dialog may
     * appear.
     */
    public static void start(Context c) {
        launch(c, false);
    }

    public static void start(Context c, boolean redirect) {
        launch(c, redirect);
    }

    /**
     * Both start overloads end here. The flag travels as the arg_redirect extra, which onCreate
     * reads back.
     */
    private static void launch(Context c, boolean redirect) {
        Bundle args = new Bundle();
        args.putBoolean("arg_redirect", redirect);
        Intent i = new Intent(c, EventInterestsActivity.class);
        i.putExtras(args);
        c.startActivity(i);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_event_interests;
    }

    @Override
    protected boolean usesRealm() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        redirect = getBooleanArg("arg_redirect", false);

        // The info dialog appears only on the first two non-redirect opens. The stored counter is
        // read, and the dialog is shown and the counter raised only while the counter is 0 or 1.
        if (!redirect) {
            int shown = AppPreferences.getInterestsDialogShown(this);
            if (shown < 2) {
                showInfoDialog();
                shown += 1;
                AppPreferences.setInterestsDialogShown(this, shown);
            }
        }

        // The holder must exist before loadEvents, because onSuccess and showNextEvent both query
        // it.
        eventGridViewHolder = new EventGridViewHolder(eventGridLayout);

        loadEvents();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("arg_redirect", redirect);
        outState.putParcelableArrayList("arg_events", events);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Android calls this after onCreate, so a restored queue replaces the list that onCreate
        // started with. A page that arrives afterwards is appended to the restored queue.
        if (savedInstanceState != null) {
            redirect = savedInstanceState.getBoolean("arg_redirect");
            events = savedInstanceState.getParcelableArrayList("arg_events");

            // getParcelableArrayList gives null when the key is absent. An empty list keeps the
            // size checks in onSuccess and showNextEvent working.
            if (events == null) {
                events = ListUtils.newArrayList();
            }
        }

    }

    @OnClick
    public void onBackImageButtonClick(View view) {

        // Unlike onBackPressed, this calls finish in both branches, so the toolbar button always
        // closes this screen.
        if (redirect) {
            MainActivity.start(this);
        }

        finish();
    }

    @Override
    public void onBackPressed() {
        if (redirect) {
            MainActivity.start(this);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @OnClick
    public void onInterestedImageButtonClick(View view) {

        // A value of -1 means no card is shown, so the button does nothing in the empty state.
        final long eventId = eventGridViewHolder.getEventId();

        if (eventId != -1) {
            // This handler sends 1 as the third argument, and the not-interested handler sends 0.
            EventsService.addInterest(this, eventId, 1, new ApiCallback<Void>() {
                @Override
                public void onSuccess(Response<Void> response) {

                }
                @Override
                public void onFailure(SentireApiException exception, Response<Void> response) {
                    // With no response or no connection the failure is dropped silently, because
                    // the card has already advanced.
                    if (response == null || !AppUtils.isConnected(EventInterestsActivity.this)) {
                        return;
                    }

                    logApiError(TAG, response, exception);
                }
            });

            // Advances without waiting for the reply, so the user is not held up by the network
            // and a failed post is not retried.
            showNextEvent();
        }
    }

    @OnClick
    public void onNotInterestedImageButtonClick(View view) {

        final long eventId = eventGridViewHolder.getEventId();

        if (eventId != -1) {
            EventsService.addInterest(this, eventId, 0, new ApiCallback<Void>() {
                @Override
                public void onSuccess(Response<Void> response) {

                }
                @Override
                public void onFailure(SentireApiException exception, Response<Void> response) {
                    if (response == null || !AppUtils.isConnected(EventInterestsActivity.this)) {
                        return;
                    }

                    // A 403 reply is not logged; every other failure that has a response while
                    // connected is logged.
                    if (response.code() != HttpURLConnection.HTTP_FORBIDDEN) {
                        logApiError(TAG, response, exception);
                    }
                }
            });

            showNextEvent();
        }
    }

    @OnClick
    public void onInfoImageButtonClick(View view) {

        showInfoDialog();
    }

    private void showInfoDialog() {
        DialogUtils.showCancelableInfoDialog(this,
                R.string.label_interests,
                R.string.label_interests_message,
                false,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }

    private void loadEvents() {

        if (interestsCall != null) {
            interestsCall.cancel();
        }

        // Passes 10 and this activity as the callback, so results land in onSuccess or onFailure
        // below.
        interestsCall = EventsService.getInterests(this, 10, this);
    }

    @Override
    public void onSuccess(Response<ArrayList<Event>> response) {
        // A null body is ignored and leaves the screen unchanged.
        if (response.body() != null) {
            // An empty page shows the empty state only when the queue is also empty and no card
            // is shown. Otherwise the remaining queued events keep being shown.
            if (response.body().size() == 0) {
                if (events.size() == 0 && eventGridViewHolder.getEventId() == -1) {
                    showEmptyState();
                }
            } else {
                events.addAll(response.body());
                // Show next event in grid layout if none is currently displayed
                if (eventGridViewHolder.getEventId() == -1) {
                    showNextEvent();
                }

                // Save the received events in realm
                try {
                    realm.executeTransaction(new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {
                            // The raw Collection cast lets insertOrUpdate accept the received list
                            // of events.
                            realm.insertOrUpdate((Collection) response.body());
                        }
                    });
                } catch (Exception e) {
                    // A failed write does not stop the queued events from being shown. It is
                    // logged and reported only when the exception carries a message.
                    if (!TextUtils.isEmpty(e.getMessage())) {
                        Log.e(TAG, e.getMessage());
                        Crashlytics.logException(e);
                    }
                }
            }
        }
    }
    @Override
    public void onFailure(SentireApiException exception, Response<ArrayList<Event>> response) {
        // Without a response or a connection the user sees the connectivity error; otherwise the
        // error is logged and a snackbar is shown. In both cases the queue and the card are left
        // as they were.
        if (response == null || !AppUtils.isConnected(this)) {
            showConnectivityError();
            return;
        }

        logApiError(TAG, response, exception);

        showErrorSnackbar(R.string.label_error_internet_message, 0);
    }

    private void showNextEvent() {
        if (events.size() == 0) {
            // No card is shown any more, so events that a refill brings are shown again.
            eventGridViewHolder.bind(null);
            showEmptyState();
        } else {
            // The head event leaves the queue here, so each fetched event is shown at most once.
            Event event = events.remove(0);
            eventGridLayout.setVisibility(View.VISIBLE);
            eventActionsRelativeLayout.setVisibility(View.VISIBLE);
            messageRelativeLayout.setVisibility(View.GONE);
            eventGridViewHolder.bind(event);

            // Refill threshold: with 5 queued, showing one leaves 4 and triggers loadEvents; with
            // 6 queued, it leaves 5 and no request is made. Each refill cancels any earlier
            // pending request.
            if (events.size() <= 4) {
                loadEvents();
            }
        }
    }

    /**
     * Hides the card and buttons and shows the message layout. The bound event is not cleared
     * here; showNextEvent does that before calling this method.
     */
    private void showEmptyState() {
        eventGridLayout.setVisibility(View.GONE);
        eventActionsRelativeLayout.setVisibility(View.GONE);
        messageRelativeLayout.setVisibility(View.VISIBLE);
    }
}
