package lanlemex;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Credits screen whose lines scroll upward on their own thread.
 */
public class Producer
extends Canvas
implements CommandListener, Runnable {
	static Random random = new Random();
	private boolean m_bQuit = false;
	private GameCanvas m_Canvas = null;
	private Display m_Display = null;
	private Command m_cmdExit = new Command("Return", Command.EXIT, 0);
	private String[] m_String = { "Example Team", "Programer:dev", "Art:artist",
			"Email:", "dev_contact@example.com", "" };
	private int[] m_nY = new int[6];
	private int m_nHeight = 96;
	/**
	 * -1 means the font height has not been measured yet. The first paint sets it.
	 */
	private int m_nFontHeight = -1;

	public Producer(GameCanvas canvas, Display display) {
		m_Canvas = canvas;
		m_Display = display;
		addCommand(m_cmdExit);
	}

	/**
	 * Must run before the thread starts. It clears m_bQuit, otherwise run would exit at once after
	 * an earlier Return.
	 */
	void start() {
		m_Canvas.pause();
		setCommandListener(this);
		m_Display.setCurrent(this);
		m_bQuit = false;

		// Spaced as the first paint spaces them; until it has measured the font, it sets them again.
		for (int i = 0; i < m_nY.length; i++)
			m_nY[i] = m_nHeight + i * (m_nFontHeight + 5);
	}

	public void run() {
		while (!m_bQuit) {
			for (int i = 0; i < m_nY.length; i++) {
				m_nY[i]--;
				// A line wraps to the bottom once it is above the top by all lines' height. While
				// m_nFontHeight is still -1, this limit is 6.
				if (m_nY[i] < -(m_nFontHeight * m_nY.length))
					m_nY[i] = m_nHeight;
			}

			try {
				// One pixel every 80 ms, about 12.5 pixels per second.
				Thread.sleep(80);
			} catch (InterruptedException ex) {
			}
			repaint();
		}
	}

	public void commandAction(Command c, Displayable d) {
		if (c == m_cmdExit) {
			m_Display.setCurrent(m_Canvas);
			m_Canvas.resume();
			// The scroll thread stops after its current sleep.
			m_bQuit = true;
		}
	}

	void SetScreenHeight(int height) {
		m_nHeight = height;
	}

	public void paint(Graphics g) {
		int x = g.getClipX();
		int y = g.getClipY();
		int width = g.getClipWidth();
		int height = g.getClipHeight();
		g.setColor(0xffffff);
		g.fillRect(x, y, width, height);

		Font font = g.getFont();
		if (m_nFontHeight == -1) {
			m_nFontHeight = font.getHeight();

			for (int i = 0; i < m_nY.length; i++) {
				// Lines are spaced by font height plus 5. For example, height 208 and font 12 give
				// 208, 225, 242 and so on.
				m_nY[i] = m_nHeight + (i) * (m_nFontHeight + 5);
			}

			// Split the address line in two if it is wider than the screen
			if (font.stringWidth(m_String[4]) > width) {
				// The second half goes into the empty last slot, so it scrolls below the first.
				// Halving rounds down, so an odd length puts the extra character in the tail.
				m_String[5] = m_String[4].substring(m_String[4].length() / 2,
						m_String[4].length());
				m_String[4] = m_String[4].substring(0, m_String[4].length() / 2);
			}
		}

		g.setFont(font);
		for (int i = 0; i < m_String.length; i++) {
			int strlen = font.stringWidth(m_String[i]);
			
			// ">>> 3" keeps the value non-negative, so 0 to 110 is added to the base colour and
			// the text flickers on each paint.
			int color = 0x0F8E00 + (random.nextInt() >>> 3) % 111;
			g.setColor(color);

			g.drawString(m_String[i], (width - strlen) / 2, m_nY[i],
					Graphics.TOP | Graphics.LEFT);
		}
	}
}
