/*
 * Holds one user's server-side record: identity, contact details, progress counters, sync markers,
 * social feed texts and a serialized server dialog. Four constructors chain from short to long,
 * and the shorter ones fill the rest with null, 0, -1 or false; only the longest one sets the
 * Entity primary key. The name getters choose among the networking service's user and friend data,
 * the stored social name and the plain name, depending on whether networking is connected. The
 * server dialog is parsed from JSON on first request and cached, and static methods write fixed
 * flags into the reporter store.
 */
package com.meldelix.wfframework.model;

import android.util.Log;

import com.meldelix.toybox.ServiceLocator;
import com.meldelix.toybox.facebook.FacebookFriend;
import com.meldelix.toybox.facebook.PhotoProvider;
import com.meldelix.toybox.facebook.UserInfo;
import com.meldelix.toybox.utils.Base64;

import java.util.Date;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields are set only by the constructors, with two exceptions: signature, which setSignature and
 * computeSignature replace, and serverDialog, which getServerDialog fills.
 */
public class User extends Entity
{
    /**
     * user id
     */
    private long userId;

    /**
     * email address
     */
    private String email;

    /**
     * name
     */
    private String name;

    /**
     * phone number
     */
    private String phoneNumber;

    /**
     * date the user was created
     */
    private Date createdAt;

    /**
     * last signed EULA date
     */
    private Date lastSignedEulaDate;

    /**
     * signature
     */
    private String signature;

    /**
     * custom data key value pairs
     */
    private Map<String, String> customData;

    /**
     * Total user XP.
     */
    private long xp;

    /**
     * Current level.
     */
    private long level;

    /**
     * Current coin count.
     */
    private long coin;

    /**
     * attribute key value pairs
     */
    private Map<String, String>  extendedData;

    /**
     * recent opponents
     */
    private Map<String, String> recentOpponents;

    /**
     * last synced game date
     */
    private Date lastSyncGameDate;

    /**
     * last synced chat message id
     */
    private long lastChatMessageId;

    /**
     * last synced move id
     */
    private long lastSyncMoveId;

    /**
     * last time a game was active
     */
    private Date lastGameActiveDate;

    /* Facebook stuff */

    /**
     * Facebook user id
     */
    private long facebookId;

    /**
     * Facebook user name
     */
    private String facebookName;

    /**
     * Facebook brag feed
     */
    private String facebookBragFeed;

    /**
     * Facebook request feed
     */
    private String facebookRequestFeed;

    /**
     * Facebook share feed
     */
    private String facebookShareFeed;

    /**
     * Facebook invite feed
     */
    private String facebookInviteFeed;

    /**
     * if the user is new to facebook or not
     */
    private boolean facebookIsNew = true;

    /**
     * Twitter invite text
     */
    private String twitterInviteText;

    /**
     * Twitter invite link
     */
    private String twitterInviteLink;

    /**
     * Twitter brag feed text
     */
    private String twitterBragText;

    /**
     * Twitter brag feed link
     */
    private String twitterBragLink;

    // JSON form of the server dialog; parsed lazily by getServerDialog().
    private String serializedCustomDialog;
    /**
     * Cache for the parsed dialog. It stays null until getServerDialog parses successfully and is
     * never reset once set.
     */
    private PromoCard serverDialog;

    /**
     * Number of active games.
     */
    private int activeGames;

    /**
     * true if preference is set to allow wwf to find someone new.
     */
    private boolean findSomeoneNew;

    /**
     * true if preference is set to allow wwf to show global leaderboard.
     */
    private boolean leaderboardShowMeInGlobal;

    /**
     * reactivation date
     */
    private Date reactivationDate;

    /**
     * Set only by the 22-argument constructor; the 34-argument constructor leaves it null.
     */
    private Map<String, Object> extraData;

    /**
     * Tag for the log line written when the dialog JSON fails to parse.
     */
    private static final String logTag = User.class.getName();

