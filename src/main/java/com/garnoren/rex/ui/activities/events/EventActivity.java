/*
 * Shows one event, chosen by id, from the local Realm database and lets the viewer save it, mark
 * attendance and state interest, while keeping Realm in step with the server. onCreate reads the
 * id, starts the event and interest fetches when a network is reported, and calls loadEvent.
 * loadEvent runs async Realm queries whose change listeners decide which of the edit, calendar,
 * interest and bottom action views are shown. Server answers are written into Realm inside
 * transactions, and those writes fire the listeners again, so view visibility follows the database
 * rather than the raw responses. Listeners are detached in onPause and attached again in onResume,
 * and the six stored network calls are cancelled in onStop.
 */
package com.garnoren.rex.ui.activities.events;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.garnoren.rex.R;
import com.garnoren.rex.SessionManager;
import com.garnoren.rex.api.call.ApiCall;
import com.garnoren.rex.api.call.ApiCallback;
import com.garnoren.rex.api.event.Attendance;
import com.garnoren.rex.api.event.Event;
import com.garnoren.rex.api.event.Saved;
import com.garnoren.rex.api.entities.EventAccount;
import com.garnoren.rex.api.exceptions.SentireApiException;
import com.garnoren.rex.api.service.events.EventsService;
import com.garnoren.rex.permissions.Permissions;
import com.garnoren.rex.ui.activities.BaseActivity;
import com.garnoren.rex.ui.activities.events.adapters.EventModelAdapter;
import com.garnoren.rex.ui.activities.main.MainActivity;
import com.garnoren.rex.ui.views.ExtendedButton;
import com.garnoren.rex.utils.AppUtils;

import io.realm.ObjectChangeSet;
import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmObjectChangeListener;
import io.realm.RealmResults;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import retrofit2.Response;

/**
 * Passed as the callback for the event fetch itself, so onEventResponse and onEventError below
 * handle only the Event call; the other calls use anonymous callbacks. It is also the
 * pull-to-refresh listener and is handed to the adapter as its click listener.
 */
public class EventActivity extends BaseActivity implements ApiCallback<Event>, EventModelAdapter.ItemClickListener, SwipeRefreshLayout.OnRefreshListener 
{

    private static final String TAG = EventActivity.class.getSimpleName();

    /**
     * Key used for the event id both in the launching intent's extras and in the saved instance
     * state, so onCreate and onRestoreInstanceState read the same entry.
     */
    private static final String ARG_EVENT_ID = "arg_event_id";

    @BindView(R.id.activity_event_relative_layout)
    public RelativeLayout eventRelativeLayout;
    
    @BindView(R.id.activity_event_swipe_refresh_layout)
    public SwipeRefreshLayout swipeRefreshLayout;

    @BindView(R.id.activity_event_edit_button)
    public Button editButton;

    @BindView(R.id.activity_event_image_button)
    public ImageButton calendarImageButton;

    @BindView(R.id.activity_event_recycler_view)
    public RecyclerView recyclerView;

    @BindView(R.id.activity_event_linear_layout)
    public LinearLayout eventBottomLinearLayout;

    @BindView(R.id.activity_event_interest_image_button)
    public ImageButton interestImageButton;

    @BindView(R.id.activity_event_save_extended_button)
    public ExtendedButton saveExtendedButton;
    
    @BindView(R.id.activity_event_attend_extended_button)
    public ExtendedButton attendExtendedButton;
    
    /**
     * Id of the shown event; -1 is the marker for a missing id, which onCreate rejects by
     * throwing.
     */
    private long eventId;
    
    /**
     * Result of an async Realm query, so it may not be loaded yet or may be invalid when no local
     * row exists; every use goes through RealmObject.isValid, and onEventResponse swaps it for a
     * fresh query when it is invalid.
     */
    private Event event;

    /**
     * The current account's EventAccount row for this event, also from an async query; while it is
     * valid the interest button stays hidden.
     */
    private EventAccount interest;

    /**
     * Read once in loadEvent to pick the save button's label; onSaveButtonClick and the save
     * callbacks query Realm afresh instead of using this field.
     */
    private Saved savedEvent;

    private EventModelAdapter adapter;

    /**
     * Each pending network call is kept so a repeated request can cancel the previous one of its
     * kind and onStop can cancel them all.
     */
    private ApiCall<Event> eventRequest;
    
    private ApiCall<Void> unsaveRequest;
    
    private ApiCall<Saved> saveRequest;

    private ApiCall<Void> unattendRequest;
    
    private ApiCall<Attendance> attendRequest;
    
    private ApiCall<EventAccount> interestRequest;

    /**
     * Kept in a field so that onPause, onResume and onEventResponse detach and attach the very
     * same listener instance.
     */
    private RealmObjectChangeListener<Event> eventListener;

