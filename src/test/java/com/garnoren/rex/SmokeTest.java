package com.garnoren.rex;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import org.robolectric.RuntimeEnvironment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SmokeTest {
	@Test
	public void roundTrip() {
		Context c = RuntimeEnvironment.getApplication();
		AppPreferences.setSentireSession(c, "{\"a\":1}");
		assertEquals("{\"a\":1}", AppPreferences.getSentireSession(c, null));
	}
}