    /**
     * Takes no primary key, so Entity is set up by its no-argument constructor. Signature, custom
     * and extended data, opponents, xp, level, coin and the sync markers keep their Java defaults
     * (null or 0), while facebookIsNew keeps its initializer value true.
     */
    public User(
        long userId,
        String emailAddress,
        String name,
        String phoneNumber,
        Date createdAt,
        Map<String, Object> extraData,
        Date lastActiveDate,
        long facebookId,
        String facebookName,
        String facebookBragFeed,
        String facebookRequestFeed,
        String facebookShareFeed,
        String facebookInviteFeed,
        String twitterInviteText,
        String twitterInviteLink,
        String twitterBragText,
        String twitterBragLink,
        String serializedCustomDialog,
        int activeGames,
        boolean findSomeoneNew,
        boolean leaderboardShowMeInGlobal,
        Date reactivationDate)
    {
        this.userId = userId;
        this.email = emailAddress;
        this.name = name;
        this.phoneNumber = phoneNumber;
        this.createdAt = createdAt;
        this.lastSignedEulaDate = null;
        this.extraData = extraData;
        this.lastGameActiveDate = lastActiveDate;

        this.facebookId = facebookId;
        this.facebookName = facebookName;
        this.facebookBragFeed = facebookBragFeed;
        this.facebookRequestFeed = facebookRequestFeed;
        this.facebookShareFeed = facebookShareFeed;
        this.facebookInviteFeed = facebookInviteFeed;
        this.twitterInviteText = twitterInviteText;
        this.twitterInviteLink = twitterInviteLink;
        this.twitterBragText = twitterBragText;
        this.twitterBragLink = twitterBragLink;
        this.serializedCustomDialog = serializedCustomDialog;
        this.activeGames = activeGames;
        this.findSomeoneNew = findSomeoneNew;
        this.leaderboardShowMeInGlobal = leaderboardShowMeInGlobal;
        this.reactivationDate = reactivationDate;
    }

    /**
     * Create a user object with all Possible parameters.
     */
    public User(
        int primaryKey,
        long userId,
        String emailAddress,
        String name,
        String phoneNumber,
        String signature,
        Date createdAt,
        Date lastSignedEulaDate,
        long points,
        long level,
        long coin,
        Map<String, String>  extendedData,
        Map<String, String> recentOpponents,
        Date lastSyncGameDate,
        long lastChatMessageId,
        long lastSyncMoveId,
        Date lastActiveDate,
        long facebookId,
        String facebookName,
        String facebookBragFeed,
        String facebookRequestFeed,
        String facebookShareFeed,
        String facebookInviteFeed,
        boolean facebookIsNew,
        String twitterInviteText,
        String twitterInviteLink,
        String twitterBragText,
        String twitterBragLink,
        Map<String, String>  customData,
        String serializedCustomDialog,
        int activeGames,
        boolean findSomeoneNew,
        boolean leaderboardShowMeInGlobal,
        Date reactivationDate
    )
    {
        // Passes the primary key to Entity. extraData is not a parameter here, so it stays null
        // for users built this way.
        super(primaryKey);

        this.userId = userId;
        this.email = emailAddress;
        this.name = name;
        this.phoneNumber = phoneNumber;
        this.createdAt = createdAt;
        this.lastSignedEulaDate = lastSignedEulaDate;
        this.signature = signature;
        this.customData = customData;
        this.xp = points;
        this.level = level;
        this.coin = coin;
        this.extendedData = extendedData;
        this.recentOpponents = recentOpponents;
        this.lastSyncGameDate = lastSyncGameDate;
        this.lastChatMessageId = lastChatMessageId;
        this.lastSyncMoveId = lastSyncMoveId;
        this.lastGameActiveDate = lastActiveDate;

        this.facebookId = facebookId;
        this.facebookName = facebookName;
        this.facebookBragFeed = facebookBragFeed;
        this.facebookRequestFeed = facebookRequestFeed;
        this.facebookShareFeed = facebookShareFeed;
        this.facebookInviteFeed = facebookInviteFeed;
        this.facebookIsNew = facebookIsNew;
        this.twitterInviteText = twitterInviteText;
        this.twitterInviteLink = twitterInviteLink;
        this.twitterBragText = twitterBragText;
        this.twitterBragLink = twitterBragLink;
        this.serializedCustomDialog = serializedCustomDialog;
        this.activeGames = activeGames;
        this.findSomeoneNew = findSomeoneNew;
        this.leaderboardShowMeInGlobal = leaderboardShowMeInGlobal;
        this.reactivationDate = reactivationDate;
    }

