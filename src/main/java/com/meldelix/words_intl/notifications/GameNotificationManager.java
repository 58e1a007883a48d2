package com.meldelix.words_intl.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.Html;
import android.text.Spanned;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.RemoteViews;

import com.meldelix.toybox.ServiceLocator;
import com.meldelix.toybox.notifications.NotificationHelper;
import com.meldelix.toybox.patcher.DownloadCallback;
import com.meldelix.toybox.patcher.DownloadStatus;
import com.meldelix.toybox.patcher.FileDownloadRequest;
import com.meldelix.toybox.utils.TaskRunner;
import com.meldelix.wfframework.ActivityRegistry;
import com.meldelix.wfframework.AppImages;
import com.meldelix.wfframework.ResourceValues;
import com.meldelix.wfframework.WFApplication;
import com.meldelix.wfframework.model.Game;
import com.meldelix.wfframework.model.User;
import com.meldelix.wfframework.ui.gameslist.GameListEntryPoint;
import com.meldelix.wfframework.ui.general.LocaleUtils;
import com.meldelix.words_intl.R;
import com.meldelix.words_intl.board.TileTypeList;
import com.meldelix.words_intl.suggestions.ScoreView;
import com.meldelix.wfframework.tiles.Tile;
import com.meldelix.words_intl.suggestions.WordsAppConfig;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * This class is responsible for managing the display of notification and the view associated with
 * that notification.
 */

public final class GameNotificationManager extends NotificationHelper
{
    /**
     * Private static instance that refers to this singleton class.  This is how all clients will
     * retrieve its data.
     */
    private static GameNotificationManager instance = new GameNotificationManager();

    /**
     * Map of IDs of the faceview to use for each position in the ongoing notification.
     */
    private static final int[] faceViewIds = {
        R.id.face_view_1,
        R.id.face_view_2,
        R.id.face_view_3,
        R.id.face_view_4,
        R.id.face_view_5
    };

    /**
     * Games shown in the ongoing notification, front first. It is replaced by each post with a
     * non-empty list, and it holds the caller's list object itself.
     */
    private List<Game> ongoingGames;
    /**
     * Set when a move notification is shown and cleared at the start of every ongoing post.
     * isSupported reads it.
     */
    private boolean moveNotified;

    /**
     * Protected constructor ensures singleton class
     */
    protected GameNotificationManager()
    {
        this.ongoingGames = new ArrayList<Game>();
        this.moveNotified = false;
    }

    /**
     * @return an instance to this singleton class.
     */
    public static GameNotificationManager getInstance()
    {
        return instance;
    }

