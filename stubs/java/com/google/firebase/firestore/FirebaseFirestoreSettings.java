// Stand-in for Firestore's settings; the in-process store has none.
package com.google.firebase.firestore;

public class FirebaseFirestoreSettings {
    public static class Builder {
        public FirebaseFirestoreSettings build() {
            return new FirebaseFirestoreSettings();
        }
    }
}
