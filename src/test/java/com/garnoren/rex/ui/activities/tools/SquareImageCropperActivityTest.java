/*
 * Checks the square image cropper end to end under Robolectric: it writes a 400×300 PNG to the app
 * cache and starts the activity with that file's Uri under "arg_uri". It waits for the crop to be
 * ready, presses Done and waits for the activity to finish, then expects RESULT_OK with a Uri to a
 * new file of the same 400×300 size.
 */
package com.garnoren.rex.ui.activities.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.garnoren.rex.R;
import com.garnoren.rex.RealmInitializer;
import com.garnoren.rex.testing.Backend;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import io.realm.Realm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SquareImageCropperActivityTest {

    /** Job 62: the picked picture, loaded at half size, is cropped and saved as a new file. */
    @Test
    public void doneSavesTheCropAndAnswersItsUri() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Realm.init(app);
        RealmInitializer.initRealm(app);
        File source = new File(app.getCacheDir(), "picked.png");
        // An all-black 400×300 image; only its size matters, and the two final assertions check
        // that size.
        ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "png", source);

        Intent intent = new Intent(app, SquareImageCropperActivity.class).putExtra("arg_uri", Uri.fromFile(source));
        // setup() takes the activity through create, start and resume, so the layout and
        // doneButton exist afterwards.
        ActivityController<SquareImageCropperActivity> controller = Robolectric.buildActivity(SquareImageCropperActivity.class, intent).setup();
        SquareImageCropperActivity activity = controller.get();
        // Waits until the cropper view reports a crop, so the click below cannot come before the
        // picture has been loaded.
        Backend.await(() -> activity.imageCropperView.getCropInfo().crop() != null);

        activity.findViewById(R.id.doneButton).performClick();
        // Saving ends by finishing the activity, so isFinishing turning true marks the point where
        // the result can be read.
        Backend.await(activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Uri cropped = shadowOf(activity).getResultIntent().getData();
        File file = new File(cropped.getPath());
        // The crop must be written to a separate file; an answer that pointed back at the picked
        // file would fail here.
        assertTrue(file.exists() && !file.equals(source));
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // Only the image size is read; no pixels are decoded.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), bounds);
        // The saved image keeps the full 400×300 size of the picked picture.
        assertEquals(400, bounds.outWidth);
        assertEquals(300, bounds.outHeight);
    }
}