    /**
     * Create a user object with a standard, simple set of parameters.
     */
    public User(
        long userId,
        String name,
        long facebookId,
        String facebookName,
        String facebookBragFeed,
        String facebookRequestFeed)
    {
        // Fills the 22-argument form. Email, phone, created date, extra data, last active date,
        // share and invite feeds, the four twitter texts, the dialog and the reactivation date are
        // null; activeGames is -1 and both preference flags are false.
        this(
            userId, null, name, null, null,
            null, null, facebookId, facebookName,
            facebookBragFeed, facebookRequestFeed,
            null, null,
            null, null,
            null, null,
            null,
            -1, false, false, null);
    }

    /**
     * Create a user object with a standard, simple set of parameters.
     */
    public User(
        long userId,
        String name)
    {
        // Adds facebookId 0 and null brag and request feeds before delegating to the six-argument
        // form.
        this(
            userId, name, 0, null, null,
            null);
    }

    /**
     * @return the id
     */
    public final long getId()
    {
        // Returns userId, the same value getUserId returns.
        return this.userId;
    }

    /**
     * @return the email address
     */
    public final String getEmail()
    {
        return this.email;
    }

    /**
     * @return the name
     */
    public final String getName()
    {
        return this.name;
    }

    /**
     * @return the facebook name
     */
    public final String getFacebookName()
    {
        return this.facebookName;
    }

    public final String getFacebookBragFeed()
    {
        return this.facebookBragFeed;
    }

    public final String getFacebookRequestFeed()
    {
        return this.facebookRequestFeed;
    }

    public final boolean isFindSomeoneNew()
    {
        return findSomeoneNew;
    }

    public final boolean isLeaderboardShowMeInGlobal()
    {
        return this.leaderboardShowMeInGlobal;
    }

    /**
     * Only while networking is connected, it tries three sources in order. First, the provider's
     * own short name when this is the current user. Second, the short name of the friend whose id
     * matches facebookId. Third, the stored facebookName in full. When not connected, or when all
     * three give nothing, the plain name is shortened by FacebookFriend.shortenName.
     */
    public final String getDisplayName()
    {
        // This is the toybox ServiceLocator, unlike the fully qualified wfframework ServiceLocator
        // used just below for the main model.
        PhotoProvider photoProvider = ServiceLocator.getNetworking();
        if (photoProvider.isConnected()) {
            User shortNameCurrentUser = com.meldelix.wfframework.ServiceLocator.getMainModel().getCurrentUser();
            // Compares by userId, not by reference, so a separate User object for the same account
            // still counts as the current user.
            if (shortNameCurrentUser != null && shortNameCurrentUser.userId == this.userId) {
                UserInfo currentUser = photoProvider.getUser();
                if (currentUser != null) {
                    return currentUser.getShortName();
                }
            }

            UserInfo currentUserInfo = photoProvider.getUser();
            if (currentUserInfo != null) {
                // Looks this user's facebookId up among the provider user's friends; a user built
                // with facebookId 0 still goes through this lookup.
                FacebookFriend friendData = currentUserInfo.findPhoto(this.facebookId);
                if (friendData != null) {
                    return friendData.getShortName();
                }
            }

            // An empty facebookName counts as missing and falls through to the shortened plain
            // name.
            if (this.facebookName != null && this.facebookName.length() > 0) {
                // Don't shorten the Facebook name
                return this.facebookName;
            }
        }
        return FacebookFriend.shortenName(this.name);
    }

    public final String getFirstName()
    {
        // Takes the text before the first space of the trimmed display name: "Ann Lee" gives
        // "Ann", and "Ann" stays "Ann". Trimming first keeps a leading space from producing an
        // empty first name.
        String friendName = this.getDisplayName().trim();
        int spaceIndex = friendName.indexOf(" ");
        return (spaceIndex != -1)
            ? friendName.substring(0, spaceIndex)
            : friendName;
    }

