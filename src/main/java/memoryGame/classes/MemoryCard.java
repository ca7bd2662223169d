package memoryGame.classes;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * One card: shows its symbol when face up and its back when face down, and hands its clicks on
 * to the panel.
 */
public class MemoryCard extends JLabel implements MouseListener {
	private static final String BACK = "?";

	/**
	 * Changing this alone leaves the label's text as it was; reDraw makes the label show it.
	 */
	public boolean faceUp;
	private final String symbol;
	private final MemoryPanel memoryPanel;

	public MemoryCard(String symbol, MemoryPanel memoryPanel) {
		// A new card starts face down, showing the back.
		super(BACK, CENTER);
		this.symbol = symbol;
		this.memoryPanel = memoryPanel;
		setPreferredSize(new Dimension(80, 100));
		setFont(getFont().deriveFont(Font.BOLD, 36f));
		// The border takes the foreground colour the label has at construction.
		setBorder(BorderFactory.createLineBorder(getForeground(), 2));
		// The card listens to its own clicks, so every card needs a panel to hand them to.
		addMouseListener(this);
	}

	/**
	 * The two cards carry the same symbol.
	 */
	public boolean match(MemoryCard memoryCard) {
		return symbol.equals(memoryCard.symbol);
	}

	public void flipUp() {
		faceUp = true;
	}

	public void flipDown() {
		faceUp = false;
	}

	public void reDraw() {
		setText(faceUp ? symbol : BACK);
	}

	/**
	 * Returns before the panel acts on the click, so the click is seen before the flip.
	 */
	public void mouseClicked(MouseEvent event) {
		SwingUtilities.invokeLater(() -> memoryPanel.cardClicked(this));
	}

	public void mousePressed(MouseEvent event) {
	}

	public void mouseReleased(MouseEvent event) {
	}

	public void mouseEntered(MouseEvent event) {
	}

	public void mouseExited(MouseEvent event) {
	}
}
