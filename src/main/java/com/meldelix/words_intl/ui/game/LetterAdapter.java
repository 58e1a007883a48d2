/*
 * Feeds a letter-picker list with the letters of TileTypeList, one row per tile type. Letters of
 * more than one character get a second row layout, and the adapter reports two view types so
 * recycled rows always match their letter's length.
 */
package com.meldelix.words_intl.ui.game;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.meldelix.wfframework.ui.general.UiHelper;
import com.meldelix.words_intl.R;
import com.meldelix.words_intl.board.TileTypeList;

public final class LetterAdapter
extends BaseAdapter
{

	@Override
	public final int getCount()
	{
		// One fewer than the tile type count, so the last index of TileTypeList is never offered.
		return TileTypeList.getTileTypeCount() - 1;
	}

	@Override
	public final Object getItem(int i)
	{
		return TileTypeList.getTileType(i);
	}

	@Override
	public final long getItemId(int i)
	{
		return i;
	}

	@Override
	public final int getViewTypeCount()
	{
		return 2;
	}

	@Override
	public final int getItemViewType(int i)
	{
		// Type 1 means a multi-character letter, matching the double-letter layout that getView
		// inflates for it.
		return TileTypeList.getTileType(i).letter.length() > 1 ? 1 : 0;
	}

	@Override
	public final View getView(int i, View view, ViewGroup viewgroup)
	{
		String s = TileTypeList.getTileType(i).letter;
        // Only fresh rows are inflated; a recycled row arrives with the layout of its own view
        // type, so only its text is reset.
        if(view == null)
        {
            int j;
            if (s.length() > 1)
                j = R.layout.wwf_select_double_letter_dialog_option;
            else
                j = R.layout.wwf_select_letter_dialog_option;
            view = LayoutInflater.from(viewgroup.getContext()).inflate(j, null);
        }

		TextView textview = (TextView)view.findViewById(R.id.text_letter);
		textview.setText(s);
		textview.setTypeface(UiHelper.getTypeface());
		return view;
	}
}
