/*
 * Wraps the product-management HTTP endpoints. Each public method looks up an endpoint descriptor
 * by key in App.apiUtils, sends the token from App.access_token as a header plus method-specific
 * parameters through the shared HttpTools instance, and turns the JSON reply into VO objects or a
 * status for the caller's ApiCallback. Every method returns at once and sends nothing when the
 * callback is null. Results reach the caller only through onSuccess or onError: list endpoints
 * fill a LinkedList of ProductVO, SaleTypeVO or ChatVO, while getProductCategory stores its
 * results in App.goodCategoryTools and App.detectionsTools and passes a null list. Instances hold
 * no fields of their own, so getInstence hands out one shared object.
 */
package cn.norlenor.android.http.api;

import android.util.Log;

import cn.norlenor.android.App;
import cn.norlenor.android.http.ApiVO;
import cn.norlenor.android.http.BaseCallback;
import cn.norlenor.android.http.HttpTools;
import cn.norlenor.android.vo.CategoryVO;
import cn.norlenor.android.vo.ChatVO;
import cn.norlenor.android.vo.DetectionVO;
import cn.norlenor.android.vo.ProductVO;
import cn.norlenor.android.vo.SaleTypeVO;
import cn.norlenor.android.vo.base.BaseVO;

import java.util.HashMap;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品管理接口
 * @className : ProductManagerApi
 */
public class ProductManagerApi {

	private static final String TAG = "ProductManagerApi";
	
	/**
	 * Holds the shared instance; it stays null until getInstence is first called, and because it
	 * is public and non-final, any code can also assign it.
	 */
	public static ProductManagerApi api = null;
	
	/**
	 * 获取类实例
	 */
	public static ProductManagerApi getInstence(){
		// Created on the first call; later calls return that same object, with no locking around
		// the check.
		if (api == null) {
			api = new ProductManagerApi();
		}
		return api;
	}
	
	/**
	 * 首页获取商品接口
	 * goods_facade
	 */
	public void getRecommendProductAtHomepage(final ApiCallback callback){
		
		// With a null callback there is nobody to notify, so the whole request is skipped rather
		// than sent.
		if (callback != null) {
			// The key selects the endpoint descriptor; when the registry has no entry, the caller
			// gets code 500 and no HTTP request is made. Every method below opens with this same
			// lookup.
			final ApiVO api = App.apiUtils.getApis("goods_facade");
			if (api == null) {
				callback.onError(500, "请求无响应，未找到接口数据");
				return;
			}
			final HashMap<String, String> header = new HashMap<String, String>();
			// The token is read from App.access_token at call time, so each request carries
			// whatever value that field holds when the method runs.
			header.put("token", App.access_token);
			
			// No query parameters are sent for this endpoint; transport failures reported by
			// HttpTools are forwarded unchanged to the caller's onError.
			HttpTools.getInstence().doGetSync(api, header, null, new BaseCallback.OnResponseCallback() {
				
				@Override
				public void onError(int code, String msg) {
					Log.e(TAG, "********** onError: " + msg);
					callback.onError(code, msg);
				}
				
				@Override
				public void onSuccess(JSONObject jsonObj) {

					// This handler ignores any "result" field and treats a reply without a "list"
					// array as malformed (501). An empty array still counts as success and yields
					// an empty list.
					if (jsonObj.has("list")) {
						try {
							JSONArray array = jsonObj.getJSONArray("list");
							int len = array.length();
							LinkedList<BaseVO> rtn = new LinkedList<BaseVO>();
							for (int index=0;index<len;index++) {
								// A JSONException from any element, including one thrown by
								// ProductVO.create, aborts the whole list with 501, so the caller
								// never receives a partial result.
								JSONObject obj = array.getJSONObject(index);
								ProductVO vo = new ProductVO();
								vo.create(obj);
								rtn.add(vo);
							}
							Log.e(TAG, "接口["+api.getApi_name()+"]，返回数据，长度："+len);
							callback.onSuccess(rtn, "");
						} catch (JSONException e) {
							Log.e(TAG, "parase json error: "+e.getLocalizedMessage());
							callback.onError(501, "数据异常");
						}
					}else{
						Log.e(TAG, "JSONObject不存在list标签");
						callback.onError(501, "数据异常");
					}
				}
			});
		}
	}
	
