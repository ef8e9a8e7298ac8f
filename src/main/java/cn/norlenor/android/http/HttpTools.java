/*
 * Wraps one OkHttp client to call a server that picks its operation from an api query parameter,
 * and turns each JSON reply into calls on a BaseCallback.OnResponseCallback. Every request method
 * builds its URL with getFullUrl and adds the caller's headers plus a fixed App header. It then
 * sends either on a new Thread with a blocking execute or through OkHttp's enqueue. The reply must
 * be a JSON object with an integer result field: 0 goes to onSuccess, other codes go to onError,
 * and some methods send code 1010 to the login window instead. For ApiVO entries whose
 * isNeed_verity is true, the GET methods send last_stamp, store successful raw replies in
 * App.sharedPreferences under the api name, and answer code 1 with that stored copy.
 */
package cn.norlenor.android.http;

import android.net.Uri;
import android.util.Log;

import cn.norlenor.android.App;

import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpTools {

    private static final String TAG = "HttpTools";
    /**
     * One client per HttpTools instance, configured once in the constructor and shared by every
     * request this instance sends, so all its calls get the same timeouts.
     */
    private OkHttpClient mOkHttpClient = null;
    /**
     * Holds the instance handed out by getInstence; stays null until the first call there.
     */
    private static HttpTools httpTools = null;

    /**
     * Base address for every request; the server.url system property overrides the built-in
     * default, and it is read once when the class loads, so changing the property later has no
     * effect.
     */
    public static final String SERVER_URL = System.getProperty("server.url", "http://api.service.example");

    /**
     * JSON media type with a UTF-8 charset, parsed once when the class loads.
     */
    public static final MediaType mMediaType = MediaType.parse("application/json; charset=utf-8");

    /**
     * Connect and write get 30 seconds each and reads get 15 seconds; a timeout surfaces as an
     * IOException from execute or as onFailure, and so ends in each method's network-error path.
     */
    public HttpTools() {
        this.mOkHttpClient = new OkHttpClient();
        mOkHttpClient.setConnectTimeout(30L, TimeUnit.SECONDS);
        mOkHttpClient.setReadTimeout(15L, TimeUnit.SECONDS);
        mOkHttpClient.setWriteTimeout(30L, TimeUnit.SECONDS);
    }

    /**
     * Creates the shared instance on first use and returns the same object afterwards;
     * constructing HttpTools directly still works and yields a separate client with its own
     * connection pool.
     */
    public static HttpTools getInstence() {
        if (httpTools == null) {
            httpTools = new HttpTools();
        }
        return httpTools;
    }


    /**
     * 判断时间戳:
     * 根据api对象判断是否需要时间戳验证
     */
    public void judgeStamp(ApiVO api) {
        if (api.isNeed_verity()) {
        }
    }


    /**
     * Returns at once: the whole GET runs on a new Thread, so onSuccess and onError fire later on
     * that worker thread, and callback code that touches views has to post back to the main
     * thread.
     */
    public void doGetSync(final ApiVO api, final HashMap<String, String> header,
                          final HashMap<String, String> params, final BaseCallback.OnResponseCallback callback) {
        new Thread() {
            @Override
            public void run() {
                try {
                    // getFullUrl always ends with the api query parameter, which is why every
                    // later parameter is joined with an ampersand; for api name login and a base
                    // without a trailing slash this gives base + /?api=login.
                    String fullUrl = getFullUrl(api.getApi_name());
                    //添加时间戳
                    if (api.isNeed_verity()) {
                        // Stamped APIs carry last_stamp first, ahead of caller params; the long
                        // stamp from the ApiVO is sent in decimal.
                        long stamp = api.getStamp();
                        Log.e(TAG, "<时间戳>: " + api.getStamp());
                        fullUrl = setGetMethodParams(fullUrl, "last_stamp", Long.toString(stamp));
                    }

                    // Caller params follow in HashMap iteration order, which is unspecified; a key
                    // equal to last_stamp would be sent twice rather than replacing the stamp.
                    if (null != params && params.size() > 0) {
                        Set<Map.Entry<String, String>> sets = params.entrySet();
                        for (Map.Entry<String, String> entry : sets) {
                            fullUrl = setGetMethodParams(fullUrl, entry.getKey(), entry.getValue());
                        }
                    }
                    Request.Builder requestBuilder = new Request.Builder().url(fullUrl);
                    // addHeader appends rather than replaces, so every entry becomes its own
                    // header line.
                    if (null != header && header.size() > 0) {
                        for (Map.Entry<String, String> entry : header.entrySet()) {
                            requestBuilder = requestBuilder.addHeader(entry.getKey(), entry.getValue());
                        }
                    }
                    // The App header is appended after the caller's headers; if the caller's map
                    // also held App, the request carries both values.
                    Request request = requestBuilder.addHeader("App", App.APP_HEADER).build();
                    Log.e(TAG, "[GET] 带参数 " + request.method() + ", fullUrl: " + fullUrl);
                    Call call = mOkHttpClient.newCall(request);
                    Log.e(TAG, "开始执行doGetSync");
                    // Blocks this worker thread until response headers arrive; a timeout or
                    // connection error throws into the outer catch, which reports code 500.
                    Response response = call.execute();
                    Log.e(TAG, "response end");
                    // Any non-2xx HTTP status becomes code 500 with the fixed network-error text,
                    // whatever the real status was; the body is closed first so the connection is
                    // released.
                    if (!response.isSuccessful()) {
                        response.body().close();
                        if (callback != null) {
                            callback.onError(500, "网络异常");
                        }
                    } else {
                        // string() reads the whole body into memory and closes it, so it can be
                        // read only once; the raw text is kept for the cache write below.
                        String responseStr = response.body().string();
                        // Inside this try the thread sleeps 500 ms before parsing, so each good
                        // GET reply reaches the callback at least half a second after it arrives;
                        // an InterruptedException there lands in the generic catch and the
                        // callback is not called.
                        try {
                            // 休息0.5秒
                            Thread.sleep(500);
                            Log.e(TAG, "接口<" + api.getApi_name() + ">返回: " + responseStr);
                            JSONObject result = new JSONObject(responseStr);
                            // A valid JSON object without a result key is reported as a format
                            // error; the object is logged only when a callback exists.
                            if (!result.has("result")) {
                                if (callback != null) {
                                    Log.e(TAG, "<JSON>" + result.toString());
                                    callback.onError(BaseCallback.ERROR_RESPONSE_DATA_FORMAT, "服务器返回的数据格式异常. 不包含result标签");
                                }
                            } else {
                                // getInt also accepts numeric strings such as "0"; a non-numeric
                                // result throws JSONException and ends in the format-error catch.
                                int resultCode = result.getInt("result");
                                Log.e(TAG, ">>resultCode: " + resultCode);
                                if (resultCode == 0) {
                                    // For stamped APIs the raw reply text, not the parsed object,
                                    // is stored under the api name, overwriting any earlier copy;
                                    // the code 1 branch below reads this copy back.
                                    if (api.isNeed_verity()) {
                                        // 保存接口
                                        App.sharedPreferences.writePreference(api.getApi_name(), responseStr);
                                    }
                                    if (callback != null) {
                                        callback.onSuccess(result);
                                    }
                                } else if (resultCode == 1) {
                                    if (api.isNeed_verity()) {
                                        // 读取缓存
                                        String cache = App.sharedPreferences.readPreference(api.getApi_name(), "");
                                        // If the read yields the empty default, new JSONObject
                                        // throws JSONException and the format-error catch runs
                                        // instead of onSuccess; in this class the stored copy is
                                        // only written after a code 0 reply.
                                        JSONObject record = new JSONObject(cache);
                                        Log.e(TAG, "<缓存>" + api.getApi_name() + " 返回JSON： " + cache);
                                        if (callback != null) {
                                            callback.onSuccess(record);
                                        }
                                    } else {
                                        if (callback != null) {
                                            // The server's msg is preferred; without it a text
                                            // holding the numeric code is generated.
                                            String msg;
                                            if (result.has("msg")) {
                                                msg = result.getString("msg");
                                            } else {
                                                msg = "业务错误, ERRCODE: " + resultCode;
                                            }
                                            callback.onError(resultCode, msg);
                                        }
                                    }
                                } else if (resultCode == 1010) {
                                    // Code 1010 opens the login window from the worker thread, and
                                    // the callback gets neither onSuccess nor onError for this
                                    // request.
                                    App.showLoginWindow();
                                } else {
                                    // All remaining codes go to onError with the code itself, so
                                    // callers see server codes and the local error constants
                                    // through the same method.
                                    if (callback != null) {
                                        String msg;
                                        if (result.has("msg")) {
                                            msg = result.getString("msg");
                                        } else {
                                            msg = "业务错误, rsultCode: " + resultCode;
                                        }
                                        callback.onError(resultCode, msg);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            // Also catches a JSONException thrown inside the callback's own
                            // onSuccess, so such a callback receives onError right after
                            // onSuccess.
                            if (callback != null) {
                                Log.e(TAG, "err: " + e.getLocalizedMessage(), e);
                                callback.onError(BaseCallback.ERROR_RESPONSE_DATA_FORMAT, "服务器返回的数据格式异常.");
                            }
                        } catch (Exception e) {
                            // Any other exception here, including InterruptedException from the
                            // sleep or a runtime exception from the callback or the preference
                            // store, is only logged and the callback is not told.
                            Log.e(TAG, "err: " + e.getLocalizedMessage(), e);
                            Log.e(TAG, "HTTP error: " + e.getLocalizedMessage());
                        }
                    }
                } catch (Exception e) {
                    // Covers request building, the blocking execute and reading the body, and
                    // reports every one of them as code 500.
                    Log.e(TAG, "error: " + e.getLocalizedMessage(), e);
                    if (callback != null) {
                        callback.onError(500, "网络异常");
                    }
                }
            }
        }.start();
    }

    /**
     * Builds the URL, stamp, params and headers as doGetSync does, but queues the call on OkHttp's
     * dispatcher and returns once it is queued; unlike doGetSync it parses the body whatever the
     * HTTP status and has no separate branch for 1010.
     */
    public void _doGetAsyn(final ApiVO api, HashMap<String, String> header, HashMap<String, String> params, final BaseCallback.OnResponseCallback callback) {
        try {
            String fullUrl = getFullUrl(api.getApi_name());
            //添加时间戳
            if (api.isNeed_verity()) {
                long stamp = api.getStamp();
                Log.e(TAG, "<时间戳>: " + api.getStamp());
                fullUrl = setGetMethodParams(fullUrl, "last_stamp", Long.toString(stamp));
            }

            if (null != params && params.size() > 0) {
                Set<Map.Entry<String, String>> sets = params.entrySet();
                for (Map.Entry<String, String> entry : sets) {
                    fullUrl = setGetMethodParams(fullUrl, entry.getKey(), entry.getValue());
                }
            }
            Request.Builder requestBuilder = new Request.Builder().url(fullUrl);
            if (null != header && header.size() > 0) {
                for (Map.Entry<String, String> entry : header.entrySet()) {
                    requestBuilder = requestBuilder.addHeader(entry.getKey(), entry.getValue());
                }
            }
            Request request = requestBuilder.addHeader("App", App.APP_HEADER).build();
            Log.e(TAG, "[GET] 带参数 " + request.method() + ", fullUrl: " + fullUrl);
            Call call = mOkHttpClient.newCall(request);
            Log.e(TAG, "开始执行GET");
            // OkHttp calls onFailure or onResponse for this call on a thread of its dispatcher,
            // not on the caller's thread.
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    // Network failures become ERROR_SERVER_DOMAIN_ERROR with the current base
                    // address in the message, and an error dialog is created through
                    // App.baseActivity; both happen only when a callback was given, and on
                    // OkHttp's thread.
                    Log.e(TAG, "error: " + e.getLocalizedMessage());
                    if (callback != null) {
                        callback.onError(BaseCallback.ERROR_SERVER_DOMAIN_ERROR, "服务器域名错误. 当前域名为: " + HttpTools.SERVER_URL);
                        App.baseActivity.createErrorDialog("网络异常", null);
                    }
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    // The body is read before the try, so an IOException while reading leaves
                    // onResponse without reaching the callback; with no status check, an error
                    // page that is JSON with a result field is handled like any other reply.
                    String responseStr = response.body().string();
                    try {
                        // 休息0.5秒
                        Thread.sleep(500);
                        // Waits 500 ms on OkHttp's thread before parsing, as doGetSync does.
                        JSONObject result = new JSONObject(responseStr);
                        if (!result.has("result")) {
                            if (callback != null) {
                                callback.onError(BaseCallback.ERROR_RESPONSE_DATA_FORMAT, "服务器返回的数据格式异常. 不包含result标签");
                            }
                        } else {
                            int resultCode = result.getInt("result");
                            Log.e(TAG, ">>resultCode: " + resultCode);
                            if (resultCode == 0) {
                                // Stamped replies with code 0 are cached exactly as in doGetSync,
                                // keyed by the api name.
                                if (api.isNeed_verity()) {
                                    // 保存接口
                                    App.sharedPreferences.writePreference(api.getApi_name(), responseStr);
                                }
                                Log.e(TAG, "<接口>" + api.getApi_name() + " 返回JSON： " + responseStr);
                                if (callback != null) {
                                    callback.onSuccess(result);
                                }
                            } else if (resultCode == 1 && api.isNeed_verity()) {
                                // 读取缓存
                                String cache = App.sharedPreferences.readPreference(api.getApi_name(), "");
                                // Code 1 for a stamped API is served from the cache; an empty
                                // stored value makes this throw JSONException, which becomes a
                                // format error.
                                JSONObject record = new JSONObject(cache);
                                Log.e(TAG, "<缓存>" + api.getApi_name() + " 返回JSON： " + cache);
                                if (callback != null) {
                                    callback.onSuccess(record);
                                }
                            } else {
                                // Everything else, including 1010 and code 1 for unstamped APIs,
                                // goes to onError.
                                if (callback != null) {
                                    String msg;
                                    if (result.has("msg")) {
                                        msg = result.getString("msg");
                                    } else {
                                        msg = "业务错误, rsultCode: " + resultCode;
                                    }
                                    callback.onError(resultCode, msg);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        if (callback != null) {
                            callback.onError(BaseCallback.ERROR_RESPONSE_DATA_FORMAT, "服务器返回的数据格式异常.");
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "HTTP error: " + e.getLocalizedMessage());
                    }
                }
            });
        } catch (Exception e) {
            // Only failures before the call is queued end here, such as an unparsable URL; onError
            // then runs synchronously on the caller's thread.
            Log.e(TAG, "error: " + e.getLocalizedMessage(), e);
            if (callback != null) {
                callback.onError(500, "网络异常");
            }
        }
    }

    /**
     * Form-encoded POST run on a new Thread with a blocking execute; unlike the GET path it adds
     * no last_stamp, caches nothing and does not sleep, but it does send code 1010 to the login
     * window.
     */
    public void doPostSync(final ApiVO api, final HashMap<String, String> header, final HashMap<String, String> params, final BaseCallback.OnResponseCallback callback) {
        new Thread() {
            @Override
            public void run() {
                try {
                    String fullUrl = getFullUrl(api.getApi_name());
                    RequestBody body;
                    // Parameters go into an application/x-www-form-urlencoded body, and
                    // FormEncodingBuilder encodes names and values itself.
                    FormEncodingBuilder builder = new FormEncodingBuilder();
                    Log.e(TAG, "************* do post <API: " + api.getApi_name() + ">*******************");
                    if (params != null && params.size() > 0) {
                        Set<Map.Entry<String, String>> sets = params.entrySet();
                        for (Map.Entry<String, String> entry : sets) {
                            Log.e(TAG, "<POST> key: " + entry.getKey() + ", value: " + entry.getValue());
                            builder = builder.add(entry.getKey(), entry.getValue());
                        }
                    } else {
                        // With null or empty params a def=def field is sent, so the form body
                        // always has at least one field.
                        builder.add("def", "def");
                    }
                    Log.e(TAG, "******************************************");
                    body = builder.build();

                    Request.Builder requestBuilder = new Request.Builder().url(fullUrl);

                    if (body != null) {
                        requestBuilder = requestBuilder.post(body);
                    }

                    if (header != null && header.size() > 0) {
                        for (Map.Entry<String, String> entry : header.entrySet()) {
                            requestBuilder = requestBuilder.addHeader(entry.getKey(), entry.getValue());
                        }
                    }

                    // The App header is added last, after the caller's headers, as in the GET
                    // methods.
                    Request request = requestBuilder.addHeader("App", App.APP_HEADER).build();
                    Call call = mOkHttpClient.newCall(request);
                    Log.e(TAG, "开始执行doPostSync");
                    // Blocks until response headers arrive; exceptions from here go to the outer
                    // catch as code 500.
                    Response response = call.execute();
                    // Non-2xx statuses are collapsed into code 500, and the body is closed first
                    // to free the connection.
                    if (!response.isSuccessful()) {
                        Log.e(TAG, "响应异常");
                        response.body().close();
                        if (callback != null) {
                            callback.onError(500, "网络异常");
                        }
                    } else {
                        String responseStr = response.body().string();
                        Log.e(TAG, "接口[" + api.getApi_name() + "]返回JSON: " + responseStr);
                        try {
                            JSONObject result = new JSONObject(responseStr);
                            if (!result.has("result")) {
                                if (callback != null) {
                                    callback.onError(BaseCallback.ERROR_RESPONSE_DATA_FORMAT, "服务器返回的数据格式异常. 不包含result标签");
                                }
                            } else {
                                int resultCode = result.getInt("result");
                                Log.e(TAG, ">>resultCode: " + resultCode);
                                // Only code 0 counts as success; code 1 has no cache fallback on
                                // the POST paths and goes to onError.
                                if (resultCode == 0) {
                                    if (callback != null) {
                                        Log.e(TAG, ">>callback.onSuccess");
                                        callback.onSuccess(result);
                                    }
                                } else if (resultCode == 1010) {
                                    // As in doGetSync, code 1010 opens the login window without
                                    // notifying the callback.
                                    App.showLoginWindow();
                                } else {
                                    if (callback != null) {
                                        String msg;
                                        if (result.has("msg")) {
                                            msg = result.getString("msg");
                                        } else {
                                            msg = "业务错误, rsultCode: " + resultCode;
                                        }
                                        callback.onError(resultCode, msg);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            if (callback != null) {
                                callback.onError(BaseCallback.ERROR_RESPONSE_DATA_FORMAT, "服务器返回的数据格式异常.");
                            }
                        } catch (Exception e) {
                            // Non-JSON exceptions, including ones thrown from the callback, are
                            // logged and not reported.
                            Log.e(TAG, "", e);
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "err: " + e.getLocalizedMessage(), e);
                    if (callback != null) {
                        callback.onError(500, "网络异常");
                    }
                }
            }
        }.start();
    }

    /**
     * Multipart variant of doPostSync that uploads several image files with text fields on a new
     * Thread; each path in imgList becomes a part named fileForm plus an index, and params become
     * plain form-data parts.
     */
    public void doPostSync(final ApiVO api, final HashMap<String, String> header, final HashMap<String, String> params,
                           final String fileForm, final LinkedList<String> imgList, final BaseCallback.OnResponseCallback callback) {
        new Thread() {
            @Override
            public void run() {
                try {
                    String fullUrl = getFullUrl(api.getApi_name());
                    RequestBody body;
                    // Every file part is labelled image/jpeg, whatever the file's actual format.
                    MediaType MEDIA_TYPE_JPEG = MediaType.parse("image/jpeg; charset=utf-8");
                    MultipartBuilder multipartBuilder = new MultipartBuilder().type(MultipartBuilder.FORM);
                    // The index counts only files that exist, so names stay consecutive: with
                    // fileForm img and paths a (exists), b (missing), c (exists), the parts are
                    // img0 for a and img1 for c.
                    int i = 0;
                    // A null imgList throws NullPointerException here, which the outer catch
                    // reports as code 500.
                    for (String img : imgList) {
                        File file = new File(img);
                        // Missing paths are skipped without any error reaching the callback.
                        if (file.exists()) {
                            RequestBody fileBody = RequestBody.create(MEDIA_TYPE_JPEG, file);
                            String filename = file.getName();
                            multipartBuilder.addPart(
                                    Headers.of("Content-Disposition", "form-data; name=\"" + fileForm + i + "\"; filename=\"" + filename + "\""),
                                    fileBody);
                            i += 1;
                            Log.e(TAG, "上传文件: name: " + filename + ", path: " + img);
                        }
                    }

                    if (params != null && params.size() > 0) {
                        Set<Map.Entry<String, String>> sets = params.entrySet();
                        for (Map.Entry<String, String> entry : sets) {
                            // Text fields are created with a null media type, so their parts carry
                            // only the Content-Disposition header.
                            multipartBuilder.addPart(Headers.of("Content-Disposition", "form-data; name=\"" + entry.getKey() + "\""), RequestBody.create(null, entry.getValue()));
                        }
                    }
                    // With no existing files and no params the builder has no parts;
                    // MultipartBuilder throws IllegalStateException for that, which reaches the
                    // outer catch as code 500.
                    body = multipartBuilder.build();
                    Request.Builder requestBuilder = new Request.Builder().url(fullUrl);
                    if (body != null) {
                        requestBuilder = requestBuilder.post(body);
                    }
                    if (header != null && header.size() > 0) {
                        for (Map.Entry<String, String> entry : header.entrySet()) {
                            requestBuilder = requestBuilder.addHeader(entry.getKey(), entry.getValue());
                        }
                    }
                    Request request = requestBuilder.addHeader("App", App.APP_HEADER).build();
                    Call call = mOkHttpClient.newCall(request);
                    Log.e(TAG, "开始执行doPostSync");
                    Response response = call.execute();
                    if (!response.isSuccessful()) {
                        Log.e(TAG, "响应异常");
                        response.body().close();
                        if (callback != null) {
                            callback.onError(500, "网络异常");
                        }
                    } else {
                        String responseStr = response.body().string();
                        // Logs the ApiVO through its toString rather than its api name.
                        Log.e(TAG, "接口[" + api + "]返回JSON: " + responseStr);
                        try {
                            JSONObject result = new JSONObject(responseStr);
                            if (!result.has("result")) {
                                if (callback != null) {
                                    callback.onError(BaseCallback.ERROR_RESPONSE_DATA_FORMAT, "服务器返回的数据格式异常. 不包含result标签");
                                }
                            } else {
                                int resultCode = result.getInt("result");
                                Log.e(TAG, ">>resultCode: " + resultCode);
                                if (resultCode == 0) {
                                    if (callback != null) {
                                        Log.e(TAG, ">>callback.onSuccess");
                                        callback.onSuccess(result);
                                    }
                                } else if (resultCode == 1010) {
                                    // Code 1010 opens the login window and the callback is not
                                    // called.
                                    App.showLoginWindow();
                                } else {
                                    if (callback != null) {
                                        String msg;
                                        if (result.has("msg")) {
                                            msg = result.getString("msg");
                                        } else {
                                            msg = "业务错误, rsultCode: " + resultCode;
                                        }
                                        callback.onError(resultCode, msg);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            if (callback != null) {
                                callback.onError(BaseCallback.ERROR_RESPONSE_DATA_FORMAT, "服务器返回的数据格式异常.");
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "", e);
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "err: " + e.getLocalizedMessage(), e);
                    if (callback != null) {
                        callback.onError(500, "网络异常");
                    }
                }
            }
        }.start();
    }

    /**
     * Form-encoded POST queued with enqueue; it returns once queued, builds params as doPostSync
     * does including the def=def placeholder, and parses the reply without checking the HTTP
     * status.
     */
    public void _doPostAsyn(final ApiVO api, HashMap<String, String> header, HashMap<String, String> params,
                           final BaseCallback.OnResponseCallback callback) {
        try {
            String fullUrl = getFullUrl(api.getApi_name());
            RequestBody body;
            FormEncodingBuilder builder = new FormEncodingBuilder();
            if (params != null && params.size() > 0) {
                Set<Map.Entry<String, String>> sets = params.entrySet();
                for (Map.Entry<String, String> entry : sets) {
                    builder = builder.add(entry.getKey(), entry.getValue());
                }
            } else {
                builder.add("def", "def");
            }
            body = builder.build();

            Request.Builder requestBuilder = new Request.Builder().url(fullUrl);

            if (body != null) {
                requestBuilder = requestBuilder.post(body);
            }

            if (header != null && header.size() > 0) {
                for (Map.Entry<String, String> entry : header.entrySet()) {
                    requestBuilder = requestBuilder.addHeader(entry.getKey(), entry.getValue());
                }
            }
            Request request = requestBuilder.addHeader("App", App.APP_HEADER).build();
            Call call = mOkHttpClient.newCall(request);
            Log.e(TAG, "开始执行POST, body: " + body.toString());
            // Network failures arrive in onFailure as code 500; any reply with a body goes to
            // onResponse on OkHttp's thread.
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    Log.e(TAG, "error: " + e.getLocalizedMessage());
                    if (callback != null) {
                        callback.onError(500, "网络异常");
                    }
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    // Read outside the try, so an IOException here skips the callback.
                    String responseStr = response.body().string();
                    Log.e(TAG, "接口[" + api + "]返回JSON: " + responseStr);
                    try {
                        JSONObject result = new JSONObject(responseStr);
                        if (!result.has("result")) {
                            if (callback != null) {
                                callback.onError(BaseCallback.ERROR_RESPONSE_DATA_FORMAT, "服务器返回的数据格式异常. 不包含result标签");
                            }
                        } else {
                            int resultCode = result.getInt("result");
                            Log.e(TAG, ">>resultCode: " + resultCode);
                            if (resultCode == 0) {
                                if (callback != null) {
                                    Log.e(TAG, ">>callback.onSuccess");
                                    callback.onSuccess(result);
                                }
                            } else {
                                // Every nonzero code, 1 and 1010 included, is passed to onError,
                                // since this method has no login or cache branch.
                                if (callback != null) {
                                    String msg;
                                    if (result.has("msg")) {
                                        msg = result.getString("msg");
                                    } else {
                                        msg = "业务错误, rsultCode: " + resultCode;
                                    }
                                    callback.onError(resultCode, msg);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        if (callback != null) {
                            callback.onError(BaseCallback.ERROR_RESPONSE_DATA_FORMAT, "服务器返回的数据格式异常.");
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "", e);
                    }
                }
            });
        } catch (Exception e) {
            // Reached only for errors before queuing; onError then runs on the caller's thread.
            Log.e(TAG, "<post>error: " + e.getLocalizedMessage());
            if (callback != null) {
                callback.onError(500, "网络异常");
            }
        }
    }

    /**
     * Uploads one image as a multipart part named head, using the given filename rather than the
     * file's own name, on a new Thread; reply handling matches the form POST, including the 1010
     * branch.
     */
    public void doPostImage(final ApiVO api, final HashMap<String, String> header, final String filename, final File imageFile,
                            final BaseCallback.OnResponseCallback callback) {
        new Thread() {
            @Override
            public void run() {
                // The existence check only controls the log line, so a missing file still goes
                // into the request; a null imageFile throws here, outside the try, so that
                // exception escapes run instead of reaching the callback.
                if (imageFile.exists()) {
                    Log.e(TAG, "上传图片路径: " + imageFile.getPath());
                }
                try {
                    MediaType MEDIA_TYPE_JPEG = MediaType.parse("image/jpeg; charset=utf-8");
                    String fullUrl = getFullUrl(api.getApi_name());
                    // The file is read only when the body is written during execute, so a missing
                    // or unreadable file surfaces there as an IOException and ends in the outer
                    // catch as code 500.
                    RequestBody fileBody = RequestBody.create(MEDIA_TYPE_JPEG, imageFile);
                    RequestBody body = new MultipartBuilder()
                            .type(MultipartBuilder.FORM)
                            .addPart(Headers.of("Content-Disposition", "form-data; name=\"head\"; filename=\"" + filename + "\""), fileBody)
                            .build();
                    Request.Builder requestBuilder = new Request.Builder().url(fullUrl);
                    if (body != null) {
                        requestBuilder = requestBuilder.post(body);
                    }
                    if (header != null && header.size() > 0) {
                        for (Map.Entry<String, String> entry : header.entrySet()) {
                            requestBuilder = requestBuilder.addHeader(entry.getKey(), entry.getValue());
                        }
                    }
                    Request request = requestBuilder.addHeader("App", App.APP_HEADER).build();
                    Call call = mOkHttpClient.newCall(request);
                    Log.e(TAG, "开始执行POST图片上传");
                    Response response = call.execute();
                    if (!response.isSuccessful()) {
                        Log.e(TAG, "响应异常");
                        response.body().close();
                        if (callback != null) {
                            callback.onError(500, "网络异常");
                        }
                    } else {
                        String responseStr = response.body().string();
                        Log.e(TAG, "接口[" + api + "]返回JSON: " + responseStr);
                        try {
                            JSONObject result = new JSONObject(responseStr);
                            if (!result.has("result")) {
                                if (callback != null) {
                                    callback.onError(BaseCallback.ERROR_RESPONSE_DATA_FORMAT, "服务器返回的数据格式异常. 不包含result标签");
                                }
                            } else {
                                int resultCode = result.getInt("result");
                                Log.e(TAG, ">>resultCode: " + resultCode);
                                if (resultCode == 0) {
                                    if (callback != null) {
                                        Log.e(TAG, ">>callback.onSuccess");
                                        callback.onSuccess(result);
                                    }
                                } else if (resultCode == 1010) {
                                    // Code 1010 opens the login window and the callback is not
                                    // called.
                                    App.showLoginWindow();
                                } else {
                                    if (callback != null) {
                                        String msg;
                                        if (result.has("msg")) {
                                            msg = result.getString("msg");
                                        } else {
                                            msg = "业务错误, rsultCode: " + resultCode;
                                        }
                                        callback.onError(resultCode, msg);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            if (callback != null) {
                                callback.onError(BaseCallback.ERROR_RESPONSE_DATA_FORMAT, "服务器返回的数据格式异常.");
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "", e);
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "", e);
                    if (callback != null) {
                        callback.onError(500, "网络异常");
                    }
                }
            }
        }.start();
    }

    /**
     * 解析完整URL
     *
     * @param method 模块方法名称
     */
    private static String getFullUrl(String method) {
        // Adds a slash when missing, then the api query parameter: base X and method m give
        // X/?api=m, and base X/ gives the same; the method name is appended without URL encoding.
        String url = HttpTools.SERVER_URL;
        if (!url.endsWith("/")) {
            url += "/";
        }
        url += "?api=";
        url += method;
        return url;
    }

    /**
     * set url param for get method
     */
    private static String setGetMethodParams(String url, String filedName, String filedValue) {
        // Appends one name=value pair after an ampersand, relying on the query already started by
        // getFullUrl; the value is escaped with Uri.encode, so a b becomes a%20b, while the name
        // is inserted unencoded.
        url += "&";
        url += filedName;
        url += "=";
        url += Uri.encode(filedValue);
        return url;
    }
}
