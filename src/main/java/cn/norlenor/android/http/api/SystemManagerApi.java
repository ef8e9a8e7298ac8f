/*
 * Wraps several server endpoints behind one shared instance and turns their JSON replies into
 * value objects for the caller. Each public method looks up its endpoint descriptor by key from
 * App.apiUtils, builds a header map carrying App.access_token and an optional parameter map, then
 * hands both to HttpTools with an anonymous response callback. That callback converts the reply
 * into a LinkedList of BaseVO objects, or a plain string passed as the message, and forwards it to
 * the caller's ApiCallback, or maps failures to onError codes. When the ApiCallback passed in is
 * null, nothing is looked up or sent.
 */
package cn.norlenor.android.http.api;

import android.util.Log;

import cn.norlenor.android.App;
import cn.norlenor.android.http.ApiVO;
import cn.norlenor.android.http.BaseCallback;
import cn.norlenor.android.http.HttpTools;
import cn.norlenor.android.vo.ChatVO;
import cn.norlenor.android.vo.ExpressInfoVO;
import cn.norlenor.android.vo.GlobalCheckVO;
import cn.norlenor.android.vo.MessageVO;
import cn.norlenor.android.vo.PostAddrVO;
import cn.norlenor.android.vo.SaleTypeVO;
import cn.norlenor.android.vo.SysChatVO;
import cn.norlenor.android.vo.base.BaseVO;
import cn.norlenor.android.vo.base.SaleReferImageVO;

