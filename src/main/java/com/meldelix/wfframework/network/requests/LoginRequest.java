/*
 * Logs a user in by POSTing to sessions/create. Query parameters come from buildLoginParams and an
 * XML body comes from the connection manager's resolveValue(login, password). The XML reply is
 * turned into a User by getRecordByName. computeSignature is then called on that user with the
 * e-mail from the reply and the password kept on this request. errorForStatus turns HTTP failures
 * into login-specific error codes and passes unknown statuses to the base class.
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

public class LoginRequest extends ServiceRequest
{
    /**
     * The password is kept after the body is built because parseXml needs it again once the reply
     * arrives.
     */
    String password, login;

    public LoginRequest(Context context, final String login, String password, ResponseCallback<User> callback)
    {
        super(context, callback);
        this.login = login;
        this.password = password;
    }

    protected final Object parseXml(String xml)
    {
        User user = ServiceLocator.getConnectionManager().getRecordByName(xml);
        // The signature uses the e-mail returned by the server, not the login that was typed.
        user.computeSignature(user.getEmail(), password);
        return user;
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
                // Produces the fixed service path "sessions/create".
                String service = String.format("%s%s", "sessions",  "/create");
                return buildUrl(host, service, buildLoginParams(context, login));
            }

            @Override
            public final ContentType getContentType()
            {
                return ContentType.XML;
            }

            @Override
            public final String getBody()
            {
                return ServiceLocator.getConnectionManager().resolveValue(login, password);
            }

            @Override
            public final ContentType getResponseType()
            {
                return ContentType.XML;
            }
        };
    }

    /**
     * 404 maps to UserNotFound, 412 to UsernameAlreadyExists, 401 to IncorrectPassword, 409 to
     * UnactivatedAccount, 400 to LoginFailed and 417 to PasswordNotSet. Any other status is passed
     * to the base class, so the initial LoginFailed is overwritten on every path.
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
        else if (statusCode == 417) // expectation failed
        {
            errorCode = ErrorCode.PasswordNotSet;
        }
        else
        {
            errorCode = super.errorForStatus(statusCode);
        }

        return errorCode;
    }
}
