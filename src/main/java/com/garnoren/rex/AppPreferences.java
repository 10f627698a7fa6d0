/*
 * Gives the rest of the app typed static getters and setters over two key-value stores, each bound
 * to one fixed key constant. The realm encryption key, installation id and session string go
 * through SecurePreferences. The realm file name, flags, sync timestamps and dialog counter go
 * through PlainPreferences. Sync timestamps are written as the Joda DateTime string form and
 * parsed back on read, so a missing or empty entry comes back as null. Nothing is cached here, so
 * each read goes to its store, and every call needs a Context.
 */
package com.garnoren.rex;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garnoren.rex.utils.preferences.PlainPreferences;
import com.garnoren.rex.utils.preferences.SecurePreferences;

import org.joda.time.DateTime;

public final class AppPreferences {

	private static final String logTag = "AppPreferences";

	/**
	 * Reads and writes use these key strings exactly as written, so renaming one leaves values
	 * already stored under the old name unreachable.
	 */
	private static final String PREF_REALM_ENCRYPTION               = "pref_secure_realm_encryption";
	private static final String PREF_REALM_FILE_NAME                = "pref_realm_file_name";
	private static final String PREF_INSTALLATION_ID                = "pref_secure_app_installation_id";
	private static final String PREF_SENTIRE_SESSION                = "pref_secure_sentire_session";
	private static final String PREF_GCM_REGISTERED                 = "pref_gcm_registered";
	private static final String PREF_REC_LAST_SYNC                  = "pref_last_rec_sync";
	private static final String PREF_LAST_SAVED_EVENTS_SYNC         = "pref_last_saved_events_sync";
	private static final String PREF_LAST_ATT_EVENTS_SYNC           = "pref_last_att_events_sync";
	private static final String PREF_LAST_FOL_ACC_EVENTS_SYNC       = "pref_last_fol_acc_events_sync";
	private static final String PREF_LAST_PAST_EVENTS_SYNC          = "pref_last_past_events_sync";
	private static final String PREF_MUTE_NOTIFICATIONS             = "pref_mute_notifications";
	private static final String PREF_INTERESTS_DIALOG_FIRED         = "pref_interests_dialog_shown";

	@Nullable
	public static String getRealmEncryptionKey( @NonNull Context context, @Nullable String defValue ) {
		// Returns defValue when nothing is stored. RealmInitializer passes null and treats a null
		// or empty result as the signal to create and store a new key.
		return SecurePreferences.getSecure( context, PREF_REALM_ENCRYPTION, defValue );
	}

	public static void setRealmEncryptionKey( @NonNull Context context, @Nullable String value ) {
		SecurePreferences.putSecure( context, PREF_REALM_ENCRYPTION, value );
	}

	@Nullable
	public static String getRealmFileName( @NonNull Context context, @Nullable String defValue ) {
		return PlainPreferences.getString( context, PREF_REALM_FILE_NAME, defValue );
	}

	public static void setRealmFileName( @NonNull Context context, @Nullable String value ) {
		PlainPreferences.putString( context, PREF_REALM_FILE_NAME, value );
	}

	@Nullable
	public static String getAppInstallationId( @NonNull Context context, @Nullable String defValue ) {
		return SecurePreferences.getSecure( context, PREF_INSTALLATION_ID, defValue );
	}

	public static void setAppInstallationId( @NonNull Context context, @Nullable String value ) {
		SecurePreferences.putSecure( context, PREF_INSTALLATION_ID, value );
	}

	@Nullable
	public static String getSentireSession( @NonNull Context context, @Nullable String defValue ) {
		return SecurePreferences.getSecure( context, PREF_SENTIRE_SESSION, defValue );
	}

	public static void setSentireSession( @NonNull Context context, @Nullable String value ) {
		SecurePreferences.putSecure( context, PREF_SENTIRE_SESSION, value );
	}

	public static void clearSentireSession( @NonNull Context context ) {
		// Removes only the session entry and leaves the other secure entries in place, unlike
		// clearAllPrefs.
		SecurePreferences.remove2( context, PREF_SENTIRE_SESSION );
	}

	public static boolean getGcmRegistered( @NonNull Context context, boolean defValue ) {
		// Falls back to the caller's default. SentireApplication.scheduleRegistration passes
		// false, so an unset flag counts as not registered and triggers registration.
		return PlainPreferences.getBoolean( context, PREF_GCM_REGISTERED, defValue );
	}

