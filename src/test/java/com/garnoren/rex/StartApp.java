/*
 * When the signed-in mode is on, it seeds three evening events three days ahead under one account
 * and signs in a second account. It then runs the sync adapter and any queued recommendations work
 * by hand. It builds LauncherActivity, takes the activity that one started, builds that with the
 * same intent and makes it visible, and waits about two seconds. Finally it walks the shown view
 * tree for texts and draws the decor view into a PNG file.
 */
package com.garnoren.rex;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garnoren.rex.services.ShadowWorkJobScheduler;
import com.garnoren.rex.services.sync.SentireSyncAdapter;
import com.garnoren.rex.services.tasks.TaskGetRecommendationsJobIntentService;
import com.garnoren.rex.testing.Backend;
import com.garnoren.rex.ui.activities.LauncherActivity;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command, not part of the test run: boots the app under Robolectric from
 * LauncherActivity against the backend stand-in, prints the screen shown with its visible texts
 * and writes a screenshot to target/screenshots/. With -Drex.start.signedIn=true the app starts
 * signed in, after the sync Android would run for a signed-in start has fetched the recommended
 * events of another account from the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Backend.start();
        // Boolean.getBoolean reads a JVM system property, so without -Drex.start.signedIn=true the
        // app starts signed out.
        if (Boolean.getBoolean("rex.start.signedIn")) {
            Backend.TestAccount host = Backend.newAccount("Riverside Hall");
            // The day is midnight UTC three days from now. Event i runs from 18+i to 20+i hours,
            // so "Jazz night" is 18 to 20 and "Open mic" is 20 to 22.
            DateTime day = DateTime.now(DateTimeZone.UTC).plusDays(3).withTimeAtStartOfDay();
            String[] titles = {"Jazz night", "Board games", "Open mic"};
            for (int i = 0; i < titles.length; i++) {
                Backend.createEvent(host, titles[i], 1, day.plusHours(18 + i).toString(), day.plusHours(20 + i).toString());
            }
            Backend.signIn(app, Backend.newAccount("Sam"));
            // What Android's sync manager and job scheduler run after a signed-in start.
            new SentireSyncAdapter(app, true).onPerformSync(new Account("Sentire", "com.garnoren"), null, "com.garnoren.rex", null, null);
            // Any TaskGetRecommendationsJobIntentService work queued by now is run here. If none
            // was queued, runWork returns null and nothing runs.
            ShadowWorkJobScheduler.runWork(TaskGetRecommendationsJobIntentService.class);
        }

        Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // LauncherActivity is only used for the activity it starts. That intent's class is built
        // with the same intent and made visible, so its views are laid out with a real size before
        // they are drawn.
        Intent next = shadowOf(launcher).getNextStartedActivity();
        Activity shown = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                .setup().visible().get();
        long end = System.currentTimeMillis() + 2000;
        // The condition given to Backend.await only becomes true after 2000 ms, which gives
        // background loads time to fill the screen.
        Backend.await(() -> System.currentTimeMillis() > end);

        View root = shown.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        System.out.println("Screen: " + shown.getClass().getSimpleName());
        System.out.println("Texts:" + texts);

        // The bitmap takes the decor view's laid-out size. NATIVE graphics mode makes draw produce
        // real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screenshots/" + shown.getClass().getSimpleName() + ".png");
        // Creates target/screenshots under the working directory if it does not exist yet.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }

    private static void collectTexts(View view, StringBuilder texts) {
        // isShown is false when the view or any of its ancestors is not visible, so a hidden
        // subtree is skipped as a whole.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // An empty text falls back to the hint, so empty fields list their placeholder.
            // getHint may return null, which the check below allows for.
            if (text.length() == 0) {
                text = ((TextView) view).getHint();
            }
            if (text != null && text.length() > 0) {
                // Each text goes on its own indented line after the "Texts:" label.
                texts.append("\n  ").append(text);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
