package com.garnoren.rex.testing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.garnoren.rex.R;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * Test support for driving screens as a user would: type into a field, tap, and follow the
 * screen that the app starts next.
 */
public final class Screens {

    private Screens() {
    }

    public static void type(Activity activity, int editTextId, String text) {
        ((EditText) activity.findViewById(editTextId)).setText(text);
    }

    public static void tap(Activity activity, int viewId) {
        activity.findViewById(viewId).performClick();
    }

    /** Waits (idling the main looper) until the activity starts another screen, and answers its Intent. */
    public static Intent awaitNextStarted(Activity activity) {
        Intent[] next = new Intent[1];
        Backend.await(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Waits for the next screen, checks its class and opens it. */
    public static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent intent = awaitNextStarted(from);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** The text of the snackbar the screen shows, waiting for it. */
    public static String awaitSnackbarText(Activity activity) {
        Backend.await(() -> activity.findViewById(R.id.snackbar_text) != null);
        TextView text = activity.findViewById(R.id.snackbar_text);
        assertNotNull(text);
        return text.getText().toString();
    }

    /**
     * The texts of the snackbars the screen shows from now on, taken as each is added: a snackbar
     * may come and go between two looks.
     */
    public static List<String> recordSnackbarTexts(Activity activity) {
        List<String> shown = new ArrayList<>();
        ((ViewGroup) activity.findViewById(R.id.coordinatorLayout)).setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                TextView text = child.findViewById(R.id.snackbar_text);
                if (text != null) {
                    shown.add(text.getText().toString());
                }
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
        return shown;
    }
}
