/*
 * Handles a broadcast carrying a "referrer" extra: URL-decodes it once, splits it into key=value
 * pairs and stores each pair as a string in the "InstallPreferences" shared preferences. It also
 * sets "not_read" to true for a later reader, and any exception is dropped.
 */
package com.meldelix.toybox.installtracking;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Set;

public class ReferralReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		try
		{
			HashMap<String,String> map = new HashMap<String,String>();
			// Get the referrer string
			if( intent.hasExtra("referrer") )
			{
				String encoded_referrer_string = intent.getStringExtra("referrer");
				String referrer_string = URLDecoder.decode(encoded_referrer_string, "UTF-8");
				String [] pairs = referrer_string.split("&");
				for (String pair : pairs)
				{
					// Pairs without a value are dropped, "a=b=c" keeps only a→b, and a repeated
					// key keeps its last value.
					String [] keyvalue = pair.split("=");
					if (keyvalue.length >= 2)
						map.put(keyvalue[0], keyvalue[1]);
				}
				SharedPreferences prefs = context.getSharedPreferences("InstallPreferences", 0);
				SharedPreferences.Editor editor = prefs.edit();
				Set<String> keys = map.keySet();
				for( String key : keys )
				{
					editor.putString(key, map.get(key));
				}
				editor.putBoolean("not_read", true);
				editor.commit();
			}
		}
		catch(Exception e){}
	}

}
