/*
 * Wraps a given view in an inflated layout that adds a close button, for use as a decorator of a
 * fullscreen activity or an overlay container. Each overload inflates the same layout, puts the
 * original view inside the child found by ResIdPair.secondId, and wires the button found by
 * ResIdPair.firstId. The activity overload closes the activity on click, and the container
 * overload hides the overlay. If the layout has no content group, the original view comes back
 * unchanged and no button is wired.
 */
package com.meldelix.sdk.mobileads.mraid;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.rentavik.lib.component.networkcomponent.rentavik.RentavikFullscreenActivity;
import com.rentavik.lib.component.networkcomponent.rentavik.IOverlayContainer;
import com.meldelix.sdk.mobileads.ResIdPair;
import com.meldelix.sdk.mobileads.ResLayoutPair;

public final class CloseButtonDecorator2 implements RentavikFullscreenActivity.IDecorator {

    @Override
    public View decorate(View viewToModify, final Activity activity) {
        // The layout is inflated with no parent, so its root carries no layout params from a
        // container until the caller attaches it.
        final View closeButtonDecorator = LayoutInflater.from(activity).inflate(ResLayoutPair.firstLayoutId,
                null);
        final ViewGroup viewGroupForContent = (ViewGroup) closeButtonDecorator
               .findViewById(ResIdPair.secondId);
        // With no content group the inflated layout is dropped and the caller gets its own view
        // back.
        if (viewGroupForContent != null) {
            // The view is given a new parent here, so it must not already be attached to another
            // parent, or Android throws IllegalStateException.
            viewGroupForContent.addView(viewToModify);

            //bind the button to deal with fullscreen display.
            final Button button = (Button) closeButtonDecorator.findViewById(ResIdPair.firstId);

            if (button != null) {
                button.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public synchronized void onClick(View v) {
                        if (activity != null) {
                            activity.finish();
                        }
                    }
                });
            }
            // From here on the caller receives the wrapper, with its original view nested inside
            // it.
            viewToModify = closeButtonDecorator;
        }
        return viewToModify;
    }

    @Override
    public View decorate(View viewToModify, final IOverlayContainer container) {
        // The context comes from the view being wrapped, since this overload has no activity.
        final View closeButtonDecorator = LayoutInflater.from(viewToModify.getContext())
                .inflate(ResLayoutPair.firstLayoutId, null);
        final ViewGroup viewGroupForContent = (ViewGroup) closeButtonDecorator
                .findViewById(ResIdPair.secondId);
        if (viewGroupForContent != null) {
        	// Same wrapping as the activity overload; only the click action differs.
        	viewGroupForContent.addView(viewToModify);

            //bind the button to deal with fullscreen display.
            final Button button = (Button) closeButtonDecorator.findViewById(ResIdPair.firstId);
            if (button != null) {
                button.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public synchronized void onClick(View v) {
                        if (container != null) {
                        	// This hides the overlay through its container and leaves any activity
                        	// running.
                        	container.hideOverlayed();
                        }
                    }
                });
            }
            viewToModify = closeButtonDecorator;
        }
        return viewToModify;
    }
}
