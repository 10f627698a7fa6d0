/*
 * Holds the current account id, the account object, the access and refresh tokens and their UTC
 * expiry times in one private instance reached only through static methods. loadSession fills that
 * state from a JSON string in AppPreferences, and updateTokens and saveSession write it back.
 * Logout or a failed load clears both memory and the stored copy. The token getters return null
 * rather than an empty or expired token, and isLoggedIn depends only on the access token still
 * being valid.
 */
package com.garnoren.rex;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garnoren.rex.api.entities.Account;
import com.garnoren.rex.api.models.session.AuthToken;
import com.garnoren.rex.utils.AppUtils;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Period;
import org.joda.time.PeriodType;
import org.json.JSONException;
import org.json.JSONObject;

public final class SessionManager {

	private static final String logTag = "SessionManager";

	private static final SessionManager INSTANCE = new SessionManager();

	/**
	 * -1 marks no account; loadSession and clearSession also fall back to it.
	 */
	private long accountId = -1;
	private Account account;
	private String accessToken;
	private String refreshToken;
	private DateTime accessTokenExpiration;
	private DateTime refreshTokenExpiration;

	private SessionManager() {
	}

	public static void updateTokens( @NonNull Context context, @NonNull AuthToken token ) {
		// Expiry is the current UTC time plus the token's expiresIn seconds; for example,
		// expiresIn 3600 gives an expiry one hour after this call.
		INSTANCE.accessTokenExpiration = DateTime.now( DateTimeZone.UTC ).plusSeconds( (int) token.getExpiresIn() );
		INSTANCE.accessToken = token.getAccessToken();
		// A response without a refresh token keeps the current refresh token and its expiry, so
		// only the access token is replaced.
		if ( !TextUtils.isEmpty( token.getRefreshToken() ) ) {
			INSTANCE.refreshTokenExpiration = DateTime.now( DateTimeZone.UTC ).plusSeconds( (int) token.getRefreshTokenExpiresIn() );
			INSTANCE.refreshToken = token.getRefreshToken();
		}
		saveSession( context );
	}

	public static void loadSession( @NonNull Context context ) {
		try {
			String sessionJson = AppPreferences.getSentireSession( context, null );
			JSONObject session = new JSONObject( sessionJson );

			// An empty stored object means there is nothing to restore, and the in-memory fields
			// are left as they are.
			if ( session.length() == 0 ) {
				return;
			}

			INSTANCE.accountId = session.optLong( "account_id", -1 );
			INSTANCE.accessToken = session.optString( "access_token", null );
			INSTANCE.refreshToken = session.optString( "refresh_token", null );

			String accessTokenExpirationStr = session.optString( "access_token_expiration", null );
			String refreshTokenExpirationStr = session.optString( "refresh_token_expiration", null );

			if ( TextUtils.isEmpty( accessTokenExpirationStr ) ) {
				INSTANCE.accessTokenExpiration = null;
			} else {
				INSTANCE.accessTokenExpiration = DateTime.parse( accessTokenExpirationStr );
				// withZoneRetainFields keeps the parsed clock fields and relabels them as UTC.
				// Saved values come from UTC DateTimes, so for them the instant does not change.
				INSTANCE.accessTokenExpiration = INSTANCE.accessTokenExpiration.withZoneRetainFields( DateTimeZone.UTC );
			}

			if ( TextUtils.isEmpty( refreshTokenExpirationStr ) ) {
				INSTANCE.refreshTokenExpiration = null;
			} else {
				INSTANCE.refreshTokenExpiration = DateTime.parse( refreshTokenExpirationStr );
				INSTANCE.refreshTokenExpiration = INSTANCE.refreshTokenExpiration.withZoneRetainFields( DateTimeZone.UTC );
			}

		} catch ( Exception e ) {
			// Any failure while reading or parsing, such as an invalid date string, wipes memory
			// and deletes the stored session, so a corrupt entry is not read again on the next
			// launch.
			if ( !TextUtils.isEmpty( e.getMessage() ) ) {
				Log.e( logTag, e.getMessage() );
				AppUtils.reportException( e );
			}
			clearSession( context, true );
		}
	}

