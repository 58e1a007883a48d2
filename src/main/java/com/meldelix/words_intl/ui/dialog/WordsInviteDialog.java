/*
 * A dialog fragment that asks the user to accept or decline a game invite from the opponent given
 * by id. onCreateDialog sorts the invite into user search, Facebook friend or someone new, and
 * that type chooses the avatar, title, message, trait line and tooltip. flowSource and
 * flowTargetId are set once while the dialog is built, and they tag every analytics event: open,
 * accept, decline and cancel. The listener is the host activity when it implements
 * InviteDialogListener; it is bound in onAttach and cleared in onDetach. A Facebook photo can
 * arrive later through bitmapCallback, which redraws the icon on the main thread.
 */
package com.meldelix.words_intl.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldelix.toybox.ServiceLocator;
import com.meldelix.toybox.facebook.FacebookFriend;
import com.meldelix.toybox.facebook.UserInfo;
import com.meldelix.toybox.facebook2.ImageLoadListener;
import com.meldelix.toybox.utils.BitmapUtils;
import com.meldelix.wfframework.AppImages;
import com.meldelix.wfframework.TextStyle;
import com.meldelix.wfframework.model.User;
import com.meldelix.wfframework.ui.dialog.WFDialogFragment;
import com.meldelix.wfframework.ui.general.UiHelper;
import com.meldelix.words_intl.ComponentLocator;
import com.meldelix.words_intl.R;
import com.meldelix.words_intl.board.TileTypeList;
import com.meldelix.words_intl.data2.FriendSuggestion;
import com.meldelix.words_intl.suggestions.ScoreView;
import com.meldelix.words_intl.suggestions.WordsAppConfig;

public class WordsInviteDialog extends WFDialogFragment {

    // kinds of invite the dialog can show
    private static final int INVITE_USER_SEARCH = 0;
    private static final int INVITE_FACEBOOK_FRIEND = 1;
    private static final int INVITE_SOMEONE_NEW = 2;

    private TextView titleText;
    private TextView messageText;
    private TextView traitText;
    private View tooltipView;
    /**
     * This field is package-visible because the runnable inside bitmapCallback reads it.
     */
    ImageView iconView;
    private Button cancelButton;
    private Button okButton;
    /**
     * This is null when the host activity does not implement InviteDialogListener, so every caller
     * checks it first.
     */
    InviteDialogListener listener;
    private long opponentId;

    /**
     * These two values are set in onCreateDialog and reused by the button handlers and onCancel,
     * so all events from one dialog share the same origin tags.
     */
    String flowSource;
    String flowTargetId;

    /**
     * It defaults to false, so the key listener consumes the back key.
     */
    boolean backAllowed;
    
