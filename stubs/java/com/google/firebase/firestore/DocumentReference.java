// Stand-in for a Firestore document of the in-process store.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.StubData;

import java.util.Map;

public class DocumentReference {
    private final String collection;
    private final String id;

    DocumentReference(String collection, String id) {
        this.collection = collection;
        this.id = id;
    }

    /** Complete at once; a missing document gives a snapshot without data. */
    @SuppressWarnings("unchecked")
    public Task<DocumentSnapshot> get() {
        Map<String, Object> data;
        synchronized (StubData.class) {
            data = (Map<String, Object>) StubData.normalize(Query.documents(collection).get(id));
        }
        return Tasks.forResult(new DocumentSnapshot(id, data));
    }
}
