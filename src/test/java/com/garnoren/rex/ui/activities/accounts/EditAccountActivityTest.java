/*
 * Drives the edit-account hub through three flows against the test backend. Robolectric does not
 * run the activities the hub starts, so each test builds every child screen from the intent the
 * hub started and hands the child's result back with receiveResult. The password flow chains
 * verify and change. The photo flow chains the chooser, the cropper and a queued upload job. The
 * removal flow calls the private menu handler through reflection. Backend.await polls until
 * asynchronous work has landed, and photoCount reads the stored account's media from Realm.
 */
package com.garnoren.rex.ui.activities.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.MenuItem;
import android.widget.EditText;

import com.garnoren.rex.R;
import com.garnoren.rex.api.entities.Account;
import com.garnoren.rex.services.ShadowWorkJobScheduler;
import com.garnoren.rex.services.tasks.TaskQueueFileUploadJobService;
import com.garnoren.rex.services.tasks.TaskUploadFilesJobIntentService;
import com.garnoren.rex.testing.Backend;
import com.garnoren.rex.testing.Screens;
import com.garnoren.rex.ui.activities.tools.SquareImageCropperActivity;
import com.google.gson.JsonParser;

import io.realm.Realm;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Method;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;


/**
 * The edit-account hub: the password goes through VerifyPasswordActivity and ChangePasswordActivity
 * and ends in the backend with "account updated" shown; a new profile photo goes through the
 * picker, the cropper and the upload chain; the profile photo is removed on the backend.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EditAccountActivityTest {

    @Test
    public void changesThePasswordAfterVerifyingIt() {
        Application app = RuntimeEnvironment.getApplication();
        Backend.TestAccount account = Backend.newAccount("Robin");
        Backend.signIn(app, account);
        EditAccountActivity activity = Robolectric.buildActivity(EditAccountActivity.class,
                EditAccountActivity.newIntent(app)).setup().get();
        // Snackbar texts are recorded from here on and kept in the order they were shown, so the
        // first entry is the first message the flow produced.
        List<String> snackbars = Screens.recordSnackbarTexts(activity);

        activity.findViewById(R.id.passwordEditText).performClick();
        // Building the verify screen from the very intent the hub started gives it whatever extras
        // the hub put there.
        ShadowActivity.IntentForResult verifyStart = shadowOf(activity).getNextStartedActivityForResult();
        VerifyPasswordActivity verify = Robolectric.buildActivity(VerifyPasswordActivity.class, verifyStart.intent).setup().get();
        ((EditText) verify.findViewById(R.id.passwordEditText)).setText(account.password);
        verify.findViewById(R.id.nextFab).performClick();
        // Verification waits on a backend reply, so its result code is only read once the screen
        // has finished itself.
        Backend.await(verify::isFinishing);
        // The verify screen's own result code and data are returned to the hub, which is then
        // expected to start ChangePasswordActivity for a result.
        shadowOf(activity).receiveResult(verifyStart.intent, shadowOf(verify).getResultCode(), shadowOf(verify).getResultIntent());

        ShadowActivity.IntentForResult changeStart = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ChangePasswordActivity.class.getName(), changeStart.intent.getComponent().getClassName());
        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class, changeStart.intent).setup().get();
        ((EditText) change.findViewById(R.id.newPasswordEditText)).setText("sherwood-42");
        ((EditText) change.findViewById(R.id.confirmPasswordEditText)).setText("sherwood-42");
        // Both fields hold the same new password, so the change screen sends it instead of
        // reporting a mismatch.
        change.findViewById(R.id.doneFab).performClick();
        Backend.await(change::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(change).getResultCode());
        // Only RESULT_OK is handed back, with an empty intent, and that result is what leads the
        // hub to show its updated message.
        shadowOf(activity).receiveResult(changeStart.intent, Activity.RESULT_OK, new Intent());

        // The snackbar appears asynchronously after the result, so the test polls until at least
        // one text is recorded.
        Backend.await(() -> !snackbars.isEmpty());
        assertEquals(app.getString(R.string.label_account_updated), snackbars.get(0));
        // Backend.call returns an array whose element 0 is the status and element 1 the body, as
        // these tests read it. A 200 from a login with the new password shows the change reached
        // the backend and not just the screen.
        assertEquals(200, Backend.call("POST", "v1/accounts/login", null,
                "{\"email\":\"" + account.email + "\",\"password\":\"sherwood-42\"}")[0]);
    }

    @Test
    public void changesTheProfilePhotoThroughPickerCropAndUpload() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Backend.TestAccount account = Backend.newAccount("Robin");
        Backend.signIn(app, account);
        // The permission is granted up front, so the click on the change-photo button leads
        // straight to the chooser intent the test expects next.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        File picked = new File(app.getCacheDir(), "picked.png");
        // A real 320 by 240 PNG is written to the cache, so the cropper has an actual file to
        // decode from the picked URI.
        ImageIO.write(new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB), "png", picked);

        EditAccountActivity activity = Robolectric.buildActivity(EditAccountActivity.class,
                EditAccountActivity.newIntent(app)).setup().get();
        // A filled name field means the account info has loaded before the photo button is used.
        Backend.await(() -> activity.nameEditText.getText().length() > 0);
        activity.findViewById(R.id.changePhotoButton).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        // The picker is wrapped in a chooser, so the started intent's action is ACTION_CHOOSER,
        // not the pick action itself.
        assertEquals(Intent.ACTION_CHOOSER, pick.intent.getAction());
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        ShadowActivity.IntentForResult cropStart = shadowOf(activity).getNextStartedActivityForResult();
        SquareImageCropperActivity crop = Robolectric.buildActivity(SquareImageCropperActivity.class, cropStart.intent).setup().get();
        // Done is only clicked once the cropper reports a crop, which appears after the image has
        // loaded.
        Backend.await(() -> crop.imageCropperView.getCropInfo().crop() != null);
        crop.findViewById(R.id.doneButton).performClick();
        Backend.await(crop::isFinishing);
        shadowOf(activity).receiveResult(cropStart.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        // The hub closes with OK as soon as the crop comes back. The upload has not run yet and
        // goes on as queued work.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        // The queued upload runs as the job dispatcher and the job scheduler would start it; once
        // committed, the account is refreshed into the store.
        Intent[] job = new Intent[1];
        // A lambda cannot assign to a local variable, so a one-element array captures the started
        // service intent while the await polls for it.
        Backend.await(() -> (job[0] = shadowOf(app).getNextStartedService()) != null);
        // The queue service is created and given one start command with flags 0 and start id 1, as
        // the job dispatcher would start it.
        Robolectric.buildService(TaskQueueFileUploadJobService.class, job[0]).create().startCommand(0, 1);
        // Runs the work queued for the file-upload intent service, which nothing else would start
        // under Robolectric.
        ShadowWorkJobScheduler.runWork(TaskUploadFilesJobIntentService.class);
        // One photo in the store shows the account was refreshed after the upload, and the backend
        // info below confirms one media entry.
        Backend.await(() -> photoCount(account) == 1);
        String info = (String) Backend.call("GET", "v1/accounts/info", account.accessToken, null)[1];
        assertEquals(1, new JsonParser().parse(info).getAsJsonObject().getAsJsonArray("media").size());
    }

    @Test
    public void removesTheProfilePhoto() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Backend.TestAccount account = Backend.newAccount("Robin");
        Backend.signIn(app, account);
        // The account gets a picture on the backend before the hub opens, so the hub has a photo
        // to remove.
        Backend.givePicture(app, 0, account.id);

        EditAccountActivity activity = Robolectric.buildActivity(EditAccountActivity.class,
                EditAccountActivity.newIntent(app)).setup().get();
        // The hub stores the account info, photo included, before the photo menu offers Remove.
        Backend.await(() -> photoCount(account) == 1);

        // The photo menu handler is private, so it is reached through reflection. Renaming it or
        // changing its parameter type makes getDeclaredMethod throw NoSuchMethodException.
        Method menu = EditAccountActivity.class.getDeclaredMethod("handlePhotoMenuItem", MenuItem.class);
        menu.setAccessible(true);
        // A fake item carrying action_remove stands in for choosing Remove in the photo menu.
        menu.invoke(activity, new RoboMenuItem(R.id.action_remove));
        // The removal waits on the backend, and the hub finishes only after it.
        Backend.await(activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String info = (String) Backend.call("GET", "v1/accounts/info", account.accessToken, null)[1];
        // An empty media array on the backend shows the photo was removed there, not only in the
        // store.
        assertEquals(0, new JsonParser().parse(info).getAsJsonObject().getAsJsonArray("media").size());
    }

    /**
     * Returns 0 while the account is not stored yet or has no media list, so an await on it keeps
     * polling instead of throwing. The Realm instance is closed before the count is returned.
     */
    private static int photoCount(Backend.TestAccount account) {
        try (Realm realm = Realm.getDefaultInstance()) {
            Account stored = realm.where(Account.class).equalTo("id", account.id).findFirst();
            return stored == null || stored.getMedia() == null ? 0 : stored.getMedia().size();
        }
    }
}
