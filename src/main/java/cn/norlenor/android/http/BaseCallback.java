/*
 * Defines the error codes used for request failures and the callback through which a request
 * reports either a JSON response or an error code with a message.
 */
package cn.norlenor.android.http;

import org.json.JSONObject;

public class BaseCallback {

    public static final int ERROR_SERVER_DOMAIN_ERROR = 400100;            //域名丢失
    public static final int ERROR_NO_METHOD_API = 400101;                  //匹配不到方法
    public static final int ERROR_TIMEOUT = 400102;                        //超时
    public static final int ERROR_RESPONSE_DATA_FORMAT = 400103;           //返回数据格式出错
    public static final int ERROR_BUSINESS = 400104;                        //业务逻辑出错




    /**
     * A request ends in exactly one of two calls: onSuccess with the parsed response, or onError
     * with a code such as those above.
     */
    public interface OnResponseCallback {
        void onSuccess(JSONObject response);

        void onError(int resultCode, String errMsg);
    }

}
