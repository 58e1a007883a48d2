/*
 * Dialog fragment that shows a grid of letter tiles and reports the chosen letter, or a cancel,
 * for the board cell given at creation. newInstance stores the dialog id, tile id, row and column
 * as arguments, and onCreateDialog reads them back. The attached activity gets both results only
 * if it implements GameEventListener; otherwise choosing or cancelling reports nothing.
 */
package com.meldelix.words_intl.ui.game;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.meldelix.wfframework.tiles.Tile;
import com.meldelix.wfframework.ui.dialog.WFDialogFragment;
import com.meldelix.words_intl.R;

public class SelectLetterDialog extends WFDialogFragment
		implements AdapterView.OnItemClickListener{

	private GameEventListener listener;
	private int tileId;
	private int row;
	private int col;
	/**
	 * The values travel as fragment arguments so they are still present when the fragment is
	 * rebuilt from its arguments.
	 */
	public static SelectLetterDialog newInstance(int dialogId, int tileId, int row, int col) {
		SelectLetterDialog f = new SelectLetterDialog();
		Bundle args = new Bundle();
		args.putInt("dialog_id", dialogId);
		args.putInt("tile_id", tileId);
		args.putInt("row", row);
		args.putInt("col", col);
		f.setArguments(args);
		return f;
	}
	@Override
	public void onAttach(Activity activity){
		super.onAttach(activity);
		if(activity instanceof GameEventListener){
			listener = (GameEventListener)activity;
		}
	}
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// get the layout for the dialog
		View layout = LayoutInflater.from(getActivity()).inflate(R.layout.wwf_select_letter_dialog, null);
		GridView gridView = (GridView)layout.findViewById(R.id.grid_select_tile);
		gridView.setAdapter(new LetterAdapter());
		gridView.setOnItemClickListener(this);
		// The stored fields are only set here, so they remain at zero until the dialog has been
		// created.
		setDialogId(getArguments().getInt("dialog_id"));
		tileId = getArguments().getInt("tile_id");
		col = getArguments().getInt("col");
		row = getArguments().getInt("row");
		Dialog d = new Dialog(this.getActivity(), R.style.wffwk_alert_dialog_theme_close_on_touch_outside);
		d.setContentView(layout);
		return d;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The dialog is dismissed first; the letter is then read from the Tile that the grid's
		// adapter holds at the tapped position.
		dismissDialog();
		if(listener!=null){
			Tile tile = (Tile)parent.getAdapter().getItem(position);
			listener.onLetterSelected(tileId, row, col, tile.letter);
		}
		
	}
	@Override
	public void onCancel(DialogInterface dialog)
	{
		super.onCancel(dialog);
		if(listener!=null){
			// A cancel reports the same tile id, row and column as a selection, but no letter.
			listener.onLetterCancelled(tileId, row, col);
		}
	}
}
