/*
 * Builds a multipart/form-data POST body in memory from a map of form fields and an optional
 * bitmap, and delivers the server's reply as a string. Each constructor fills outputStream once,
 * and getBody returns its bytes. getBodyContentType announces the same BOUNDARY that separates the
 * parts. The first constructor names the image part "photo", the second lets the caller choose,
 * and a null key leaves the image out.
 */
package com.calvifen.community.helper.request;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;

public class MultipartRequest extends Request<String> {

  /**
   * Must match both the separators written into the body and the boundary parameter in the content
   * type.
   */
  private final static String BOUNDARY = "-----140309AuFem2009------";
  private final Response.Listener<String> listener;
  private String bitmapKey;

  private ByteArrayOutputStream outputStream;

  public MultipartRequest(@NonNull String url, @Nullable Response.Listener<String> listener,
                          @Nullable Response.ErrorListener errorListener,
                          @Nullable HashMap<String, Object> configuration, @Nullable Bitmap bitmap) {
    super(Method.POST, url, errorListener);
    this.listener = listener;
    bitmapKey = "photo";
    buildMultipartEntity(configuration, bitmap);
  }

  public MultipartRequest(@NonNull String url, @Nullable Response.Listener<String> listener,
                          @Nullable Response.ErrorListener errorListener,
                          @Nullable HashMap<String, Object> configuration,
                          @Nullable String bitmapKey, @Nullable Bitmap bitmap) {
    super(Method.POST, url, errorListener);
    this.listener = listener;
    this.bitmapKey = bitmapKey;
    buildMultipartEntity(configuration, bitmap);
  }

  /**
   * Writes the field parts first, then the image part; the closing "--BOUNDARY--" is written once,
   * after whichever part comes last. With a null map and no image, the body stays empty.
   */
  private void buildMultipartEntity(@Nullable HashMap<String, Object> configuration, @Nullable Bitmap bitmap) {
    try {
      outputStream = new ByteArrayOutputStream();
      if (configuration != null) {
        StringBuilder builder = new StringBuilder();
        boolean start = true;
        for (String key : configuration.keySet()) {
          // Only the first part omits the leading CRLF; later parts need it to end the previous
          // value. For example, fields a=1 and b=2 give
          // "--B\r\n...name=\"a\"\r\n\r\n1\r\n--B\r\n...name=\"b\"\r\n\r\n2".
          if (start) {
            start = false;
            builder.append("--");
          } else {
            builder.append("\r\n--");
          }
          builder.append(BOUNDARY);
          builder.append("\r\n");
          builder.append("Content-Disposition: form-data; name=\"");
          builder.append(key);
          builder.append("\"\r\n\r\n");
          Object o = configuration.get(key);
          // Booleans are sent as "1" or "0"; any other value goes through StringBuilder.append, so
          // a null value becomes the text "null".
          if (o instanceof Boolean) {
            builder.append((boolean) o ? "1" : "0");
          } else {
            builder.append(o);
          }
        }
        // The body is closed here only when no image part follows; otherwise the image block
        // writes the closing boundary.
        if (bitmap == null || bitmapKey == null) {
          builder.append("\r\n--").append(BOUNDARY).append("--\r\n");
        }
        outputStream.write(builder.toString().getBytes());
      }
      if (bitmap != null && bitmapKey != null) {
        // The leading CRLF ends the last field value when fields precede the image.
        String start = "\r\n" + "--" + BOUNDARY + "\r\n"
            + "Content-Disposition: form-data; name=\"" + bitmapKey
            + "\"; filename=\"upload.jpg\"\r\n"
            + "Content-Transfer-Encoding: binary\r\n" + "Content-Type: image/jpeg\r\n\r\n";
        outputStream.write(start.getBytes());
        // The JPEG bytes are streamed straight into the body after the image/jpeg headers, at
        // quality 100.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
        String end = "\r\n" + "--" + BOUNDARY + "--\r\n";
        outputStream.write(end.getBytes());
      }
    } catch (IOException e) {
      // A write failure is only printed, and the request keeps whatever bytes were already
      // written.
      e.printStackTrace();
    }
  }

  @Override
  public String getBodyContentType() {
    return "multipart/form-data;boundary=" + BOUNDARY;
  }

  @Override
  public byte[] getBody() throws AuthFailureError {
    return outputStream.toByteArray();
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
    listener.onResponse(response);
  }
}
