package com.meldelix.sdk.crash.report;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.meldelix.core.util.Log;

/**
 * Generates a crash report that embeds system info into the crash report,
 * together with a short pattern parsed from the crash log.
 */
public final class CrashReport {
	
	/**
	 * The tag name.
	 */
	private static String TAG_NAME = "CrashData";
	
	/**
	 * The value used when a field could not be acquired.
	 */
	private static String FAILED_ACQUIRE_VALUE = "failed_to_acquire";
	
	/**
	 * The name of the application.
	 */
	private String appName = FAILED_ACQUIRE_VALUE;
	
	/**
	 * The version of the application.
	 */
	private String appVersion = FAILED_ACQUIRE_VALUE;
	
	/**
	 * The application identifier.
	 */
	private String bundleId = FAILED_ACQUIRE_VALUE;
	
	/**
	 * The sender version.
	 */
	private String senderVersion = FAILED_ACQUIRE_VALUE;
	
    /**
	 * The log
	 */
	private String log = "";
	
	/**
	 * The pattern
	 */
	private String pattern = "";
	
	/**
	 * Constructor, sets context and log.
	 * @param context 	the context to retrieve app info from
	 * @param log		the crash log that we generate
	 */
	public CrashReport(final Context context, final String log) 
	{
		// Data used in generating the pattern
	    this.log = log;
	    
	    // If a package lookup fails, fields assigned before it keep their values and the rest stay
	    // failed_to_acquire.
	    try
	    {
	    	// The app info
	    	if (context != null) {
		    	// All values are read from the application context, whatever kind of context was
		    	// passed in.
		    	Context _context = context.getApplicationContext();
		    	
		    	// Set the values
		    	this.appName 	= _context.getPackageManager().getApplicationLabel(_context.getApplicationInfo()).toString();
		    	this.appVersion = _context.getPackageManager().getPackageInfo(
		    								_context.getApplicationInfo().packageName, 0).versionName;
		    	this.bundleId 	= _context.getApplicationInfo().packageName;
		    	// senderVersion holds the versionCode, turned into a string, while appVersion
		    	// holds the versionName.
		    	this.senderVersion = String.valueOf(_context.getPackageManager().getPackageInfo(
		    						_context.getApplicationInfo().packageName, 0).versionCode);
	    	}
	    } 
	    catch (PackageManager.NameNotFoundException e) 
	    {
	    	Log.e(TAG_NAME, "name not found: " + e.getMessage());
	    }
	    
	    // Generate the pattern
	    if (this.log != null)
	    {
		    // The pattern is the text up to and including the first ":" plus the text between the
		    // first "(" and the ")" after it. For example, "java.lang.NullPointerException: x at
		    // a.b(Foo.java:12)" gives "java.lang.NullPointerException:Foo.java:12". A log without
		    // such parentheses gives only the first part.
		    final int open = this.log.indexOf("(");
		    final int close = (open < 0) ? -1 : this.log.indexOf(")", open);
		    this.pattern = this.log.substring(0, this.log.indexOf(":") + 1)
		    		+ ((close < 0) ? "" : this.log.substring(open + 1, close));
		    
		    Log.i(TAG_NAME, "crash pattern: " + this.pattern);
	    }
	}
	
	/**
	 * Serialize the crash report 
	 * @return the crash report in XML format
	 */
	public final String toXml()
	{
		StringBuilder builder = new StringBuilder();
		builder.append("<crash>");
		// Each value is wrapped in CDATA, so < and & in it need no escaping.
		builder.append("<applicationname><![CDATA[").append(this.appName).append("]]></applicationname>");
		builder.append("<bundleidentifier><![CDATA[").append(this.bundleId).append("]]></bundleidentifier>");
		builder.append("<systemversion><![CDATA[").append(android.os.Build.VERSION.RELEASE).append("]]></systemversion>");
		builder.append("<platform><![CDATA[").append(android.os.Build.MODEL).append("]]></platform>");
		builder.append("<senderversion><![CDATA[").append(this.senderVersion).append("]]></senderversion>");
		builder.append("<version><![CDATA[").append(this.appVersion).append("]]></version>");
		// The timestamp is taken when the XML is built, not when the report object is created.
		builder.append("<timestamp><![CDATA[").append(System.currentTimeMillis()).append("]]></timestamp>");
		
		builder.append("<description><![CDATA[");
		// The device lines are separated by CRLF inside a single CDATA description.
		builder.append("Manufacturer: ").append(android.os.Build.MANUFACTURER).append("\r\n");
        builder.append("Device: ").append(android.os.Build.DEVICE).append("\r\n");
        builder.append("Model: ").append(android.os.Build.MODEL).append("\r\n");
        builder.append("Product: ").append(android.os.Build.PRODUCT).append("\r\n");
        builder.append("Brand: ").append(android.os.Build.BRAND).append("\r\n");
        builder.append("Board: ").append(android.os.Build.BOARD).append("\r\n");
        builder.append("Display: ").append(android.os.Build.DISPLAY).append("\r\n");
        builder.append("]]></description>");
		
		builder.append("<userid></userid>");
		builder.append("<contact></contact>");
		
		// StringBuilder appends a null log as the text "null".
		builder.append("<log><![CDATA[").append(this.log).append("]]></log>");
		builder.append("<os>Android</os>");
        builder.append("<pattern><![CDATA[").append(this.pattern).append("]]></pattern>");
		builder.append("</crash>");
		return builder.toString();
	}
}
