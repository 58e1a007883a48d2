package com.meldelix.wfframework.ui.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.meldelix.wfframework.CoinStoreImages;
import com.meldelix.wfframework.LayoutIds;
import com.meldelix.wfframework.ViewIds;
import com.meldelix.wfframework.ui.general.UiHelper;

/**
 * Coin store panel whose OK button asks the close listener to close it.
 */
public class CoinStoreView extends RelativeLayout {

  /**
   * Constructor for creating the view from code.
   *
   * @param context Context for the view
   */
  public CoinStoreView(Context context) {
    super(context);
    initView();
  }

  /**
   * Constructor called by the framework.
   *
   * @param context Context for the view
   * @param attrs Defined attributes for the view
   */
  public CoinStoreView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView();
  }

  /**
   * Constructor for inflation.
   *
   * @param context Context for the view
   * @param attrs Defined attributes for the view
   * @param defStyle Defined style for the view
   */
  public CoinStoreView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initView();
  }

  /**
   * Sets the listener for settings events.
   *
   * @param listener Listener to receive settings events
   */
  public final void setCoinStoreListener(AccountSettingsTag listener) {
    coinStoreListener = listener;
  }

  /**
   * ClickListener reads this at click time, so it may be set after construction; while it is null,
   * clicks do nothing.
   */
  public final void setCloseListener(SettingsCloseListener listener) {
    this.listener = listener;
  }

  private void initView() {
    LayoutInflater inflater = LayoutInflater.from(getContext());
    // Inflates into this view, so the findViewById calls below search its own children.
    inflater.inflate(LayoutIds.coin_store_view, this);

    // The layout must contain this id, or the cast result is null and the next line throws.
    Button okButton = (Button) findViewById(ViewIds.coin_store_ok_button);  
    okButton.setOnClickListener(clickListener);

    UiHelper.setBackgroundFromResource(getContext(),
                (View) findViewById(ViewIds.coin_store_coins_image),
                CoinStoreImages.CoinStoreCoinsImage);

    UiHelper.setBackgroundFromResource(getContext(),
                (View) findViewById(ViewIds.coin_store_window),
                CoinStoreImages.CoinStoreWindowBackground);

    UiHelper.setBackgroundFromResource(getContext(),
                (View) findViewById(ViewIds.coin_store_banner),
                CoinStoreImages.CoinStoreWindowBanner);

    UiHelper.setBackgroundFromResource(getContext(),
                (View) findViewById(ViewIds.coin_store_ok_button),
                CoinStoreImages.CoinStoreOkButton);
  }

  /**
   * Field initializers run after super() and before initView(), so the OK button never receives a
   * null listener.
   */
  private final OnClickListener clickListener = new ClickListener(this);    

  public static void reset()
  {
    
  }

  private AccountSettingsTag coinStoreListener; 
  SettingsCloseListener listener; 
}
