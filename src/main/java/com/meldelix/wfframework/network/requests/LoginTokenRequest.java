/*
 * Starts a session from a username alone by POSTing to sessions/create with no query parameters.
 * The XML body is produced by the connection manager's trimText(username). The XML reply is turned
 * into a User by getRecordByName and returned as is, with no signature step. errorForStatus maps
 * the same statuses as the password login, except that 417 has no case of its own here.
 */
package com.meldelix.wfframework.network.requests;

import android.content.Context;

import com.meldelix.wfframework.ServiceLocator;
import com.meldelix.toybox.utils.ContentType;
import com.meldelix.toybox.utils.RequestParams;
import com.meldelix.wfframework.model.User;
import com.meldelix.wfframework.request.ErrorCode;
import com.meldelix.wfframework.request.ResponseCallback;

import org.apache.http.HttpStatus;
import org.json.JSONObject;

public class LoginTokenRequest extends ServiceRequest
{
    /**
     * The only value this request sends, and it goes in the body only.
     */
    final String username;

    public LoginTokenRequest(Context context, String username, ResponseCallback<User> callback)
    {
        super(context, callback);
        this.username = username;
    }

    protected final Object parseXml(String xml)
    {
        return ServiceLocator.getConnectionManager().getRecordByName(xml);
    }

    protected final Object parseHtml(String html)
    {
        return null;
    }

    protected final Object parseJsonObject(JSONObject json)
    {
        assert false : "JSON not supported by service";
        return null;
    }

    protected final RequestParams createParams()
    {
        return new RequestParams(this)
        {
            @Override
            public final String getMethod() { return "POST"; }

            @Override
            public final String getUrl()
            {
                String host = com.meldelix.toybox.ServiceLocator.getReporter().getString("ServerUrl", "http://localhost");
                String service = String.format("%s%s", "sessions", "/create");
                // A null map leaves the URL as the host followed by sessions/create.
                return buildUrl(host, service, null);
            }

            @Override
            public final ContentType getContentType()
            {
                return ContentType.XML;
            }

            @Override
            public final String getBody()
            {
                return ServiceLocator.getConnectionManager().trimText(username);
            }

            @Override
            public final ContentType getResponseType()
            {
                return ContentType.XML;
            }
        };
    }

    /**
     * 404, 412, 401, 409 and 400 map as in the password login. 417 and every other status fall
     * through to the base class.
     */
    @Override
    protected final ErrorCode errorForStatus(int statusCode)
    {
        ErrorCode errorCode = ErrorCode.LoginFailed;
        if (statusCode ==  HttpStatus.SC_NOT_FOUND)
        {
            errorCode = ErrorCode.UserNotFound;
        }
        else if (statusCode == HttpStatus.SC_PRECONDITION_FAILED)
        {
            errorCode = ErrorCode.UsernameAlreadyExists;
        }
        else if (statusCode == HttpStatus.SC_UNAUTHORIZED)
        {
            errorCode = ErrorCode.IncorrectPassword;
        }
        else if (statusCode == HttpStatus.SC_CONFLICT)
        {
            // account not activated
            errorCode = ErrorCode.UnactivatedAccount;
        }
        else if (statusCode == HttpStatus.SC_BAD_REQUEST)
        {
            errorCode = ErrorCode.LoginFailed;
        }
        else
        {
            errorCode = super.errorForStatus(statusCode);
        }

        return errorCode;
    }
}
