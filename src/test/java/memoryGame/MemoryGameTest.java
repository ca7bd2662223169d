package memoryGame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;

import javax.swing.SwingUtilities;

import memoryGame.aspects.MUSDAspectReDraw;
import memoryGame.classes.MemoryCard;
import memoryGame.classes.MemoryPanel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Plays the game headless, as the window would, and reads what the woven MUSD aspects report on
 * the console.
 */
public class MemoryGameTest {
	/**
	 * Held so each test can put the real console back after capturing the reports.
	 */
	private final PrintStream console = System.out;
	private final ByteArrayOutputStream reports = new ByteArrayOutputStream();
	private MemoryPanel memoryPanel;
	private final ArrayList<MemoryCard> cards = new ArrayList<MemoryCard>();

	@Before
	public void newGame() {
		// Auto-flush, so each report reaches the buffer as soon as it is printed.
		System.setOut(new PrintStream(reports, true));
		memoryPanel = new MemoryPanel();
		for (Component component : memoryPanel.getComponents()) {
			// Every child of the panel is a card, in shuffled grid order.
			cards.add((MemoryCard) component);
		}
	}

	@After
	public void restoreConsole() {
		System.setOut(console);
	}

	/** Clicks a card on the event queue, as a window does, and lets the panel's answer run. */
	private void click(MemoryCard card) throws Exception {
		// mouseClicked only queues cardClicked; the second, empty invokeAndWait returns once that
		// queued call has run.
		SwingUtilities.invokeAndWait(() -> card.mouseClicked(null));
		SwingUtilities.invokeAndWait(() -> {
		});
	}

	/** Waits out the pause after which unmatched cards flip back. */
	private void waitForFlipBack() throws Exception {
		// 1500 ms outlasts the panel's 1000 ms pause; the empty task then waits for the queued
		// flipBack.
		Thread.sleep(1500);
		SwingUtilities.invokeAndWait(() -> {
		});
	}

	/** A face-down card other than the given one that matches it or not. */
	private MemoryCard partner(MemoryCard card, boolean matching) {
		for (MemoryCard other : cards) {
			if (other != card && !other.faceUp && other.match(card) == matching) {
				return other;
			}
		}
		// No such card is face down, so the test cannot go on.
		throw new AssertionError();
	}

	private String reports() {
		return reports.toString();
	}

	@Test
	public void clickOnFaceDownCardFlipsItUpAndRedrawsIt() throws Exception {
		click(cards.get(0));
		assertTrue(cards.get(0).faceUp);
		assertTrue(reports().contains("MUSDAspectFlipUp: completed at cut (1,4,2)"));
		assertTrue(reports().contains("MUSDAspectReDraw: completed at cut (1,2)"));
		// The partner ends the Match copy that the first card started, so it outlives no test.
		click(partner(cards.get(0), true));
	}

	@Test
	public void pairStaysUpWhenItMatchesAndFlipsBackFirstThenSecondWhenNot() throws Exception {
		MemoryCard first = cards.get(0);
		MemoryCard match = partner(first, true);
		click(first);
		click(match);
		assertTrue(reports().contains("MUSDAspectMatch: completed at cut (1,1,3)"));

		// Both are face down and do not match each other, so this pair flips back after the pause.
		MemoryCard third = partner(first, false);
		MemoryCard fourth = partner(third, false);
		click(third);
		click(fourth);
		assertTrue(third.faceUp && fourth.faceUp);
		waitForFlipBack();
		assertFalse(third.faceUp || fourth.faceUp);
		assertTrue(first.faceUp && match.faceUp);
		assertTrue(reports().contains("MUSDAspectMatch: completed at cut (3,3,6)"));
	}

	@Test
	public void faceUpCardOrThirdCardFlipsNothing() throws Exception {
		MemoryCard first = cards.get(0);
		MemoryCard second = partner(first, false);
		click(first);
		// A second click on a face-up card flips nothing.
		click(first);
		assertTrue(first.faceUp);
		assertTrue(reports().contains("MUSDAspectFlipUp: completed at cut (1,1,0)"));

		click(second);
		MemoryCard third = partner(first, true);
		// A third card while two unmatched cards show is refused.
		click(third);
		assertFalse(third.faceUp);
		assertTrue(reports().contains("MUSDAspectFlipUp: cold violation at cut (1,2,1)"));
		// Lets the pending flip-back run, so no timer outlives the test.
		waitForFlipBack();
	}

	@Test
	public void reDrawMonitorWaitsForItsOwnCardAndEndsOnASecondClick() throws Exception {
		MUSDAspectReDraw reDraw = MUSDAspectReDraw.aspectOf();
		MemoryCard card = cards.get(0);
		// Not a minimal event: a copy started by it would cold-violate at once at cut (0,0).
		reDraw.afterMemoryCardReDraw(null);
		reDraw.afterEnvMemoryCardMouseClicked(card);
		reDraw.afterMemoryCardReDraw(cards.get(1));
		// A stray redraw and another card's redraw end no copy, so nothing is reported yet.
		assertEquals("", reports());

		reDraw.afterEnvMemoryCardMouseClicked(card);
		// The second click ends the first copy; the copy it starts completes on the redraw.
		assertTrue(reports().contains("MUSDAspectReDraw: cold violation at cut (1,1)"));
		reDraw.afterMemoryCardReDraw(card);
		assertTrue(reports().contains("MUSDAspectReDraw: completed at cut (1,2)"));
	}
}