    /**
     * Posts the ongoing notification for the player, or updates and existing one if a new bundle of
     * notifications is available for the player.
     *
     * @param context The Application's context.
     * @param notifs A list of ongoing notifications since the last time the player closed the app.
     */
    @SuppressWarnings("rawtypes")
    private void postOngoingNotification(final Context context, final List notifs, final boolean alertSound)
    {
        // Below variant three, or with no signed-in user (id -1), this returns without cancelling
        // or changing any existing notification.
        if ((!WordsAppConfig.isNotifsVariantAtLeastThree()) ||
                (com.meldelix.wfframework.ServiceLocator.getMainModel().getCurrentUser().getUserId() == -1))
        {
            return;
        }
        // Cleared before the empty check, so a cancel also resets it.
        moveNotified = false;
        // Variants three, five and six use id 1. Every other variant uses 0, the same id
        // postNotification uses when unique_notifications is off.
        final int notificationId = (WordsAppConfig.isNotifsVariantThreeFiveSix() ? 1 : 0);

        // A null or empty list cancels the ongoing notification instead of posting an empty one.
        // ongoingGames keeps its old contents in that case.
        if (notifs == null || notifs.isEmpty()) {
            cancel2(context, notificationId);
            return;
        }

        // Build click-through intent.  We want to pass these as raw Strings, so set the extras as such.
        Intent intent = new Intent(Intent.ACTION_VIEW, null, context, ActivityRegistry.getInstance().getGameListActivity());
        intent.putExtra(GameListEntryPoint.FromNotif.name(), true);
        intent.putExtra(GameListEntryPoint.FromOngoingNotif.name(), true);
        // Kept by reference, not copied. showWithOptions and scheduleAt later build new lists from
        // it.
        this.ongoingGames = notifs;
        // Additionally, if we're in notification variant G, the click-through intent should contain
        // the game ID of the first game in the list.
        if (WordsAppConfig.isNotifsVariantSix() && (this.ongoingGames.get(0) != null)) {
            // The list is non-empty here, so get(0) has an element. A null first entry just leaves
            // out the GameId extra.
            intent.putExtra(GameListEntryPoint.GameId.name(), this.ongoingGames.get(0).getId());
        }

        // Configure text for notification
        int count = notifs.size();
        // count both picks the plural form and fills the headline. For example, 3 games give the
        // plural headline with 3 in it.
        String message = LocaleUtils.getPluralString(WFApplication.getInstance(), count, R.array.txt_ongoing_notification_headline, count);
        Spanned s = Html.fromHtml(message);
        Notification notification = new Notification(
                ResourceValues.getInstance().getValueOrDefault(AppImages.NotificationIcon, 0),
                s,
                System.currentTimeMillis());
        // Marks the notification as ongoing, so the user cannot swipe it away or clear it with the
        // rest.
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        if (alertSound) {
            // Only vibration is added here. The ongoing notification never gets a default sound.
            notification.defaults |= Notification.DEFAULT_VIBRATE;
        }

        // Cycle through each game in the list, take the first X.
        notification.contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        notification.contentView = buildOngoingViews(context, s, ongoingGames);
        ServiceLocator.getAnalytics().countEvent("notification_android", "ongoing", "sent", null,
                null, null, null);
        NotificationManager notificationManager =
                (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting under an id already in use replaces that notification instead of adding a second
        // one.
        notificationManager.notify(notificationId, notification);
    }

    /**
     * Posts an ongoing notification for the player using an internal list of games that aren't represented by the
     * game with the turn notification the player just clicked on.
     *
     * @param context Application's context.
     * @param gameId ID of the game for the move notification just clicked by the user.
     */
    @Override
    public final void scheduleAt(final Context context, final long gameId)
    {
        // Iterate through ongoingGames and remove the one game with id gameId.  Then repost new
        // notification, if available.
        List<Game> removeGame = new ArrayList<Game>();
        // Null before any post, so the loop below has a list to walk.
        if (this.ongoingGames == null) {
            this.ongoingGames = new ArrayList<Game>();
        }
        // Drops null entries as well as the game with gameId. The rest keep their order.
        for (Game g : this.ongoingGames) {
            if ((g != null) && (g.getId() != gameId)) {
                removeGame.add(g);
            }
        }
        // If nothing is left, the ongoing notification is cancelled. A repost never vibrates.
        postOngoingNotification(context, removeGame, false);
        return;
    }

    /**
     * Builds the ongoing notification's remote views using the game's players' faces and text
     *
     * @param context Application's context.
     * @param text The text to display.
     * @param ongoingItems The games we want to display in the ongoing notification.
     * @return the RemoteViews object that was created.
     */
    private static RemoteViews buildOngoingViews(final Context context, final CharSequence text, final List<Game> ongoingItems) {
        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.wwf_notification_ongoing);
        rv.setTextViewText(R.id.message, text);
        // Shows at most five faces: 7 games give 5 faces, and 2 games give 2 faces with 3 slots
        // hidden.
        int numFaces = (ongoingItems.size() < faceViewIds.length) ? ongoingItems.size() : faceViewIds.length;

        // Add icons to the views.
        for (int x = 0; x < numFaces; x++) {
            // A null game or missing user data throws here. That slot then keeps the layout's own
            // image and the loop goes on.
            try {
                // Get the other player's user object, get their picture, and use that to create the notification.
                User otherUser = com.meldelix.wfframework.ServiceLocator.getMainModel().getGame(ongoingItems.get(x).getOpponentId());
                Bitmap ntfFaceBitmap = getAvatarBitmap(context, otherUser);

                // Set the avatar, or the default icon if there is none.
                if (ntfFaceBitmap != null) {
                    rv.setImageViewBitmap(faceViewIds[x], ntfFaceBitmap);
                } else {
                    rv.setImageViewResource(faceViewIds[x], R.drawable.wwf_notif_large_icon);
                }

            } catch (NullPointerException npe) {
                // No-op, no face pic
            }
        }

        // Hide the face views that aren't used, since there can be up to 5.
        for (int x = numFaces; x < faceViewIds.length; x++) {
            // Only slots from numFaces up to 4 are hidden.
            rv.setViewVisibility(faceViewIds[x], View.GONE);
        }

        // Clock
        Calendar cal = Calendar.getInstance();
        // Uses the device's 12- or 24-hour time format.
        String time = DateFormat.getTimeFormat(context).format(cal.getTime());
        rv.setTextViewText(R.id.txt_timestamp, time);
        return rv;
    }

