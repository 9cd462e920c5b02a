// Stand-in for a Firestore document snapshot: a copy of the document's fields.
package com.google.firebase.firestore;

import com.google.gson.Gson;

import java.util.Map;

public class DocumentSnapshot {
    private final String id;
    private final Map<String, Object> data;

    DocumentSnapshot(String id, Map<String, Object> data) {
        this.id = id;
        this.data = data;
    }

    public String getId() {
        return id;
    }

    /** The fields, or null when the document does not exist. */
    public Map<String, Object> getData() {
        return data;
    }

    public Object get(String field) {
        return data == null ? null : data.get(field);
    }

    /** A new valueType whose fields are filled from the fields of the same name. */
    public <T> T toObject(Class<T> valueType) {
        Gson gson = new Gson();
        // Uses Gson field names, not Firestore's bean mapping.
        return data == null ? null : gson.fromJson(gson.toJsonTree(data), valueType);
    }
}
