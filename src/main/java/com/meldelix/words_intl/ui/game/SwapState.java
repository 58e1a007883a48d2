package com.meldelix.words_intl.ui.game;

/**
 * Enumerates swap animation states.
 */
enum SwapState
{
   /**
    * Not animating.
    */
   NONE,
   
   /**
    * Animating while sliding up.
    */
   ANIMATING_UP,
   
   /**
    * Animating while sliding down.
    */
   ANIMATING_DOWN;
}