    /**
     * Downloads an image and then displays a notification with a custom view showing it.
     *
     * @param context Application context.
     * @param ntfType Notification type, used as the notification ID when notifications are unique.
     * @param ntfAssetUrl URL of the image to download for the notification.
     * @param requestCode ID of the icon resource to use for the notification.
     * @param ticker Title to display in the notification.
     * @param text Text to display in the notification.
     * @param intent Intent to attach to the notification to launch the app when clicked.
     */
    @Override
    public final void showCustom(final Context context, final int ntfType, final String ntfAssetUrl,
            final int requestCode, final String ticker, final String text,
            final Intent intent)
    {
        // The downloaded notification uses the default sound and dismisses when clicked.
        final int soundId = -2;
        // -2 selects DEFAULT_SOUND in postNotification.
        final boolean autoCancel = true;
        DownloadCallback callback = new DownloadCallback() {

            @Override
            public final void onDownloadResult(String url, Object data, DownloadStatus status) {
                // Without a non-empty byte array, bmp stays null and the default icon is used.
                byte[] byteData = (data instanceof byte[]) ? (byte[]) data : null;
                Bitmap bmp = ((byteData != null) && (byteData.length > 0))
                        ? BitmapFactory.decodeByteArray(byteData, 0, byteData.length) : null;
                RemoteViews rv = new RemoteViews(context.getPackageName(),
                        R.layout.wwf_notification_xpromo_pn);
                rv.setTextViewText(R.id.txt_message, text);
                rv.setTextViewText(R.id.txt_title, ticker);

                // Set the local time.
                Calendar cal = Calendar.getInstance();
                String time = DateFormat.getTimeFormat(context).format(cal.getTime());
                rv.setTextViewText(R.id.txt_timestamp, time);

                if (bmp != null) {
                    rv.setImageViewBitmap(R.id.img_notif_icon, bmp);
                } else {
                    rv.setImageViewResource(R.id.img_notif_icon, R.drawable.wwf_notif_large_icon);
                }
                postNotification(context, ntfType, requestCode, text, intent, soundId,
                        autoCancel, rv);
            }
        };

        // Download the notification's image, then post the notification from the callback.
        FileDownloadRequest fdr = new FileDownloadRequest(context, "", ntfAssetUrl, null, callback);
        // The download runs through TaskRunner, and the notification is posted from the callback.
        // This method returns before anything is shown.
        TaskRunner runner = new TaskRunner(context, fdr);
        runner.start();
    }

    /**
     * Posts the ongoing notification for the given list of games.
     *
     * @param context Application context.
     * @param notifs The games to show in the ongoing notification.
     */
    @Override
    public final void showList(final Context context, @SuppressWarnings("rawtypes") final List notifs)
    {
        postOngoingNotification(context, notifs, false);
    }

