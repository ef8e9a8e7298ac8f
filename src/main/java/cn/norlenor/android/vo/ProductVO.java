/*
 * Holds one product parsed from a server JSON object. create fills the scalar fields, giving each
 * missing key a default, then builds collections from the optional detail, surface, function and
 * desc keys. The detail strings go into detailParams, and getType, getCapacity, getColor and
 * getNew_pct fall back to that map when their own field is empty. The collections are made once
 * per instance and never cleared, so a second call to create appends to them instead of replacing
 * them. debug gives a one-line summary for logging.
 */
package cn.norlenor.android.vo;

import android.util.Log;

import cn.norlenor.android.util.Global;
import cn.norlenor.android.vo.base.BaseVO;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductVO implements Serializable, BaseVO {
	private static final String TAG = "ProductVO";
	private int id = -1;
	private int cid = -1;
	private String type = "";
	private String pic = "";
	private String capacity = "";
	private String color = "";
	private String price = "";
	private String price_fee = "";
	private String new_pct = "";
	private int inspection = -1;
	private long timestamp = 0;
	private int fav = 0;
	private int status = 0;
	private int rd = 0;
	private LinkedList<DescVO> detailsData;
	private HashMap<String, String> detailParams = new HashMap<String, String>();
	private LinkedList<HashMap<String, Integer>> surfaceList = new LinkedList<HashMap<String, Integer>>();
	private LinkedList<FuncVO> funcList = new LinkedList<FuncVO>();

	/**
	 * A null argument leaves every field at its declared default. A present key whose value cannot
	 * be read as the requested type throws JSONException, and the object stays partly filled by
	 * the setters that already ran.
	 */
	public void create(JSONObject json) throws JSONException {
		if (null != json) {
			setId(json.has("id") ? json.getInt("id") : -1);
			setCid(json.has("cid") ? json.getInt("cid") : -1);
			setType(json.has("type") ? json.getString("type") : "");
			setPic(json.has("pic") ? json.getString("pic") : "");
			setCapacity(json.has("capacity") ? json.getString("capacity") : "");
			setColor(json.has("color") ? json.getString("color") : "");
			setPrice(json.has("price") ? json.getString("price") : "");
			setPrice_fee(json.has("price_fee") ? json.getString("price_fee")
					: "");
			setNew_pct(json.has("new_pct") ? json.getString("new_pct") : "");
			// A missing inspection key gives 0 here, not the -1 the field starts with.
			setInspection(json.has("inspection") ? json.getInt("inspection")
					: 0);
			setTimestamp(json.has("timestamp") ? json.getLong("timestamp") : 0);

			setFav(json.has("fav") ? json.getInt("fav") : 0);
			setStatus(json.has("status") ? json.getInt("status") : 0);
			setRd(json.has("rd") ? json.getInt("rd") : 0);

			if (json.has("detail")) {
				JSONObject detailJson = json.getJSONObject("detail");
				// Only keys listed in Global.PRODUCT_DETAIL_PARAMS are copied, and other detail
				// keys are ignored. The map's value is used only as a label in the log line.
				for (Map.Entry<String, String> entry : Global.PRODUCT_DETAIL_PARAMS
						.entrySet()) {
					if (detailJson.has(entry.getKey())) {
						detailParams.put(entry.getKey(),
								detailJson.getString(entry.getKey()));
						Log.e(TAG,
								"[detail]: key: " + entry.getValue()
										+ ", value: "
										+ detailJson.getString(entry.getKey()));
					}
				}
			}

			if (json.has("surface")) {
				JSONArray surfaceArray = json.getJSONArray("surface");
				// Each array element becomes its own map of integer values, kept in array order;
				// e.g. [{"a":1},{"b":2}] gives two maps of one entry each.
				for (int i = 0; i < surfaceArray.length(); i++) {
					HashMap<String, Integer> surfaceDetail = new HashMap<String, Integer>();
					JSONObject surfaceJson = surfaceArray.getJSONObject(i);
					Iterator it = surfaceJson.keys();
					while (it.hasNext()) {
						String key = (String) it.next();
						surfaceDetail.put(key, surfaceJson.getInt(key));
						Log.e(TAG, "[surface]: key: " + key + ", value: "
								+ surfaceJson.getInt(key));
					}
					surfaceList.add(surfaceDetail);
				}
			}

			if (json.has("function")) {
				JSONArray funcArray = json.getJSONArray("function");
				for (int i = 0; i < funcArray.length(); i++) {
					// The name for the i-th flag is taken from Global.PRODUCT_FUNCTIONS at the
					// same index, so the order of the JSON array must match the order of that
					// array.
					FuncVO vo = new FuncVO(Global.PRODUCT_FUNCTIONS[i], funcArray.getInt(i));
					funcList.add(vo);
					Log.e(TAG,
							"[function]: key: " + Global.PRODUCT_FUNCTIONS[i]
									+ ", value: " + funcArray.getInt(i));
				}
			}
			
			if (json.has("desc")){
				// detailsData is allocated only when desc is present, so getDetailsData returns
				// null otherwise, while the other collections start empty.
				detailsData = new LinkedList<DescVO>();
				JSONArray descArray = json.getJSONArray("desc");
				DescVO descVO;
				JSONObject descJson;
				for(int i = 0; i < descArray.length(); i ++){
					descVO = new DescVO();
					descJson = descArray.getJSONObject(i);
					// Entries that lack t or v are still added, only without that part set.
					if (descJson.has("t"))
						descVO.setKey(descJson.getString("t"));
					if (descJson.has("v"))
						descVO.setValue(descJson.getString("v"));
					detailsData.add(descVO);
				}
			}

		}
	}

	/**
	 * An empty own field falls back to the detail map; e.g. capacity "" with a detail capacity of
	 * "64G" returns "64G", and with neither set it returns "".
	 */
	public String getCapacity() {
		return !"".equals(capacity) ? capacity : detailParams
				.containsKey("capacity") ? detailParams.get("capacity") : "";
	}

	public String getColor() {
		return !"".equals(color) ? color : detailParams
				.containsKey("color") ? detailParams.get("color") : "";
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getCid() {
		return cid;
	}

	public void setCid(int cid) {
		this.cid = cid;
	}

	public int getInspection() {
		return inspection;
	}

	public void setInspection(int inspection) {
		this.inspection = inspection;
	}

	public String getNew_pct() {
		return !"".equals(new_pct) ? new_pct : detailParams
				.containsKey("new_pct") ? detailParams.get("new_pct") : "";
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setCapacity(String capacity) {
		this.capacity = capacity;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public void setNew_pct(String new_pct) {
		this.new_pct = new_pct;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getPrice_fee() {
		return price_fee;
	}

	public void setPrice_fee(String price_fee) {
		this.price_fee = price_fee;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public String getType() {
		return !"".equals(type) ? type : detailParams
				.containsKey("type") ? detailParams.get("type") : "";
	}

	public void addDetailsParams(String k, String v) {
		detailParams.put(k, v);
	}

	/**
	 * Returns the live map, so a caller's changes also change what the fallback getters return.
	 */
	public HashMap<String, String> getDetailParams() {
		return detailParams;
	}

	public int getFav() {
		return fav;
	}

	public void setFav(int fav) {
		this.fav = fav;
	}

	
	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getRd() {
		return rd;
	}

	public void setRd(int rd) {
		this.rd = rd;
	}

	/**
	 * Returns null for an absent key, while the fallback getters return "".
	 */
	public String getDetailParamsByKeys(String keys) {
		return detailParams.get(keys);
	}

	public LinkedList<FuncVO> getFuncList() {
		return funcList;
	}
	
	public LinkedList<DescVO> getDetailsData() {
		return detailsData;
	}

	public LinkedList<HashMap<String, Integer>> getSurfaceList() {
		return surfaceList;
	}

	@Override
	public String debug() {
		StringBuffer sb = new StringBuffer();
		sb.append("[ProductVO]");
		sb.append("id: " + id);
		sb.append(", type: " + getType());
		sb.append(", pic: " + pic);
		sb.append(", capacity: " + getCapacity());
		sb.append(", color: " + getColor());
		sb.append(", price: " + price);
		return sb.toString();
	}

}
