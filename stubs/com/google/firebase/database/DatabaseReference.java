// Stand-in for com.google.firebase.database.DatabaseReference of the Firebase Realtime Database
// client (firebase-database, not served here): a path into the in-memory tree of FirebaseDatabase.
// Writes apply at once and return finished tasks, as they do locally in the real client.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DatabaseReference extends Query {
    /** Characters of push keys, in ascending character order. */
    private static final String PUSH_CHARS =
            "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static long lastPushTime;
    private static long pushCount;

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        super(database, path, null, null);
    }

    public DatabaseReference child(String pathString) {
        List<String> childPath = new ArrayList<>(path);
        childPath.addAll(FirebaseDatabase.segments(pathString));
        return new DatabaseReference(database, childPath);
    }

    /**
     * A child at a new key: 8 characters of the time in milliseconds and 12 of a running count,
     * so keys sort in the order they were made.
     */
    public DatabaseReference push() {
        lastPushTime = Math.max(lastPushTime, System.currentTimeMillis());
        // The real client puts 12 random characters here, bumped by one within the same
        // millisecond, not a running count.
        String key = encode(lastPushTime, 8) + encode(++pushCount, 12);
        return child(key);
    }

    public String getKey() {
        return key();
    }

    public Task<Void> setValue(Object value) {
        database.write(Collections.singletonMap(path, value));
        return Tasks.forResult(null);
    }

    /** Writes each value at its key, which may be a path of several segments, in one go. */
    public Task<Void> updateChildren(Map<String, Object> update) {
        Map<List<String>, Object> values = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : update.entrySet()) {
            values.put(child(entry.getKey()).path, entry.getValue());
        }
        database.write(values);
        return Tasks.forResult(null);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    private static String encode(long value, int length) {
        char[] chars = new char[length];
        for (int i = length - 1; i >= 0; i--) {
            chars[i] = PUSH_CHARS.charAt((int) (value % 64));
            value /= 64;
        }
        return new String(chars);
    }
}
