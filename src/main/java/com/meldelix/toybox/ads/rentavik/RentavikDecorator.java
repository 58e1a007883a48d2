/*
 * Implements the Rentavik fullscreen decorator hook. Each overload inflates the app's ad layout,
 * places the SDK's view inside its ad container, and wires the layout's close button to end the
 * ad. The Activity overload finishes the activity on close, while the overlay overload hides the
 * overlay instead. If the layout lacks the container, the SDK view is returned unwrapped and no
 * close handler is attached.
 */
package com.meldelix.toybox.ads.rentavik;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.rentavik.lib.component.networkcomponent.rentavik.RentavikFullscreenActivity;
import com.rentavik.lib.component.networkcomponent.rentavik.IOverlayContainer;
import com.meldelix.toybox.LayoutIds;
import com.meldelix.toybox.ViewIds;

/**
 * Wraps Rentavik fullscreen content in the app's ad layout to give it a close button. RentavikAdView
 * registers it as "rentavikImage".
 */
public final class RentavikDecorator implements RentavikFullscreenActivity.IDecorator {

    @Override
    public final View decorate(final View view, final Activity activity) {
        View decorated= inflateDecorator(view, activity);
        if (decorated != null) {
            // The button is wired only if the layout has one; otherwise the wrapper is returned
            // without a close action.
            final Button closeButton = (Button)decorated.findViewById(ViewIds.closeButton);
            if (closeButton != null) {
                closeButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public synchronized void onClick(View v) {
                        if (activity != null) {
                            activity.finish();
                        }
                    }

                });
            }
        } else {
            decorated = view;
        }
        return decorated;
    }

    @Override
    public final View decorate(final View view, final IOverlayContainer container) {
        // The context comes from the wrapped view, because this overload receives no Activity.
        View decorated = inflateDecorator(view, view.getContext());
        if (decorated != null) {
            Button closeButton = (Button)decorated.findViewById(ViewIds.closeButton);
            if (closeButton != null) {
                closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public synchronized void onClick(View v) {
                        if (container != null) {
                            container.hideOverlayed();
                        }
                    }
                });
            }
        } else {
            decorated = view;
        }
        return decorated;
    }
    
    private static View inflateDecorator(final View view, final Context context) {
        // Inflated with no parent, so whoever receives the result decides where it is attached.
        View returnValue = LayoutInflater.from(context).inflate(LayoutIds.adLayout, null);
        ViewGroup decorator = (ViewGroup)returnValue.findViewById(ViewIds.adContainer);
        if (decorator == null) {
            returnValue = null;
        } else {
            // The SDK view becomes a child of the container; ViewGroup.addView throws
            // IllegalStateException if it already has a parent.
            decorator.addView(view);
        }
        return returnValue;
    }
    
}
