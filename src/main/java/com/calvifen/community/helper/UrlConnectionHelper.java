package com.calvifen.community.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.calvifen.community.AufApplication;
import com.calvifen.community.R;
import com.calvifen.community.helper.connection.listener.UrlConnectionHelperListener;
import com.calvifen.community.helper.request.JsonPostRequest;
import com.calvifen.community.helper.request.MultipartRequest;
import com.calvifen.community.model.entity.User;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A class which provide some static web services helper.
 * 
 * All this methods are asynchronous.
 *
 */
public class UrlConnectionHelper {

	/**
	 * Timeout used by the retry policy of the Volley requests.
	 */
	private static final int GET_TIMEOUT_MS = 5000;

	/** The "User-Agent" key for setting user agent. */
	public static final String USER_AGENT_KEY = "User-Agent";
	/**
	 * Starts a new thread which execute a simple GET request.
	 * 
	 * @param context
	 *            The context in which you call this method
	 * @param urlString
	 *            - The url to call.
	 * @param headerValues A map of header key/value which will be set to the request
	 * 			If null, do nothing.
	 * @param listener
	 *            - A listener that will be called as soon as connection will be
	 *            finished.
	 * @throws MalformedURLException
	 */
	public static void get(final Context context, final String urlString, final HashMap<String, String> headerValues,
						   final UrlConnectionHelperListener listener)
			throws MalformedURLException {
		
		// Only this GET variant adds the istablet flag. The URL is parsed on the caller's thread,
		// so a malformed URL throws here and never reaches the listener.
		final String urlStringUniversal = getUniversalUrlString(context, urlString);

		final URL url = new URL(urlStringUniversal);

		Thread connection = new Thread(new Runnable() {
			@Override
			public void run() {
				UrlConnectionHelper.disableConnectionReuseIfNecessary();
				
				try {
					// Unlike the version check just above, this sets the process-wide keep-alive
					// property on every GET, for all HttpURLConnection use in the app.
					System.setProperty("http.keepAlive", "false");
					Log.i("AUFCOM", "Connection (" + urlStringUniversal + " GET) did started");
					HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

					urlConnection.setRequestMethod("GET");
					urlConnection.setDoInput(true);

					// A fresh connection normally has no User-Agent yet, so the first branch
					// applies. The append branch keeps any existing value, followed by a space and
					// the app user agent.
					String userAgent = urlConnection.getRequestProperty(USER_AGENT_KEY);

					if (userAgent == null) {
						userAgent = getCommonUserAgent(context);
					} else {
						userAgent += " " + getCommonUserAgent(context);
					}

					urlConnection.setRequestProperty(USER_AGENT_KEY, userAgent);

					// Caller headers are set after the app user agent, so a caller "User-Agent"
					// entry replaces it.
					if (headerValues != null) {
						for (String key : headerValues.keySet()) {
							String value = headerValues.get(key);
							urlConnection.setRequestProperty(key, value);
						}
					}

					int resultCode = urlConnection.getResponseCode();

					// A 409 is delivered through onConnectionFinished with the literal result
					// "409", not as a failure. Listeners must test for that string.
					if (resultCode == HttpURLConnection.HTTP_CONFLICT) {
						Log.i("AUFCOM", "The server returned no information through code: " + resultCode);
						if (listener != null) {
							listener.onConnectionFinished("409", urlStringUniversal);
						}
						urlConnection.disconnect();
					} else if (resultCode != HttpURLConnection.HTTP_OK) {

						// On other non-200 codes the error body is only logged, and the listener
						// gets a generic message with the status code.
						InputStream in = new BufferedInputStream(urlConnection.getErrorStream());
						String result = readAndDisconnect(in, urlConnection);
						Log.e("AUFCOM", "result = " + result);
						Log.w("AUFCOM", "The server returned a error code: " + resultCode);

						if (listener != null) {
							listener.onConnectionFailed("The server doesn't responded as expected", resultCode,
									urlStringUniversal);
						}
						urlConnection.disconnect();
					} else {

						InputStream in = new BufferedInputStream(urlConnection.getInputStream());
						String result = readAndDisconnect(in, urlConnection);

						if (listener != null) {
							// Thread.interrupted() clears the flag as it reads it. An interrupted
							// worker, such as a cancelled pool task, drops the result and the
							// listener gets no callback at all. This check exists only on the
							// success path.
							if (!Thread.interrupted()) {
								listener.onConnectionFinished(result, urlStringUniversal);
							}
						}
						Log.i("AUFCOM", "Connection (" + urlStringUniversal + " GET) did completed with result code: "
								+ resultCode);
					}
				} catch (IOException ioException) {
					if (listener != null) {
						// Transport errors report code -1. The Volley methods report 0 when no
						// response arrived, so listeners can tell the two paths apart.
						listener.onConnectionFailed(ioException.getMessage(), -1, urlStringUniversal);
					}
					Log.e("AUFCOM", "Error while reading received feed. " + ioException.getMessage());
				}
			}
		});

		startRequest(context, connection);
	}

	/**
	 * New method for GET requests. This method using Volley request system.
	 *
	 * @param context - The context of the caller
	 * @param urlString - The URL string of the request
	 * @param headerValues - A map of headers value to add to the request
	 * @param listener - The request listener that will be used for result callback
	 * @throws MalformedURLException
	 */
	public static void getPhp(@NonNull final Context context, @NonNull final String urlString, final HashMap<String, String> headerValues,
							  final UrlConnectionHelperListener listener)
			throws MalformedURLException {
		// getRequestQueue returns null unless the application object is an AufApplication. In that
		// case this fallback builds a new queue on every call instead of sharing one.
		RequestQueue requestQueue = getRequestQueue(context);
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(context);
		}

		Log.i("AUFCOM", "Start GET request: " + urlString);
		if (headerValues != null) {
			for (String headerKey : headerValues.keySet()) {
				Log.i("AUFCOM",	"\t-> Add header: (" + headerKey + " = " + headerValues.get(headerKey) + ")");
			}
		}

