/*
 * Base screen for one game: it listens on the event bus for sync and move-submission topics, keeps
 * the view and its dialogs in step with the session's current game model, and closes itself
 * through the host navigator. Lifecycle order matters: onCreate builds the result presenter and
 * subscribes, onResume (and onRefreshData) reload state and start polling, onPause and onLoadData
 * stop polling, onDestroy unsubscribes. Dialogs are keyed by GameDialogType ordinals; createDialog
 * builds them and the click callbacks route back on the same ids. The fields moveInFlight, myTurn,
 * turnNumber and pollTimer are shared between UI callbacks, posted runnables and the poll timer
 * thread.
 */
package com.meldelix.wfframework.ui.game;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.Toast;

import com.meldelix.toybox.utils.BitmapUtils;
import com.meldelix.wfframework.ServiceLocator;
import com.meldelix.wfframework.StringIds;
import com.meldelix.wfframework.WFApplication;
import com.meldelix.wfframework.appmodel.BackgroundTask;
import com.meldelix.wfframework.appmodel.Callback;
import com.meldelix.wfframework.appmodel.ErrorCode;
import com.meldelix.wfframework.appmodel.GameModel;
import com.meldelix.wfframework.appmodel.GameOutcome;
import com.meldelix.wfframework.appmodel.TaskState;
import com.meldelix.wfframework.appmodel.sync.SyncScheduler;
import com.meldelix.wfframework.appmodel.topic.EventBus;
import com.meldelix.wfframework.appmodel.topic.GameSyncTopic;
import com.meldelix.wfframework.appmodel.topic.MoveErrorTopic;
import com.meldelix.wfframework.appmodel.topic.MoveTopic;
import com.meldelix.wfframework.appmodel.topic.Topic;
import com.meldelix.wfframework.appmodel.topic.TopicListener;
import com.meldelix.wfframework.model.DisplayState;
import com.meldelix.wfframework.model.Game;
import com.meldelix.wfframework.model.Move;
import com.meldelix.wfframework.model.RetryState;
import com.meldelix.wfframework.model.User;
import com.meldelix.wfframework.ui.base.AlertDialogListener;
import com.meldelix.wfframework.ui.base.DialogHostFragment;
import com.meldelix.wfframework.ui.base.DialogRegistrar;
import com.meldelix.wfframework.ui.dialog.InputDialogListener;
import com.meldelix.wfframework.ui.general.GameResultPresenter;
import com.meldelix.wfframework.ui.general.GameResultView;
import com.meldelix.wfframework.ui.general.UiHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

