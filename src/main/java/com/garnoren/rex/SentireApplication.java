/*
 * Performs process-wide startup in Application.onCreate: first the third-party SDKs, then the
 * encrypted Realm, then the stored session. When that session still has a valid access token, it
 * requests a sync and queues push registration if that has not been done yet. It also tags
 * analytics and crash reports with the account id. Notification channels are created last, on
 * Android O and above.
 */
package com.garnoren.rex;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import androidx.appcompat.app.AppCompatDelegate;

import butterknife.ButterKnife;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.android.libraries.places.api.Places;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.leakcanary.LeakCanary;
import com.garnoren.rex.services.gcm.RegistrationJobIntentService;
import com.garnoren.rex.services.sync.SyncAccountUtils;
import com.garnoren.rex.utils.AppUtils;
import com.garnoren.rex.utils.ListUtils;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;
import io.realm.Realm;

import java.util.List;

public class SentireApplication extends Application {

	private static final String logTag = SentireApplication.class.getSimpleName();

	static {
		// Runs once when the class loads, before any activity. It enables vector drawables from
		// resources and forces the app into night mode.
		AppCompatDelegate.setCompatVectorFromResourcesEnabled( true );
		AppCompatDelegate.setDefaultNightMode( AppCompatDelegate.MODE_NIGHT_YES );
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// LeakCanary's analyzer runs in its own process. Stop here so that process skips Places,
		// Firebase, Realm and session setup.
		if ( LeakCanary.isInAnalyzerProcess( this ) ) {
			return;
		}

		String apiKey = "YOUR_PLACES_API_KEY";
		Places.initialize( getApplicationContext(), apiKey );
		LeakCanary.install( SentireApplication.this );
		FirebaseApp.initializeApp( SentireApplication.this );

		if ( "dev".equals( "prod" ) ) {
			ButterKnife.setDebug( true );

			Fabric.with( this, new Crashlytics.Builder().core( new CrashlyticsCore.Builder().disabled( true ).build() ).build() );

		} else {
			// Crashlytics is attached as an enabled kit, with debuggable turned off.
			Fabric.with( new Fabric.Builder( this )
					.kits( new Kit[]{ new Crashlytics() } )
					.debuggable( false )
					.build() );
		}

		Fresco.initialize( SentireApplication.this );

		// Realm.init must run before initRealm, because initRealm builds a RealmConfiguration and
		// that fails without it.
		Realm.init( this );
		RealmInitializer.initRealm( this );

		// Loads the stored tokens into SessionManager before isLoggedIn is checked. Without this
		// call, isLoggedIn would always see an empty session in a fresh process.
		SessionManager.loadSession( this );
		if ( SessionManager.isLoggedIn() ) {
			SyncAccountUtils.requestSync( this );
			scheduleRegistration( this );
			FirebaseAnalytics.getInstance( this ).setUserId( String.valueOf( SessionManager.getAccountId() ) );
			Crashlytics.setUserIdentifier( String.valueOf( SessionManager.getAccountId() ) );
		}

		createNotificationChannels();
	}


	private void createNotificationChannels() {
		// NotificationChannel exists only from API 26, so on older versions no channels are
		// created.
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) {
			NotificationManager notificationManager = getSystemService( NotificationManager.class );
			if ( notificationManager != null ) {
				List<NotificationChannel> notificationChannels = ListUtils.newList();

				String name = getString( R.string.label_updates );
				// Channel ids are the literal strings passed as the first argument. Updates gets
				// default importance and no badge, while Recommendations and Reminders get high
				// importance and show a badge.
				NotificationChannel notificationChannel = new NotificationChannel( "Updates", name, NotificationManager.IMPORTANCE_DEFAULT );
				notificationChannel.setShowBadge( false );
				notificationChannels.add( notificationChannel );

				name = getString( R.string.label_recommendations );
				notificationChannel = new NotificationChannel( "Recommendations", name, NotificationManager.IMPORTANCE_HIGH );
				notificationChannel.setShowBadge( true );
				notificationChannels.add( notificationChannel );

				name = getString( R.string.label_reminders );
				notificationChannel = new NotificationChannel( "Reminders", name, NotificationManager.IMPORTANCE_HIGH );
				notificationChannel.setShowBadge( true );
				notificationChannels.add( notificationChannel );

				// A failure here is logged and reported but not rethrown, so app start still
				// completes.
				try {
					notificationManager.createNotificationChannels( notificationChannels );
				} catch ( Exception e ) {
					Log.e( logTag, e.getMessage() );
					AppUtils.reportException( e );
				}
			}
		}
	}

	/**
	 * Queues registration only while the stored flag is false or unset. It is public and static,
	 * so it can be called with any Context, not only during startup.
	 */
	public static void scheduleRegistration( Context context ) {
		if ( !AppPreferences.getGcmRegistered( context, false ) ) {
			RegistrationJobIntentService.enqueueRegistration( context );
		}
	}
}
