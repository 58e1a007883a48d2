/*
 * Fetches the two accounts a merge would combine. It POSTs to users/preview_merge.json with the
 * merge credentials as query parameters and no body, and reads the JSON array reply into a
 * two-element list of Users that carry only id, login and name. The constructor sets only the
 * token, so with this code merge_login and merge_password stay out of the URL. Both 401 and 412
 * become ValidationFailed, so a rejected merge credential does not produce the UnauthorizedAccess
 * code that makes onCleanup broadcast a deauthorization.
 */
package com.meldelix.wfframework.network.requests;

import android.content.Context;

import com.meldelix.toybox.ServiceLocator;
import com.meldelix.toybox.utils.ContentType;
import com.meldelix.toybox.utils.RequestParams;
import com.meldelix.wfframework.model.User;
import com.meldelix.wfframework.request.ErrorCode;
import com.meldelix.wfframework.request.ResponseCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Provides the two Users that would be merged, given a merge login and password or a merge token.
 */
public class MergePreviewRequest extends ServiceRequest {
    /**
     * getUrl skips any of these that is null.
     */
    String mergeLogin = null;
    String mergePassword = null;
    String mergeToken;

    public MergePreviewRequest(Context context, String mergeToken, ResponseCallback<List<User>> callback) {
        super(context, callback);
        this.mergeToken = mergeToken;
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
                Map<String, String> params = new HashMap<String, String>();
                if (mergeLogin != null) {
                    params.put("merge_login", mergeLogin);
                }
                if (mergePassword != null) {
                    params.put("merge_password", mergePassword);
                }
                // A null token is left out too, so the request can go out with no merge parameter
                // at all.
                if (mergeToken != null) {
                    params.put("merge_token", mergeToken);
                }
                return buildUrl(ServiceLocator.getReporter().getString("ServerUrl",
                        "http://localhost"), "users/preview_merge.json", params);
            }

            @Override
            public ContentType getContentType() {
                return ContentType.None;
            }

            @Override
            public String getBody() {
                return null;
            }

            @Override
            public ContentType getResponseType() {
                return ContentType.JSONArray;
            }
        };
    }

    @Override
protected final Object parseJsonObject(JSONObject jsonObj) {
assert false : "JSON Obj not supported by service";
return null;
}

@Override
    protected final List<User> parseJsonArray(JSONArray jsonArray) throws JSONException {

        // The array needs at least two JSONObject elements, each with id, login and name. A
        // missing index or key throws JSONException, and elements past the second are ignored.
        JSONObject currUser = (JSONObject) jsonArray.get(0);
        long userId = currUser.getLong("id");
        String login = currUser.getString("login");
        String name = currUser.getString("name");
        // Every User field besides id, login and name is left as null, 0, -1 or false.
        User firstUser = new User(userId, login, name, null, null, null, null, 0, null, null, null, null,
                null, null, null, null, null, null, -1, false, false, null);

        currUser = (JSONObject) jsonArray.get(1);
        userId = currUser.getLong("id");
        login = currUser.getString("login");
        name = currUser.getString("name");
        User secondUser = new User(userId, login, name, null, null, null, null, 0, null, null, null, null,
                null, null, null, null, null, null, -1, false, false, null);

        // List order follows the array: index 0 first, index 1 second.
        List<User> userList = new ArrayList<User>(2);
        userList.add(firstUser);
        userList.add(secondUser);
        return userList;
    }

@Override
protected final Object parseXml(String xml) {
assert false : "XML not supported by service";
return null;
}

@Override
    protected final ErrorCode errorForStatus(int status) {
        switch (status) {
            // In the base mapping, 401 is UnauthorizedAccess and 412 is PreconditionFailed.
            case 401:
            case 412:
                return ErrorCode.ValidationFailed;
            default:
                return super.errorForStatus(status);
        }
    }

@Override
protected final Object parseHtml(String html) {
return null;
}
}
