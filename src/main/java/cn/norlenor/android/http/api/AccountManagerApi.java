/*
 * Wraps the app's account, address, favourites, sales and order endpoints behind one object,
 * turning each call into a single HTTP request and the JSON reply into value objects. Every public
 * method follows the same path: it does nothing unless a callback is given, looks up endpoint data
 * by a fixed key in App.apiUtils, builds a header map (usually holding App.access_token) and a
 * parameter map, and hands them to HttpTools. The reply comes back through an anonymous
 * BaseCallback.OnResponseCallback that forwards errors unchanged and parses successes into a list
 * of BaseVO plus a message string for the caller's ApiCallback. Session state is read from App
 * static fields, and the address-area tree is written back to App.addrAreaList instead of being
 * returned.
 */
package cn.norlenor.android.http.api;

import android.util.Log;

import cn.norlenor.android.App;
import cn.norlenor.android.http.ApiVO;
import cn.norlenor.android.http.BaseCallback;
import cn.norlenor.android.http.HttpTools;
import cn.norlenor.android.vo.AccountVO;
import cn.norlenor.android.vo.AddrAreaVO;
import cn.norlenor.android.vo.AddressVO;
import cn.norlenor.android.vo.OrderStatusVO;
import cn.norlenor.android.vo.OrderVO;
import cn.norlenor.android.vo.ProductVO;
import cn.norlenor.android.vo.PublishVO;
import cn.norlenor.android.vo.RepairVO;
import cn.norlenor.android.vo.base.BaseVO;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账号管理类接口
 */
public class AccountManagerApi {
    /**
     * Log tag shared by every log line in this class.
     */
    private static final String TAG = "AccountManagerApi";
    /**
     * Lazily filled by getInstence; it is public, so other code can also read or replace the
     * shared instance directly.
     */
    public static AccountManagerApi api = null;

    /**
     * Creates the instance on the first call and returns the same one afterwards, as long as
     * nothing reassigns the public api field.
     */
    public static AccountManagerApi getInstence(){
        if( api == null ){
            api = new AccountManagerApi();
        }
        return api;
    }
    /**
     * Only writes a marker line to the log; it sends no request.
     */
    public void testAPI(){
        Log.e(TAG, ">>> testAPI <<<<");

    }

    /**
     * Posts the caller's login parameters with no header, and on success delivers a one-element
     * list holding the parsed AccountVO; with a null callback no request is sent at all.
     */
    public void doLogin(HashMap<String,String> params, final ApiCallback callback){
        if( callback != null ){
            // A missing endpoint entry is reported as error 500 before any network work, so the
            // caller always gets exactly one callback.
            ApiVO api = App.apiUtils.getApis("account_login");
            if( api == null ){
                callback.onError(500,"请求无响应，未找到接口数据");
                return;
            }
            // The header argument is null because login happens before any token exists; the token
            // comes back in the reply.
            HttpTools.getInstence().doPostSync(api, null, params, new BaseCallback.OnResponseCallback() {
                @Override
                public void onError(int err, String msg) {
                    Log.e(TAG, "********** onError: "+msg );
                    callback.onError(err,msg);
                }

                @Override
                public void onSuccess(JSONObject jsonObj) {
                    // All six fields are read with getInt/getString, so any one absent or of the
                    // wrong type throws JSONException and the whole login turns into error 501,
                    // with no partial AccountVO delivered.
                    LinkedList<BaseVO> rtn = new LinkedList<>();
                    try {
                        AccountVO avo = new AccountVO();
                        avo.setUid(jsonObj.getInt("uid"));
                        avo.setUname(jsonObj.getString("uname"));
                        avo.setNick(jsonObj.getString("nick"));
                        avo.setHead_img(jsonObj.getString("head_img"));
                        avo.setToken(jsonObj.getString("token"));
                        avo.setAdmin(jsonObj.getInt("admin"));
                        rtn.add(avo);
                        Log.e(TAG, "vo: "+ avo.debug());
                        if( callback != null ){
                            callback.onSuccess(rtn, "");
                        }
                    } catch (JSONException e) {
                        // Parse failures are reported as 501, distinct from the 500 used when the
                        // endpoint entry is missing.
                        Log.e(TAG, "parase json error: "+e.getLocalizedMessage());
                        callback.onError(501, "数据异常");
                    }
                }
            });
        }
    }

    /**
     * Registration mirrors doLogin: same parameter handling, same six-field AccountVO parse and
     * 501 on a malformed reply, only the endpoint key differs, so the caller is effectively logged
     * in on success.
     */
    public void doRegister(HashMap<String,String> params, final ApiCallback callback){
        if( callback != null ){
            ApiVO api = App.apiUtils.getApis("account_register");
            if( api == null ){
                callback.onError(500,"请求无响应，未找到接口数据");
                return;
            }
            // As with login, no token header is sent; the params map carries everything the server
            // needs.
            HttpTools.getInstence().doPostSync(api, null, params, new BaseCallback.OnResponseCallback() {
                @Override
                public void onError(int err, String msg) {
                    Log.e(TAG, "********** onError: "+msg );
                    callback.onError(err,msg);
                }
                @Override
                public void onSuccess(JSONObject jsonObj) {
                    LinkedList<BaseVO> rtn = new LinkedList<>();
                    try {
                        AccountVO avo = new AccountVO();
                        avo.setUid(jsonObj.getInt("uid"));
                        avo.setUname(jsonObj.getString("uname"));
                        avo.setNick(jsonObj.getString("nick"));
                        avo.setHead_img(jsonObj.getString("head_img"));
                        avo.setToken(jsonObj.getString("token"));
                        avo.setAdmin(jsonObj.getInt("admin"));
                        rtn.add(avo);
                        if( callback != null ){
                            callback.onSuccess(rtn, "");
                        }
                    } catch (JSONException e) {
                        Log.e(TAG, "parase json error: "+e.getLocalizedMessage());
                        callback.onError(501, "数据异常");
                    }
                }
            });
        }
    }

    /**
     * Posts the reset parameters and on success returns no list, only the token string taken from
     * the reply, or an empty string when the reply has none.
     */
    public void doResetPassword(HashMap<String,String> params, final ApiCallback callback){
        if( callback != null ){
            ApiVO api = App.apiUtils.getApis("account_pwdreset");
            if( api == null ){
                callback.onError(500,"请求无响应，未找到接口数据");
                return;
            }
            HttpTools.getInstence().doPostSync(api, null, params, new BaseCallback.OnResponseCallback() {
                @Override
                public void onError(int err, String msg) {
                    Log.e(TAG, "********** onError: "+msg );
                    callback.onError(err,msg);
                }

                @Override
                public void onSuccess(JSONObject jsonObj) {
                    // Starts empty so that a reply without a token, or one whose token cannot be
                    // read, still ends in onSuccess with "" rather than an error.
                    String token = "";
                    try {
                        if(jsonObj.has("token")) {
                            token = jsonObj.getString("token");
                        }
                    }catch(Exception err){
                        Log.e(TAG, "err, ", err);
                    }
                    // Reached whether or not the token was found, so callers must check for an
                    // empty message to know if a new token arrived.
                    if( callback != null ){
                        callback.onSuccess(null, token);
                    }
                }
            });
        }
    }

