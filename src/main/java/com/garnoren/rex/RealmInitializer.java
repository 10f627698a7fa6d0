/*
 * Sets Realm's default configuration from a file name and a 64-byte encryption key that are
 * created once and kept in AppPreferences, so each launch reopens the same encrypted file. Any
 * exception during setup is logged and reported. It is then followed by deleting the realm files
 * of the current default configuration, if one is set.
 */
package com.garnoren.rex;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.garnoren.rex.utils.AppUtils;

import io.realm.DynamicRealm;
import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmMigration;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.UUID;

public class RealmInitializer {

	private static final String logTag = "RealmInitializer";

	private RealmInitializer() {
	}

	private static String generateRealmFileName() {
		return "realm_sentire_" + UUID.randomUUID().toString();
	}

	/**
	 * Synchronized so that two concurrent first calls cannot each generate and store a different
	 * file name or key.
	 */
	public static synchronized void initRealm( Context context ) {
		try {
			String realmFileName = AppPreferences.getRealmFileName( context, null );
			if ( TextUtils.isEmpty( realmFileName ) ) {
				realmFileName = generateRealmFileName();
				AppPreferences.setRealmFileName( context, realmFileName );
			}

			byte[] key;
			String encryptionKey = AppPreferences.getRealmEncryptionKey( context, null );

			if ( TextUtils.isEmpty( encryptionKey ) ) {
				key = new byte[ 64 ];
				new SecureRandom().nextBytes( key );
				// ISO-8859-1 maps each byte value from 0 to 255 to exactly one char and back.
				// Reading the stored string in the else branch therefore yields the same 64 bytes.
				AppPreferences.setRealmEncryptionKey( context, new String( key, StandardCharsets.ISO_8859_1 ) );

			} else {
				key = encryptionKey.getBytes( StandardCharsets.ISO_8859_1 );
			}

			// Realm Migration
			RealmMigration migration = createMigration();

			RealmConfiguration realmConfiguration = new RealmConfiguration.Builder()
					.schemaVersion( 1 )
					.encryptionKey( key )
					.name( realmFileName )
					.compactOnLaunch()
					.migration( migration )
					.build();

			Realm.setDefaultConfiguration( realmConfiguration );

		} catch ( Exception e ) {
			if ( !TextUtils.isEmpty( e.getMessage() ) ) {
				Log.e( logTag, e.getMessage() );
				AppUtils.reportException( e );
			}
			if ( Realm.getDefaultConfiguration() != null ) {
				Realm.deleteRealm( Realm.getDefaultConfiguration() );
			}
		}
	}

	private static RealmMigration createMigration() {
		return new RealmMigration() {
			@Override
			public void migrate( DynamicRealm realm, long oldVersion, long newVersion ) {
				realm.getSchema();
			}
		};
	}
}
