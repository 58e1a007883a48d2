/*
 * Chat screen fragment that also serves as the adapter's avatar source. loadChat decides per side
 * between a rendered letter avatar and a Facebook photo: offline, both sides get letters; online,
 * your photo is requested, and the opponent gets a photo only when they have a positive Facebook
 * id. Photos returned at once are framed immediately, and the shared avatarLoadListener frames
 * later arrivals on the main thread and rebinds the list. onPause drops both bitmaps, so loadChat
 * must run again before avatars reappear.
 */
package com.meldelix.words_intl.ui.chat;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.meldelix.toybox.facebook2.ImageLoadListener;
import com.meldelix.wfframework.ServiceLocator;
import com.meldelix.wfframework.model.User;
import com.meldelix.wfframework.ui.chat.ChatFragment;
import com.meldelix.wfframework.ui.chat.ChatView;
import com.meldelix.words_intl.ComponentLocator;
import com.meldelix.words_intl.R;
import com.meldelix.words_intl.board.TileTypeList;
import com.meldelix.words_intl.suggestions.ScoreView;

public class WordsChatFragment extends ChatFragment implements ChatAvatarSource
{
    /**
     * Yields null whenever the chat view is not a WordsChatView.
     */
    @Override
    public View getView()
    {
        ChatView view = getChatView();
        return view instanceof WordsChatView ? (WordsChatView) view : null;
    }
    
    /**
     * Bitmaps the adapter reads through getYourAvatar and getTheirAvatar; they are written by
     * loadChat and the load listener and cleared in onPause.
     */
    Bitmap yourAvatar, theirAvatar;
    /**
     * Connectivity at the last loadChat; drives isYourAvatarEnabled.
     */
    private boolean avatarsEnabled;
    /**
     * True when the cached opponent has a positive Facebook id; drives isTheirAvatarEnabled
     * regardless of connectivity.
     */
    private boolean hasTheirAvatar;
    
    public WordsChatFragment()
    {
        
    }
    
    /**
     * Looks up the cached user by getTimestamp(). Friends are shown by full name and others by
     * first name; an uncached user gives an empty string.
     */
    @Override
    public final String getSenderName()
    {
        User user = ServiceLocator.getMainModel().getCachedUser(getTimestamp());
        String result = "";

        if (user != null)
        {
            String name = user.getFirstName();
            if (ComponentLocator.getRegistry().isFriend(user))
                name = user.getName();

            result = getFormattedString(R.string.txt_chat_status, new Object[]{name});
        }

        return result;
    }
    
    @Override
    protected final boolean shouldShowSenderName()
    {
        return false;
    }
    
    @Override
    protected final boolean shouldShowDates()
    {
        return true;
    }
    
    @Override
    public final void loadChat()
    {
        super.loadChat();
        
        // Avatars come from the cache first; the listener updates them once they are loaded.
        
        if (getGameId() == -1 || getTimestamp() == -1)
            return;
        
        avatarsEnabled = com.meldelix.toybox.ServiceLocator.getNetworking().isConnected();
        User them = ServiceLocator.getMainModel().getCachedUser(getTimestamp());
        // A missing cached user counts as id 0, so id 0 gives hasTheirAvatar false and a letter
        // avatar.
        long theirFacebookId = them != null ? them.getFacebookId() : 0;
        hasTheirAvatar = theirFacebookId > 0;
        
        if (avatarsEnabled)
        {
            if (!hasTheirAvatar)
            {
                theirAvatar = null;
                ServiceLocator.getPlayerModel();
                // The letter comes from the first character of the game name, which must therefore
                // be non-empty.
                theirAvatar = ScoreView.renderLetterAvatar(getResources(), TileTypeList.getTileTypeForLetter(getGameName().charAt(0)));
            }
            else
            {
                // A non-null result is framed now; a null result leaves theirAvatar as it was
                // until the listener delivers the photo.
                Bitmap tempBitmap = com.meldelix.toybox.ServiceLocator.getNetworking().requestPhotoWithOptions(getActivity(), theirFacebookId, false, false, avatarLoadListener);
                if (tempBitmap != null)
                {
                    // Clearing first means this field no longer holds the old bitmap while the
                    // framed copy is rendered.
                    theirAvatar = null;

                    // On running out of memory while framing, this refreshes networking and
                    // retries once; on a second failure it keeps the unframed photo.
                    try
                    {
                        theirAvatar = toFramedBitmap(tempBitmap);
                    }
                    catch (OutOfMemoryError e)
                    {
                        com.meldelix.toybox.ServiceLocator.getNetworking().refresh();
                        try
                        {
                            theirAvatar = toFramedBitmap(tempBitmap);
                        }
                        catch (OutOfMemoryError ne)
                        {
                            theirAvatar = tempBitmap;
                        }
                    }
                }
            }
    
            // Your photo is requested whenever you are online, independent of the opponent branch;
            // the same listener handles both responses.
            long id = ServiceLocator.getMainModel().getCurrentUser().getFacebookId();
            Bitmap ownFacebookAvatar = com.meldelix.toybox.ServiceLocator.getNetworking().requestPhotoWithOptions(getActivity(), id, false, false, avatarLoadListener);
            if (ownFacebookAvatar != null)
            {
                yourAvatar = null;
                
                try
                {
                    yourAvatar = toFramedBitmap(ownFacebookAvatar);
                }
                catch (OutOfMemoryError e)
                {
                    com.meldelix.toybox.ServiceLocator.getNetworking().refresh();
                    try
                    {
                        yourAvatar = toFramedBitmap(ownFacebookAvatar);
                    }
                    catch (OutOfMemoryError ne)
                    {
                        yourAvatar = ownFacebookAvatar;
                    }
                }
            }
        }
        else
        {
            // Offline, both sides get letter avatars, yours from the first letter of your
            // preferred name.
            yourAvatar = null;
            theirAvatar = null;
            ServiceLocator.getPlayerModel();
            yourAvatar = ScoreView.renderLetterAvatar(getResources(), TileTypeList.getTileTypeForLetter(ServiceLocator.getMainModel().getCurrentUser().getPreferredName().charAt(0)));
            ServiceLocator.getPlayerModel();
            theirAvatar = ScoreView.renderLetterAvatar(getResources(), TileTypeList.getTileTypeForLetter(getGameName().charAt(0)));
        }
    }
    
