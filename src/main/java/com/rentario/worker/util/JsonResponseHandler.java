/*
 * Base for the callbacks given to ApiClient: subclasses implement handleJson, which ApiClient
 * calls with the replies it passes on, and may override onFailure, which postJson and
 * postJsonSilently forward network failures to. parseResponse logs and parses bodies when the
 * library drives this handler directly.
 */
package com.rentario.worker.util;

import com.loopj.android.http.BaseJsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonResponseHandler extends BaseJsonHttpResponseHandler<JSONObject>
{

    public static WorkerLogger log = WorkerLogger.getInstance();

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString, JSONObject responseJson) {

    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, String responseString, JSONObject responseJson)
    {
    }

    /**
     * Receives the raw and the parsed response body.
     */
    public abstract void handleJson(String rawJsonData, JSONObject response);

    @Override
    protected JSONObject parseResponse(String responseBody, boolean isFailure) throws JSONException {
        log.info(responseBody);
        return new JSONObject(responseBody);
    }
}
