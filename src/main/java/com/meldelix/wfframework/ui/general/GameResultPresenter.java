package com.meldelix.wfframework.ui.general;

import android.content.Context;

import com.meldelix.wfframework.ServiceLocator;
import com.meldelix.wfframework.StringIds;
import com.meldelix.wfframework.WFApplication;
import com.meldelix.wfframework.appmodel.Callback;
import com.meldelix.wfframework.appmodel.ErrorCode;
import com.meldelix.wfframework.appmodel.GameModel;
import com.meldelix.wfframework.appmodel.GameOutcome;
import com.meldelix.wfframework.model.Game;
import com.meldelix.wfframework.model.User;
import com.meldelix.wfframework.ui.dialog.WFAlertDialogFragment;

import java.util.HashMap;
import java.util.Map;

/**
 * Class for managing the display of game result dialogs and views.
 */
public final class GameResultPresenter
{
   protected GameResultView view;
   protected boolean autoDismiss;
   /**
    * A HashMap, so the "next" result is whichever key iteration yields first, not the order
    * queued. A second outcome for the same game id replaces the first. Reads and writes happen
    * under synchronized(this).
    */
   private Map<Long, GameOutcome> pendingResults = new HashMap<Long, GameOutcome> ();
   /**
    * -1 means no result is current; popNextResult only loads a new one while this is -1.
    */
   protected long currentGameId = -1; // GameID of Finished game
   protected GameOutcome currentResult = null; // Outcome of completed game

   // Called once the finished game has been fetched
   final Callback<GameModel> gameEndCallback = new Callback<GameModel> ()
   {
      @Override
      public void onSuccess(GameModel callbackData)
      {
         view.onResultSucceeded();
         view.hideProgress();
         // Clearing the current result lets the next reset() or queue call load another pending
         // result.
         currentGameId = -1;
         currentResult = null;
     }

     @Override
     public void onError(ErrorCode errorCode, String errorMessage)
     {
         view.showError(errorMessage);
         currentGameId = -1;
         currentResult = null;
     }
   };

   // Start a game
   private final Callback<Game> defaultCallback = new Callback<Game> ()
   {
      @Override
      public void onSuccess(Game callbackData)
      {
         view.onResultSucceeded();
         currentGameId = -1;
         currentResult = null;
      }

      @Override
      public void onError(ErrorCode errorCode, String errorMessage)
      {
         view.showError(errorMessage);
         currentGameId = -1;
         currentResult = null;
      }
   };

   // Start a game, then fetch it
   private final Callback<Game> forcedCallback = new Callback<Game> ()
   {
      @Override
      public void onSuccess(Game callbackData)
      {
         // Forced path: the game is started and then fetched. The current result stays set until
         // gameEndCallback clears it.
         ServiceLocator.getSessionModel().loadGameModel(callbackData.getId(), gameEndCallback);
      }

      @Override
      public void onError(ErrorCode errorCode, String errorMessage)
      {
         if (errorCode == ErrorCode.TooManyGames) {
            com.meldelix.toybox.ServiceLocator.getAnalytics();
         }

         view.showError(errorMessage);
         currentGameId = -1;
         currentResult = null;
      }
   };

   public GameResultPresenter(GameResultView parent, boolean dismiss)
   {
      view = parent;
      autoDismiss = dismiss;

      currentGameId = -1;
      currentResult = null;
   }

   /**
    * Queue the outcomes for display, filtering out invalid outcomes.
    * @param results Outcomes of the finished games.
    */
   public final void queueResults(Map<Long, GameOutcome> results)
   {
      queueResultsFiltered(results, false);
   }

   /**
    * Queue the outcomes for display, filtering out invalid outcomes.
    * @param results Outcomes of the finished games.
    * @param includeCurrent If true, don't filter out outcomes for currently active games.
    */
   public final void queueResultsFiltered(Map<Long, GameOutcome> results, boolean includeCurrent)
   {
      // An empty map queues nothing and does not try to dequeue.
      if (results.size() > 0)
      {
         // Games already in play are skipped unless includeCurrent is set. OutOfSync outcomes are
         // never queued.
         for(Map.Entry<Long, GameOutcome> kvp : results.entrySet())
         {
            // Ignore results for current game
            if (ServiceLocator.getSessionModel().isReady() && kvp.getKey() == ServiceLocator.getSessionModel().getLastSyncTime() && !includeCurrent)
               continue;

            // Ignore out-of-sync outcomes
            if (kvp.getValue() == GameOutcome.OutOfSync)
               continue;

            synchronized (this) {
                pendingResults.put(kvp.getKey(), kvp.getValue());
            }

         }

         // Dequeue first result in map
         popNextResult();
      }
   }

