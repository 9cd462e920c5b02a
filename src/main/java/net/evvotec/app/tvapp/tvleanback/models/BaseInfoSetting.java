/*
 * Saves a subclass's own fields into a private SharedPreferences file and reads them back, using
 * reflection. saveSetting turns the fields into strings through toHashmap and writes one key per
 * field. loadSetting reads the file, keeps the keys for this instance's index, and hands the
 * values to setField, which parses each one by the declared type of its field. An index of -1
 * gives plain field names as keys. Any other index puts "index:" in front of each key, so several
 * instances can share one file. Subclasses such as BoxInfo pass themselves as obj.
 */
package net.evvotec.app.tvapp.tvleanback.models;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.ArraySet;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.evvotec.app.tvapp.tvleanback.MainApplication;

public class BaseInfoSetting {
    /**
     * Opened once per instance from the file named by the prefix; every save, load and clear goes
     * through it.
     */
    SharedPreferences prefs;
    /**
     * -1 means unprefixed keys; any other value is written as a "n:" key prefix.
     */
    private int index;

    BaseInfoSetting(String prefix) {
        prefs = MainApplication.getMainContext().getSharedPreferences(prefix, Context.MODE_PRIVATE);
        index = -1;
    }

    BaseInfoSetting(String prefix, int num) {
        prefs = MainApplication.getMainContext().getSharedPreferences(prefix, Context.MODE_PRIVATE);
        index = num;
    }

    /**
     * Removes every key in the file, including the keys of other indexes sharing it; commit writes
     * at once rather than in the background.
     */
    public void clearall() {
        prefs.edit().clear().commit();
    }


