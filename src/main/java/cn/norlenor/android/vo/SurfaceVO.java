/*
 * Parses one surface of a detection: an image string plus a set of points indexed by each point's
 * key, with a tag built from the two ids passed to the constructor.
 */
package cn.norlenor.android.vo;

import cn.norlenor.android.vo.base.BaseVO;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SurfaceVO implements BaseVO {
	private static final String TAG = "SurfaceVO";
	private String images;
	private HashMap<String, PointVO> pointsHm = new HashMap<String, PointVO>();
	private String tag;

	public SurfaceVO(int detection_id, int surface_id) {
		// E.g. detection_id 3 and surface_id 7 give the tag "D_3_S_7".
		tag = "D_" + detection_id + "_S_" + surface_id;
	}

	public void create(JSONObject json) throws JSONException {
		// The image key is required; without it getString throws JSONException before any points
		// are read.
		setImages(json.getString("image"));
		if (json.has("points")) {
			JSONArray pointsArray = json.getJSONArray("points");
			for (int i = 0; i < pointsArray.length(); i++) {
				PointVO pointVO = new PointVO();
				pointVO.create(pointsArray.getJSONObject(i));
				// Points that share a key overwrite earlier ones, so the map keeps the last.
				pointsHm.put(pointVO.key, pointVO);
			}
		}
	}

	public String getImages() {
		return images;
	}

	public void setImages(String images) {
		this.images = images;
	}

	public HashMap<String, PointVO> getPointsHm() {
		return pointsHm;
	}

	public PointVO getPointVOByKey(String key) {
		return pointsHm.containsKey(key) ? pointsHm.get(key) : null;
	}

	@Override
	public String debug() {
		StringBuffer sb = new StringBuffer();
		sb.append("[SurfaceVO] image: " + images);
		sb.append(", points len: " + pointsHm.size());
		return sb.toString();
	}
}
