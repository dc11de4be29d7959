/*
 * Builds the request payload for each server function and hands it to ApiClient. Most calls wrap a
 * header object from buildHeader or buildHeaderForUser and an optional body object into one
 * {header, body} object. They post it to cp/<funccode>/Get.do or Post.do, with the header's
 * funccode matching the path. The header carries the stored user, type and token from
 * WorkerApplication plus device and version data; buildParams mirrors it as dotted header.* form
 * fields for the multipart upload. Most calls run checkSession first, two return early when
 * checkUserInfo fails, and some check nothing.
 */
package com.rentario.worker.util;

import android.content.Context;

import com.loopj.android.http.RequestParams;
import com.rentario.worker.application.WorkerApplication;
import com.rentario.worker.model.Form;
import com.rentario.worker.order.OrderEnums;

import java.io.ByteArrayInputStream;
import java.nio.charset.UnsupportedCharsetException;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * queries to server
 */
public class ApiRequests {

	public static WorkerLogger logger = WorkerLogger.getInstance();

	/**
	 * Reads the stored user info three times and writes user, userType and token only when each is
	 * non-empty, so with no login the header simply lacks them. funccode, appType, terminal,
	 * start, limit, terminalNo and version are always set. For example, queryOrders(ctx, 20, 10,
	 * ...) puts start 20 and limit 10 here, while the default header sends 0 and 0. A
	 * JSONException is only printed, and the partly filled object is returned.
	 */
	public static JSONObject buildHeader(Context context, int start, int limit, String funcCode) {
	    JSONObject jsonObject = new JSONObject();
	    try {
	        String user = WorkerApplication.getInstance().getUserInfo().getUserId();
            logger.info("user :" + user);
	        if(user != null && user.length() > 0) {
	            jsonObject.put("user", user);
	        }

            String userType = WorkerApplication.getInstance().getUserInfo().getUserType();
            logger.info("userType :" + userType);
            if(userType != null && userType.length() > 0) {
                jsonObject.put("userType", userType);
            }

	        jsonObject.put("funccode", funcCode);

            jsonObject.put("appType", "ANDROID");

            jsonObject.put("terminal", "MOBILE");

            jsonObject.put("start", start);

            jsonObject.put("limit", limit);

            jsonObject.put("terminalNo", DeviceInfo.getDeviceId(context));

            String version = AppInfoUtil.getVersion(context);
            jsonObject.put("version", version);

            String token = WorkerApplication.getInstance().getUserInfo().getToken();
            // Only whether a token exists is logged, never its value.
            logger.info("token present :" + (token != null && token.length() > 0));
            if(token != null && token.length() > 0) {
                jsonObject.put("token", token);
            }
	    }
	    catch (JSONException e) {
	        e.printStackTrace();
	    }
	    return jsonObject;
	}

    /**
     * Header with paging start and limit both zero, used by every request that does not page.
     */
    public static JSONObject buildDefaultHeader(Context context, String funcCode) {
        return buildHeader(context, 0, 0, funcCode);
    }

    /**
     * Same fields as buildHeader, except that user comes from the argument rather than the stored
     * user info and start and limit are fixed at 0. It serves callers that name the user
     * themselves, such as the phone number in sendVerifyCode or the ids given to submitLocation
     * and fetchTrades. userType and token still come from the stored user when non-empty.
     */
    public static JSONObject buildHeaderForUser(Context context, String user, String funcCode) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user", user);

            String userType = WorkerApplication.getInstance().getUserInfo().getUserType();
            if(userType != null && userType.length() > 0) {
                jsonObject.put("userType", userType);
            }

            jsonObject.put("funccode", funcCode);

            jsonObject.put("appType", "ANDROID");

            jsonObject.put("terminal", "MOBILE");

            jsonObject.put("start", 0);

            jsonObject.put("limit", 0);

            jsonObject.put("terminalNo", DeviceInfo.getDeviceId(context));

            String version = AppInfoUtil.getVersion(context);
            jsonObject.put("version", version);

