/*
 * Shows a player's avatar: a rounded or square photo when one can be fetched, otherwise a letter
 * tile with the player's letter and score. The constructor fixes size, corners, border and
 * placeholder from XML attributes and inflates the matching layout. A caller then binds a player
 * and calls loadImage. loadImage takes the photo path only when the network is connected and the
 * id belongs to the FacebookManager's own user or to a friend found by findPhoto, and it reads an
 * optional BitmapCache first. Photos that arrive later come through onImageLoaded, which checks
 * the id before showing and caching them.
 */
package com.meldelix.wfframework.ui.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldelix.toybox.ServiceLocator;
import com.meldelix.toybox.facebook.FacebookFriend;
import com.meldelix.toybox.facebook.FacebookManager;
import com.meldelix.toybox.facebook2.ImageLoadListener;
import com.meldelix.toybox.utils.BitmapUtils;
import com.meldelix.wfframework.Dimensions;
import com.meldelix.wfframework.ImageConstants;
import com.meldelix.wfframework.LayoutIds;
import com.meldelix.wfframework.StyleableAttributes;
import com.meldelix.wfframework.ViewIds;
import com.meldelix.wfframework.model.User;
import com.meldelix.wfframework.tiles.Tile;
import com.meldelix.wfframework.ui.general.UiHelper;

/**
 * Shows a player's profile image, or a letter tile when no image is
 * available. Loaded images can be kept in a Bitmap Cache.
 */
public class PlayerImageView extends RelativeLayout implements ImageLoadListener {

    /**
     * Bound to the main looper, so the photo update in loadImage is posted to the UI thread
     * whichever thread calls it.
     */
    private final Handler handler;
    private User user;
    private FacebookFriend friend;
    /**
     * loadImage needs at least one of these three. For photo lookups user is preferred over
     * friend, and player is used only for the letter tile.
     */
    private Tile player;

    ImageView avatarView;
    TextView nameView;
    TextView levelView;
    private ProgressBar progressBar;

    private BitmapCache imageCache;

    /**
     * These defaults apply when the view is built without XML attributes.
     */
    private ImageSize imageSize = ImageSize.MEDIUM;
    private int imageResId = ImageConstants.default_player_image;
    private int borderRes;
    private boolean roundCorners = true;
    private boolean largeBorder = false;
    private boolean showName = true;
    private Bitmap placeholderBitmap;

    public PlayerImageView(Context context) {
        this(context, null);
    }

    public PlayerImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.handler = new Handler(Looper.getMainLooper());

        if (attrs != null) {
            TypedArray ta = getContext().obtainStyledAttributes(attrs, StyleableAttributes.PlayerImageView, 0, 0);

            // Attribute index 0 picks the size. Values 1, 2 and 3 map to SMALL, MEDIUM and LARGE,
            // a missing value defaults to 2, and any other number falls back to MEDIUM.
            switch (ta.getInt(0, 2)) {                
                case 1://SMALL
                    imageSize = ImageSize.SMALL;
                    break;
                case 2://MEDIUM
                    imageSize = ImageSize.MEDIUM;
                    break;
                case 3://LARGE
                    imageSize = ImageSize.LARGE;
                    break;
                default://MEDIUM
                    imageSize = ImageSize.MEDIUM;
            }

            imageResId = ta.getResourceId(3, ImageConstants.default_player_image);
            roundCorners = ta.getBoolean(1, true);
            showName = ta.getBoolean(5, true);
            largeBorder = ta.getBoolean(2, false);
        }

