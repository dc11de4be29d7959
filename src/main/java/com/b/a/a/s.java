/*
 * Decodes raw HTTP response bytes into text using the handler's charset and passes that text, with
 * status and headers, to one of two abstract callbacks. Success goes to the three-argument a.
 * Failure goes to the four-argument a, together with its Throwable. Subclasses implement both
 * callbacks.
 */
package com.b.a.a;

import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;

public abstract class s extends AsyncHttpResponseHandler {
    /**
     * The charset stored here is the one getCharset returns when either callback decodes the body.
     */
    public s(String charset) {
        setCharset(charset);
    }

    public abstract void a(int statusCode, Header[] headers, String responseString);

    public abstract void a(int statusCode, Header[] headers, String responseString, Throwable throwable);

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {
        a(statusCode, headers, a(responseBytes, getCharset()));
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBytes, Throwable throwable) {
        a(statusCode, headers, a(responseBytes, getCharset()), throwable);
    }

    /**
     * Returns null for a null body. It also returns null for a charset name the platform does not
     * support; that failure is only logged, never thrown.
     */
    public static String a(byte[] responseBody, String responseCharset) {
        String responseString = null;
        try {
            responseString = responseBody == null ? null : new String(responseBody, responseCharset);
            // strip a leading byte order mark
            if (responseString != null && responseString.startsWith("\uFEFF")) {
                responseString = responseString.substring(1);
            }
        } catch (UnsupportedEncodingException e) {
            Log.e("TextHttpResponseHandler", "Encoding response into string failed", e);
        }
        return responseString;
    }
}
