/*
 * Hosts the game screen: it builds the credits canvas, the main loop and the soft-key commands,
 * and passes commands and direction keys on to the main loop. Startup begins in start(), whose
 * logo thread calls LoadGame() and then startGame(); startGame() starts the main-loop thread and
 * makes this canvas current. setState() swaps the visible commands as the game moves between
 * playing, paused and over. paint() draws through the main loop while holding its monitor, at most
 * once per 40 ms.
 */
package lanlemex;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public class GameCanvas
extends Canvas
implements CommandListener {
	private MIDlet m_MIDlet = null;
	public CMainLoop m_MainLoop = null;
	private Producer m_Producer = null;
	private logo m_Logo = null;
	private Command[] m_Command;
	private Display m_Display = null;
	public boolean m_bColor = true;
	/**
	 * Time of the last frame actually drawn; paint() measures against it to throttle drawing.
	 */
	private long m_lDisplayTime = 0;

	static final int STATE_INIT = 0;
	static final int STATE_PLAY = 1;
	static final int STATE_PAUSE = 2;
	static final int STATE_MENU = 3;
	static final int STATE_OVER = 4;

	static final int CMD_EXIT = 0;
	static final int CMD_OPTION = 1;
	static final int CMD_RESUME = 2;
	static final int CMD_PAUSE = 3;
	static final int CMD_QUITGAME = 4;
	static final int CMD_STARTGAME = 5;
	static final int CMD_PRODUCER = 6;

	public GameCanvas(MIDlet midlet, Display display) {
		m_MIDlet = midlet;
		m_Display = display;
		m_Producer = new Producer(this, display);
		m_MainLoop = new CMainLoop(this);
		// Indexed by the CMD_ constants; commandAction identifies each command by comparing
		// references with these entries.
		m_Command = new Command[7];
		m_Command[CMD_EXIT] = new Command("Exit", Command.EXIT, CMD_EXIT);
		m_Command[CMD_OPTION] = new Command("Option", Command.SCREEN, 3);
		m_Command[CMD_RESUME] = new Command("Resume", Command.SCREEN,
				CMD_RESUME);
		m_Command[CMD_PAUSE] = new Command("Pause", Command.SCREEN, CMD_RESUME);
		m_Command[CMD_QUITGAME] = new Command("Quit Game", Command.SCREEN,
				CMD_QUITGAME);
		m_Command[CMD_STARTGAME] = new Command("Start Game", Command.SCREEN,
				CMD_STARTGAME);
		m_Command[CMD_PRODUCER] = new Command("Producer", Command.SCREEN,
				CMD_PRODUCER);
		m_bColor = m_Display.isColor();
	}

	/**
	 * Adds or removes commands for the new state. STATE_MENU and unknown values change nothing,
	 * and under MIDP adding a command that is already shown has no effect.
	 */
	public void setState(int newState) {
		switch (newState) {
		case STATE_INIT:
			removeCommand(m_Command[CMD_PAUSE]);
			removeCommand(m_Command[CMD_QUITGAME]);
			addCommand(m_Command[CMD_RESUME]);
			break;
		case STATE_PLAY:
			removeCommand(m_Command[CMD_RESUME]);
			removeCommand(m_Command[CMD_STARTGAME]);
			addCommand(m_Command[CMD_PAUSE]);
			addCommand(m_Command[CMD_QUITGAME]);
			addCommand(m_Command[CMD_PRODUCER]);
			break;
		case STATE_PAUSE:
			removeCommand(m_Command[CMD_PAUSE]);
			removeCommand(m_Command[CMD_PRODUCER]);
			addCommand(m_Command[CMD_RESUME]);
			break;
		case STATE_OVER:
			removeCommand(m_Command[CMD_PAUSE]);
			removeCommand(m_Command[CMD_RESUME]);
			addCommand(m_Command[CMD_STARTGAME]);
			break;
		}
	}

	/**
	 * Hides Option, Pause and Producer together; RestoreCommand adds the same three back.
	 */
	public void RemoveCommand() {
		this.removeCommand(m_Command[CMD_OPTION]);
		this.removeCommand(m_Command[CMD_PAUSE]);
		this.removeCommand(m_Command[CMD_PRODUCER]);
	}

	public void RestoreCommand() {
		this.addCommand(m_Command[CMD_OPTION]);
		this.addCommand(m_Command[CMD_PAUSE]);
		this.addCommand(m_Command[CMD_PRODUCER]);
	}

	Display getDisplay() {
		return m_Display;
	}

	/**
	 * Commands are matched by identity against the m_Command entries. Option pauses the game and
	 * shows the speed form, whose OK or Cancel resumes it. Quit Game ends the game as a lost one.
	 */
	public void commandAction(Command c, Displayable d) {
		if (c == m_Command[CMD_EXIT]) {
			m_MIDlet.notifyDestroyed();
		} else if (c == m_Command[CMD_RESUME]) {
			resume();
			setState(GameCanvas.STATE_PLAY);
		} else if (c == m_Command[CMD_PAUSE]) {
			m_MainLoop.pause();
			setState(GameCanvas.STATE_PAUSE);
		} else if (c == m_Command[CMD_OPTION]) {
			// Pauses like Producer.start(), unless Pause already did, so the saved state survives.
			if (!m_MainLoop.m_bPause)
				pause();
			m_Display.setCurrent(new COption(m_Display, this));
		} else if (c == m_Command[CMD_QUITGAME]) {
			m_MainLoop.Fail("Game Over");
		} else if (c == m_Command[CMD_PRODUCER]) {
			// start() pauses the game, shows the credits and resets the line positions before this
			// thread begins scrolling them.
			m_Producer.start();
			(new Thread(m_Producer)).start();
		} else if (c == m_Command[CMD_STARTGAME]) {
			m_MainLoop.restart(0);
			setState(GameCanvas.STATE_PLAY);
		}
		// Repaints after every command, whether or not it matched.
		repaint();
	}

	protected void paint(Graphics g) {
		long time = System.currentTimeMillis();
		// Calls closer than 40 ms apart draw nothing: after a frame at 1000 ms, a call at 1030 is
		// skipped and one at 1041 draws.
		if (time - m_lDisplayTime > 40) {
			m_lDisplayTime = time;
			synchronized (m_MainLoop) {
				m_MainLoop.paint(g);
			}
		}
	}

	/**
	 * MIDP calls this when the canvas is shown again after another screen, such as the soft-key
	 * menu, covered it, so the next frame draws the whole screen.
	 */
	protected void showNotify() {
		m_MainLoop.m_bMustRepaint = true;
	}

	public void keyPressed(int keyCode) {
		// getGameAction gives 0 for keys with no game action. In that case only the number keys 2,
		// 4, 6 and 8 are handled, as up, left, right and down.
		int action = getGameAction(keyCode);

		// 根据环境检测按键
		if (action == 0) {

			switch (keyCode) {
			case Canvas.KEY_NUM2:
				m_MainLoop.up();
				return;
			case Canvas.KEY_NUM4:
				m_MainLoop.left();
				return;
			case Canvas.KEY_NUM6:
				m_MainLoop.right();
				return;
			case Canvas.KEY_NUM8:
				m_MainLoop.down();
				return;
			default:
				return;
			}
		}

		switch (action) {
		case Canvas.UP:
		case Canvas.KEY_NUM2:
			m_MainLoop.up();
			break;
		case Canvas.DOWN:
		case Canvas.KEY_NUM8:
			m_MainLoop.down();
			break;
		case Canvas.LEFT:
		case Canvas.KEY_NUM4:
			m_MainLoop.left();
			break;
		case Canvas.RIGHT:
		case Canvas.KEY_NUM6:
			m_MainLoop.right();
			break;
		default:
			break;
		}
	}

	/**
	 * Repeats are passed to keyPressed only when the key maps to a direction action, so held keys
	 * keep moving.
	 */
	protected void keyRepeated(int keyCode) {

		int action = getGameAction(keyCode);

		switch (action) {
		case Canvas.UP:
		case Canvas.DOWN:
		case Canvas.LEFT:
		case Canvas.RIGHT:
			keyPressed(keyCode);
			break;
		default:
			break;
		}
	}

	/**
	 * m_Logo is assigned in start(), so this expects start() to have run.
	 */
	void destroy() {
		m_Logo.m_bQuit = true;
		m_MainLoop.destroy();
	}

	void resume() {
		m_MainLoop.resume();
	}

	void pause() {
		m_MainLoop.pause();
	}

	void SetGameDelay(int delay) {
		m_MainLoop.SetGameDelay(delay);
	}

	void LoadGame() {
		// The main loop gets the screen size before startFirst(). The logo thread calls this while
		// the logo is still on screen.
		m_MainLoop.SetScreenRect(getWidth(), getHeight());
		m_MainLoop.startFirst();
	}

	/**
	 * Called from the logo thread once loading and the minimum logo time are done. The Producer
	 * gets the screen height so that its credits start below the bottom edge.
	 */
	void startGame() {
		(new Thread(m_MainLoop)).start();
		m_Display.setCurrent(this);
		addCommand(m_Command[CMD_EXIT]);
		setCommandListener(this);
		m_Producer.SetScreenHeight(this.getHeight());
		repaint();
	}

	void start() {
		// The logo loads its image and records its start time before its thread begins, so the
		// four-second wait counts from here.
		m_Logo = new logo(m_Display, this);
		m_Logo.start();
		(new Thread(m_Logo)).start();
		m_Display.setCurrent(m_Logo);
	}
}
