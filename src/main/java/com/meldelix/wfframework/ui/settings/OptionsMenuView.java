package com.meldelix.wfframework.ui.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldelix.wfframework.LayoutIds;
import com.meldelix.wfframework.OptionsImages;
import com.meldelix.wfframework.StringIds;
import com.meldelix.wfframework.ViewIds;
import com.meldelix.wfframework.ui.general.UiHelper;

/**
 * Options list and OK button; list rows report toggle and spinner changes to the action listener.
 */
public class OptionsMenuView extends RelativeLayout {

  /**
   * Constructor for creating the view from code.
   *
   * @param context Context for the view
   */
  public OptionsMenuView(Context context) {
    super(context);
    initView();
  }

  /**
   * Constructor called by the framework.
   *
   * @param context Context for the view
   * @param attrs Defined attributes for the view
   */
  public OptionsMenuView(Context context, AttributeSet attrs) {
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
  public OptionsMenuView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initView();
  }

  /**
   * Binds the view to a data source.
   *
   * @param source Data source
   */
  public final void bind(SettingsDataSource source) {
     // source must not be null; its footer replaces the OK label set in initView, and a null
     // footer leaves the button blank.
     model = source;
     adapter.setDataSource(model);
     final String footer = model.getFooterText();
     if (footer == null) {
       this.okButton.setText("");
     } else {
       this.okButton.setText(footer);
     }
  }

  /**
   * Refreshes the contents of the view.
   */
  public final void refresh() {
    // Redraws rows from the data source last passed to bind.
    adapter.notifyDataSetChanged();
  }

  /**
   * Sets the listener for settings events.
   *
   * @param listener Listener to receive settings events
   */
  public final void setListener(SettingsActionListener listener) {
    this.listener = listener;
  }

  private void initView() {
    LayoutInflater inflater = LayoutInflater.from(getContext());
    inflater.inflate(LayoutIds.options_menu_view, this);

    // The adapter is created before the list is found, so setAdapter never receives null.
    adapter = new SettingsAdapter(getContext());
    adapter.setCallbacks(new MenuCallbacks(this));

    list = (ListView) findViewById(ViewIds.options_list);

    list.setAdapter(adapter);

    okButton = (Button) findViewById(ViewIds.options_ok_button);
    okButton.setOnClickListener(okClickListener);
    // This default label lasts only until bind() sets the footer text.
    okButton.setText(getContext().getString(StringIds.ok));

    UiHelper.setBackgroundFromResource(getContext(),
                (View) findViewById(ViewIds.options_ok_button),
                OptionsImages.OptionsOkButton);
  }

  private SettingsDataSource model;
  public SettingsAdapter adapter;
  public SettingsActionListener listener;
  public ListView list;
  /**
   * Held as a TextView because only setText and the click listener are used.
   */
  private TextView okButton;
  /**
   * Initialized before the constructor calls initView, so the OK button is wired to a non-null
   * listener.
   */
  private View.OnClickListener okClickListener = new OkClickListener(this);
}