    private RealmObjectChangeListener<EventAccount> interestListener;

    /**
     * Builds the launch intent carrying the event id. Setting the id as the action makes intents
     * for different events unequal under Intent.filterEquals, which compares the action but not
     * extras; for example the intents for events 7 and 8 then differ even though both carry the
     * same extra key.
     */
    public static Intent createIntent(Context context, long eventId) 
    {
        Bundle bundle = new Bundle();
        
        bundle.putLong(ARG_EVENT_ID, eventId);
        
        Intent intent = new Intent(context, EventActivity.class);
        
        intent.setAction(String.valueOf(eventId));
        
        intent.putExtras(bundle);
        
        return intent;
    }

    public static void start(Context context, long eventId) 
    {
        context.startActivity(createIntent(context, eventId));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        // -1 is passed as the fallback for getLongArg, so an intent without the id yields -1 and
        // the check below stops the screen from loading an unknown event.
        eventId = getLongArg(ARG_EVENT_ID, -1L);

        if(eventId == -1L) 
        {
            throw new IllegalArgumentException("No event id found.");
        }

        // Offline, no fetch starts and the screen shows only what Realm already holds; a later
        // pull to refresh can still start both fetches.
        if(AppUtils.isNetworkAvailable(this))
        {
            fetchEvent();

            fetchInterest();
        }

        // A pull gesture calls onRefresh, which refetches the event and the interest; the spinner
        // is stopped only by the event callbacks.
        swipeRefreshLayout.setOnRefreshListener(this);

        // Runs after the fetches start; their answers arrive later through callbacks and land in
        // Realm, where the listeners attached here pick them up.
        loadEvent();
    }

