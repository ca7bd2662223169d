package memoryGame.classes;

import java.awt.GridLayout;
import java.awt.Toolkit;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.JPanel;
import javax.swing.Timer;

/**
 * The board: a 4 x 4 grid of shuffled pairs of cards. At most two unmatched cards show at once.
 */
public class MemoryPanel extends JPanel {
	/**
	 * Each symbol gives one pair, so eight symbols fill the 4 x 4 grid with 16 cards; another
	 * count needs another grid.
	 */
	private static final String SYMBOLS = "ABCDEFGH";
	/** Milliseconds that two unmatched cards stay up before they are flipped back. */
	private static final int PAUSE = 1000;

	/** The unmatched cards that show, in the order they were flipped up. */
	private MemoryCard firstCard;
	private MemoryCard secondCard;
	/**
	 * A Swing timer fires on the event thread, so flipBack runs there, as the clicks do.
	 */
	private final Timer pause = new Timer(PAUSE, event -> flipBack());

	public MemoryPanel() {
		super(new GridLayout(4, 4, 5, 5));
		ArrayList<MemoryCard> cards = new ArrayList<MemoryCard>();
		for (char symbol : SYMBOLS.toCharArray()) {
			cards.add(new MemoryCard(String.valueOf(symbol), this));
			cards.add(new MemoryCard(String.valueOf(symbol), this));
		}
		Collections.shuffle(cards);
		for (MemoryCard card : cards) {
			add(card);
		}
		pause.setRepeats(false);
		// The monitors read the panel under this name; a newer panel replaces an older one.
		MUSDEnv.setLifeLineInstance("MemoryPanel", this);
	}

	/**
	 * Flips the clicked card up when it is face down and fewer than two unmatched cards show, then
	 * redraws it. A second card up beeps, and stays up only when it matches the first.
	 */
	void cardClicked(MemoryCard card) {
		// While a second card shows, every click is refused until a match or flipBack clears the
		// pair.
		boolean flips = !card.faceUp && secondCard == null;
		if (flips) {
			card.flipUp();
		}
		// Even a refused click is followed by a redraw of its card.
		card.reDraw();
		if (!flips) {
			return;
		}
		if (firstCard == null) {
			firstCard = card;
			return;
		}
		secondCard = card;
		soundBeep();
		if (firstCard.match(secondCard)) {
			// A matched pair stays face up and is no longer tracked.
			firstCard = null;
			secondCard = null;
		} else {
			pause.start();
		}
	}

	private void flipBack() {
		firstCard.flipDown();
		secondCard.flipDown();
		firstCard.reDraw();
		secondCard.reDraw();
		firstCard = null;
		secondCard = null;
	}

	public void soundBeep() {
		Toolkit.getDefaultToolkit().beep();
	}
}
