/*
 * Callback for the user's data fetched during a game sync refresh. On success it compares the
 * stored locale with the app's current language and may send that language as the user's game
 * type. Errors are ignored.
 */
package com.meldelix.wfframework.appmodel;

import com.meldelix.wfframework.ServiceLocator;
import com.meldelix.wfframework.WFApplication;
import com.meldelix.wfframework.model.UserData;
import com.meldelix.wfframework.request.ThreadMode;
import com.meldelix.wfframework.ui.general.Language;

final class DefaultGameCenter$6$1
    implements Callback
{
    final GameSyncRefreshTask owner;

    DefaultGameCenter$6$1(GameSyncRefreshTask outer)
    {
        owner = outer;
    }

    @Override
    public final void onError(ErrorCode errorCode, String message)
    {
    }

    @Override
    public final void onSuccess(Object obj)
    {
        UserData userData = (UserData)obj;
        Language language = WFApplication.getInstance().getCurrentLanguage();
        // push the device language when it differs from the stored locale
        if(language != null && !userData.getLocale().equalsIgnoreCase(language.getLanguageCode()))
        {
            // The update runs on a background thread and needs no reply; a null current language
            // skips it.
            ServiceLocator.getDataStore().setUserGameType(owner.gameCenter.getContext(), language.getLanguageCode(), ThreadMode.BackgroundThread);
        }
    }
}