        // Clears any children first, so only the layout for the chosen size is inflated into this
        // view.
        removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());

        int layoutId;
        switch (imageSize) {
        case LARGE:
            layoutId = LayoutIds.player_image_large;
            break;
        case SMALL:
            layoutId = LayoutIds.player_image_small;
            break;
        case MEDIUM:
        default:
            layoutId = LayoutIds.player_image_medium;
            break;
        }
        inflater.inflate(layoutId, this);        

        // Every size layout must define these four ids; nameView and levelView are used just below
        // without null checks.
        avatarView = (ImageView) findViewById(ViewIds.player_image);
        nameView = (TextView) findViewById(ViewIds.player_name);
        levelView = (TextView) findViewById(ViewIds.player_level);
        progressBar = (ProgressBar) findViewById(ViewIds.player_progress); 
        

        Typeface tf = UiHelper.getTypeface();
        nameView.setTypeface(tf);
        levelView.setTypeface(tf);

        // largeBorder only matters with rounded corners; square corners always use the square
        // frame.
        if (roundCorners) {
            this.borderRes = largeBorder ? ImageConstants.player_frame_rounded_large : ImageConstants.player_frame_rounded;
        } else {
            this.borderRes = ImageConstants.player_frame_square;
        }

        avatarView.setBackgroundResource(borderRes);

        // Built once here from imageResId, which must be a bitmap drawable for the cast to work.
        // It is shown when a photo request returns nothing.
        placeholderBitmap = BitmapUtils.createRoundedIcon(
                ((BitmapDrawable) getContext().getResources().getDrawable(imageResId)).getBitmap(), roundCorners);

        // Only square frames change padding. The name and level text get top and right padding for
        // each size, except the MEDIUM name, which gets top padding only. Rounded frames keep the
        // layout's own padding.
        switch (imageSize) {
        
        case LARGE:             
            if (!roundCorners) {
                int padding_top = (int) getResources().getDimension(Dimensions.player_name_padding_top_large);
                int padding_right = (int) getResources().getDimension(Dimensions.player_name_padding_right_large);
                nameView.setPadding(0, padding_top, padding_right, 0);
                padding_top = (int) getResources().getDimension(Dimensions.player_level_padding_top_large);
                padding_right = (int) getResources().getDimension(Dimensions.player_level_padding_right_large);
                levelView.setPadding(0, padding_top, padding_right, 0);
            }
            break;
        case MEDIUM:
            
            if (!roundCorners) {
                int padding_top = (int) getResources().getDimension(Dimensions.player_name_padding_top_medium);
                nameView.setPadding(0, padding_top, 0, 0);
                padding_top = (int) getResources().getDimension(Dimensions.player_level_padding_top_medium);
                int padding_right = (int) getResources().getDimension(Dimensions.player_level_padding_right_medium);
                levelView.setPadding(0, padding_top, padding_right, 0);
            }
            break;
        case SMALL:     
            if (!roundCorners) {
                int padding_top = (int) getResources().getDimension(Dimensions.player_name_padding_top_small);
                int padding_right = (int) getResources().getDimension(Dimensions.player_name_padding_right_small);
                nameView.setPadding(0, padding_top, padding_right, 0);
                padding_top = (int) getResources().getDimension(Dimensions.player_level_padding_top_small);
                padding_right = (int) getResources().getDimension(Dimensions.player_level_padding_right_small);
                levelView.setPadding(0, padding_top, padding_right, 0);
            }
            break;
        default://MEDIUM
            break;
        }
    }

    /**
     * You must call this before rendering the picture for a specific player
     */
    public final void setUser(User user) {
        // Binding a user is enough for loadImage's precondition; the photo id then comes from
        // user.getFacebookId.
        this.user = user;
    }

    /**
     * Go through our cache, download the image, then pump the image back into the UI
     */
    public final void loadImage() {

        // Fails fast when no player was bound, before any network or model lookup.
        if (user == null && friend == null && player == null) {
            throw new RuntimeException(
                    "You must call setUser() on a PlayerImageView before attempting to display an image.");
        }

        boolean useFacebook = false;
        // When offline, useFacebook stays false and the letter tile is shown.
        if (ServiceLocator.getNetworking().isConnected()) {
            if (user != null || friend != null) {
                long userId = 0;
                if (user != null) {
                    userId = user.getFacebookId();
                } else {
                    userId = friend.getId();
                }
                FacebookManager facebookManager = FacebookManager.getInstance();
                // A match with the manager's own user id uses that photo. Otherwise the id must be
                // positive and findPhoto must return a friend.
                if (facebookManager.getUser().getUserId() == userId) {
                    useFacebook = true;
                } else {
                    FacebookFriend currentFriend = facebookManager.getUser().findPhoto(userId);
                    if (facebookManager.getUser() != null && userId > 0 && currentFriend != null) {
                        useFacebook = true;
                    } else {
                        useFacebook = false;
                    }
                }
            } else {
                useFacebook = false;
            }

        }
        if (useFacebook) {
            long userId = 0;
            if (user != null) {
                userId = user.getFacebookId();
            } else if (friend != null) {
                userId = friend.getId();
            } else {
                return;
            }

            final Bitmap bitmap;

            // Cached bitmaps are already rounded, since both put calls store the output of
            // createRoundedIcon.
            if (imageCache != null && imageCache.contains(userId)) {
                // Use the cache to display this image!
                bitmap = imageCache.get(userId);
            } else {
                // Not in the cache, go get it!
                Bitmap raw = ServiceLocator.getNetworking().requestPhoto(getContext(), userId, false, this);
                if (raw == null) {
                    // Use a default holding image
                    bitmap = placeholderBitmap;
                } else {

                    bitmap = BitmapUtils.createRoundedIcon(raw, roundCorners); // add rounded corners

                    if (imageCache != null) {
                        imageCache.put(userId, bitmap);
                    }
                }

            }
            // The photo replaces the tile, so both text views are hidden on the UI thread.
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    avatarView.setImageBitmap(bitmap);
                    nameView.setVisibility(View.GONE);
                    levelView.setVisibility(View.GONE);
                }
            });
        } else {
            // Letter-tile path. The name comes from user, then friend, then player's letter, and
            // the player model maps it to the tile whose letter and score are shown.
            String name = null;
            if (user != null) {
                name = user.getPreferredName();
            } else if (friend != null) {
                name = friend.getName();
            } else {
                name = player.letter;
            }
           
            // Clears any photo an earlier loadImage call put on this view.
            avatarView.setImageDrawable(null);
            Tile tile = com.meldelix.wfframework.ServiceLocator.getPlayerModel().lookup(name);
            nameView.setText(tile.letter);
            levelView.setText(tile.scoreText());            
            nameView.setVisibility(View.VISIBLE);
            // showName controls only the level text; on this path the letter is always visible.
            if (showName) {
                levelView.setVisibility(View.VISIBLE);
            } else {
                levelView.setVisibility(View.GONE);
            }
           
        }
    }

    /**
     * @param imageCache
     *            the imageCache to set
     */
    public final void setImageCache(BitmapCache imageCache) {
        // Optional: with no cache, every photo load goes back to requestPhoto and nothing is
        // stored.
        this.imageCache = imageCache;
    }

    @Override
    public final void onImageStart(long objectId) {

    }

    @Override
    public final void onImageLoaded(long objectId, Bitmap bitmap) {

        // Uses the same id choice as loadImage, user first and then friend. With neither set, the
        // callback is ignored.
        long userId = 0;
        if (user != null) {
            userId = user.getFacebookId();
        } else if (friend != null) {
            userId = friend.getId();
        } else {
            return;
        }
        // Ignores images for other ids, such as one requested before this view was bound to a
        // different user.
        if (userId == objectId) {
            // The loaded image belongs to this view's player
            final Bitmap roundedIcon = BitmapUtils.createRoundedIcon(bitmap, roundCorners);

            if (imageCache != null) {
                // Stored rounded under the delivered id, so the next loadImage for that id finds
                // it in the cache.
                imageCache.put(objectId, roundedIcon);
            }

            if (avatarView != null) {
                // Posted through the view, so the bitmap is set on the UI thread even if the
                // callback arrives on another thread.
                avatarView.post(new Runnable() {

                    @Override
                    public final void run() {
                        avatarView.setImageBitmap(roundedIcon);
                    }
                });
            }
        }

    }
}