import java.util.HashMap;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SystemManagerApi {
	private static final String TAG = "SystemManagerApi";

	/**
	 * Shared instance, created on the first getInstence call and reused after that; it is public
	 * and static, so any code can read or replace it.
	 */
	public static SystemManagerApi api = null;

	/**
	 * Creates the instance lazily on first use; later calls return the same object unless api has
	 * been reassigned.
	 */
	public static SystemManagerApi getInstence() {
		if (api == null)
			api = new SystemManagerApi();
		return api;
	}

	
	// 系统消息列表
	
	public void getSystemMsgList(long before, long after, int count,
			final ApiCallback callback) {
		// A null callback makes the whole method a no-op: no endpoint lookup, no request, no
		// result.
		if (callback != null) {
			// Endpoint descriptors are looked up by key; a key missing from the loaded API table
			// yields null, which is reported as error 500 with a fixed message before any network
			// call.
			ApiVO api = App.apiUtils.getApis("chat_sysItems");
			if (api == null) {
				callback.onError(500, "\u8bf7\u6c42\u65e0\u54cd\u5e94\uff0c\u672a\u627e\u5230\u63a5\u53e3\u6570\u636e");
				return;
			}

			HashMap<String, String> header = new HashMap<String, String>();
			// Every request in this class sends the access token under the header name token, read
			// at call time, so a token changed later only affects later calls.
			header.put("token", App.access_token);

			HashMap<String, String> param = new HashMap<String, String>();
			// Paging bounds are optional: only positive values are sent, so 0 or a negative value
			// leaves the parameter out. For example before=0, after=120, count=20 sends only
			// after=120 and count=20.
			if (before > 0)
				param.put("before", Long.toString(before));
			if (after > 0)
				param.put("after", Long.toString(after));
			if (count > 0)
				param.put("count", Integer.toString(count));

			HttpTools.getInstence().doGetSync(api, header, param,
					new BaseCallback.OnResponseCallback() {

						@Override
						public void onError(int resultCode, String resultMsg) {
							// Transport-level failures are logged and passed to the caller with
							// the code and message unchanged.
							Log.e(TAG, "********** onError: code: "
									+ resultCode + ", msg" + resultMsg);
							callback.onError(resultCode, resultMsg);

						}

						@Override
						public void onSuccess(JSONObject jsonObj) {
							try {
								// getInt throws if result is missing or not numeric, which lands
								// in the catch below as error 500; 0 means success, and any other
								// value is passed through as the error code.
								int result = jsonObj.getInt("result");
								if (result == 0) {
									LinkedList<BaseVO> rtn = new LinkedList<BaseVO>();
									// A reply without list is treated as an empty page: onSuccess
									// still fires, with an empty list rather than an error.
									if (jsonObj.has("list")) {
										JSONArray jsonArray = jsonObj.getJSONArray("list");
										for (int i = 0; i < jsonArray.length(); i++) {
											SysChatVO chatVO = new SysChatVO();
											// Each array element becomes its own SysChatVO, kept
											// in server order.
											chatVO.create(jsonArray
													.getJSONObject(i));
											rtn.add(chatVO);
										}
									}
									callback.onSuccess(rtn, "");
								} else {
									// The server message is optional; without it the caller gets
									// the server's result code with an empty message.
									String msg = "";
									if (jsonObj.has("msg")) {
										msg = jsonObj.getString("msg");
									}
									callback.onError(result, msg);
								}

							} catch (Exception e) {
								// Any exception while parsing, including one thrown inside
								// SysChatVO.create, is logged and reported as 500; the partly
								// built list is dropped.
								Log.e(TAG, "<getSystemMsgList>parase json error: "
										+ e.getLocalizedMessage());
								callback.onError(500, "\u63a5\u53e3\u5f02\u5e38");
							}
						}
					});
		}
	}

	public void getSystemMsgContent(int id, final ApiCallback callback) {
		if (callback != null) {
			ApiVO api = App.apiUtils.getApis("chat_syscontent");
			if (api == null) {
				callback.onError(500, "\u8bf7\u6c42\u65e0\u54cd\u5e94\uff0c\u672a\u627e\u5230\u63a5\u53e3\u6570\u636e");
				return;
			}

			HashMap<String, String> header = new HashMap<String, String>();
			header.put("token", App.access_token);

			HashMap<String, String> param = new HashMap<String, String>();
			// The id is sent as given, including 0 or negative values.
			param.put("id", Integer.toString(id));

			HttpTools.getInstence().doGetSync(api, header, param,
					new BaseCallback.OnResponseCallback() {

						@Override
						public void onError(int resultCode, String resultMsg) {
							Log.e(TAG, "********** onError: code: "
									+ resultCode + ", msg" + resultMsg);
							callback.onError(resultCode, resultMsg);

						}

						@Override
						public void onSuccess(JSONObject jsonObj) {
							try {
								int result = jsonObj.getInt("result");
								if (result == 0) {
									LinkedList<BaseVO> rtn = new LinkedList<BaseVO>();
									SysChatVO chatVO = new SysChatVO();
									// The whole reply object, not a nested field, is parsed into a
									// single SysChatVO, so on success the list holds exactly one
									// element.
									chatVO.create(jsonObj);
									rtn.add(chatVO);
									callback.onSuccess(rtn, "");
								} else {
									String msg = "";
									if (jsonObj.has("msg")) {
										msg = jsonObj.getString("msg");
									}
									callback.onError(result, msg);
								}
							} catch (Exception e) {
								Log.e(TAG, "<getSystemMsgContent>parase json error: "
										+ e.getLocalizedMessage());
								callback.onError(500, "\u63a5\u53e3\u5f02\u5e38");
							}
						}
					});
		}
	}

	public void getChatSurvey(final ApiCallback callback) {
		if (callback != null) {
			ApiVO api = App.apiUtils.getApis("chat_outline");
			if (api == null) {
				callback.onError(500, "\u8bf7\u6c42\u65e0\u54cd\u5e94\uff0c\u672a\u627e\u5230\u63a5\u53e3\u6570\u636e");
			} else {
				HashMap<String, String> header = new HashMap<String, String>();
				header.put("token", App.access_token);

				// This endpoint takes no query parameters, so null is passed for the parameter
				// map.
				HttpTools.getInstence().doGetSync(api, header, null,
						new BaseCallback.OnResponseCallback() {

							@Override
							public void onError(int resultCode, String resultMsg) {
								Log.e(TAG, "********** onError: code: "
										+ resultCode + ", msg" + resultMsg);
								callback.onError(resultCode, resultMsg);

							}

							@Override
							public void onSuccess(JSONObject jsonObj) {
								try {
									if (jsonObj.getInt("result") == 0) {
										LinkedList<BaseVO> rtn = new LinkedList<BaseVO>();
										// The chat and sys summaries are each optional and
										// independent; the result holds 0, 1 or 2 MessageVO items,
										// chat first when both exist, and setStag marks which is
										// which.
										if (jsonObj.has("chat")) {
											MessageVO mvo = new MessageVO();
											mvo.setStag("chat");
											mvo.setContent(jsonObj
													.getString("chat"));
											// When chat is present, chat_rd must also be an
											// integer in the reply; if it is missing, getInt
											// throws and the whole call fails with 501 instead of
											// returning the sys summary alone.
											mvo.setRd(jsonObj.getInt("chat_rd"));
											rtn.add(mvo);
										}
										if (jsonObj.has("sys")) {
											MessageVO mvo = new MessageVO();
											mvo.setStag("sys");
											mvo.setContent(jsonObj
													.getString("sys"));
											mvo.setRd(jsonObj.getInt("sys_rd"));
											rtn.add(mvo);
										}
										callback.onSuccess(rtn, "");
									} else {
										String msg = "";
										if (jsonObj.has("msg")) {
											msg = jsonObj.getString("msg");
										}
										callback.onError(
												jsonObj.getInt("result"), msg);
									}
								} catch (Exception e) {
									Log.e(TAG, "<getChatSurvey>parase json error: "
											+ e.getLocalizedMessage());
									// Parse failures here report code 501, not the 500 used by the
									// system message methods.
									callback.onError(501, "\u6570\u636e\u5f02\u5e38");
								}
							}
						});
			}
		}

	}

	
	
	// 聊天消息列表
	
	public void getChatItemsList(long before, long after, int count,
			final ApiCallback callback) {
		// Follows the same flow as getSystemMsgList but parses entries into ChatVO and reports
		// parse failures as 501.
		if (callback != null) {
			ApiVO api = App.apiUtils.getApis("chat_items");
			if (api == null) {
				callback.onError(500, "\u8bf7\u6c42\u65e0\u54cd\u5e94\uff0c\u672a\u627e\u5230\u63a5\u53e3\u6570\u636e");

			} else {
				HashMap<String, String> header = new HashMap<String, String>();
				header.put("token", App.access_token);

				HashMap<String, String> param = new HashMap<String, String>();
				// Same paging rule: a bound that is 0 or negative is omitted from the request.
				if (before > 0)
					param.put("before", Long.toString(before));
				if (after > 0)
					param.put("after", Long.toString(after));
				if (count > 0)
					param.put("count", Integer.toString(count));

				HttpTools.getInstence().doGetSync(api, header, param,
						new BaseCallback.OnResponseCallback() {

							@Override
							public void onError(int resultCode, String resultMsg) {
								Log.e(TAG, "********** onError: code: "
										+ resultCode + ", msg" + resultMsg);
								callback.onError(resultCode, resultMsg);

							}

							@Override
							public void onSuccess(JSONObject jsonObj) {
								try {
									int result = jsonObj.getInt("result");
									if (result == 0) {
										LinkedList<BaseVO> rtn = new LinkedList<BaseVO>();
										if (jsonObj.has("list")) {
											JSONArray jsonArray = jsonObj
													.getJSONArray("list");
											for (int i = 0; i < jsonArray
													.length(); i++) {
												// Each element of list becomes one ChatVO, kept in
												// server order.
												ChatVO chatVO = new ChatVO();
												chatVO.create(jsonArray
														.getJSONObject(i));
												rtn.add(chatVO);
											}
										}
										callback.onSuccess(rtn, "");
									} else {
										String msg = "";
										if (jsonObj.has("msg")) {
											msg = jsonObj.getString("msg");
										}
										callback.onError(result, msg);
									}
								} catch (Exception e) {
									Log.e(TAG, "<getChatItemsList>parase json error: "
											+ e.getLocalizedMessage());
									callback.onError(501, "\u6570\u636e\u5f02\u5e38");
								}
							}
						});
			}
		}
	}

	
	// 获取二手商品参考图片
	
	public void getSaleReferImages(final ApiCallback callback) {
		if (callback != null) {
			ApiVO api = App.apiUtils.getApis("sale_referImages");
			if (api == null) {
				callback.onError(500, "\u8bf7\u6c42\u65e0\u54cd\u5e94\uff0c\u672a\u627e\u5230\u63a5\u53e3\u6570\u636e");
			} else {
				HashMap<String, String> header = new HashMap<String, String>();
				header.put("token", App.access_token);

				HttpTools.getInstence().doGetSync(api, header, null,
						new BaseCallback.OnResponseCallback() {

							@Override
							public void onError(int resultCode, String resultMsg) {
								Log.e(TAG, "********** onError: code: "
										+ resultCode + ", msg" + resultMsg);
								callback.onError(resultCode, resultMsg);

							}

							@Override
							public void onSuccess(JSONObject jsonObj) {
								try {
									int result = jsonObj.getInt("result");
									if (result == 0) {
										LinkedList<BaseVO> rtn = new LinkedList<BaseVO>();
										// data is only checked for presence;
										// SaleReferImageVO.create receives the whole reply object.
										// Without data the caller gets an empty list.
										if (jsonObj.has("data")) {
											SaleReferImageVO vo = new SaleReferImageVO();
											vo.create(jsonObj);
											rtn.add(vo);
										}
										callback.onSuccess(rtn, "");
									} else {
										String msg = "";
										if (jsonObj.has("msg")) {
											msg = jsonObj.getString("msg");
										}
										callback.onError(result, msg);
									}
								} catch (Exception e) {
									Log.e(TAG, "<getSaleReferImages>parase json error: "
											+ e.getLocalizedMessage());
									callback.onError(501, "\u6570\u636e\u5f02\u5e38");
								}
							}
						});
			}
			
		}
	}

	
	//意见反馈
	
	public void submitSysFeedback(String content, final ApiCallback callback) {
		if (callback != null) {
			ApiVO api = App.apiUtils.getApis("other_feedback");
			if (api == null) {
				callback.onError(500, "\u8bf7\u6c42\u65e0\u54cd\u5e94\uff0c\u672a\u627e\u5230\u63a5\u53e3\u6570\u636e");
				return;
			}

			HashMap<String, String> header = new HashMap<String, String>();
			header.put("token", App.access_token);

			HashMap<String, String> param = new HashMap<String, String>();
			// content is put into the parameter map as given, so null or empty text is passed on
			// unchanged.
			param.put("content", content);

			HttpTools.getInstence().doPostSync(api, header, param,
					new BaseCallback.OnResponseCallback() {

						@Override
						public void onError(int resultCode, String resultMsg) {
							Log.e(TAG, "********** onError: code: "
									+ resultCode + ", msg" + resultMsg);
							callback.onError(resultCode, resultMsg);

						}

						@Override
						public void onSuccess(JSONObject jsonObj) {
							// The result field is not read here: any reply that reaches onSuccess
							// is reported as success, with a null list and the server msg, or an
							// empty string, as the message.
							try {
								String msg = "";
								if (jsonObj.has("msg")) {
									msg = jsonObj.getString("msg");
								}
								callback.onSuccess(null, msg);
							} catch (Exception e) {
								Log.e(TAG, "<submitSysFeedback>parase json error: "
										+ e.getLocalizedMessage());
								// Only a failure while reading msg reaches this branch, reported
								// as 500.
								callback.onError(500, "\u63a5\u53e3\u5f02\u5e38");
							}
						}
					});
		}
	}

	// 获取客服电话
	public void getServiceTel(final ApiCallback callback) {
		if (callback != null) {
			ApiVO api = App.apiUtils.getApis("other_servicetel");
			if (api == null) {
				callback.onError(500, "\u8bf7\u6c42\u65e0\u54cd\u5e94\uff0c\u672a\u627e\u5230\u63a5\u53e3\u6570\u636e");
				return;
			}

			HashMap<String, String> header = new HashMap<String, String>();
			header.put("token", App.access_token);

			HttpTools.getInstence().doGetSync(api, header, null,
					new BaseCallback.OnResponseCallback() {

						@Override
						public void onError(int resultCode, String resultMsg) {
							Log.e(TAG, "********** onError: code: "
									+ resultCode + ", msg" + resultMsg);
							callback.onError(resultCode, resultMsg);

						}

						@Override
						public void onSuccess(JSONObject jsonObj) {
							try {
								String msg = "";
								// The phone number travels back in the message argument, not in
								// the list, which is null; a reply without tel yields an empty
								// string rather than an error.
								if (jsonObj.has("tel")) {
									msg = jsonObj.getString("tel");
								}
								callback.onSuccess(null, msg);
							} catch (Exception e) {
								Log.e(TAG, "<getServiceTel>parase json error: "
										+ e.getLocalizedMessage(), e);
								callback.onError(500, "\u63a5\u53e3\u5f02\u5e38");
							}
						}
					});
		}
	}

	
	// 获得快递公司字典
	
	public void getExpressInfo(final ApiCallback callback) {
		if (callback != null) {
			ApiVO api = App.apiUtils.getApis("express_units");
			if (api == null) {
				callback.onError(500, "\u8bf7\u6c42\u65e0\u54cd\u5e94\uff0c\u672a\u627e\u5230\u63a5\u53e3\u6570\u636e");
				return;
			}

			HashMap<String, String> header = new HashMap<String, String>();
			header.put("token", App.access_token);

			HttpTools.getInstence().doGetSync(api, header, null,
					new BaseCallback.OnResponseCallback() {

						@Override
						public void onError(int resultCode, String resultMsg) {
							Log.e(TAG, "********** onError: code: "
									+ resultCode + ", msg" + resultMsg);
							callback.onError(resultCode, resultMsg);

						}

						@Override
						public void onSuccess(JSONObject jsonObj) {
							try {
								LinkedList<BaseVO> rtn = new LinkedList<BaseVO>();
								// list is required here: getJSONArray throws when it is absent,
								// which is reported as 501. The result field is not read, so a
								// server error reply without list also ends as 501.
								JSONArray ary = jsonObj.getJSONArray("list");
								for (int i = 0; i < ary.length(); i++) {
									// Each entry of the express company list is parsed into a
									// SaleTypeVO, in server order.
									SaleTypeVO vo = new SaleTypeVO();
									vo.create(ary.getJSONObject(i));
									rtn.add(vo);
								}
								callback.onSuccess(rtn, "");
							} catch (JSONException e) {
								// This catch handles only JSONException, unlike the other methods
								// here, which catch every Exception.
								Log.e(TAG, "parase json error: "
										+ e.getLocalizedMessage(), e);
								callback.onError(501, "\u6570\u636e\u5f02\u5e38");
							}
						}
					});
		}
	}

	
	//检测 app数据是否有更新
	
	public void getSysDatacheck(final ApiCallback callback) {
		if (callback != null) {
			ApiVO api = App.apiUtils.getApis("other_watchdata");
			if (api == null) {
				callback.onError(500, "\u8bf7\u6c42\u65e0\u54cd\u5e94\uff0c\u672a\u627e\u5230\u63a5\u53e3\u6570\u636e");
				return;
			}

			HashMap<String, String> header = new HashMap<String, String>();
			header.put("token", App.access_token);

			HttpTools.getInstence().doGetSync(api, header, null,
					new BaseCallback.OnResponseCallback() {

						@Override
						public void onError(int resultCode, String resultMsg) {
							Log.e(TAG, "********** onError: code: "
									+ resultCode + ", msg" + resultMsg);
							callback.onError(resultCode, resultMsg);

						}

						@Override
						public void onSuccess(JSONObject jsonObj) {
							try {
								LinkedList<BaseVO> rtn = new LinkedList<BaseVO>();
								// changes is optional and result is not read; without changes the
								// caller gets an empty list, otherwise a single GlobalCheckVO
								// built from that nested object.
								if (jsonObj.has("changes")) {
									JSONObject json = jsonObj  
											.getJSONObject("changes");
									GlobalCheckVO vo = new GlobalCheckVO();
									vo.create(json);
									rtn.add(vo);
								}
								callback.onSuccess(rtn, "");
							} catch (Exception e) {
								Log.e(TAG, "parase json error: "
										+ e.getLocalizedMessage(), e);
								callback.onError(501, "\u6570\u636e\u5f02\u5e38");
							}
						}
					});
		}
	}
	
	// 根据订单编号 查询物流信息
	
	public void getExpressInfoByOrder(String order_no,
			final ApiCallback callback) {
		if (callback != null) {
			ApiVO api = App.apiUtils.getApis("express_query");
			if (api == null) {
				callback.onError(500, "\u8bf7\u6c42\u65e0\u54cd\u5e94\uff0c\u672a\u627e\u5230\u63a5\u53e3\u6570\u636e");
				return;
			}

			HashMap<String, String> header = new HashMap<String, String>();
			header.put("token", App.access_token);

			HashMap<String, String> param = new HashMap<String, String>();
			// order_no is put into the parameter map as given, with no check for null or empty
			// text.
			param.put("order_no", order_no);

			HttpTools.getInstence().doGetSync(api, header, param,
					new BaseCallback.OnResponseCallback() {

						@Override
						public void onError(int resultCode, String resultMsg) {
							Log.e(TAG, "********** onError: code: "
									+ resultCode + ", msg" + resultMsg);
							callback.onError(resultCode, resultMsg);

						}

						@Override
						public void onSuccess(JSONObject jsonObj) {
							try {
								LinkedList<BaseVO> rtn = new LinkedList<BaseVO>();
								// ExpressInfoVO is built from the whole reply with no result
								// check, so when create does not throw the list holds exactly one
								// element.
								ExpressInfoVO vo = new ExpressInfoVO();
								vo.create(jsonObj);
								rtn.add(vo);
								callback.onSuccess(rtn, "");
							} catch (Exception e) {
								Log.e(TAG, "parase json error: "
										+ e.getLocalizedMessage(), e);
								// Any exception from ExpressInfoVO.create or the callback chain is
								// logged with its stack trace and reported as 501.
								callback.onError(501, "\u6570\u636e\u5f02\u5e38");
							}
						}
					});
		}
	}

	
	
	/*
	 *返回二手商品邮寄地址
	 */
	public void getSalePostAddr(final ApiCallback callback) {
		if (callback != null) {
			ApiVO api = App.apiUtils.getApis("sale_postaddr");
			if (api == null) {
				callback.onError(500, "\u8bf7\u6c42\u65e0\u54cd\u5e94\uff0c\u672a\u627e\u5230\u63a5\u53e3\u6570\u636e");
				return;
			}

			HashMap<String, String> header = new HashMap<String, String>();
			header.put("token", App.access_token);

			// No query parameters are sent; the token header is the only request input.
			HttpTools.getInstence().doGetSync(api, header, null,
					new BaseCallback.OnResponseCallback() {

						@Override
						public void onError(int resultCode, String resultMsg) {
							Log.e(TAG, "********** onError: code: "
									+ resultCode + ", msg" + resultMsg);
							callback.onError(resultCode, resultMsg);

						}

						@Override
						public void onSuccess(JSONObject jsonObj) {
							try {
								LinkedList<BaseVO> rtn = new LinkedList<BaseVO>();
								// PostAddrVO is parsed from the whole reply without reading
								// result, so a successful parse always yields a one-element list.
								PostAddrVO vo = new PostAddrVO();
								vo.create(jsonObj);
								rtn.add(vo);
								callback.onSuccess(rtn, "");
							} catch (Exception e) {
								Log.e(TAG, "parase json error: "
										+ e.getLocalizedMessage(), e);
								// Parse failures are logged with the throwable and reported as 501
								// with a fixed message.
								callback.onError(501, "\u6570\u636e\u5f02\u5e38");
							}
						}
					});
		}

	}
}