      /**
     * Displays a notification for a new move for an active game and also adds a customized view
     * based on notification variant.  This is known as a move notification.
     *
     * @param context Application context.
     * @param ntfType Notification type, used as the notification ID when notifications are unique.
     * @param requestCode ID of the icon resource to use for the notification.
     * @param ticker App name to display in the notification.
     * @param text Text to display in the notification.
     * @param intent Intent to attach to the notification to launch the app when clicked.
     * @param soundId ID of the sound resource to use for the notification, -2 for the default sound.
     * @param autoCancel true if the notification should dismiss when clicked.
     */
    @Override
    public final void showWithOptions(final Context context, final int ntfType, final int requestCode,
            final String ticker, final String text, final Intent intent, final int soundId, final boolean autoCancel)
    {
        // -1 when the intent carries no game id.
        long gameId = intent.getLongExtra(GameListEntryPoint.GameId.name(), -1l);
        if (WordsAppConfig.isNotifsVariantThreeFiveSix() &&
                (intent.getBooleanExtra(GameListEntryPoint.FromMoveNotif.name(), false)) &&
                (gameId > 0))
        {
            // Put this game in front of the ongoing games and repost the ongoing notification.
            boolean playAlertSound = !WordsAppConfig.isNotifsNotFiveOrSix() &&
                    ServiceLocator.getReporter().getBoolean("enable_vibration", true);
            // The clicked game goes first and the other current ongoing games follow in order.
            // A game already in the list is moved to the front.
            List<Game> newNotifs = new ArrayList<Game>();
            Game nextGame = com.meldelix.wfframework.ServiceLocator.getConfigStore().getGameById(gameId);
            newNotifs.add(nextGame);
            for (Game g : this.ongoingGames) {
                if ((g == null) || (g.getId() != gameId)) {
                    newNotifs.add(g);
                }
            }
            // Same id rule as postOngoingNotification. The old notification is cancelled before
            // the repost.
            int notificationId = (WordsAppConfig.isNotifsVariantThreeFiveSix() ? 1 : 0);
            cancel2(context, notificationId);
            postOngoingNotification(context, newNotifs, playAlertSound);
            // When isNotifsNotFiveOrSix() is false, the ongoing notification takes the place of
            // the move notification and nothing else is posted. Otherwise a move notification
            // follows.
            if (!WordsAppConfig.isNotifsNotFiveOrSix()) {
                return;
            }
        }
        // Outside variants three, five and six, this makes isSupported return false until the next
        // ongoing post clears it.
        this.moveNotified = true;
        // True for variant three and above, except variants three, five and six. postNotification
        // applies the same rule.
        boolean alertOnce = (WordsAppConfig.isNotifsVariantAtLeastThree() && !WordsAppConfig.isNotifsVariantThreeFiveSix());
        int notificationStyle = WordsAppConfig.getNotifsVariant();

        NotificationStyle notificationLayoutStyle;
        try {
            // The variant number indexes the enum in declaration order. A negative value, or 12 or
            // more, falls back to DefaultNotification.
            notificationLayoutStyle = NotificationStyle.values()[notificationStyle];
        } catch (ArrayIndexOutOfBoundsException exception) {
            // Fall back to the first style if the variant has no matching enum value.
            notificationLayoutStyle = NotificationStyle.values()[0];
        }
        // Set default view IDs.
        int viewLayoutId = notificationLayoutStyle.getLayoutId();
        // Styles without a layout always get the plain notification. So do avatar styles when the
        // intent has no game id. Any other id, including 0, takes the custom view.
        if ((viewLayoutId == -1) || (notificationLayoutStyle.getShowsAvatar() && (gameId == -1))) {
            NotificationHelper.showNotification(context, ntfType, requestCode, ticker, text, intent, soundId, autoCancel, alertOnce);

        } else {
            RemoteViews rv = new RemoteViews(context.getPackageName(), viewLayoutId);
            rv.setTextViewText(R.id.txt_opponent_played, text);
            rv.setTextViewText(R.id.txt_app_name, ticker);

            // Clock
            Calendar cal = Calendar.getInstance();
            String time = DateFormat.getTimeFormat(context).format(cal.getTime());
            rv.setTextViewText(R.id.txt_timestamp, time);

            // These are the three styles whose showsAvatar is true.
            if ((notificationLayoutStyle == NotificationStyle.PlayerAvatarBlueBG) ||
                    (notificationLayoutStyle == NotificationStyle.PlayerAvatarGreyBG) ||
                    (notificationLayoutStyle == NotificationStyle.PlayerAvatarNoBG))
            {
                // Get the other player's user object, pull their picture, and use that to create
                // the notification.
                Game g = com.meldelix.wfframework.ServiceLocator.getSessionModel().getGame(gameId);
                // A game the session model does not know gets the default icon.
                if (g != null) {
                    long otherUserId = g.getOpponentId();
                    User otherUser = com.meldelix.wfframework.ServiceLocator.getMainModel().getGame(otherUserId);
                    Bitmap ntfFaceBitmap = getAvatarBitmap(context, otherUser);

                    // Set the avatar, or the default icon if there is none.
                    if (ntfFaceBitmap != null) {
                        rv.setImageViewBitmap(R.id.img_notif_icon, ntfFaceBitmap);
                    } else {
                        rv.setImageViewResource(R.id.img_notif_icon, R.drawable.wwf_notif_large_icon);
                    }
                } else {
                    rv.setImageViewResource(R.id.img_notif_icon, R.drawable.wwf_notif_large_icon);
                }

            } else {
                // Use the default icon.
                rv.setImageViewResource(R.id.img_notif_icon, R.drawable.wwf_notif_large_icon);
            }
            postNotification(context, ntfType, requestCode, text, intent, soundId, autoCancel, rv);
        }
    }

