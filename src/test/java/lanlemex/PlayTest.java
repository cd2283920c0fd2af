/*
 * Plays the game through key presses and forced loop steps, and checks the board array after each
 * move. Each test starts a seeded game with newGame, which can also lay rows at the bottom of the
 * board. Keys are pressed under the loop's lock, so no step can run between a key and its check.
 * drop then forces steps until the pair lands, and waits for the next pair or the win. Cells are
 * read as colour bits.
 */
package lanlemex;

import static org.junit.Assert.*;

import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;

import org.junit.Test;

public class PlayTest extends GameTest {
	/**
	 * These are the bits that code gives level characters '1', '2' and '3': 1<<0, 1<<1 and 1<<2.
	 */
	static final int RED = 1, YELLOW = 2, BLUE = 4;

	@Test
	public void levelFilePlacesGemsAndVirusesOfEachColour() throws Exception {
		Command start = canvasCommand(GameCanvas.CMD_STARTGAME);
		byte[] scene = scene(), loaded = new byte[scene.length];
		// Start Game and the copy run together under the loop's lock, so the copy holds the level
		// as loaded before the loop can step a pair into it.
		onPhone(() -> {
			synchronized (s_Loop) {
				s_Canvas.commandAction(start, s_Canvas);
				System.arraycopy(scene, 0, loaded, 0, scene.length);
			}
		});
		InputStream is = getClass().getResourceAsStream("/data/level.1");
		int x = 0, y = 0, c;
		// Walks the level file character by character. A newline starts the next row, '1'-'6' must
		// match code's byte at that cell, and any other character only moves one column on.
		while ((c = is.read()) != -1) {
			if (c == '\n') {
				x = 0;
				y++;
			} else if (c >= '1' && c <= '6')
				assertEquals("cell " + x + "," + y, code(c), loaded[x++ + y * 7]);
			else
				x++;
		}
	}

	@Test
	public void pairMovesRotatesAndDropsBetweenWallsAndGems() throws Exception {
		newGame(0, ".1...1.");
		synchronized (s_Loop) {
			// More left presses than needed; the wall stops the pair at column 0.
			for (int i = 0; i < 4; i++)
				s_Canvas.keyPressed(Canvas.KEY_NUM4);
			assertEquals(0, getInt("m_nX"));
			assertArrayEquals(new int[] { RED, YELLOW, 0 }, new int[] { cell(0, 0), cell(1, 0), cell(2, 0) });
			// Right stops at x 5, where the pair's right gem fills column 6, the last one.
			for (int i = 0; i < 6; i++)
				s_Canvas.keyPressed(s_Canvas.getKeyCode(Canvas.RIGHT));
			assertEquals(5, getInt("m_nX"));
			s_Canvas.keyPressed(Canvas.KEY_NUM2); // no row above the top one to turn into
			assertEquals(YELLOW, cell(6, 0));
			for (int i = 0; i < 2; i++)
				s_Canvas.keyPressed(Canvas.KEY_NUM4);
		}
		int y = getInt("m_nY");
		s_Canvas.keyPressed(Canvas.KEY_NUM8);
		// KEY_NUM8 steps the pair down one row at once, without waiting for the loop's pace.
		waitFor(() -> getInt("m_nY") == y + 1, 300);
		waitFor(() -> {
			synchronized (s_Loop) {
				// Forces steps until the pair is on row 10, the bottom one, then tries the moves
				// under the lock before the loop can land it.
				if (getInt("m_nY") < 10) {
					s_Loop.down();
					return false;
				}
				// on the bottom row, gems in columns 1 and 5
				s_Canvas.keyPressed(Canvas.KEY_NUM6);
				assertEquals(3, getInt("m_nX"));
				// Two lefts give x 2, not 1: the gem in column 1 blocks the second.
				s_Canvas.keyPressed(Canvas.KEY_NUM4);
				s_Canvas.keyPressed(Canvas.KEY_NUM4);
				assertEquals(2, getInt("m_nX"));
				// Up turns the pair upright, yellow above red. Each NUM2 then turns it a quarter
				// more: flat yellow-red, then upright with red over yellow.
				s_Canvas.keyPressed(s_Canvas.getKeyCode(Canvas.UP));
				assertArrayEquals(new int[] { YELLOW, RED, 0 }, new int[] { cell(2, 9), cell(2, 10), cell(3, 10) });
				s_Canvas.keyPressed(Canvas.KEY_NUM2);
				assertArrayEquals(new int[] { 0, YELLOW, RED }, new int[] { cell(2, 9), cell(2, 10), cell(3, 10) });
				s_Canvas.keyPressed(Canvas.KEY_NUM2);
				assertArrayEquals(new int[] { RED, YELLOW, 0 }, new int[] { cell(2, 9), cell(2, 10), cell(3, 10) });
				// Upright, the pair stays at x 2, because its lower gem would hit the gem in
				// column 1.
				s_Canvas.keyPressed(Canvas.KEY_NUM4);
				assertEquals(2, getInt("m_nX"));
				s_Canvas.keyPressed(Canvas.KEY_NUM2);
				assertArrayEquals(new int[] { 0, RED, YELLOW }, new int[] { cell(2, 9), cell(2, 10), cell(3, 10) });
				return true;
			}
		}, 10000);
	}

