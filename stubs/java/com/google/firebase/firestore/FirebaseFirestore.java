// Stand-in for Cloud Firestore: in-process collections of documents, loaded from firebase.data (see StubData).
package com.google.firebase.firestore;

public class FirebaseFirestore {
    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();

    public static FirebaseFirestore getInstance() {
        return INSTANCE;
    }

    /** Settings change nothing in the in-process store. */
    public void setFirestoreSettings(FirebaseFirestoreSettings settings) {
    }

    /** A leading or trailing "/" is ignored: "/log" is the collection "log". */
    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(collectionPath.replaceAll("^/+|/+$", ""));
    }
}
