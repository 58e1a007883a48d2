/*
 * A layout that inflates the invite popup into itself and forwards clicks on its close and invite
 * buttons to the InviteEventListener given through setListener. Every constructor runs initViews,
 * so the buttons are wired however the view is created.
 */
package com.meldelix.words_intl.ui.smsinvite;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.meldelix.words_intl.R;

public class SMSInvitePopupView extends RelativeLayout {

	private Button closeButton;
	private Button inviteButton;
	private InviteMarker actionListener;
	private InviteEventListener listener;

	public SMSInvitePopupView(Context context) {
		super(context);
		initViews();
	}
	
	public SMSInvitePopupView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}
	
	public SMSInvitePopupView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs,defStyle);
		initViews();
	}
    
	/**
	 * Field initializers run right after the superclass constructor, so both click listeners exist
	 * before initViews attaches them.
	 */
	private View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
        	// The listener is read at click time, so setListener can be called at any point before
        	// the first click.
        	getListener().onCloseButtonClicked();
        }

    };
    
    private View.OnClickListener inviteClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
        	getListener().onInviteButtonClicked();
        }
    };
    
	private void initViews() {
		// Inflating with this view as the parent attaches the popup's children directly to it, so
		// findViewById below can find the buttons.
		LayoutInflater.from(this.getContext()).inflate(R.layout.wwf_sms_invite_popup, this);

		closeButton = (Button)findViewById(R.id.default_close_button);
		closeButton.setOnClickListener(closeClickListener);

		inviteButton = (Button) findViewById(R.id.sms_popup_invite_button);
		inviteButton.setOnClickListener(inviteClickListener);
	}

	public final void setListener(InviteEventListener listener) {
		this.listener = listener;
	}
	
	public final InviteEventListener getListener() {
		return listener;
	}
	
	public final void setActionListener(InviteMarker dl) {
		this.actionListener = dl;
	}
}