	/**
	 * 获取商品详细信息
	 */
	public void getProductDetails(int product_id, final ApiCallback callback){
		if (callback != null) {
			final ApiVO api = App.apiUtils.getApis("goods_detail");
			if (api == null) {
				callback.onError(500, "请求无响应，未找到接口数据");
				return;
			}
			final HashMap<String, String> header = new HashMap<String, String>();
			header.put("token", App.access_token);
			
			final HashMap<String, String> params = new HashMap<String, String>();
			// The product id travels as the "id" query parameter in decimal, e.g. 42 becomes "42".
			params.put("id", Integer.toString(product_id));
			
			HttpTools.getInstence().doGetSync(api, header, params, new BaseCallback.OnResponseCallback() {
				
				@Override
				public void onError(int code, String msg) {
					Log.e(TAG, "********** onError: " + msg);
					callback.onError(code, msg);
				}
				
				@Override
				public void onSuccess(JSONObject jsonObj) {
					// The reply object itself is parsed as the product, not a wrapper holding a
					// list, so the caller always gets a one-element list; parse failures inside
					// ProductVO.create become 501.
					try {
						LinkedList<BaseVO> rtn = new LinkedList<BaseVO>();
						ProductVO vo = new ProductVO();
						Log.e(TAG, "Product json: "+jsonObj.toString());
						vo.create(jsonObj);
						rtn.add(vo);
						callback.onSuccess(rtn, "");
					} catch (JSONException e) {
						Log.e(TAG, "parase json error: "+e.getLocalizedMessage());
						callback.onError(501, "数据异常");
					}
				}
			});
		}
	}
	
	/**
	 * 获取商品分类、检测分类
	 */
	public void getProductCategory(final ApiCallback callback){
		if (callback != null) {
			final ApiVO api = App.apiUtils.getApis("goods_category");
			if (api == null) {
				callback.onError(500, "请求无响应，未找到接口数据");
				return;
			}
			final HashMap<String, String> header = new HashMap<String, String>();
			header.put("token", App.access_token);

			HttpTools.getInstence().doGetSync(api, header, null, new BaseCallback.OnResponseCallback() {
				
				@Override
				public void onError(int code, String msg) {
					Log.e(TAG, "********** onError: code: "+code+", msg" + msg);
					callback.onError(code, msg);
				}
				
				@Override
				public void onSuccess(JSONObject jsonObj) {
					// Nothing is returned to the caller here: the category list and detection map
					// are written into shared App tools, and onSuccess gets a null list only as a
					// signal that parsing finished.
					try {
						// A missing "list" key leaves the previous
						// App.goodCategoryTools.categoryList in place instead of clearing it; the
						// same holds for "detections" and App.detectionsTools below.
						if (jsonObj.has("list")) {
							Log.e(TAG, ">>> 开始获取LIST");
							LinkedList<CategoryVO> categoryList = new LinkedList<CategoryVO>();
							JSONArray listArray = jsonObj.getJSONArray("list");
							int len = listArray.length();
							for (int index=0;index<len;index++) {
								CategoryVO vo = new CategoryVO();
								vo.create(listArray.getJSONObject(index));
								categoryList.add(vo);
							}
							Log.e(TAG, ">>>>>>>>>>>>>>>>>categoryList size: " + categoryList.size());
							// The categories are assigned before the detections are parsed, so a
							// JSONException in the detections part still leaves the new categories
							// stored while the caller receives 501.
							App.goodCategoryTools.categoryList = categoryList;
						}

						if (jsonObj.has("detections")) {
							HashMap<Integer,DetectionVO> detectionList = new HashMap<>();
							JSONArray deteArray = jsonObj.getJSONArray("detections");
							Log.e(TAG, "** detection json: " + jsonObj.getString("detections"));
							for (int index=0; index<deteArray.length(); index++) {
								DetectionVO detectionVO = new DetectionVO();
								detectionVO.create(deteArray.getJSONObject(index));
								// The map is keyed by array position, so three detections give
								// keys 0, 1 and 2 whatever ids the objects themselves contain.
								detectionList.put(index, detectionVO);
							}
							Log.e(TAG, ">>>>>>>>>>>>>>>>>detections size: " + detectionList.size());
							App.detectionsTools.detectionList = detectionList;
						}

						// Reached even when neither key is present, so success does not prove that
						// either App field was refreshed.
						callback.onSuccess(null, "");
					} catch (JSONException e) {
						Log.e(TAG, "parase json error: "+e.getLocalizedMessage(),e);
						callback.onError(501, "数据异常");
					}
				}
			});
		}
	}
	
