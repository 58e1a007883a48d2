/*
 * Turns ad markup into a page that loads local copies of the MRAID scripts, and moves an MRAID ad
 * view through its loading, default, expanded and hidden states as the view reports events. The
 * static helpers fetch or take the markup, wrap it in html tags when needed, copy two bundled
 * scripts into app storage and point matching script tags at those copies. Each controller
 * instance holds one view state. Its handlers change that state, move the ad view into or out of a
 * full-screen container, notify the view's listener, and push the result to the page through the
 * view's bridge.
 */
package com.meldelix.sdk.mobileads.mraid;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.meldelix.core.net.ServiceHost;
import com.meldelix.sdk.mobileads.ResIdCloseButton;
import com.meldelix.sdk.mobileads.ResIdPairAlt;
import com.meldelix.sdk.mobileads.ResIdRawScripts;
import com.meldelix.sdk.mobileads.database.AdCacheManager;
import com.meldelix.sdk.mobileads.model.AdPlacement;
import com.meldelix.sdk.mobileads.model.TrackingEvent;
import com.meldelix.sdk.mobileads.utils.ClickTracker;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class MraidController implements AdEventListener {

    private static final String TAG = MraidController.class.getSimpleName();

    /**
     * Fetches the markup and then rewrites it. A failed fetch yields an empty string, which is
     * then wrapped into an empty html page.
     */
    public static String injectMraid(Context context, String adContent) {
        final String content = downloadContent(adContent);
        return injectMraidScripts(context, content);
    }

    /**
     * The html check is literal and case-sensitive, so markup that starts with <HTML> or <html
     * lang=...> is wrapped as well. Both scripts are copied into app storage on every call,
     * overwriting the earlier copies.
     */
    public static String injectMraidScripts(Context context, String adResponse) {
        String out = adResponse;
        if (!out.contains("<html>")) {
            out = String.format("<html><head></head><body>%s</body></html>", out);
        }

        final String jsFile = copyRawResource(context, ResIdRawScripts.zmraidScriptId, "zmraid.js");
        String copyFile = copyRawResource(context, ResIdRawScripts.mraidExtScriptId, "mraid_ext.js");
        final String tm = "<script type=\"application/javascript\" src=\"file://%s\"></script>\n";
        // Each matching tag is replaced, along with any other attributes it had, by a single
        // script tag with a file URL that points at the copied file.
        out = out.replaceAll("<script(.*?)src=['\"]mraid_ext.js['\"](.*?)></script>", String
                             .format(tm, copyFile));
        out = out.replaceAll("<script(.*?)src=['\"]mraid.js['\"](.*?)></script>", String
                             .format(tm, jsFile));
        return out;
    }

    /**
     * Reads the whole body of a GET to the location as mapped by ServiceHost.resolve. The text is
     * decoded with the Content-Type charset, or with ISO-8859-1 when none is given. Every line is
     * appended with a trailing \n, so CRLF endings become \n and the result ends in a newline. A
     * missing body yields an empty string. Argument, protocol and I/O errors also return an empty
     * string instead of throwing.
     */
    private static String downloadContent(String location) {
        HttpClient client = new DefaultHttpClient();
        HttpGet get = new HttpGet(ServiceHost.resolve(location));
        StringBuffer content = new StringBuffer();
        InputStream input = null;

        try {
            HttpResponse response = client.execute(get);
            HttpEntity entity = response.getEntity();

            if (entity != null) {
                input = entity.getContent();

                if (entity == null) {
                    throw new IllegalArgumentException("HTTP entity may not be null");
                }

                // Only the first Content-Type element is read. For "text/html; charset=UTF-8", the
                // charset becomes UTF-8.
                String charset = null;
                if (entity.getContentType() != null) {
                    HeaderElement values[] = entity.getContentType().getElements();
                    if (values.length > 0) {
                        NameValuePair param = values[0].getParameterByName("charset");
                        if (param != null) {
                            charset = param.getValue();
                        }
                    }
                }

                if (charset == null) {
                    charset = "ISO-8859-1";
                }

                Reader streamReader = new InputStreamReader(input, charset);
                BufferedReader contentReader = new BufferedReader(streamReader);
                String line = null;
                while ((line = contentReader.readLine()) != null) {
                    content.append(line);
                    content.append("\n");
                }
            }
        } catch (IllegalArgumentException e) {
            return "";
        } catch (ClientProtocolException e) {
            return "";
        } catch (IllegalStateException e) {
        } catch (IOException e) {
            return "";
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException exception) {
                }
            }
        }
        return content.toString();
    }

    /**
     * Copies a raw resource byte for byte into resName inside the app's files directory, replacing
     * any existing file. Returns the absolute path, or null when the file can't be opened or the
     * copy fails.
     */
    private static String copyRawResource(Context context, int resId, String resName) {
        String outputFile = null;
        InputStream input = context.getResources().openRawResource(resId);
        outputFile = context.getFilesDir().getAbsolutePath() + File.separator + resName;
        FileOutputStream output = null;
        File trackingFile = new File(outputFile);
        try {
            output = new FileOutputStream(trackingFile);
        } catch (FileNotFoundException exception) {
            return null;
        }

        // Data moves in 8 KB chunks, and only the bytes actually read are written, so the last
        // partial chunk is not padded. read returns -1 at the end of the stream.
        byte[] buffer = new byte[8192];
        int count = 0;
        try {
            while ((count = input.read(buffer)) != -1) {
                output.write(buffer, 0, count);
            }
        } catch (IOException exception) {
            return null;
        } finally {
            try {
                input.close();
                output.close();
            } catch (IOException e) {
            }
        }
        return outputFile;
    }

    /**
     * This flag is static, so every controller in the process shares it. A reward credit seen by
     * one controller changes how the next close or skip is handled in any controller.
     * onEventWithTwoData sets it, and it is cleared once IncentivizedFinish has been reported.
     */
    private static boolean pendingIncentivized = false;

    private final PlacementType placement;
    private final Context context;
    /**
     * Starts at LOADING. Only DEFAULT allows an expand, and only DEFAULT or EXPANDED react to a
     * close.
     */
    private ViewState state;
    /**
     * Guards onEventDone so that onLoaded fires at most once per controller.
     */
    private final AtomicBoolean notified;

    public MraidController(Context context, boolean isInterstitial) {
        this.state = ViewState.LOADING;
        this.notified = new AtomicBoolean(false);
        this.context = context;
        // The interstitial placement later turns on custom close in onEvent.
        this.placement = isInterstitial ? PlacementType.INTERSTITIAL :
                                          PlacementType.INLINE;
    }

    /**
     * Runs when the ad is ready. It moves to DEFAULT and enables closing. It then sends the page
     * the state, the placement and, if the window is visible, the viewable state. fireReady is
     * called last, so these values reach the page before ready.
     */
    @Override
    public final void onEvent(final MraidAdView adView) {
        state = ViewState.DEFAULT;
        onEventWithState(false, adView);
        adView.getBridge().fireChange(state);
        adView.getBridge().fireChange(placement);
        adView.setCustomClose(PlacementType.INTERSTITIAL == placement);
        if (adView.getWindowVisibility() == View.VISIBLE) {
            adView.getBridge().fireChange(ViewableState.VISIBLE);
        }
        adView.getBridge().fireReady();
    }

    /**
     * Handles a close. From DEFAULT the view becomes HIDDEN. With a reward pending, it only
     * reports IncentivizedFinish and leaves the view shown; otherwise it hides the view and
     * reports onClosed. From EXPANDED it returns to DEFAULT and removes the full-screen container.
     * The resulting state is pushed to the page in every case.
     */
    @Override
    public final void onEventWithFlag(final MraidAdView adView, boolean isExpanded) {
        switch (state) {
        case DEFAULT:
            state = ViewState.HIDDEN;
            if (pendingIncentivized) {
                if (adView.listener != null) {
                    adView.listener.onAdEvent(adView, TrackingEvent.IncentivizedFinish);
                }
                pendingIncentivized = false;
            } else {
                adView.setVisibility(View.GONE);
                if (adView.listener != null) {
                    adView.listener.onClosed((BaseAdView) adView, (Error) null);
                }
            }
            break;

        case EXPANDED:
            state = ViewState.DEFAULT;
            final ViewGroup vg = (ViewGroup) adView.getTag(ResIdPairAlt.secondAltId);
            // isExpanded false means onEventStarted moved the ad view itself into the container,
            // so it goes back into the placeholder's slot. true means the overlay case from
            // onEventWithData, where the ad view never moved.
            if (!isExpanded) {
                View ovg = (View) adView.getTag(ResIdPairAlt.firstAltId);
                swapViews(ovg, adView);
            }
            // Removing the container from the content view drops the full-screen layer and
            // whatever is still inside it.
            final ViewGroup pVG = (ViewGroup) vg.getParent();
            pVG.removeView(vg);
            break;

        default:
            break;
        }

        adView.getBridge().fireChange(state);
    }

    /**
     * Expands the ad view itself to fill the activity's content area. It acts only from DEFAULT;
     * in any other state it only re-sends the current state.
     */
    @Override
    public final void onEventStarted(final MraidAdView adView) {
        if (state == ViewState.DEFAULT) {
            // The content view is looked up before the swap. Once the ad view is detached, its
            // root view would be itself, and the lookup would no longer reach the window's content
            // view.
            final ViewGroup content = (ViewGroup) adView.getRootView().
                findViewById(android.R.id.content);
            final FrameLayout viewHolder = new FrameLayout(context);

            // The empty FrameLayout takes over the ad view's slot and layout params, so collapsing
            // has a place to put the ad view back. The ad view is detached here so it can be
            // re-parented below.
            swapViews(adView, viewHolder);

            final ViewGroup expanded = new RelativeLayout(context);
            expanded.setBackgroundColor(context.getResources().
                                        getColor(ResIdCloseButton.closeButtonId));
            expanded.addView(adView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.
                                                                     MATCH_PARENT,
                                                                     RelativeLayout.LayoutParams.
                                                                     MATCH_PARENT));

            // onEventWithFlag reads these two tags to undo the expansion: the placeholder to swap
            // back with, and the container to remove.
            adView.setTag(ResIdPairAlt.firstAltId, viewHolder);
            adView.setTag(ResIdPairAlt.secondAltId, expanded);

            content.addView(expanded, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.
                                                                      MATCH_PARENT,
                                                                      RelativeLayout.LayoutParams.
                                                                      MATCH_PARENT));
            state = ViewState.EXPANDED;
            adView.updateCloseButton();
        }
        adView.getBridge().fireChange(state);
    }

    /**
     * Opens the URL in an OverlayView laid full-screen over the content area, while the ad view
     * stays where it is. It acts only from DEFAULT.
     */
    @Override
    public final void onEventWithData(final MraidAdView adView, String s) {
        if (state == ViewState.DEFAULT) {
            final ViewGroup content = (ViewGroup) adView.getRootView().
                findViewById(android.R.id.content);

            final ViewGroup expanded = new RelativeLayout(context);

            OverlayView overlay = new OverlayView(context, null);
            overlay.showCloseButton();
            overlay.showLoading();
            overlay.webView.loadUrl(s);
            // Hiding the overlay collapses through onEventWithFlag with isExpanded true, which
            // skips the swap-back and only removes the container.
            overlay.setListener(new OverlayListener() {
                @Override
                public void onOverlayHidden() {
                    MraidController.this.onEventWithFlag(adView, true);
                }
            });

            RelativeLayout.LayoutParams wlp = new RelativeLayout.LayoutParams(RelativeLayout.
                                                                              LayoutParams.
                                                                              MATCH_PARENT,
                                                                              RelativeLayout.
                                                                              LayoutParams.
                                                                              MATCH_PARENT);
            wlp.addRule(RelativeLayout.CENTER_IN_PARENT);
            overlay.webView.setLayoutParams(wlp);

            overlay.webView.getSettings().setLoadWithOverviewMode(true);
            overlay.blockTouches();
            // Only the container tag is set here, because the ad view was never moved and there is
            // no placeholder to restore.
            adView.setTag(ResIdPairAlt.secondAltId, expanded);
            expanded.addView(overlay, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.
                                                                      MATCH_PARENT,
                                                                      RelativeLayout.LayoutParams.
                                                                      MATCH_PARENT));

            content.addView(expanded, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.
                                                                      MATCH_PARENT,
                                                                      RelativeLayout.LayoutParams.
                                                                      MATCH_PARENT));
            state = ViewState.EXPANDED;
        }
        adView.getBridge().fireChange(state);
    }

    // Puts the inline view where the placeholder was, taking over its layout params.
    private static void swapViews(View placeholder, View inline) {
        // If either view is null, nothing happens. If the placeholder has no parent, inline is
        // only detached from its own parent.
        if (placeholder == null || inline == null) {
            return;
        }

        ViewGroup grandParent = (ViewGroup) inline.getParent();
        if (grandParent != null) {
            grandParent.removeView(inline);
        }

        ViewGroup parentView = (ViewGroup) placeholder.getParent();
        if (parentView != null) {
            // Inserting at the placeholder's index pushes the placeholder one place back before it
            // is removed. With the placeholder at index 2, inline lands at 2, the placeholder
            // moves to 3 and is dropped, and inline ends at 2.
            int index = parentView.indexOfChild(placeholder);
            parentView.addView(inline, index, placeholder.getLayoutParams());
            parentView.removeView(placeholder);
        }
    }

    @Override
    public final void onMessage(final String location) {
        // Passes the location to ClickTracker along with this controller's context.
        ClickTracker.handleClick(context, location);
    }

    @Override
    public final void onEventWithState(boolean keepInline, final MraidAdView adView) {
        // keepInline true disables closing. onEvent passes false, so a ready ad starts out
        // closable.
        adView.setCloseEnabled(!keepInline);
    }

    /**
     * getAndSet runs before the listener check. The first call therefore uses up the flag even
     * when no listener is set, and later calls never report onLoaded.
     */
    @Override
    public final void onEventDone(final MraidAdView adView) {
        if (!notified.getAndSet(true) && adView.listener != null) {
            adView.listener.onLoaded(adView);
        }
    }

    /**
     * Records a reward credit. The static flag is set even when payload or signature is null. The
     * payload and signature are attached to the campaign in the cache only when both are present
     * and the view has ad data. IncentivizedCredit is reported afterwards.
     */
    @Override
    public final void onEventWithTwoData(String payload, String signature, final MraidAdView adView) {
        pendingIncentivized = true;
        if (payload != null && signature != null) {
            AdPlacement placement = adView.getAdData();
            if (placement != null) {
                AdCacheManager.getInstance().attachProviderPayload(placement.getCampaignId(),
                                                                   payload, signature);
            }
        }
        if (adView.listener != null) {
            adView.listener.onAdEvent(adView, TrackingEvent.IncentivizedCredit);
        }
    }

    /**
     * If a reward is pending, a skip ends the reward flow and marks the view completed without
     * closing it. Otherwise it runs the normal close with isExpanded false, which from EXPANDED
     * swaps the ad view back into its placeholder.
     */
    @Override
    public final void onEventSkipped(final MraidAdView adView) {
        if (pendingIncentivized) {
            if (adView.listener != null) {
                adView.listener.onAdEvent(adView, TrackingEvent.IncentivizedFinish);
            }
            pendingIncentivized = false;
            adView.completed = true;
        } else {
            onEventWithFlag(adView, false);
        }
    }
}
