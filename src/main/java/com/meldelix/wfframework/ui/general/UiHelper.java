package com.meldelix.wfframework.ui.general;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldelix.wfframework.ActivityRegistry;
import com.meldelix.wfframework.Dimensions;
import com.meldelix.wfframework.FontKey;
import com.meldelix.wfframework.FontManager;
import com.meldelix.wfframework.ResourceKey;
import com.meldelix.wfframework.ResourceValues;
import com.meldelix.wfframework.ServiceLocator;
import com.meldelix.wfframework.ViewIds;
import com.meldelix.wfframework.WFApplication;
import com.meldelix.wfframework.model.PromoCard;
import com.meldelix.wfframework.tiles.Tile;
import com.meldelix.wfframework.ui.common.ToolTipArgument;
import com.meldelix.wfframework.ui.dialog.WFAlertDialogFragment;
import com.meldelix.wfframework.ui.dialog.WFCustomServerDialogFragment;
import com.meldelix.wfframework.ui.dialog.WFInputDialogFragment;
import com.meldelix.wfframework.ui.dialog.WFProgressDialogFragment;

/**
 * Static helpers for dialog fragments, themed backgrounds and images, tooltips, unit conversion
 * and tile text.
 */
public final class UiHelper {

    public static WFAlertDialogFragment showAlertDialog(final int requestCode, final String title, final String message, final boolean isCancelable) {
        // Passes null button texts, leaving their defaults to the fragment.
        return showAlertDialog(requestCode, title, message, isCancelable, null, null);
    }

    public static WFAlertDialogFragment showAlertDialog(final int requestCode, final String title, final String message, final boolean isCancelable, final String okButtonText, final String cancelButtonText) {
        // useDarkTheme defaults to true.
        return showAlertDialog(requestCode, title, message, isCancelable, okButtonText, cancelButtonText, true);
    }

	/**
	 * Static method that creates an instance of the WFAlertDialogFragment class.
	 * @param requestCode value indicating the current request.
	 * @param title string value of the dialog title.
	 * @param message string value of the dialog message.
	 * @param isCancelable boolean value indicating whether the dialog can be 
	 * dismissed by the user.
	 */
     public final static WFAlertDialogFragment showAlertDialog(final int requestCode, final String title, final String message, boolean isCancelable, String positiveButtonString, String negativeButtonString, boolean useDarkTheme) {
        return WFAlertDialogFragment.newInstance(requestCode, title, message, isCancelable, positiveButtonString, negativeButtonString, useDarkTheme);
    }

    public final static WFInputDialogFragment showInputDialog(int requestCode, String title, String message, String okText, String cancelText, boolean secureEntry) {
        return WFInputDialogFragment.newInstance(requestCode, title, message, cancelText, okText, secureEntry);
    }

	/**
	 * Static method that creates an instance of the WFInputDialogFragment class.
	 * @param requestCode value indicating the current request.
	 * @param title string value of the dialog title.
	 * @param message string value of the dialog message.
	 * @param defaultValue string value of the default value.
	 */
     public final static WFInputDialogFragment showInputDialog(final int requestCode, final String title, final String message, final String defaultValue) {
        return WFInputDialogFragment.newInstance(requestCode, title, message, defaultValue);
    }

	/**
	 * Static method that creates an instance of the WFInputDialogFragment class.
	 * @param requestCode value indicating the current request.
	 * @param title string value of the dialog title.
	 * @param message string value of the dialog message.
	 * @param defaultValue string value of the default value.
	 * @param keyboardHint string value of the hint which is shown when the keyboard is displayed
	 */
    public final static WFInputDialogFragment showInputDialog(final int requestCode, final String title, final String message, final String defaultValue, final String keyboardHint) {
        // Fixes the remaining newInstance arguments to true, null and true.
        return WFInputDialogFragment.newInstance(requestCode, title, message, defaultValue, keyboardHint, true, null, true);
    }

    public final static WFProgressDialogFragment showProgressDialog(final int requestCode, final String message) {
        return WFProgressDialogFragment.newInstance(requestCode, message);
    }

    public final static WFProgressDialogFragment showModalProgressDialog(final int requestCode, final String message) {
        return WFProgressDialogFragment.newInstance(requestCode, message, true);
    }

    public static void setBackgroundFromResource(final Context context, final View container, final int viewId, final ResourceKey resKey){
        // -1 is the "no resource" default: unless ResourceValues has a value for the key, the
        // view's background is cleared.
        setBackgroundFromResource(context, container, viewId, resKey, -1);
    }

    public static void setBackgroundFromResource(final Context context, final View container, final int viewId, final ResourceKey resKey, int defaultResValue){
        if(container != null ){
            // A missing child id gives null, which the next overload ignores.
            final View childView = container.findViewById(viewId);
            setBackgroundFromResource(context, childView, resKey, defaultResValue);
        }
    }

    public static void setBackgroundFromResource(final Context context, final View view, final ResourceKey resKey){
        setBackgroundFromResource(context, view, resKey, -1);
    }

    public static void setBackgroundFromResource(final Context context, final View view, final ResourceKey resKey, int defaultResValue){
        if(view != null){
            final int resId = ResourceValues.getInstance().getValueOrDefault(resKey, defaultResValue);
            Drawable backgroundDrawable = null;
            // A -1 id or an OutOfMemoryError while loading still sets null, so the view's previous
            // background is removed rather than kept.
            if (resId != -1) {
                try{
                    backgroundDrawable = context.getResources().getDrawable(resId);
                }catch(final OutOfMemoryError e){
                    /* Fall back to no background. */
                }
            }
            view.setBackgroundDrawable(backgroundDrawable);
        }
    }