	/**
	 * 获取销售方式列表
	 */
	public void getProductTypeList(final ApiCallback callback){
		if (callback != null) {
			final ApiVO api = App.apiUtils.getApis("sale_typeList");
			if (api == null) {
				callback.onError(500, "请求无响应，未找到接口数据");
				return;
			}
			final HashMap<String, String> header = new HashMap<String, String>();
			header.put("token", App.access_token);
			
			HttpTools.getInstence().doGetSync(api, header, null, new BaseCallback.OnResponseCallback() {
				
				@Override
				public void onError(int code, String msg) {
					Log.e(TAG, "********** onError: code: "+code+", msg" + msg);
					callback.onError(code, msg);
				}

				@Override
				public void onSuccess(JSONObject jsonObj) {
					try {
						LinkedList<BaseVO> rtn = new LinkedList<BaseVO>();
						
						// Unlike the homepage call, a missing "list" here is not an error: the
						// caller gets an empty list through onSuccess.
						if (jsonObj.has("list")) {
							JSONArray listArray = jsonObj.getJSONArray("list");
							int len = listArray.length();
							for (int index=0;index<len;index++) {
								SaleTypeVO svo = new SaleTypeVO();
								svo.create(listArray.getJSONObject(index));
								rtn.add(svo);
							}
						}
						callback.onSuccess(rtn, "");
					} catch (JSONException e) {
						Log.e(TAG, "parase json error: "+e.getLocalizedMessage());
						callback.onError(501, "数据异常");
					}
				}
			});
		}
	}

	/**
	 * 写跟进记录
	 */
	public void submitFeedback(int gid, int rid, String content, final ApiCallback callback){
		if (callback != null) {
			final ApiVO api = App.apiUtils.getApis("chat_publish");
			if (api == null) {
				callback.onError(500, "请求无响应，未找到接口数据");
				return;
			}
			final HashMap<String, String> header = new HashMap<String, String>();
			header.put("token", App.access_token);
			
			final HashMap<String, String> params = new HashMap<String, String>();
			// gid and rid are sent as decimal strings; content is put into the form exactly as
			// passed in.
			params.put("gid", Integer.toString(gid));

			params.put("rid", Integer.toString(rid));
			params.put("content", content);
			Log.e(TAG, "接口 " + api.getApi_name() + ": gid: " + gid + ", rid: " + rid + ", content: " + content);

			// Sent as POST; the reply is judged by its integer "result" field rather than by a
			// payload.
			HttpTools.getInstence().doPostSync(api, header, params, new BaseCallback.OnResponseCallback() {
				
				@Override
				public void onError(int code, String msg) {
					Log.e(TAG, "********** onError: code: "+code+", msg" + msg);
					callback.onError(code, msg);
				}
				
				@Override
				public void onSuccess(JSONObject jsonObj) {
					try {
						// A result of 0 means success with no data. Any other value is passed on
						// as the error code, together with the server's "msg" or an empty string.
						// A missing or non-integer "result" throws and is reported as 500.
						int result = jsonObj.getInt("result");
						if (result == 0) {
							callback.onSuccess(null, "");
						}else{
							String msg = "";
							if (jsonObj.has("msg")) {
								msg = jsonObj.getString("msg");
							}
							callback.onError(result, msg);
						}
					} catch (Exception e) {
						// The catch covers Exception, so an exception thrown from the caller's own
						// onSuccess or onError is also caught here and followed by a further
						// onError 500 call.
						Log.e(TAG, "<submitFeedback>parase json error: "+e.getLocalizedMessage());
						callback.onError(500, "接口异常");
					}
				}
			});
		}
	}
	
