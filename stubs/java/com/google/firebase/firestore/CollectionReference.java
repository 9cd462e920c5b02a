// Stand-in for a Firestore collection of the in-process store.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.StubData;

import java.util.Map;
import java.util.UUID;

public class CollectionReference extends Query {
    CollectionReference(String collection) {
        super(collection, Long.MAX_VALUE);
    }

    public DocumentReference document(String documentPath) {
        return new DocumentReference(collection, documentPath);
    }

    /** Stores the fields as a new document with a random 20-character id. */
    public Task<DocumentReference> add(Map<String, Object> data) {
        String id = UUID.randomUUID().toString().replace("-", "").substring(0, 20);
        synchronized (StubData.class) {
            documents(collection).put(id, StubData.normalize(data));
        }
        return Tasks.forResult(document(id));
    }
}
