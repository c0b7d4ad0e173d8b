/*
 * A Volley request that decodes the response body with Gson into a given class, recording the HTTP
 * status code and raw body text as it does so. The constructors choose the method: any method with
 * no body, GET, or POST with a JSON string body. The success listener is supplied afterwards
 * through setListener, and deliverResponse forwards the parsed result to it.
 */
package io.almezo.api;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * 在 {@link JsonRequest} 基础
 * 上扩展的 Gson 解析器
 */
public class GsonRequest<T> extends JsonRequest<T> {

    private final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
    private final Class<T> clazz;
    private final Map<String, String> headers;
    /**
     * The superclass is given null as its listener, so delivery of the result depends only on this
     * field.
     */
    private Response.Listener<T> mListener;

    /**
     * Written by parseNetworkResponse; stays zero, and mRawJson stays null, until a response has
     * been parsed.
     */
    private int mStatusCode;
    private String mRawJson;

    public GsonRequest(String url, int method, Class<T> clazz,
                       Map<String, String> headers,
                       Response.ErrorListener errorListener) {
        super(method, url, null, null, errorListener);
        this.clazz = clazz;
        this.headers = headers;
    }


    public GsonRequest(String url, Class<T> clazz,
                       Map<String, String> headers,
                       Response.ErrorListener errorListener) {
        super(Method.GET, url, null, null, errorListener);
        this.clazz = clazz;
        this.headers = headers;
    }

    public GsonRequest(String url, String json, Class<T> clazz,
                       Map<String, String> headers,
                       Response.ErrorListener errorListener) {

        super(Method.POST, url, json, null, errorListener);
        this.clazz = clazz;
        this.headers = headers;

    }

    public void setListener(Response.Listener<T> listener) {
        mListener = listener;
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    public String getRawJson() {
        return mRawJson;
    }



    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // A null map falls back to Volley's default headers; a supplied map is returned as is.
        return headers != null ? headers : super.getHeaders();
    }


    @Override
    protected void deliverResponse(T response) {
        // With no listener set, the parsed result is dropped without any callback.
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }


    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        mStatusCode = response.statusCode;
        try {
            // The charset comes from the Content-Type header. When none is given, Volley falls
            // back to ISO-8859-1, so a UTF-8 body decodes correctly only if that header names it.
            String json = new String(
                    response.data,
                    HttpHeaderParser.parseCharset(response.headers));
            mRawJson = json;
            return Response.success(
                    gson.fromJson(json, clazz),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            return Response.error(new ParseError(e));
        }
    }
}