	/**
	 * 上下架
	 */
	public void productOnOffSale(int gid, int onOff, final ApiCallback callback){
		if (callback != null) {
			final ApiVO api = App.apiUtils.getApis("sale_onsale");
			if (api == null) {
				callback.onError(500, "请求无响应，未找到接口数据");
				return;
			}
			final HashMap<String, String> header = new HashMap<String, String>();
			header.put("token", App.access_token);
			
			final HashMap<String, String> params = new HashMap<String, String>();
			params.put("gid", Integer.toString(gid));
			// onOff is sent unchanged as the "onsale" parameter; this method does not limit it to
			// particular values.
			params.put("onsale", Integer.toString(onOff));
			
			HttpTools.getInstence().doPostSync(api, header, params, new BaseCallback.OnResponseCallback() {
				
				@Override
				public void onError(int code, String msg) {
					Log.e(TAG, "********** onError: code: "+code+", msg" + msg);
					callback.onError(code, msg);
				}
				
				@Override
				public void onSuccess(JSONObject jsonObj) {
					try {
						int result = jsonObj.getInt("result");
						if (result == 0) {
							callback.onSuccess(null, "");
						}else{
							String msg = "";
							if (jsonObj.has("msg")) {
								msg = jsonObj.getString("msg");
							}
							callback.onError(result, msg);
						}
					} catch (Exception e) {
						Log.e(TAG, "<productOnOffSale>parase json error: "+e.getLocalizedMessage());
						callback.onError(500, "接口异常");
					}
				}
			});
		}
	}
	
	/**
	 * 删除图片
	 */
	public void deleteImage(int gid, String img, final ApiCallback callback){
		if (callback != null) {
			final ApiVO api = App.apiUtils.getApis("sale_deleteImage");
			if (api == null) {
				callback.onError(500, "请求无响应，未找到接口数据");
				return;
			}
			final HashMap<String, String> header = new HashMap<String, String>();
			header.put("token", App.access_token);
			
			final HashMap<String, String> params = new HashMap<String, String>();
			params.put("gid", Integer.toString(gid));
			// The image identifier is sent as given in the "image" field, alongside the product
			// gid.
			params.put("image", img);
			
			HttpTools.getInstence().doPostSync(api, header, params, new BaseCallback.OnResponseCallback() {
				
				@Override
				public void onError(int code, String msg) {
					Log.e(TAG, "********** onError: code: "+code+", msg" + msg);
					callback.onError(code, msg);
				}
				
				@Override
				public void onSuccess(JSONObject jsonObj) {
					try {
						int result = jsonObj.getInt("result");
						if (result == 0) {
							callback.onSuccess(null, "");
						}else{
							String msg = "";
							if (jsonObj.has("msg")) {
								msg = jsonObj.getString("msg");
							}
							callback.onError(result, msg);
						}
					} catch (Exception e) {
						Log.e(TAG, "<deleteImage>parase json error: "+e.getLocalizedMessage(),e);
						callback.onError(500, "接口异常");
					}
				}
			});
		}
	}
	
	/**
	 * 查看跟进、报价记录
	 */
	public void getPdcChatTree(int gid, int count, int offset, final ApiCallback callback){
		if (callback != null) {
			final ApiVO api = App.apiUtils.getApis("chat_tree");
			if (api == null) {
				callback.onError(500, "请求无响应，未找到接口数据");
				return;
			}
			final HashMap<String, String> header = new HashMap<String, String>();
			header.put("token", App.access_token);
			
			final HashMap<String, String> params = new HashMap<String, String>();
			params.put("gid", Integer.toString(gid));
			params.put("count", Integer.toString(count));
			// offset is an int widened to long before formatting, which yields the same digits
			// Integer.toString would.
			params.put("offset", Long.toString(offset));
			
			HttpTools.getInstence().doGetSync(api, header, params, new BaseCallback.OnResponseCallback() {
				
				@Override
				public void onError(int code, String msg) {
					Log.e(TAG, "********** onError: code: "+code+", msg" + msg);
					callback.onError(code, msg);
				}
				
				@Override
				public void onSuccess(JSONObject jsonObj) {
					try {
						// Both checks apply here: result must be 0 and "list" must exist,
						// otherwise 501. Each element becomes a ChatVO in reply order.
						int result = jsonObj.getInt("result");
						if (result == 0) {
							if (jsonObj.has("list")) {
								LinkedList<BaseVO> rtn = new LinkedList<BaseVO>();
								JSONArray ary = jsonObj.getJSONArray("list");
								for (int index=0;index<ary.length();index++) {
									JSONObject json = ary.getJSONObject(index);
									ChatVO vo = new ChatVO();
									vo.create(json);
									rtn.add(vo);
								}
								callback.onSuccess(rtn, "");
							}else{
								callback.onError(501, "数据异常");
							}
						}else{
							String msg = "";
							if (jsonObj.has("msg")) {
								msg = jsonObj.getString("msg");
							}
							callback.onError(result, msg);
						}
					} catch (Exception e) {
						Log.e(TAG, "<getPdcChatTree>parase json error: "+e.getLocalizedMessage(),e);
						callback.onError(500, "接口异常");
					}
				}
			});
		}
	}
	
