/*
 * Contract for loading sessions by string key and reading them back as RankedItem values, plus
 * reporting the count, login status, token and level. loadSessions reports a Snapshot through its
 * callback.
 */
package com.meldelix.wfframework.appmodel;

import android.content.Context;

import com.meldelix.wfframework.model.RankedItem;
import com.meldelix.wfframework.model.Snapshot;

import java.util.List;

public interface SessionStore
{
  void loadSessions(Context paramContext, String paramString, Callback<Snapshot> paramCallback);
  List<RankedItem> getSessions(String paramString);
  RankedItem getSession(String paramString, long paramLong);
  void removeSession(int paramInt);
  int getCount();
  boolean isLoggedIn();
  String getToken();
  int getLevel();
}
