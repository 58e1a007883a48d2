/*
 * Runnable made by the move-submit callback. It applies the server's returned move through the
 * owning callback's game center, as a one-element list with false as the flag.
 */
package com.meldelix.wfframework.appmodel;

import java.util.ArrayList;
import java.util.List;

import com.meldelix.wfframework.model.Move;

final class DefaultGameCenter$10$1 implements Runnable
{
  final DefaultGameCenter$10 owner;
  final Move move;

  DefaultGameCenter$10$1(DefaultGameCenter$10 callback, Move submittedMove)
  {
    owner = callback;
    move = submittedMove;
  }

  @Override
  public final void run()
  {
    List<Move> arraylist = new ArrayList<>(1);
    arraylist.add(move);
    owner.gameCenter.applyMoves(arraylist, false);
  }
}