    @Override
    protected void onResume() 
    {
        super.onResume();

        // The listeners detached in onPause are attached again; one still attached stays once.
        if (event != null && eventListener != null) 
        {
            RealmObject.addChangeListener(event, eventListener);
        }

        if (interest != null && interestListener != null) 
        {
            RealmObject.addChangeListener(interest, interestListener);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {    
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        Permissions.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Coming back from the editor: refresh makes this Realm instance see writes done there, so
        // the event listener can fire and the views follow the edited row. The snackbar shows only
        // when the editor reported RESULT_OK, but the refresh happens on any result for this
        // request code.
        if(requestCode == CreateEventActivity.CREATE_EVENT) 
        {
            if(resultCode == RESULT_OK) 
            {
                showInfoSnackbar(R.string.label_event_updated, 0);
            }

            realm.refresh();
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();

        // Cancelling every stored call keeps their callbacks from writing to Realm or touching
        // views after the screen stops; a null field means that call was never started.
        if(eventRequest != null)
        {
            eventRequest.cancel();
        }
        
        if(interestRequest != null)
        {
            interestRequest.cancel();
        }
        
        if(unsaveRequest != null)
        {
            unsaveRequest.cancel();
        }
        
        if(saveRequest != null)
        {
            saveRequest.cancel();
        }
        
        if(unattendRequest != null)
        {
            unattendRequest.cancel();
        }
        
        if(attendRequest != null)
        {
            attendRequest.cancel();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) 
    {
        // Stores the id so a recreated screen can read it back in onRestoreInstanceState.
        outState.putLong(ARG_EVENT_ID, eventId);

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) 
    {
        super.onRestoreInstanceState(savedInstanceState);

        // containsKey guards the read: without the key getLong would return 0 and overwrite the id
        // that onCreate already took from the intent.
        if (savedInstanceState.containsKey(ARG_EVENT_ID)) 
        {
            eventId = savedInstanceState.getLong(ARG_EVENT_ID);
        }
    }

    @Override
    protected int getLayoutResId() 
    {
        return R.layout.activity_event;
    }

    @Override
    protected boolean usesRealm() 
    {
        return true;
    }

    @Override
    protected void onConnected() 
    {

    }

    @Override
    protected void onDisconnected() 
    {

    }

    @Override
    protected void onPause() 
    {
        super.onPause();
        
        // Listeners are attached in loadEvent, in onEventResponse and again in onResume. An
        // IllegalArgumentException from detaching is logged rather than thrown, so pausing never
        // crashes.
        if (event != null && eventListener != null) 
        {
            try
            {
                RealmObject.removeChangeListener(event, eventListener);
            }
            catch(IllegalArgumentException e)
            {
                Log.e(TAG, e.getMessage());

                AppUtils.logException(e);
            }
        }

        if (interest != null && interestListener != null) 
        {
            try
            {
                RealmObject.removeChangeListener(interest, interestListener);
            }
            catch(IllegalArgumentException e)
            {
                Log.e(TAG, e.getMessage());

                AppUtils.logException(e);
            }
        }
    }

    /**
     * Builds the screen from Realm. The event and interest are queried asynchronously, with
     * listeners that set view visibility once each query finishes and again on every later change,
     * while the saved and attendance rows are read synchronously so the two button labels are
     * right at once. All three per-account queries match both this event id and
     * SessionManager.getAccountId().
     */
    private void loadEvent()
    {
        // findFirstAsync returns at once; the listener added next runs when the query completes
        // and again each time the matching row changes.
        event = realm.where(Event.class).equalTo("id", eventId).findFirstAsync();

        eventListener = createEventListener();
        
        RealmObject.addChangeListener(event, eventListener);

        // Interest is matched by event and account, so another account's interest row never hides
        // this viewer's button.
        interest = realm.where(EventAccount.class)
            .equalTo("eventId", eventId)
            .equalTo("accountId", SessionManager.getAccountId())
            .findFirstAsync();
        
        interestListener = createInterestListener();
        
        RealmObject.addChangeListener(interest, interestListener);

        // The adapter gets the live managed event, so it reads the same object the listener
        // watches; onEventResponse hands it a new object with setEvent when the query is replaced.
        adapter = new EventModelAdapter(event, this);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        recyclerView.setAdapter(adapter);
        
        recyclerView.setHasFixedSize(true);
        
        savedEvent = realm.where(Saved.class)
            .equalTo("eventId", eventId)
            .equalTo("accountId", SessionManager.getAccountId())
            .findFirst();
        
        Attendance attending = realm.where(Attendance.class)
            .equalTo("eventId", eventId)
            .equalTo("accountId", SessionManager.getAccountId())
            .findFirst();
        
        // findFirst gives null when no row matches, and isValid then reports false, so with no
        // local Saved row the label reads Save.
        if(RealmObject.isValid(savedEvent))
        {
            saveExtendedButton.setText(R.string.label_saved);
        }
        else
        {
            saveExtendedButton.setText(R.string.label_save);
        }
        
        // Labels set here come only from local rows; a later onEventResponse may delete those rows
        // without changing the labels, which are set again on the next load or by a click.
        if(RealmObject.isValid(attending))
        {
            attendExtendedButton.setText(R.string.label_attending);
        }
        else
        {
            attendExtendedButton.setText(R.string.label_attend);
        }
    }

    /**
     * Recomputes visibility of the edit button, calendar button, bottom action bar and interest
     * button from the event's owner, status and end date each time the row loads or changes; an
     * invalid row triggers a refetch and hides every action.
     */
    private RealmObjectChangeListener<Event> createEventListener() 
    {
        return new RealmObjectChangeListener<Event>() 
        {
            @Override
            public void onChange(Event object, ObjectChangeSet changeSet) 
            {
                if(RealmObject.isValid(object))
                {
                    // The edit button is only evaluated while it is not already visible; once
                    // shown, later valid changes leave it visible, and only the invalid-row branch
                    // below hides it again.
                    if(editButton.getVisibility() != Button.VISIBLE)
                    {
                        // Only the owner can get the edit button; for any other account its
                        // visibility is left untouched.
                        if(object.getAccountId() == SessionManager.getAccountId())
                        {
                            // The end date is read as UTC and compared with the current UTC time.
                            // Cases traced: status 1 with the end already passed hides edit;
                            // status 1 ending in the future falls through to the next test and
                            // shows it; status 2, 3 or 4 hides it; any other status shows it.
                            DateTime endDate = new DateTime(object.getEndDate(), DateTimeZone.UTC);

                            if(object.getStatus() == 1 && endDate.getMillis() <= DateTime.now(DateTimeZone.UTC).getMillis())
                            {
                                editButton.setVisibility(Button.GONE);
                            }
                            else if(object.getStatus() != 4 && object.getStatus() != 3 && object.getStatus() != 2)
                            {
                                editButton.setVisibility(Button.VISIBLE);
                            }
                            else
                            {
                                editButton.setVisibility(Button.GONE);
                            }
                        }
                    }
                    
                    // The owner of the event gets no attend, save, calendar or interest actions
                    if(object.getAccountId() == SessionManager.getAccountId())
                    {
                        // Each view is changed only when its visibility differs, so repeated
                        // listener calls do not set the same state again.
                        if(eventBottomLinearLayout.getVisibility() == LinearLayout.VISIBLE)
                        {
                            eventBottomLinearLayout.setVisibility(LinearLayout.GONE);
                        }
                        
                        if(calendarImageButton.getVisibility() == ImageButton.VISIBLE)
                        {
                            calendarImageButton.setVisibility(ImageButton.GONE);
                        }
                        
                        if(interestImageButton.getVisibility() == ImageButton.VISIBLE)
                        {
                            interestImageButton.setVisibility(ImageButton.GONE);
                        }
                    }
                    else
                    {
                        // For other accounts the calendar and bottom bar show only for status 1
                        // with an end strictly after now; an event ending exactly at the current
                        // millisecond counts as ended, the same boundary the owner branch uses
                        // with its <= test.
                        DateTime endDate = new DateTime(object.getEndDate(), DateTimeZone.UTC);
                        
                        if(object.getStatus() == 1 && endDate.getMillis() > DateTime.now(DateTimeZone.UTC).getMillis())
                        {
                            if(calendarImageButton.getVisibility() != ImageButton.VISIBLE)
                            {
                                calendarImageButton.setVisibility(ImageButton.VISIBLE);
                            }
                            
                            if(eventBottomLinearLayout.getVisibility() != LinearLayout.VISIBLE)
                            {
                                eventBottomLinearLayout.setVisibility(LinearLayout.VISIBLE);
                            }
                        }
                        else
                        {
                            // Ended events and any status other than 1 hide the bar and calendar;
                            // the interest button is left to the interest listener in this branch.
                            eventBottomLinearLayout.setVisibility(LinearLayout.GONE);
                            
                            calendarImageButton.setVisibility(ImageButton.GONE);
                        }
                    }
                }
                else
                {
                    // No valid local row, for example before the first download or after a
                    // deletion: the event is requested from the server again and all actions stay
                    // hidden until a valid row arrives.
                    fetchEvent();

                    editButton.setVisibility(Button.GONE);

                    calendarImageButton.setVisibility(ImageButton.GONE);
                    
                    eventBottomLinearLayout.setVisibility(LinearLayout.GONE);

                    interestImageButton.setVisibility(ImageButton.GONE);
                }
            }
        };
    }

    /**
     * A valid interest row means the account has already answered, so the button hides. With no
     * row, the button shows only for a valid event owned by another account and stays hidden for
     * the owner or when the event itself is not valid.
     */
    private RealmObjectChangeListener<EventAccount> createInterestListener() 
    {
        return new RealmObjectChangeListener<EventAccount>() 
        {
            @Override
            public void onChange(EventAccount object, ObjectChangeSet changeSet) 
            {
                if(RealmObject.isValid(object))
                {
                    if(interestImageButton.getVisibility() == ImageButton.VISIBLE)
                    {
                        interestImageButton.setVisibility(ImageButton.GONE);
                    }
                }
                else
                {
                    if(RealmObject.isValid(event))
                    {
                        if(event.getAccountId() == SessionManager.getAccountId())
                        {
                            if(interestImageButton.getVisibility() == ImageButton.VISIBLE)
                            {
                                interestImageButton.setVisibility(ImageButton.GONE);
                            }
                        }
                        else
                        {
                            if(interestImageButton.getVisibility() != ImageButton.VISIBLE)
                            {
                                interestImageButton.setVisibility(ImageButton.VISIBLE);
                            }
                        }
                    }
                    else
                    {
                        // The event is not loaded or missing, so there is no owner to compare and
                        // the button stays hidden.
                        interestImageButton.setVisibility(ImageButton.GONE);
                    }
                }
            }
        };
    }
    
    @OnClick(R.id.activity_event_edit_button)
    public void onEditButtonClick(View view) 
    {
        // Opens the editor for this id; onActivityResult refreshes Realm when a result for
        // CreateEventActivity.CREATE_EVENT comes back.
        CreateEventActivity.startForEvent(this, eventId);
    }

    @OnClick(R.id.activity_event_image_button)
    public void onCalendarImageButtonClick(View view)
    {
        // The event listener makes this button visible only for a valid event of another account
        // with status 1 whose end is still ahead.
        AppUtils.addToCalendar(this, event);
    }

    @OnClick(R.id.activity_event_interest_image_button)
    public void onInterestedImageButtonClick(View view) 
    {
        // Both answers hide the button at once and send level 1 for interested or 0 for not
        // interested; cancelling the dialog sends nothing and leaves the button visible.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        
        alertDialog.setTitle(R.string.label_interested);
        
        alertDialog.setMessage(R.string.label_mark_as_interested_msg);
        
        alertDialog.setPositiveButton(R.string.label_interested, new DialogInterface.OnClickListener() 
            {	
                @Override
                public void onClick(DialogInterface dialog, int which) 
                {
                    interestImageButton.setVisibility(ImageButton.GONE);

                    markInterested(1);
                }

            });

        alertDialog.setNegativeButton(R.string.label_not_interested, new DialogInterface.OnClickListener() 
            {	
                @Override
                public void onClick(DialogInterface dialog, int which) 
                {
                    interestImageButton.setVisibility(ImageButton.GONE);

                    markInterested(0);
                }

            });

        alertDialog.setCancelable(true);

        alertDialog.show();
    }

    /**
     * Sends the chosen level to the server. On success a local EventAccount row for this event and
     * account is inserted, which fires the interest listener and keeps the button hidden; the
     * level itself is not written to the row. On failure the button is shown again so the choice
     * can be made once more.
     */
    private void markInterested(int level)
    {
        EventsService.addInterest(this, eventId, level, new ApiCallback<Void>()
            {		
                @Override
                public void onEventResponse(Response<Void> response) 
                {
                    realm.executeTransaction(new Realm.Transaction() 
                        {
                            @Override
                            public void execute(Realm realm) 
                            {
                                EventAccount interest = new EventAccount();
                                
                                // The row's id is the int hashCode of a string from
                                // AppUtils.generateId(); eventId and accountId are what the
                                // interest queries match on.
                                interest.setId(AppUtils.generateId().hashCode());
                                
                                interest.setEventId(eventId);
                                
                                interest.setAccountId(SessionManager.getAccountId());
                                
                                realm.insertOrUpdate(interest);
                            }
                        });
                }

                @Override
                public void onEventError(SentireApiException exception, Response<Void> response)
                {
                    if(response != null)
                    {
                        if(AppUtils.isNetworkAvailable(EventActivity.this))
                        {
                            logApiError(TAG, response, exception);
                        }
                    }

                    // Any failure, with or without a response, restores the button; the error is
                    // logged only when a response exists and the network is up.
                    interestImageButton.setVisibility(ImageButton.VISIBLE);
                }  
            });  		
    }

    @Override
    public void onBackPressed()
    {
        // When nothing is below this screen in its task, MainActivity is started before finishing
        // so going back lands in the app's main screen instead of leaving the app.
        if(isTaskRoot())
        {
            MainActivity.start(this);

            finish();
        }
        else
        {
            super.onBackPressed();
        }
    }

    @OnClick(R.id.toolbar_back_image_button)
    public void onBackImageButtonClick(View view)
    {
        // The toolbar back button finishes in both cases, opening MainActivity first only when
        // this screen is the task root.
        if(isTaskRoot())
        {
            MainActivity.start(this);
        }

        finish();
    }

    @OnClick(R.id.activity_event_attend_extended_button)
    public void onAttendButtonClick(View view)
    {
        // Attendance is read fresh from Realm on every click, and the label flips at once before
        // the server answers; the callbacks put the old label back when the request fails.
        Attendance attending = realm.where(Attendance.class)
            .equalTo("eventId", eventId)
            .equalTo("accountId", SessionManager.getAccountId())
            .findFirst();

        if(RealmObject.isValid(attending))
        {
            attendExtendedButton.setText(R.string.label_attend);

            removeAttendance();
        }
        else
        {
            attendExtendedButton.setText(R.string.label_attending);

            addAttendance();
        }
    }

    /**
     * Cancels both the pending attend and unattend calls first, so only the latest toggle's answer
     * can reach Realm and the label. On success the local Attendance row for this event and
     * account is deleted.
     */
    private void removeAttendance()
    {
        if(attendRequest != null)
        {
            attendRequest.cancel();
        }

        if(unattendRequest != null)
        {
            unattendRequest.cancel();
        }

        unattendRequest = EventsService.unattendEvent(this, eventId, new ApiCallback<Void>()
            {				
                @Override
                public void onEventResponse(Response<Void> response) 
                {
                    try
                    {
                        realm.executeTransaction(new Realm.Transaction()
                            {
                                    @Override	
                                    public void execute(Realm realm) 
                                    {
                                        Attendance attending = realm.where(Attendance.class)
                                                .equalTo("eventId", eventId)
                                                .equalTo("accountId", SessionManager.getAccountId())
                                                .findFirst();
                                        
                                        if(RealmObject.isValid(attending))
                                        {
                                            RealmObject.deleteFromRealm(attending);
                                        }
                                    }
                            });
                    }
                    catch(Exception e)
                    {
                        if(!TextUtils.isEmpty(e.getMessage()))
                        {
                            Log.e(TAG, e.getMessage());
                        }
                    }
                }

                @Override
                public void onEventError(SentireApiException exception, Response<Void> response) 
                {
                    // With a response while online, a 404 is treated as already removed and the
                    // local row is deleted, keeping the Attend label. Any other code, a missing
                    // response or no network restores the Attending label and logs the error.
                    if(response != null && AppUtils.isNetworkAvailable(EventActivity.this))
                    {
                        // Not found on the server: drop the local attendance as well
                        if (response.code() == 404) 
                        {
                            try 
                            {
                                realm.executeTransaction(new Realm.Transaction()
                                        {
                                            @Override	
                                            public void execute(Realm realm) 
                                            {
                                                Attendance attending = realm.where(Attendance.class)
                                                        .equalTo("eventId", eventId)
                                                        .equalTo("accountId", SessionManager.getAccountId())
                                                        .findFirst();
                                                
                                                if(RealmObject.isValid(attending))
                                                {
                                                    RealmObject.deleteFromRealm(attending);
                                                }
                                            }
                                    });
                            }
                            catch(Exception e)
                            {
                                if(!TextUtils.isEmpty(e.getMessage()))
                                {
                                    Log.e(TAG, e.getMessage());
                                }
                            }
                        } 
                        else 
                        {
                            attendExtendedButton.setText(R.string.label_attending);

                            logApiError(TAG, response, exception);
                        }
                    }
                    else
                    {
                        // This branch covers both a missing response and an offline device, so
                        // logApiError can receive a null response here.
                        attendExtendedButton.setText(R.string.label_attending);

                        logApiError(TAG, response, exception);
                    }
                }
            });
    }

    /**
     * Mirror of removeAttendance: cancels both pending calls, then asks the server to mark
     * attendance and stores the returned row.
     */
    private void addAttendance()
    {
        if(unattendRequest != null)
        {
            unattendRequest.cancel();
        }

        if(attendRequest != null)
        {
            attendRequest.cancel();
        }

        attendRequest = EventsService.attend(this, eventId, new ApiCallback<Attendance>() 
            {				
                @Override
                public void onEventResponse(Response<Attendance> response) 
                {
                    // The server's Attendance body is stored as is, so the next click finds it and
                    // offers unattend. An empty body leaves Realm unchanged while the label
                    // already reads Attending.
                    if(response.body() != null)
                    {
                        try
                        {
                            realm.executeTransaction(new Realm.Transaction() 
                                {
                                        @Override
                                        public void execute(Realm realm) 
                                        {
                                            realm.insertOrUpdate(response.body());
                                        }
                            });
                        }
                        catch(Exception e)
                        {
                            if(!TextUtils.isEmpty(e.getMessage()))
                            {
                                Log.e(TAG, e.getMessage());
                            }
                        }
                    }
                }

                @Override
                public void onEventError(SentireApiException exception, Response<Attendance> response)
                {
                    if(response != null)
                    {
                        if(AppUtils.isNetworkAvailable(EventActivity.this))
                        {
                            logApiError(TAG, response, exception);
                        }
                    }

                    // Every failure sets the label back to Attend; only a response received while
                    // online is logged.
                    attendExtendedButton.setText(R.string.label_attend);
                }
            });
    }

    /**
     * Same toggle pattern as attendance: the Saved row is read fresh, the label flips at once, and
     * the callbacks undo the label on failure.
     */
    @OnClick(R.id.activity_event_save_extended_button)
    public void onSaveButtonClick(View view)
    {
        Saved savedEvent = realm.where(Saved.class)
            .equalTo("eventId", eventId)
            .equalTo("accountId", SessionManager.getAccountId())
            .findFirst();

        if(RealmObject.isValid(savedEvent))
        {
            saveExtendedButton.setText(R.string.label_save);

            removeSave();
        }
        else
        {
            saveExtendedButton.setText(R.string.label_saved);

            addSave();
        }
    }

    /**
     * Cancels both pending save and unsave calls before saving, so a quick double tap leaves only
     * the newest request alive. A non-null body is stored as the local Saved row.
     */
    private void addSave()
    {
        if(unsaveRequest != null)
        {
            unsaveRequest.cancel();
        }

        if(saveRequest != null)
        {
            saveRequest.cancel();
        }

        saveRequest = EventsService.saveEvent(this, eventId, new ApiCallback<Saved>() 
            {				
                @Override
                public void onEventResponse(Response<Saved> response) 
                {
                    if(response.body() != null)
                    {
                        try
                        {
                            realm.executeTransaction(new Realm.Transaction() 
                                {
                                        @Override
                                        public void execute(Realm realm) 
                                        {
                                            realm.insertOrUpdate(response.body());
                                        }
                            });
                        }
                        catch(Exception e)
                        {
                            if(!TextUtils.isEmpty(e.getMessage()))
                            {
                                Log.e(TAG, e.getMessage());
                            }
                        }
                    }
                }

                @Override
                public void onEventError(SentireApiException exception, Response<Saved> response)
                {
                    if(response != null)
                    {
                        if(AppUtils.isNetworkAvailable(EventActivity.this))
                        {
                            logApiError(TAG, response, exception);
                        }
                    }

                    // Any failure restores the Save label; the error is logged only when there was
                    // a response and the network is up.
                    saveExtendedButton.setText(R.string.label_save);
                }
            });
    }

    /**
     * Cancels both pending calls, then asks the server to unsave; on success the local Saved row
     * for this event and account is deleted.
     */
    private void removeSave()
    {
        if(saveRequest != null)
        {
            saveRequest.cancel();
        }

        if(unsaveRequest != null)
        {
            unsaveRequest.cancel();
        }

        unsaveRequest = EventsService.unsaveEvent(this, eventId, new ApiCallback<Void>()
            {				
                @Override
                public void onEventResponse(Response<Void> response) 
                {
                    try
                    {
                        realm.executeTransaction(new Realm.Transaction()
                            {
                                    @Override	
                                    public void execute(Realm realm) 
                                    {
                                        Saved savedEvent = realm.where(Saved.class)
                                                .equalTo("eventId", eventId)
                                                .equalTo("accountId", SessionManager.getAccountId())
                                                .findFirst();
                                        
                                        if(RealmObject.isValid(savedEvent))
                                        {
                                            RealmObject.deleteFromRealm(savedEvent);
                                        }
                                    }
                            });
                    }
                    catch(Exception e)
                    {
                        if(!TextUtils.isEmpty(e.getMessage()))
                        {
                            Log.e(TAG, e.getMessage());
                        }
                    }
                }

                @Override
                public void onEventError(SentireApiException exception, Response<Void> response) 
                {
                    // Same outcome rules as removeAttendance: an online 404 deletes the local row
                    // and keeps the Save label, anything else restores Saved and logs.
                    if(response != null && AppUtils.isNetworkAvailable(EventActivity.this))
                    {
                        // Not found on the server: drop the local save as well
                        if (response.code() == 404) 
                        {
                            try 
                            {
                                realm.executeTransaction(new Realm.Transaction()
                                        {
                                            @Override	
                                            public void execute(Realm realm) 
                                            {
                                                Saved savedEvent = realm.where(Saved.class)
                                                        .equalTo("eventId", eventId)
                                                        .equalTo("accountId", SessionManager.getAccountId())
                                                        .findFirst();
                                                
                                                if(RealmObject.isValid(savedEvent))
                                                {
                                                    RealmObject.deleteFromRealm(savedEvent);
                                                }
                                            }
                                    });
                            }
                            catch(Exception e)
                            {
                                if(!TextUtils.isEmpty(e.getMessage()))
                                {
                                    Log.e(TAG, e.getMessage());
                                }
                            }
                        } 
                        else 
                        {
                            saveExtendedButton.setText(R.string.label_saved);

                            logApiError(TAG, response, exception);
                        }
                    }
                    else
                    {
                        saveExtendedButton.setText(R.string.label_saved);

                        logApiError(TAG, response, exception);
                    }
                }
            });
    }

    /**
     * Only one event fetch is in flight at a time; its answer arrives in this class's own
     * onEventResponse and onEventError.
     */
    private void fetchEvent() 
    {
        if(eventRequest != null) 
        {
            eventRequest.cancel();
        }

        eventRequest = EventsService.getEvent(this, eventId, this);
    }


    /**
     * Stores the fetched event, then clears this account's local Attendance and Saved rows when
     * the body lists none, so the next load reads state that matches the server. Button labels are
     * not changed here. An invalid event field is replaced by a new query, and the refresh spinner
     * stops whatever happened.
     */
    @Override
    public void onEventResponse(final Response<Event> response) 
    {
        if(response.body() != null) 
        {
            try
            {
                realm.executeTransaction(new Realm.Transaction() 
                    {
                            @Override
                            public void execute(Realm realm)
                            {
                                // insertOrUpdate writes the whole event graph; if the watched row
                                // already exists, the event listener fires with the new values.
                                realm.insertOrUpdate(response.body());


                                // A null or empty attending list is taken as the account not
                                // attending, so a stale local row is deleted; a non-empty list
                                // leaves local Attendance untouched.
                                if(response.body().getAttending() == null || response.body().getAttending().size() == 0)
                                {
                                    Attendance attending = realm.where(Attendance.class)
                                        .equalTo("eventId", eventId)
                                        .equalTo("accountId", SessionManager.getAccountId())
                                        .findFirst();

                                    if(RealmObject.isValid(attending))
                                    {
                                        RealmObject.deleteFromRealm(attending);
                                    }
                                }

                                if(response.body().getSaved() == null || response.body().getSaved().size() == 0)
                                {
                                    Saved savedEvent = realm.where(Saved.class)
                                        .equalTo("eventId", eventId)
                                        .equalTo("accountId", SessionManager.getAccountId())
                                        .findFirst();

                                    if(RealmObject.isValid(savedEvent))
                                    {
                                        RealmObject.deleteFromRealm(savedEvent);
                                    }
                                }
                            } 
                    });

                // The local event was missing before: query it again and reattach the listener
                if(!RealmObject.isValid(event)) 
                {
                    // The old object's listeners are removed, the row is queried again, and the
                    // same eventListener instance is attached to the new object, so onPause and
                    // onResume keep working with the object now held in the field.
                    RealmObject.removeAllChangeListeners(event);

                    event = realm.where(Event.class).equalTo("id", eventId).findFirstAsync();

                    RealmObject.addChangeListener(event, eventListener);

                    // The adapter still held the old object; it must receive the new one or it
                    // would keep rendering the invalid result.
                    adapter.setEvent(event);
                }
            }
            catch(Exception e)
            {
                Log.e(TAG, e.getMessage());

                AppUtils.logException(e);
            }
        }

        // Stops the pull-to-refresh spinner whether or not a body arrived or the write failed.
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Acts only on a response received while online: a 404 deletes the local event and closes the
     * screen, other codes are logged. With no response or no network nothing is changed except
     * stopping the spinner.
     */
    @Override
    public void onEventError(SentireApiException exception, final Response<Event> response) 
    {	
        if(response != null)
        {
            if(AppUtils.isNetworkAvailable(this))
            {
                // Not found on the server: delete the local copy and close the screen
                if(response.code() == 404) 
                {
                    realm.executeTransaction(new Realm.Transaction()
                        {
                            @Override	
                            public void execute(Realm realm) 
                            {
                                try 
                                {
                                    Event event = realm.where(Event.class).equalTo("id", eventId).findFirst();

                                    if(RealmObject.isValid(event))
                                    {
                                        RealmObject.deleteFromRealm(event);
                                    }
                                }
                                catch(Exception e)
                                {
                                    if(!TextUtils.isEmpty(e.getMessage()))
                                    {
                                        Log.e(TAG, e.getMessage());
                                    }
                                }
                                finally
                                {
                                    // finally makes the screen close even when the lookup or
                                    // delete throws; finish is called from inside the transaction.
                                    finish();
                                }
                            }
                        });
                }
                else
                {
                    logApiError(TAG, response, exception);
                }
            }
        }
        
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Refetches both the event and the interest; only the event callbacks stop the spinner.
     */
    @Override
    public void onRefresh() 
    {
        fetchEvent();

        fetchInterest();
    }

    /**
     * Fetches this account's interest for the event. A returned body is stored, firing the
     * interest listener, which hides the button. An online 404 deletes the matching local rows,
     * which lets the listener show the button again for a non-owner.
     */
    private void fetchInterest() 
    {
        if(interestRequest != null)
        {
            interestRequest.cancel();
        }

        interestRequest = EventsService.getInterest(this, eventId, new ApiCallback<EventAccount>() 
            {				
                    @Override
                    public void onEventResponse(Response<EventAccount> response)
                    {
                        if(response.body() != null)
                        {
                            try 
                            {
                                realm.executeTransaction(new Realm.Transaction() 
                                    { 
                                            @Override
                                            public void execute(Realm realm)
                                            {
                                                realm.insertOrUpdate(response.body());
                                            }
                                });
                            }
                            catch(Exception e)
                            {
                                if(!TextUtils.isEmpty(e.getMessage()))
                                {
                                    Log.e(TAG, e.getMessage());
                                }
                            }
                        }
                    }

                    @Override
                    public void onEventError(SentireApiException exception, Response<EventAccount> response) 
                    {	
                        if(response != null)
                        {
                            if(AppUtils.isNetworkAvailable(EventActivity.this))
                            {
                                if(response.code() == 404) 
                                {
                                    try 
                                    {
                                        realm.executeTransaction(new Realm.Transaction()
                                            {
                                                @Override	
                                                public void execute(Realm realm) 
                                                {
                                                    // findAll removes every matching row, so duplicates,
                                                    // for example several written by markInterested
                                                    // under different generated ids, are all cleared.
                                                    RealmResults<EventAccount> interest = realm.where(EventAccount.class)
                                                            .equalTo("eventId", eventId)
                                                            .equalTo("accountId", SessionManager.getAccountId())
                                                            .findAll();

                                                    if(interest != null && interest.isValid())
                                                    {
                                                        interest.deleteAllFromRealm();
                                                    }
                                                }
                                        });
                                    }
                                    catch(Exception e)
                                    {
                                        if(!TextUtils.isEmpty(e.getMessage()))
                                        {
                                            Log.e(TAG, e.getMessage());
                                        }
                                    }
                                }
                                else
                                {
                                    // Other codes are only logged; with no response or no network
                                    // the local interest rows are left as they are.
                                    logApiError(TAG, response, exception);
                                }
                            }
                        }
                    }
            });
    }

}
