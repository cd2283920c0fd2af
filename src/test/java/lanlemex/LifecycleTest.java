package lanlemex;

import static org.junit.Assert.*;

import org.junit.Test;

public class LifecycleTest extends GameTest {
	static boolean loopRuns() {
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
			for (StackTraceElement e : stack)
				if (e.getClassName().equals(CMainLoop.class.getName()) && e.getMethodName().equals("run"))
					return true;
		return false;
	}

	@Test
	public void pauseAppPausesTheGameAndDestroyAppEndsItsLoop() throws Exception {
		assertTrue(loopRuns());
		s_Main.pauseApp();
		assertTrue(s_Loop.m_bPause);
		assertEquals("Pause", get(s_Loop, "m_Msg"));
		s_Main.destroyApp(true);
		waitFor(() -> !loopRuns(), 3000);
	}

	@Test
	public void exitEndsTheMidlet() throws Exception {
		command(GameCanvas.CMD_EXIT);
		waitFor(() -> org.microemu.MIDletBridge.getCurrentMIDlet() != s_Main, 3000);
	}
}
