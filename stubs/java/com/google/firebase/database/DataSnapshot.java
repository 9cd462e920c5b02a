// Stand-in for a Firebase Realtime Database snapshot: the value a listener gets.
package com.google.firebase.database;

public class DataSnapshot {
    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    /** A Map for a node with children, else a Long, Double, String or Boolean; null if absent. */
    public Object getValue() {
        return value;
    }
}