            String token = WorkerApplication.getInstance().getUserInfo().getToken();
            if(token != null && token.length() > 0) {
                jsonObject.put("token", token);
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Returns nothing and throws nothing, so after the toast and activity reset its callers go on
     * to send their request regardless.
     */
    public static void checkSession(Context context) {
        boolean result = WorkerApplication.getInstance().checkUserInfo();
        if(!result) {
            ToastUtil.show(context, "离开时间过长，请重新登录");
            WorkerApplication.getInstance().clearActivities();
        }
    }

    /**
     * Coordinates go in the body as numbers, and the send uses postJson, so the dialog and toasts
     * appear.
     */
    public static void reportLocation(final Context context, final double latitude, final double longitude, final JsonResponseHandler handler) {
        checkSession(context);

        JSONObject jsonObject;
        try {
            jsonObject = buildDefaultHeader(context, "020208");
            JSONObject body = new JSONObject();
            body.put("latitude", latitude);
            body.put("longitude", longitude);
            JSONObject data = new JSONObject();
            data.put("header", jsonObject);
            data.put("body", body);
            logger.info(body.toString());
            ApiClient.postJson(context, "cp/020208/Get.do", data, handler);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * no checkSession, silently skipped when the user info is not valid
     */
    public static void reportLocationWithType(final Context context, final double latitude, final double longitude, final String type, final JsonResponseHandler handler) {
        // Unlike checkSession, an invalid user here produces no toast, leaves the activities open
        // and never calls the handler.
        if(!WorkerApplication.getInstance().checkUserInfo()) return;

        JSONObject jsonObject;
        try {
            jsonObject = buildDefaultHeader(context, "020204");
            JSONObject body = new JSONObject();
            body.put("type", type);
            body.put("latitude", latitude);
            body.put("longitude", longitude);
            JSONObject data = new JSONObject();
            data.put("header", jsonObject);
            data.put("body", body);
            logger.info(body.toString());
            StringEntity entity = new StringEntity(data.toString(), "UTF-8");
            entity.setContentType("application/json");
            entity.setContentEncoding("UTF-8");
            ApiClient.postJson(context, "cp/020204/Post.do", data, handler);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        catch (UnsupportedCharsetException e) {
            e.printStackTrace();
        }
    }

    /**
     * Paging goes in the header through buildHeader, while the filters go in the body.
     */
    public static void queryOrders(final Context context, int start, int limit, 
            final String startTime, final String endTime, final String status, final JsonResponseHandler handler) {
        checkSession(context);

        JSONObject jsonObject;
        try {
            jsonObject = buildHeader(context, start, limit, "020211");
            JSONObject body = new JSONObject();
            // The body's start and end are the time-range strings and are separate from the
            // header's numeric paging start. Each is added only when non-empty, while status is
            // always put, and org.json drops a key whose value is null.
            if(!StringUtils.isEmpty(startTime)) {
                body.put("start", startTime);
            }
            if(!StringUtils.isEmpty(endTime)) {
                body.put("end", endTime);
            }
            body.put("status", status);

            JSONObject data = new JSONObject();
            data.put("header", jsonObject);
            data.put("body", body);
            logger.info(body.toString());
            ApiClient.postJson(context, "cp/020211/Get.do", data, handler);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

	/**
	 * worker register, sent as multipart
	 */
	public static void uploadWorkerRegistration(Context context, Form form, List<String> itemNos, JsonResponseHandler handler) {
        // Starts from the standard header as dotted form fields, then sets header.user and
        // header.userType again, so the registration goes out under the form's user id as WORKER
        // whoever is stored. No session check is made.
        RequestParams rp = buildDefaultParams(context, "020200");
        rp.put("header.user", form.getUserId());
        rp.put("header.userType", "WORKER");
        // The photo bytes are added as a stream part of the multipart body, and form.getPhoto()
        // must not be null because the stream is built from it.
        rp.put("body.workerRegInfo.photo", new ByteArrayInputStream(form.getPhoto()));
        rp.put("body.workerRegInfo.refereeWorker", form.getRefereePhone());
        rp.put("body.workerRegInfo.address", form.getAddress());
        rp.put("body.workerRegInfo.area", form.getActiveArea());
        rp.put("body.workerRegInfo.idno", form.getIdCard());
        rp.put("body.workerRegInfo.name", form.getName());
        rp.put("body.workerRegInfo.nativePlace", form.getNativePlace());
        rp.put("body.workerRegInfo.password", form.getPassword());
        rp.put("body.workerRegInfo.phoneNo", form.getOtherPhone());
        rp.put("body.workerRegInfo.resume", form.getExperience());
        rp.put("body.workerRegInfo.userId", form.getUserId());
        rp.put("body.workerRegInfo.yos", form.getWorkYears());
        rp.put("body.workerRegInfo.itemNos", itemNos);
        logger.info(itemNos);

        ApiClient.postMultipart(context, "cp/020200/Upload.do", rp, handler);

    }

    /**
     * Sends a header with no body through postJsonSilently, so nothing is shown and a failed reply
     * never reaches handleJson.
     */
    public static void fetchAppVersion(final Context context, final JsonResponseHandler handler) {
        checkSession(context);

        JSONObject jsonObject;
        try {
            jsonObject = buildDefaultHeader(context, "020209");
            JSONObject data = new JSONObject();
            data.put("header", jsonObject);
            logger.info("funccode : 020209");
            ApiClient.postJsonSilently(context, "cp/020209/Get.do", data, handler);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
	
	/**
	 * get the prices of one type in a city
	 */
	public static void queryPrices(final Context context, final String cityCode, final OrderEnums.ProductType type,
			final JsonResponseHandler handler) {
        checkSession(context);

		JSONObject jsonObject;
        try {
            jsonObject = buildDefaultHeader(context, "020120");
            // The enum type and city code form the whole body. queryPricesByName uses the same
            // funccode and path with an extra name field.
            JSONObject body = new JSONObject();
            body.put("type", type);
            body.put("citycode", cityCode);
            JSONObject data = new JSONObject();
            data.put("header", jsonObject);
            data.put("body", body);
            logger.info(body.toString());
            ApiClient.postJson(context, "cp/020120/Get.do", data, handler);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void queryPricesByName(final Context context, final String cityCode, final OrderEnums.ProductType type,
                                final String name, final JsonResponseHandler handler) {
        checkSession(context);

        JSONObject jsonObject;
        try {
            jsonObject = buildDefaultHeader(context, "020120");
            JSONObject body = new JSONObject();
            body.put("type", type);
            body.put("name", name);
            body.put("citycode", cityCode);
            JSONObject data = new JSONObject();
            data.put("header", jsonObject);
            data.put("body", body);
            logger.info(body.toString());
            ApiClient.postJson(context, "cp/020120/Get.do", data, handler);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

	/**
	 * No session check is made, and the header user is the given userId rather than the stored
	 * one. userType and token still come from the stored user.
	 */
	public static void fetchTrades(final Context context, String userId, final JsonResponseHandler handler){

        JSONObject jsonObject;
        try {
            jsonObject = buildHeaderForUser(context, userId, "020205");
            JSONObject data = new JSONObject();
            data.put("header", jsonObject);
            logger.info("funccode : 020205");
            ApiClient.postJson(context, "cp/020205/Get.do", data, handler);
        } catch (JSONException e) {
            e.printStackTrace();
        }

	}

    public static void updateOrderStatus(final Context context, String orderNo, String description, OrderEnums.OrderAction action, 
            final JsonResponseHandler handler) {
        checkSession(context);

        JSONObject jsonObject;
        try {
            jsonObject = buildDefaultHeader(context, "020202");
            JSONObject body = new JSONObject();
            body.put("orderNo", orderNo);
            // description is sent only when non-empty, while the action enum always goes under
            // operateType.
            if(!StringUtils.isEmpty(description)) {
                body.put("description", description);
            }
            body.put("operateType", action);
            JSONObject data = new JSONObject();
            data.put("header", jsonObject);
            data.put("body", body);
            logger.info(body.toString());
            ApiClient.postJson(context, "cp/020202/Post.do", data, handler);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs without a session check, and the phone number fills both the header user and the body
     * phoneNo.
     */
    public static void sendVerifyCode(final Context context, String phoneNo, String verifyCodeType, final JsonResponseHandler handler) {
        JSONObject jsonObject;
        try {
            jsonObject = buildHeaderForUser(context, phoneNo, "020100");
            JSONObject body = new JSONObject();
            body.put("phoneNo", phoneNo);
            body.put("verifyCodeType", verifyCodeType);
            JSONObject data = new JSONObject();
            data.put("header", jsonObject);
            data.put("body", body);
            logger.info(body.toString());
            ApiClient.postJson(context, "cp/020100/Post.do", data, handler);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void changePassword(final Context context, String oldPass, String newPass, String type, String userId, final JsonResponseHandler handler) {

        // The session is checked only when the context's class name is exactly
        // ChangePasswordActivity, so any other context, including a subclass, skips it.
        if(context.getClass().getName().equals("com.rentario.worker.activity.ChangePasswordActivity")) {
            checkSession(context);
        }

        JSONObject jsonObject;
        try {
            jsonObject = buildDefaultHeader(context, "020203");
            JSONObject body = new JSONObject();
            //加密
            body.put("oldPassword", StringUtils.encrypt(oldPass));
            body.put("newPassword", StringUtils.encrypt(newPass));
            body.put("type", type);
            // The header is built from the stored user and then its user is overwritten with
            // userId, while userType and token stay those of the stored user.
            jsonObject.put("user", userId);
            JSONObject data = new JSONObject();
            data.put("header", jsonObject);
            data.put("body", body);
            logger.info("funccode : 020203");
            ApiClient.postJson(context, "cp/020203/Post.do", data, handler);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * @param password sent as stored when it equals the saved password, encrypted otherwise
     */
    public static void submitLocation(final Context context, String country, String province,
                                  String city, String citycode, String user, String password,
                                  double latitude, double longitude,
                                  final JsonResponseHandler handler) {

        JSONObject jsonObject;
        try {
            jsonObject = buildHeaderForUser(context, user, "020201");
            JSONObject body = new JSONObject();
            String savedPassword = PreferenceStore.getPassword(context);
            // A password equal to a non-empty stored password is sent unchanged; any other is
            // encrypted first. For example, with "x" stored, the argument "x" sends "x", while "y"
            // sends encrypt("y"). password must not be null, since equals is called on it.
            if(password.equals(savedPassword) && !"".equals(savedPassword)) {
                body.put("password", savedPassword);
            }
            else {
                body.put("password", StringUtils.encrypt(password));
            }
            body.put("latitude", latitude);
            body.put("longitude", longitude);
            body.put("country", country);
            body.put("province", province);
            body.put("city", city);
            body.put("citycode", citycode);
            JSONObject data = new JSONObject();
            data.put("header", jsonObject);
            data.put("body", body);
            logger.info("funccode : 020201");
            ApiClient.postJson(context, "cp/020201/Post.do", data, handler);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Form-field counterpart of buildHeader, using the same keys prefixed with header. user,
     * userType and token are again added only when non-empty, and numbers become text, e.g. start
     * 0 gives the field header.start=0.
     */
    public static RequestParams buildParams(Context context, int start, int limit, String funcCode) {
        RequestParams rp = new RequestParams();
        String user = WorkerApplication.getInstance().getUserInfo().getUserId();
        if(user != null && user.length() > 0) {
            rp.put("header.user", user);
        }

        String userType = WorkerApplication.getInstance().getUserInfo().getUserType();
        if(userType != null && userType.length() > 0) {
            rp.put("header.userType", userType);
        }

        rp.put("header.funccode", funcCode);

        rp.put("header.appType", "ANDROID");

        rp.put("header.terminal", "MOBILE");

        rp.put("header.start", start);

        rp.put("header.limit", limit);

        rp.put("header.terminalNo", DeviceInfo.getDeviceId(context));

        String version = AppInfoUtil.getVersion(context);
        rp.put("header.version", version);

        String token = WorkerApplication.getInstance().getUserInfo().getToken();
        if(token != null && token.length() > 0) {
            rp.put("header.token", token);
        }
        return rp;
    }

    public static RequestParams buildDefaultParams(Context context, String funcCode) {
        return buildParams(context, 0, 0, funcCode);
    }

    /**
     * The session is checked, then the profile is requested silently, so only a successful reply
     * reaches the handler and nothing is shown.
     */
    public static void fetchProfile(final Context context, final JsonResponseHandler handler){

        checkSession(context);

        JSONObject jsonObject;
        try {
            jsonObject = buildDefaultHeader(context, "020210");
            JSONObject data = new JSONObject();
            data.put("header", jsonObject);
            logger.info("funccode : 020210");
            ApiClient.postJsonSilently(context, "cp/020210/Get.do", data, handler);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void getWorkerDetail(final Context context, String workerId, final JsonResponseHandler handler){

        checkSession(context);

        JSONObject jsonObject;
        try {
            jsonObject = buildDefaultHeader(context, "020109");
            JSONObject body = new JSONObject();
            body.put("workerId", workerId);
            JSONObject data = new JSONObject();
            data.put("header", jsonObject);
            data.put("body", body);
            logger.info(body.toString());
            ApiClient.postJson(context, "cp/020109/Get.do", data, handler);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same quiet guard as reportLocationWithType, followed by a silent post. userId and channelId
     * both go in the body, separate from the header user.
     */
    public static void subscribeChannel(final Context context, String channelId, String userId,
                                        final JsonResponseHandler handler){

        if(!WorkerApplication.getInstance().checkUserInfo()) return;

        JSONObject jsonObject;
        try {
            jsonObject = buildDefaultHeader(context, "020206");
            JSONObject body = new JSONObject();
            body.put("userId", userId);
            body.put("channelId", channelId);
            JSONObject data = new JSONObject();
            data.put("header", jsonObject);
            data.put("body", body);
            logger.info(body.toString());
            ApiClient.postJsonSilently(context, "cp/020206/Post.do", data, handler);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a header-only request with the dialog shown. fetchMessages is the same request with
     * its own funccode and path.
     */
    public static void fetchNotices(final Context context, final JsonResponseHandler handler){

        checkSession(context);

        JSONObject jsonObject;
        try {
            jsonObject = buildDefaultHeader(context, "020121");
            JSONObject data = new JSONObject();
            data.put("header", jsonObject);
            logger.info("funccode : 020121");
            ApiClient.postJson(context, "cp/020121/Get.do", data, handler);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void fetchMessages(final Context context, final JsonResponseHandler handler){

        checkSession(context);

        JSONObject jsonObject;
        try {
            jsonObject = buildDefaultHeader(context, "020122");
            JSONObject data = new JSONObject();
            data.put("header", jsonObject);
            logger.info("funccode : 020122");
            ApiClient.postJson(context, "cp/020122/Get.do", data, handler);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
