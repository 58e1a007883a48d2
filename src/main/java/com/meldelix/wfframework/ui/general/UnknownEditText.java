/*
 * EditText that shows a grey placeholder from StringIds.unknown_text when given null and black
 * text otherwise, recording which case applies in hasContent.
 */
package com.meldelix.wfframework.ui.general;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.meldelix.wfframework.StringIds;

public class UnknownEditText extends EditText
{
	boolean hasContent = false;

	public UnknownEditText(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		this.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public final boolean onTouch(View v, MotionEvent event)
			{
				if(!hasContent)
				{
					// Clears the placeholder on touch so the user types into an empty field;
					// returning false lets normal touch handling such as focus continue.
					setContentText("");
				}

				return false;
			}
		});
	}


	public final void setContentText(String text)
	{
		if(text == null)
		{
			hasContent = false;
			setTextColor(Color.LTGRAY);
			super.setText(getContext().getString(StringIds.unknown_text));
		}
		else
		{
			hasContent = true;
			setTextColor(Color.BLACK);
			super.setText(text);
		}
	}
}