	/**
	 * 获取商品列表
	 */
	public void getProductItems(int tid, long before, long after, int count, int flag, final ApiCallback callback){
		if (callback != null) {
			final ApiVO api = App.apiUtils.getApis("goods_items");
			if (api == null) {
				callback.onError(500, "请求无响应，未找到接口数据");
				return;
			}
			final HashMap<String, String> header = new HashMap<String, String>();
			header.put("token", App.access_token);
			
			final HashMap<String, String> params = new HashMap<String, String>();
			params.put("tid", Integer.toString(tid));
			// A zero before or after means no bound, and that parameter is left out; e.g. before=0
			// and after=123 send only tid, after, count and sort.
			if (before != 0l) {
				params.put("before", Long.toString(before));
			}
			if (after != 0l) {
				params.put("after", Long.toString(after));
			}
			params.put("count", Integer.toString(count));
			// flag is sent under the name "sort".
			params.put("sort", Integer.toString(flag));

			HttpTools.getInstence().doGetSync(api, header, params, new BaseCallback.OnResponseCallback() {
				
				@Override
				public void onError(int code, String msg) {
					Log.e(TAG, "********** onError: code: "+code+", msg" + msg);
					callback.onError(code, msg);
				}
				
				@Override
				public void onSuccess(JSONObject jsonObj) {
					try {
						int result = jsonObj.getInt("result");
						// Same result and list handling as getPdcChatTree, but each element is
						// built into a ProductVO.
						if (result == 0) {
							if (jsonObj.has("list")) {
								LinkedList<BaseVO> rtn = new LinkedList<BaseVO>();
								JSONArray ary = jsonObj.getJSONArray("list");
								for (int index=0;index<ary.length();index++) {
									JSONObject json = ary.getJSONObject(index);
									ProductVO vo = new ProductVO();
									vo.create(json);
									rtn.add(vo);
								}
								callback.onSuccess(rtn, "");
							}else{
								callback.onError(501, "数据异常");
							}
						}else{
							String msg = "";
							if (jsonObj.has("msg")) {
								msg = jsonObj.getString("msg");
							}
							callback.onError(result, msg);
						}
					} catch (Exception e) {
						Log.e(TAG, "<getProductItems>parase json error: "+e.getLocalizedMessage(),e);
						callback.onError(500, "接口异常");
					}
				}
			});
		}
	}
	
	/**
	 * 获取保修服务费
	 */
	public void getPdcWarrantyAmount(int gid, final ApiCallback callback){
		if (callback != null) {
			final ApiVO api = App.apiUtils.getApis("order_warranty");
			if (api == null) {
				callback.onError(500, "请求无响应，未找到接口数据");
				return;
			}
			final HashMap<String, String> header = new HashMap<String, String>();
			header.put("token", App.access_token);
			
			final HashMap<String, String> params = new HashMap<String, String>();
			// Only the product gid is sent, as a query parameter.
			params.put("gid", Integer.toString(gid));

			HttpTools.getInstence().doGetSync(api, header, params, new BaseCallback.OnResponseCallback() {
				
				@Override
				public void onError(int code, String msg) {
					Log.e(TAG, "********** onError: code: "+code+", msg" + msg);
					callback.onError(code, msg);
				}
				
				@Override
				public void onSuccess(JSONObject jsonObj) {
					try {
						// result 的值不参与判断，缺少该字段时按接口异常处理
						jsonObj.getInt("result");
						{
							String warStr = "";
							if (jsonObj.has("warranty_fee")) {
								warStr = jsonObj.getString("warranty_fee");
							}
							// The fee is passed in the msg argument with a null list. It is
							// an empty string when "warranty_fee" is absent.
							callback.onSuccess(null, warStr);
						}
					} catch (Exception e) {
						// Only a missing or non-integer "result", a failure reading
						// "warranty_fee", or an exception from the caller's onSuccess ends up here
						// as 500.
						Log.e(TAG, "<getPdcWarrantyAmount>parase json error: "+e.getLocalizedMessage(),e);
						callback.onError(500, "接口异常");
					}
				}
			});
		}
	}
	
}
