/*
 * Two move states, Sending and Sent, declared in that order.
 */
package com.meldelix.wfframework.ui.game;

public enum MoveStatus
{
    Sending, Sent;
}
