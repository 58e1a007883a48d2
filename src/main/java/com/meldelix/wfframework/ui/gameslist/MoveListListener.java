/*
 * Three callbacks that show, hide or dismiss a move list.
 */
package com.meldelix.wfframework.ui.gameslist;

public interface MoveListListener {

	public void show();

	public void hide();

	public void dismiss();

}