abstract public class BaseGameFragment extends DialogHostFragment
		implements TopicListener, AlertDialogListener, InputDialogListener, GameStatus, GameViewCallback, GameResultView
{
	public static boolean autoRefresh = false;
	
	/**
	 * Guards sendInvite and resignGame against a second request. The readyCheck task sets it when
	 * the game is hidden. It is cleared when a move is submitted, when a move error is handled, or
	 * when refreshGameData finds the game not blocked.
	 */
	public boolean moveInFlight = false;
	/**
	 * Set by onHide just before the Rematch dialog is shown. Either button of that dialog clears
	 * it again.
	 */
	protected boolean rematchRequested = false;
    /**
     * Set when the Resign confirmation is shown. Either button of that dialog clears it.
     */
    protected boolean resignRequested = false;

    /**
     * Copied from Game.getUnreadChats() on create, on load and when a sync reports pending ids.
     * onShow resets it to 0, and subclasses read it through getTurnNumber.
     */
    private int turnNumber = 0;
    /**
     * Guarded by this fragment's monitor: cancelPolling, restartPolling and the timer task all
     * synchronize on it before reading or replacing it.
     */
    private Timer pollTimer;
    

    /**
     * Created in onCreate, so it is null before that. Dialog and click handlers that touch it
     * assume onCreate has run.
     */
    protected GameResultPresenter gameDialogs;
    
	/**
	 * Asks the session model, off the UI path, whether this game is hidden, and marks it viewed
	 * when it is. onCreate starts it only from WAITING; refreshGameData restarts it whenever it is
	 * not RUNNING.
	 */
	BackgroundTask<Boolean> readyCheck = new BackgroundTask<Boolean>()
	{
		@Override
		protected Boolean doInBackground()
		{
			return ServiceLocator.getSessionModel().isGameHidden(getGameId());
		}

		@Override
		protected void onResult(Boolean result)
		{
			// The Boolean is auto-unboxed here, so doInBackground must not return null.
			if(result)
			{
				// Setting the flag makes the next non-blocked refreshGameData pass clear it and
				// call runPendingTransactions.
				moveInFlight = true;
				ServiceLocator.getSessionModel().markViewed(getGameId());
			}
		}		
	};
	
	/**
	 * Filled only by a successful, non-empty survey fetch. handleBackPress opens it on the way
	 * out.
	 */
	String surveyUrl;
    /**
     * Stays true until loadGameState first succeeds, so the first refresh and the invite check run
     * once per fragment.
     */
    protected boolean initialLoad = true;
	/**
	 * Written from model.isOver() in loadGameState, and set to true by runPendingTransactions the
	 * first time the game is seen as over. This keeps the result from being shown twice.
	 */
	protected boolean myTurn = false;
	
	/**
	 * Called before leaving the game, from the back press and from exitToMainMenu.
	 */
	abstract protected void clearDialogs();
    
	/**
	 * Both outcomes dismiss the CreatingGame progress dialog. An error also shows the Error dialog
	 * under the create-game title.
	 */
	private final Callback<Game> createGameListener = new Callback<Game>()
	{
		@Override
		public void onSuccess(Game result)
		{
			dismissDialog(GameDialogType.CreatingGame.ordinal());				
		}

		@Override
		public void onError(ErrorCode errorCode, String errorMessage)
		{		
	        if (errorCode == ErrorCode.TooManyGames)
	        {
	            com.meldelix.toybox.ServiceLocator.getAnalytics();
	        }
			
		    dismissDialog(GameDialogType.CreatingGame.ordinal());
		    showErrorDialog(getStringResource(StringIds.create_game_error_title), errorMessage);
		}
	};

	/**
	 * Final step of the rematch chain: it dismisses the CreatingGame dialog that onNegativeClick
	 * opened for Rematch.
	 */
	final Callback<GameModel> gameStateListener = new Callback<GameModel>()
	{
		@Override
		public void onSuccess(GameModel result)
		{
            dismissDialog(GameDialogType.CreatingGame.ordinal());		    
		}

		@Override
		public void onError(ErrorCode errorCode, final String errorMessage)
		{
			// The toast runs inside a runnable posted to the view. getActivity() is read when that
			// runnable executes, not when onError is called.
			getUiHandler().post(new Runnable()
			{
				@Override
				public void run()
				{
					Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
				}
			});
			dismissDialog(GameDialogType.CreatingGame.ordinal());
		}
	};
	
	public final Callback<GameModel> getGameStateListener()
	{
		return gameStateListener;
	}
	
	/**
	 * Receives the game from loadGame, then asks for its model with gameStateListener. That
	 * listener closes the progress dialog, so the chain runs: Rematch button, then CreatingGame
	 * shown, then loadGame, then loadGameModel, then dismiss.
	 */
	private final Callback<Game> rematchListener = new Callback<Game>()
	{
		@Override
		public void onSuccess(Game game)
		{
		    ServiceLocator.getSessionModel().loadGameModel(game.getId(), gameStateListener);
		}

		@Override
		public void onError(ErrorCode errorCode, String errorMessage)
		{
            if (errorCode == ErrorCode.TooManyGames)
            {
                com.meldelix.toybox.ServiceLocator.getAnalytics();
            }

            dismissDialog(GameDialogType.CreatingGame.ordinal());
            showErrorDialog(getStringResource(StringIds.create_game_error_title), errorMessage);
		}
	};
	
	/**
	 * createDialog reads errorTitle and errorMessage when it builds the Error dialog, so both must
	 * be stored before showDialog. A second call made before the dialog is built replaces the
	 * text.
	 */
	private void showErrorDialog(String title, String message)
	{
		errorTitle = title;
		errorMessage = message;
		showDialog(GameDialogType.Error.ordinal());
	}
	
	/**
	 * Separate from the TopicListener overload. It shows the Invite dialog when the session's
	 * current model reports completed, and returns whether it did, so the caller can tell that a
	 * prompt is up.
	 */
	public boolean onTopic(GameStateView gameView)
	{
		boolean handled = false;
		GameModel game = ServiceLocator.getSessionModel().getCurrentUser();
		
		if(game != null && game.isCompleted())
		{
			showDialog(GameDialogType.Invite.ordinal());
			handled = true;
		}
		return handled;
	}

	public final void sendInvite()
	{
		// A repeated Invite confirmation while a request is pending does nothing.
		if(!moveInFlight)
		{
			com.meldelix.toybox.ServiceLocator.getLedger().playSound(900);
			moveInFlight = true;
			ServiceLocator.getSessionModel().setCurrentUser(getGameId());
		}
	}
	
	/**
	 * Static, so it uses only session state. It is called from the Invite dialog's negative
	 * button.
	 */
	public static void cancelRematch()
	{
		ServiceLocator.getSessionModel().setLastSyncTime(getGameId());
	}

	/**
	 * The game view. It is used to post runnables to the UI, to refresh, and to show inline move
	 * status.
	 */
	protected abstract GameStateView getUiHandler();


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Built before any early exit, so later dialog calls always find a presenter.
		gameDialogs = new GameResultPresenter(this, false);
		// Three outcomes: no signed-in user closes the game; a ready session or a tablet starts
		// readyCheck and subscribes; anything else closes the game.
		if(!ServiceLocator.getMainModel().hasCurrentUser())
		{
			finishLoading();
		}
		else if(ServiceLocator.getSessionModel().isReady() || ServiceLocator.isTablet())
		{
			if(ServiceLocator.getSessionModel().isReady())
			{
				Game game = ServiceLocator.getSessionModel().getGame(getGameId());

				if (game != null)
				{
					// Seeded only when the session is ready. On a tablet with an unready session
					// it keeps its current value until a load or sync sets it.
					turnNumber = game.getUnreadChats();
				}
			}
			
			if(readyCheck.getState() == TaskState.WAITING)
			{
				readyCheck.start();
			}
		
			// onTopic(Topic) accepts only GameSyncTopic, MoveErrorTopic and MoveTopic and throws
			// for any other class. Every topic named here must arrive as one of those three
			// classes.
			EventBus.getInstance().subscribe(new String[] {
					"message-topic-refresh-completed", 
					"message-topic-game-watcher-update",
					"message-topic-submit-move-error",
					"message-topic-submit-move-started",
					"message-topic-move-submitted",
					"message-topic-submit-move-transaction-performed"
			}, this);

		}
		else
		{
			finishLoading();
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		refreshGameData();
	}
	
	@Override
	protected void onRefreshData()
	{
		super.onRefreshData();
		refreshGameData();
	}
	
	private void refreshGameData()
	{
		// Polling restarts on every resume or data refresh. onPause cancels it again.
		restartPolling();

		com.meldelix.toybox.ServiceLocator.getAnalytics().incrementCounter("games_opened");

		if(initialLoad)
		{
			// With no current model the game is closed and the method returns before posting any
			// UI work or checking the survey.
			if(loadGameState())
			{
				getUiHandler().refresh();
				// A fresh invitation asks to be accepted or declined once the game shows.
				onTopic(getUiHandler());

				initialLoad = false;
			}
			else
			{
				finishLoading();
				return;
			}
		}

		// Posted so the send state is applied on the view's queue. A blocked game shows "sending";
		// otherwise the view shows "sent", or the pending result is processed and readyCheck is
		// rerun.
		getUiHandler().post(new Runnable()
		{
			@Override
			public void run()
			{
				if(ServiceLocator.getSessionModel().isBlocked(getGameId()))
				{
					// The "cached_moves_chats" switch picks inline status on the view over the
					// modal SendingMove dialog. The MoveTopic handlers use the same switch.
					if(com.meldelix.toybox.ServiceLocator.getEventBus().isEnabled("cached_moves_chats"))
					{
						getUiHandler().onGameEvent(MoveStatus.Sending);
					}
					else
					{
						showDialogNow(GameDialogType.SendingMove.ordinal(), true);
					}
				}
				else 
				{
					if(com.meldelix.toybox.ServiceLocator.getEventBus().isEnabled("cached_moves_chats"))
					{
					    getUiHandler().onGameEvent(MoveStatus.Sent);
					}
					else
					{
						if(moveInFlight)
						{
							moveInFlight = false;
							// notify is true only when the game is not hidden.
							runPendingTransactions(!ServiceLocator.getSessionModel().isGameHidden(getGameId()));
						}
					    
						if(readyCheck.getState() != TaskState.RUNNING)
						{
							readyCheck.start();
						}
					}
				}
			}
		});
		
		// Checks for an NPS survey at most once a day
		if ((System.currentTimeMillis() - com.meldelix.toybox.ServiceLocator.getReporter().getLong("LastNPSSurveyCheck", 0L)) > 86400000L)
		{
            ServiceLocator.getMainModel().fetchTitle(WFApplication.getInstance().getNpsSurveyId(), new Callback()
            {
                @Override
                public void onSuccess(Object obj)
                {
                    String surveyJson = (String)obj;
                    
                    // The check time is saved on success and on error, so a failing fetch waits a
                    // full day before it is tried again.
                    com.meldelix.toybox.ServiceLocator.getReporter().putLong("LastNPSSurveyCheck", System.currentTimeMillis());
                    // A null or empty reply leaves any earlier surveyUrl as it was.
                    if (surveyJson!=null && surveyJson.length()>0)
                    {
                        surveyUrl = surveyJson;
                    }
                }

                @Override
                public void onError(ErrorCode errorCode, String errorMessage)
                {
                    com.meldelix.toybox.ServiceLocator.getReporter().putLong("LastNPSSurveyCheck", System.currentTimeMillis());
                }

            });
		}
	}
	
	@Override
	public void onPause()
	{  
		super.onPause();
		cancelPolling();
	}

	@Override
	public void onDestroy()
	{ 
		// Unsubscribing first stops topic handlers from posting to a view that is being torn down.
		EventBus.getInstance().unsubscribeAll(this);
		
		BitmapUtils.recycleViews(getUiHandler());

		super.onDestroy();
	}

	@Override
	protected void onLoadData()
	{
		super.onLoadData();
		// Loading new data stops the current poll. The next onRefreshData or onResume starts it
		// again.
		cancelPolling();
	}
	
	/*
	 * Cancels any existing polling timers
	 */
	private synchronized void cancelPolling()
	{
		if(pollTimer != null)
		{
			pollTimer.cancel();
			pollTimer = null;
		}
	}

	/*
	 * Hands a pending NPS survey to the navigator before closing the game
	 */
	@Override
	public boolean handleBackPress()
	{
		clearDialogs();
		if(surveyUrl != null && getGameCallbacks() != null)
		{
			getGameCallbacks().openUrl(surveyUrl);
		}
		// Returns true in every case, so the back press is consumed here and closeGame performs
		// the exit.
		finishLoading();
		return true;
	}

	protected GameNavigator getGameCallbacks() 
	{
		// Casts the host. A null host yields null, which callers check for, but a host of another
		// type would throw ClassCastException.
		return (GameNavigator) super.getHost();
	}
	
	@Override
	public final void onShow()
	{
		// Without a host nothing happens, and turnNumber keeps its value.
		if(getGameCallbacks() != null) 
		{
			getGameCallbacks().openCreateGame();
			turnNumber = 0;
		}
	}
	
	@Override
	public final void onHide()
	{
        rematchRequested = true;
	    showDialog(GameDialogType.Rematch.ordinal());
	}

	@Override
	public final void onRefresh()
	{
		// With no current model nothing is shown. If it is my turn or the game is pending, the
		// user may resign, after confirmation when canResign allows it. Otherwise the NoResign
		// notice appears.
		GameModel currentUser = ServiceLocator.getSessionModel().getCurrentUser();
		if(currentUser != null)
		{
			if(currentUser.isMyTurn() || currentUser.isPending())
			{
				// Check if game is forfeitable
				// If so, show warning and then resign
				// If not, just resign
                if (canResign())
				{
					showDialog(GameDialogType.Resign.ordinal());
					resignRequested = true;
				}
				else
				{
					resignGame();
				}
			}
			else 
			{
                showDialog(GameDialogType.NoResign.ordinal());
			}
		}
	}
	
	/*
	 * Called when a dialog button is pressed
	 */
	@Override
	public void onNegativeClick(int dialogId)
	{
		if(dialogId == GameDialogType.Invite.ordinal())
		{
			// Negative click on Invite.
			cancelRematch();
		}
		else if(dialogId == GameDialogType.Rematch.ordinal())
		{   
            // The progress dialog is shown before the request, and rematchListener's chain
            // dismisses it on success or error.
            showDialog(GameDialogType.CreatingGame.ordinal());
            ServiceLocator.getSessionModel().loadGame(getGameId(), rematchListener);

            if (rematchRequested)
            {
                com.meldelix.toybox.ServiceLocator.getAnalytics();
            }
            else
            {
                com.meldelix.toybox.ServiceLocator.getAnalytics();
            }
            rematchRequested = false;
		}
        else if(dialogId == GameDialogType.Resign.ordinal())
        {
            com.meldelix.toybox.ServiceLocator.getAnalytics();
            // Negative click on Resign still resigns, through the same moveInFlight guard.
            resignGame();
            resignRequested = false;
        }
		else if(dialogId == GameDialogType.FirstTimeUserExperience.ordinal())
		{
			// Saves the snapshot with suspended set, so the first-time experience state persists.
			RetryState state = ServiceLocator.getMainModel().getSnapshot();
			state.setSuspended(true);
			ServiceLocator.getMainModel().saveSnapshot(state);
		}
		else if (dialogId == GameDialogType.CreateGamePrompt.ordinal())
		{
			// Negative click on the result prompt starts the pending game through the presenter;
			// the positive button resets it instead.
			gameDialogs.startPendingGame();
		}
	}

	protected boolean canResign()
	{
		// Hook for subclasses. The base always asks for confirmation before resigning.
		return true;
	}

	private void resignGame()
	{
		// Same single-request guard and sound as sendInvite; it then calls acceptInvite for this
		// game id.
		if(!moveInFlight)
		{
			com.meldelix.toybox.ServiceLocator.getLedger().playSound(900);
			moveInFlight = true;
			ServiceLocator.getSessionModel().acceptInvite(getGameId());
		}
	}
	
	/*
	 * Called when a dialog button is clicked
	 */		
	@Override
	public void onPositiveClick(int dialogId)
	{
	    if(dialogId == GameDialogType.Invite.ordinal())
	    {
	        sendInvite();
	    }
        else if(dialogId == GameDialogType.Rematch.ordinal())
        {
            if (rematchRequested)
            {
                com.meldelix.toybox.ServiceLocator.getAnalytics();
            }
            else
            {
                com.meldelix.toybox.ServiceLocator.getAnalytics();
            }
            rematchRequested = false;
        }
        else if(dialogId == GameDialogType.Resign.ordinal())
        {
            com.meldelix.toybox.ServiceLocator.getAnalytics();
            resignRequested = false;
        }
		else if (dialogId == GameDialogType.CreateGamePrompt.ordinal())
		{
			gameDialogs.reset();
		}
	}

	protected void exitToMainMenu()
	{
		// Same exit as hideProgress, but it clears dialogs first.
		clearDialogs();
		if(getGameCallbacks() != null)
		{
			getGameCallbacks().openMainMenu();
		}
		finishLoading();
	}

	public static long getGameId()
	{
		// Every use of the game id in this class goes through this session value, so changing it
		// moves the whole fragment to another game.
		return ServiceLocator.getSessionModel().getLastSyncTime();
	}

	protected boolean loadGameState()
	{
		// Returns true only when a current model exists. turnNumber is looked up with
		// model.getVersion() here, while other paths use getGameId().
		GameModel model = ServiceLocator.getSessionModel().getCurrentUser();
		if(model != null)
		{
			myTurn = model.isOver();
			Game game = ServiceLocator.getSessionModel().getGame(model.getVersion());
			if(game != null)
			{
				turnNumber = game.getUnreadChats();
			}
		}
		return model != null;
	}

	/**
	 * Set only by showErrorDialog and read only by createDialog for the Error id.
	 */
	String errorTitle;
	String errorMessage;

	public final synchronized void restartPolling()
	{
		GameModel model = ServiceLocator.getSessionModel().getCurrentUser();
		// When it is my turn, or there is no model, an existing timer is left running and no new
		// one is made.
		if(model != null && !model.isMyTurn())
		{
			if(pollTimer != null)
			{
				pollTimer.cancel();
				pollTimer = null;
			}
			if(!model.isPending()) 
			{
				// A game that is not pending is polled through SyncScheduler, which returns the
				// Timer to keep.
				pollTimer = SyncScheduler.getInstance().scheduleGameSync(getActivity(), getGameId());
			}
			else
			{
				// A pending game gets a one-shot Timer. Its delay is 1000 × ShortPollTimer × 2;
				// with the default of 60 that is 120,000 ms, or two minutes.
				final Timer timer = new Timer();
				pollTimer = timer;
				timer.schedule(new TimerTask()
				{
					@Override
					public void run()
					{
						// Takes the same lock as restartPolling and cancelPolling. The identity
						// check makes a task from a cancelled or replaced timer do nothing, since
						// Timer.cancel does not stop a task that is already running.
						synchronized(BaseGameFragment.this)
						{
							if(pollTimer == timer)
							{
								// Monitors are reentrant, so this nested synchronized call works.
								// It cancels this timer and schedules the next round.
								restartPolling();
							}
						}
					}
				}, 1000 * com.meldelix.toybox.ServiceLocator.getReporter().getLong("ShortPollTimer", 60L) * 2);
			}
		}
	}
	
	@Override
	public void onTopic(Topic message) 
	{
		if(message instanceof GameSyncTopic)
		{
			GameSyncTopic sync = (GameSyncTopic) message;
			final Set<Long> ids = sync.getIds();
			sync.getOtherIds();
			Set<Long> pendingIds = sync.getPendingIds();
			sync.getCompletedIds();
			final Map<Long, GameOutcome> results = sync.getResults();
			sync.getResignedIds();
			sync.isSynced();

			// Only acts when a current model and a view exist.
			if(ServiceLocator.getSessionModel().getCurrentUser() != null && getUiHandler() != null)
			{
				boolean isCurrent = false;
				// Linear scan for this game's id among the synced ids.
				for(long id : ids)
				{
					if(id == getGameId())
					{
						isCurrent = true;
						break;
					}
				}
				
				// Any pending id refreshes turnNumber, even when the current game is not among the
				// synced ids.
				if(pendingIds.size() > 0)
				{
					Game game = ServiceLocator.getSessionModel().getGame(getGameId());
					if(game != null)
					{
						turnNumber = game.getUnreadChats();
					}
				}

				if(isCurrent)
				{
					restartPolling();
					
					getUiHandler().post(new Runnable()
					{
						private void showOutcomes()
						{
							showGameOutcomes(results);
						}

						public void run()
						{
							// While the session is syncing, turn history is fetched first behind
							// the UpdatingUserData dialog. Success and error both dismiss the
							// dialog and show outcomes, so results appear either way.
							if(ServiceLocator.getSessionModel().isSyncing())
							{
								showDialog(GameDialogType.UpdatingUserData.ordinal());

								ServiceLocator.getSessionModel().fetchTurnHistory(getGameId(), new Callback()
								{
									@Override
									public void onSuccess(Object result)
									{
										dismissDialog(GameDialogType.UpdatingUserData.ordinal());
										showOutcomes();
									}

									@Override
									public void onError(ErrorCode errorCode, String errorMessage)
									{
										dismissDialog(GameDialogType.UpdatingUserData.ordinal());
										showOutcomes();
									}
								});
							}
							else
							{
								showOutcomes();
							}
						}
					});
				}
			}
		}
		else if(message instanceof MoveErrorTopic)
		{
			MoveErrorTopic error = (MoveErrorTopic) message;
			// getGame2 holds the failed Move and getGame holds the ErrorCode. The move must be
			// non-null for the id check.
			final Move move = error.getGame2();
			final ErrorCode errorCode = error.getGame();
			error.getPayload();
			if(move.getGameId() == getGameId() && getUiHandler() != null)
			{
				getUiHandler().post(new Runnable()
				{
					private void handleMoveError()
					{
						dismissDialog(GameDialogType.SendingMove.ordinal());
						if(ServiceLocator.getSessionModel().getCurrentUser() != null)
						{
							// InvalidMove shows the OutOfSync dialog, and every other code shows
							// the network error. In both cases moveInFlight is cleared so the user
							// can retry.
							if (errorCode == ErrorCode.InvalidMove)
							{
								showDialog(GameDialogType.OutOfSync.ordinal());
							}
							else
							{
								showDialog(GameDialogType.NetworkMoveError.ordinal());
							}
							
							moveInFlight = false;
							// notify is false after a failed move.
							runPendingTransactions(false);
						}
					}

					public void run()
					{
						// Same sync-then-act pattern as the sync branch: the error is handled once
						// the history fetch ends, whatever its result.
						if(ServiceLocator.getSessionModel().isSyncing())
						{
							ServiceLocator.getSessionModel().fetchTurnHistory(getGameId(), new Callback()
							{
								@Override
								public void onSuccess(Object result)
								{
									handleMoveError();
								}

								@Override
								public void onError(ErrorCode errorCode, String errorMessage)
								{
									handleMoveError();
								}
							});
						}
						else
						{
							handleMoveError();
						}
					}
				});
			}
		}
		else if(message instanceof MoveTopic)
		{
			MoveTopic move = (MoveTopic) message;
			// Branches on topic name. A MoveTopic whose name matches none of the three is ignored.
			if("message-topic-submit-move-started".equals(move.getTopicName()))
			{
				if(move.getGame().getGameId() == getGameId() && ServiceLocator.getSessionModel().getCurrentUser() != null)
				{
					getUiHandler().post(new Runnable()
					{
						public void run()
						{
							if(com.meldelix.toybox.ServiceLocator.getEventBus().isEnabled("cached_moves_chats"))
							{
								getUiHandler().onGameEvent(MoveStatus.Sending);
							}
							else
							{
								showDialogNow(GameDialogType.SendingMove.ordinal(), true);
							}
						}
					});
				}
			}
			else if("message-topic-submit-move-transaction-performed".equals(move.getTopicName()))
			{
				if(move.getGame().getGameId() == getGameId() && ServiceLocator.getSessionModel().getCurrentUser() != null)
				{    
					getUiHandler().post(new Runnable()
					{
						public void run()
						{
							// A performed transaction processes the pending result with notify
							// true.
							runPendingTransactions(true);
						}
					});
				}
			}
			else if("message-topic-move-submitted".equals(move.getTopicName()))
			{
				if(move.getGame().getGameId() == getGameId() && getUiHandler() != null)
				{
					getUiHandler().post(new Runnable()
					{
					    private void onMoveSubmitted()
					    {
					        if(com.meldelix.toybox.ServiceLocator.getEventBus().isEnabled("cached_moves_chats"))
                            {
                                getUiHandler().onGameEvent(MoveStatus.Sent);
						    }
                            else
                            {
                                dismissDialog(GameDialogType.SendingMove.ordinal());					    
                            }
                            // The flag is cleared only while a current model exists. With cached
                            // moves on, runPendingTransactions is not called here.
                            if(ServiceLocator.getSessionModel().getCurrentUser() != null)
                            {
                                moveInFlight = false;

                                if (!com.meldelix.toybox.ServiceLocator.getEventBus().isEnabled("cached_moves_chats"))
                                {
                                    runPendingTransactions(true);		                			
                                }
                            }
					    }					
                        public void run()
						{
							if(ServiceLocator.getSessionModel().isSyncing())
							{
    					        ServiceLocator.getSessionModel().fetchTurnHistory(getGameId(), new Callback()
                                {
                                    @Override
                                    public void onSuccess(Object result)
                                    {
                                        onMoveSubmitted();
                                    }
    
                                    @Override
                                    public void onError(ErrorCode errorCode, String errorMessage)
                                    {
                                        onMoveSubmitted();
                                    }
                                });
							}
							else
							{
							    onMoveSubmitted();							
							}
						}
					});
				}
			}
		}
		else
		{
			// Reached only for a topic class outside the three handled above.
			throw new RuntimeException("Received a message for which the WFGameFragment did not subscribe");
		}
	}

	@Override
	public final boolean isGameOver()
	{
		GameModel model = ServiceLocator.getSessionModel().getCurrentUser();
		// No current model counts as not over; isGamePending and isMyTurn below follow the same
		// rule.
		return model != null ? model.isOver() : false;
	}

	@Override
	public final boolean isGamePending()
	{
		GameModel model = ServiceLocator.getSessionModel().getCurrentUser();
		return model != null ? model.isPending() : false;
	}

	@Override
	public final boolean isMyTurn()
	{
		GameModel model = ServiceLocator.getSessionModel().getCurrentUser();
		return model != null ? model.isMyTurn() : false;
	}

	/*
	 * Shows the game result the first time the current game is seen as over, then refreshes the view.
	 */
	protected void runPendingTransactions(boolean notify)
	{
	    if(!myTurn)
	    {
	        GameModel game = ServiceLocator.getSessionModel().getCurrentUser();
	        // Requires a current model whenever myTurn is false.
	        if(game.isOver())
	        {
	            myTurn = true;
	            // A declined invite closes the game instead of showing a result.
	            if(game.getBoard() == DisplayState.DeclinedInvite)
	            {
					finishLoading();
	            }
	            else
	            {
					showGameResult();
	            }
	        }
	    }

	    // The view is refreshed on every call, whether or not a result was shown.
	    getUiHandler().refresh();
	}
	
	protected void showGameOutcomes(Map<Long, GameOutcome> results)
	{
	    getUiHandler().refresh();
	    // The view is refreshed before the presenter queues the sync results.
	    gameDialogs.queueResults(results);
	}
	
	protected final void showGameResult()
	{
		GameModel model = ServiceLocator.getSessionModel().getCurrentUser();
		if(model.getOutcome() == GameOutcome.OutOfSync)
		{
			showDialog(GameDialogType.OutOfSync.ordinal());
		}
		else
		{
			// Win, loss and draw pass the analytics lookup; declines and resignations do not.
			if(model.getOutcome() == GameOutcome.YouWon || model.getOutcome() == GameOutcome.TheyWon || model.getOutcome() == GameOutcome.Draw)
			{
				com.meldelix.toybox.ServiceLocator.getAnalytics();           
			}
			
			// Each outcome group gets its own sound. A win, or the opponent declining or
			// resigning, plays the first; the mirrored outcomes play the second; Draw plays none.
			if(model.getOutcome() == GameOutcome.YouWon || model.getOutcome() == GameOutcome.TheyDeclined || model.getOutcome() == GameOutcome.TheyResigned)
			{
				com.meldelix.toybox.ServiceLocator.getLedger().playSound(901);
			}
			else if(model.getOutcome() == GameOutcome.TheyWon || model.getOutcome() == GameOutcome.YouDeclined || model.getOutcome() == GameOutcome.YouResigned)
			{
				com.meldelix.toybox.ServiceLocator.getLedger().playSound(902);
			}
			
			long gameId = model.getVersion();
			GameOutcome outcome = model.getOutcome();
			// A one-entry map keyed by model.getVersion() routes the single result through the
			// presenter's filtered queue.
			Map<Long, GameOutcome> map = new HashMap<Long, GameOutcome>();
			map.put(gameId, outcome);
			
			gameDialogs.queueResultsFiltered(map, true);
		}
	}
	
	@Override
	protected DialogRegistrar getHost() 
	{
		// The navigator serves as the dialog registrar, so a missing host leaves dialogs without
		// one.
		return getGameCallbacks();
	}
	
	@Override
	public DialogFragment createDialog(int dialogId)
	{
		// Maps each GameDialogType ordinal to a dialog, and passes any other id to the superclass.
		DialogFragment dialog = null;

		if(dialogId == GameDialogType.SendingMove.ordinal())
		{
			dialog = UiHelper.showProgressDialog(dialogId, getStringResource(StringIds.sending_move));
		}
		else if(dialogId == GameDialogType.CreatingGame.ordinal())
		{
			dialog = UiHelper.showProgressDialog(dialogId, getStringResource(StringIds.creating_game));
		}
		else if(dialogId == GameDialogType.CreateGamePrompt.ordinal())
		{
			dialog = gameDialogs.createResultDialog(getActivity(), dialogId);
		}
		else if(dialogId == GameDialogType.Invite.ordinal())
		{
		    // invite_prompt is formatted with the opponent's preferred name, so a current model
		    // and opponent must exist when Invite is built.
		    dialog = UiHelper.showAlertDialog(dialogId, null, String.format(getStringResource(StringIds.invite_prompt),
		            ServiceLocator.getSessionModel().getCurrentUser().getOpponent().getPreferredName()),
		            true, getStringResource(StringIds.dialog_no), getStringResource(StringIds.dialog_yes));
		}
		else if (dialogId == GameDialogType.Rematch.ordinal())
		{
		    dialog = UiHelper.showAlertDialog(dialogId, null, getStringResource(StringIds.rematch_prompt),
		            true, getStringResource(StringIds.dialog_no), getStringResource(StringIds.dialog_yes));
		}
	    else if (dialogId == GameDialogType.Resign.ordinal())
	    {
	        dialog = UiHelper.showAlertDialog(dialogId, null, getStringResource(StringIds.resign_prompt),
	                true, getStringResource(StringIds.dialog_no), getStringResource(StringIds.dialog_yes));
	    }
	    else if (dialogId == GameDialogType.NoResign.ordinal())
	    {
	        dialog = UiHelper.showAlertDialog(dialogId, null, getStringResource(StringIds.cannot_resign),
	                false);
	    }
		else if(dialogId == GameDialogType.OutOfSync.ordinal())
		{
			dialog = UiHelper.showAlertDialog(dialogId, null, getStringResource(StringIds.out_of_sync), false);
		}
		else if(dialogId == GameDialogType.FirstTimeUserExperience.ordinal())
		{
			// Both texts come from hooks that return null unless a subclass overrides them.
			dialog = UiHelper.showAlertDialog(dialogId, getFtueTitle(), getFtueMessage(), false);
		}
		else if(dialogId == GameDialogType.NetworkMoveError.ordinal())
		{
			dialog = UiHelper.showAlertDialog(dialogId, getStringResource(StringIds.network_error_title), getStringResource(StringIds.network_move_error) , false);
		}
		else if(dialogId == GameDialogType.Error.ordinal())
		{
            // Uses the text stored by showErrorDialog.
            dialog = UiHelper.showAlertDialog(dialogId, errorTitle, errorMessage, false);
		}
		else if(dialogId == GameDialogType.TwitterBrag.ordinal())
		{
			GameModel model = ServiceLocator.getSessionModel().getCurrentUser();

			String tweet = getStringResource(StringIds.twitter_brag_message);
			// twitter_brag_message is formatted with the opponent's preferred name;
			// model.getName() supplies the dialog's other text.
			tweet = String.format(tweet, model.getOpponent().getPreferredName());
			
			dialog = UiHelper.showInputDialog(GameDialogType.TwitterBrag.ordinal(),
					getStringResource(StringIds.twitter_brag_title), model.getName(), tweet);
		}
		else if (dialogId == GameDialogType.Progress.ordinal())
		{
			dialog = UiHelper.showProgressDialog(dialogId, getStringResource(StringIds.posting_progress));
		}
		else if (dialogId == GameDialogType.TwitterSuccess.ordinal())
		{
            dialog = UiHelper.showAlertDialog(dialogId, getStringResource(StringIds.twitter_success_title),
                    getStringResource(StringIds.twitter_success_message), false);
		}
		else if (dialogId == GameDialogType.UpdatingUserData.ordinal())
		{
			dialog = UiHelper.showProgressDialog(GameDialogType.UpdatingUserData.ordinal(), getStringResource(StringIds.updating_user_data));
		}
		else
		{
			dialog = super.createDialog(dialogId);
		}

		return dialog;
	}

	protected String getFtueTitle()
	{
		return null;
	}
	
	protected String getFtueMessage()
	{
		return null;
	}
	
	@Override
	public final void dialogTag(int dialogId)
	{
		// Only TwitterBrag is handled: it leads to the result prompt. Other ids are ignored.
		if(dialogId == GameDialogType.TwitterBrag.ordinal())
		{
			showDialog(GameDialogType.CreateGamePrompt.ordinal());
		}
	}

	@Override
	public final void onInputSubmitted(int dialogId, String message)
	{
		if(dialogId == GameDialogType.TwitterBrag.ordinal())
		{
			// Without a signed-in user the submitted text is dropped.
			User currentUser = ServiceLocator.getMainModel().getCurrentUser();
			if (currentUser != null)
			{
				
				if(message.contains(getStringResource(StringIds.twitter_link_placeholder)))
				{
					// String.replace swaps every occurrence of the placeholder for the user's brag
					// link.
					message = message.replace(getStringResource(StringIds.twitter_link_placeholder), currentUser.getTwitterBragLink());
				}
	
				showDialog(GameDialogType.Progress.ordinal());
				// Progress stays up until the callback dismisses it. Success shows TwitterSuccess.
				ServiceLocator.getMainModel().deleteGame(message, new Callback()
				{
					@Override
					public void onSuccess(Object result)
					{
						dismissDialog(GameDialogType.Progress.ordinal());
						showDialog(GameDialogType.TwitterSuccess.ordinal());
					}

					@Override
					public void onError(ErrorCode errorCode, String errorMessage)
					{
						dismissDialog(GameDialogType.Progress.ordinal());
	
						// Unauthorized access clears the stored Twitter authentication before the
						// error dialog appears.
						if(errorCode == ErrorCode.UnauthorizedTwitterAccess)
						{
							ServiceLocator.getMainModel().getCurrentUser();
							User.clearTwitterAuthentication();
						}
	
	            	    showErrorDialog(getStringResource(StringIds.twitter_error_title), errorMessage);
					}
				});
			}
		}
	}

	@Override
	public final void onResultStarted()
	{
	    // The presenter's start, success and error callbacks share the CreatingGame progress
	    // dialog.
	    showDialog(GameDialogType.CreatingGame.ordinal());	    
	}

	@Override
	public final void onResultSucceeded()
    {
        dismissDialog(GameDialogType.CreatingGame.ordinal());
    }

	@Override
	public final void showError(String message) 
     {
        dismissDialog(GameDialogType.CreatingGame.ordinal());
        // The toast uses getSafeContext() rather than getActivity().
        Toast.makeText(getSafeContext(), message, Toast.LENGTH_SHORT).show();
     }

	
	protected final void finishLoading()
	{
		// Without a host nothing closes.
		if(getGameCallbacks() != null)
		{
			getGameCallbacks().closeGame();
		}
	}
	
	protected final int getTurnNumber()
	{
		return turnNumber;
	}

	@Override
	public final void onResultLoaded()
	{
		GameModel model = ServiceLocator.getSessionModel().getCurrentUser();
		if(model != null && model.getOutcome() == GameOutcome.YouWon)
		{
			ServiceLocator.getMainModel().getCurrentUser();
            User.isTwitterAuthEnabled();
		}

		// The prompt is posted, so it opens on the view's queue after this callback returns.
		getUiHandler().post(new Runnable()
		{
			@Override
			public void run()
			{
				showDialog(GameDialogType.CreateGamePrompt.ordinal());
			}
		});
	}

    @Override
    public final void hideProgress() 
    {                                                                                                                                         
        if(getGameCallbacks() != null) 
        {                                                                                                                                      
            // Opens the main menu, then closes the game, like exitToMainMenu but without
            // clearDialogs.
            getGameCallbacks().openMainMenu(); 
        }                                                                                                                                    
        finishLoading(); 
    }                                                                                                                           
}
