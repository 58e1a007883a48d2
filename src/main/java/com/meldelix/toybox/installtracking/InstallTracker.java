/*
 * Reports an app install to several remote endpoints when trackInstall is called with an activity,
 * using one background thread per endpoint. Each block checks a flag in the shared reporter store.
 * Four of the blocks set that same flag once their endpoint answers HTTP 200, so a later call
 * skips blocks that already succeeded. Request URLs go through ServiceHost.resolve before sending.
 * Device identifiers come from FileUtils2.getDeviceId3 or the platform's ANDROID_ID secure
 * setting. Network exceptions are dropped, which leaves the flag unset so the report is attempted
 * again on the next call.
 */
package com.meldelix.toybox.installtracking;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;

import com.millennialmedia.android.MMAdView;
import com.millennialmedia.android.MMSDK;
import com.meldelix.core.net.ServiceHost;
import com.meldelix.toybox.ServiceLocator;
import com.meldelix.toybox.utils.FileUtils2;

import java.io.IOException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * Single shared instance; because the constructor is private, getInstance is the only way to reach
 * it.
 */
public final class InstallTracker implements InstallListener {
	private static final InstallTracker instance = new InstallTracker();
	public static InstallTracker getInstance() { return instance; }
	
	// Hex digest of all map values, made with the given algorithm
	private static String digestParams(Map<String, String> params, String algo)
    {
    	try {
			// An unknown algorithm name throws, which falls through to the catch, so the method
			// returns null.
			final MessageDigest digester = MessageDigest.getInstance(algo);
			if (digester == null) {
				return null;
			}
			// Only the values are hashed, not the keys, fed in the map's iteration order; a null
			// value throws and also ends in a null result.
			for (Map.Entry<String, String> entry : params.entrySet()) {
				digester.update(entry.getValue().getBytes());
			}
			byte[] digest = digester.digest();
			if (digest == null) {
				return null;
			}
			final char [] HEX_MAP = {
					'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
			};
			// Each byte becomes two characters, so a 32-byte SHA-256 digest yields a 64-character
			// string.
			StringBuilder hex = new StringBuilder(2 * digest.length);
			for (final byte b : digest) {
				// Masking with 0xF0 before shifting stops a negative byte from sign-extending: for
				// -1 (0xFF) both nibbles are 15, giving "ff".
				hex.append(HEX_MAP[(b & 0xF0) >> 4]).append(HEX_MAP[b & 0x0F]);
			}
			return hex.toString();
    	}
    	catch (Exception e) {}
    	
	    return null;
    }
	
