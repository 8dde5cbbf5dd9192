/*
 * Sends a Volley request whose body is JSON text built from a parameter map, and hands the
 * server's reply back as a string. The constructor serializes the map once into postBody. Volley
 * later reads it through getBody and labels it with the hal+json content type. It then turns the
 * response bytes into a string and delivers it to the listener if one was given.
 */
package com.calvifen.community.helper.request;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.calvifen.community.helper.JSONHelper;

import java.util.HashMap;

import org.json.JSONException;

public class JsonPostRequest extends Request<String> {

  private final Response.Listener<String> listener;
  private String postBody;

  public JsonPostRequest(int method, @NonNull String url, @Nullable Response.Listener<String> listener,
                         @Nullable Response.ErrorListener errorListener, @Nullable HashMap<String, Object> params) {
    super(method, url, errorListener);
    this.listener = listener;
    buildMultipartEntity(params);
  }

  /**
   * Leaves postBody null when params is null or serialization throws; the error is only logged, so
   * the request is still built and sent.
   */
  private void buildMultipartEntity(@Nullable HashMap<String, Object> params) {
    if (params != null) {
      try {
        postBody = JSONHelper.getJsonStringFromMap(params);
      } catch (JSONException e) {
        Log.e("AUFCOM", "Error while formatting params. Connection abort", e);
      }

    }
  }

  @Override
  public String getBodyContentType() {
    return "application/hal+json";
  }

  @Override
  public byte[] getBody() throws AuthFailureError {
    // A null postBody means the request goes out with no body at all.
    return postBody == null ? null : postBody.getBytes();
  }

  @Override
  protected Response<String> parseNetworkResponse(NetworkResponse response) {
    Response<String> parsed;
    // With no response or no data, success is still reported using the fixed text "Uploaded" and
    // no cache entry.
    if (response == null || response.data == null) {
      parsed = Response.success("Uploaded", null);
    } else {
      String parsedString = new String(response.data);
      parsed = Response.success(parsedString, HttpHeaderParser.parseCacheHeaders(response));
    }
    return parsed;
  }

  @Override
  protected void deliverResponse(String response) {
    // The listener is optional here; without one the reply is dropped.
    if (listener != null) {
      listener.onResponse(response);
    }
  }
}