    /**
     * Unlike the other authenticated calls, the header map comes from the caller instead of being
     * built from App.access_token, and no parameters are sent.
     */
    public void doLogout(HashMap<String,String> header, final ApiCallback callback){
        if( callback != null ){
            ApiVO api = App.apiUtils.getApis("account_logout");
            if( api == null ){
                callback.onError(500,"请求无响应，未找到接口数据");
                return;
            }
            HttpTools.getInstence().doPostSync(api, header, null, new BaseCallback.OnResponseCallback() {
                @Override
                public void onError(int err, String msg) {
                    Log.e(TAG, "********** onError: "+msg );
                    callback.onError(err,msg);
                }
                @Override
                public void onSuccess(JSONObject jsonObj) {
                    // The reply body is ignored; any response HttpTools treats as success ends the
                    // session from the caller's point of view.
                    if( callback != null ){
                        callback.onSuccess(null, "");
                    }
                }
            });
        }
    }

    /**
     * Uses the token passed in rather than App.access_token, so it can restore a session before
     * that static field has been set.
     */
    public void doAutoLogin( String token,final ApiCallback callback){
        if( callback != null ){
            ApiVO api = App.apiUtils.getApis("account_loginauto");
            if( api == null ){
                callback.onError(500,"请求无响应，未找到接口数据");
                return;
            }
            // The token travels only as a header named "token"; the request has no body
            // parameters.
            HashMap<String,String> header = new HashMap<>();
            header.put("token", token);
            HttpTools.getInstence().doPostSync(api, header, null, new BaseCallback.OnResponseCallback() {
                @Override
                public void onError(int err, String msg) {
                    // Errors are forwarded without logging, unlike most other methods here.
                    callback.onError(err,msg);
                }

                @Override
                public void onSuccess(JSONObject jsonObj) {
                    LinkedList<BaseVO> rtn = new LinkedList<>();
                    try {
                        // This is the same six-field parse as login, and a parse failure here is
                        // reported to the callback as 501 too.
                        AccountVO avo = new AccountVO();
                        avo.setUid(jsonObj.getInt("uid"));
                        avo.setUname(jsonObj.getString("uname"));
                        avo.setNick(jsonObj.getString("nick"));
                        avo.setHead_img(jsonObj.getString("head_img"));
                        avo.setToken(jsonObj.getString("token"));
                        avo.setAdmin(jsonObj.getInt("admin"));
                        rtn.add(avo);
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
     * 收货地址中的地址列表
     * @param callback
     */
    public void doAddressArea(final ApiCallback callback){
        // Fetches the whole region tree with an anonymous GET, stores it in App.addrAreaList and
        // signals success with a null list, so callers read the result from that static field.
        if( callback != null ){
            ApiVO api = App.apiUtils.getApis("user_addrarea");
            if( api == null ){
                callback.onError(500,"请求无响应，未找到接口数据");
                return;
            }

            HttpTools.getInstence().doGetSync(api, null, null, new BaseCallback.OnResponseCallback() {
                @Override
                public void onError(int err, String msg) {
                    Log.e(TAG, "********** onError: code: "+err  + ", msg"+msg );
                    callback.onError(err,msg);
                }

                @Override
                public void onSuccess(JSONObject jsonObj) {
                    try {
                        // When the reply has no "list" key the stored tree is left untouched and
                        // onSuccess is still called.
                        if( jsonObj.has("list")) {
                            Log.e(TAG, ">>> 开始获取LIST");
                            JSONArray jsonArray = jsonObj.getJSONArray("list");
                            int len = jsonArray.length();
                            LinkedList<AddrAreaVO> addrAreaList = new LinkedList<AddrAreaVO>();
                            for (int i = 0; i < len; i++) {
                                addrAreaList.add(readAddrArea(null, jsonArray.getJSONObject(i)));
                            }
                            // Assigned only after every entry parsed, so a failure part-way keeps
                            // the previous App.addrAreaList instead of leaving a half-built one.
                            App.addrAreaList = addrAreaList;
                        }
                        // The list argument is always null here; the data lives in
                        // App.addrAreaList.
                        callback.onSuccess(null, "");
                    }catch(Exception err){
                        Log.e(TAG, "parase json error: "+err.getLocalizedMessage());
                        callback.onError(500, "接口异常");
                    }
                }
            });
        }
    }

    /**
     * Builds one region node and, depth first, all of its children from the short keys "v" (name),
     * "c" (numeric code) and "sub" (child array). Example: {"v":"A","c":1,"sub":[{"v":"B","c":2}]}
     * yields node A with code 1 holding one child B with code 2 whose parent is A.
     */
    private AddrAreaVO readAddrArea(AddrAreaVO parent,JSONObject json)throws JSONException{
        // The parent link is fixed at construction, so every node can walk upward; the root gets
        // null.
        AddrAreaVO vo = new AddrAreaVO(parent);

        // Each key is optional; a missing one leaves the value AddrAreaVO starts with, and a
        // missing "sub" makes the node a leaf.
        if( json.has("v")){
            vo.setName(json.getString("v"));
        }
        if( json.has("c")){
            vo.setCode(json.getLong("c"));
        }
        if( json.has("sub")){
            JSONArray jsonArray = json.getJSONArray("sub");
            int len = jsonArray.length();
            for( int i=0; i<len; i++){
                // Passing vo as the parent ties each child to the node being built; recursion
                // depth equals the nesting depth of the JSON.
                vo.addSubArea(readAddrArea(vo,jsonArray.getJSONObject(i)));
            }
        }
        return vo;
    }

    /**
     * 获取已保存的收货地址列表
     * @param callback
     */
    public void getAddressList(final ApiCallback callback){
        // Fetches the saved addresses with the session token and returns them as AddressVO
        // objects, marking the one whose position matches the server's "default" index.
        if( callback != null ){
            ApiVO api = App.apiUtils.getApis("user_addrlist");
            if( api == null ){
                callback.onError(500,"请求无响应，未找到接口数据");
                return;
            }
            HashMap<String,String> header = new HashMap<>();
            header.put("token", App.access_token);
            HttpTools.getInstence().doGetSync(api, header, null, new BaseCallback.OnResponseCallback() {
                @Override
                public void onError(int err, String msg) {
                    Log.e(TAG, "********** onError: code: "+err  + ", msg"+msg );
                    callback.onError(err,msg);
                }

                @Override
                public void onSuccess(JSONObject jsonObj) {
                    try {
                        if( jsonObj.has("list")) {
                            // The default is a zero-based position in the list, not an address id;
                            // -1 never equals a loop index, so without a "default" key no entry is
                            // marked. Example: default 2 flags the third address.
                            int def = -1;
                            if( jsonObj.has("default")){
                                def = jsonObj.getInt("default");
                            }
                            Log.e(TAG, ">>> 开始获取LIST");
                            JSONArray jsonArray = jsonObj.getJSONArray("list");
                            int len = jsonArray.length();

                            LinkedList<BaseVO> addressList = new LinkedList<>();
                            for (int i = 0; i < len; i++) {
                                AddressVO vo = new AddressVO();
                                vo.create(jsonArray.getJSONObject(i));
                                // Only one entry can match because each index occurs once.
                                if( i == def){
                                    vo.setbDef(true);
                                }
                                addressList.add(vo);
                            }
                            callback.onSuccess(addressList, "");
                        }else{
                            // A reply without "list" is treated as a server failure, unlike
                            // doAddressArea which then still reports success.
                            callback.onError(500, "接口异常");
                        }
                    }catch(Exception err){
                        Log.e(TAG, "parase json error: "+err.getLocalizedMessage());
                        callback.onError(500, "接口异常");
                    }
                }
            });
        }
    }

    /**
     * 保存地址信息，包括修改及新加
     * @param addressVO
     * @param callback
     */
    public void saveAddress( final AddressVO addressVO, final ApiCallback callback){
        // Sends one address for either insert or update: the id is included only when it is
        // positive, so an AddressVO with id 0 is posted as a new address.
        if( callback != null ){
            ApiVO api = App.apiUtils.getApis("user_addredit");
            if( api == null ){
                callback.onError(500,"请求无响应，未找到接口数据");
                return;
            }
            HashMap<String,String> header = new HashMap<>();
            header.put("token", App.access_token);

            HashMap<String,String> params = new HashMap<>();
            // Leaving out "id" is what tells the server to create rather than edit.
            if( addressVO.getId() >0){
                params.put("id", Integer.toString(addressVO.getId()));
            }

            params.put("name", addressVO.getName());
            params.put("tel", addressVO.getTel());
            // The area code and postcode are sent as decimal text of their long values.
            params.put("code", Long.toString(addressVO.getCode()));
            params.put("addr", addressVO.getAddr());
            params.put("postcode", Long.toString(addressVO.getPostcode()));

            Log.e(TAG, "开始saveAddress: params: "+params.toString() );
            HttpTools.getInstence().doPostSync(api, header, params, new BaseCallback.OnResponseCallback() {
                @Override
                public void onError(int err, String msg) {
                    callback.onError(err,msg);
                }

                @Override
                public void onSuccess(JSONObject jsonObj) {
                    try{
                        // A "result" of 0 means saved; any other value is passed on as the error
                        // code.
                        int result = jsonObj.getInt("result");
                        Log.e(TAG, ">>>> onSuccess:result: "+result );
                        if(result == 0){
                           // A new address takes the id the server gave it, so a later edit or delete finds it.
                           addressVO.setId(jsonObj.optInt("id", addressVO.getId()));
                           callback.onSuccess(null,"");
                        }else {
                            // The server's message is shown when present, otherwise a fixed
                            // Chinese fallback text.
                            callback.onError(result, jsonObj.has("msg")?jsonObj.getString("msg"):"保存异常");
                        }
                    }catch(Exception err){
                        Log.e(TAG, "<saveAddress>error: "+err.getLocalizedMessage());
                    }
                }
            });
        }
    }

    /**
     * 获取默认的收货地址
     * @param callback
     */
    public void getDefaultAddress(final ApiCallback callback){
        // Fetches the default address with the session token and delivers it as a one-element
        // list; the message argument is null here, not an empty string.
        if( callback != null ){
            ApiVO api = App.apiUtils.getApis("user_addrget");
            if( api == null ){
                callback.onError(500,"请求无响应，未找到接口数据");
                return;
            }
            HashMap<String,String> header = new HashMap<>();
            header.put("token", App.access_token);

            HttpTools.getInstence().doGetSync(api, header, null, new BaseCallback.OnResponseCallback() {
                @Override
                public void onError(int err, String msg) {
                    Log.e(TAG, "********** onError: code: "+err  + ", msg"+msg );
                    callback.onError(err,msg);
                }

                @Override
                public void onSuccess(JSONObject jsonObj) {
                    try {
                        LinkedList<BaseVO> rtn = new LinkedList<>();
                        AddressVO vo = new AddressVO();
                        // The whole reply object is parsed as the address; there is no "result"
                        // check, so an error reply reaches AddressVO.create and only fails if that
                        // throws.
                        vo.create(jsonObj);
                        rtn.add(vo);
                        callback.onSuccess(rtn, null);
                    }catch(Exception err){
                        Log.e(TAG, "<setDefaultAddress>parase json error: "+err.getLocalizedMessage());
                        callback.onError(500, "接口异常");
                    }
                }
            });
        }
    }

    /**
     * 设置默认的收货地址
     * @param id
     * @param callback
     */
    public void setDefaultAddress(int id, final ApiCallback callback){
        // Posts the id of the address to make default; result 0 means success, anything else
        // becomes the error code.
        if( callback != null ){
            ApiVO api = App.apiUtils.getApis("user_addrselect");
            if( api == null ){
                callback.onError(500,"请求无响应，未找到接口数据");
                return;
            }
            HashMap<String,String> header = new HashMap<>();
            header.put("token", App.access_token);

            HashMap<String,String> params = new HashMap<>();
            // The id is the address id, not the list position used by getAddressList's "default"
            // field.
            params.put("id", Integer.toString(id));

            HttpTools.getInstence().doPostSync(api, header, params , new BaseCallback.OnResponseCallback() {
                @Override
                public void onError(int err, String msg) {
                    Log.e(TAG, "********** onError: code: "+err  + ", msg"+msg );
                    callback.onError(err,msg);
                }

                @Override
                public void onSuccess(JSONObject jsonObj) {
                    try{
                        int result = jsonObj.getInt("result");
                        if(result == 0){
                            callback.onSuccess(null,"");
                        }else {
                            // Without a server message the caller gets the result code with an
                            // empty string.
                            String msg = "";
                            if( jsonObj.has("msg")){
                                msg = jsonObj.getString("msg");
                            }
                            callback.onError(result,msg);
                        }
                    }catch(Exception err){
                        Log.e(TAG, "<setDefaultAddress>parase json error: "+err.getLocalizedMessage());
                        callback.onError(500, "接口异常");
                    }
                }
            });
        }
    }

    /**
     * 删除收货地址
     * @param id
     * @param callback
     */
    public void deleteAddress(int id, final ApiCallback callback){
        // Posts the id of the address to delete and reports result 0 as success, other values as
        // errors with the server message or "".
        if( callback != null ){
            ApiVO api = App.apiUtils.getApis("user_addrdel");
            if( api == null ){
                callback.onError(500,"请求无响应，未找到接口数据");
                return;
            }
            HashMap<String,String> header = new HashMap<>();
            header.put("token", App.access_token);

            HashMap<String,String> params = new HashMap<>();
            params.put("id", Integer.toString(id));
            Log.e(TAG, "deleteAddress: id: "+id );
            HttpTools.getInstence().doPostSync(api, header, params , new BaseCallback.OnResponseCallback() {
                @Override
                public void onError(int err, String msg) {
                    Log.e(TAG, "********** onError: code: "+err  + ", msg"+msg );
                    callback.onError(err,msg);
                }

                @Override
                public void onSuccess(JSONObject jsonObj) {
                    try{
                        // A reply without an integer "result" throws and is reported as 500.
                        int result = jsonObj.getInt("result");
                        if(result == 0){
                            callback.onSuccess(null,"");
                        }else {
                            String msg = "";
                            if( jsonObj.has("msg")){
                                msg = jsonObj.getString("msg");
                            }
                            callback.onError(result,msg);
                        }
                    }catch(Exception err){
                        Log.e(TAG, "<deleteAddress>parase json error: "+err.getLocalizedMessage());
                        callback.onError(500, "接口异常");
                    }
                }
            });
        }
    }

    /**
     * 获取订单列表
     * @param status 订单状态
     * @param before 大于0时作为before参数提交
     * @param after  大于0时作为after参数提交
     * @param count  返回数量，大于0时才提交
     * @param callback
     */
	public void getOrderItems(int status, long before,long after, int count,final ApiCallback callback){
        // Fetches one page of orders for a status with the session token and returns them followed
        // by one OrderStatusVO built from the same reply.
        if( callback != null ){
            ApiVO api = App.apiUtils.getApis("order_items");
            if( api == null ){
                callback.onError(500,"请求无响应，未找到接口数据");
                return;
            }
            HashMap<String,String> header = new HashMap<>();
            header.put("token", App.access_token);
            HashMap<String,String> params = new HashMap<>();
            // Status is always sent, while before, after and count are sent only when positive.
            // Example: status 1, before 0, after 1500, count 20 yields status=1, after=1500,
            // count=20.
            params.put("status", Integer.toString(status));
            if( before > 0 ){
                params.put("before", Long.toString(before));
            }
            if( after > 0 ){
                params.put("after", Long.toString(after));
            }
            if( count > 0 ){
                params.put("count", Integer.toString(count));
            }

            HttpTools.getInstence().doGetSync(api, header, params, new BaseCallback.OnResponseCallback() {
                @Override
                public void onError(int err, String msg) {
                    Log.e(TAG, "********** onError: code: "+err  + ", msg"+msg );
                    callback.onError(err,msg);
                }
                @Override
                public void onSuccess(JSONObject jsonObj) {
                    try {
                        // On a nonzero result the message is read with getString, so a reply
                        // lacking "msg" throws and ends as error 500 instead of the server's code.
                        int result = jsonObj.getInt("result");
                        if( result == 0){
                            LinkedList<BaseVO> orderList = new LinkedList<BaseVO>();
                            JSONArray jsonArray = jsonObj.getJSONArray("list");
                            int len = jsonArray.length();
                            // A missing or empty "list" gives zero orders, but the returned list
                            // still has the trailing status element, so its size is always the
                            // order count plus one.
                            for (int i = 0; i < len; i++) {
                                OrderVO vo = new OrderVO();
                                vo.create(jsonArray.getJSONObject(i));
                                orderList.add(vo);
                            }
                            //最后加上订单状态
                            OrderStatusVO statusVO = new OrderStatusVO();
                            statusVO.create(jsonObj);
                            orderList.add(statusVO);
                            // Callers must treat the last element as the OrderStatusVO, not as an
                            // order.
                            callback.onSuccess(orderList, "");
                        }else{
                            callback.onError(result, jsonObj.getString("msg"));
                        }
                    }catch(Exception err){
                        Log.e(TAG, "<getOrderItems>parase json error: "+err.getLocalizedMessage());
                        callback.onError(500, "接口异常");
                    }
                }
            });
        }
    }

    /**
     * 获取收藏列表
     * @param callback
     */
    public void getFavItems(final ApiCallback callback){
        // Fetches the user's favourite products with the session token and returns them as
        // ProductVO objects in reply order.
        if( callback != null ){
            ApiVO api = App.apiUtils.getApis("fav_items");
            if( api == null ){
                callback.onError(500,"请求无响应，未找到接口数据");
                return;
            }
            HashMap<String,String> header = new HashMap<>();
            header.put("token", App.access_token);

            HttpTools.getInstence().doGetSync(api, header, null, new BaseCallback.OnResponseCallback() {
                @Override
                public void onError(int err, String msg) {
                    Log.e(TAG, "********** onError: code: "+err  + ", msg"+msg );
                    callback.onError(err,msg);
                }
                @Override
                public void onSuccess(JSONObject jsonObj) {
                    try {
                        int result = jsonObj.getInt("result");
                        // Only result 0 builds the list; unlike getOrderItems there is no trailing
                        // status element.
                        if( result == 0){
                            LinkedList<BaseVO> productList = new LinkedList<BaseVO>();
                            JSONArray jsonArray = jsonObj.getJSONArray("list");
                            int len = jsonArray.length();
                            for (int i = 0; i < len; i++) {
                                ProductVO vo = new ProductVO();
                                vo.create(jsonArray.getJSONObject(i));
                                productList.add(vo);
                            }
                            callback.onSuccess(productList, "");
                        }else{
                            // As in getOrderItems, a failing reply without "msg" surfaces as 500
                            // rather than as the server's code.
                            callback.onError(result, jsonObj.getString("msg"));
                        }
                    }catch(Exception err){
                        Log.e(TAG, "<getFavItems>parase json error: "+err.getLocalizedMessage());
                        callback.onError(500, "接口异常");
                    }
                }
            });
        }
    }

    /**
     * 取消收藏
     * @param id 取消收藏的商品ID
     * @param callback
     */
    public void cancelFav(int id, final ApiCallback callback){
        // Posts the product id to remove from favourites and reports the server's message on
        // success.
        if( callback != null ){
            ApiVO api = App.apiUtils.getApis("fav_del");
            if( api == null ){
                callback.onError(500,"请求无响应，未找到接口数据");
                return;
            }
            HashMap<String,String> header = new HashMap<>();
            header.put("token", App.access_token);

            HashMap<String,String> params = new HashMap<>();
            params.put("id", Integer.toString(id));

            HttpTools.getInstence().doPostSync(api, header, params, new BaseCallback.OnResponseCallback() {
                @Override
                public void onError(int err, String msg) {
                    Log.e(TAG, "********** onError: code: "+err  + ", msg"+msg );
                    callback.onError(err,msg);
                }
                @Override
                public void onSuccess(JSONObject jsonObj) {
                    // The value read is discarded; this only requires an integer "result" key,
                    // whose absence leads to error 500.
                    try { jsonObj.getInt("result");
                        String msg = "";
                        if( jsonObj.has("msg") ){
                            msg = jsonObj.getString("msg");
                        }
                        // Any integer result, zero or not, ends here, so callers must judge the
                        // outcome from the message text.
                        callback.onSuccess(null, msg);
                    }catch(Exception err){
                        Log.e(TAG, "<cancelFav>parase json error: "+err.getLocalizedMessage());
                        callback.onError(500, "接口异常");
                    }
                }
            });
        }
    }

    /**
     * 添加收藏
     * @param id 要收藏的商品ID
     * @param callback
     */
    public void addFav(int id, final ApiCallback callback){
        // Posts the product id to add to favourites; reply handling matches cancelFav.
        if( callback != null ){
            ApiVO api = App.apiUtils.getApis("fav_add");
            if( api == null ){
                callback.onError(500,"请求无响应，未找到接口数据");
                return;
            }
            HashMap<String,String> header = new HashMap<>();
            header.put("token", App.access_token);

            HashMap<String,String> params = new HashMap<>();
            params.put("id", Integer.toString(id));

            HttpTools.getInstence().doPostSync(api, header, params, new BaseCallback.OnResponseCallback() {
                @Override
                public void onError(int err, String msg) {
                    Log.e(TAG, "********** onError: code: "+err  + ", msg"+msg );
                    callback.onError(err,msg);
                }
                @Override
                public void onSuccess(JSONObject jsonObj) {
                    // As in cancelFav, "result" must exist and be an integer, but its value is not
                    // compared.
                    try { jsonObj.getInt("result");
                        String msg = "";
                        if( jsonObj.has("msg") ){
                            msg = jsonObj.getString("msg");
                        }
                        callback.onSuccess(null, msg);
                    }catch(Exception err){
                        Log.e(TAG, "<addFav>parase json error: "+err.getLocalizedMessage());
                        callback.onError(500, "接口异常");
                    }
                }
            });
        }
    }

    /**
     * 上传用户头像
     * @param filename
     * @param file
     * @param callback
     */
    public void updateHeadPic(String filename, File file, final ApiCallback callback){
        // Uploads a new avatar through HttpTools.doPostImage with the session token, and on
        // success returns the new image reference from "head_img" as the message.
        if( callback != null ){
            ApiVO api = App.apiUtils.getApis("account_head");
            if( api == null ){
                callback.onError(500,"请求无响应，未找到接口数据");
                return;
            }
            HashMap<String,String> header = new HashMap<>();
            header.put("token", App.access_token);
            // The filename and file are handed to HttpTools as given; how they are encoded in the
            // request is decided there.
            HttpTools.getInstence().doPostImage(api, header, filename, file, new BaseCallback.OnResponseCallback() {
                @Override
                public void onError(int err, String msg) {
                    Log.e(TAG, "********** onError: code: "+err  + ", msg"+msg );
                    callback.onError(err,msg);
                }
                @Override
                public void onSuccess(JSONObject jsonObj) {
                    try { int result = jsonObj.getInt("result");
                        if(result == 0) {
                            // With result 0 a reply lacking "head_img" throws and is reported as
                            // 500.
                            String image = jsonObj.getString("head_img");
                            callback.onSuccess(null, image);
                        }else{
                            String msg = "";
                            if( jsonObj.has("msg")){
                                msg = jsonObj.getString("msg");
                            }
                            callback.onError(result,msg);
                        }
                    }catch(Exception err){
                        Log.e(TAG, "<updateHeadPic>parase json error: "+err.getLocalizedMessage());
                        callback.onError(500, "接口异常");
                    }
                }
            });
        }
    }

    /**
     * 获取维修信息列表
     * @param callback
     */
    public void getRepairInfo(final ApiCallback callback){
        // Fetches the repair records with the session token and returns them as RepairVO objects.
        if( callback != null ){
            ApiVO api = App.apiUtils.getApis("user_repairinfo");
            if( api == null ){
                callback.onError(500,"请求无响应，未找到接口数据");
                return;
            }
            HashMap<String,String> header = new HashMap<>();
            header.put("token", App.access_token);

            HttpTools.getInstence().doGetSync(api, header, null, new BaseCallback.OnResponseCallback() {
                @Override
                public void onError(int err, String msg) {
                    Log.e(TAG, "********** onError: code: "+err  + ", msg"+msg );
                    callback.onError(err,msg);
                }

                @Override
                public void onSuccess(JSONObject jsonObj) {
                    try { int result = jsonObj.getInt("result");
                        if(result == 0) {
                            // A successful result without "list" is reported as 501 rather than as
                            // an empty list.
                            if( jsonObj.has("list") ){
                                LinkedList<BaseVO> rtn = new LinkedList<>();
                                JSONArray array = jsonObj.getJSONArray("list");
                                for( int i=0; i<array.length(); i++){
                                    RepairVO vo = new RepairVO();
                                    vo.create(array.getJSONObject(i));
                                    rtn.add(vo);
                                }
                                // Unlike most methods here, success carries a fixed Chinese text
                                // as the message.
                                callback.onSuccess(rtn, "数据获取成功");
                            }else{
                                callback.onError(501,"数据异常");
                            }
                        }else{
                            String msg = "";
                            if( jsonObj.has("msg")){
                                msg = jsonObj.getString("msg");
                            }
                            callback.onError(result,msg);
                        }
                    }catch(Exception err){
                        Log.e(TAG, "<getRepairInfo>parase json error: "+err.getLocalizedMessage());
                        callback.onError(500, "接口异常");
                    }
                }
            });
        }
    }

    /**
     * 获取我的出售商品列表
     * @param pub_ok
     * @param callback
     */
    public void getMySaleItems(int pub_ok, final ApiCallback callback){
        // Fetches the user's listed products filtered by pub_ok, returning ProductVO entries
        // followed by one OrderStatusVO from the same reply, the same shape as getOrderItems.
        if( callback != null ){
            ApiVO api = App.apiUtils.getApis("sale_items");
            if( api == null ){
                callback.onError(500,"请求无响应，未找到接口数据");
                return;
            }
            HashMap<String,String> header = new HashMap<>();
            header.put("token", App.access_token);
            HashMap<String,String> params = new HashMap<>();
            // pub_ok is always sent, whatever its value.
            params.put("pub_ok", Integer.toString(pub_ok));

            HttpTools.getInstence().doGetSync(api, header, params, new BaseCallback.OnResponseCallback() {
                @Override
                public void onError(int err, String msg) {
                    Log.e(TAG, "********** onError: code: "+err  + ", msg"+msg );
                    callback.onError(err,msg);
                }
                @Override
                public void onSuccess(JSONObject jsonObj) {
                    try {
                        int result = jsonObj.getInt("result");
                        if(result == 0){
                            LinkedList<BaseVO> rtn = new LinkedList<>();
                            // Here a missing "list" is an error 501, whereas getOrderItems would
                            // throw and report 500.
                            if( jsonObj.has("list")){
                                JSONArray ary = jsonObj.getJSONArray("list");
                                for( int i=0; i<ary.length(); i++){
                                    ProductVO vo = new ProductVO();
                                    vo.create(ary.getJSONObject(i));
                                    rtn.add(vo);
                                }
                                // The trailing status element is added only when "list" exists, so
                                // every successful list ends with it.
                                OrderStatusVO ovo = new OrderStatusVO();
                                ovo.create(jsonObj);
                                rtn.add(ovo);
                                callback.onSuccess(rtn, "");
                            }else{
                                callback.onError(501,"数据异常");
                            }
                        }else{
                            String msg = "";
                            if( jsonObj.has("msg")){
                                msg = jsonObj.getString("msg");
                            }
                            callback.onError(result,msg);
                        }
                    }catch(Exception err){
                        Log.e(TAG, "<getMySaleItems>parase json error: "+err.getLocalizedMessage());
                        callback.onError(500, "接口异常");
                    }
                }
            });
        }
    }

    /**
     * 提交发布商品信息
     * @param pdcVO
     * @param isNew
     * @param callback
     */
    public void submitPubPdcInfo(PublishVO pdcVO, boolean isNew, final ApiCallback callback){
        // Posts a product listing, new or edited, with its images attached, and returns the
        // server's view of the product plus its id as text.
        if( callback != null ){
            Log.e(TAG, "*** [API]"+pdcVO.debug() );
            ApiVO api = App.apiUtils.getApis("sale_submit");
            if( api == null ){
                callback.onError(500,"请求无响应，未找到接口数据");
                return;
            }
            HashMap<String,String> header = new HashMap<>();
            header.put("token", App.access_token);

            HashMap<String,String> params = new HashMap<>();
            // Any non-zero id, negative included, marks an update; saveAddress instead requires a
            // positive id.
            if( pdcVO.getId() != 0 ){
                Log.e(TAG, "******* update product info. gid: "+ pdcVO.getId() );
                //如果产品ID不为空，说明是修改商品信息
                params.put("gid", Integer.toString(pdcVO.getId()));
            }
            // Type, used flag and inspection are sent as decimal text, while colour, size and
            // price are sent as the strings PublishVO holds.
            params.put("i_type", Integer.toString(pdcVO.getI_type()));
            params.put("b_old", Integer.toString(pdcVO.getiOld()));
            params.put("s_color", pdcVO.getPdcColor());
            // The storage field is filled from getPdcSize.
            params.put("i_storage", pdcVO.getPdcSize());
            params.put("i_price", pdcVO.getPrice());
            params.put("s_desc", pdcVO.getRemark());
            params.put("inspection", Integer.toString(pdcVO.getInspection()));

            Log.e(TAG, "*** i_type: "+pdcVO.getI_type() );
            Log.e(TAG, "*** b_old: "+pdcVO.getiOld() );
            Log.e(TAG, "*** s_color: "+pdcVO.getPdcColor() );
            Log.e(TAG, "*** i_storage: "+pdcVO.getPdcSize() );
            Log.e(TAG, "*** i_price: "+pdcVO.getPrice() );
            Log.e(TAG, "*** s_desc: "+pdcVO.getRemark() );
            Log.e(TAG, "*** inspection: "+pdcVO.getInspection() );
            Log.e(TAG, "*** imageLs: "+pdcVO.getImgList() );

            // This overload of doPostSync takes the image list under the field name "FILES",
            // alongside the text parameters.
            HttpTools.getInstence().doPostSync(api, header, params, "FILES", pdcVO.getImgList(),  new BaseCallback.OnResponseCallback() {
                @Override
                public void onError(int err, String msg) {
                    Log.e(TAG, "********** onError: code: "+err  + ", msg"+msg );
                    callback.onError(err,msg);
                }
                @Override
                public void onSuccess(JSONObject jsonObj) {
                    try {
                        int result = jsonObj.getInt("result");
                        if(result == 0) {
                            // The message is the new or existing id as text, or "" when the reply
                            // carries no "id".
                            String sid = "";
                            if( jsonObj.has("id")){
                                sid = Integer.toString(jsonObj.getInt("id"));
                            }

                            LinkedList<BaseVO> rtn = new LinkedList<>();
                            ProductVO vo = new ProductVO();
                            // The product is parsed from the whole reply object, not from a nested
                            // field.
                            vo.create(jsonObj);
                            rtn.add(vo);

                            callback.onSuccess(rtn, sid);
                        }else{
                            String msg="";
                            if( jsonObj.has("msg")){
                                msg = jsonObj.getString("msg");
                            }
                            callback.onError(result, msg);
                        }
                    }catch(Exception err){
                        Log.e(TAG,"<submitPubPdcInfo>parase json error: "+err.getLocalizedMessage());
                        callback.onError(500, "接口异常");
                    }
                }
            });
        }
    }

    /**
     * 提交快递信息
     * @param gid
     * @param aid
     * @param exp_num
     * @param com_id
     * @param callback
     */
    public void submitExpressInfo(int gid,int aid,String exp_num,int com_id,final ApiCallback callback){
        // Posts shipping details for a listed product and returns the resulting status code as
        // decimal text in the message.
        if( callback != null ){
            ApiVO api = App.apiUtils.getApis("sale_post");
            if( api == null ){
                callback.onError(500,"请求无响应，未找到接口数据");
                return;
            }
            HashMap<String,String> header = new HashMap<>();
            header.put("token", App.access_token);

            HashMap<String,String> params = new HashMap<>();
            params.put("gid",Integer.toString(gid));
            // The aid argument is sent as "addr_id" and com_id as the carrier id.
            params.put("addr_id",Integer.toString(aid));
            params.put("express",exp_num);
            params.put("com_id",Integer.toString(com_id));

            HttpTools.getInstence().doPostSync(api, header, params , new BaseCallback.OnResponseCallback() {
                @Override
                public void onError(int err, String msg) {
                    Log.e(TAG, "********** onError: code: " + err + ", msg" + msg);
                    callback.onError(err, msg);
                }

                @Override
                public void onSuccess(JSONObject jsonObj) {
                    try {
                        int result = jsonObj.getInt("result");
                        if (result == 0) {
                            // Result 0 without "status" is treated as a malformed reply, error
                            // 501.
                            if( jsonObj.has("status")) {
                                int status = jsonObj.getInt("status");
                                // Example: a reply with status 3 gives onSuccess(null, "3");
                                // callers parse the number back from the string.
                                callback.onSuccess(null, Integer.toString(status));
                            }else{
                                callback.onError(501, "数据异常");
                            }
                        } else {
                            String msg = "";
                            if( jsonObj.has("msg")){
                                msg = jsonObj.getString("msg");
                            }
                            callback.onError(result, msg);
                        }
                    }catch(Exception err){
                        Log.e(TAG, "<addFav>parase json error: "+err.getLocalizedMessage());
                        callback.onError(500, "接口异常");
                    }
                }
            });
        }
    }

    /**
     * 获取卖方发布商品详情json
     * @param gid
     * @param callback
     */
    public void getSaleDetail(int gid,final ApiCallback callback){
        // Fetches the seller-side detail of one product with a POST carrying its id, returning a
        // one-element list with a ProductVO.
        if( callback != null ){
            ApiVO api = App.apiUtils.getApis("sale_detail");
            if( api == null ){
                callback.onError(500,"请求无响应，未找到接口数据");
                return;
            }
            HashMap<String,String> header = new HashMap<>();
            header.put("token", App.access_token);
            HashMap<String,String> params = new HashMap<>();
            params.put("gid", Integer.toString(gid));

            HttpTools.getInstence().doPostSync(api, header, params, new BaseCallback.OnResponseCallback() {
                @Override
                public void onError(int err, String msg) {
                    Log.e(TAG, "********** onError: code: " + err + ", msg" + msg);
                    callback.onError(err, msg);
                }

                @Override
                public void onSuccess(JSONObject jsonObj) {
                    try {
                        int result = jsonObj.getInt("result");
                        if (result == 0) {
                            LinkedList<BaseVO> rtn = new LinkedList<>();
                            ProductVO vo = new ProductVO();
                            // As in submitPubPdcInfo, the product fields are read from the top
                            // level of the reply.
                            vo.create(jsonObj);
                            rtn.add(vo);
                            callback.onSuccess(rtn, "");
                        } else {
                            String msg = "";
                            if( jsonObj.has("msg")){
                                msg = jsonObj.getString("msg");
                            }
                            callback.onError(result, msg);
                        }
                    }catch(Exception err){
                        Log.e(TAG, "<getSaleDetail>parase json error: "+err.getLocalizedMessage(), err);
                        callback.onError(500, "接口异常");
                    }
                }
            });
        }
    }

    /**
     * 发布商品
     * @param gid
     * @param callback
     */
    public void submitProduct(int gid,final ApiCallback callback){
        // Posts a product id to publish it; success returns no list and a fixed Chinese
        // confirmation text as the message.
        if( callback != null ){
            ApiVO api = App.apiUtils.getApis("sale_publish");
            if( api == null ){
                callback.onError(500,"请求无响应，未找到接口数据");
                return;
            }
            HashMap<String,String> header = new HashMap<>();
            header.put("token", App.access_token);
            HashMap<String,String> params = new HashMap<>();
            params.put("gid", Integer.toString(gid));
            HttpTools.getInstence().doPostSync(api, header, params, new BaseCallback.OnResponseCallback() {
                @Override
                public void onError(int err, String msg) {
                    Log.e(TAG, "********** onError: code: "+err  + ", msg"+msg );
                    callback.onError(err,msg);
                }

                @Override
                public void onSuccess(JSONObject jsonObj) {
                    try {
                        int result = jsonObj.getInt("result");
                        if(result == 0) {
                            callback.onSuccess(null, "发布成功");
                        }else{
                            String msg = "";
                            if( jsonObj.has("msg")){
                                msg = jsonObj.getString("msg");
                            }
                            callback.onError(result, msg);
                        }
                    }catch(Exception err){
                        Log.e(TAG, "<submitProduct> parase json error: "+err.getLocalizedMessage(), err);
                        callback.onError(500, "接口异常");
                    }
                }
            });
        }
    }

    /**
     * 购买商品，提交订单
     * @param gid
     * @param pay_way
     * @param warranty
     * @param remark
     * @param callback
     */
    public void submitOrder(int gid ,int addr_id, int pay_way, int warranty,String remark,final ApiCallback callback){
        // Posts a purchase order and returns the reply's "params" string as the message, or ""
        // when absent.
        if( callback != null ){
            ApiVO api = App.apiUtils.getApis("order_submit");
            if( api == null ){
                callback.onError(500,"请求无响应，未找到接口数据");
                return;
            }
            HashMap<String,String> header = new HashMap<>();
            header.put("token", App.access_token);

            HashMap<String,String> params = new HashMap<>();
            params.put("gid", Integer.toString(gid));
            params.put("addr_id", Integer.toString(addr_id));
            params.put("pay_way", Integer.toString(pay_way));
            params.put("warranty", Integer.toString(warranty));
            // The remark is sent as given; a null value is stored in the map as null.
            params.put("remark", remark);

            HttpTools.getInstence().doPostSync(api, header, params, new BaseCallback.OnResponseCallback() {
                @Override
                public void onError(int err, String msg) {
                    Log.e(TAG, "********** onError: code: "+err  + ", msg"+msg );
                    callback.onError(err,msg);
                }
                @Override
                public void onSuccess(JSONObject jsonObj) {
                    // This local is the reply's string and hides the request map of the same name
                    // inside this callback.
                    String params = "";
                    try{
                        if( jsonObj.has("params")) {
                            params = jsonObj.getString("params");
                        }
                        // There is no "result" check; any reply HttpTools passes on counts as
                        // success.
                        callback.onSuccess(null, params);
                    }catch(Exception err){
                        Log.e(TAG, "submitOrder error: "+err.getLocalizedMessage(), err);
                        // Reading "params" is the only step that can throw here, and such a
                        // failure is reported as 501 with a Chinese network-error text.
                        callback.onError(501, "网络异常");
                    }
                }
            });
        }
    }

    /**
     * 获取订单详情
     * @param id
     * @param callback
     */
    public void getOrderDetail(int id, final ApiCallback callback){
        // Fetches one order by id with a GET and delivers it as a one-element list holding an
        // OrderVO.
        if( callback != null ){
            ApiVO api = App.apiUtils.getApis("order_detail");
            if( api == null ){
                callback.onError(500,"请求无响应，未找到接口数据");
                return;
            }
            HashMap<String,String> header = new HashMap<>();
            header.put("token", App.access_token);
            HashMap<String,String> params = new HashMap<>();
            params.put("id", Integer.toString(id));

            HttpTools.getInstence().doGetSync(api, header, params, new BaseCallback.OnResponseCallback() {
                @Override
                public void onError(int err, String msg) {
                    Log.e(TAG, "********** onError: code: " + err + ", msg" + msg);
                    callback.onError(err, msg);
                }

                @Override
                public void onSuccess(JSONObject jsonObj) {
                    try{
                        LinkedList<BaseVO> rtn = new LinkedList<>();
                        OrderVO vo = new OrderVO();
                        // The whole reply is parsed as the order, with no "result" check first.
                        vo.create(jsonObj);
                        rtn.add(vo);
                        callback.onSuccess(rtn, "");
                    }catch(Exception err){
                        Log.e(TAG, "<getOrderDetail>parase json error: "+err.getLocalizedMessage(), err);
                        callback.onError(500, "接口异常");
                    }
                }
            });
        }
    }

    /**
     * Requests payment data for an existing order and pay method; reply handling is the same as
     * submitOrder, returning the "params" string or "".
     */
    public void getOrderPay(int id,int pay_way, final ApiCallback callback){
        if( callback != null ){
            ApiVO api = App.apiUtils.getApis("order_pay");
            if( api == null ){
                callback.onError(500,"请求无响应，未找到接口数据");
                return;
            }
            HashMap<String,String> header = new HashMap<>();
            header.put("token", App.access_token);

            HashMap<String,String> params = new HashMap<>();
            params.put("id", Integer.toString(id));
            params.put("pay_way", Integer.toString(pay_way));

            HttpTools.getInstence().doPostSync(api, header, params, new BaseCallback.OnResponseCallback() {
                @Override
                public void onError(int err, String msg) {
                    Log.e(TAG, "********** onError: code: "+err  + ", msg"+msg );
                    callback.onError(err,msg);
                }
                @Override
                public void onSuccess(JSONObject jsonObj) {
                    // Hides the request map of the same name; holds the payment string from the
                    // reply.
                    String params = "";
                    try{
                        if( jsonObj.has("params")) {
                            params = jsonObj.getString("params");
                        }
                        callback.onSuccess(null, params);
                    }catch(Exception err){
                        Log.e(TAG, "getOrderPay error: "+err.getLocalizedMessage(), err);
                        callback.onError(501, "网络异常");
                    }
                }
            });
        }
    }

    /**
     * 取消订单
     * @param id
     * @param callback
     */
    public void orderCancel(int id,final ApiCallback callback){
        // Posts the order id to cancel it; the reply body is not read.
        if( callback != null ){
            ApiVO api = App.apiUtils.getApis("order_cancel");
            if( api == null ){
                callback.onError(500,"请求无响应，未找到接口数据");
                return;
            }
            HashMap<String,String> header = new HashMap<>();
            header.put("token", App.access_token);

            HashMap<String,String> params = new HashMap<>();
            params.put("id", Integer.toString(id));

            HttpTools.getInstence().doPostSync(api, header, params, new BaseCallback.OnResponseCallback() {
                @Override
                public void onError(int err, String msg) {
                    Log.e(TAG, "********** onError: code: "+err  + ", msg"+msg );
                    callback.onError(err,msg);
                }
                @Override
                public void onSuccess(JSONObject jsonObj) {
                    // Success depends only on HttpTools calling onSuccess; the message is always
                    // "".
                    callback.onSuccess(null, "");
                }
            });
        }
    }

    /**
     * 确认收货
     * @param order_id
     * @param callback
     */
    public void orderReceived(int order_id, final ApiCallback callback){
        // Posts the order id to confirm receipt; like orderCancel it ignores the reply body and
        // reports an empty message.
        if( callback != null ){
            ApiVO api = App.apiUtils.getApis("order_receive");
            if( api == null ){
                callback.onError(500,"请求无响应，未找到接口数据");
                return;
            }
            HashMap<String,String> header = new HashMap<>();
            header.put("token", App.access_token);
            HashMap<String,String> params = new HashMap<>();
            params.put("id", Integer.toString(order_id));
            HttpTools.getInstence().doPostSync(api, header, params, new BaseCallback.OnResponseCallback() {
                @Override
                public void onError(int err, String msg) {
                    Log.e(TAG, "********** onError: code: "+err  + ", msg"+msg );
                    callback.onError(err,msg);
                }
                @Override
                public void onSuccess(JSONObject jsonObj) {
                    callback.onSuccess(null, "");
                }
            });
        }
    }

    /**
     * 发货
     * @param order_id
     * @param express
     * @param exp_id
     * @param callback
     */
    public void orderPosted(int order_id, String express, int exp_id, final ApiCallback callback){
        // Posts shipping details for an order: id, tracking text and carrier id, sent as "com_id";
        // the reply body is not read.
        if( callback != null ){
            ApiVO api = App.apiUtils.getApis("order_post");
            if( api == null ){
                callback.onError(500,"请求无响应，未找到接口数据");
                return;
            }
            HashMap<String,String> header = new HashMap<>();
            header.put("token", App.access_token);

            HashMap<String,String> params = new HashMap<>();
            params.put("id", Integer.toString(order_id));
            // The tracking text goes in as given, like the remark in submitOrder.
            params.put("express", express);
            params.put("com_id", Integer.toString(exp_id));

            HttpTools.getInstence().doPostSync(api, header, params, new BaseCallback.OnResponseCallback() {
                @Override
                public void onError(int err, String msg) {
                    Log.e(TAG, "********** onError: code: "+err  + ", msg"+msg );
                    callback.onError(err,msg);
                }
                @Override
                public void onSuccess(JSONObject jsonObj) {
                    callback.onSuccess(null, "");
                }
            });
        }
    }

}
