/*
 * Drives the event editor end to end under Robolectric against the test backend. Before each test
 * a host account is created and signed in, and the test clicks through the screens, building each
 * started activity from the intent the previous screen launched. A child screen's result goes back
 * to its parent through answer, which pairs the parent's next pending for-result request with the
 * child's result code and intent, so the child must have set its result first. Checks read the
 * event both from the backend over HTTP (onBackend) and from the default Realm (stored).
 */
package com.garnoren.rex.ui.activities.events;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.garnoren.rex.R;
import com.garnoren.rex.api.event.Event;
import com.garnoren.rex.api.models.upload.EventRecord;
import com.garnoren.rex.services.ShadowWorkJobScheduler;
import com.garnoren.rex.services.tasks.TaskQueueFileUploadJobService;
import com.garnoren.rex.services.tasks.TaskUploadFilesJobIntentService;
import com.garnoren.rex.testing.Backend;
import com.garnoren.rex.ui.activities.main.MainActivity;
import com.garnoren.rex.ui.activities.main.SettingsFragment;
import com.garnoren.rex.ui.activities.tools.SquareImageCropperActivity;
import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import io.realm.Realm;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Creating, publishing, editing and cancelling an event as its host. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWorkJobScheduler.class)
public class CreateEventActivityTest {

