// Stand-in for com.google.firebase.database.FirebaseDatabase of the Firebase Realtime Database
// client (firebase-database, not served here; the server is not reached either): one in-memory
// tree for the process. Nodes are immutable once written (a write copies the maps along its path),
// so snapshots share them. After each write every value listener whose view has changed hears the
// new view on the main looper, as the real client raises its events.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.SortedMap;
import java.util.TreeMap;

public class FirebaseDatabase {
    /**
     * Child key order: keys that read as 32-bit integers first, by value, then the others as
     * strings.
     */
    static final Comparator<String> KEY_ORDER = (a, b) -> {
        Integer intA = intKey(a);
        Integer intB = intKey(b);
        if (intA != null && intB != null) {
            return Integer.compare(intA, intB);
        }
        if (intA != null) {
            return -1;
        }
        if (intB != null) {
            return 1;
        }
        return a.compareTo(b);
    };

    private static final FirebaseDatabase instance = new FirebaseDatabase();

    /** The root node: null (empty), a leaf or a sorted map of child nodes. */
    private Object root;
    private final List<Registration> registrations = new ArrayList<>();

    private FirebaseDatabase() {
    }

    public static FirebaseDatabase getInstance() {
        return instance;
    }

    /** Nothing is kept on the device, so there is nothing to turn on. */
    public void setPersistenceEnabled(boolean isEnabled) {
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, segments(path));
    }

    /** Splits a path on '/', leaving out empty segments. */
    static List<String> segments(String path) {
        // Keys are not checked here; the real client throws on '.', '#', '$', '[' or ']' in a
        // path.
        List<String> segments = new ArrayList<>(Arrays.asList(path.split("/")));
        segments.removeIf(String::isEmpty);
        return segments;
    }

    static Object nodeAt(Object node, List<String> path) {
        for (String key : path) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return node;
    }

    /** Writes each value (null removes) at its path, then raises the events the writes cause. */
    void write(Map<List<String>, Object> values) {
        for (Map.Entry<List<String>, Object> entry : values.entrySet()) {
            root = put(root, entry.getKey(), 0, normalize(entry.getValue()));
        }
        for (Registration registration : new ArrayList<>(registrations)) {
            Object view = registration.query.view(root);
            if (!Objects.equals(view, registration.view)) {
                registration.view = view;
                deliver(registration, view);
            }
        }
    }

    void addValueEventListener(Query query, ValueEventListener listener) {
        Registration registration = new Registration(query, listener);
        registration.view = query.view(root);
        registrations.add(registration);
        deliver(registration, registration.view);
    }

    /** Answers the current view once. */
    void addListenerForSingleValueEvent(Query query, ValueEventListener listener) {
        Object view = query.view(root);
        new Handler(Looper.getMainLooper()).post(
                () -> listener.onDataChange(new DataSnapshot(query.key(), view)));
    }

    /**
     * Removes the listener from the registrations at the query's location: from every one there
     * when the query is a plain reference, else from the ones made with the same query.
     */
    void removeEventListener(Query query, ValueEventListener listener) {
        for (Registration registration : new ArrayList<>(registrations)) {
            if (registration.listener.equals(listener)
                    && registration.query.path.equals(query.path)
                    && (query.isDefault() || registration.query.sameSpec(query))) {
                registration.active = false;
                registrations.remove(registration);
            }
        }
    }

    private static void deliver(Registration registration, Object view) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (registration.active) {
                registration.listener.onDataChange(
                        new DataSnapshot(registration.query.key(), view));
            }
        });
    }

    /** Returns a copy of node with value at path[index..]; an emptied map becomes null. */
    @SuppressWarnings("unchecked")
    private static Object put(Object node, List<String> path, int index, Object value) {
        if (index == path.size()) {
            return value;
        }
        TreeMap<String, Object> children = node instanceof Map
                ? new TreeMap<>((SortedMap<String, Object>) node)
                : new TreeMap<>(KEY_ORDER);
        String key = path.get(index);
        Object child = put(children.get(key), path, index + 1, value);
        if (child == null) {
            children.remove(key);
        } else {
            children.put(key, child);
        }
        return children.isEmpty() ? null : children;
    }

    /**
     * Turns a written value into a node: String, Boolean, Long and Double leaves; other whole
     * numbers as Long, other numbers as Double; maps and lists (keyed by index) as sorted maps
     * without null or empty children.
     */
    private static Object normalize(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean
                || value instanceof Long || value instanceof Double) {
            return value;
        }
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        TreeMap<String, Object> children = new TreeMap<>(KEY_ORDER);
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                Object child = normalize(entry.getValue());
                if (child != null) {
                    children.put(String.valueOf(entry.getKey()), child);
                }
            }
        } else if (value instanceof List) {
            List<?> list = (List<?>) value;
            for (int i = 0; i < list.size(); i++) {
                Object child = normalize(list.get(i));
                if (child != null) {
                    children.put(String.valueOf(i), child);
                }
            }
        } else {
            // The real client serializes plain Java objects by their getters and public fields;
            // this stub throws instead.
            throw new IllegalArgumentException(
                    "Cannot store a value of type " + value.getClass().getName());
        }
        return children.isEmpty() ? null : children;
    }

    private static Integer intKey(String key) {
        try {
            int value = Integer.parseInt(key);
            return String.valueOf(value).equals(key) ? value : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static final class Registration {
        final Query query;
        final ValueEventListener listener;
        /** The view last handed to the listener. */
        Object view;
        boolean active = true;

        Registration(Query query, ValueEventListener listener) {
            this.query = query;
            this.listener = listener;
        }
    }
}
