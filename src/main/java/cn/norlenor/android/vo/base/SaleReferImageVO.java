/*
 * Groups the image strings in a response's data array by their type, so that getImageList returns
 * every image of one type, or an empty list for an unknown type.
 */
package cn.norlenor.android.vo.base;

import android.util.Log;

import java.util.HashMap;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SaleReferImageVO implements BaseVO {
	private static final String TAG = "SaleReferImageVO";
	private HashMap<String, LinkedList<String>> imgHm = new HashMap<String, LinkedList<String>>();

	public void create(JSONObject jsonObject) throws JSONException {
		String type;
		// The data key is required; if it is missing, JSONException is thrown.
		JSONArray ary = jsonObject.getJSONArray("data"), imgAry;
		JSONObject json;
		LinkedList<String> imgList = null;
		String img;
		for (int i = 0; i < ary.length(); i++) {
			json = ary.getJSONObject(i);
			// Entries that repeat a type share one list, so their images are joined in order.
			if (json.has("type")) {
				type = json.getString("type");
				Log.e(TAG, "Type; "+type);
				if (!imgHm.containsKey(type)) {
					imgList = new LinkedList<String>();
					imgHm.put(type, imgList);
				} else {
					imgList = imgHm.get(type);
				}
			}
			// An entry without a type adds its images to the list of the last typed entry seen, or
			// drops them if no typed entry came before it.
			if (json.has("images")) {
				imgAry = json.getJSONArray("images");
				for (int j = 0; j < imgAry.length(); j++) {
					img = imgAry.getString(j);
					Log.e(TAG, "img: "+img);
					if (imgList != null)
						imgList.add(img);
				}
			}
		}
	}

	public LinkedList<String> getImageList(String key) {
		return imgHm.containsKey(key) ? imgHm.get(key)
				: new LinkedList<String>();
	}

	@Override
	public String debug() {
		return null;
	}

}
