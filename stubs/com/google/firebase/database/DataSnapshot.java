// Stand-in for com.google.firebase.database.DataSnapshot of the Firebase Realtime Database client
// (firebase-database, not served here): the data at a location (or a query's view of it) when an
// event was raised. It holds nodes of the in-memory tree, which are never changed after writing.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final String key;
    /** Null when nothing is there, a leaf, or a map of children in this snapshot's order. */
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public DataSnapshot child(String path) {
        List<String> childPath = FirebaseDatabase.segments(path);
        String childKey = childPath.isEmpty() ? key : childPath.get(childPath.size() - 1);
        return new DataSnapshot(childKey, FirebaseDatabase.nodeAt(value, childPath));
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                children.add(new DataSnapshot((String) entry.getKey(), entry.getValue()));
            }
        }
        return children;
    }

    public long getChildrenCount() {
        return value instanceof Map ? ((Map<?, ?>) value).size() : 0;
    }

    public String getKey() {
        return key;
    }

    /** A String, Long, Double or Boolean, a new Map of the children's values, or null. */
    public Object getValue() {
        return copy(value);
    }

    public <T> T getValue(Class<T> valueType) {
        // This only casts, where the real client also fills plain Java classes from the data.
        return valueType.cast(getValue());
    }

    private static Object copy(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        Map<String, Object> map = new HashMap<>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) node).entrySet()) {
            map.put((String) entry.getKey(), copy(entry.getValue()));
        }
        return map;
    }
}
