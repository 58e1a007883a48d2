/*
 * Sends a batch of crash reports to the server and reports whether the server accepted them. The
 * constructor joins the crash XML strings into one payload and sets the URL and headers,
 * onPreExecute attaches that payload as a form body, and onPostExecute reads the XML reply and
 * passes the outcome to the listener. The payload is built once and only attached later, so the
 * list passed in is not read again after construction.
 */
package com.meldelix.sdk.crash.upload;

import com.meldelix.core.net.request.BaseRequest;
import com.meldelix.core.net.request.ResponseListener;
import com.meldelix.core.util.Log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.message.BasicNameValuePair;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * The crash request class
 *
 */
public final class CrashRequest extends BaseRequest<Boolean> {

    /**
     * The xml payload.
     */
    private final String xmlPayload;

    /**
     * Constructor.
     * @param baseUrl
     * @param xmlPayload
     * @param listener
     */
    public CrashRequest(final String baseUrl, final List<String> xmlPayload,
            final ResponseListener<Boolean> listener)
    {
        super(baseUrl + "/crash_v200.php", Type.POST, null, listener);

        // Add the headers
        this.addHeader("User-Agent", "Quincy/Android");
        this.addHeader("Accept", "text/xml");
        // Because gzip is accepted here, onPostExecute has to check the response Content-Encoding
        // and unzip the body itself.
        this.addHeader("Accept-Encoding", "gzip");

        // The payload
        this.xmlPayload = buildXmlPayload(xmlPayload);
    }

    /**
     * @see BaseRequest#onPreExecute(org.apache.http.client.methods.HttpRequestBase)
     */
    @Override
    public final void onPreExecute(HttpRequestBase method) 
    {
    	// Set the xml payload
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // The whole joined XML is sent as one form field named xmlstring, and the form entity
        // percent-encodes its angle brackets and spaces.
        params.add(new BasicNameValuePair("xmlstring", this.xmlPayload));
        
        // If encoding fails, the error is only logged and no entity is set on the method.
        try
        {
        	// Set the entity
	        UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params);
	        ((HttpEntityEnclosingRequestBase)method).setEntity(entity);
        }
        catch (UnsupportedEncodingException e)
        {
        	Log.e(CrashRequest.class.getSimpleName(), e.getMessage());
        }
    }
    /**
     * Build the xml payload
     * @param crashes   the list of crashes
     * @return the xml payload
     */
    private static String buildXmlPayload(final List<String> crashes)
    {
    	// Each crash string is appended unchanged inside one crashes root. An empty list gives
    	// "<crashes></crashes>", and a null list throws NullPointerException in the loop.
    	StringBuilder builder = new StringBuilder();
    	builder.append("<crashes>");
    	
    	// The crashes
    	for (String crash: crashes)
    	{
    		builder.append(crash);
    	}
    	
    	builder.append("</crashes>");
    	
    	return builder.toString();
    }

    /**
     * Parses the xml response and reports whether the server accepted the crashes.
     * @see com.meldelix.core.net.request.BaseRequest#onPostExecute()
     */
    @Override
    public final void onPostExecute() 
    {
        // With no listener set, the response is not read at all.
        if (this.hasListener()) {
            if (!this.hasErrors()) {
                HttpEntity entity = this.getResponse().getEntity();
                if (entity != null) {

                	InputStream in = null;
					try {
						
						// Set the input stream
						Header contentEncoding = entity.getContentEncoding();
			            // The body is unzipped only when Content-Encoding is gzip, in any letter
			            // case. Any other encoding is read raw.
			            if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
			                in = new GZIPInputStream(new BufferedInputStream(entity.getContent()));
			            } 
			            else 
			            {
			                in = entity.getContent();
			            }
			            
			            // The result
                        boolean result = false;
                        
                        // The xml parser
						XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
						parser.setInput(in, "UTF8");
						int eventType = parser.getEventType();
						
						// Process the data
						while (eventType != XmlPullParser.END_DOCUMENT)
                        {
							// Every start tag in the document is checked. Once any result element
							// holds zero or more, the result stays true, so
							// "<result>-1</result><result>0</result>" gives true.
							switch(eventType){
								case XmlPullParser.START_TAG:
			                    	String tagName = parser.getName();
			                    	if (tagName.equalsIgnoreCase("result"))
			                    	{
			                    		// Text that is not a number, such as
			                    		// "<result>ok</result>", throws NumberFormatException.
			                    		// That exception is caught below and reported through
			                    		// onError instead of onSuccess.
			                    		int resultVal = Integer.parseInt(parser.nextText());
			                    		if (resultVal >= 0)
			                    		{
			                                result = true;
			                    		}
			                    	}
			                        break;
							}
							
							// Get the next one
							eventType = parser.next();
                        }
						
						// Call the listener 
				         this.getListener().onSuccess(this.getResponse().getStatusLine().getStatusCode(), 
				        		 					  this.getResponse().getAllHeaders(), result);
				         
					} catch (XmlPullParserException e) {
						// On a parse or IO failure the error is logged and reported to the
						// listener through onError.
						Log.e(CrashRequest.class.getSimpleName(), e.getMessage());
						// Each caught failure passes the HTTP status of the response together with
						// the exception message.
						this.getListener().onError(this.getResponse().getStatusLine().getStatusCode(), e.getMessage(), false);
					} catch (NumberFormatException e) {
						Log.e(CrashRequest.class.getSimpleName(), e.getMessage());						
						this.getListener().onError(this.getResponse().getStatusLine().getStatusCode(), e.getMessage(), false);
					} catch (IllegalStateException e) {
						Log.e(CrashRequest.class.getSimpleName(), e.getMessage());
						this.getListener().onError(this.getResponse().getStatusLine().getStatusCode(), e.getMessage(), false);
					} catch (IOException e) {
						Log.e(CrashRequest.class.getSimpleName(), e.getMessage());
						this.getListener().onError(this.getResponse().getStatusLine().getStatusCode(), e.getMessage(), false);
					}
					finally
					{
						// The stream is closed here after success and after every caught failure.
						// A failure while closing is only logged.
						if (in != null) {
							try {
								in.close();
							} 
							catch (IOException e) 
							{
								Log.e(CrashRequest.class.getSimpleName(), e.getMessage());
							}
						}
					}
                		
                } else {
                    // The code 600 lies outside the HTTP status range, which marks a reply that
                    // had no body.
                    this.getListener().onError(600, "Response entity is null", false);
                }
            } else {
                // Errors found before any response was read pass on the request's own error code
                // and message.
                this.getListener().onError(this.getErrorCode(), this.getErrorMessage(), false);
            }
        }
    }
}
