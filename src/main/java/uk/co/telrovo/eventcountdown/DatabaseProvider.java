/*
 * Lazily creates one shared FirebaseDatabase with on-disk persistence turned on, so every later
 * caller of getDatabase gets that same configured instance.
 */
package uk.co.telrovo.eventcountdown;

import com.google.firebase.database.FirebaseDatabase;

@SuppressWarnings("ALL")
public abstract class DatabaseProvider {
	private static FirebaseDatabase database;


	public static FirebaseDatabase getDatabase() {
		if (database == null) {
			database = FirebaseDatabase.getInstance();
			database.setPersistenceEnabled(true);
		}
		return database;
	}

}
