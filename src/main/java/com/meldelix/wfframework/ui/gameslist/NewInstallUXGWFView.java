/*
 * Builds the new-install matchmaking panel: it inflates its layout, applies background images to
 * the frame, dividers, icons and arrows, and wires three buttons. Each button logs its own
 * analytics event under the same flow, then calls one MoveListListener method. Close calls
 * dismiss, random match calls show, and username calls hide. The close button is revealed with a
 * fade 3 seconds after setup, and setListener must have been called before any button is clicked.
 */
package com.meldelix.wfframework.ui.gameslist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.meldelix.toybox.ServiceLocator;
import com.meldelix.wfframework.LapsedUserImages;
import com.meldelix.wfframework.LayoutIds;
import com.meldelix.wfframework.NewInstallUxImages;
import com.meldelix.wfframework.ResourceValues;
import com.meldelix.wfframework.ViewIds;
import com.meldelix.wfframework.ui.general.UiHelper;

/**
 * Implements a NewInstallUXGWFView
 */
public class NewInstallUXGWFView extends RelativeLayout
{
    // Layout related
    Button closeButton;
    private RelativeLayout randomButton;
    private RelativeLayout usernameButton;
    /**
     * NewInstallUXGWFFragment sets this to itself, and the fragment forwards each call to its host
     * activity.
     */
    private MoveListListener listener;

    /** Create a NewInstallUXGWFView instance */
    public NewInstallUXGWFView(final Context context)
    {
        super(context);

        initViews();
    }

    /** Create a NewInstallUXGWFView instance */
    public NewInstallUXGWFView(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);

        initViews();
    }

    /** Create a NewInstallUXGWFView instance */
    public NewInstallUXGWFView(final Context context, final AttributeSet attrs, final int defStyle)
    {
        super(context, attrs, defStyle);

        initViews();
    }

    /** This method initializes the new install view */
    private void initViews()
    {
        // Inflating into this view makes the layout's children children of this RelativeLayout, so
        // the findViewById calls below can find them.
        LayoutInflater.from(getContext()).inflate(LayoutIds.new_install_ux_gwf_view, this);

        UiHelper.setBackgroundFromResource(getContext(), findViewById(ViewIds.new_install_ux_gwf_frame), NewInstallUxImages.NewInstallUXBackgroundFrame);

        closeButton = ((Button)findViewById(ViewIds.new_install_ux_gwf_close_button));
        closeButton.setOnClickListener(closeListener);
        // The close button reuses the lapsed-user close image.
        closeButton.setBackgroundResource(ResourceValues.getInstance().getValue(LapsedUserImages.LapsedUserCloseButton));

        randomButton = (RelativeLayout)findViewById(ViewIds.new_install_ux_gwf_random_button);
        randomButton.setOnClickListener(randomListener);

        usernameButton = (RelativeLayout)findViewById(ViewIds.new_install_ux_gwf_username_button);
        usernameButton.setOnClickListener(usernameListener);

        // All three dividers share one image resource.
        UiHelper.setBackgroundFromResource(getContext(), findViewById(ViewIds.new_install_ux_gwf_divider_1), NewInstallUxImages.NewInstallUXDivider);
        UiHelper.setBackgroundFromResource(getContext(), findViewById(ViewIds.new_install_ux_gwf_divider_2), NewInstallUxImages.NewInstallUXDivider);
        UiHelper.setBackgroundFromResource(getContext(), findViewById(ViewIds.new_install_ux_gwf_divider_3), NewInstallUxImages.NewInstallUXDivider);

        UiHelper.setBackgroundFromResource(getContext(), findViewById(ViewIds.new_install_ux_gwf_icon_random), NewInstallUxImages.NewInstallUXIconRandom);

        UiHelper.setBackgroundFromResource(getContext(), findViewById(ViewIds.new_install_ux_gwf_icon_search), NewInstallUxImages.NewInstallUXIconSearch);

        UiHelper.setBackgroundFromResource(getContext(), findViewById(ViewIds.new_install_ux_gwf_arrow_1), NewInstallUxImages.NewInstallUXArrow);

        UiHelper.setBackgroundFromResource(getContext(), findViewById(ViewIds.new_install_ux_gwf_arrow_2), NewInstallUxImages.NewInstallUXArrow);

        // Show the close button only after 3 seconds
        postDelayed( new Runnable() {
            public void run()
            {
                closeButton.setVisibility(View.VISIBLE);
                closeButton.setEnabled(true);
                Animation anim = new AlphaAnimation(0.0f, 1.0f);
                // The fade lasts 1000 ms, so the button is fully visible about 4 seconds after the
                // delay is posted.
                anim.setDuration(1000);
                closeButton.startAnimation(anim);
            }
            }, 3000);
    }

    /** Sets the listener */
    public final void setListener(final MoveListListener l)
    {
        listener = l;
    }

    /** Returns the listener */
    public final MoveListListener getListener()
    {
        return listener;
    }

    /** Handles the close button */
    private View.OnClickListener closeListener = new View.OnClickListener()
    {
        public final void onClick(View view)
        {
            ServiceLocator.getAnalytics().countEvent("flows", "newinstall_modal_gwf_1", "click_close", null, null, null, null);
            // dismiss reaches the host's hideEmpty, which finishes without setting a result.
            getListener().dismiss();
        }
    };

    /** Handles the random match button */
    private View.OnClickListener randomListener = new View.OnClickListener()
    {
        public final void onClick(View view)
        {
            ServiceLocator.getAnalytics().countEvent("flows", "newinstall_modal_gwf_1", "click_random_match", null, null, null, null);
            // show reaches the host's showEmpty, which finishes with result 1013.
            getListener().show();
        }
    };

    /** Handles the username button */
    private View.OnClickListener usernameListener = new View.OnClickListener()
    {
        public final void onClick(View view)
        {
            ServiceLocator.getAnalytics().countEvent("flows", "newinstall_modal_gwf_1", "click_username", null, null, null, null);
            // hide reaches the host's onDone, which finishes with result 1014; the mapping, not
            // the method names, decides each result.
            getListener().hide();
        }
    };

}
