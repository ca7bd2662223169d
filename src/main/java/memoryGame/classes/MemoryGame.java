package memoryGame.classes;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Starts the game: a window holding the board; closing it ends the program.
 */
public class MemoryGame {
	public static void main(String[] args) {
		// Swing components are built and shown on the event dispatch thread.
		SwingUtilities.invokeLater(() -> {
			JFrame frame = new JFrame("Memory");
			frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			frame.add(new MemoryPanel());
			// pack sizes the window to the cards' preferred sizes.
			frame.pack();
			frame.setVisible(true);
		});
	}
}