		StringRequest stringRequest = new StringRequest(Request.Method.GET, urlString,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						if (listener != null) {
							listener.onConnectionFinished(response, urlString);
						}
					}
				},

				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (listener != null) {
							// Status 0 means Volley got no HTTP response, for example on a
							// timeout. Otherwise the server's status code is passed through.
							listener.onConnectionFailed(error.getLocalizedMessage(), error.networkResponse == null ? 0 : error.networkResponse.statusCode,
									urlString);
						}
					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				// Store of the headers associated to this request.
				Map<String, String> superHeader = super.getHeaders();

				HashMap<String, String> header = new HashMap<String, String>();

				// Volley's base Request.getHeaders returns an empty map, so this branch normally
				// runs and the app user agent is added.
				if (superHeader != null) {
					header.putAll(superHeader);

					// Add the user agent for this application
					String userAgent = header.get(USER_AGENT_KEY);

					if (userAgent == null) {
						userAgent = getCommonUserAgent(context);
					} else {
						userAgent += " " + getCommonUserAgent(context);
					}

					header.put(USER_AGENT_KEY, userAgent);
				}

				// Caller headers go in after the user agent and can replace it. Accept is set
				// last, so it always overrides a caller-supplied Accept.
				if (headerValues != null) {
					header.putAll(headerValues);
				}

				// Default API type is HAL
				header.put("Accept", "application/hal+json");

				return  header;
			}
		};

		// Timeout 5000 ms, one retry, backoff multiplier 1. The retry waits up to 5000 + 5000 × 1
		// = 10000 ms, so about 15 s can pass before the error listener runs. A retried request may
		// reach the server twice.
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(GET_TIMEOUT_MS, 1, 1.0f));
		requestQueue.add(stringRequest);
	}

	/**
	 * Reads the whole stream, then closes it and disconnects, also when the read fails.
	 */
	private static String readAndDisconnect(InputStream in, HttpURLConnection urlConnection) throws IOException {
		try {
			return StringHelper.inputStreamToString(in);
		} finally {
			in.close();
			urlConnection.disconnect();
		}
	}

	/**
	 * Starts the Thread execution. If the given context is an AufApplication,
	 * use the application thread pool, otherwise, create a new one normal
	 * thread.
	 * 
	 * @param context
	 *            - The context that call this method.
	 * @param connection
	 *            - The connection to execute.
	 */
	private static void startRequest(Context context, Thread connection) {
		// With no context there is no application pool to use, so the thread is started directly.
		if (context == null) {
			// Create a simple normal thread
			connection.start();
		} else {
			//Try to attach the thread to the application thread pool
			Context applicationContextObj = context.getApplicationContext();

			if (applicationContextObj != null && applicationContextObj instanceof AufApplication && connection != null) {
				AufApplication applicationContext = (AufApplication) applicationContextObj;
				// submit() treats the Thread as a plain Runnable. run() executes on a pool thread
				// and the Thread's own start() is never called.
				applicationContext.threadPoolExecutor.submit(connection);
			} else if (connection != null) {
				// Create a simple normal thread
				connection.start();
			}
		}
	}

	/**
	 * Starts a new thread which execute a simple POST request.
	 * 
	 * @param context
	 *            The context in which you call this method
	 * @param listener
	 *            - A listener that will be called as soon as connection will be
	 *            finished.
	 * @throws MalformedURLException
	 */
	public static void post(final Context context, final String urlString, final HashMap<String, String> headerValues,
			final HashMap<String, String> params, final String bitmapKey, final Bitmap bitmap, final User user,
			final UrlConnectionHelperListener listener)
			throws MalformedURLException {
		
		final URL url = new URL(urlString);

		Thread connection = new Thread(new Runnable() {

			@Override
			public void run() {
				UrlConnectionHelper.disableConnectionReuseIfNecessary();
				
				try {

					String result = "";
					Log.i("AUFCOM", "Connection (" + urlString + " POST) did started");
					HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

					urlConnection.setRequestMethod("POST");

					String userAgent = urlConnection.getRequestProperty(USER_AGENT_KEY);

					if (userAgent == null) {
						userAgent = getCommonUserAgent(context);
					} else {
						userAgent += " " + getCommonUserAgent(context);
					}

					urlConnection.setRequestProperty(USER_AGENT_KEY, userAgent);

					if (headerValues != null) {
						for (String key : headerValues.keySet()) {
							String value = headerValues.get(key);
							urlConnection.setRequestProperty(key, value);
						}
					}

					// The boundary must not occur inside any field value or in the JPEG bytes,
					// since the same string opens every part.
					String boundary = "-----" + "140309" + "AuFem" + "2009" + "------"; // Boundary separating the multipart form parts
					String contentType = "multipart/form-data"; // Content type of the multipart request
					urlConnection.setRequestProperty("Content-Type", contentType + ";boundary=" + boundary);
					urlConnection.setRequestProperty("Accept", "*/*");// Accept response of any type
					urlConnection.setRequestProperty("Accept", "*/*");
					urlConnection.setRequestProperty("Connection", "keep-alive");

					urlConnection.setUseCaches(false);
					urlConnection.setDoOutput(true);

					StringBuffer paramString = new StringBuffer();

					if (params != null) {

						// The caller's params map is modified here: it gains a personalKey entry,
						// and any caller entry under that name is replaced.
						params.put("personalKey", hashPersonalUserKey(context));

						// HashMap order is unspecified, so the form fields are written in no fixed
						// order.
						for (String key : params.keySet()) {

							paramString.append("\r\n--" + boundary + "\r\n");
							paramString.append("Content-Disposition: form-data; name=\"" + key + "\"\r\n");
							paramString.append("Content-Type: text/plain\r\n\r\n");

							String value = params.get(key);
							paramString.append(value);
						}

						// Flushing here matters. OutputStreamWriter buffers, and without the flush
						// its text could reach the connection after bytes written directly to the
						// stream.
						OutputStreamWriter wr = new OutputStreamWriter(urlConnection.getOutputStream());
						wr.write(paramString.toString());
						wr.flush();
					}

					// With a null bitmap no file part is written, and bitmapKey goes unused.
					if (bitmap != null) {

						StringBuffer filePartHeader = new StringBuffer();
						filePartHeader.append("\r\n--" + boundary + "\r\n");
						filePartHeader.append("Content-Disposition: form-data; name=\"" + bitmapKey + "\"; filename=\"upload.jpg\"\r\n");
						filePartHeader.append("Content-Type: application/octet-stream\r\n\r\n");

						// Each writer is flushed before the next write to the same stream. That
						// keeps the part header, the JPEG bytes and the closing boundary in that
						// order on the connection.
						OutputStreamWriter wr = new OutputStreamWriter(urlConnection.getOutputStream());
						wr.write(filePartHeader.toString());
						wr.flush();

						OutputStream out = urlConnection.getOutputStream();
						// Writes the JPEG bytes at quality 100 directly into the request body,
						// between the part header and the closing boundary.
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
						out.flush();
					}

					if (params != null || bitmap != null) {
						OutputStreamWriter closingWriter = new OutputStreamWriter(urlConnection.getOutputStream());
						String endHeader = "\r\n--" + boundary + "--\r\n";
						closingWriter.write(endHeader);
						closingWriter.flush();
					}

					int resultCode = urlConnection.getResponseCode();

					if (resultCode != HttpURLConnection.HTTP_OK) {

						Log.w("AUFCOM", "The server returned a error code: " + resultCode);

						if (listener != null) {
							try {
								InputStream in = new BufferedInputStream(urlConnection.getErrorStream());
								result = StringHelper.inputStreamToString(in);

								in.close();
							} catch (Exception e) {
								// The response body is optional here, report the failure without it
							}

							listener.onConnectionFailed("The server doesn't responded as expected : " + result,
									resultCode, urlString);
						}
						urlConnection.disconnect();
					} else {

						InputStream in = new BufferedInputStream(urlConnection.getInputStream());
						result = readAndDisconnect(in, urlConnection);

						if (listener != null) {
							listener.onConnectionFinished(result, urlString);
						}
						Log.i("AUFCOM", "Connection (" + urlString + " POST) did completed with result code: "
								+ resultCode + "(" + result + ")");
					}
				} catch (IOException ioException) {
					if (listener != null) {
						listener.onConnectionFailed(ioException.getMessage(), -1, urlString);
					}

					Log.e("AUFCOM", "Error while reading received feed. ", ioException);
				}
			}
		});

		startRequest(context, connection);
	}

	/**
	 * This is the new Volley request data that will add post body with multipart request
	 *
	 * @param context
	 * @param urlString - the URL string
	 * @param headerValues - A hashmap of header values to add to the request
	 * @param params - A map of parameter values to include in the request body
	 * @param bitmap - Bitmap image to add to the request body
	 * @throws MalformedURLException
	 */
	public static void postPhp (final Context context, final String urlString, final HashMap<String, String> headerValues,
			final HashMap<String, Object> params, final Bitmap bitmap, final UrlConnectionHelperListener listener)
			throws MalformedURLException {

		RequestQueue requestQueue = getRequestQueue(context);
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(context);
		}

		// MultipartRequest builds the body from params and the bitmap. Accept is forced to
		// application/json after the caller headers.
		MultipartRequest request = new MultipartRequest(urlString,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						if (listener != null) {
							listener.onConnectionFinished(response, urlString);
						}
					}
				},

				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (listener != null) {
							listener.onConnectionFailed(error.getLocalizedMessage(), error.networkResponse == null ? 0 : error.networkResponse.statusCode,
									urlString);
						}
					}
				}, params, bitmap) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				// Store of the headers associated to this request.
				Map<String, String> superHeader = super.getHeaders();

				HashMap<String, String> header = new HashMap<String, String>();

				if (superHeader != null) {
					header.putAll(superHeader);

					// Add the user agent for this application
					String userAgent = header.get(USER_AGENT_KEY);

					if (userAgent == null) {
						userAgent = getCommonUserAgent(context);
					} else {
						userAgent += " " + getCommonUserAgent(context);
					}

					header.put(USER_AGENT_KEY, userAgent);
				}

				if (headerValues != null) {
					header.putAll(headerValues);
				}

				// Default API type is JSON
				header.put("Accept", "application/json");

				return  header;
			}
		};

		request.setRetryPolicy(new DefaultRetryPolicy(GET_TIMEOUT_MS, 1, 1.0f));
		requestQueue.add(request);
	}

	/**
	 * This is the new Volley request data that will add post body with multipart request
	 *
	 * @param context
	 * @param urlString - the URL string
	 * @param headerValues - A hashmap of header values to add to the request
	 * @param params - A map of parameter values to include in the request body
	 * @param bitmapKey - Key value to divide bitmap parts in the request body
	 * @param bitmap - Bitmap image to add to the request body
	 * @throws MalformedURLException
	 */
	public static void postPhp (final Context context, final String urlString, final HashMap<String, String> headerValues,
								final HashMap<String, Object> params, final String bitmapKey, final Bitmap bitmap, final UrlConnectionHelperListener listener)
			throws MalformedURLException {

		RequestQueue requestQueue = getRequestQueue(context);
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(context);
		}

		MultipartRequest request = new MultipartRequest(urlString,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						if (listener != null) {
							listener.onConnectionFinished(response, urlString);
						}
					}
				},

				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (listener != null) {
							listener.onConnectionFailed(error.getLocalizedMessage(), error.networkResponse == null ? 0 : error.networkResponse.statusCode,
									urlString);
						}
					}
				}, params, bitmapKey, bitmap) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				// Store of the headers associated to this request.
				Map<String, String> superHeader = super.getHeaders();

				HashMap<String, String> header = new HashMap<String, String>();

				if (superHeader != null) {
					header.putAll(superHeader);

					// Add the user agent for this application
					String userAgent = header.get(USER_AGENT_KEY);

					if (userAgent == null) {
						userAgent = getCommonUserAgent(context);
					} else {
						userAgent += " " + getCommonUserAgent(context);
					}

					header.put(USER_AGENT_KEY, userAgent);
				}

				if (headerValues != null) {
					header.putAll(headerValues);
				}

				// Default API type is JSON
				header.put("Accept", "application/json");

				return  header;
			}
		};

		request.setRetryPolicy(new DefaultRetryPolicy(GET_TIMEOUT_MS, 1, 1.0f));
		requestQueue.add(request);
	}

	/**
	 * Starts a new thread which execute a simple POST request.
	 *
	 * @param context	The context in which you call this method
	 * @param listener 	- A listener that will be called as soon as connection will be
	 *                  	finished.
	 * @throws MalformedURLException
	 */
	public static void post(final Context context, final String urlString, final HashMap<String, String> headerValues,
							final HashMap<String, Object> params, final UrlConnectionHelperListener listener)
			throws MalformedURLException {

		final URL url = new URL(urlString);

		Thread connection = new Thread(new Runnable() {

			@Override
			public void run() {
				UrlConnectionHelper.disableConnectionReuseIfNecessary();

				try {
					Log.i("AUFCOM", "Connection (" + urlString + " POST) did started");

					HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

					urlConnection.setRequestMethod("POST");

					// This variant adds no app user agent; only the caller headers are sent.
					if (headerValues != null) {
						for (String key : headerValues.keySet()) {
							String value = headerValues.get(key);
							urlConnection.setRequestProperty(key, value);
						}
					}

					if (params != null) {
						try {
							String postBody = JSONHelper.getJsonStringFromMap(params);
							Log.i("AUFCOM", "Connection (" + urlString + " POST) send postBody: " + postBody);
							urlConnection.setDoOutput(true);

							OutputStreamWriter wr = new OutputStreamWriter(urlConnection.getOutputStream());

							wr.write(postBody);
							wr.flush();
						} catch (JSONException e) {
							Log.e("AUFCOM", "Error while formatting params. Connection aborded", e);
						}
					}

					int resultCode = urlConnection.getResponseCode();

					// Both 200 and 201 count as success here.
					if (resultCode != HttpURLConnection.HTTP_OK && resultCode != HttpURLConnection.HTTP_CREATED) {

						try {
							// On failure the listener receives the raw error body. If reading it
							// throws, the listener gets a generic message instead, with the same
							// status code.
							InputStream in = new BufferedInputStream(urlConnection.getErrorStream());
							String result = readAndDisconnect(in, urlConnection);

							Log.w("AUFCOM", "The server returned a error code: " + resultCode);
							Log.w("AUFCOM", "result : " + result);

							if (listener != null) {
								listener.onConnectionFailed(result, resultCode, urlString);
							}
							urlConnection.disconnect();
						} catch (Exception e) {
							Log.d("AUFCOM", "Error while retrieving error informations");

							Log.w("AUFCOM", "The server returned a error code: " + resultCode);

							if (listener != null) {
								listener.onConnectionFailed("The server doesn't responded as expected", resultCode, urlString);
							}
							urlConnection.disconnect();
						}
					} else {

						InputStream in = new BufferedInputStream(urlConnection.getInputStream());
						String result = readAndDisconnect(in, urlConnection);

						if (listener != null) {
							listener.onConnectionFinished(result, urlString);
						}
						Log.i("AUFCOM", "Connection (" + urlString + " POST) did completed with result code: " + resultCode);
					}
				} catch (IOException ioException) {
					if (listener != null) {
						listener.onConnectionFailed(ioException.getMessage(), -1, urlString);
					}

					Log.e("AUFCOM", "Error while reading received feed. " + ioException.getMessage(), ioException);
				}
			}
		});

		startRequest(context, connection);
	}

	/**
	 * This is the new Volley request data that takes a model of data to create JSONObject for the request purpose.
	 *
	 * @param context
	 * @param urlString
	 * @param headerValues
	 * @param params
	 * @throws MalformedURLException
	 */
	public static void postPhp(Context context, final String urlString, final HashMap<String, String> headerValues,
						   final HashMap<String, Object> params, final UrlConnectionHelperListener listener)
			throws MalformedURLException {

		RequestQueue requestQueue = getRequestQueue(context);
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(context);
		}

		JsonPostRequest request = new JsonPostRequest(Request.Method.POST,
				urlString,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						if (listener != null) {
							listener.onConnectionFinished(response, urlString);
						}
					}
				},

				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (listener != null) {
							NetworkResponse networkResponse = error.networkResponse;
							if (networkResponse != null) {
								// Forward the raw error body to the listener
								byte[] data = networkResponse.data;
								// The error body is decoded with the platform default charset,
								// which is UTF-8 on Android. With no response at all, the listener
								// gets an empty message and code 0.
								String dataString = new String(data);
								listener.onConnectionFailed(dataString, networkResponse.statusCode, urlString);
							} else {
								listener.onConnectionFailed("", 0, urlString);
							}
						}
					}
				}, params) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				// Store of the headers associated to this request.
				Map<String, String> superHeader = super.getHeaders();

				HashMap<String, String> header = new HashMap<String, String>();

				if (superHeader != null) {
					header.putAll(superHeader);

					// Add the user agent for this application
					String userAgent = header.get(USER_AGENT_KEY);

					if (userAgent == null) {
						userAgent = getCommonUserAgent(context);
					} else {
						userAgent += " " + getCommonUserAgent(context);
					}

					header.put(USER_AGENT_KEY, userAgent);
				}

				if (headerValues != null) {
					header.putAll(headerValues);
				}

				// Default API type is JSON
				header.put("Accept", "application/json");

				return  header;
			}
		};

		request.setRetryPolicy(new DefaultRetryPolicy(GET_TIMEOUT_MS, 1, 1.0f));
		requestQueue.add(request);
	}

	/**
	 * Starts a new thread which execute a simple POST request. This method don't include the HTTPS.
	 *
	 * @param context - The context that starts the POST request
	 * @param urlString - The URL request string
	 * @param headerValues - A map of request headers, may be null
	 * @param body - The request body string
	 * @param withAppParameters - When true, adds the application user agent and the
	 *                            personal key to the request
	 * @param listener - A listener that will be called as soon as connection will be finished.
	 *
	 * @throws MalformedURLException
	 */
	public static void post(final Context context, final String urlString, final HashMap<String, String> headerValues,
			final String body, final User user, final boolean withAppParameters, final UrlConnectionHelperListener listener)
			throws MalformedURLException {

		final URL url = new URL(urlString);

		Thread connection = new Thread(new Runnable() {

			@Override public void run() {
				UrlConnectionHelper.disableConnectionReuseIfNecessary();
				
				try {
					String result = null;
					Log.i("AUFCOM", "Connection (" + urlString + " POST) did started");
					HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

					urlConnection.setRequestMethod("POST");

					if (withAppParameters) {
						String userAgent = urlConnection.getRequestProperty(USER_AGENT_KEY);

						if (userAgent == null) {
							userAgent = getCommonUserAgent(context);
						} else {
							userAgent += " " + getCommonUserAgent(context);
						}

						urlConnection.setRequestProperty(USER_AGENT_KEY, userAgent);
					}

					if (headerValues != null) {
						for (String key : headerValues.keySet()) {
							String value = headerValues.get(key);
							urlConnection.setRequestProperty(key, value);
						}
					}

					// A null body sends no request body at all, and then no personalKey either,
					// even when withAppParameters is true.
					if (body != null) {

						String postBody = body;

						// personalKey is appended as one more form field. "a=1" becomes
						// "a=1&personalKey=2147483648", and "" becomes "personalKey=2147483648".
						// The body is written as given, so the caller must URL-encode its values.
						if (withAppParameters) {
							if (body.isEmpty()) {
								postBody = "";
							} else {
								postBody = body + "&";
							}

							postBody += "personalKey=" + hashPersonalUserKey(context);
						}

						urlConnection.setDoOutput(true);

						OutputStreamWriter wr = new OutputStreamWriter(urlConnection.getOutputStream());

						wr.write(postBody);
						wr.flush();
					}

					int resultCode = urlConnection.getResponseCode();

					if (resultCode != HttpURLConnection.HTTP_OK) {

						Log.w("AUFCOM", "The server returned a error code: " + resultCode);

						try {
							// result stays null if the error body cannot be read, and the
							// listener's message then ends in "null".
							InputStream in = new BufferedInputStream(urlConnection.getErrorStream());
							result = readAndDisconnect(in, urlConnection);
						} catch (Exception e) {
							Log.d("AUFCOM", "Error while retrieving error message", e);
						}

						if (listener != null) {
							listener.onConnectionFailed(
									"The server doesn't responded as expected: " + result, resultCode, urlString);
						}
						urlConnection.disconnect();
					} else {

						InputStream in = new BufferedInputStream(urlConnection.getInputStream());
						result = readAndDisconnect(in, urlConnection);

						if (listener != null) {
							listener.onConnectionFinished(result, urlString);
						}
						Log.i("AUFCOM", "Connection (" + urlString + " POST) did completed with result code: " + resultCode);
					}
				} catch (IOException ioException) {
					if (listener != null) {
						listener.onConnectionFailed(ioException.getMessage(), -1, urlString);
					}

					Log.e("AUFCOM", "Error while reading received feed. " + ioException.getMessage());
				}
			}
		});

		startRequest(context, connection);
	}

	/**
	 * Starts a new thread which execute a simple POST request with HTTPS.
	 *
	 * @param context - The context that starts the POST request
	 * @param urlString - The URL request string
	 * @param headerValues - A map of request headers, may be null
	 * @param body - A json object that you will send to the server. It will be a part of your request body
	 * @param withAppParameters - When true, adds the application user agent to the request
	 * @param listener - A listener that will be called as soon as connection will be finished.
	 *
	 * @throws MalformedURLException
	 */
	public static void securePost(final Context context, final String urlString, final HashMap<String, String> headerValues,
							final JSONObject body, final boolean withAppParameters, final UrlConnectionHelperListener listener)
			throws MalformedURLException {

		final URL url = new URL(urlString);

		Thread connection = new Thread(new Runnable() {

			@Override public void run() {
				UrlConnectionHelper.disableConnectionReuseIfNecessary();

				try {
					String result = null;
					Log.i("AUFCOM", "Connection (" + urlString + " POST) did started");
					// The URL must use https. For http the cast throws ClassCastException, which
					// the IOException handler below does not catch.
					HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();

					urlConnection.setRequestMethod("POST");

					if (withAppParameters) {
						String userAgent = urlConnection.getRequestProperty(USER_AGENT_KEY);

						if (userAgent == null) {
							userAgent = getCommonUserAgent(context);
						} else {
							userAgent += " " + getCommonUserAgent(context);
						}

						urlConnection.setRequestProperty(USER_AGENT_KEY, userAgent);
					}

					if (headerValues != null) {
						for (String key : headerValues.keySet()) {
							String value = headerValues.get(key);
							urlConnection.setRequestProperty(key, value);
						}
					}

					if (body != null) {

						String postBody = body.toString();

						urlConnection.setDoOutput(true);

						OutputStreamWriter wr = new OutputStreamWriter(urlConnection.getOutputStream());

						wr.write(postBody);
						wr.flush();
					}

					int resultCode = 0;

					// A first IOException from getResponseCode gets one more call. If that call
					// throws too, the outer handler reports -1.
					try {
						resultCode = urlConnection.getResponseCode();
					} catch (IOException e) {
						resultCode = urlConnection.getResponseCode();
					}

					if (resultCode != HttpURLConnection.HTTP_OK) {

						Log.w("AUFCOM", "The server returned a error code: " + resultCode);

						try {
							InputStream in = new BufferedInputStream(urlConnection.getErrorStream());
							result = urlString + " => " + StringHelper.inputStreamToString(in);

							in.close();
							urlConnection.disconnect();
						} catch (Exception e) {
							Log.d("AUFCOM", "Error while retrieving error message", e);
						}

						if (listener != null) {
							// A 409 passes the bare result ("url => body") so the listener can
							// read the conflict details, while other codes get the prefix. result
							// may be null if the body could not be read.
							if (resultCode == HttpURLConnection.HTTP_CONFLICT) {
								listener.onConnectionFailed(result, resultCode, urlString);
							} else {
								listener.onConnectionFailed(
										"The server doesn't responded as expected: " + result, resultCode, urlString);
							}
						}
						urlConnection.disconnect();
					} else {

						InputStream in = new BufferedInputStream(urlConnection.getInputStream());
						result = readAndDisconnect(in, urlConnection);

						if (listener != null) {
							listener.onConnectionFinished(result, urlString);
						}
						Log.i("AUFCOM", "Connection (" + urlString + " POST) did completed with result code: " + resultCode);
					}
				} catch (IOException ioException) {
					if (listener != null) {
						listener.onConnectionFailed(ioException.getMessage(), -1, urlString);
					}

					Log.e("AUFCOM", "Error while reading received feed. " + ioException.getMessage());
				}
			}
		});

		startRequest(context, connection);
	}

	/**
	 * Starts a new thread which execute a simple POST request with HTTPS.
	 *
	 * @param context - The context that starts the POST request
	 * @param urlString - The URL request string
	 * @param headerValues - A map of request headers, may be null
	 * @param body - The request body string
	 * @param withAppParameters - When true, adds the application user agent and the
	 *                            personal key to the request
	 * @param listener - A listener that will be called as soon as connection will be finished.
	 *
	 * @throws MalformedURLException
	 */
	public static void securePost(final Context context, final String urlString, final HashMap<String, String> headerValues,
							final String body, final boolean withAppParameters, final UrlConnectionHelperListener listener)
			throws MalformedURLException {

		final URL url = new URL(urlString);

		Thread connection = new Thread(new Runnable() {

			@Override public void run() {
				UrlConnectionHelper.disableConnectionReuseIfNecessary();
				
				try {
					String result = null;
					Log.i("AUFCOM", "Connection (" + urlString + " POST) did started");
					HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();

					urlConnection.setRequestMethod("POST");

					if (withAppParameters) {
						String userAgent = urlConnection.getRequestProperty(USER_AGENT_KEY);

						if (userAgent == null) {
							userAgent = getCommonUserAgent(context);
						} else {
							userAgent += " " + getCommonUserAgent(context);
						}

						urlConnection.setRequestProperty(USER_AGENT_KEY, userAgent);
					}

					if (headerValues != null) {
						for (String key : headerValues.keySet()) {
							String value = headerValues.get(key);
							urlConnection.setRequestProperty(key, value);
						}
					}

					if (body != null) {

						String postBody = body;

						if (withAppParameters) {
							if (body.isEmpty()) {
								postBody = "";
							} else {
								postBody = body + "&";
							}

							postBody += "personalKey=" + hashPersonalUserKey(context);
						}

						urlConnection.setDoOutput(true);

						OutputStreamWriter wr = new OutputStreamWriter(urlConnection.getOutputStream());

						wr.write(postBody);
						wr.flush();
					}

					int resultCode = 0;

					try {
						resultCode = urlConnection.getResponseCode();
					} catch (IOException e) {
						resultCode = urlConnection.getResponseCode();
					}

					if (resultCode != HttpURLConnection.HTTP_OK) {

						Log.w("AUFCOM", "The server returned a error code: " + resultCode);

						try {
							InputStream in = new BufferedInputStream(urlConnection.getErrorStream());
							result = readAndDisconnect(in, urlConnection);
						} catch (Exception e) {
							Log.d("AUFCOM", "Error while retrieving error message", e);
						}

						if (listener != null) {
							// Every failure code passes the raw error body without a prefix, and
							// that body may be null.
							listener.onConnectionFailed(result, resultCode, urlString);
						}
						urlConnection.disconnect();
					} else {

						InputStream in = new BufferedInputStream(urlConnection.getInputStream());
						result = readAndDisconnect(in, urlConnection);

						if (listener != null) {
							listener.onConnectionFinished(result, urlString);
						}
						Log.i("AUFCOM", "Connection (" + urlString + " POST) did completed with result code: " + resultCode);
					}
				} catch (IOException ioException) {
					if (listener != null) {
						listener.onConnectionFailed(ioException.getMessage(), -1, urlString);
					}

					Log.e("AUFCOM", "Error while reading received feed. " + ioException.getMessage());
				}
			}
		});

		startRequest(context, connection);
	}

	/**
	 * Starts a new thread which execute a simple DELETE request.
	 * 
	 * @param context - The context that call the method
	 * @param urlString - The url to call.
	 * @param headerValues - A map of header key/value which will be set to the request
	 * 			If null, do nothing.
	 * @param listener - A listener that will be called as soon as connection will be finished.
	 * @throws MalformedURLException
	 */
	public static void delete(final Context context, final String urlString, final HashMap<String, String> headerValues,
			final UrlConnectionHelperListener listener)
			throws MalformedURLException {
		
		final URL url = new URL(urlString);

		Thread connection = new Thread(new Runnable() {
			@Override
			public void run() {
				UrlConnectionHelper.disableConnectionReuseIfNecessary();

				HttpURLConnection urlConnection = null;
				
				try {
					
					Log.i("AUFCOM", "Connection (" + urlString + " DELETE) did started");
					urlConnection = (HttpURLConnection) url.openConnection();
					urlConnection.setRequestMethod("DELETE");
					urlConnection.setRequestProperty("Accept-Encoding", "gzip, deflate");

					String userAgent = urlConnection.getRequestProperty(USER_AGENT_KEY);

					if (userAgent == null) {
						userAgent = getCommonUserAgent(context);
					} else {
						userAgent += " " + getCommonUserAgent(context);
					}

					urlConnection.setRequestProperty(USER_AGENT_KEY, userAgent);

					if (headerValues != null) {
						for (String key : headerValues.keySet()) {
							String value = headerValues.get(key);
							urlConnection.setRequestProperty(key, value);
						}
					}

					int resultCode = urlConnection.getResponseCode();

					// Only 204 counts as success. A 200 is reported as a failure, and no response
					// body is ever read.
					if (resultCode != HttpURLConnection.HTTP_NO_CONTENT) {
						Log.w("AUFCOM", "The server returned a error code: " + resultCode);
						if (listener != null) {
							listener.onConnectionFailed("The server doesn't responded as expected", resultCode,
									urlString);
						}
						urlConnection.disconnect();
					} else {

						if (listener != null) {
							listener.onConnectionFinished("", urlString);
						}
						Log.i("AUFCOM", "Connection (" + urlString + " DELETE) did completed with result code: " + resultCode);
					}
				} catch (IOException ioException) {
					if (listener != null) {
						listener.onConnectionFailed(ioException.getMessage(), -1, urlString);
					}

					Log.e("AUFCOM", "Error while reading received feed. " + ioException.getMessage(), ioException);
				} finally {
					// The finally block disconnects on every path, including after an IOException.
					if (urlConnection != null) {
						urlConnection.disconnect();
					}
				}
			}
		});

		startRequest(context, connection);
	}
	
	/**
	 * Starts a new thread which execute a simple POST request.
	 * 
	 * @param context - The context in which you call this method
	 * @param jsonParam - JSONObject as a body for POST request, may be null
	 * @param listener - A listener that will be called as soon as connection will be
	 *            finished.
	 * @throws MalformedURLException
	 */
	public static void post(Context context, final String urlString, final HashMap<String, String> headerValues, final JSONObject jsonParam, final UrlConnectionHelperListener listener) throws MalformedURLException {

		final URL url = new URL(urlString);

		Thread connection = new Thread(new Runnable() {

			@Override
			public void run() {
				UrlConnectionHelper.disableConnectionReuseIfNecessary();
				
				try {

					Log.i("AUFCOM", "Connection (" + urlString + " POST) did started");

					// No request method is set. HttpURLConnection switches its default GET to POST
					// once setDoOutput(true) is called below.
					HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

					if (headerValues != null) {
						for (String key : headerValues.keySet()) {
							String value = headerValues.get(key);
							urlConnection.setRequestProperty(key, value);
						}
					}

					if (jsonParam != null) {
						try {
							String postBody = jsonParam.toString(0);
							Log.i("AUFCOM", "Connection (" + urlString + " POST) send postBody: " + postBody);
							urlConnection.setDoOutput(true);

							OutputStreamWriter wr = new OutputStreamWriter(urlConnection.getOutputStream());

							wr.write(postBody);
							wr.flush();

						} catch (JSONException e) {
							Log.e("AUFCOM", "Error while formatting params. Connection aborded", e);
						}
					}

					int resultCode = urlConnection.getResponseCode();

					// Only 200 and 201 are success. Failures carry the error body, whose message the
					// callers read, or a generic message when there is no body.
					if ( resultCode != HttpURLConnection.HTTP_OK && resultCode != HttpURLConnection.HTTP_CREATED) {

						Log.w("AUFCOM", "The server returned a error code: " + resultCode);
						InputStream errorStream = urlConnection.getErrorStream();
						if (listener != null) {
							listener.onConnectionFailed(errorStream == null ? "The server doesn't responded as expected"
									: StringHelper.inputStreamToString(errorStream), resultCode, urlString);
						}
						urlConnection.disconnect();
					} else {

						InputStream in = new BufferedInputStream(urlConnection.getInputStream());
						String result = readAndDisconnect(in, urlConnection);

						if (listener != null) {
							listener.onConnectionFinished(result, urlString);
						}
						Log.i("AUFCOM", "Connection (" + urlString + " POST) did completed with result code: "
								+ resultCode);
					}
				} catch (IOException ioException) {
					if (listener != null) {
						listener.onConnectionFailed(ioException.getMessage(), -1, urlString);
					}

					Log.e("AUFCOM", "Error while reading received feed. " + ioException.getMessage(), ioException);
				}
			}
		});

		startRequest(context, connection);
	}

	/**
	 * Starts a new thread which execute a simple PATCH request.
	 *
	 * @param context - The context in which you call this method
	 * @param jsonParam - JSONObject as a body for the PATCH request, may be null
	 * @param listener - A listener that will be called as soon as connection will be
	 *                  finished.
	 * @throws MalformedURLException
	 */
	public static void patch(Context context, final String urlString, final HashMap<String, String> headerValues, final JSONObject jsonParam, final UrlConnectionHelperListener listener) throws MalformedURLException {

		Thread connection = new Thread(new Runnable() {

			@Override
			public void run() {
				UrlConnectionHelper.disableConnectionReuseIfNecessary();

				try {

					Log.i("AUFCOM", "Connection (" + urlString + " PATCH) did started");
					// The URL is parsed on the worker thread here. A malformed URL is therefore an
					// IOException reported to the listener with -1, not thrown to the caller.
					URL url = new URL(urlString);
					HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
					urlConnection.setRequestMethod("PATCH");

					if (headerValues != null) {
						for (String key : headerValues.keySet()) {
							String value = headerValues.get(key);
							urlConnection.setRequestProperty(key, value);
						}
					}

					if (jsonParam != null) {
						try {
							String postBody = jsonParam.toString(0);
							Log.i("AUFCOM", "Connection (" + urlString + " PATCH) send postBody: " + postBody);
							urlConnection.setDoOutput(true);

							OutputStreamWriter wr = new OutputStreamWriter(urlConnection.getOutputStream());

							wr.write(postBody);
							wr.flush();

						} catch (JSONException e) {
							Log.e("AUFCOM", "Error while formatting params. Connection aborded", e);
						}
					}

					int resultCode = urlConnection.getResponseCode();

					if (resultCode != HttpURLConnection.HTTP_OK && resultCode != HttpURLConnection.HTTP_CREATED) {

						Log.w("AUFCOM", "The server returned a error code: " + resultCode);
						if (listener != null) {
							listener.onConnectionFailed("The server doesn't responded as expected", resultCode,
									urlString);
						}
						urlConnection.disconnect();
					} else {

						InputStream in = new BufferedInputStream(urlConnection.getInputStream());
						String result = readAndDisconnect(in, urlConnection);

						if (listener != null) {
							listener.onConnectionFinished(result, urlString);
						}
						Log.i("AUFCOM", "Connection (" + urlString + " PATCH) did completed with result code: "
								+ resultCode);
					}
				} catch (IOException ioException) {
					if (listener != null) {
						listener.onConnectionFailed(ioException.getMessage(), -1, urlString);
					}

					Log.e("AUFCOM", "Error while reading received feed. " + ioException.getMessage(), ioException);
				}
			}
		});

		startRequest(context, connection);
	}

	/**
	 * Stating a PUT request for Volley REST request usage.
	 *
	 * @param context - The context of the caller
	 * @param urlString - The URL of the request
	 * @param headerValues - A map of headers values to add to the request
	 * @param listener - The request listener that will be used for result callback
	 * @throws MalformedURLException
	 */
	public static void putPhp(@NonNull Context context, @NonNull final String urlString, @Nullable final HashMap<String, String> headerValues,
							  @Nullable final HashMap<String, Object> params, @Nullable final UrlConnectionHelperListener listener) throws MalformedURLException {

		RequestQueue requestQueue = getRequestQueue(context);
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(context);
		}

		// PUT uses the same JsonPostRequest as POST, with params as the body.
		JsonPostRequest request = new JsonPostRequest(Request.Method.PUT,
				urlString,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						if (listener != null) {
							listener.onConnectionFinished(response, urlString);
						}
					}
				},

				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (listener != null) {
							listener.onConnectionFailed(error.getLocalizedMessage(),
									error.networkResponse == null ? 0 : error.networkResponse.statusCode,
									urlString);
						}
					}
				}, params) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				// Store of the headers associated to this request.
				Map<String, String> superHeader = super.getHeaders();

				HashMap<String, String> header = new HashMap<String, String>();

				if (superHeader != null) {
					header.putAll(superHeader);

					// Add the user agent for this application
					String userAgent = header.get(USER_AGENT_KEY);

					if (userAgent == null) {
						userAgent = getCommonUserAgent(context);
					} else {
						userAgent += " " + getCommonUserAgent(context);
					}

					header.put(USER_AGENT_KEY, userAgent);
				}

				if (headerValues != null) {
					header.putAll(headerValues);
				}

				// Default API type is JSON
				header.put("Accept", "application/json");

				return  header;
			}
		};

		request.setRetryPolicy(new DefaultRetryPolicy(GET_TIMEOUT_MS, 1, 1.0f));
		requestQueue.add(request);
	}

	/**
	 * Stating a update request for Volley REST request usage.
	 *
	 * @param context - The context of the caller
	 * @param urlString - The URL of the request
	 * @param headerValues - A map of headers values to add to the request
	 * @param listener - The request listener that will be used for result callback
	 * @throws MalformedURLException
	 */
	public static void patchPhp(@NonNull Context context, @NonNull final String urlString, @Nullable final HashMap<String, String> headerValues,
							  @Nullable final HashMap<String, Object> params, @Nullable final UrlConnectionHelperListener listener) throws MalformedURLException {

		RequestQueue requestQueue = getRequestQueue(context);
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(context);
		}

		Log.i("AUFCOM", "Start PATCH request: " + urlString);
		if (headerValues != null) {
			for (String headerKey : headerValues.keySet()) {
				Log.i("AUFCOM",	"\t-> Add header: (" + headerKey + " = " + headerValues.get(headerKey) + ")");
			}
		}

		if (params != null) {
			for (String paramKey : params.keySet()) {
				Log.i("AUFCOM",	"\t-> Add parameter: (" + paramKey + " = " + params.get(paramKey) + ")");
			}
		}

		/*** To execute PATCH request, request method is 7 ***/
		JsonPostRequest request = new JsonPostRequest(Request.Method.PATCH,
				urlString,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.e("AUFCOM", "PATCH request completed with response: " + response);
						if (listener != null) {
							listener.onConnectionFinished(response, urlString);
						}
					}
				},

				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// The error body is only logged. The listener gets Volley's message and
						// the status code, or 0 without a response.
						if (error.networkResponse != null) {
							byte[] data = error.networkResponse.data;
							String dataString = new String(data);
							Log.e("AUFCOM", "Error during PATCH request : " + dataString);
						}

						if (listener != null) {
							listener.onConnectionFailed(error.getLocalizedMessage(),
									error.networkResponse == null ? 0 : error.networkResponse.statusCode,
									urlString);
						}
					}
				}, params) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				// Store of the headers associated to this request.
				Map<String, String> superHeader = super.getHeaders();

				HashMap<String, String> header = new HashMap<String, String>();

				if (superHeader != null) {
					for (String headerKey : superHeader.keySet()) {
						Log.i("AUFCOM",	"\t-> superHeader header: (" + headerKey + " = " + superHeader.get(headerKey) + ")");
					}
					header.putAll(superHeader);
				}

				// Add the user agent for this application
				String userAgent = header.get(USER_AGENT_KEY);

				if (userAgent == null) {
					userAgent = getCommonUserAgent(context);
				} else {
					userAgent += " " + getCommonUserAgent(context);
				}

				header.put(USER_AGENT_KEY, userAgent);

				if (headerValues != null) {
					header.putAll(headerValues);
				}

				return  header;
			}
		};

		// Add an additional parameter about the retry policy if any (default or not)
		request.setRetryPolicy(new DefaultRetryPolicy(GET_TIMEOUT_MS, 1, 1.0f));
		requestQueue.add(request);
	}

	/**
	 * Starting a delete request with the Volley library support
	 *
	 * @param context - The context of the caller
	 * @param urlString - the finale URL of the caller
	 * @param headerValues - The hash map of headers to be added within the request
	 * @param listener - Callback listener container
	 */
	public static void deletePhp(Context context, final String urlString, final HashMap<String, String> headerValues,
								 final UrlConnectionHelperListener listener) throws MalformedURLException {
		RequestQueue requestQueue = getRequestQueue(context);
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(context);
		}

		/*** MUST be added request method DELETE to execute the right request ***/
		JsonPostRequest request = new JsonPostRequest(Request.Method.DELETE,
				urlString,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						if (listener != null) {
							listener.onConnectionFinished(response, urlString);
						}
					}
				},

				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (listener != null) {
							listener.onConnectionFailed(error.getLocalizedMessage(),
									error.networkResponse == null ? 0 : error.networkResponse.statusCode,
									urlString);
						}
					}
				}, null) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				// Store of the headers associated to this request.
				Map<String, String> superHeader = super.getHeaders();

				HashMap<String, String> header = new HashMap<String, String>();

				if (superHeader != null) {
					header.putAll(superHeader);

					// Add the user agent for this application
					String userAgent = header.get(USER_AGENT_KEY);

					if (userAgent == null) {
						userAgent = getCommonUserAgent(context);
					} else {
						userAgent += " " + getCommonUserAgent(context);
					}

					header.put(USER_AGENT_KEY, userAgent);
				}

				if (headerValues != null) {
					header.putAll(headerValues);
				}

				header.put("Accept", "application/json");

				return  header;
			}
		};

		// Set the time out policy if any
		request.setRetryPolicy(new DefaultRetryPolicy(GET_TIMEOUT_MS, 1, 1.0f));
		requestQueue.add(request);
	}

	/**
	 * Disables HTTP keep-alive (connection pooling) on devices older than Froyo.
	 */
	public static void disableConnectionReuseIfNecessary() {
		// FROYO is API level 8, so newer devices keep connection pooling. The property is
		// process-wide and affects every HttpURLConnection in the app.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
			System.setProperty("http.keepAlive", "false");
		}
	}
	
	/**
	 * If a context is given, add the tablet flag (istablet=0/1) to the url.
	 * 
	 * @param context The context in which you call this method.
	 * @param url The url to "universalise"
	 * @return The same url but with additional parameter.
	 */
	private static String getUniversalUrlString(Context context, String url) {
		String urlStringUniversal = url;
		

		// A null context leaves the URL untouched and adds no istablet flag.
		if (context != null) {
			int paramSeparatorIndexPosition = url.indexOf('?');
			// The flag is read from a boolean resource, so its value follows the resource
			// qualifiers that match the current device configuration.
			boolean isTablet = context.getResources().getBoolean(R.bool.smart_tablet_format);

			if (paramSeparatorIndexPosition >= 0) {
				urlStringUniversal += "&istablet=" + (isTablet ? 1 : 0);
			} else {
				urlStringUniversal += "?istablet=" + (isTablet ? 1 : 0);
			}
		}
		return urlStringUniversal;
	}
	
	/*******************************************************************
	 * 
	 * ****************************************************************** 
	 * Utilities methods.
	 * 
	 *******************************************************************/

	/**
	 * Use to hash the personal key...
	 * 
	 * @return The FNV based hash value of current personal key.
	 */
	private static String hashPersonalUserKey(Context context) {

		String key;

		// The hashed input is built from the common user agent, and that includes the connection
		// type. So the personal key changes when the device moves between Wi-Fi, mobile data and
		// Ethernet.
		String stringToHash = getMobilePersonnalHashValue(context);
		long fnv_prime = 0x01000193;
		// This is the FNV 32-bit offset basis (2166136261). The string to hash always starts with
		// "af_check", so the loop below runs at least eight times.
		long fnv_offsetbasis = 0x811c9dc5L;
		long fnv_modulo = (long) Math.pow(2, 32);
		long fnv_hash = fnv_offsetbasis;
		long fnv_maxint32 = (long) Math.pow(2, 31);

		for (int i = 0; i < stringToHash.length(); i++) {

			// One round of the FNV-style hash. haute is the hash with its low byte cleared and
			// basse is that low byte, so haute + (basse ^ c) mixes the character into the low
			// eight bits only. The sum is then multiplied by the FNV 32-bit prime 0x01000193
			// (16777619).
			long haute = (fnv_hash / 0x100) * 0x100;
			long basse = fnv_hash - haute;
			char asciiChar = stringToHash.charAt(i);
			long delta = (long) Math.ceil((haute + ((int) basse ^ asciiChar)) * fnv_prime);

			// Integer division, the remainder is kept in fnv_hash
			double toInt = delta / fnv_modulo;
			fnv_hash = (long) (delta - fnv_modulo * toInt);

		}
		// The key is 2^31 minus the hash, written in decimal, and it can be negative. A hash of 0
		// gives "2147483648" and a hash of 3000000000 gives "-852516352".
		key = "" + (fnv_maxint32 - fnv_hash);
		Log.i("AUFCOM", "DO_HASH result : " + key);
		return key;
	}

	/**
	 * Gets the string to hash to generate the Android personal key, built from
	 * the common user agent.
	 * 
	 * @param context
	 *            - The context that call this method.
	 * @return The string that will be hashed to build the personal key.
	 */
	private static String getMobilePersonnalHashValue(Context context) {
		String hashStrig = null;
		String afCheck = "af_check";

		String userAgent = getCommonUserAgent(context);
		
		// Only the first 100 characters of the user agent enter the hash, so the hashed string is
		// at most 108 characters ("af_check" plus 100). Differences past the 100th character leave
		// the key unchanged.
		if (userAgent.length() > 100) {
			userAgent = userAgent.substring(0, 100);
		}

		hashStrig = afCheck + userAgent;

		Log.i("AUFCOM", "Hash string: " + hashStrig);

		return hashStrig;
	}
	
	/**
	 * Gets the common user agent string. This string is composed like this:
	 * "name-code-manufacturer;model-OSVersion-network-appversion=version", in lower case.
	 * 
	 * @param context
	 *            The context that call this method
	 * @return The built string
	 */
	@SuppressLint("StringFormatInvalid")
	private static String getCommonUserAgent(Context context) {
		// Without a context the app's details can't be read, so the user agent is left empty.
		if (context == null) {
			return "";
		}
		int versionCode = 0;
		try {
			// If the package lookup fails, versionCode stays 0 and the user agent still builds,
			// with "-0-" in that position.
			versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// Get the connection type to build the user agent.
		int connectionType = NetworkHelper.getConnectionType(context);
		String connectionTypeString = "none";
		// The cases match the ConnectivityManager constants TYPE_MOBILE (0), TYPE_WIFI (1) and
		// TYPE_ETHERNET (9). Any other value leaves "none".
		switch (connectionType) {
		case 1:
			connectionTypeString = "WIFI";
			break;
		case 0:
			connectionTypeString = "GSM";
			break;
		case 9:
			connectionTypeString = "ETHERNET";
			break;
		default:
			break;
		}
		
		// Example result after lowercasing: "myapp-42-samsung;sm-g900f-6.0-wifi-appversion=2.1".
		StringBuilder userAgentInfoBuilder = new StringBuilder();
		userAgentInfoBuilder.append(context.getString(R.string.app_name));
		userAgentInfoBuilder.append("-");
		userAgentInfoBuilder.append(versionCode);
		userAgentInfoBuilder.append("-");
		userAgentInfoBuilder.append(Build.MANUFACTURER);
		userAgentInfoBuilder.append(";");
		userAgentInfoBuilder.append(Build.MODEL);
		userAgentInfoBuilder.append("-");
		userAgentInfoBuilder.append(Build.VERSION.RELEASE);
		userAgentInfoBuilder.append("-");
		userAgentInfoBuilder.append(connectionTypeString);
		userAgentInfoBuilder.append("-");
		userAgentInfoBuilder.append(String.format("appversion=%1$s", context.getString(R.string.appversion)));

		String userAgent = userAgentInfoBuilder.toString();
		
		// Lower case, without any "custom" token
		userAgent = userAgent.toLowerCase().replace("custom", "");
		
		// This logs the builder before lowercasing, so the logged text can differ from the
		// returned one.
		Log.d("AUFCOM", "Informations to add on the userAgent: " + userAgentInfoBuilder.toString());
		return userAgent;
	}

	/**
	 * Assistant method to return the common instance of Volley request queue.
	 *
	 * @param context - The context of the caller
	 * @return - The request queue.
	 */
	private static RequestQueue getRequestQueue(@NonNull Context context) {
		// Returns null unless the application object is an AufApplication. Callers then create a
		// queue of their own.
		return ((context.getApplicationContext() instanceof AufApplication) ? ((AufApplication) context.getApplicationContext()).getRequestQueue() : null);
	}
}