	private static void clearSession( @Nullable Context context, boolean clearPersisted ) {
		INSTANCE.accountId = -1;
		INSTANCE.account = null;

		INSTANCE.accessTokenExpiration = null;
		INSTANCE.accessToken = null;

		INSTANCE.refreshToken = null;
		INSTANCE.refreshTokenExpiration = null;

		if ( clearPersisted ) {
			AppPreferences.clearSentireSession( context );
		}
	}

	/**
	 * Writes every field, so the stored JSON always reflects the full in-memory state; a refresh
	 * token expiry that was never set is left out, and loads back as null.
	 */
	public static void saveSession( @NonNull Context context ) {
		try {
			JSONObject session = new JSONObject();

			session.put( "account_id", INSTANCE.accountId );
			session.put( "access_token", INSTANCE.accessToken );
			session.put( "refresh_token", INSTANCE.refreshToken );
			session.put( "access_token_expiration", INSTANCE.accessTokenExpiration.toString() );
			session.put( "refresh_token_expiration", INSTANCE.refreshTokenExpiration == null ? null : INSTANCE.refreshTokenExpiration.toString() );

			AppPreferences.setSentireSession( context, session.toString() );

		} catch ( JSONException e ) {
			Log.e( logTag, e.getMessage() );
		}
	}

	public static boolean isRefreshTokenExpired() {
		return TextUtils.isEmpty( INSTANCE.refreshToken ) || INSTANCE.refreshTokenExpiration == null || INSTANCE.refreshTokenExpiration.getMillis() < DateTime.now( DateTimeZone.UTC ).getMillis();
	}

	public static int getRefreshTokenDaysLeft() {
		if ( TextUtils.isEmpty( INSTANCE.refreshToken ) || INSTANCE.refreshTokenExpiration == null ) {
			return -1;
		}

		// Counts whole days from now to the expiry, truncated. For example, 36 hours left gives 1,
		// and an expiry 50 hours in the past gives -2.
		return new Period( DateTime.now( DateTimeZone.UTC ), INSTANCE.refreshTokenExpiration, PeriodType.days() ).getDays();
	}

	@Nullable
	public static Account getAccount() {
		return INSTANCE.account;
	}

	public static void setAccount( @Nullable Account account ) {
		INSTANCE.account = account;
		// A null account clears the object but keeps the previous accountId.
		if ( account != null ) {
			INSTANCE.accountId = account.getAccountId();
		}
	}

	public static long getAccountId() {
		return INSTANCE.accountId;
	}

	@Nullable
	public static String getAccessToken() {
		// Returns null for an empty or expired token, so callers never receive a stale value.
		return !TextUtils.isEmpty( INSTANCE.accessToken ) && !isAccessTokenExpired() ? INSTANCE.accessToken : null;
	}

	@Nullable
	public static String getRefreshToken() {
		return isRefreshTokenExpired() ? null : INSTANCE.refreshToken;
	}

	public static boolean isLoggedIn() {
		return !isAccessTokenExpired();
	}

	private static boolean isAccessTokenExpired() {
		// Treats an empty token or an unknown expiry as expired. A token stays valid up to and
		// including its exact expiry millisecond.
		return TextUtils.isEmpty( INSTANCE.accessToken ) || INSTANCE.accessTokenExpiration == null || INSTANCE.accessTokenExpiration.getMillis() < DateTime.now( DateTimeZone.UTC ).getMillis();
	}

	public static void logout( @Nullable Context context ) {
		clearSession( context, true );
	}

	public static DateTime getAccessTokenExpiration() {
		return INSTANCE.accessTokenExpiration;
	}
}
