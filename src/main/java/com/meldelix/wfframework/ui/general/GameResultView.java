package com.meldelix.wfframework.ui.general;

/**
 * Interface for views that display the result of a completed game.
 */
public interface GameResultView
{
   /**
    * Displays an error to the user.
    * @param errorMessage Error message of the failed request
    */
   void showError(String errorMessage);

   /**
    * Hides progress once the finished game has been fetched.
    */
   void hideProgress();

   /**
    * Called when a result is ready to be displayed.
    */
   void onResultLoaded();

   /**
    * Called when the game of the current result is being started.
    */
   void onResultStarted();

   /**
    * Called when the game of the current result has been started.
    */
   void onResultSucceeded();
}