	public static void setGcmRegistered( @NonNull Context context, boolean value ) {
		PlainPreferences.putBoolean( context, PREF_GCM_REGISTERED, value );
	}

	public static void clearAllPrefs( @NonNull Context context ) {
		// Wipes both stores, including the realm key and file name. Once those read back empty,
		// the next RealmInitializer.initRealm generates a fresh name and key instead of reopening
		// the existing file.
		SecurePreferences.clearAll( context );
		PlainPreferences.clear( context );
	}

	public static void setLastRecSync( @NonNull Context context, @NonNull DateTime value ) {
		// Stored through toString, the ISO-8601 form that Joda's String constructor also accepts,
		// so the value round-trips with its offset.
		PlainPreferences.putString( context, PREF_REC_LAST_SYNC, value.toString() );
	}

	@Nullable
	public static DateTime getLastRecSync( @NonNull Context context ) {
		String dateStr = PlainPreferences.getString( context, PREF_REC_LAST_SYNC, null );
		// Covers both a key that was never written, which gives the null default, and an empty
		// string. A non-empty string that is not a valid ISO date makes the DateTime constructor
		// throw IllegalArgumentException, and nothing here catches it.
		if ( TextUtils.isEmpty( dateStr ) ) {
			return null;
		}
		return new DateTime( dateStr );
	}

	public static void setLastSavedEventsSync( @NonNull Context context, @NonNull DateTime value ) {
		PlainPreferences.putString( context, PREF_LAST_SAVED_EVENTS_SYNC, value.toString() );
	}

	@Nullable
	public static DateTime getLastSavedEventsSync( @NonNull Context context ) {
		String dateStr = PlainPreferences.getString( context, PREF_LAST_SAVED_EVENTS_SYNC, null );
		if ( TextUtils.isEmpty( dateStr ) ) {
			return null;
		}
		return new DateTime( dateStr );
	}

	public static void setLastAttEventsSync( @NonNull Context context, @NonNull DateTime value ) {
		PlainPreferences.putString( context, PREF_LAST_ATT_EVENTS_SYNC, value.toString() );
	}

	@Nullable
	public static DateTime getLastAttEventsSync( @NonNull Context context ) {
		String dateStr = PlainPreferences.getString( context, PREF_LAST_ATT_EVENTS_SYNC, null );
		if ( TextUtils.isEmpty( dateStr ) ) {
			return null;
		}
		return new DateTime( dateStr );
	}

	public static void setLastFolAccEventsSync( @NonNull Context context, @NonNull DateTime value ) {
		PlainPreferences.putString( context, PREF_LAST_FOL_ACC_EVENTS_SYNC, value.toString() );
	}

	@Nullable
	public static DateTime getLastFolAccEventsSync( @NonNull Context context ) {
		String dateStr = PlainPreferences.getString( context, PREF_LAST_FOL_ACC_EVENTS_SYNC, null );
		if ( TextUtils.isEmpty( dateStr ) ) {
			return null;
		}
		return new DateTime( dateStr );
	}

	public static void setLastPastEventsSync( @NonNull Context context, @NonNull DateTime value ) {
		PlainPreferences.putString( context, PREF_LAST_PAST_EVENTS_SYNC, value.toString() );
	}

	@Nullable
	public static DateTime getLastPastEventsSync( @NonNull Context context ) {
		String dateStr = PlainPreferences.getString( context, PREF_LAST_PAST_EVENTS_SYNC, null );
		if ( TextUtils.isEmpty( dateStr ) ) {
			return null;
		}
		return new DateTime( dateStr );
	}

	public static boolean getMuteNotifications( @NonNull Context context, boolean defValue ) {
		// Nothing counts as muted unless a caller stored true or passes true as the default.
		return PlainPreferences.getBoolean( context, PREF_MUTE_NOTIFICATIONS, defValue );
	}

	public static void setMuteNotifications( @NonNull Context context, boolean value ) {
		PlainPreferences.putBoolean( context, PREF_MUTE_NOTIFICATIONS, value );
	}

	/**
	 * Holds an int rather than a boolean and defaults to 0 when it was never set, so callers can
	 * keep a count or state number under this key.
	 */
	public static int getInterestsDialogShown( @NonNull Context context ) {
		return PlainPreferences.getInt( context, PREF_INTERESTS_DIALOG_FIRED, 0 );
	}

	public static void setInterestsDialogShown( @NonNull Context context, int shown ) {
		PlainPreferences.putInt( context, PREF_INTERESTS_DIALOG_FIRED, shown );
	}

}
