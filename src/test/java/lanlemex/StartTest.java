package lanlemex;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

public class StartTest extends GameTest {
	static final int FRAME = 0xC0A060, PANEL = 0x303030, RED_VIRUS = 0x801818;

	/** Shadows GameTest's, so that the test sees the start itself. */
	@BeforeClass
	public static void startGame() {
	}

	@Test
	public void logoThenBoardWithLevelAndFallingPair() throws Exception {
		launch();
		waitFor(() -> s_Main.display.getCurrent() instanceof logo, 5000);
		logo l = (logo) s_Main.display.getCurrent();
		waitFor(() -> !l.m_bPaint, 5000);
		assertEquals(0x1A594A, pixel(88, TOP + 88));
		assertEquals(0xFFFFFF, pixel(4, TOP + 4));

		waitFor(() -> s_Main.display.getCurrent() == s_Canvas, 10000);
		assertTrue(System.currentTimeMillis() - l.m_lDisplayTime >= 4000);
		waitFor(() -> shows(s_Canvas, "Exit"), 3000); // added just after the canvas is shown
		assertEquals(7, s_Loop.m_nVirualTotal);
		waitFor(() -> getInt("m_nY") >= 2, 5000);
		Thread.sleep(100);
		int[] frame = { pixel(0, TOP + 60), pixel(60, TOP + 1), pixel(170, TOP + 100), pixel(60, TOP + 128) };
		assertArrayEquals(new int[] { FRAME, FRAME, PANEL, FRAME }, frame);
		// the virus '4' of row 7, column 0, and the next pair's left gem on the panel
		assertEquals(RED_VIRUS, cellPixel(0, 7));
		int next = pixel(getInt("m_nNextX") + 5, TOP + getInt("m_nNextY") + 5);
		assertTrue(Arrays.asList(0xE03030, 0xF0D030, 0x3070F0).contains(next));
	}
}
