/*
 * Dialog that lets the user switch the app language with one of seven buttons. onCreateDialog
 * inflates the layout, tags each button with its Language and gives all of them one shared click
 * listener, bolding and disabling the button for the current language. A click applies that locale
 * at once, tells the listener attached in onAttach, shows a confirmation alert and counts an
 * analytics event. Cancel reapplies the language read when the dialog was built. With no current
 * language, cancel is hidden and the dialog cannot be dismissed.
 */
package com.meldelix.words_intl.ui.settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.meldelix.toybox.ServiceLocator;
import com.meldelix.wfframework.WFApplication;
import com.meldelix.wfframework.ui.dialog.WFDialogFragment;
import com.meldelix.wfframework.ui.general.Language;
import com.meldelix.wfframework.ui.general.LocaleUtils;
import com.meldelix.wfframework.ui.general.UiHelper;
import com.meldelix.words_intl.R;

public class WordsLanguageSelectorDialogFragment extends WFDialogFragment
{
	/**
	 * Last language picked here; set only by the click listener.
	 */
	Language selectedLanguage;
	/**
	 * Language active when the dialog was built; cancel reapplies it.
	 */
	Language originalLanguage;
	/**
	 * Set in onAttach only if the activity implements LanguageSelectorListener, and cleared in
	 * onDetach.
	 */
	LanguageSelectorListener listener;
	private Dialog dialog;
	

	public static WordsLanguageSelectorDialogFragment newInstance()
	{
		WordsLanguageSelectorDialogFragment fragment = new WordsLanguageSelectorDialogFragment();
		Bundle args = new Bundle();
		// Kept in the arguments so onCreateDialog can read it back and pass it to setDialogId.
		args.putInt("dialogId", 1);
		fragment.setArguments(args);

		return fragment;
	}
	
    private View.OnClickListener clickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            Object tag = v.getTag();

            // Only views tagged with a Language react; the cancel button gets its own listener
            // instead.
            if (tag != null && tag instanceof Language)
            {
                selectedLanguage = (Language)tag;
                // The locale changes on the click itself, before the listener is told and before
                // the confirmation alert is shown.
                LocaleUtils.applyLocale(selectedLanguage);
                if (listener != null)
                {
                    listener.onLanguageSelected(selectedLanguage);
                }
                
                // The alert id is passed unchanged; its two buttons are labelled from the cancel
                // and ok string resources.
                UiHelper.showAlertDialog(32832,
                getActivity().getString(R.string.txt_select_language_title),
                getActivity().getString(R.string.txt_select_language_prompt),
                true,
                getActivity().getString(R.string.btn_cancel),
                getActivity().getString(R.string.btn_ok), true)
                .show(getFragmentManager(), null);

	            // Counts a flows event with action lang_select, carrying the chosen language code.
	            ServiceLocator.getAnalytics().countEvent("flows", "lang_select",selectedLanguage.getLanguageCode(),"select",null,null,null);

            }
            
        }
    };
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		LayoutInflater inflater = (LayoutInflater)this.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialogView = inflater.inflate(R.layout.wwf_language_selector_dlg, null);
		setDialogId(getArguments().getInt("dialogId"));
		Button deButton, esButton, itButton, nlButton, ptButton, ruButton, svButton;
		Button cbButton;
		
		// Captured before any click so that cancel can roll back to it.
		originalLanguage = WFApplication.getInstance().getCurrentLanguage();
		
		deButton = (Button) dialogView.findViewById(R.id.button_language_da);
		deButton.setTag(Language.DANISH);
		deButton.setOnClickListener(clickListener);
		esButton = (Button) dialogView.findViewById(R.id.button_language_es);
		esButton.setTag(Language.SPANISH);
		esButton.setOnClickListener(clickListener);
		itButton = (Button) dialogView.findViewById(R.id.button_language_it);
		itButton.setTag(Language.ITALIAN);
		itButton.setOnClickListener(clickListener);
		nlButton = (Button) dialogView.findViewById(R.id.button_language_nl);
		nlButton.setTag(Language.DUTCH);
		nlButton.setOnClickListener(clickListener);
		ptButton = (Button) dialogView.findViewById(R.id.button_language_pt);
		ptButton.setTag(Language.PORTUGUESE);
		ptButton.setOnClickListener(clickListener);
		ruButton = (Button) dialogView.findViewById(R.id.button_language_ru);
		ruButton.setTag(Language.RUSSIAN);
		ruButton.setOnClickListener(clickListener);
		svButton = (Button) dialogView.findViewById(R.id.button_language_sv);
		svButton.setTag(Language.SWEDISH);
		svButton.setOnClickListener(clickListener);
		
		cbButton = (Button) dialogView.findViewById(R.id.button_cancel);
		
		// Current language and chosen languages are compared with ==; the matching button is
		// bolded and disabled so it can't be picked again.
		if (originalLanguage != null)
		{
			if (originalLanguage == Language.DANISH)
			{
				deButton.setTypeface(null, Typeface.BOLD);
				deButton.setEnabled(false);
			}
			if (originalLanguage == Language.SPANISH)
			{
			    esButton.setTypeface(null, Typeface.BOLD);
			    esButton.setEnabled(false);
			}
			if (originalLanguage == Language.ITALIAN)
			{
			    itButton.setTypeface(null, Typeface.BOLD);
			    itButton.setEnabled(false);
			}
			if (originalLanguage == Language.DUTCH)
			{
			    nlButton.setTypeface(null, Typeface.BOLD);
			    nlButton.setEnabled(false);
			}
			if (originalLanguage == Language.PORTUGUESE)
			{
			    ptButton.setTypeface(null, Typeface.BOLD);
			    ptButton.setEnabled(false);
			}
			if (originalLanguage == Language.RUSSIAN)
			{
			    ruButton.setTypeface(null, Typeface.BOLD);
			    ruButton.setEnabled(false);
			}
			if (originalLanguage == Language.SWEDISH)
			{
			    svButton.setTypeface(null, Typeface.BOLD);
			    svButton.setEnabled(false);
			}
			
			// Cancel restores the original locale and hands this fragment to the listener through
			// onLanguageSelectorAttached.
			cbButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					LocaleUtils.applyLocale(originalLanguage);
					listener.onLanguageSelectorAttached(
							WordsLanguageSelectorDialogFragment.this);
				}
			});
		}
		else
		{
			// Without a current language a choice is required: cancel is hidden and
			// setCancelable(false) blocks back-press and outside-touch dismissal.
			cbButton.setVisibility(View.GONE);
			this.setCancelable(false);
		}
		
		// A plain Dialog with the framework alert theme hosts the inflated view.
		dialog = new Dialog(getActivity(), R.style.wffwk_alert_dialog_theme);
		dialog.setContentView(dialogView);
	
		return dialog;
	}

	
	
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// Activities that don't implement the interface leave listener null, and the click
		// listener then skips the callback.
		if (activity instanceof LanguageSelectorListener)
		{
			listener = (LanguageSelectorListener) activity;
		}
	}

	@Override
	public void onDetach()
	{		
		super.onDetach();
		// Dropped so the fragment keeps no reference to the detached activity.
		listener = null;
	}


}