    /*
     * Get the preferred name for this user.  Usually this is the name associated with the user's
     * Facebook account.
     *
     */
    public final String getPreferredName()
    {
        // Unlike getDisplayName, this never shortens and never consults the friend list. A
        // non-empty facebookName wins only while connected; otherwise the stored name is returned
        // as is, which may be null.
        PhotoProvider photoProvider = ServiceLocator.getNetworking();
        if (photoProvider.isConnected()) {
            if (this.facebookName != null && this.facebookName.length() > 0) {
                return this.facebookName;
            }
        }
        return this.name;
    }

    /**
     * @return the created at date
     */
    public final Date getCreatedAt()
    {
        return this.createdAt;
    }

    /**
     * @return the phone number
     */
    public final String getPhoneNumber()
    {
        return this.phoneNumber;
    }

    /**
     * @return the last signed eula date
     */
    public final Date getLastSignedEulaDate()
    {
        return this.lastSignedEulaDate;
    }

    /**
     * @return the signature
     */
    public final String getSignature()
    {
        return this.signature;
    }

     /**
     * @return the custom data
     */
    public final Map<String, String> getCustomData()
    {
        // Returns the stored map itself, the same reference the constructor received, so changes
        // the caller makes show up in this User.
        return this.customData;
    }

    /**
     * @return the last chat message id
     */
    public final long getLastChatMessageId()
    {
        return this.lastChatMessageId;
    }

    /**
     * @return the last sync game date
     */
    public final Date getLastSyncGameDate()
    {
        return this.lastSyncGameDate;
    }

    /**
     * @return the last sync move id
     */
    public final long getLastSyncMoveId()
    {
        return this.lastSyncMoveId;
    }

    /**
     * @return the xp
     */
    public final long getXp()
    {
        return this.xp;
    }

    /**
     * @return the level
     */
    public final long getLevel()
    {
        return this.level;
    }

    public final long getCoin()
    {
        return this.coin;
    }

    /**
     * @return the extended data
     */
    public final Map<String, String> getExtendedData()
    {
        return this.extendedData;
    }

    /**
     * @return the recent opponents
     */
    public final Map<String, String> getRecentOpponents()
    {
        return this.recentOpponents;
    }

    /**
     * @return the last game active date
     */
    public final Date getLastGameActiveDate()
    {
        return this.lastGameActiveDate;
    }

    /**
     * @return the facebook id
     */
    public final long getFacebookId()
    {
        return this.facebookId;
    }

    /**
     * @return the extra data
     */
    public final Map<String, Object> getExtraData()
    {
        return this.extraData;
    }

    public final String getFacebookShareFeed()
    {
        return this.facebookShareFeed;
    }

    public final String getFacebookInviteFeed()
    {
        return this.facebookInviteFeed;
    }

    public final boolean isFacebookNew()
    {
        return this.facebookIsNew;
    }

    public final String getTwitterInviteText()
    {
        return this.twitterInviteText;
    }

    public final String getTwitterInviteLink()
    {
        return this.twitterInviteLink;
    }

    public final String getTwitterBragText()
    {
        return this.twitterBragText;
    }

    public final String getTwitterBragLink()
    {
        return this.twitterBragLink;
    }

    /**
     * @return the reactivation date
     */
    public final Date getReactivationDate()
    {
        return this.reactivationDate;
    }

    public static boolean isTwitterAuthEnabled()
    {
        // Always false. Nothing in this class reads the TwitterAuthentication flag that
        // clearTwitterAuthentication writes.
        return false;
    }

    public static void clearTwitterAuthentication()
    {
        // The key is fixed rather than per user, so the written false applies to whatever reads
        // that flag, whichever User is involved.
        ServiceLocator.getReporter().putBoolean("TwitterAuthentication", false);
    }

    public final long getUserId()
    {
        return this.userId;
    }

    public final String getSerializedCustomDialog()
    {
        return this.serializedCustomDialog;
    }

    public final PromoCard getServerDialog()
    {
        // Parses only while no dialog is cached and JSON text is present. A JSONException leaves
        // the cache null, so the next call tries again, and the same happens if parseSchedule
        // returns null. With no JSON text the result is simply null.
        if (this.serverDialog == null && this.serializedCustomDialog != null)
        {
            try
            {
                // Parsing is handed to the connection manager from the wfframework ServiceLocator;
                // this class only builds the JSONObject.
                this.serverDialog = com.meldelix.wfframework.ServiceLocator.getConnectionManager().parseSchedule(
                    new JSONObject(serializedCustomDialog));
            }
            catch (JSONException e)
            {
                // The exception is logged and swallowed, so the caller sees null, just as for a
                // user with no dialog.
                Log.e(User.logTag, "Failed to create JSON Object from serialized server dialog", e);
            }
        }
        return this.serverDialog;
    }

