/*
 * Runs one HTTP request for a subclass that supplies its parameters through createParams and turns
 * the reply into a Result through parse and error hooks. doRequest checks the parameters, context
 * and network, builds the request from the method and content types, then sends a text reply to
 * the matching parse method and a binary reply to parseBinary. Every failure goes through
 * setError: 600 for internal errors, 601 for network errors, 602 for a response type it cannot
 * parse, or the HTTP status code. Character counts and the elapsed time are passed to the storage
 * service's recordTraffic.
 */
package com.meldelix.toybox.utils;

import android.content.Context;
import android.net.ConnectivityManager;

import com.meldelix.core.net.ServiceHost;
import com.meldelix.toybox.ServiceLocator;
import com.meldelix.toybox.Strings;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class HttpTask<Result> implements Runnable
{
	/**
	 * Holds the value from the last execute call, null after any failure.
	 */
	protected Result result = null;

	/**
	 * 0 means the last run set no error.
	 */
	protected int errorCode = 0;
	protected String errorMessage = null;

	/**
	 * These are character counts of the URL, body and header names and values, not bytes on the
	 * wire.
	 */
	protected long requestBytes = 0;
	protected long responseBytes = 0;
	/**
	 * Covers only the client execute calls, including the one retry after running out of memory.
	 */
	protected long elapsedMillis = 0;

	public Context context = null;

	public HttpTask(Context context)
	{
		// Keeping the application context means the task holds no reference to a short-lived
		// caller context such as an Activity.
		this.context = (context != null) ? context.getApplicationContext() : null;
	}

	/**
	 * setError sends every code through here, so an override changes HTTP statuses and the
	 * internal codes 600 to 602 alike.
	 */
	protected int mapErrorCode(int errorCode)
	{
		return errorCode;
	}
	
	/**
	 * Override this if you need the raw data, such as for downloading a Bitmap.
	 * 
	 * @param data
	 *            array
	 * @return result of parsing the {@code data}
	 */
	protected Result parseBinary(byte[] data)
	{
		// Without an override, a Binary response gives a null result and sets no error.
		return null;
	}

	/**
	 * Executes this HttpTask.
	 * 
	 * @return the result of {@code parse}, or null due to error condition.
	 */
	public Result execute()
	{
		// Runs on the calling thread and stores the result in the field as well as returning it.
		result = doRequest();
		return result;
	}

	/**
	 * These hooks are empty; run() calls onFinished and then onCleanup on the same thread, while
	 * TaskRunner calls onStart on the thread that starts it and onCleanup on the main looper.
	 */
	public void onStart()
	{
	}

	public void onFinished()
	{
	}

	public void onCleanup()
	{
	}

	/**
	 * Executes an Http request.
	 * 
	 * @return The result of parsing.
	 */
	private Result doRequest()
	{
		// reset statistics
		errorCode = 0;
		errorMessage = null;
		elapsedMillis = 0;
		requestBytes = 0;
		responseBytes = 0;

		// createParams is called again on every run, so a task can build new parameters each time;
		// a null value gives error 600.
		RequestParams requestParams = createParams();

		Result result = null;

		if (requestParams == null)
		{
			setError(600, "invalid TaskParameters");
		}
		else if (context == null)
		{
			setError(600, "context is null");
		}
        else if (!(((ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo() != null)) {
			setError(601, context.getString(Strings.networkError));
		}
        else
		{
			// A new client is made for each request and is shut down in the finally block.
			HttpClient httpClient = new DefaultHttpClient();

			// Connect and read timeouts are 30 seconds each; a timeout surfaces as an IOException
			// and therefore as 601.
			HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 30000);
			HttpConnectionParams.setSoTimeout(httpClient.getParams(), 30000);
			HttpConnectionParams.setSocketBufferSize(httpClient.getParams(), 8192);

			try
			{
                HttpRequestBase request = null;
				// The service-host setting may point the request at another host.
				String targetUrl = ServiceHost.resolve(requestParams.getUrl());
				// Any other method falls through to the unsupported-method error.
				if ("POST".equals(requestParams.getMethod()))
				{
					request = new HttpPost(targetUrl);
				}
				else if ("PUT".equals(requestParams.getMethod()))
				{
					request = new HttpPut(targetUrl);
				}
				else if ("DELETE".equals(requestParams.getMethod()))
				{
					request = new HttpDelete(targetUrl);
				}
				else if ("GET".equals(requestParams.getMethod()))
				{
                    request = new HttpGet(targetUrl);
				}
				else
				{
					setError(600, "Unsupported HttpMethod");
					// This return sits inside the try block, so the finally block still shuts the
					// client down.
					return null;
				}

				// Only POST and PUT use getContentType and getBody; GET and DELETE send neither.
				if ("POST".equals(requestParams.getMethod()) || "PUT".equals(requestParams.getMethod()))
				{
					// disable the expect-continue handshake
					request.getParams().setParameter("http.protocol.expect-continue", false);

					switch (requestParams.getContentType())
					{
					case JSONArray:
					case JSON:
						request.setHeader("Content-Type", "application/json");
						break;
					case XML:
                        request.setHeader("Content-Type", "application/xml");
						break;
					case FormEncoded:
                        request.setHeader("Content-Type", "application/x-www-form-urlencoded");
						break;
					case None:
					// None and Binary add no Content-Type header, but a Binary body is still sent
					// below as a UTF-8 string.
					case Binary:
						break;
					}

					String url = requestParams.getUrl();
					// The URL counts toward requestBytes only for POST and PUT.
					requestBytes += (url != null) ? url.length() : 0;

					if (requestParams.getContentType() != ContentType.None)
					{
						String data = requestParams.getBody();

						// A null body is sent as an empty entity and adds nothing to the count.
						if (data != null)
						{
							requestBytes += data.length();
						}

						((HttpEntityEnclosingRequestBase) request).setEntity(new StringEntity(data != null ? data : "", "UTF8"));
					}
				}

				// The subclass sees the request before the Accept header is set, and any headers
				// it adds are counted below.
				onRequestBuilt(request);

				// Binary, None and FormEncoded response types get no Accept header.
				if (requestParams.getResponseType() == ContentType.HTML)
				{
					request.addHeader("Accept", "*/*");
				}
				else if (requestParams.getResponseType() == ContentType.XML)
				{
					request.addHeader("Accept", "text/xml");
				}
				else if (requestParams.getResponseType() == ContentType.JSON || requestParams.getResponseType() == ContentType.JSONArray)
				{
					request.addHeader("Accept", "application/json");
				}

				// Counted after every header is set, so Content-Type, Accept and subclass headers
				// are all included.
				requestBytes += countHeaderBytes(request.getAllHeaders());

				HttpResponse response = null;

				long t1 = System.currentTimeMillis();
				try {
			          response = httpClient.execute(request);
				}
				catch(OutOfMemoryError e){
					// After the first OutOfMemoryError the networking service is refreshed and the
					// request is sent exactly once more; a second one gives 600 and null.
					ServiceLocator.getNetworking().refresh();
					
					try{
				          response = httpClient.execute(request);
					}
					catch(OutOfMemoryError ex){
						setError(600, ex.getLocalizedMessage());
						return null;
					}
				}
				elapsedMillis = System.currentTimeMillis() - t1;

				responseBytes += countHeaderBytes(response.getAllHeaders());

				// Only statuses 200 to 299 are parsed; every other status takes the error branch
				// below.
				if ((response.getStatusLine().getStatusCode() >= 200) && (response.getStatusLine().getStatusCode() < 300))
				{
					if (ContentType.JSON == requestParams.getResponseType() || ContentType.JSONArray == requestParams.getResponseType() || 
						ContentType.XML == requestParams.getResponseType() || ContentType.HTML == requestParams.getResponseType())
					{
						String data;
						// A subclass that returns true reads the body itself; if readEntity
						// returns null, nothing is parsed, no error is set and no traffic is
						// recorded.
						if (usesCustomEntity()) {
							data = readEntity(response.getEntity());
						} else {
							data = EntityUtils.toString(response.getEntity(), "UTF8");
						}
						
						if (data != null)
						{
							responseBytes += data.length();

							// Trimming happens after counting, so surrounding whitespace is still
							// counted in responseBytes.
							data = data.trim();

							// Called only for successful text responses with a body, never for
							// Binary responses or error statuses.
							onResponseReceived(response);

							if (requestParams.getResponseType() == ContentType.JSON)
							{
								// Malformed JSON throws a JSONException, which the catch below
								// turns into 600 with the parser's message.
								result = parseJsonObject(new JSONObject(data));
							}
							else if (requestParams.getResponseType() == ContentType.JSONArray)
							{
								result = parseJsonArray(new JSONArray(data));
							}
							else if (requestParams.getResponseType() == ContentType.XML)
							{
								result = parseXml(data);
							}
							else if (requestParams.getResponseType() == ContentType.HTML)
							{
								result = parseHtml(data);
							}

							// Traffic is recorded only once parsing has finished without throwing.
							ServiceLocator.getStorage().recordTraffic(elapsedMillis, requestBytes, responseBytes);
						}
					}
					else if (ContentType.Binary == requestParams.getResponseType())
					{
						byte[] data = null;
						try
						{
							data = EntityUtils.toByteArray(response.getEntity());
						}
						catch (OutOfMemoryError e)
						{
							// When the body is too large to hold in memory, data stays null, the
							// result stays null and no traffic is recorded.
							setError(600, e.getLocalizedMessage());
						}

						if (data != null)
						{
							responseBytes += data.length;

							result = parseBinary(data);
							
							ServiceLocator.getStorage().recordTraffic(elapsedMillis, requestBytes, responseBytes);

							// Returns early with whatever parseBinary produced, which may be null.
							return result;
						}
					}
					else if (ContentType.None != requestParams.getResponseType())
					{
						// Only FormEncoded reaches this branch and gets 602; a None response type
						// returns null with no error.
						setError(602, context.getString(Strings.parseError));
					}
				}
				else
				{
					// even if we errored out, we may have gotten a JSON Object containing error information
					if (ContentType.JSON == requestParams.getResponseType() || ContentType.XML == requestParams.getResponseType() || 
						ContentType.JSONArray == requestParams.getResponseType() || ContentType.HTML == requestParams.getResponseType())
					{
						// Error bodies are always read with EntityUtils, even when
						// usesCustomEntity returns true.
						String data = EntityUtils.toString(response.getEntity(), "UTF8");
						if (data != null)
						{
							responseBytes += data.length();

							data = data.trim();
							
							try
							{
								if (requestParams.getResponseType() == ContentType.JSON) 
								{
									handleJsonError(new JSONObject(data));
								}
								else if (requestParams.getResponseType() == ContentType.JSONArray)
								{
									// The array is parsed only to check that it is valid JSON;
									// handleJsonArrayError is not given its contents.
									new JSONArray(data);						
									handleJsonArrayError();
								}
								else if (requestParams.getResponseType() == ContentType.XML) 
								{
									handleXml(data);
								}
							}
							catch (Exception e)
							{
								// Errors thrown while parsing or handling the error body are
								// swallowed, so the status-based error below still applies.
								;
							}
						}
					}
					else if (ContentType.Binary == requestParams.getResponseType())
					{
						byte[] data = EntityUtils.toByteArray(response.getEntity());
						if (data != null)
						{
							responseBytes += data.length;
						}
					}

					// the error handlers above may already have set an error
					if (errorCode == 0)
					{
						// For example, a 404 reply sets code 404 with a message such as "HTTP/1.1
						// 404 Not Found".
						setError(response.getStatusLine().getStatusCode(), response.getStatusLine().toString());
					}
					
					ServiceLocator.getStorage().recordTraffic(elapsedMillis, requestBytes, responseBytes);

					return null;
				}
			}
			catch (ClientProtocolException clientProtocolException)
			{
				// Protocol errors and I/O errors both report 601 with the localized network
				// message.
				setError(601,  context.getString(Strings.networkError));
			}
			catch (IOException ioException)
			{
				setError(601, context.getString(Strings.networkError));
			}
			catch (JSONException jsonException)
			{
				setError(600, jsonException.getLocalizedMessage());
			}
			catch (Exception t)
			{
				// Any other exception, including one thrown by a parse method, becomes 600 with
				// its message.
				setError(600, t.getLocalizedMessage());
			}
			finally
			{
				// Runs on every path out of the try block, including the early returns.
				httpClient.getConnectionManager().shutdown();
			}
		}
		
		
		// Null whenever an error was set, and also for a None response type or a null
		// custom-entity body.
		return result;
	}

	/**
	 * Adds the lengths of each header's name and value and skips null entries; "Accept:
	 * application/json" adds 6 + 16 = 22, and separators are not counted.
	 */
	private static long countHeaderBytes(Header[] headers)
	{
		long result = 0;

		if (headers != null)
		{
			for (Header header : headers)
			{
				if (header != null)
				{
					String name = header.getName();
					String value = header.getValue();

					result += (name != null) ? name.length() : 0;
					result += (value != null) ? value.length() : 0;
				}
			}
		}

		return result;
	}

	/**
	 * The code passes through mapErrorCode, but the message is kept exactly as given.
	 */
	public final void setError(int code, String message)
	{
		errorCode = mapErrorCode(code);
		errorMessage = message;
	}

	public final String getErrorMessage()
	{
		return errorMessage;
	}

	
	/**
	 * Runs execute, onFinished and onCleanup one after another on the current thread.
	 */
	public void run()
	{
		execute();
		onFinished();
		onCleanup();
	}
	
	protected boolean usesCustomEntity()
	{
		return false;
	}
	
	/**
	 * Called only for 2xx text responses when usesCustomEntity returns true.
	 */
	protected String readEntity(HttpEntity entity)
	{
		return null;
	}
	
	protected abstract RequestParams createParams();
	protected abstract void handleJsonError(JSONObject object) ;
	protected abstract void handleJsonArrayError() throws JSONException;
	protected abstract void handleXml(String inputMessage);
	protected abstract void onRequestBuilt(HttpRequest request);
	protected abstract void onResponseReceived(HttpResponse response);
	protected abstract Result parseJsonObject(JSONObject json) throws JSONException;
	protected abstract Result parseJsonArray(JSONArray json) throws JSONException;
	protected abstract Result parseXml(String xml);
	protected abstract Result parseHtml(String html);
}
