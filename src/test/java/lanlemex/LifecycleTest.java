/*
 * Checks the midlet's lifecycle with the game already running: pauseApp pauses the loop with the
 * Pause message, destroyApp ends the loop's thread, and Exit ends the midlet.
 */
package lanlemex;

import static org.junit.Assert.*;

import org.junit.Test;

public class LifecycleTest extends GameTest {
	@Test
	public void pauseAppPausesTheGameAndDestroyAppEndsItsLoop() throws Exception {
		assertNotNull(loopThread());
		s_Main.pauseApp();
		assertTrue(s_Loop.m_bPause);
		assertEquals("Pause", get(s_Loop, "m_Msg"));
		s_Main.destroyApp(true);
		waitFor(() -> loopThread() == null, 3000);
	}

	@Test
	public void exitEndsTheMidlet() throws Exception {
		command(GameCanvas.CMD_EXIT);
		waitFor(() -> org.microemu.MIDletBridge.getCurrentMIDlet() != s_Main, 3000);
	}
}
