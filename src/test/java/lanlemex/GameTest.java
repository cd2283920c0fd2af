package lanlemex;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import org.junit.BeforeClass;

/**
 * Starts the game in MicroEmulator's headless device, as the phone starts it, once for each test
 * class (surefire gives each class its own JVM), and drives it as a player would.
 */
public abstract class GameTest {
	static final int TOP = 22; // the canvas starts this far down the phone's screen
	static GameMain s_Main;
	static GameCanvas s_Canvas;
	static CMainLoop s_Loop;
	static int s_nDraws;

	@BeforeClass
	public static void startGame() throws Exception {
		launch();
		waitFor(() -> s_Main.display.getCurrent() == s_Canvas, 10000);
	}

	static void launch() throws Exception {
		System.setProperty("java.awt.headless", "true");
		org.microemu.app.Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system",
				"lanlemex.GameMain" });
		s_Main = (GameMain) org.microemu.MIDletBridge.getCurrentMIDlet();
		s_Canvas = (GameCanvas) get(s_Main, "m_Canvas");
		s_Loop = s_Canvas.m_MainLoop;
	}

	/** The colour of a pixel of the phone's screen. */
	static int pixel(int x, int y) {
		return ((java.awt.image.BufferedImage) ((org.microemu.device.j2se.J2SEMutableImage) org.microemu.device.DeviceFactory
				.getDevice().getDeviceDisplay().getDisplayImage()).getImage()).getRGB(x, y) & 0xFFFFFF;
	}

	/** The game loop's thread, found by CMainLoop.run on its stack; null when none runs. */
	static Thread loopThread() {
		for (java.util.Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet())
			for (StackTraceElement e : t.getValue())
				if (e.getClassName().equals(CMainLoop.class.getName()) && e.getMethodName().equals("run"))
					return t.getKey();
		return null;
	}

	/** The colour at a board cell's gem, 5 pixels into the cell (16 by 11, the board 2 by 4 in). */
	static int cellPixel(int x, int y) {
		return pixel(2 + x * 16 + 5, TOP + 4 + y * 11 + 5);
	}

	static Object get(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	static void set(Object o, String name, Object value) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		f.set(o, value);
	}

	static int getInt(String name) throws Exception {
		return ((Integer) get(s_Loop, name)).intValue();
	}

	static byte[] scene() throws Exception {
		return (byte[]) get(s_Loop, "m_Scene");
	}

	/** The cell's colour bits, 0 for an empty cell. */
	static int cell(int x, int y) throws Exception {
		return scene()[x + y * 7] & 0x07;
	}

	static void waitFor(Callable<Boolean> done, long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (!done.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(2);
		}
	}

	/** The game canvas's command of that CMD_ index. */
	static Command canvasCommand(int index) throws Exception {
		return ((Command[]) get(s_Canvas, "m_Command"))[index];
	}

	/** Chooses a command of the game canvas. */
	static void command(int index) throws Exception {
		Command c = canvasCommand(index);
		onPhone(() -> s_Canvas.commandAction(c, s_Canvas));
	}

	/** Runs an action where the phone runs commands, between paints, and waits for it. */
	static void onPhone(Runnable action) throws Exception {
		CountDownLatch done = new CountDownLatch(1);
		s_Main.display.callSerially(() -> {
			action.run();
			done.countDown();
		});
		assertTrue(done.await(3, TimeUnit.SECONDS));
	}

	static boolean shows(Displayable d, String label) throws Exception {
		Method m = Displayable.class.getDeclaredMethod("getCommands");
		m.setAccessible(true);
		for (Object c : (java.util.Vector) m.invoke(d))
			if (((Command) c).getLabel().equals(label))
				return true;
		return false;
	}

	/**
	 * Starts a new game with Start Game and pairs seeded by seed, drops whatever pair is still
	 * falling, and once the first new pair stands at the top lays rows at the bottom of the board
	 * (the level file's characters, '.' empty), clearing the rows between.
	 */
	static void newGame(long seed, String... rows) throws Exception {
		s_nDraws = 0;
		CMainLoop.random = new Random(seed) {
			public int nextInt() {
				s_nDraws++;
				return super.nextInt();
			}
		};
		command(GameCanvas.CMD_STARTGAME);
		waitFor(() -> {
			synchronized (s_Loop) {
				if (s_nDraws == 4 && getInt("m_nY") == 0) {
					lay(rows);
					return true;
				}
			}
			s_Loop.down();
			return false;
		}, 10000);
	}

	static void lay(String... rows) throws Exception {
		byte[] scene = scene();
		s_Loop.m_nVirualTotal = 0;
		for (int i = 7; i < scene.length; i++) {
			int c = (i / 7 < 11 - rows.length) ? '.' : rows[i / 7 - 11 + rows.length].charAt(i % 7);
			scene[i] = code(c);
			if (c >= '4' && c <= '6')
				s_Loop.m_nVirualTotal++;
		}
	}

	/** A level file character as a board cell: '1'-'3' a gem, '4'-'6' a virus, of colour 1-3. */
	static byte code(int c) {
		return (byte) (c >= '1' && c <= '6' ? (c < '4' ? 1 << (c - '1') : 0x40 | 1 << (c - '4')) : 0);
	}

	/** Forces steps until the pair lands, then waits for the next pair or the victory. */
	static void drop() throws Exception {
		waitFor(() -> {
			s_Loop.down();
			return !s_Loop.m_bCanInput;
		}, 10000);
		waitFor(() -> s_Loop.m_bCanInput || getInt("m_nRunState") == 2, 10000);
	}
}