    @Override
    public final boolean isSupported() {

        // True only from variant three up with a signed-in user. Outside variants three, five and
        // six, it is also true only until a move notification has been shown since the last
        // ongoing post.
        return (WordsAppConfig.isNotifsVariantAtLeastThree() &&
            (com.meldelix.wfframework.ServiceLocator.getMainModel().getCurrentUser().getUserId() != -1) &&
            (WordsAppConfig.isNotifsVariantThreeFiveSix() || !this.moveNotified));
    }

    /**
     * Functionality similar to showNotification but with the option to specify a custom view in the
     * notification.
     */
    private void postNotification(final Context context, final int ntfType, final int requestCode,
            final String msgText, final Intent intent, final int soundId, final boolean autoCancel,
            final RemoteViews views)
    {
        // requestCode is used as the small icon's resource id.
        Notification notification = new Notification(requestCode, msgText, System.currentTimeMillis());
        // Vibration and sound both follow reporter settings that default to true.
        if (ServiceLocator.getReporter().getBoolean("enable_vibration", true)) {
            notification.defaults |= Notification.DEFAULT_VIBRATE;
        }
        if(autoCancel) {
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
        }
        // Same rule as alertOnce in showWithOptions. Here it makes the notification ongoing.
        boolean alertOnce = (WordsAppConfig.isNotifsVariantAtLeastThree() && !WordsAppConfig.isNotifsVariantThreeFiveSix());
        if (alertOnce) {
            notification.flags |= Notification.FLAG_ONGOING_EVENT;
        }
        if (ServiceLocator.getReporter().getBoolean("enable_sounds", true)) {
            if (soundId == -2) {
                notification.defaults |= Notification.DEFAULT_SOUND;
            } else if (soundId >= 0) {
                notification.sound = Uri.parse(String.format("android.resource://%s/%d", context.getPackageName(), soundId));
            }
        }

        notification.contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        notification.contentView = views;

        // With unique_notifications off, earlier notifications are cleared through
        // cancelAll2 and this one is posted under id 0. With it on, ntfType is the id,
        // so each type replaces only its own.
        boolean uniqueID = ServiceLocator.getEventBus().isEnabled("unique_notifications");
        if (!uniqueID) {
            cancelAll2(context);
        }

        NotificationManager notificationManager =
            (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify((uniqueID ? ntfType : 0), notification);
    }

    /**
     * Gets the correct notification avatar for the given user.
     * @param context
     * @param user - the user, may be null
     * @return the avatar bitmap, or null if there is none
     */
    private static Bitmap getAvatarBitmap(Context context, User user) {
        Bitmap ntfFaceBitmap = null;

        // A null user gives null, and callers show the default icon.
        if (user == null) {
            return ntfFaceBitmap; // Should always be null
        }

        long fbId = user.getFacebookId();
        // -1 means no picture id. That case gets a letter avatar instead.
        if (fbId != -1) {
            ntfFaceBitmap = ServiceLocator.getNetworking().requestPhotoWithOptions(context, fbId, false, true, null);

            try {
                com.meldelix.wfframework.ServiceLocator.getPlayerModel();

                // Renders the fetched picture as an avatar. On OutOfMemoryError the networking
                // cache is cleared and rendering is tried once more. If that also fails, the
                // unrendered picture is returned.
                ntfFaceBitmap = ScoreView.renderUserpicAvatar(context.getResources(), ntfFaceBitmap, null);
            } catch (OutOfMemoryError e) {
                // Clear the cache if we run out of memory
                ServiceLocator.getNetworking().refresh();
                try {
                    com.meldelix.wfframework.ServiceLocator.getPlayerModel();
                    ntfFaceBitmap = ScoreView.renderUserpicAvatar(context.getResources(), ntfFaceBitmap, null);
                } catch (OutOfMemoryError e2) {
                    // If it's still not working, return the unrendered picture.
                }
            }
        } else {
            // For no pic case, construct a facebook-pic of a letter
            char startChar = user.getPreferredName().trim().charAt(0);
            // An empty or all-blank preferred name makes charAt(0) throw. A first character that
            // is not a letter returns null.
            if (Character.isLetter(startChar)) {
                com.meldelix.wfframework.ServiceLocator.getPlayerModel();

                // The tile is looked up by the character's code. For example, 'A' is looked up as 65.
                Tile tileId = TileTypeList.getTileType((int)startChar);
                ntfFaceBitmap = ScoreView.renderLetterAvatar(context.getResources(), tileId);
            }
        }
        return ntfFaceBitmap;
    }
}
