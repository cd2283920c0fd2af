package lanlemex;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.List;

import org.junit.Test;

public class CommandTest extends GameTest {
	/** Waits for the pair to step down on its own, as a running game does. */
	static void falls() throws Exception {
		int y = getInt("m_nY");
		waitFor(() -> getInt("m_nY") > y, 3000);
	}

	static Object current(Class<?> screen) throws Exception {
		waitFor(() -> screen.isInstance(s_Main.display.getCurrent()), 3000);
		return s_Main.display.getCurrent();
	}

	static void over(String msg) throws Exception {
		waitFor(() -> getInt("m_nRunState") == 3 && msg.equals(get(s_Loop, "m_Msg")), 3000);
		assertTrue(shows(s_Canvas, "Start Game"));
	}

	@Test
	public void pairThatCannotEnterEndsTheGameAndStartGameBeginsAgain() throws Exception {
		newGame(10, "...23..", "...32..", "...23..", "...32..", "...23..", "...32..", "...23..", "...32..",
				"...23..");
		over("Game Over");
		newGame(10);
		assertFalse(shows(s_Canvas, "Start Game"));
		falls();
	}

	@Test
	public void pauseHoldsThePairAndResumeGoesOn() throws Exception {
		newGame(10);
		command(GameCanvas.CMD_PAUSE);
		int y = getInt("m_nY");
		assertEquals("Pause", get(s_Loop, "m_Msg"));
		assertTrue(shows(s_Canvas, "Resume"));
		Thread.sleep(1500);
		assertEquals(y, getInt("m_nY"));
		command(GameCanvas.CMD_RESUME);
		assertEquals(y, getInt("m_nY"));
		falls();
		assertTrue(shows(s_Canvas, "Pause"));
	}

	@Test
	public void producerScrollsItsLinesAndReturnResumes() throws Exception {
		newGame(10);
		for (int i = 0; i < 2; i++) { // the second time, the lines are spaced as the first time
			command(GameCanvas.CMD_PRODUCER);
			Producer p = (Producer) current(Producer.class);
			assertTrue(s_Loop.m_bPause);
			int[] y = (int[]) get(p, "m_nY");
			int first = y[0];
			waitFor(() -> y[0] < first - 5, 3000);
			assertEquals(Font.getDefaultFont().getHeight() + 5, y[1] - y[0]);
			Command back = (Command) get(p, "m_cmdExit");
			onPhone(() -> p.commandAction(back, p));
			current(GameCanvas.class);
			falls();
		}
	}

	/** Chooses Option, sets the speed gauge and answers the form with OK or Cancel. */
	static void option(int speed, boolean ok) throws Exception {
		command(GameCanvas.CMD_OPTION);
		COption o = (COption) current(COption.class);
		assertTrue(s_Loop.m_bPause);
		o.m_Progress.setValue(speed);
		onPhone(() -> o.commandAction(ok ? o.m_cmdOK : o.m_cmdCancel, o));
		current(GameCanvas.class);
	}

	@Test
	public void optionOkSetsTheDelayAndCancelKeepsIt() throws Exception {
		newGame(10);
		option(25, true);
		assertEquals(5, CMainLoop.m_nDelay);
		falls();
		command(GameCanvas.CMD_PAUSE);
		option(0, false);
		assertEquals(5, CMainLoop.m_nDelay);
		falls();
		s_Canvas.SetGameDelay(10);
	}

	@Test
	public void quitGameEndsTheGameWhetherPlayingOrPaused() throws Exception {
		newGame(10);
		command(GameCanvas.CMD_QUITGAME);
		over("Game Over");
		newGame(10);
		command(GameCanvas.CMD_PAUSE);
		command(GameCanvas.CMD_QUITGAME);
		over("Game Over");
		newGame(10);
		falls();
	}

	@Test
	public void demoEndsALevelAfter300Seconds() throws Exception {
		newGame(10);
		synchronized (s_Loop) {
			set(s_Loop, "m_lRunTimer", System.currentTimeMillis() - 301000);
		}
		over("Sorry ,This is a Demo!");
		newGame(10);
		falls();
	}

	@Test
	public void boardIsDrawnWholeWhenTheCanvasIsShownAgain() throws Exception {
		newGame(10);
		// an empty cell of column 0, where no pair falls
		waitFor(() -> cellPixel(0, 3) == 0x1A594A, 3000);
		List menu = new List("Menu", List.IMPLICIT, new String[] { "Exit", "Option", "Pause" }, null);
		onPhone(() -> s_Main.display.setCurrent(menu));
		waitFor(() -> cellPixel(0, 3) != 0x1A594A, 3000);
		onPhone(() -> s_Main.display.setCurrent(s_Canvas));
		waitFor(() -> cellPixel(0, 3) == 0x1A594A, 3000);
	}

	/**
	 * Chooses a command on the phone as if a frame had just been drawn, so that GameCanvas skips the
	 * frame that the command asks for.
	 */
	static void chooseAfterAFrame(int index) throws Exception {
		Command c = canvasCommand(index);
		onPhone(() -> {
			try {
				set(s_Canvas, "m_lDisplayTime", System.currentTimeMillis());
			} catch (Exception e) {
				throw new AssertionError(e);
			}
			s_Canvas.commandAction(c, s_Canvas);
		});
	}

	/**
	 * Waits for the left edge of the message's white box on the screen; over the board, paint draws
	 * it 2 pixels right and 4 down, as translate(0, 0) there leaves the board's offset in place.
	 */
	static void drawn(String msg) throws Exception {
		int x = (getInt("m_nClipWidth") - Font.getDefaultFont().stringWidth(msg)) / 2 - 1;
		int y = TOP + getInt("m_nClipHeight") / 2;
		waitFor(() -> pixel(x, y) == 0xFFFFFF || pixel(x + 2, y) == 0xFFFFFF, 2000);
	}

	@Test
	public void pauseAndGameOverAreDrawnThoughTheFrameAskedForIsSkipped() throws Exception {
		newGame(10);
		chooseAfterAFrame(GameCanvas.CMD_PAUSE);
		drawn("Pause");
		chooseAfterAFrame(GameCanvas.CMD_QUITGAME);
		drawn("Game Over");
		newGame(10);
		chooseAfterAFrame(GameCanvas.CMD_QUITGAME);
		drawn("Game Over");
	}
}
