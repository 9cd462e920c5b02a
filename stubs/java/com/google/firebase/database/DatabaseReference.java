// Stand-in for a Firebase Realtime Database reference: a path in the in-process tree of StubData.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.firebase.StubData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class DatabaseReference {
    /** Persistent value listeners and the path each one watches. */
    private static final Map<ValueEventListener, String> listeners = new LinkedHashMap<>();

    private final String path;

    DatabaseReference(String path) {
        this.path = path;
    }

    /**
     * Any string is joined as is, while Firebase throws on a path with ".", "#", "$", "[" or "]".
     */
    public DatabaseReference child(String pathString) {
        return new DatabaseReference(path + "/" + pathString);
    }

    /** A null value removes the node. */
    public void setValue(Object value) {
        write(Collections.singletonMap(path, value));
    }

    /** Each key is a path below this node; the other children stay. */
    public void updateChildren(Map<String, Object> update) {
        Map<String, Object> writes = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : update.entrySet()) {
            writes.put(path + "/" + e.getKey(), e.getValue());
        }
        write(writes);
    }

    /** Called with the current value now and again after every change of it. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        synchronized (StubData.class) {
            // Listeners are keyed by instance, so adding one listener on a second reference moves
            // it there, and removing it through any reference stops it; Firebase keeps each
            // registration on its own reference.
            listeners.put(listener, path);
            deliver(listener, read(path));
        }
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        synchronized (StubData.class) {
            deliver(listener, read(path));
        }
    }

    public void removeEventListener(ValueEventListener listener) {
        synchronized (StubData.class) {
            listeners.remove(listener);
        }
    }

    private static void write(Map<String, Object> writes) {
        synchronized (StubData.class) {
            Map<ValueEventListener, Object> before = new LinkedHashMap<>();
            for (Map.Entry<ValueEventListener, String> l : listeners.entrySet()) {
                before.put(l.getKey(), read(l.getValue()));
            }
            for (Map.Entry<String, Object> w : writes.entrySet()) {
                put(keys(w.getKey()), StubData.normalize(w.getValue()));
            }
            for (Map.Entry<ValueEventListener, String> l : listeners.entrySet()) {
                Object now = read(l.getValue());
                if (!Objects.equals(before.get(l.getKey()), now)) deliver(l.getKey(), now);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static void put(List<String> keys, Object value) {
        Map<String, Object> node = StubData.section("database");
        for (String key : keys.subList(0, keys.size() - 1)) {
            Object next = node.get(key);
            if (!(next instanceof Map)) node.put(key, next = new LinkedHashMap<String, Object>());
            node = (Map<String, Object>) next;
        }
        String last = keys.get(keys.size() - 1);
        if (value == null) node.remove(last);
        else node.put(last, value);
    }

    /** A copy of the value at the path; a node without values reads as null, as in Firebase. */
    private static Object read(String path) {
        Object value = StubData.section("database");
        for (String key : keys(path)) {
            // A List value is a leaf here, so a path into it reads null; Firebase stores arrays as
            // children keyed by index.
            value = value instanceof Map ? ((Map<?, ?>) value).get(key) : null;
        }
        return prune(value);
    }

    @SuppressWarnings("unchecked")
    private static Object prune(Object value) {
        if (!(value instanceof Map)) return value;
        Map<String, Object> copy = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet()) {
            Object child = prune(e.getValue());
            if (child != null) copy.put(e.getKey(), child);
        }
        return copy.isEmpty() ? null : copy;
    }

    private static List<String> keys(String path) {
        List<String> keys = new ArrayList<>();
        for (String key : path.split("/")) {
            if (!key.isEmpty()) keys.add(key);
        }
        return keys;
    }

    /** On the main thread, as Firebase calls its listeners. */
    private static void deliver(ValueEventListener listener, Object value) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onDataChange(new DataSnapshot(value)));
    }
}
