/*
 * Sends the app's HTTP POST requests through one shared asynchronous client and turns server
 * replies into calls on a JsonResponseHandler. Callers pass a relative path, which buildUrl
 * prefixes with the server base, and either a JSON body or multipart RequestParams. postJson and
 * postMultipart show a loading dialog and toasts, while postJsonSilently only logs. Every reply
 * body is parsed as a JSONObject. A reply whose success field is "true" goes to handleJson, while
 * two message codes reset the stored user and close all activities. Each send checks connectivity
 * with isNetworkAvailable first.
 */
package com.rentario.worker.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.rentario.worker.application.WorkerApplication;
import com.rentario.worker.model.Region;
import com.rentario.worker.order.AppConfig;
import com.rentario.worker.view.HkDialogLoading;

import java.io.IOException;
import java.nio.charset.UnsupportedCharsetException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpStatus;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiClient {

    /**
     * Every request shares this one client, so the 30-second timeout that each send method sets
     * also applies to all later requests.
     */
    private static AsyncHttpClient client = new AsyncHttpClient();
    public static WorkerLogger logger = WorkerLogger.getInstance();

    /**
     * 处理multipart协议
     */
    private static HttpEntity buildEntity(RequestParams rp, ResponseHandlerInterface handler) {
        // Lets RequestParams build the request body and passes the handler so it can be told of
        // build errors. Returns null when rp is null or building throws. In the error case the
        // handler gets a failure message with status 0 and no headers or body, and postMultipart
        // still posts with the null entity.
        HttpEntity entity = null;
        if (rp != null) {
            try {
                entity = rp.getEntity(handler);
            } catch (IOException e) {
                // With no handler there is nobody to notify, so the error is only printed.
                if (handler != null) {
                    handler.sendFailureMessage(0, null, null, e);
                } else {
                    e.printStackTrace();
                }
            }
        }
        return entity;
    }

    /**
     * 发送Multipart请求
     */
    public static void postMultipart(final  Context context, String url, RequestParams rp,
                                     final JsonResponseHandler handler) {

        //检测是否有网络
        if(!isNetworkAvailable(context)) {
            // Offline, the request is dropped. Only the user sees a toast; the handler gets
            // neither handleJson nor onFailure.
            ToastUtil.show(context, "暂无网络");
            return;
        }

        // The dialog is shown before sending and dismissed first thing in both onSuccess and
        // onFailure, so it closes whichever way the request ends.
        final HkDialogLoading loading = new HkDialogLoading(context);
        loading.show();

        // 请求超时
        client.setTimeout(30 * 1000);

        // The reply goes to the anonymous handler below, not straight to the caller's handler,
        // which is only invoked from inside it.
        client.post(context, buildUrl(url),
                buildEntity(rp, handler), "multipart/form-data", new BaseJsonHttpResponseHandler<JSONObject>() {

                    @Override
                    protected JSONObject parseResponse(String responseBody, boolean isFailure) throws JSONException {
                        // Runs for both success and failure bodies, and isFailure says which. The
                        // raw text is logged before parsing, so a body that is not a JSON object
                        // is still visible in the log.
                        logger.info(responseBody);
                        return new JSONObject(responseBody);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String rawJsonData, JSONObject response) {
                        loading.dismiss();
                        // Only HTTP 200 is examined. Any other status that reaches onSuccess
                        // closes the dialog and does nothing else.
                        if(statusCode == HttpStatus.SC_OK) {
                            try {
                                // success is read as a string and compared with "true". A reply
                                // missing success, or a failed reply missing msgCode or msg,
                                // throws JSONException, which the catch below only prints, so the
                                // caller's handler is never called.
                                if(response.getString("success").equals("true")) {
                                    //正常返回
                                    handler.handleJson(rawJsonData, response);
                                }
                                else if("E-MOBILE-000015".equals(response.getString("msgCode"))) {
                                    //账号在其他设备登录
                                    Region userInfo = new Region();
                                    // The account is replaced by an empty Region in memory and
                                    // then in preferences before the screens are closed, so the
                                    // stored login is gone when the user is sent back to log in.
                                    WorkerApplication.getInstance().setUserInfo(userInfo);
                                    //保存用户信息
                                    PreferenceStore.saveUserInfo(context, userInfo);
                                    ToastUtil.show(context, "账号在其他设备登录，请重新登录");
                                    WorkerApplication.getInstance().clearActivities();
                                    return;
                                }
                                else if("E-MOBILE-000010".equals(response.getString("msgCode"))) {
                                    Region userInfo = new Region();
                                    WorkerApplication.getInstance().setUserInfo(userInfo);
                                    //保存用户信息
                                    PreferenceStore.saveUserInfo(context, userInfo);
                                    ToastUtil.show(context, "账号认证信息过期，请重新登录");
                                    WorkerApplication.getInstance().clearActivities();
                                    return;
                                }
                                else {
                                    // Any other failed reply in postMultipart only shows the
                                    // server's msg. Unlike postJson, the caller's handler is not
                                    // told.
                                    String msg = response.getString("msg");
                                    logger.info(msg);
                                    ToastUtil.show(context, msg);
                                    return;
                                }
                            } catch (JSONException e) {
                                // The dialog is already dismissed here, so a malformed reply ends
                                // with no message to the user.
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, JSONObject errorResponse) {
                        // Transport errors and error statuses end here. postMultipart shows a
                        // toast but does not forward to handler.onFailure.
                        loading.dismiss();
                        logger.error("网络异常！", throwable);
                        ToastUtil.show(context, "网络异常！");
                    }
                });
    }

	/**
	 * Joins base and path by plain concatenation, so the base must end with a slash and the path
	 * must not start with one, e.g. cp/020208/Get.do. A set worker.api.base property takes
	 * precedence; otherwise AppConfig.DEBUG picks one of two fixed hosts.
	 */
	private static String buildUrl(String path) {
        // worker.api.base points the app at another server (e.g. the replacement in stubs/)
        String base = System.getProperty("worker.api.base");
        if (base != null) {
            return base + path;
        }
        return AppConfig.DEBUG ? "http://203.0.113.27/" + path :
                "http://api.example/" + path;
	}

    //需要loadingDialog
    public static void postJson(final  Context context, String url, JSONObject requestJson,
                                final JsonResponseHandler handler) {

        // Offline, only a toast is shown and the handler is not called.
        if(!isNetworkAvailable(context)) {
            ToastUtil.show(context, "暂无网络");
        } else {
            StringEntity entity;
            try {
                // A new dialog per call belongs only to this request and is closed by whichever
                // callback runs.
                final HkDialogLoading loading = new HkDialogLoading(context);
                loading.show();
                // UTF-8 is used both to encode the JSON text into bytes and as the declared
                // content encoding.
                entity = new StringEntity(requestJson.toString(), "UTF-8");
                entity.setContentType("application/json");
                entity.setContentEncoding("UTF-8");

                // 请求超时
                client.setTimeout(30 * 1000);
                logger.info("发送请求：" + buildUrl(url));
                client.post(context, buildUrl(url), entity, "application/json", new BaseJsonHttpResponseHandler<JSONObject>() {

                    @Override
                    protected JSONObject parseResponse(String responseBody, boolean isFailure) throws JSONException {
                        logger.info(responseBody);
                        return new JSONObject(responseBody);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String rawJsonData, JSONObject response) {
                        loading.dismiss();
                        logger.info("请求成功 : " + buildUrl(url) + " statusCode : " + statusCode);
                        if(statusCode == HttpStatus.SC_OK) {
                            try {
                                if(response.getString("success").equals("true")) {
                                    //正常返回
                                    handler.handleJson(rawJsonData, response);
                                }
                                else if("E-MOBILE-000015".equals(response.getString("msgCode"))) {
                                    //账号在其他设备登录
                                    Region userInfo = new Region();
                                    // Same session reset as in postMultipart, for both message
                                    // codes.
                                    WorkerApplication.getInstance().setUserInfo(userInfo);
                                    //保存用户信息
                                    PreferenceStore.saveUserInfo(context, userInfo);
                                    ToastUtil.show(context, "账号在其他设备登录，请重新登录");
                                    WorkerApplication.getInstance().clearActivities();
                                    return;
                                }
                                else if("E-MOBILE-000010".equals(response.getString("msgCode"))) {
                                    Region userInfo = new Region();
                                    WorkerApplication.getInstance().setUserInfo(userInfo);
                                    //保存用户信息
                                    PreferenceStore.saveUserInfo(context, userInfo);
                                    ToastUtil.show(context, "账号认证信息过期，请重新登录");
                                    WorkerApplication.getInstance().clearActivities();
                                    return;
                                }
                                else {
                                    //处理失败情况
                                    String msg = response.getString("msg");
                                    logger.info(msg);
                                    ToastUtil.show(context, msg);

                                    // After the toast, the same failed reply still reaches
                                    // handleJson, so a handler used with postJson must read the
                                    // success field itself rather than assume success.
                                    handler.handleJson(rawJsonData, response);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, JSONObject errorResponse) {
                        loading.dismiss();
                        logger.info("请求失败 : " + buildUrl(url));
                        logger.error("网络异常！", throwable);
                        ToastUtil.show(context, "网络异常！");
                        // The caller's onFailure receives the library's arguments unchanged, after
                        // the dialog is closed and the toast shown.
                        handler.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
                    }
                });

            } catch (UnsupportedCharsetException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true only when the active network both reports isConnected and is in state
     * CONNECTED. A missing ConnectivityManager or no active network gives false.
     */
    public static boolean isNetworkAvailable(final  Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            if ( networkInfo != null && networkInfo.isConnected() && networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                return true;
            }
        }
        return false;
    }

    /**
     * silently post json no loadingDialog
     */
    public static void postJsonSilently(final  Context context, String url, JSONObject requestJson,
                                final JsonResponseHandler handler) {

        // Offline, the silent variant only logs and returns, and neither the user nor the handler
        // is told.
        if(!isNetworkAvailable(context)) {
            logger.info("暂无网络");
            return;
        }

        StringEntity entity;
        try {
            entity = new StringEntity(requestJson.toString(), "UTF-8");
            entity.setContentType("application/json");
            entity.setContentEncoding("UTF-8");

            logger.info("发送请求：" + buildUrl(url));
            // 请求超时
            client.setTimeout(30 * 1000);
            // Nothing is shown anywhere on this path, neither a dialog nor a toast, whatever the
            // outcome.
            client.post(context, buildUrl(url), entity, "application/json", new BaseJsonHttpResponseHandler<JSONObject>() {

                @Override
                protected JSONObject parseResponse(String responseBody, boolean isFailure) throws JSONException {
                    logger.info(responseBody);
                    return new JSONObject(responseBody);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String rawJsonData, JSONObject response) {
                    logger.info("请求成功 : " + buildUrl(url) + " statusCode : " + statusCode);
                    if(statusCode == HttpStatus.SC_OK) {
                        try {
                            // Only successful replies reach handleJson. Failed replies are just
                            // logged, and the two session-reset codes get no special handling
                            // here.
                            if(response.getString("success").equals("true")) {
                                //正常返回
                                handler.handleJson(rawJsonData, response);
                            }
                            else {
                                //处理失败情况
                                String msg = response.getString("msg");
                                logger.info(msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, JSONObject errorResponse) {
                    logger.info("请求失败 : " + buildUrl(url));
                    logger.error("网络异常！", throwable);
                    // Network failures are still forwarded to the handler even though nothing is
                    // shown to the user.
                    handler.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
                }
            });

        } catch (UnsupportedCharsetException e) {
            e.printStackTrace();
        }
    }
}