	@Test
	public void rowOfFourClearsAndItsVirusLowersTheCount() throws Exception {
		// Lays a yellow virus over a red virus and a red gem in columns 0 and 1. The seed-10 pair,
		// moved one left, lands in columns 2 and 3.
		newGame(10, "5......", "41.....");
		s_Canvas.keyPressed(Canvas.KEY_NUM4);
		drop();
		assertArrayEquals(new int[] { 0, 0, 0, 0 }, new int[] { cell(0, 10), cell(1, 10), cell(2, 10), cell(3, 10) });
		// The virus above stays: 0x42 is the virus flag 0x40 with yellow bit 2.
		assertEquals(0x42, scene()[9 * 7]);
		assertEquals(1, s_Loop.m_nVirualTotal);
	}

	@Test
	public void columnOfFourClears() throws Exception {
		newGame(10, "...1...", "...1...", "...2...");
		s_Canvas.keyPressed(Canvas.KEY_NUM8);
		// Waits one row, so the pair has a row above it to turn upright into.
		waitFor(() -> getInt("m_nY") == 1, 1000);
		s_Canvas.keyPressed(Canvas.KEY_NUM2);
		drop();
		assertArrayEquals(new int[] { 0, 0, 0, 0, YELLOW },
				new int[] { cell(3, 6), cell(3, 7), cell(3, 8), cell(3, 9), cell(3, 10) });
	}

	@Test
	public void gemsAboveAClearFallAndClearAgain() throws Exception {
		newGame(10, "23.....", "11.....", "2332...", "2113...", "2331...");
		s_Canvas.keyPressed(Canvas.KEY_NUM4);
		drop();
		// 2 falls onto the column of three 2s and clears it; 3 falls and stays
		assertArrayEquals(new int[] { 0, 0, 0, 0, 0 },
				new int[] { cell(0, 6), cell(0, 7), cell(0, 8), cell(0, 9), cell(0, 10) });
		assertArrayEquals(new int[] { 0, BLUE, BLUE }, new int[] { cell(1, 6), cell(1, 7), cell(1, 8) });

		newGame(10, "32.....", "11.....", "2.22...", "1313...");
		s_Canvas.keyPressed(Canvas.KEY_NUM4);
		drop();
		// 3 falls onto the 2s of the row below; 2 falls past them, clears that row, and 3 falls on
		assertArrayEquals(new int[] { 0, BLUE, RED }, new int[] { cell(0, 8), cell(0, 9), cell(0, 10) });
	}

	@Test
	public void lastVirusWinsAndTheLevelStartsAgain() throws Exception {
		newGame(10, "41.....");
		s_Canvas.keyPressed(Canvas.KEY_NUM4);
		drop();
		assertEquals(2, getInt("m_nRunState"));
		assertEquals("Victroy!", get(s_Loop, "m_Msg"));
		long won = System.currentTimeMillis();
		Thread loop = loopThread();
		int asleep = 0;
		// Samples the loop thread ten times, 7 ms apart; most samples must find it in a timed
		// sleep.
		for (int i = 0; i < 10; i++, Thread.sleep(7))
			if (loop.getState() == Thread.State.TIMED_WAITING)
				asleep++;
		assertTrue("the victory wait asks for frames at the pace of play", asleep > 5);
		// After more than 2.5 s, level 1 starts again and lays its 7 viruses.
		waitFor(() -> getInt("m_nLevel") == 1 && getInt("m_nRunState") == 0, 5000);
		assertTrue(System.currentTimeMillis() - won > 2500);
		assertEquals(7, s_Loop.m_nVirualTotal);
	}

	@Test
	public void lastVirusClearedByAFallingGemWinsToo() throws Exception {
		// Same fall as the earlier test, but the bottom of column 0 is a yellow virus, the board's
		// only one, cleared with the 2s above it.
		newGame(10, "2......", "11.....", "2332...", "2113...", "5331...");
		s_Canvas.keyPressed(Canvas.KEY_NUM4);
		drop();
		assertEquals(0, s_Loop.m_nVirualTotal);
		Thread.sleep(100);
		assertEquals(2, getInt("m_nRunState"));
	}

	@Test
	public void landedPairIsDrawnInItsOwnColoursThoughTheFrameOfItsLastMoveIsSkipped() throws Exception {
		newGame(10);
		synchronized (s_Loop) {
			// Makes the pair red and yellow in both its array and row 0's cells 3 and 4, so the
			// landed pair's colours are known.
			byte[] pair = (byte[]) get(s_Loop, "m_byCtrl"), next = (byte[]) get(s_Loop, "m_byToCtrl");
			pair[0] = scene()[3] = RED;
			pair[1] = scene()[4] = YELLOW;
			next[0] = next[1] = BLUE;
		}
		waitFor(() -> {
			synchronized (s_Loop) {
				// From row 9 on, each step is marked as just drawn, so the canvas skips the frame
				// that step asks for.
				if (getInt("m_nY") >= 9)
					set(s_Canvas, "m_lDisplayTime", System.currentTimeMillis());
				s_Loop.down();
				return !s_Loop.m_bCanInput;
			}
		}, 10000);
		waitFor(() -> cellPixel(3, 10) == 0xE03030 && cellPixel(4, 10) == 0xF0D030, 2000);
	}
}
