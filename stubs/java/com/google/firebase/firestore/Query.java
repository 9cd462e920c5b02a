// Stand-in for a Firestore query: the documents of one collection in stored order, up to a limit.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.StubData;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Query {
    final String collection;
    private final long limit;

    Query(String collection, long limit) {
        this.collection = collection;
        this.limit = limit;
    }

    public Query limit(long limit) {
        // Unchecked here. Firestore rejects a limit below 1.
        return new Query(collection, limit);
    }

    /** Complete at once; its listeners run on the main thread. */
    @SuppressWarnings("unchecked")
    public Task<QuerySnapshot> get() {
        List<QueryDocumentSnapshot> result = new ArrayList<>();
        synchronized (StubData.class) {
            // Insertion order here. Firestore orders documents by id.
            for (Map.Entry<String, Object> doc : documents(collection).entrySet()) {
                if (result.size() >= limit) break;
                result.add(new QueryDocumentSnapshot(doc.getKey(), (Map<String, Object>) StubData.normalize(doc.getValue())));
            }
        }
        return Tasks.forResult(new QuerySnapshot(result));
    }

    /** The stored documents of a collection by id. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> documents(String collection) {
        return (Map<String, Object>) StubData.section("firestore").computeIfAbsent(collection, k -> new LinkedHashMap<String, Object>());
    }
}