    private Application app;
    /**
     * The account every backend read here authenticates with; it also owns the events that
     * eventOfHost creates.
     */
    private Backend.TestAccount host;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        host = Backend.newAccount("Host");
        Backend.signIn(app, host);
        // Called before each test, so the upload work that runWork runs later comes from the
        // current test.
        ShadowWorkJobScheduler.clear();
    }

    private JsonObject onBackend(long id) {
        // Backend.call returns an array whose second element is the response body as a string; it
        // must parse as a JSON object, or getAsJsonObject throws.
        return new JsonParser().parse((String) Backend.call("GET", "v1/events/" + id, host.accessToken, null)[1]).getAsJsonObject();
    }

    private static Event stored(long id) {
        try (Realm realm = Realm.getDefaultInstance()) {
            Event event = realm.where(Event.class).equalTo("id", id).findFirst();
            // copyFromRealm detaches the event so it stays readable after try-with-resources
            // closes the Realm; a missing row gives null, so callers such as
            // stored(id).getLocationName() assume the event was already saved.
            return event == null ? null : realm.copyFromRealm(event);
        }
    }

    /** Answers the screen's latest request with what the started activity (already run by the test) set. */
    private static void answer(Activity screen, Activity started) {
        // Taking the request removes it from the shadow's queue, so each pending request is
        // answered once; with nothing pending the request is null and the next line throws.
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        shadowOf(screen).receiveResult(request.intent, shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
    }

    private static Intent peekRequest(Activity screen) {
        // Unlike answer, peek leaves the request queued, so answer can still consume it after the
        // child screen is built from the intent.
        return shadowOf(screen).peekNextStartedActivityForResult().intent;
    }

    /**
     * Jobs 16, 17, 59, 60: Settings' "Create event", the form typed in, the place chosen, a picture
     * picked and cropped, saved and published; the event screen opens and the picture is uploaded.
     */
    @Test
    public void newEventFromSettingsIsPublishedWithItsPicture() throws Exception {
        // setup takes the main screen through create, start and resume, so its fragments are
        // attached before the loop below looks for the settings one.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView items = null;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SettingsFragment) {
                items = ((SettingsFragment) fragment).settingsListView;
            }
        }
        // Position 1 of the settings list is the entry that starts the editor; performItemClick
        // needs that row's view, built here from the adapter, plus its position and id.
        items.performItemClick(items.getAdapter().getView(1, null, items), 1, items.getItemIdAtPosition(1));
        CreateEventActivity form = Robolectric.buildActivity(CreateEventActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();

        form.titleEditText.setText("Beach cleanup");
        form.detailsEditText.setText("Bags provided");
        form.findViewById(R.id.categoryInnerRelativeLayout).performClick();
        // The category tap opens a list dialog, and its first entry, at position 0, is picked.
        ListView categories = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        categories.performItemClick(categories.getAdapter().getView(0, null, categories), 0, 0);
        form.tagAutoCompleteTextView.setText("Comm");
        // Suggestions arrive from the backend asynchronously, so the test waits until the adapter
        // holds exactly one match for the prefix "Comm".
        Backend.await(() -> form.tagAutoCompleteTextView.getAdapter().getCount() == 1);
        // The tap on the one suggestion left.
        ListView suggestions = new ListView(form);
        suggestions.setAdapter(form.tagAutoCompleteTextView.getAdapter());
        // The throwaway ListView gives the listener a parent whose adapter is the suggestion
        // adapter, so position 0 resolves to the single suggestion when the listener is called
        // directly.
        form.tagAutoCompleteTextView.getOnItemClickListener().onItemClick(suggestions, null, 0, 0);
        assertEquals(1, form.tagChipGroup.getChildCount());

        // The place, typed into the Places screen: a beach in Honolulu.
        form.findViewById(R.id.locationInnerRelativeLayout).performClick();
        // Built from the form's request without consuming it, so answer can match the request
        // later.
        AutocompleteActivity places = Robolectric.buildActivity(AutocompleteActivity.class, peekRequest(form)).setup().get();
        View fields = places.getWindow().getDecorView();
        ((EditText) fields.findViewWithTag("name")).setText("Ala Moana Beach");
        ((EditText) fields.findViewWithTag("address")).setText("1201 Ala Moana Blvd");
        ((EditText) fields.findViewWithTag("latitude")).setText("21.29");
        ((EditText) fields.findViewWithTag("longitude")).setText("-157.85");
        // Select sets the places screen's result, which answer then hands to the form.
        fields.findViewWithTag("select").performClick();
        answer(form, places);
        assertEquals("Ala Moana Beach", form.locationNameTextView.getText().toString());
        Event draft = ReflectionHelpers.getField(form, "event");
        // The form's private draft is read by reflection; its time zone is filled in
        // asynchronously after the place is chosen, so the test polls for it instead of asserting
        // at once.
        Backend.await(() -> "Pacific/Honolulu".equals(draft.getTimeZone()));

        // The picture: picked, then cropped on the cropper screen.
        File picked = new File(app.getCacheDir(), "beach.png");
        // Writes a real 300 by 200 PNG for the cropper to decode; the image is not square.
        ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "png", picked);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        form.findViewById(R.id.changeEventPhotoImageView).performClick();
        Intent picker = shadowOf(form).getNextStartedActivityForResult().intent;
        // Consumes the picker request and answers it with RESULT_OK and the file's URI as the
        // chosen picture, which leads the form to start the cropper.
        shadowOf(form).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        SquareImageCropperActivity cropper = Robolectric.buildActivity(SquareImageCropperActivity.class, peekRequest(form)).setup().get();
        // Done is tapped only after the crop view reports a crop, which it does once the image has
        // loaded.
        Backend.await(() -> cropper.imageCropperView.getCropInfo().crop() != null);
        cropper.findViewById(R.id.doneButton).performClick();
        // The cropper finishes asynchronously, so its result is handed to the form only after
        // isFinishing turns true.
        Backend.await(cropper::isFinishing);
        answer(form, cropper);

        form.saveButton.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Save asks for confirmation, and the positive button confirms it; the form finishes only
        // once saving is done, so the checks below wait for that.
        Backend.await(form::isFinishing);

        Intent eventScreen = shadowOf(form).getNextStartedActivity();
        assertEquals(EventActivity.class.getName(), eventScreen.getComponent().getClassName());
        // The new event's id comes from the arg_event_id extra; -1 would mean the extra is
        // missing.
        long id = eventScreen.getLongExtra("arg_event_id", -1);
        JsonObject created = onBackend(id);
        assertEquals("Beach cleanup", created.get("title").getAsString());
        // Status 1 is the value the other tests pass when they create published events.
        assertEquals(1, created.get("status").getAsInt());
        assertEquals("Pacific/Honolulu", created.get("time_zone").getAsString());
        // Checking Realm as well shows the saved event was written to the local store and not only
        // sent to the backend.
        assertEquals("Ala Moana Beach", stored(id).getLocationName());

        // The upload: the dispatcher's job records it, the upload worker sends and commits it.
        Intent job = shadowOf(app).getNextStartedService();
        // Other services may start before it, so started services are drained until the upload
        // dispatcher's intent turns up.
        while (!TaskQueueFileUploadJobService.class.getName().equals(job.getComponent().getClassName())) {
            job = shadowOf(app).getNextStartedService();
        }
        // The dispatcher is run by hand with its own intent; it records the upload, and runWork
        // below then executes the worker that sends it.
        Robolectric.buildService(TaskQueueFileUploadJobService.class, job).create().startCommand(0, 1);
        ShadowWorkJobScheduler.runWork(TaskUploadFilesJobIntentService.class);
        Backend.await(() -> onBackend(id).getAsJsonArray("media").size() == 1);
        // Both sides are polled because the upload and the local commit finish asynchronously,
        // each ending with exactly one picture.
        Backend.await(() -> stored(id).getMedia().size() == 1);

        // A picture for another account's event (the backend refuses it: 403) and one whose file is
        // gone are dropped from the queue, not kept for ever. The first one's long name is queued
        // cut to 100 characters.
        File other = new File(app.getCacheDir(), "other" + "-".repeat(200) + ".png");
        ImageIO.write(new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB), "png", other);
        DateTime start = DateTime.now(DateTimeZone.UTC).plusDays(2);
        // Another account's published event two days out, which this host does not own.
        long othersEvent = Backend.createEvent(Backend.newAccount("Other"), "Not mine", 1, start.toString(), start.plusHours(1).toString()).get("id").getAsLong();
        TaskQueueFileUploadJobService.enqueueUpload(app, othersEvent, 1, Uri.fromFile(other));
        // gone.png is never written, so this record points at a file that does not exist.
        TaskQueueFileUploadJobService.enqueueUpload(app, id, 1, Uri.fromFile(new File(app.getCacheDir(), "gone.png")));
        // Drains every started service and runs each dispatcher intent among them, so both uploads
        // are recorded before they are counted.
        for (Intent queued; (queued = shadowOf(app).getNextStartedService()) != null; ) {
            if (TaskQueueFileUploadJobService.class.getName().equals(queued.getComponent().getClassName())) {
                Robolectric.buildService(TaskQueueFileUploadJobService.class, queued).create().startCommand(0, 1);
            }
        }
        // Exactly two records, so none is left over from the committed upload above.
        assertEquals(2, records());
        ShadowWorkJobScheduler.runWork(TaskUploadFilesJobIntentService.class);
        // The worker ends with an empty queue: the refused record and the missing-file record are
        // removed instead of staying queued for a retry.
        Backend.await(() -> records() == 0);
    }

    /**
     * Counts every queued upload record in the default Realm, for any event.
     */
    private static long records() {
        try (Realm realm = Realm.getDefaultInstance()) {
            return realm.where(EventRecord.class).findAll().size();
        }
    }

    /** Opens the editor of the host's event from its event screen's Edit button. */
    private CreateEventActivity openEditor(EventActivity screen) {
        // Polled because the Edit button shows only after the event screen's asynchronous load.
        Backend.await(() -> screen.editButton.getVisibility() == View.VISIBLE);
        screen.editButton.performClick();
        // Built from the screen's still-queued request, so a test can later answer the screen with
        // the editor's result.
        return Robolectric.buildActivity(CreateEventActivity.class, peekRequest(screen)).setup().get();
    }

    private long eventOfHost(String title, int status) {
        DateTime start = DateTime.now(DateTimeZone.UTC).plusDays(2);
        // Start is two days from now in UTC and the end two hours later; the status goes to the
        // backend unchanged, 0 for the draft test and 1 for the cancel test.
        return Backend.createEvent(host, title, status, start.toString(), start.plusHours(2).toString()).get("id").getAsLong();
    }

    /** Job 16: a draft is published from its editor, then edited and saved. */
    @Test
    public void draftIsPublishedThenEditedAndSaved() {
        long id = eventOfHost("Quiz draft", 0);
        EventActivity screen = Robolectric.buildActivity(EventActivity.class, EventActivity.createIntent(app, id)).setup().get();
        CreateEventActivity form = openEditor(screen);

        form.publishButton.performClick();
        // Publishing keeps the editor open; the cancel button shows once the publish has gone
        // through, and only then is the status checked.
        Backend.await(() -> form.cancelButton.getVisibility() == View.VISIBLE);
        assertEquals(1, onBackend(id).get("status").getAsInt());

        form.titleEditText.setText("Pub quiz");
        form.saveButton.performClick();
        Backend.await(form::isFinishing);
        // Save ends with RESULT_OK, which answer hands back to the event screen below.
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        assertEquals("Pub quiz", onBackend(id).get("title").getAsString());
        assertEquals("Pub quiz", stored(id).getTitle());
        // Consumes the event screen's edit request with the editor's result, so the screen's
        // result handling runs with RESULT_OK.
        answer(screen, form);
    }

    /** Job 16: a published event is cancelled from its editor. */
    @Test
    public void publishedEventIsCancelled() {
        long id = eventOfHost("Picnic", 1);
        CreateEventActivity form = openEditor(Robolectric.buildActivity(EventActivity.class, EventActivity.createIntent(app, id)).setup().get());

        form.cancelButton.performClick();
        // The cancel button hiding marks the end of the cancel; after it the backend and Realm
        // both report status 4, and the save button is hidden too.
        Backend.await(() -> form.cancelButton.getVisibility() == View.GONE);

        assertEquals(4, onBackend(id).get("status").getAsInt());
        assertEquals(4, stored(id).getStatus());
        assertEquals(View.GONE, form.saveButton.getVisibility());
    }
}
