// Stand-in for Firestore's field value markers: serverTimestamp() is stored as the time of the write.
package com.google.firebase.firestore;

public final class FieldValue {
    private FieldValue() {
    }

    public static FieldValue serverTimestamp() {
        return new FieldValue();
    }
}
