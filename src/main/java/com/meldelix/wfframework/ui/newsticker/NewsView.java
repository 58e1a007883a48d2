/*
 * Shows a collapsible news dropdown (a WebView under a clickable header) and a one-line news
 * ticker, and fetches content for both on background threads. checkForUpdates is the entry point.
 * At most once an hour it fetches the tab and the ticker, either through the promotions API when
 * the "zpromotions" event-bus flag is on, or by plain HTTP GETs of the URLs passed to setUrls. It
 * keeps the results in fields and posts UI work back to the view's thread. Header taps toggle
 * between showDropdown and collapse, and expand slides the WebView in. webClient tracks page load
 * state and sends link taps to external apps, the store or the listener. Fields such as
 * tabLoading, tickerLoading, newsItems and the promo URLs are shared between the worker threads
 * and the UI thread.
 */
package com.meldelix.wfframework.ui.newsticker;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldelix.core.net.ServiceHost;
import com.meldelix.sdk.installtracker.InstallTracker;
import com.meldelix.sdk.promotions.PromoApiMethod;
import com.meldelix.sdk.promotions.PromoCallback;
import com.meldelix.sdk.promotions.PromoRequest;
import com.meldelix.toybox.ServiceLocator;
import com.meldelix.toybox.analytics.DefaultAnalyticsManager;
import com.meldelix.toybox.facebook.UserInfo;
import com.meldelix.wfframework.ColorIds;
import com.meldelix.wfframework.LayoutIds;
import com.meldelix.wfframework.NewsImages;
import com.meldelix.wfframework.StringIds;
import com.meldelix.wfframework.ViewIds;
import com.meldelix.wfframework.WFApplication;
import com.meldelix.wfframework.ui.general.UiHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsView extends RelativeLayout
{
  
  
  /**
   * Layout resource that setupViews inflates into this view. Subclasses can override it, but the
   * layout must still contain every view id that setupViews looks up.
   */
  public int getLayoutId() { return LayoutIds.news_view; }
  /**
   * When a subclass returns true, setUrls loads the tab URL into the WebView at once instead of
   * waiting for the first dropdown.
   */
  protected boolean isLoadImmediate(){ return false; }
    
  private static final String TAG = NewsView.class.getName();
    
  WebView webView;
  View headerView;
  protected TextView titleText;
  private TextView tickerTextView;
  View badgeView;

  
  boolean expanded = false;
  boolean showPending = false;
  
  /**
   * Load state of the WebView page. It is Started between onPageStarted and the finish or error
   * callbacks, and Loaded only after a finish with no error. showDropdown reloads only when the
   * state is NotLoaded.
   */
  LoadState loadState = LoadState.NotLoaded;
  /**
   * Highest news id seen so far. It stays -1 until the plain-HTTP tab fetch first reads it from
   * the reporter key "LastNewsID".
   */
  int lastSeenNewsId = -1;
  
  /**
   * News id parsed from the tab page. It keeps its previous value when the page has no parsable
   * id.
   */
  int newsId = -1;

  String trackClass = null;
  String xPromoPackage = null;
  
  boolean tabLoading = false;
  long lastUpdateTime = 0;
  boolean tickerLoading = false;
  
  String tabUrl;
  String tickerUrl;
  
  String playUrl;
  String installUrl;
  
  String webPlayUrl;
  String webInstallUrl;
  
  String campaign;
  String creative;
  String targetGameId;
  String gameId;
  String trackId;
  
  /**
   * Written by the ticker worker threads and read by showTicker on the UI thread. null means no
   * ticker fetch has finished yet.
   */
  protected List<NewsTickerItem> newsItems;
 
  /**
   * Source link of the ticker item currently shown. It is passed to the listener when the ticker
   * is tapped outside promotions mode.
   */
  String currentLink;
  NewsTickerListener newsListener;
  boolean loadFailed = false;
  boolean pageLoading = false;
  
  /**
   * Makes expand hide the header only before the first slide-in animation.
   */
  private boolean firstLayout = true;
  /**
   * One-shot listener used when expand runs before the WebView has a height. It unregisters itself
   * first so that it fires only once, then retries the expansion now that the view is laid out.
   */
  private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener()
  {
    public final void onGlobalLayout()
    {
      NewsView.this.webView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
      
      NewsView.this.expand(true);
    }
  };
  
  public NewsView(Context context)
  {
    super(context);
    setupViews(context);
  }
  
  public NewsView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    setupViews(context);
  }
  
  public NewsView(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
    setupViews(context);
  }

  /**
   * Inflates the layout, wires click listeners and the WebView client, and sets the initial texts
   * and backgrounds. The ticker starts with the initial string, formatted with the application's
   * software name, and the badge starts hidden.
   */
  private void setupViews(Context context)
  {
    LayoutInflater inflater = (LayoutInflater)context.getSystemService("layout_inflater");
    
    inflater.inflate(getLayoutId(), this);
    
    this.webView = ((WebView)findViewById(ViewIds.news_web_view));
    // -16777216 is the ARGB int for opaque black, so the blank WebView matches the black page body
    // produced by buildHtml.
    this.webView.setBackgroundColor(-16777216);
    this.webView.setWebViewClient(this.webClient);

    this.headerView = findViewById(ViewIds.news_header);
    this.headerView.setOnClickListener(this.headerClickListener);
    this.titleText = ((TextView)findViewById(ViewIds.news_title));
    resetTitle();
    
    this.tickerTextView = ((TextView)findViewById(ViewIds.news_ticker));
    this.tickerTextView.setText(String.format(getContext().getString(StringIds.news_ticker_initial), new Object[] { WFApplication.getSoftwareName(getContext()) }));
    
    this.tickerTextView.setOnClickListener(this.tickerClickListener);
    
    this.badgeView = findViewById(ViewIds.news_badge);
    // Visibility 8 is View.GONE, so the badge takes no space until a fetch or an auto-rolled
    // dropdown shows it.
    this.badgeView.setVisibility(8);
    
    UiHelper.setBackgroundFromResource(getContext(), headerView, NewsImages.NewsTabBackground, ColorIds.news_tab_background);   
    UiHelper.setBackgroundFromResource(getContext(), tickerTextView, NewsImages.NewsTickerBackground, ColorIds.news_ticker_background);
    UiHelper.setBackgroundFromResource(getContext(), badgeView, NewsImages.NewsBadgeImage);
    
  }
  
  /**
   * Runs the background refresh, but only when more than an hour (3,600,000 ms) has passed since
   * lastUpdateTime. Only the ticker fetch threads set lastUpdateTime, so a tab fetch alone does
   * not restart the hour. The tab fetch is skipped while tabLoading is set. The ticker fetch is
   * skipped while tickerLoading is set, and it refetches only when there is at most one item.
   */
  public final void checkForUpdates()
  {
    if (System.currentTimeMillis() - this.lastUpdateTime > 3600000L)
    {
      if (!this.tabLoading)
      {
        if (ServiceLocator.getEventBus().isEnabled("zpromotions"))
        {
          // In promotions mode the tab content comes from the promo API and is rendered locally by
          // startTabFetch.
          startTabFetch();
        }
        else
        {
          // Without promotions mode and without a tab URL, no tab fetch happens at all.
          if (this.tabUrl != null)
          {
            new Thread()
            {
              public final void run()
              {
                // tabLoading is set inside the worker thread, not before start(), so it only marks
                // a fetch that is already running.
                NewsView.this.tabLoading = true;
                
                Thread.currentThread().setName("UpdateNewsTabAsyncTask");
                
                HttpClient httpclient = new DefaultHttpClient();
                HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), 30000);
                
                HttpGet httpGet = new HttpGet(ServiceHost.resolve(NewsView.this.tabUrl));
                BufferedReader in = null;
                boolean shouldAutoShow = false;
                try
                {
                  HttpResponse response = null;
                  try
                  {
                    response = httpclient.execute(httpGet);
                  }
                  catch (OutOfMemoryError e)
                  {
                    // After an OutOfMemoryError the networking layer is refreshed and the request
                    // is retried once. A second OutOfMemoryError reaches the outer catch.
                    ServiceLocator.getNetworking().refresh();
                    
                    response = httpclient.execute(httpGet);
                  }
                  in = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
                  
                  String line = null;
                  String tempString = null;
                  int count = 0;
                  
                  // Reads the news id, auto-show flag, tracking class and cross-promo package from the tab page
                  while ((line = in.readLine()) != null )
                  {
                    if (line.contains("NewsView_NewsID"))
                    {
                      // Expects a form like "NewsView_NewsID = 7;". The text between '=' and ';'
                      // is trimmed and parsed, so here newsId becomes 7. If either character is
                      // missing, the line is skipped.
                      int startIndex = line.indexOf('=') + 1;
                      int endIndex = line.indexOf(';');
                      
                      if ((startIndex > 0) && (endIndex > 0))
                      {
                        tempString = line.substring(startIndex, endIndex).trim();
                        
                        NewsView.this.newsId = Integer.parseInt(tempString);
                        
                        count++;
                        // Both the news-id line and the auto-show line add to count. The second
                        // counted line ends the read, so track-class or cross-promo lines that
                        // come after it are never parsed.
                        if (count == 2) {
                          break;
                        }
                      }
                    }
                    else if (line.contains("NewsView_ShouldAutoShow"))
                    {
                      count++;
                      shouldAutoShow = line.contains("yes");
                      if (count == 2) {
                        break;
                      }
                    }
                    else if (line.contains("NewsView_ZTrackClass"))
                    {
                      // The value is taken from between the first pair of single quotes. For
                      // example, "NewsView_ZTrackClass = 'abc'" sets trackClass to abc. A line
                      // without two quotes leaves the field unchanged.
                      int startIndex = line.indexOf('\'') + 1;
                      int endIndex = line.indexOf('\'', startIndex);
                      
                      if ((startIndex > 0) && (endIndex > 0))
                      {
                        NewsView.this.trackClass = line.substring(startIndex, endIndex).trim();
                      }
                    }
                    else if (line.contains("NewsView_XPromoPackage"))
                    {
                      int startIndex = line.indexOf('\'') + 1;
                      int endIndex = line.indexOf('\'',startIndex);
                      
                      if ((startIndex > 0) && (endIndex > 0))
                      {
                        NewsView.this.xPromoPackage = line.substring(startIndex, endIndex).trim();
                      }
                    }
                  }
                } catch (IOException ex) {
                  NewsView.this.tabLoading = false;
                } catch (NumberFormatException ex) {
                  NewsView.this.tabLoading = false;
                } catch (OutOfMemoryError e) {
                  NewsView.this.tabLoading = false;
                }
                finally
                {
                  try
                  {
                    if (in != null) {
                      in.close();
                    }
                  }
                  catch (IOException e) {}
                  NewsView.this.tabLoading = false;
                }
                // Compares against the persisted id, so each new id triggers an auto-show at most
                // once. For example, with 5 stored and 7 parsed, 7 is stored and the dropdown may
                // open. With 7 parsed again, nothing happens.
                if (NewsView.this.lastSeenNewsId == -1)
                  NewsView.this.lastSeenNewsId = ServiceLocator.getReporter().getInt("LastNewsID", -1);
                if (NewsView.this.newsId > NewsView.this.lastSeenNewsId)
                {
                  NewsView.this.lastSeenNewsId = NewsView.this.newsId;
                  ServiceLocator.getReporter().putInt("LastNewsID", NewsView.this.newsId);
                  if (shouldAutoShow)
                  {
                    ServiceLocator.getAnalytics().countEvent("in_game_comm_channels", "news", "dropdown", "viewed", "automatic", "1", null);
                    
                    // showDropdown touches views, so it is posted to the view's UI thread rather
                    // than called from this worker thread.
                    NewsView.this.post(new Runnable()
                    {
                      public final void run()
                      {
                        NewsView.this.showDropdown(true);
                      }
                    });
                  }
                }
              }
            }
            .start();
          }
        }
      }
      if (!this.tickerLoading)
      {
        // With no ticker URL, no fetch happens and the ticker shows whatever items exist, or the
        // default text.
        if (this.tickerUrl == null)
        {
            showTicker();
        }
        else if ((this.newsItems == null) || (this.newsItems.size() <= 1))
        {
          if (ServiceLocator.getEventBus().isEnabled("zpromotions"))
          {
            new Thread()
            {
              public final void run()
              {
                NewsView.this.lastUpdateTime = System.currentTimeMillis();
                NewsView.this.tickerLoading = true;
                
                Thread.currentThread().setName("UpdateNewsTickerAsyncTask");
                
                UserInfo ui = ServiceLocator.getNetworking().getUser();
                String userId = null;
                // tpid is 1 when a networking user is known, and 24 otherwise. In that case userId
                // stays null.
                int tpid = 24;
                if (ui != null)
                {
                  userId = String.valueOf(ui.getUserId());
                  tpid = 1;
                }
                
                PromoRequest request = new PromoRequest(NewsView.this.getContext(), PromoApiMethod.getNewsTicker, userId, tpid, DefaultAnalyticsManager.getInstance().getGameId());
                
                PromoCallback pcallback = new PromoCallback()
                {
                  public final void onSuccess(JSONObject resultJSON)
                  {
                    String tickerStr = null;
                    String sourceStr = null;
                    // The promo ticker yields at most one item. Missing "data" or a missing
                    // required key leaves the list empty, and showTicker then falls back to the
                    // default text.
                    List<NewsTickerItem> items = new ArrayList<NewsTickerItem>(1);
                    try
                    {
                      try
                      {
                        JSONObject data = resultJSON.optJSONObject("data");
                        if (data != null) 
                        {
                          tickerStr = data.getString("ticker");
                          sourceStr = data.getString("install_url");
                          
                          // installUrl and playUrl are read later by tickerClickListener.
                          // getString throws if a key is absent, which skips the remaining
                          // assignments.
                          NewsView.this.installUrl = data.getString("install_url");
                          NewsView.this.playUrl = data.getString("play_url");
                          NewsView.this.trackId = data.getString("track_id");
                          NewsView.this.gameId = data.optString("game_id");
                        }
                      } catch (JSONException e) {
                      }
                      if ((tickerStr != null) && (sourceStr != null)) {
                        items.add(new NewsTickerItem(sourceStr, tickerStr));
                      }
                      NewsView.this.newsItems = items;
                      
                      NewsView.this.post(new Runnable()
                      {
                        public final void run()
                        {
                          NewsView.this.showTicker();
                        }
                      });
                    } catch (Exception e) {
                    }
                    NewsView.this.tickerLoading = false;
                  }
                  
                  public final void onFailure(int code, String error)
                  {
                    NewsView.this.tickerLoading = false;
                  }
                };
                try
                {
                  request.send(pcallback);
                } catch (OutOfMemoryError e) {
                  ServiceLocator.getNetworking().refresh();
                  try
                  {
                    request.send(pcallback);
                  } catch (OutOfMemoryError e2) {
                    NewsView.this.tickerLoading = false;
                  }
                }
              }
            }
            .start();
          }
          else
          {
          // Plain HTTP ticker fetch. It parses a line-based list in which "link=" lines set the
          // source and "text=" lines complete an item.
          new Thread()
          {
            public final void run()
            {
              NewsView.this.lastUpdateTime = System.currentTimeMillis();
              NewsView.this.tickerLoading = true;
              
              Thread.currentThread().setName("UpdateNewsTickerAsyncTask");
              
              HttpClient httpclient = new DefaultHttpClient();
              HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), 30000);
              
              HttpGet httpGet = new HttpGet(ServiceHost.resolve(NewsView.this.tickerUrl));
              BufferedReader in = null;
              List<NewsTickerItem> items = new ArrayList<NewsTickerItem>();
              try
              {
                HttpResponse response = null;
                
                String tickerText = null;
                String sourceUrl = null;
                try
                {
                  response = httpclient.execute(httpGet);
                }
                catch (OutOfMemoryError e)
                {
                  ServiceLocator.getNetworking().refresh();
                  
                  response = httpclient.execute(httpGet);
                }
                if (response != null)
                {
                  in = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
                  
                  String line = null;
                  
                  while (true)
                  {
                    // A read error ends the list with what was read so far
                    try
                    {
                      if ((line = in.readLine()) == null) {
                        break;
                      }
                    }
                    catch (IOException e)
                    {
                      break;
                    }
                    int linkIndex = line.indexOf("link=");
                    int textIndex = line.indexOf("text=");
                    
                    if (linkIndex != -1)
                    {
                      sourceUrl = line.replaceFirst("link=", "");
                    }
                    else if (textIndex != -1)
                    {
                      tickerText = line.replaceFirst("text=", "");
                    }
                    // An item is added as soon as a text line arrives, paired with the latest link
                    // read since the previous item. For example, the lines link=A, text=B, text=C
                    // give the items (A, B) and (null, C).
                    if (tickerText != null)
                    {
                      items.add(new NewsTickerItem(sourceUrl, tickerText));
                      tickerText = null;
                      sourceUrl = null;
                    }
                  }
                }
                // The list is replaced even when it is empty, for instance when the response was
                // null, so showTicker then shows the default text.
                NewsView.this.newsItems = items;
                
                NewsView.this.post(new Runnable()
                {
                  public final void run()
                  {
                    NewsView.this.showTicker();
                  }
                });
              } catch (Exception ex) {
              } catch (OutOfMemoryError e) {
              } finally {
                // The finally block clears tickerLoading even when the fetch fails, so the next
                // checkForUpdates after the hour can try again.
                NewsView.this.tickerLoading = false;
                if (in != null) {
                  try {
                    in.close();
                  } catch (Exception e) {
                  }
                }
              }
            }
          }
          .start();
        }
        }
        else
        {
          showTicker();
        }
      }
    }
  }
  
  /**
   * Slides the whole view up by the WebView height plus one pixel so the page ends fully off its
   * top edge. When the 500 ms animation ends, the WebView is set to GONE and layout is requested.
   * The title, the listener notification and the expanded flag change at once, not at the end of
   * the animation.
   */
  public final void collapse()
  {
    TranslateAnimation a = new TranslateAnimation(0.0F, 0.0F, 0.0F, -(webView.getHeight()+1));
    a.setAnimationListener(new Animation.AnimationListener()
    {
      public final void onAnimationStart(Animation animation)
      {
      }
      
      public final void onAnimationEnd(Animation animation)
      {
        NewsView.this.webView.setVisibility(8);
        NewsView.this.clearAnimation();
        NewsView.this.requestLayout();
      }
      
      public final void onAnimationRepeat(Animation animation) {}
    });
    a.setFillEnabled(true);
    // Fill-after keeps the view in its moved-up position until onAnimationEnd hides the WebView
    // and clears the animation.
    a.setFillAfter(true);
    a.setDuration(500L);
    
    startAnimation(a);
    
    resetTitle();
    if (this.newsListener != null) {
      this.newsListener.onTickerHide();
    }
    this.expanded = false;
  }
    
  public void resetTitle()
  {
    titleText.setText(StringIds.news_title_collapsed);
  }
  
  /**
   * With show true, slides the WebView down into place over 500 ms and sets the expanded title.
   * With show false, it only sets the title color to black and clears showPending, which
   * onReceivedError relies on before collapsing.
   */
  private void expand(boolean show)
  {

    setTitleColor(-16777216);
    
    this.showPending = false;
    if (show)
    {
      this.expanded = true;
      // A WebView with height 0 cannot be animated by its height. It is made INVISIBLE, which
      // unlike GONE still gets laid out, and globalLayoutListener calls expand(true) again once it
      // has a size.
      if (this.webView.getHeight() == 0)
      {
        // Expand again once the web view has been laid out
        this.webView.getViewTreeObserver().addOnGlobalLayoutListener(this.globalLayoutListener);
        
        this.webView.setVisibility(4);
        this.headerView.setVisibility(4);
      }
      else
      {
        // The WebView is hidden during the start of the animation and shown again by a post from
        // onAnimationStart, so it does not flash at its final position before sliding in.
        this.webView.setVisibility(8);
        
        if (this.firstLayout)
        {
          this.firstLayout = false;
          this.headerView.setVisibility(8);
        }
        TranslateAnimation a = new TranslateAnimation(0.0F, 0.0F, -this.webView.getHeight(), 0.0F);
        a.setAnimationListener(new Animation.AnimationListener()
        {
          public final void onAnimationStart(Animation animation)
          {
            NewsView.this.webView.post(new Runnable()
            {
              public final void run()
              {
                NewsView.this.webView.setVisibility(0);
                NewsView.this.headerView.setVisibility(0);
              }
            });
          }
          
          public final void onAnimationRepeat(Animation animation) {}
          
          public final void onAnimationEnd(Animation animation) {}
        });
        a.setFillEnabled(true);
        a.setFillBefore(false);
        a.setDuration(500L);
        
        startAnimation(a);
        
        titleText.setText(StringIds.news_title_expanded);
      }
    }
  }
  
  /**
   * Opens the dropdown unless a WebView page load is already running. The badge shows only for
   * auto-rolled openings. If the page is Loaded, it expands at once. If it is NotLoaded, it starts
   * a load, and onPageFinished expands because showPending is set. In the Started state it waits
   * for the running load.
   */
  private void showDropdown(boolean autoRolled)
  {
    if (!this.pageLoading)
    {
      ServiceLocator.getAnalytics().countEvent("in_game_comm_channels", "news", "dropdown", "viewed", null, "1", null);
      
      setTitleColor(-1);
      
      this.showPending = true;
      this.loadFailed = false;
      if (autoRolled) {
        this.badgeView.setVisibility(0);
      } else {
        this.badgeView.setVisibility(8);
      }
      if (ServiceLocator.getEventBus().isEnabled("zpromotions"))
      {
        // The event label is "open" for an auto-rolled dropdown and "close" for a manual one.
        JSONObject eventData = PromoRequest.buildNewsEvent(getContext(), String.valueOf(DefaultAnalyticsManager.getInstance().getGameId()), this.trackClass, autoRolled ? "open" : "close", "clicked");
        
        reportPromoEvent(eventData);
      }
      
      if (this.loadState == LoadState.Loaded) 
      {
        expand(true);
      }
      else if (this.loadState == LoadState.NotLoaded) 
      {
        if (ServiceLocator.getEventBus().isEnabled("zpromotions"))
        {
          startTabFetch();
        }
        else
        {
          this.pageLoading = true;
          this.webView.loadUrl(this.tabUrl);
        }
      }
      if (this.newsListener != null) {
        this.newsListener.onTickerShow();
      }
    }
  }
  
  private void setTitleColor(int color)
  {
    titleText.setTextColor(color);
  }
  
  /**
   * Stores the legacy tab and ticker URLs used by checkForUpdates and showDropdown when promotions
   * mode is off.
   */
  public final void setUrls(String tabUrl, String tickerUrl)
  {
    this.tabUrl = tabUrl;
    this.tickerUrl = tickerUrl;
    if (isLoadImmediate())
      this.webView.loadUrl(this.tabUrl);
  }
  
  public final void setListener(NewsTickerListener listener) {
    this.newsListener = listener;
  }
  
  /**
   * A tap opens the dropdown when it is collapsed and collapses it otherwise, based on the
   * expanded flag.
   */
  protected android.view.View.OnClickListener headerClickListener = new View.OnClickListener()
  {
    public final void onClick(View v)
    {
      if (!NewsView.this.expanded)
      {
        ServiceLocator.getAnalytics();
        ServiceLocator.getAnalytics().countEvent("in_game_comm_channels", "news", "dropdown", "viewed", "manual", "1", null);
        NewsView.this.showDropdown(false);
      }
      else
      {
        NewsView.this.collapse();
      }
    }
  };
  
  protected android.view.View.OnClickListener tickerClickListener = new View.OnClickListener()
  {
    // In promotions mode the tap opens the promoted game's play URL if PromoRequest reports it can
    // be handled, and otherwise the install URL. A click is then reported either as a promo event
    // or as an ad click to InstallTracker. Outside promotions mode the listener receives
    // currentLink, which is null when showTicker found no items.
    public final void onClick(View v)
    {
      if (ServiceLocator.getEventBus().isEnabled("zpromotions"))
      {
        String url = NewsView.this.playUrl;
        
        // Falls back to the install link when the promoted game cannot be opened directly
        boolean promoHandlesIt = PromoRequest.isUrlHandled(NewsView.this.getContext(), url);
        if (!promoHandlesIt) {
          url = NewsView.this.installUrl;
        }
        try
        {
          Intent newIntent = new Intent("android.intent.action.VIEW");
          // 268435456 is FLAG_ACTIVITY_NEW_TASK, which is needed to start an activity from a
          // view's context, and 67108864 is FLAG_ACTIVITY_CLEAR_TOP.
          newIntent.addFlags(268435456);
          newIntent.addFlags(67108864);
          newIntent.setData(Uri.parse(url));
          getContext().startActivity(newIntent);

          if (promoHandlesIt)
          {
            JSONObject eventData = PromoRequest.buildTickerEvent(NewsView.this.getContext(), String.valueOf(DefaultAnalyticsManager.getInstance().getGameId()), NewsView.this.trackId);
            

            NewsView.this.reportPromoEvent(eventData);
          }
          else {
            InstallTracker.getInstance(NewsView.this.getContext()).reportAdClick(String.valueOf(DefaultAnalyticsManager.getInstance().getGameId()), NewsView.this.gameId, NewsView.this.installUrl, "newsticker", null, null);
          }
        }
        catch (Exception e) {}
        return;
      }
      ServiceLocator.getAnalytics().countEvent("in_game_comm_channels", "news", "ticker", "clicked", null, "1", null);
      NewsView.this.newsListener.onLinkClicked(NewsView.this.currentLink);
    }
  };
  
  private WebViewClient webClient = new WebViewClient()
  {
    // Expands only if a dropdown was requested, and only when no error was recorded during this
    // load. The load state becomes Loaded only on success, so a failed page is reloaded by the
    // next showDropdown.
    public final void onPageFinished(WebView view, String url)
    {
      super.onPageFinished(view, url);
      if (NewsView.this.showPending) {
        NewsView.this.expand(!NewsView.this.loadFailed);
      }
      if (NewsView.this.newsListener != null)
      {
        NewsView.this.newsListener.onLoadFinished(NewsView.this.loadFailed);
      }
      NewsView.this.loadState = (NewsView.this.loadFailed ? LoadState.NotLoaded : LoadState.Loaded);
      
      NewsView.this.pageLoading = false;
    }
    
    // Records the failure, sets the state back to NotLoaded, and closes the dropdown.
    // expand(false) clears showPending first, so the later onPageFinished does not expand the
    // failed page.
    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
    {
      super.onReceivedError(view, errorCode, description, failingUrl);
      
      NewsView.this.loadFailed = true;
      if (NewsView.this.newsListener != null)
      {
        NewsView.this.newsListener.onLoadFinished(NewsView.this.loadFailed);
      }
      NewsView.this.loadState = LoadState.NotLoaded;
      NewsView.this.expand(false);
      NewsView.this.collapse();
    }
    
    public final void onPageStarted(WebView view, String url, Bitmap favicon)
    {
      super.onPageStarted(view, url, favicon);
      if (NewsView.this.newsListener != null) {
        NewsView.this.newsListener.onLoadStarted();
      }
      NewsView.this.loadState = LoadState.Started;
    }
    
    // Returning true stops the WebView from loading the URL itself. While expanded, taps are sent
    // outside the WebView: to the promo play or install URL, to the cross-promoted app, or to any
    // activity that handles the link. When not expanded, navigation during a running load is
    // allowed (false), and otherwise it is blocked.
    public final boolean shouldOverrideUrlLoading(WebView view, String url)
    {
      boolean shouldOverride = true;
      String launchUrl = null;


      if (NewsView.this.expanded)
      {
        if (ServiceLocator.getEventBus().isEnabled("zpromotions"))
        {
          launchUrl = NewsView.this.webPlayUrl;
          boolean promoHandlesIt = PromoRequest.isUrlHandled(NewsView.this.getContext(), launchUrl);
          if (!promoHandlesIt) {
            launchUrl = NewsView.this.webInstallUrl;
          }
          try
          {
            Intent newIntent = new Intent("android.intent.action.VIEW");
            newIntent.addFlags(268435456);
            newIntent.addFlags(67108864);
            newIntent.setData(Uri.parse(launchUrl));
            getContext().startActivity(newIntent);
            
            if (promoHandlesIt)
            {
              JSONObject eventData = PromoRequest.buildNewsEvent(NewsView.this.getContext(), String.valueOf(DefaultAnalyticsManager.getInstance().getGameId()), NewsView.this.trackClass, "appLaunch", "clicked");
              

              NewsView.this.reportPromoEvent(eventData);
            }
            else {
              InstallTracker.getInstance(NewsView.this.getContext()).reportAdClick(String.valueOf(DefaultAnalyticsManager.getInstance().getGameId()), NewsView.this.targetGameId, NewsView.this.webInstallUrl, "newstab", NewsView.this.creative, NewsView.this.campaign);
            }
          }
          catch (Exception e) {}
          // The tapped URL itself is ignored in this path. The launch target always comes from
          // webPlayUrl or webInstallUrl, which startTabFetch set.
          return true;
        }
        // The cross-promo path runs only when both xPromoPackage and trackClass are non-blank.
        if ((NewsView.this.xPromoPackage != null) && (NewsView.this.xPromoPackage.trim().length() > 0) && (NewsView.this.trackClass != null) && (NewsView.this.trackClass.trim().length() > 0))
        {
          // Opens the promoted app if installed, otherwise its store page
          try
          {
            PackageManager manager = NewsView.this.getContext().getPackageManager();
            // getLaunchIntentForPackage returns null when the package is not installed. The call
            // on i then throws, and the catch opens the package's store page instead.
            Intent i = manager.getLaunchIntentForPackage(NewsView.this.xPromoPackage);
            i.addFlags(268435456);
            i.addFlags(67108864);
            
            getContext().startActivity(i);
            ServiceLocator.getAnalytics().countEvent("xpromo", "news_dropdown", NewsView.this.trackClass, "native_app_click", "succeed", null, null);
          }
          catch (Exception e)
          {
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setData(Uri.parse(String.format("http://market.android.com/details?id=%s", new Object[] { NewsView.this.xPromoPackage })));
            intent.addFlags(268435456);
            intent.addFlags(67108864);
            getContext().startActivity(intent);
            ServiceLocator.getAnalytics().countEvent("xpromo", "news_dropdown", NewsView.this.trackClass, "app_store_click", "yes", null, null);
          }
          // This path returns false, so the WebView also navigates to the tapped URL.
          return false;
        }
        try
        {
          NewsView.this.getContext().startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
          return true;
        }
        catch (ActivityNotFoundException e)
        {
          // When no activity can open the URL, the dropdown collapses and the listener gets the
          // URL. Control then falls through, and because expanded is now false, the WebView loads
          // the URL only while a page load is in the Started state.
          NewsView.this.collapse();
          
          NewsView.this.newsListener.onFilterChanged(url);
        }
      }

      if (NewsView.this.loadState == LoadState.Started) {
        shouldOverride = NewsView.this.expanded;
      }

      return shouldOverride;
    }
  };
  
  /**
   * Fetches the news tab through the promo API on a new thread. It renders the returned asset as
   * local HTML in the WebView and decides whether to auto-roll the dropdown and show the badge.
   * tabLoading covers the request and is cleared on success, on failure, or after the
   * OutOfMemoryError retry fails.
   */
  final void startTabFetch()
  {
    new Thread() {public final void run() 
      { 
        NewsView.this.tabLoading = true;
        String userId;
        UserInfo ui = ServiceLocator.getNetworking().getUser();
        userId = null;
        int tpid = 24;
        if (ui != null)
        {
          userId = String.valueOf(ui.getUserId());
          tpid = 1;
        }
        
        PromoRequest request = new PromoRequest(NewsView.this.getContext(), PromoApiMethod.getNewsTab, userId, tpid, DefaultAnalyticsManager.getInstance().getGameId());

        PromoCallback pcallback = new PromoCallback()
        {
          public final void onSuccess(JSONObject resultJSON)
          {
            // The "delivered" event is reported before this response is parsed, so it carries the
            // trackClass from the previous fetch, which is null on the first one.
            JSONObject eventData = PromoRequest.buildNewsEvent(NewsView.this.getContext(), String.valueOf(DefaultAnalyticsManager.getInstance().getGameId()), NewsView.this.trackClass, null, "delivered");
            


            NewsView.this.reportPromoEvent(eventData);
            
            String asset = null; String autoRoll = null; String programId = null; String installUrl = null;
            int rollCount = 0;
            try
            {
              JSONObject data = resultJSON.getJSONObject("data");
              installUrl = data.optString("install_url");
              
              JSONObject assetObj = data.optJSONObject("asset");
              if (assetObj != null) {
                asset = assetObj.optString("value");
              }
              
              autoRoll = resultJSON.getJSONObject("data").optString("auto_roll");
              
              String rollCountStr = resultJSON.getJSONObject("data").optString("auto_roll_count");
              
              programId = resultJSON.getJSONObject("data").optString("program_id");
              
              // getString throws when install_url or play_url is missing. That skips the remaining
              // field updates and the roll-count parse, so rollCount stays 0 and neither the badge
              // nor the auto-roll happens.
              NewsView.this.webInstallUrl = data.getString("install_url");
              NewsView.this.webPlayUrl = data.getString("play_url");
              NewsView.this.targetGameId = resultJSON.getJSONObject("data").optString("target_game_id");
              NewsView.this.trackClass = resultJSON.getJSONObject("data").optString("track_id");
              NewsView.this.creative = resultJSON.getJSONObject("data").optString("creative");
              NewsView.this.campaign = resultJSON.getJSONObject("data").optString("campaign");
              
              try
              {
                // optString returns "" for a missing key, and parsing "" throws, which leaves
                // rollCount at 0.
                rollCount = Integer.parseInt(rollCountStr);
              }
              catch (NumberFormatException e) {}
            }
            catch (JSONException e) {}
            
            final String html = NewsView.buildHtml(asset == null ? "" : asset, installUrl == null ? "" : installUrl);
            NewsView.this.post(new Runnable()
            {
              public final void run()
              {
                NewsView.this.webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
              }
            });
            // Each program may auto-roll and show the badge only as many times as the server allows
            int lastRollCount = ServiceLocator.getReporter().getInt("PromoProgramIdAutoRollCount_" + programId, 0);
            // The stored count per program id limits how often the dropdown auto-rolls and the
            // badge shows. For example, with auto_roll_count 3 the badge shows on fetches while
            // the stored count is 0, 1 or 2, and each of those adds one. At stored count 3 it
            // stops. Auto-roll also needs auto_roll to be exactly "1".
            boolean shouldAutoRoll = ("1".equals(autoRoll)) && (rollCount > lastRollCount);
            
            final boolean shouldShowBadge = rollCount > lastRollCount;
            NewsView.this.tabLoading = false;
            // shouldAutoRoll implies shouldShowBadge, so this increments the count once per
            // qualifying fetch.
            if ((shouldAutoRoll) || (shouldShowBadge))
            {
              ServiceLocator.getReporter().putInt("PromoProgramIdAutoRollCount_" + programId, lastRollCount + 1);
            }
            if (shouldAutoRoll)
            {
              JSONObject autoState = PromoRequest.buildNewsEvent(NewsView.this.getContext(), String.valueOf(DefaultAnalyticsManager.getInstance().getGameId()), NewsView.this.trackClass, null, "autorolled");
              


              NewsView.this.reportPromoEvent(autoState);
              NewsView.this.post(new Runnable()
              {
                public final void run()
                {
                  NewsView.this.showDropdown(true);
                }
              });
            }
            // The badge is updated after every successful fetch, so it is hidden again once the
            // program's roll count is used up.
            if (NewsView.this.badgeView != null)
              NewsView.this.post(new Runnable()
              {
                public final void run()
                {
                  NewsView.this.badgeView.setVisibility(shouldShowBadge ? 0 : 8);
                }
              });
          }
          
          public final void onFailure(int code, String error)
          {
            NewsView.this.tabLoading = false;
          }
        };
        try
        {
          request.send(pcallback);
        } catch (OutOfMemoryError e) {
          ServiceLocator.getNetworking().refresh();
          try
          {
            request.send(pcallback);
          } catch (OutOfMemoryError e2) {
            NewsView.this.tabLoading = false;
          }
        }
      }
    }
    .start();
  }
  
  /**
   * Shows one randomly chosen item and remembers its source for ticker taps. With no items, it
   * shows the default string formatted with the software name and clears currentLink. It touches
   * views, so the worker threads post it to the UI thread.
   */
  final void showTicker()
  {
    if ((this.newsItems != null) && (this.newsItems.size() > 0))
    {
      Random rand = new Random();
      int index = rand.nextInt(this.newsItems.size());
      this.tickerTextView.setText(((NewsTickerItem)this.newsItems.get(index)).getTitle());
      this.currentLink = ((NewsTickerItem)this.newsItems.get(index)).getSource();
    }
    else
    {
      this.currentLink = null;
      this.tickerTextView.setText(String.format(getContext().getString(StringIds.news_ticker_default), new Object[] { WFApplication.getSoftwareName(getContext()) }));
    }
  }
  
  /**
   * Fills the page template. The img source gets the HTML-escaped asset URL, and the link target
   * gets the HTML-escaped install URL, replacing the whole combined placeholder. For example, an
   * asset of "a&b" becomes "a&amp;b" in the src attribute. Empty arguments give an empty src or
   * href.
   */
  public static String buildHtml(String badurl, String lrdurl)
  {
    String htmlQQ = "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">\n<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><META HTTP-EQUIV=\"PRAGMA\" CONTENT=\"NO-CACHE\"><title>hwf news</title> <meta name=\"viewport\" content=\"width=device-width;\"> <!-- link rel=\"stylesheet\" href=\"style.css\" type=\"text/css\" /--> <script> document.ontouchmove = function(event) { event.preventDefault(); } </script> <script type=\"text/javascript\" charset=\"utf-8\"></script> <style type=\"text/css\"> body { background-color: #000000; font-family: \"Arial Rounded MT Bold\";font-size:11px;margin:0;text-align: center;} .jsclass body .randomcontent { /*Do NOT remove! CSS to hide random contents in JS enabled browsers*/ display: none; }#avatars { width:320px; margin:0px auto; text-align:center;}#avatars a {/*border:1px solid red; */ display:inline-block;} </style></head><body><div id=\"avatars\" align=\"center\"> <a href=\"{{lrdurl}}#{{targetGameID}}\"> <img name=\"avatar\" src=\"{{badurl}}\" width=\"320\"/></a></div></body></html>";
    String resultHtmlQQ = htmlQQ.replace("{{badurl}}", TextUtils.htmlEncode(badurl));
    
    resultHtmlQQ = resultHtmlQQ.replace("{{lrdurl}}#{{targetGameID}}", TextUtils.htmlEncode(lrdurl));
    
    return resultHtmlQQ;
  }
  
  /**
   * Sends a promo tracking event with the current game id. It uses tpid 1 and the user id when a
   * networking user is known, and otherwise tpid 24 and a null user id, the same rule the fetch
   * threads use.
   */
  private void reportPromoEvent(JSONObject eventJson)
  {
    String userId = null;
    int tpid = 24;
    UserInfo ui = ServiceLocator.getNetworking().getUser();
    if (ui != null) {
      userId = String.valueOf(ui.getUserId());
      tpid = 1;
    }
    PromoRequest.track(getContext(), eventJson, DefaultAnalyticsManager.getInstance().getGameId(), tpid, userId);
  }
}
