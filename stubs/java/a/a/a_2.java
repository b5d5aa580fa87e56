// Stand-in for the small JSON wrapper library (a.a.a_2); the parsing is done by org.json.
package a.a;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class a_2 {
    private final Object value;

    public a_2(String text) throws Exception {
        JSONTokener tokener = new JSONTokener(text);
        value = tokener.nextValue();
        if (tokener.nextClean() != 0) {
            throw new JSONException("Unexpected text after the JSON value");
        }
    }

    private a_2(Object value) {
        this.value = value;
    }

    public a_2 a(int index) throws Exception {
        if (!(value instanceof JSONArray)) {
            throw new JSONException("Not an array");
        }
        return new a_2(((JSONArray) value).get(index));
    }

    public a_2 a(String key) throws Exception {
        if (!(value instanceof JSONObject)) {
            throw new JSONException("Not an object");
        }
        return new a_2(((JSONObject) value).get(key));
    }

    public String b() {
        if (value == null || value == JSONObject.NULL) {
            return null;
        }
        return value.toString();
    }

    public int c() throws Exception {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value instanceof String) {
            return Integer.parseInt(((String) value).trim());
        }
        throw new JSONException("Not a number: " + value);
    }

    public int a() throws Exception {
        if (!(value instanceof JSONArray)) {
            throw new JSONException("Not an array");
        }
        return ((JSONArray) value).length();
    }
}