    /**
     * Create an instance of the dialog fragment, passing in the dialog
     * id and the opponent's id.
     * @param dialogId
     * @param opponentId
     * @return DialogFragment
     */
    public static WordsInviteDialog newInstance(int dialogId, long opponentId) {
        
        WordsInviteDialog newDialog = new WordsInviteDialog();
        
        // Supply the dialogId, as well as the opponent id to the Bundle.
        Bundle args = new Bundle();
        // Values stored in the arguments Bundle survive the system recreating the fragment.
        // onCreateDialog reads them back under these same keys.
        args.putInt("dialog_id", dialogId);
        args.putLong("opponent_id", opponentId);
        newDialog.setArguments(args);
        
        return newDialog;
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Activity activity = this.getActivity();
        LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
           
        View view = inflater.inflate(R.layout.wwf_invite_dialog_fragment, null);
        // getArguments must be non-null here, so the dialog has to be created through newInstance.
        setDialogId(getArguments().getInt("dialog_id"));
        opponentId = getArguments().getLong("opponent_id");
        User user = com.meldelix.wfframework.ServiceLocator.getMainModel().getGame(opponentId);
        UserInfo userInfo = ServiceLocator.getNetworking().getUser();
        // The type stays at user search when there is no logged-in UserInfo or when the opponent's
        // Facebook id is not positive.
        int inviteType = INVITE_USER_SEARCH;

        // a known photo means the opponent is a facebook friend
        if (userInfo != null) {
            if (user.getFacebookId() > 0) {
                if (userInfo.findPhoto(user.getFacebookId()) != null) {
                    inviteType = INVITE_FACEBOOK_FRIEND;
                } else {
                    inviteType = INVITE_SOMEONE_NEW;
                }
            }
        }


        View wrapperView = view.findViewById(R.id.dialog_wrapper_background);
        UiHelper.setBackgroundFromResource(getActivity().getApplicationContext(), wrapperView, AppImages.DialogBackground);

        this.titleText = (TextView)view.findViewById(R.id.text_title);
        this.messageText = (TextView)view.findViewById(R.id.text_message);
        this.traitText = (TextView)view.findViewById(R.id.text_trait);
        this.tooltipView = view.findViewById(R.id.tooltip_find_someone_new_invite);
        this.iconView = (ImageView)view.findViewById(R.id.icon);
          
        this.cancelButton = (Button)view.findViewById(R.id.button_cancel);
        this.okButton = (Button)view.findViewById(R.id.button_ok);

        final Dialog alertDialog = new Dialog(getActivity(),R.style.wffwk_alert_dialog_theme);
        alertDialog.setContentView(view);
        alertDialog.setCancelable(false);
        alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            
            @Override
            public boolean onKey(DialogInterface dialog,  int keyCode, KeyEvent event) {
                // Returning true from onKey consumes the key, so the dialog's own handling of it
                // does not run.
                boolean eatKey = false;
                // search is always consumed
                if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                    eatKey = true;
                }
                        
                // back is consumed unless it is allowed
                if (keyCode == KeyEvent.KEYCODE_BACK && !backAllowed) {                      
                    return true;
                }
                return eatKey;
            }
        });

        // log that we opened
        flowSource = "facebook";
        // The default tags cover both friend and user-search invites; only a someone-new invite
        // refines them.
        flowTargetId = null;
        if (inviteType == INVITE_SOMEONE_NEW) {
            FriendSuggestion payload = ComponentLocator.getManager().findByFbId(user.getFacebookId());        
            // A suggestion whose getSource() is 1 is tagged as mutual friends. Any other source,
            // or no suggestion at all, is tagged gwf. A target id is set only when a suggestion
            // exists.
            if (payload != null && payload.getSource() == 1) {
                flowSource = "find_someone_new_mutualfriends";
            } else {
                flowSource = "find_someone_new_gwf";
            }
            if (payload != null) {
                flowTargetId = payload.getZtrack();
            }
        }
        ServiceLocator.getAnalytics().countEvent("flows", "game_accept_flow", "open", flowSource, flowTargetId, null, null);
        
        // We will either display the friend or non-friend view depending upon the invite type
        if (inviteType == INVITE_FACEBOOK_FRIEND ||
            (inviteType == INVITE_SOMEONE_NEW && WordsAppConfig.isFsnMasterForInvites())) {

            boolean forceLoad = false;
            if(ServiceLocator.getEventBus().isEnabled("fb-refresh-friends-on-load")) {
                forceLoad = true;                    
            }
            // A non-null return is drawn right away, and bitmapCallback may still replace it when
            // an image loads later.
            Bitmap pic = ServiceLocator.getNetworking().requestPhotoWithOptions(this.getActivity(), user.getFacebookId(), forceLoad, false, this.bitmapCallback);
            // The shadow background is set whether or not a photo is available yet.
            this.iconView.setBackgroundResource(R.drawable.default_finishedgame_shadow);
            // Set up the user pic and title text now
            if (pic != null) {
                Bitmap overlayedBitmap = overlayBadge(pic, user.getFacebookId());
                this.iconView.setImageBitmap(overlayedBitmap);
            }
                
            UiHelper.applyStyle(this.titleText, TextStyle.DefaultBold);
            this.titleText.setText(this.getString(R.string.txt_invite_title, FacebookFriend.shortenName(user.getFacebookName())));
        }
        else {
            // username based avatar
            // Needs a non-empty preferred name, because only its first character picks the tile
            // type for the letter avatar.
            this.iconView.setImageBitmap(ScoreView.renderLetterAvatar(getResources(),TileTypeList.getTileTypeForLetter(user.getPreferredName().charAt(0))));
                
            UiHelper.applyStyle(this.titleText, TextStyle.DefaultBold);
            this.titleText.setText(this.getString(R.string.txt_invite_title, user.getName()));
        }
        UiHelper.applyStyle(this.messageText, TextStyle.DefaultBold);
        // The message follows the invite type alone, so a someone-new invite keeps its own text
        // even when it is shown with the letter avatar.
        if (inviteType == INVITE_FACEBOOK_FRIEND) {
            this.messageText.setText(this.getString(R.string.txt_invite_description_fb_friend));
        } else if (inviteType == INVITE_SOMEONE_NEW) {
            this.messageText.setText(this.getString(R.string.txt_invite_description_someone_new));
        } else {
            this.messageText.setText(this.getString(R.string.txt_invite_description_user_search));
        }

        if (inviteType == INVITE_SOMEONE_NEW) {

            // The strings are captured as finals so that the click listener below can use them.
            final String title = this.getString(R.string.txt_invite_tool_tip_someone_new_title);
            final String description = this.getString(R.string.txt_invite_tool_tip_someone_new_description);

            // the trait is only shown when the registry is enabled
            if (ComponentLocator.getRegistry().isEnabled() && user.getFacebookBragFeed() != null) {
                this.traitText.setText(user.getFacebookBragFeed());
                UiHelper.applyStyle(this.traitText, TextStyle.DefaultBold);
            }
            else {
                this.traitText.setVisibility(View.GONE);
            }
            
            this.tooltipView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UiHelper.showToolTip(getActivity(), v, title, description, 3);
                }
            });    
        }
        else {
            // Both the trait line and the tooltip exist only for someone-new invites.
            this.traitText.setVisibility(View.GONE);
            this.tooltipView.setVisibility(View.GONE);
        }
           
        UiHelper.setBackgroundFromResource(getActivity(), this.cancelButton, AppImages.CancelButton);
        UiHelper.applyStyle(this.cancelButton, TextStyle.DefaultLight);
        this.cancelButton.setText(this.getString(R.string.btn_decline));
        this.cancelButton.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
               // The decline event is logged before the listener runs and the dialog is dismissed.
               // The accept handler follows the same order.
               ServiceLocator.getAnalytics().countEvent("flows", "game_accept_flow", "confirm_decline", flowSource, flowTargetId, null, null);
               if (listener != null) {
                   listener.onDecline();
               }
               dismissDialog();
            }
        });
        
        UiHelper.setBackgroundFromResource(getActivity(), this.okButton, AppImages.OkButton);
        UiHelper.applyStyle(this.okButton, TextStyle.DefaultBold);
        this.okButton.setText(this.getString(R.string.btn_accept));
        this.okButton.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                ServiceLocator.getAnalytics().countEvent("flows", "game_accept_flow", "confirm_accept", flowSource, flowTargetId, null, null);
                if (listener != null) {
                    listener.onAccept();
                }
                dismissDialog();
            }
        });
        
        return alertDialog;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Use the host activity as listener if it implements the callback interface
        if (activity instanceof InviteDialogListener) {
            // The type check lets any host activity opt in just by implementing the interface.
            listener = (InviteDialogListener) activity;
        }
    }

    @Override
    public void onDetach () {
        super.onDetach();
        // Clearing the listener stops button or cancel callbacks after detach from reaching an
        // activity that is gone.
        listener = null;
    }

    @Override
    public void onCancel (DialogInterface dialog) {
        super.onCancel(dialog);
        // A cancel logs the same confirm_decline event as the decline button and calls onDecline,
        // so the listener treats both the same way.
        ServiceLocator.getAnalytics().countEvent("flows", "game_accept_flow", "confirm_decline", flowSource, flowTargetId, null, null);
        if (listener != null) {
            listener.onDecline();
        }
    }

    private final ImageLoadListener bitmapCallback = new ImageLoadListener() {

        @Override
        public final void onImageLoaded(final long userId, final Bitmap bitmap) {
            // The update is posted to the main looper, so the ImageView is changed only on the UI
            // thread, whatever thread delivered the image.
            Handler handler = new Handler (Looper.getMainLooper());
            Runnable runner = new Runnable() {
                @Override
                public final void run() {
                    // Take care of the friend's pic.
                    if (iconView != null && getActivity() != null) {
                        iconView.setImageBitmap(overlayBadge(bitmap, userId));
                    }
                }
            };
            handler.post(runner);

        }

        @Override
        public final void onImageStart(long userId) {

        }
    };

    /**
     * @param friendPic
     * @param userId
     * @return Bitmap overlayedBitmap after creating rounded icon and adding the user's badge
     */
    private Bitmap overlayBadge(Bitmap friendPic, final long userId) {
        // On OutOfMemoryError the code calls refresh and then retries once. A second failure is
        // swallowed, and the photo is kept unrounded.
        try {
            friendPic = BitmapUtils.createRoundedIcon(friendPic, true);
        } catch (OutOfMemoryError e) {
            ServiceLocator.getNetworking().refresh();
            try {
                friendPic = BitmapUtils.createRoundedIcon(friendPic, true);
            } catch (OutOfMemoryError f) {
            }
        }

        // When no avatar is loaded, the method returns just the rounded photo.
        Bitmap userpic = ComponentLocator.getRegistry().loadAvatar(userId);

        if (userpic != null) {
            Rect dest = new Rect(0, 0, userpic.getWidth(), userpic.getHeight());
            // The badge is a quarter of the photo in each dimension: a 200x200 photo gives a 50x50
            // rectangle, because the left and top edges stay 0.
            dest.right = friendPic.getWidth() >> 2;
            dest.bottom = friendPic.getHeight() >> 2;

            DisplayMetrics metrics = this.getActivity().getApplicationContext().getResources().getDisplayMetrics();
            // 4 dp converted to pixels gives 8 at a density of 2.
            int borderWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) 4.0, metrics);

            // The rectangle moves to the bottom-right corner, inset by the border. For the 200x200
            // example at density 2 it moves by 200-50-8=142, giving 142..192 on both axes.
            dest.offset(friendPic.getWidth() - dest.width() - borderWidth, friendPic.getHeight() - dest.height() - borderWidth);
            try {
                friendPic = BitmapUtils.drawOverlay(friendPic, userpic, dest);
            } catch (OutOfMemoryError e) {
                ServiceLocator.getNetworking().refresh();
                try {
                    friendPic = BitmapUtils.drawOverlay(friendPic, userpic, dest);
                } catch (OutOfMemoryError f) {
                }
            }
            // userpic is recycled once it has been drawn, so this bitmap cannot be drawn again
            // afterwards.
            userpic.recycle();
        }
        return friendPic;
    }
}
