/*
 * Parses a promotions response into GameInfo entries appended to the caller's list. For each slot
 * it takes the promoted app id from the install URL, reads the display fields and the alternate
 * play URLs, and looks up the player's recorded move count for that app. onFailure does nothing,
 * so the list stays unchanged.
 */
package com.meldelix.wfframework.appmodel;

import com.meldelix.wfframework.ServiceLocator;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import com.meldelix.sdk.promotions.PromoCallback;
import com.meldelix.wfframework.model.GameInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class DefaultGameCenter$16 implements PromoCallback
{
  /**
   * Owned by the caller and filled in place; entries already added stay in the list when parsing
   * stops early.
   */
  final ArrayList games;

  DefaultGameCenter$16(ArrayList arraylist)
  {
    games = arraylist;
  }

  @Override
  public final void onFailure(int status, String message)
  {
  }

  @Override
  public final void onSuccess(JSONObject jsonobject)
  {
    try
    {
      // A missing "data" object, or any required key missing in a slot, throws JSONException. That
      // ends parsing of all later slots, and the exception is logged below.
      JSONObject data = jsonobject.getJSONObject("data");
      // promotions are keyed "1" to "5"
      for(int slot = 1; slot <= 5; slot++)
      {
        JSONObject promo = data.optJSONObject(String.valueOf(slot));
        if(promo != null)
        {
          String description = promo.getString("description");
          if(description != null)
          {
            String appId = null;
            String installUrl = promo.getString("install_url");
            if(installUrl != null)
            {
              appId = null;
              // The id is everything after the marker. When both "?id=" and "?p=" occur, the "?p="
              // value wins, so "x?p=abc" gives "abc". If neither marker is present, appId stays
              // null.
              if(installUrl.indexOf("?id=") >= 0)
              {
                appId = installUrl.substring(installUrl.indexOf("?id=") + 4, installUrl.length());
              }
              if(installUrl.indexOf("?p=") >= 0)
              {
                appId = installUrl.substring(installUrl.indexOf("?p=") + 3, installUrl.length());
              }
            }
            String targetGameName = promo.getString("target_game.name");
            String targetGameId = promo.getString("target_game_id");
            String creative = promo.getString("creative");
            String campaign = promo.getString("campaign");
            String playUrl = promo.getString("play_url");
            String promoId = promo.getString("id");
            // The asset object is required, while alternate_play_urls is optional and defaults to
            // an empty array.
            String assetValue = promo.getJSONObject("asset").getString("value");
            JSONArray jsonarray = promo.optJSONArray("alternate_play_urls");
            String[] alternatePlayUrls = new String[0];
            if(jsonarray != null)
            {
              alternatePlayUrls = new String[jsonarray.length()];
              for(int k = 0; k < jsonarray.length(); k++)
              {
                alternatePlayUrls[k] = jsonarray.getString(k);
              }
            }
            int numMoves = 0;
            // getEntries is null while the default game types are in use.
            List<GameInfo> infos = ServiceLocator.getPlayerModel().getEntries() != null
                    ? ServiceLocator.getPlayerModel().getEntries() : ServiceLocator.getPlayerModel().getPendingEntries();
            // With no match, numMoves stays 0; with several matches, the last one's count is used.
            for(int k = 0; k < infos.size(); k++)
            {
              GameInfo gameinfo = infos.get(k);
              if(gameinfo.getAppId() != null && gameinfo.getAppId().equals(appId))
              {
                numMoves = gameinfo.getNumMoves();
              }
            }
            games.add(new GameInfo(appId, description, numMoves, "", targetGameName, alternatePlayUrls, assetValue, targetGameId, campaign, creative, installUrl, playUrl, promoId));
          }
        }
      }
    }
    catch(JSONException jsonexception)
    {
      Log.e("WFDefaultGameCenter", jsonexception.getMessage());
    }
  }
}