	private InstallTracker() {}
	@Override
	public final void trackInstall( final Activity ctx )
	{
		// The application context outlives the activity and is what the worker threads use for
		// device ids; only the MMAdView block captures ctx itself.
		final Context applicationContext = ctx.getApplicationContext();
		
		// Tapjoy
		if (!ServiceLocator.getReporter().getBoolean("TapJoy", false)) {
			// The request runs off the calling thread because execute blocks; "TapJoy" becomes
			// true only after a 200 reply.
			new Thread() {
				public void run() {
					HttpResponse response = null;
					
					String deviceId = FileUtils2.getDeviceId3(applicationContext, true);
					String appId = ServiceLocator.getReporter().getString("TapjoyAppId", null);
					// Without a configured app id nothing is sent and the flag stays unset.
					if (appId != null) {
						HttpClient httpclient = new DefaultHttpClient();
						HttpPost httppost = new HttpPost(ServiceHost.resolve("http://ws.tapjoyads.com/log_device_app"));
						
						List<NameValuePair> pairs = new ArrayList<NameValuePair>(6);
						pairs.add(new BasicNameValuePair("udid", deviceId));
						pairs.add(new BasicNameValuePair("app_id", appId));
						pairs.add(new BasicNameValuePair("device_os_version", Build.VERSION.RELEASE));
						pairs.add(new BasicNameValuePair("device_type", Build.MODEL));
						pairs.add(new BasicNameValuePair("app_version", ServiceLocator.getReporter().getVersionName()));
						pairs.add(new BasicNameValuePair("library_version", "server"));
						
						try {
							httppost.setEntity(new UrlEncodedFormEntity(pairs));
							// Turns off Expect: 100-continue, so the form body is sent with the
							// headers instead of waiting for an interim reply.
							httppost.getParams().setParameter("http.protocol.expect-continue", false);
					        response = httpclient.execute(httppost);
						} catch (ClientProtocolException e) {
						} catch (IOException e) {
						} finally {
							// Shutting down in finally releases the connection whether or not
							// execute threw; only the already received status line is read
							// afterwards.
							httpclient.getConnectionManager().shutdown();
						}
				        
				        // A null response means execute threw and the exception was dropped.
				        if (response != null) {
				        	if (response.getStatusLine() != null) {
						        if (response.getStatusLine().getStatusCode() == 200) {
							        ServiceLocator.getReporter().putBoolean("TapJoy", true);
						        }
				        	}
				        }
					}
				}
			}.start();
		}
		
		// MMedia
		if (!ServiceLocator.getReporter().getBoolean("Millennial", false)) {
			// Nothing in this method sets "Millennial", so this block runs on each call unless
			// other code writes that flag.
			new Thread() {
				public void run() {
					// prepare gives this worker a Looper, so objects created here that bind to the
					// current thread's Looper can do so; loop then keeps the thread processing its
					// queue until the looper is quit.
					Looper.prepare();
					
					// The app id defaults to "-1" when unset; only the goal id decides whether the
					// conversion is reported.
					String appId = ServiceLocator.getReporter().getString("MillenialAppId", "-1");
					String goalId = ServiceLocator.getReporter().getString("MillenialGoalId", null);
					if (goalId != null) {
						MMAdView adView = new MMAdView(ctx);
						adView.setApid(appId);
						MMSDK.trackConversion(ctx, goalId);
					}
					
					Looper.loop();
				}
			}.start();
		}
		
		// mobile+
		final Context applicationContext1 = ctx.getApplicationContext();
		// This thread starts on every call, and the package-name and "MobilePlus" checks happen
		// inside run, so a thread is created even when nothing is sent.
		new Thread() {
			public void run() {
				HttpResponse response = null;
				
				// The ANDROID_ID secure setting is what gets sent under the query key imei.
				String imei = android.provider.Settings.Secure.getString(applicationContext1.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
				String packageName = ServiceLocator.getReporter().getString("MobilePlusPackageName", null);
				if (packageName != null && !ServiceLocator.getReporter().getBoolean("MobilePlus", false)) {
					String uri = "http://apps.offerlabs.com/pb.php";
					
					// appendQueryParameter URL-encodes the pkg and imei values as it adds them.
					Uri.Builder ub = Uri.parse(uri).buildUpon();
					ub.appendQueryParameter("pkg", packageName);
					ub.appendQueryParameter("imei", imei);
					
					HttpGet getRequest = new HttpGet(ServiceHost.resolve(ub.build().toString()));
					HttpClient httpclient = new DefaultHttpClient();
					
			        try {
			        	response = httpclient.execute(getRequest);
					} catch (ClientProtocolException e) {
					} catch (IOException e) {
					}
			        
			        if (response != null) {
			        	if (response.getStatusLine() != null) {
					        if (response.getStatusLine().getStatusCode() == 200) {
						        ServiceLocator.getReporter().putBoolean("MobilePlus", true);
					        }
			        	}
			        }
				}
			}
		}.start();
		
		// AdFonic
		final Context applicationContext2 = ctx.getApplicationContext();
		// Success here is written with putStringInFile into the "com.adfonic" file, unlike the
		// putBoolean calls of the other blocks, while this gate reads getBoolean("AdFonic").
		if (!ServiceLocator.getReporter().getBoolean("AdFonic", false)) {
			new Thread( new Runnable() {
				public void run() {
					HttpResponse response = null;
					
					String imei = android.provider.Settings.Secure.getString(applicationContext2.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
					String packageName = applicationContext2.getPackageName();
					// The path is formatted without encoding, e.g. package com.example.app and id
					// abc123 give /is/com.example.app/abc123.
					HttpGet getRequest = new HttpGet(ServiceHost.resolve(String.format("http://adfonic.net/is/%s/%s", packageName, imei)));
					HttpClient httpclient = new DefaultHttpClient();
					
			        try {
			        	response = httpclient.execute(getRequest);
					} catch (ClientProtocolException e) {
					} catch (IOException e) {
					}
			        
			        if (response != null) {
			        	if (response.getStatusLine() != null) {
					        int statusCode = response.getStatusLine().getStatusCode();
					        if (statusCode == 200) {
						        ServiceLocator.getReporter().putStringInFile(applicationContext2, "com.adfonic", "AdFonic", Boolean.TRUE.toString());
					        }
			        	}
			        }
				}
			}).start();
		}
		
		// RingRing
		final Context applicationContext3 = ctx.getApplicationContext();
		// The gate only checks that "RingRing" is absent, and success stores the text "true", so
		// any stored value skips this block.
		if (ServiceLocator.getReporter().getString("RingRing", null) == null) {
			new Thread( new Runnable() {
				public void run() {
					HttpResponse response = null;
					
					String uidHash = FileUtils2.getDeviceId3(applicationContext3, true);
					HttpGet getRequest = new HttpGet(ServiceHost.resolve(String.format("http://mob.installmetrics.example/SMC?device_id=%s", uidHash)));
					HttpClient httpclient = new DefaultHttpClient();
					
			        try {
			        	response = httpclient.execute(getRequest);
					} catch (ClientProtocolException e) {
					} catch (IOException e) {
					}
			        
			        if (response != null) {
			        	if (response.getStatusLine() != null) {
					        int statusCode = response.getStatusLine().getStatusCode();
					        if (statusCode == 200) {
						        ServiceLocator.getReporter().putString("RingRing", Boolean.TRUE.toString());
					        }
			        	}
			        }
				}
			}).start();
		}
		
		// G6
		final Context applicationContext4 = ctx.getApplicationContext();
		// Both the app id and the secret must be configured. The signature is computed on the
		// calling thread before the request thread starts, and the secret itself never goes into
		// the URL.
		if (!ServiceLocator.getReporter().getBoolean("G6", false)) {
			String value3 = ServiceLocator.getReporter().getString("G6AppId", null);
			String value2 = ServiceLocator.getReporter().getString("G6Secret", null);
			if (value3 != null && value2 != null) {
				Map<String, String> params = new HashMap<String, String>();
		    	params.put("app_id", value3);
		    	String uidHash = FileUtils2.getDeviceId3(applicationContext4, true);
		    	params.put("phone_id", uidHash);
		    	params.put("secret_key", value2);
				// The signature is SHA-256 hex over the app id, phone id and secret values; if
				// digestParams returns null, concatenation puts the text "null" in the URL.
				String secretHash = InstallTracker.digestParams(params, "SHA-256");
				// Values are concatenated without encoding, and url is final so the thread below
				// can capture it.
				final String url = "http://www.g6pay.com/api/installconfirm?app_id=" + value3 + "&phone_id=" + FileUtils2.getDeviceId3(applicationContext4, true) + "&signature=" + secretHash;
				new Thread() {
					public void run() {
						HttpResponse response = null;
						
						HttpPost httppost = new HttpPost(ServiceHost.resolve(url));
						
						// No entity is set, so this POST carries all its data in the query string.
						httppost.getParams().setParameter("http.protocol.expect-continue", false);
						
						HttpClient httpclient = new DefaultHttpClient();
				        try {
				        	response = httpclient.execute(httppost);
						} catch (ClientProtocolException e) {
						} catch (IOException e) {
						}
				        
				        if (response != null) {
				        	if (response.getStatusLine() != null) {
						        int statusCode = response.getStatusLine().getStatusCode();
						        if (statusCode == 200) {
							        ServiceLocator.getReporter().putBoolean("G6", true);
						        }
				        	}
				        }
					}
				}.start();
			}
		}
	}
}
