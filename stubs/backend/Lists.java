package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/** Small list helpers of the backend stand-in (part of {@link BackendServer}). */
class Lists {

    /** The objects of the array, newest "timestamp" first. */
    static List<JSONObject> newestFirst(JSONArray array) {
        List<JSONObject> items = new ArrayList<JSONObject>();
        for (int i = 0; i < array.length(); i++) {
            items.add(array.optJSONObject(i));
        }
        Collections.sort(items, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return Long.compare(b.optLong("timestamp"), a.optLong("timestamp"));
            }
        });
        return items;
    }

    /** The sum of key over the objects whose field equals value. */
    static int sum(JSONArray array, String field, long value, String key) {
        int sum = 0;
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item.optLong(field) == value) {
                sum += item.optInt(key);
            }
        }
        return sum;
    }
}
