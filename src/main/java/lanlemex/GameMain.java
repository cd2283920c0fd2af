/*
 * MIDlet entry point that creates the display and game canvas at construction and forwards start,
 * pause and destroy to the canvas.
 */
package lanlemex;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMain
extends MIDlet {
	Display display = Display.getDisplay(this);
	private GameCanvas m_Canvas = new GameCanvas(this, display);

	public void startApp() {
		m_Canvas.start();
	}

	public void pauseApp() {
		m_Canvas.pause();
	}

	public void destroyApp(boolean unconditional) {
		m_Canvas.destroy();
	}
}
