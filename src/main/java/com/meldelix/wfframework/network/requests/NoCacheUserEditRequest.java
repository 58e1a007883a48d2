/*
 * Variant of UserEditRequest that keeps the inherited URL and JSON handling but yields no result
 * for XML replies. It overrides both parseXml and loadUser to return null. It also maps status 418
 * to AccountMergeInProgress and hands every other status to the inherited mapping.
 */
package com.meldelix.wfframework.network.requests;

import android.content.Context;

import com.meldelix.wfframework.model.User;
import com.meldelix.wfframework.request.ErrorCode;
import com.meldelix.wfframework.request.ResponseCallback;

public final class NoCacheUserEditRequest extends UserEditRequest
{
    public NoCacheUserEditRequest(Context context, long userId, ResponseCallback<User> callback)
    {
        super(context, userId, callback);
    }

    @Override
    protected final Object parseXml(String xml)
    {
        return null;
    }

    @Override
    protected final User loadUser(String xml)
    {
        return null;
    }

    @Override
    protected final ErrorCode errorForStatus(int statusCode)
    {
        ErrorCode errorCode;

        // 418 is compared as a bare literal because it has no named constant in use here.
        if (statusCode == 418)
            errorCode = ErrorCode.AccountMergeInProgress;
        else
            errorCode = super.errorForStatus(statusCode);

        return errorCode;
    }
}
