/*
 * Describes one API by its name and a boolean flag, and reads a stored timestamp for it. getStamp
 * looks up a preference saved under the API name and pulls out the stamp field from its JSON.
 */
package cn.norlenor.android.http;

import cn.norlenor.android.App;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiVO {
    private String api_name;
    private boolean need_verity;
    private String jsonString;

    public ApiVO(String api_name, boolean verity) {
        this.jsonString = "";
        this.api_name = api_name;
        this.need_verity = verity;
    }

    public String getApi_name() {
        return api_name;
    }

    public boolean isNeed_verity() {
        return need_verity;
    }

    /**
     * Returns 0 when nothing is stored, when the JSON has no stamp field, or when parsing fails;
     * for a stored value {"stamp":1500} it returns 1500.
     */
    public long getStamp() {

        long stamp = 0;
        String oldJson = App.sharedPreferences.readPreference(api_name, "");
        if (null != oldJson && !"".equals(oldJson)) {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(oldJson);
                if (jsonObject.has("stamp")) {
                    stamp = jsonObject.getLong("stamp");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return stamp;
    }

    public void saveData() {
    }

}
