/*
 * Builds one shared Gson instance when the class loads and hands it out through getGson. Only
 * fields marked @Expose are serialized, and fields declared on RealmObject itself are skipped.
 * Date, DateTime and Event use their own adapters, and parsing is lenient.
 */
package com.garnoren.rex;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.garnoren.rex.api.json.DateJsonAdapter;
import com.garnoren.rex.api.json.DateTimeJsonAdapter;
import com.garnoren.rex.api.json.EventJsonSerializer;
import com.garnoren.rex.api.event.Event;

import io.realm.RealmObject;

import org.joda.time.DateTime;

import java.util.Date;

public class GsonProvider {

	private static final GsonProvider INSTANCE = new GsonProvider();

	private Gson gson;
	private GsonProvider() {
		gson = new GsonBuilder()
				.excludeFieldsWithoutExposeAnnotation()
				.setExclusionStrategies( new ExclusionStrategy() {
					@Override
					public boolean shouldSkipField( FieldAttributes f ) {
						// Compares the declaring class exactly, so fields declared in RealmObject
						// subclasses are still included.
						return f.getDeclaringClass().equals( RealmObject.class );
					}

					@Override
					public boolean shouldSkipClass( Class<?> clazz ) {
						return false;
					}
				})
				.registerTypeAdapter( Date.class, new DateJsonAdapter() )
				.registerTypeAdapter( DateTime.class, new DateTimeJsonAdapter() )
				.registerTypeAdapter( Event.class, new EventJsonSerializer() )
				.setLenient()
				.create();
	}

	public static Gson getGson() {
		return INSTANCE.gson;
	}
}
