/*
 * Holds the tiles of one formed word and derives its text and score from them: each tile id is
 * resolved through LetterBag.instance, blanks contribute their chosen letter, and premium squares
 * are read from Board.INSTANCE only for tiles whose bonus applies.
 */
package com.meldelix.words_intl.board;

import java.util.List;

public final class Word {

	private List<WordTile> placedTiles;
	/**
	 * -1 means the score has not been computed yet; once set, getScore reuses it even if the tiles
	 * or squares change later.
	 */
	private int cachedScore = -1;

	public Word(List<WordTile> tiles) {
		placedTiles = tiles;
	}

	public final List<WordTile> getPlacedTiles() {
		return placedTiles;
	}

	public final int getPlacedTileCount() {
		return placedTiles.size();
	}

	public final String getWordText() {

		StringBuilder text = new StringBuilder();

		for (WordTile pt : placedTiles) {

			int tileId = pt.getTileId();
			Tile t = LetterBag.instance.findByValue(tileId);

			if (t.isBlank()) {
				text.append(pt.getBlankLetter());
			} else {
				text.append(t.getLabel());
			}
		}

		return text.toString();
	}

	/** Computes the score of the word, applying square bonuses where allowed. The result is cached. */
	public final int getScore() {

		if (cachedScore == -1) {

			int score = 0;
			int wordScoreMult = 1;

			for (WordTile pt : placedTiles) {

				int pieceScoreMult = 1;

				Tile t = LetterBag.instance.findByValue(pt.getTileId());

				if (pt.isBonusApplied()) {

					SquareType premium = Board.INSTANCE.getSquare(pt.getRow(), pt.getColumn()).getPremium();

					// Letter premiums set the multiplier for this tile only, while word premiums
					// multiply together across the word: values 3 on DoubleLetter, 1 on TripleWord
					// and 2 plain give (6+1+2)*3 = 27.
					switch (premium) {
						case DoubleLetter:
							pieceScoreMult = 2;
							break;
						case TripleLetter:
							pieceScoreMult = 3;
							break;
						case DoubleWord:
							wordScoreMult *= 2;
							break;
						case TripleWord:
							wordScoreMult *= 3;
							break;
						default:
							break;
					}
				}

				score += pieceScoreMult * t.getQuantity();
			}

			cachedScore = wordScoreMult * score;
		}

		return cachedScore;
	}

	@Override
	public final String toString() {

		StringBuilder sb = new StringBuilder();

		for (WordTile pTile : placedTiles) {

			// Unlike getWordText, this picks the blank letter whenever one is set, without
			// checking the tile type.
			if (pTile.getBlankLetter() != null) {
				sb.append(pTile.getBlankLetter());
			} else {
				sb.append(LetterBag.instance.findByValue(pTile.getTileId()).getLabel());
			}
		}

		return sb.toString();
	}
}
