/*
 * Three outcome values: NewMove, ReplacesExistingMoves and DuplicateMove.
 */
package com.meldelix.wfframework.appmodel;

public enum MoveOutcome {
	NewMove, 
	ReplacesExistingMoves, 
	DuplicateMove
}