   /**
    * Request that the next game in the result queue be made the current active game.
    */
   public final void startPendingGame()
   {
      view.onResultStarted();

      // autoDismiss picks the start-then-fetch path, which is also forced when the pending game is
      // already the current game.
      boolean checkCurrent = autoDismiss;

      // The pending game is already the current game
      if (ServiceLocator.getSessionModel().isReady() && ServiceLocator.getSessionModel().getLastSyncTime() == currentGameId) {
         checkCurrent = true;
      }

      ServiceLocator.getSessionModel().loadGame(currentGameId, checkCurrent ? forcedCallback : defaultCallback);
      com.meldelix.toybox.ServiceLocator.getAnalytics();
   }

   /**
    * Dismiss the current game result and set the next single result as the current game to be played.
    */
   public final void reset()
   {
      // Clear first so popNextResult can load the next pending result. If the queue is empty, the
      // view gets no onResultLoaded.
      currentGameId = -1;
      currentResult = null;

      com.meldelix.toybox.ServiceLocator.getAnalytics();
      popNextResult();
   }

   /**
    * Set the next pending game result to be displayed.
    */
   private void popNextResult()
   {
       synchronized (this) {
           // Dequeue first result in map
           if (pendingResults.size() > 0 && currentGameId == -1)
           {
               currentGameId = pendingResults.keySet().iterator().next();
               currentResult = pendingResults.get(currentGameId);
               pendingResults.remove(currentGameId);
               // The view is told only after the current id and outcome are both set.
               view.onResultLoaded();
               com.meldelix.toybox.ServiceLocator.getCrashReporter().vibrate();
           }
       }
   }

   /**
    * Return an dialog for the current game result according to the outcome.
    * @return A dialog for the current game result, or null if no result is available.
    */
   public final WFAlertDialogFragment createResultDialog(Context context, int dialogId)
   {
      // Null when no result is current.
      if( currentGameId == -1 )
         return null;

      Game game = ServiceLocator.getSessionModel().getGame(currentGameId);
      User opponent = ServiceLocator.getMainModel().getGame(game.getOpponentId());
      String opponentName;

      // The opponent is unknown locally, so the name stored on the game is used.
      if ( opponent == null ) {
         opponentName = game.getOpponentName();
      }
      else {
         opponentName = opponent.getPreferredName();
         // A preferred name over 20 characters, e.g. 21, falls back to the display name.
         if ( opponentName.length() > 20 ) {
            opponentName = opponent.getDisplayName();
         }
      }

      WFAlertDialogFragment dialog = null;

      // Outcomes without a case here leave the dialog null.
      switch (currentResult)
      {
         case YouWon:
         {
             com.meldelix.toybox.ServiceLocator.getAnalytics();
             dialog = createAlertFragment(context, dialogId, WFApplication.getInstance().getAppName(context),
                 String.format(context.getString(StringIds.youWonMessage), opponentName));
             break;
         }
         case YouResigned:
         {
            dialog = createAlertFragment(context, dialogId, context.getString(StringIds.youResignedTitle),
                String.format(context.getString(StringIds.lostMessage), opponentName));
            break;
         }
         case YouDeclined:
         {
             // When you decline, the title uses the local user's name and the dialog has no body.
             dialog = createAlertFragment(context, dialogId,
                String.format(context.getString(StringIds.declinedTitle), ServiceLocator.getMainModel().getCurrentUser().getName()),
                null);
            break;
         }
         case TheyWon:
         {
             com.meldelix.toybox.ServiceLocator.getAnalytics();
             dialog = createAlertFragment(context, dialogId, context.getString(StringIds.theyWonTitle),
                String.format(context.getString(StringIds.lostMessage), opponentName));
            break;
         }
         case TheyResigned:
         {
            dialog = createAlertFragment(context, dialogId, WFApplication.getInstance().getAppName(context),
                  String.format(context.getString(StringIds.theyResignedMessage), opponentName));
            break;
         }
         case TheyDeclined:
         {
            dialog = createAlertFragment(context, dialogId, String.format(context.getString(StringIds.declinedTitle), opponentName),
                  null);
            break;
         }
         case Draw:
         {
             com.meldelix.toybox.ServiceLocator.getAnalytics();
             dialog = createAlertFragment(context, dialogId, context.getString(StringIds.drawTitle),
                String.format(context.getString(StringIds.drawMessage), opponentName));
            break;
         }
      }

      return dialog;
   }

   /**
    * Create an alert fragment for common ways that we display alerts.
    * @param title Title for the alert
    * @param body Body text for the alert
    * @return Created fragment
    */
   private static WFAlertDialogFragment createAlertFragment(Context context, int dialogId, String title, String body)
   {
      // Every result dialog gets the same positive and negative button labels.
      return UiHelper.showAlertDialog(dialogId,
              title,
              body,
              true,
              context.getString(StringIds.alertPositiveButton),
              context.getString(StringIds.alertNegativeButton));
   }
}