    /**
     * Work is posted to the main looper so the field writes and the adapter refresh happen on the
     * UI thread.
     */
    private ImageLoadListener avatarLoadListener = new ImageLoadListener()
    {
        @Override
        public final void onImageStart(long id)
        {
            
        }
        
        @Override
        public final void onImageLoaded(final long userId, final Bitmap bitmap)
        {
            new Handler(Looper.getMainLooper()).post(new Runnable()
            {
                @Override
                public final void run()
                {
                    // A detached fragment has no activity to render with, so a late photo is
                    // ignored.
                    if (getActivity() == null)
                        return;
                    ServiceLocator.getMainModel().getCurrentUser();
                    ServiceLocator.getPlayerModel();
                    // Any id other than your own Facebook id is treated as the opponent's.
                    if (userId == ServiceLocator.getMainModel().getCurrentUser().getFacebookId())
                    {
                        yourAvatar = null;
                        try
                        {
                            yourAvatar = ScoreView.renderUserpicAvatar(getActivity().getResources(), bitmap, null);
                        }
                        catch (OutOfMemoryError e)
                        {
                            com.meldelix.toybox.ServiceLocator.getNetworking().refresh();
                            try
                            {
                                yourAvatar = ScoreView.renderUserpicAvatar(getActivity().getResources(), bitmap, null);
                            }
                            catch (OutOfMemoryError ne)
                            {
                                yourAvatar = bitmap;
                            }
                        }
                    }
                    else
                    {
                        theirAvatar = null;
                        try
                        {
                            theirAvatar = ScoreView.renderUserpicAvatar(getActivity().getResources(), bitmap, null);
                        }
                        catch (OutOfMemoryError e)
                        {
                            com.meldelix.toybox.ServiceLocator.getNetworking().refresh();
                            try
                            {
                                theirAvatar = ScoreView.renderUserpicAvatar(getActivity().getResources(), bitmap, null);
                            }
                            catch (OutOfMemoryError ne)
                            {
                                theirAvatar = bitmap;
                            }
                        }
                    }
                    
                    // Rebinding every row makes bindText read the new bitmaps.
                    chatView.getChatAdapter().notifyDataSetChanged();
                }
            });
        }
    };
    
    @Override
    public final Bitmap getYourAvatar()
    {
        return yourAvatar;
    }
    
    @Override
    public final Bitmap getTheirAvatar()
    {
        return theirAvatar;
    }
    
    /**
     * Releasing both bitmaps here means the adapter sees null avatars until the next loadChat or
     * listener call.
     */
    @Override
    public void onPause()
    {
        super.onPause();
        
        yourAvatar = null;
        theirAvatar = null;
    }
    
    /**
     * Uses the same rendering as the listener and needs the fragment attached, since it reads
     * resources through getActivity().
     */
    private Bitmap toFramedBitmap(Bitmap bitmap)
    {
        ServiceLocator.getPlayerModel();
        return ScoreView.renderUserpicAvatar(getActivity().getResources(), bitmap, null);
    }
    
    @Override
    public final boolean isYourAvatarEnabled()
    {
        return avatarsEnabled;
    }
    
    @Override
    public final boolean isTheirAvatarEnabled()
    {
        return hasTheirAvatar;
    }
}
