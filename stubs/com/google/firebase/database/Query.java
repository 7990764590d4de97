// Stand-in for com.google.firebase.database.Query of the Firebase Realtime Database client
// (firebase-database, not served here): a location in the in-memory tree of FirebaseDatabase,
// optionally ordered by a child's value and limited to its first children.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class Query {
    final FirebaseDatabase database;
    final List<String> path;
    /** Path of the child whose value orders the children, or null for key order. */
    private final String orderByChild;
    /** How many of the first children the query keeps, or null for all. */
    private final Integer limit;

    Query(FirebaseDatabase database, List<String> path, String orderByChild, Integer limit) {
        this.database = database;
        this.path = path;
        this.orderByChild = orderByChild;
        this.limit = limit;
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.addValueEventListener(this, listener);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.addListenerForSingleValueEvent(this, listener);
    }

    public void removeEventListener(ValueEventListener listener) {
        database.removeEventListener(this, listener);
    }

    /** The whole tree is always in memory, so there is nothing more to keep. */
    public void keepSynced(boolean keepSynced) {
    }

    public Query orderByChild(String path) {
        return new Query(database, this.path, path, limit);
    }

    /**
     * Unlike the Firebase client, which throws for a limit below one or when a limit is already
     * set, this stub takes any limit and replaces the earlier one.
     */
    public Query limitToFirst(int limit) {
        return new Query(database, path, orderByChild, limit);
    }

    /** The last segment of the path, or null at the root. */
    String key() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    boolean isDefault() {
        return orderByChild == null && limit == null;
    }

    boolean sameSpec(Query other) {
        return Objects.equals(orderByChild, other.orderByChild) && Objects.equals(limit, other.limit);
    }

    /**
     * The data this query sees in the tree under root: the node at its location, or, for an
     * ordered or limited query over children, those children in query order (children that share
     * a value stay in key order) cut to the limit.
     */
    @SuppressWarnings("unchecked")
    Object view(Object root) {
        Object node = FirebaseDatabase.nodeAt(root, path);
        if (isDefault() || !(node instanceof Map)) {
            return node;
        }
        List<Map.Entry<String, Object>> children =
                new ArrayList<>(((Map<String, Object>) node).entrySet());
        if (orderByChild != null) {
            List<String> childPath = FirebaseDatabase.segments(orderByChild);
            children.sort((a, b) -> compareValues(FirebaseDatabase.nodeAt(a.getValue(), childPath),
                    FirebaseDatabase.nodeAt(b.getValue(), childPath)));
        }
        Map<String, Object> view = new LinkedHashMap<>();
        for (Map.Entry<String, Object> child : children) {
            if (limit != null && view.size() == limit) {
                break;
            }
            view.put(child.getKey(), child.getValue());
        }
        return view.isEmpty() ? null : view;
    }

    /** Database value order: missing, then false, true, numbers, strings and last nodes. */
    private static int compareValues(Object a, Object b) {
        int rankA = rank(a);
        int rankB = rank(b);
        if (rankA != rankB) {
            return Integer.compare(rankA, rankB);
        }
        if (a instanceof Boolean) {
            return Boolean.compare((Boolean) a, (Boolean) b);
        }
        if (a instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof String) {
            return ((String) a).compareTo((String) b);
        }
        return 0;
    }

    private static int rank(Object value) {
        if (value == null) {
            return 0;
        }
        if (value instanceof Boolean) {
            return 1;
        }
        if (value instanceof Number) {
            return 2;
        }
        if (value instanceof String) {
            return 3;
        }
        return 4;
    }
}