    /**
     * True only when a dialog parses and the shared CustomDialog flag, which defaults to true, is
     * still set. clearCustomDialog stores false under that single key, which makes the result
     * false for every User.
     */
    public final boolean isCustomDialogEnabled()
    {
        if (this.getServerDialog() == null)
        {
            return false;
        }
        return ServiceLocator.getReporter().getBoolean("CustomDialog", true);
    }

    public static void clearCustomDialog()
    {
        ServiceLocator.getReporter().putBoolean("CustomDialog", false);
    }

    /**
     * @return the number of active games
     */
    public final int getActiveGames()
    {
        return this.activeGames;
    }

    public final void setSignature(String signature)
    {
        this.signature = signature;
    }

    /**
     * The signature is Base64.encode of the lowercased salt, a colon and the value; salt "AbC"
     * with value "42" encodes "abc:42". The salt must be non-null. getBytes uses the platform
     * default charset, so non-ASCII input depends on it.
     */
    public final void computeSignature(String salt, String value)
    {
        String str = Base64.encode((salt.toLowerCase() + ":" + value).getBytes());
        this.signature = str;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    public String toString()
    {
        // Writes one "Label = value" line per field, printing null fields as "null". Signature,
        // the brag and request feeds, extraData and the parsed dialog are left out, while email
        // and phone number are included.
        StringBuilder s = new StringBuilder();
        s.append("USER\n");
        s.append("PK = ").append(this.getPrimaryKey()).append("\n");
        s.append("ID = ").append(this.userId).append("\n");
        s.append("Created At = ").append(this.createdAt).append("\n");
        s.append("Email Address = ").append(this.email).append("\n");
        s.append("Name = ").append(this.name).append("\n");
        s.append("Phone Number = ").append(this.phoneNumber).append("\n");
        s.append("Last Signed Eula Date = ").append(this.lastSignedEulaDate).append("\n");
        s.append("Custom Data = ").append(this.customData).append("\n");
        s.append("Xp = ").append(this.xp).append("\n");
        s.append("Level = ").append(this.level).append("\n");
        s.append("Coin = ").append(this.coin).append("\n");
        s.append("ExtendedData = ").append(this.extendedData).append("\n");
        s.append("RecentOpponents = ").append(this.recentOpponents).append("\n");
        s.append("LastSyncGameDate = ").append(this.lastSyncGameDate).append("\n");
        s.append("LastChatMessageId = ").append(this.lastChatMessageId).append("\n");
        s.append("LastSyncMoveId = ").append(this.lastSyncMoveId).append("\n");
        s.append("Last Game Active Date = ").append(this.lastGameActiveDate).append("\n");
        s.append("facebookId = ").append(this.facebookId).append("\n");
        s.append("facebookName = ").append(this.facebookName).append("\n");
        s.append("facebookShareFeed = ").append(this.facebookShareFeed).append("\n");
        s.append("facebookInviteFeed = ").append(this.facebookInviteFeed).append("\n");
        s.append("facebookIsNew = ").append(Boolean.toString(this.facebookIsNew)).append("\n");
        s.append("twitterInviteText = ").append(this.twitterInviteText).append("\n");
        s.append("twitterInviteLink = ").append(this.twitterInviteLink).append("\n");
        s.append("twitterBragText = ").append(this.twitterBragText).append("\n");
        s.append("twitterBragLink = ").append(this.twitterBragLink).append("\n");
        s.append("serializedCustomDialog = ").append(this.serializedCustomDialog).append("\n");
        s.append("Active Games = ").append(this.activeGames).append("\n");
        s.append("FindSomeoneNew = ").append(findSomeoneNew).append("\n");
        s.append("Leaderboard show me in globaL = ").append(this.leaderboardShowMeInGlobal).append('\n');
        s.append("ReactivationDate = ").append(this.reactivationDate).append("\n");
        return s.toString();
    }
}
