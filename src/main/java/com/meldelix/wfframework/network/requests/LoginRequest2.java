/*
 * Logs a user in by POSTing to the server's users path. Device and app details from
 * buildLoginParams go as query parameters, and the connection manager builds an XML body from the
 * email, username, password and auth token. The XML reply is turned into a User, and its signature
 * is computed from its email and the password kept here. ServiceRequest sends that signature as
 * the Authorization header of any request given this user through setUser. Login-specific HTTP
 * statuses map to their own error codes, and the rest fall back to the base mapping.
 */
package com.meldelix.wfframework.network.requests;

import android.content.Context;

import com.meldelix.wfframework.ServiceLocator;
import com.meldelix.toybox.utils.ContentType;
import com.meldelix.toybox.utils.RequestParams;
import com.meldelix.wfframework.model.User;
import com.meldelix.wfframework.request.ErrorCode;
import com.meldelix.wfframework.request.ResponseCallback;

import org.json.JSONObject;

/**
 * Login request.
 */
public class LoginRequest2 extends ServiceRequest {
    String email;
    String password;
    String username;
    String authToken;

    public LoginRequest2(Context context, String email, String username, String password,
            ResponseCallback<User> callback) {
        super(context, callback);
        this.email = email;
        this.password = password;
        this.username = username;
        // Nothing in this class sets authToken, so joinParts always gets null for it.
        this.authToken = null;
    }

    @Override
    protected final RequestParams createParams() {
        return new RequestParams(this) {
            @Override
            public String getMethod() {
                return "POST";
            }

            @Override
            public String getUrl() {
                // buildLoginParams lowercases the email, so email must not be null here.
                return buildUrl(com.meldelix.toybox.ServiceLocator.getReporter().getString("ServerUrl",
                        "http://localhost"), "users",
                        buildLoginParams(context, email));
            }

            @Override
            public ContentType getContentType() {
                return ContentType.XML;
            }

            @Override
            public String getBody() {
                return ServiceLocator.getConnectionManager().joinParts(email, username, password, authToken);
            }

            @Override
            public ContentType getResponseType() {
                return ContentType.XML;
            }
        };
    }
    
@Override
protected final Object parseJsonObject(JSONObject jsonObj) {
assert false : "JSON not supported by service";
return null;
}

@Override
protected final Object parseXml(String xml) {
User u = ServiceLocator.getConnectionManager().getRecordByName(xml);
        // The password comes from the constructor, not the reply. getRecordByName must return a
        // User, or this line throws.
        u.computeSignature(u.getEmail(), password);
        return u;
}

@Override
protected final Object parseHtml(String html) {
return null;
}
    
    @Override
    protected final ErrorCode errorForStatus(int status) {
        switch (status) {
        
        // 404 - User not found.
        case 404:
            return ErrorCode.UserNotFound;
        
        // 412 - Username already exists.
        case 412:
            // A 412 with a username over 40 characters, say 41, is reported as too long rather
            // than as already taken. username must be non-null here.
            if (username.length() > 40) {
                return ErrorCode.UsernameTooLong;
            }
            return ErrorCode.UsernameAlreadyExists;
        
        // 401 - Incorrect password.
        case 401:
            return ErrorCode.IncorrectPassword;
        
        // 409 - Unactivated Account.
        case 409:
            return ErrorCode.UnactivatedAccount;
        
        // 400 - Login Failed.
        case 400:
            return ErrorCode.LoginFailed;
        
        default:
            return super.errorForStatus(status);
        }
    }
}