    /**
     * Only fields declared on obj's own class are read, so this class's prefs and index never
     * enter the map. Integer and Boolean values become their decimal or "true"/"false" text. A
     * null value, or any other type, leaves the field out. A field whose read throws
     * IllegalAccessException is skipped after its trace is printed.
     */
    protected HashMap<String, String> toHashmap(Object obj) {
        HashMap<String, String> hashMap = new HashMap<>();
        Class<?> objClass = obj.getClass();
        // Get the array of fields, using reflection
        Field[] fields = objClass.getDeclaredFields();
        for (Field field : fields) {
            try {
                if (field.getType().isAssignableFrom(String.class))
                    field.setAccessible(true);
                Object data = field.get(obj);
                if (data instanceof Integer) {
                    Integer i = (Integer) data;
                    hashMap.put(field.getName(), String.valueOf(i));
                } else if (data instanceof Boolean) {
                    Boolean i = (Boolean) data;
                    hashMap.put(field.getName(), String.valueOf(i));
                } else if (data instanceof String) {
                    String str = (String) data;
                    hashMap.put(field.getName(), str);
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return hashMap;
    }

    /**
     * Works like toHashmap but keeps Integer and Boolean values boxed instead of turning them into
     * text.
     */
    protected HashMap<String, Object> toObjectmap(Object obj) {
        HashMap<String, Object> hashMap = new HashMap<>();
        Class<?> objClass = obj.getClass();
        // Get the array of fields, using reflection
        Field[] fields = objClass.getDeclaredFields();
        for (Field field : fields) {
            try {
                if (field.getType().isAssignableFrom(String.class))
                    field.setAccessible(true);
                Object data = field.get(obj);
                if (data instanceof Integer) {
                    Integer i = (Integer) data;
                    hashMap.put(field.getName(), i);
                } else if (data instanceof Boolean) {
                    Boolean i = (Boolean) data;
                    hashMap.put(field.getName(), i);
                } else if (data instanceof String) {
                    String str = (String) data;
                    hashMap.put(field.getName(), str);
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return hashMap;
    }

    /**
     * Each key must name a field declared on obj's class; an unknown key throws
     * NoSuchFieldException, which is printed, and the loop moves on. Only primitive int and
     * boolean match the first two cases, not Integer or Boolean. Fields of any other type are
     * skipped.
     */
    protected void setField(Object obj, HashMap<String, String> hashMap) {
        for (Map.Entry<String, String> entry : hashMap.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            try {
                Type type = getType(obj, key);
                if (type.equals(Integer.TYPE)) {
                    //int field
                    setField(obj, key, MainApplication.getUtils().tryIntParse(value));
                } else if (type.equals(Boolean.TYPE)) {
                    setField(obj, key, MainApplication.getUtils().tryBooleanParse(value));
                } else if (type.toString().contains("java.lang.String")) {
                    //String field
                    setField(obj, key, MainApplication.getUtils().tryStringParse(value));
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Example: with index 2, the field mac_wifi is stored under "2:mac_wifi"; with index -1, under
     * "mac_wifi".
     */
    protected void saveSetting(Object obj) {
        HashMap<String, String> hashmap = toHashmap(obj);
        SharedPreferences.Editor editor = prefs.edit();

        for (HashMap.Entry<String, String> entry : hashmap.entrySet()) {

            if (index == -1) {
                editor.putString(entry.getKey(), entry.getValue());
            } else {
                editor.putString(String.format("%d:%s", index, entry.getKey()), entry.getValue());
            }
        }
        editor.commit();
    }

    protected void loadSetting(Object obj) {
        // Every stored value is cast to String, which holds for the entries saveSetting writes,
        // since it uses putString only.
        Map<String, ?> allEntries = prefs.getAll();
        HashMap<String, String> hashMap = new HashMap<>();
        for (Map.Entry<String, ?> entry : allEntries.entrySet()) {
            if (index == -1)
                hashMap.put(entry.getKey(), (String) entry.getValue());
            else {
                // Example: with index 2, "2:mac_wifi" passes, and the text after the first colon,
                // "mac_wifi", becomes the field name; "12:mac_wifi" does not match "2:".
                if (entry.getKey().startsWith(String.format("%d:", index))) {
                    hashMap.put(entry.getKey().substring(entry.getKey().indexOf(':') + 1), (String) entry.getValue());
                }
            }
        }
        setField(obj, hashMap);
    }

    /**
     * Collects the declared fields whose names equal one of the keys, each field at most once.
     */
    private Set<Field> getFieldByName(Object obj, Set<String> keys) {
        Set<Field> fields = new ArraySet<Field>();
        for (Field f : obj.getClass().getDeclaredFields()) {
            String field_key = f.getName();
            for (String key : keys) {
                if (field_key.compareTo(key) == 0) {
                    fields.add(f);
                    break;
                }

            }
        }
        return fields;
    }

    /**
     * getDeclaredField searches only the class itself, so inherited fields throw
     * NoSuchFieldException.
     */
    private Type getType(Object obj, String name)
            throws NoSuchFieldException, IllegalAccessException {
        Class<?> objClass = obj.getClass();

        Field field = objClass.getDeclaredField(name);

        Type type = field.getType();

        return type;
    }

    /**
     * setAccessible lets private and final fields be written; the int overload is used for
     * primitive int fields.
     */
    private void setField(Object obj, String name, int value)
            throws NoSuchFieldException, IllegalAccessException {
        Class<?> objClass = obj.getClass();

        Field field = objClass.getDeclaredField(name);
        field.setAccessible(true);

        field.setInt(this, value);
    }

    private void setField(Object obj, String name, boolean value)
            throws NoSuchFieldException, IllegalAccessException {
        Class<?> objClass = obj.getClass();

        Field field = objClass.getDeclaredField(name);
        field.setAccessible(true);

        field.setBoolean(this, value);
    }

    private void setField(Object obj, String name, String value)
            throws NoSuchFieldException, IllegalAccessException {
        Class<?> objClass = obj.getClass();

        Field field = objClass.getDeclaredField(name);
        field.setAccessible(true);

        field.set(this, value);
    }
}
