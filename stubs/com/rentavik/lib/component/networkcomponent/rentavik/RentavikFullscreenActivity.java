/*
 * Stand-in for the Rentavik ad SDK's fullscreen ad screen
 * (com.rentavik.lib.component.networkcomponent.rentavik.RentavikFullscreenActivity). Written from
 * its callers, which register decorators by name. The stand-in ads never open this screen, so the
 * decorators are only kept.
 */
package com.rentavik.lib.component.networkcomponent.rentavik;

import android.app.Activity;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

public class RentavikFullscreenActivity extends Activity {
    /** Wraps the ad's view before it is shown, in a screen or in an overlay. */
    public interface IDecorator {
        View decorate(View view, Activity activity);

        View decorate(View view, IOverlayContainer container);
    }

    private static final Map<String, IDecorator> decorators = new HashMap<String, IDecorator>();

    /** A later decorator under the same name replaces the earlier one. */
    public static synchronized void addDecorator(String name, IDecorator decorator) {
        decorators.put(name, decorator);
    }
}
