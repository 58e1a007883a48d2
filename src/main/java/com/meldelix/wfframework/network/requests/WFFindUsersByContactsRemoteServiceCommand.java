/*
 * Looks up users by email addresses and phone numbers with a GET to the users resource and parses
 * the XML reply. Emails are joined with commas as given, while phone numbers are first stripped of
 * common formatting characters by joinPhoneNumbers. parseXml loads User records through the
 * connection manager and reports UserNotFound when none come back. errorForStatus maps a 404, or a
 * status equal to UserNotFound's ordinal, to the same error.
 */
package com.meldelix.wfframework.network.requests;

import android.content.Context;

import com.meldelix.toybox.ServiceLocator;
import com.meldelix.toybox.utils.ContentType;
import com.meldelix.toybox.utils.RequestParams;
import com.meldelix.wfframework.StringIds;
import com.meldelix.wfframework.model.User;
import com.meldelix.wfframework.request.ErrorCode;
import com.meldelix.wfframework.request.ResponseCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class WFFindUsersByContactsRemoteServiceCommand extends ServiceRequest {

    /**
     * Either list may be null or empty, and such a list adds no query parameter; if both are, the
     * URL carries no parameters at all.
     */
    List<String> emails;
    List<String> phones;
    
    public WFFindUsersByContactsRemoteServiceCommand(final Context context, 
    		final List<String> emails, final List<String> phones, final ResponseCallback<List<User>> callback) {
        super(context, callback);
        
        this.emails = emails;
        this.phones = phones;
    }

    @Override
    protected final RequestParams createParams() {
        return new RequestParams(this) {
            @Override public final ContentType getContentType() { return null; }

            // nothing is in the body.
            @Override public final String getBody() { return null; }

            @Override public final ContentType getResponseType() { return ContentType.XML; }

            // put the params in the URL.
            @Override public final String getMethod() { return "GET"; }
            @Override public final String getUrl() {
                Map<String,String> params = new HashMap<String,String>();
                
                // The size checks stop an empty list from producing an empty email_addresses or
                // phone_numbers value.
                if (emails != null && emails.size() > 0)
                	putIfNotNull(params, "email_addresses", joinStrings(emails, ","));
                
                if (phones != null && phones.size() > 0)
                	putIfNotNull(params, "phone_numbers", joinPhoneNumbers(phones, ","));

                String serverUrl = ServiceLocator.getReporter().getString("ServerUrl", "http://localhost");
                return buildUrl(serverUrl, "users", params);
            }
        };
    }

    @Override protected final Object parseJsonObject(JSONObject object) { assert false : "JSON not supported by service"; return null; }
    @Override protected final Object parseHtml(String html) { return null; }
    @Override protected final Object parseXml(String xml) {
		List<User> users = com.meldelix.wfframework.ServiceLocator.getConnectionManager().loadRecords(xml);
		// An empty result counts as an error: reportError is called and null is returned, so this
		// method never returns an empty list.
		if (users.size() == 0) {
			reportError(ErrorCode.UserNotFound, context.getString(StringIds.userNotFound));
			return null;
		}
		return users;
    }

    @Override protected final ErrorCode errorForStatus(int status) {
        // Compares the HTTP status with the enum's ordinal, so a numeric status equal to
        // UserNotFound's position also maps to it.
        if (status == ErrorCode.UserNotFound.ordinal())
            return ErrorCode.UserNotFound;
        if (status == 404) // There aren't any of the specified users on Words
            return ErrorCode.UserNotFound;
        return super.errorForStatus(status);
    }
    
    /**
     * Returns null for a null list and an empty string for an empty one; for example, "(555)
     * 123-4567" and "+1.555.000" joined with "," give "5551234567,1555000".
     */
    protected static String joinPhoneNumbers(List<String> phones, String delimiter) {
        if (phones == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder();
        // first suppresses the delimiter before the first element, so the result has no leading
        // comma.
        boolean first = true;
        for (String phone : phones) {
            if (!first) {
                builder.append(delimiter);
            }
            else {
                first = false;
            }
            
            //Strip all of the formatting out.
            builder.append(phone.replace("(", "").replace(")", "").replace("-", "").replace("+", "").replace(".", "").replace(" ", ""));
        }

        return builder.toString();
    }
}
