// Stand-in helper with no Firebase counterpart: the content of the database and Firestore stand-ins.
package com.google.firebase;

import com.google.firebase.firestore.FieldValue;
import com.google.gson.Gson;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class StubData {
    private static String source;
    private static Map<String, Object> root;

    private StubData() {
    }

    /**
     * A section ("database" or "firestore") of the JSON file named by the system property
     * firebase.data (none: empty). It is read at first use, and again when the property names
     * another file, so each test can seed its own. Callers lock on StubData.class.
     */
    @SuppressWarnings("unchecked")
    public static synchronized Map<String, Object> section(String name) {
        String file = System.getProperty("firebase.data", "");
        if (root == null || !file.equals(source)) {
            source = file;
            root = new LinkedHashMap<>();
            if (!file.isEmpty()) {
                try (Reader in = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
                    root = (Map<String, Object>) normalize(new Gson().fromJson(in, Map.class));
                } catch (IOException e) {
                    throw new IllegalStateException("firebase.data: " + file, e);
                }
            }
        }
        return (Map<String, Object>) root.computeIfAbsent(name, k -> new LinkedHashMap<String, Object>());
    }

    /**
     * A deep copy in stored form: whole numbers as Long, other numbers as Double (as Firebase
     * returns them), and FieldValue.serverTimestamp() as the time of the write.
     */
    public static Object normalize(Object value) {
        if (value instanceof Map) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                map.put(String.valueOf(e.getKey()), normalize(e.getValue()));
            }
            return map;
        }
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object o : (List<?>) value) {
                list.add(normalize(o));
            }
            return list;
        }
        if (value instanceof Double || value instanceof Float) {
            double d = ((Number) value).doubleValue();
            // Gson reads every JSON number as Double, so 3.0 is stored as 3L. Firestore itself
            // would return a written 3.0 as Double.
            return d == (long) d ? (Object) (long) d : (Object) d;
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        return value instanceof FieldValue ? new Date() : value;
    }
}
