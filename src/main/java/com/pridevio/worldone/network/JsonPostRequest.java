/*
 * A Volley POST request that sends a JSONObject as a UTF-8 JSON body and delivers the reply parsed
 * as a JSONObject. Volley calls parseNetworkResponse off the main thread to decode and parse the
 * bytes, then deliverResponse hands the result to the listener; a decode or JSON failure becomes a
 * ParseError for the error listener instead.
 */
package com.pridevio.worldone.network;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonPostRequest extends Request<JSONObject> {
 
    private final Response.Listener<JSONObject> listener;
    private final JSONObject requestBody;

    public JsonPostRequest(String url, JSONObject jsonRequest,
                           Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(com.android.volley.Request.Method.POST, url, errorListener);
        this.requestBody = jsonRequest;
        this.listener = listener;
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        listener.onResponse(response);
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // Decodes with the charset named in the response headers, which HttpHeaderParser
            // defaults when none is given, and keeps the cache headers for Volley's cache.
            String jsonString = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));
            return Response.success(new JSONObject(jsonString),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            return Response.error(new ParseError(je));
        }
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        // A null request body falls back to Request.getBody, which builds a body from getParams or
        // returns null.
        return requestBody != null ? requestBody.toString().getBytes(Charset.forName("UTF-8")) : super.getBody();
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=UTF-8";
    }

    @Override
    public Map<String, String> getHeaders()  {
        // Sends only a Content-Type header; the charset form comes from getBodyContentType.
        Map<String, String>  params = new HashMap<>();
        params.put("Content-Type", "application/json");
        return params;
    }
}