    public static void setImageFromResource(final Context context, final View container, final int viewId, final ResourceKey resKey){
        setImageFromResource(context, container, viewId, resKey, -1);
    }

    public static void setImageFromResource(final Context context, final View container, final int viewId, final ResourceKey resKey, int defaultResValue){
        if(container != null ){
            // The view under viewId must be an ImageView, or the cast throws.
            final ImageView childView = (ImageView) container.findViewById(viewId);
            setImageFromResource(context, childView, resKey, defaultResValue);
        }
    }

    public static void setImageFromResource(final Context context, final ImageView imageView, final ResourceKey resKey){
        setImageFromResource(context, imageView, resKey, -1);
    }

    private static void setImageFromResource(final Context context, final ImageView imageView, final ResourceKey resKey, final int defaultResValue){
        if(imageView != null){
            final int resId = ResourceValues.getInstance().getValueOrDefault(resKey, defaultResValue);
            Drawable imageDrawable = null;
            if (resId != -1) {
                try{
                    imageDrawable = context.getResources().getDrawable(resId);
                }catch(final OutOfMemoryError e){
                    /* Fall back to no image. */
                }
            }
            // Same rule as for backgrounds: a missing value or failed load clears the image.
            imageView.setImageDrawable(imageDrawable);
        }
    }

    public final static WFCustomServerDialogFragment showServerDialog(final int requestCode, final PromoCard promoCard){
        return WFCustomServerDialogFragment.newInstance(requestCode, promoCard);
    }

    public static void showToolTip(final Activity context, final View view, final String title, final String desc, int direction) {
        if (view != null) {
            // Filled as left, top, right, bottom in screen pixels. getLocationOnScreen writes only
            // the first two.
            int[] absolutePosition = new int[4];

            view.getLocationOnScreen(absolutePosition);

            int statusBarHeightOffset = 0;

            // The status bar height is subtracted only on a phone.
            if(!ServiceLocator.isTablet()) {
                statusBarHeightOffset = (int )context.getResources().getDimension(Dimensions.status_bar_height);
            }

            absolutePosition[1] -= statusBarHeightOffset;

            // Example: a 50x20 view at (10, 100) with a 25 px offset gives [10, 75, 60, 95].
            absolutePosition[2] = absolutePosition[0] + view.getWidth();

            absolutePosition[3] = absolutePosition[1] + view.getHeight();

            Intent helpIntent = new Intent(context, ActivityRegistry.getInstance().getToolTipActivity());

            helpIntent.putExtra(ToolTipArgument.LaunchViewDimensions.name(), absolutePosition);
            helpIntent.putExtra(ToolTipArgument.ToolTipTitle.name(), title);
            helpIntent.putExtra(ToolTipArgument.ToolTipDescription.name(), desc);
            helpIntent.putExtra(ToolTipArgument.ToolTipOrientation.name(), direction);

            context.startActivity(helpIntent);
        }
    }

    public static int dpToPx(final Context context, final int dp) {
        // Truncates toward zero: at density 1.5, 3 dp is 4.5 px and returns 4.
        return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static float pxToDp(final Context context, final int px) {
        // The int is divided by a float density, so fractions are kept: 15 px at density 1.5 is
        // 10.0 dp.
        return (float)(px / context.getResources().getDisplayMetrics().density);
    }

	public static void applyStyle(final View view, final int id, final FontKey fontKey){
		FontManager.getInstance().applyToViewById(view, id, fontKey);
	}

	public static void applyStyle(final TextView textView, final FontKey fontKey){
		FontManager.getInstance().applyToTextView(textView, fontKey);
	}

	/*
===========================================================================
Tile Label Methods.
===========================================================================
*/

	/**
	 * Method used to bind the letter and scoreText to the text fields. This is done
	 * to set the font and text contents.
	 * @param letter reference to the TextView that will get the letter.
	 * @param scoreText reference to the TextView that will get the scoreText.
	 * @param tile instance encapsulating the data that will be populated.
	 */
	public static void bindText(final TextView letter, final TextView scoreText, final Tile tile) {
		// tile must be non-null whenever either view is non-null. A null view is skipped.
		final Typeface typeface = getTypeface();

		if (letter != null) {
			letter.setTypeface(typeface);
			letter.setText(tile.letter);
		}

		if (scoreText != null) {
			scoreText.setTypeface(typeface);
			scoreText.setText(tile.scoreText());
		}
	}

	public static void bindText(final View baseView, final Tile tile) {
		if(baseView != null) {
			// A missing tile_letter or tile_score id is skipped on its own, and the other view is
			// still bound.
			final TextView letter = (TextView) baseView.findViewById(ViewIds.tile_letter);
			final TextView scoreText = (TextView) baseView.findViewById(ViewIds.tile_score);
			bindText(letter, scoreText, tile);
		}
	}
	/* Reference to the Typeface that will be used for the tile labels. */
	private static Typeface cachedTypeface = null;

	/**
	 * Utility method that is used to obtain the custom tile typeface instance.
	 * @return a reference to the tile typeface.
	 */
	public static synchronized Typeface getTypeface() {
		// Loaded once per process and shared. Synchronized so concurrent first calls create only
		// one instance.
		if (cachedTypeface == null) {
			/* Create the typeface. */
			cachedTypeface = Typeface.createFromAsset(
					WFApplication.getInstance().getAssets(),
					"HelveticaNeueBold.ttf");
		}
		return cachedTypeface;
	}

}
