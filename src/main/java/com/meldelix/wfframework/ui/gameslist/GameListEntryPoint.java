/*
 * Entry points into the game list, told apart only by their names and order.
 */
package com.meldelix.wfframework.ui.gameslist;

public enum GameListEntryPoint
{
	GameId,
	FromChatNotif,
    FromMoveNotif,
	FromOngoingNotif,
	FromWidget,
	FromNotif,
    FromNudge,
    FromPNBlast,
    FromLocalNotif,
    FromLocalNotifCategory,
    ChatDefer,
}
