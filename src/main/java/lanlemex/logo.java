/*
 * Shows a splash screen. start() loads the logo image and records the time, and paint() draws the
 * logo centred on white once. run() loads the game, waits out the rest of four seconds, then hands
 * over to the game canvas.
 */
package lanlemex;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class logo
extends Canvas
implements Runnable {
	GameCanvas m_Pre;
	Display m_Display;
	long m_lDisplayTime = 0;
	protected Image m_Image = null;
	boolean m_bQuit = false;
	boolean m_bPaint = true;

	public logo(Display display, GameCanvas start) {
		m_Display = display;
		m_Pre = start;
	}

	public void run() {
		synchronized (this) {
			// Loading counts toward the four seconds: if it takes 1500 ms, the thread sleeps the
			// remaining 2500.
			m_Pre.LoadGame();

			// Keep the logo on screen for at least four seconds
			long now = System.currentTimeMillis();
			if (now - m_lDisplayTime < 4000) {
				try {
					Thread.sleep(4000 - (now - m_lDisplayTime));
				} catch (InterruptedException ex) {
				}
			}
			m_Pre.startGame();
			m_Image = null;
		}
	}

	void start() {
		try {
			m_Image = Image.createImage("/Images/sarslogo.png");
		} catch (IOException ex) {
		}
		m_lDisplayTime = System.currentTimeMillis();
	}

	protected void paint(Graphics g) {
		if (m_bPaint) {
			int x = g.getClipX();
			int y = g.getClipY();
			int width = g.getClipWidth();
			int height = g.getClipHeight();
			g.setColor(0xffffff);
			g.fillRect(x, y, width, height);

			x = this.getWidth() / 2 - m_Image.getWidth() / 2;
			y = this.getHeight() / 2 - m_Image.getHeight() / 2;
			g.drawImage(m_Image, x, y, Graphics.TOP | Graphics.LEFT);
			// Cleared so that later repaints leave the drawn logo untouched.
			m_bPaint = false;
		}
	}
}
