/*
 * Runnable that hands a single move to the game center's applyMoves. The move is wrapped in a
 * one-element list and false is passed as the second argument.
 */
package com.meldelix.wfframework.appmodel;

import java.util.ArrayList;
import java.util.List;

import com.meldelix.wfframework.model.Move;

final class DefaultGameCenter$18 implements Runnable
{
  final DefaultGameCenter gameCenter;
  final Move move;

  DefaultGameCenter$18(DefaultGameCenter center, Move submittedMove)
  {
    gameCenter = center;
    move = submittedMove;
  }

  @Override
  public final void run()
  {
    List<Move> arraylist = new ArrayList<>(1);
    arraylist.add(move);
    gameCenter.applyMoves(arraylist, false);
  }
}
