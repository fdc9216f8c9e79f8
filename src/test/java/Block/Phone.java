package Block;

import java.awt.Graphics2D;
import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.j2se.J2SEDisplayGraphics;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * Starts Block.CatMID in MicroEmulator's headless emulator, in this JVM, with the device profile
 * of stubs/ and a JAD whose score server is the given port of this machine, and drives its screens.
 */
class Phone {
	static int menuIndex = 0;

	static void start(int serverPort) throws Exception {
		File jad = File.createTempFile("block", ".jad");
		jad.deleteOnExit();
		FileWriter w = new FileWriter(jad);
		w.write("MIDlet-1: Block, , Block.CatMID\nMIDlet-Name: Block\nMIDlet-Vendor: Block\nMIDlet-Version: 1.0\n"
				+ "Score-Server: http://127.0.0.1:" + serverPort + "/\n");
		w.close();
		Headless.main(new String[] {"--device", "device/phone.xml", "--propertiesjad", jad.getPath(),
				"--appclassloader", "system", "Block.CatMID"});
		waitFor(() -> CatMID.gameScreen != null && current() == CatMID.gameScreen);
	}

	interface Condition {
		boolean holds() throws Exception;
	}

	static void waitFor(Condition c) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!c.holds()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			Thread.sleep(20);
		}
	}

	static void waitForScreen(final Class<?> type) throws Exception {
		waitFor(() -> type.isInstance(current()));
	}

	static Displayable current() {
		return CatMID.getDisplay().getCurrent();
	}

	static GameMenu game() {
		return CatMID.gameScreen;
	}

	/** runs r on MicroEmulator's event thread, where it delivers keys and commands, and waits for it */
	static void onEventThread(final Runnable r) throws Exception {
		final CountDownLatch done = new CountDownLatch(1);
		CatMID.getDisplay().callSerially(() -> {
			try {
				r.run();
			} finally {
				done.countDown();
			}
		});
		if (!done.await(20, TimeUnit.SECONDS))
			throw new AssertionError("event thread stuck");
	}

	/** press a key on the current screen, as the emulator delivers it */
	static void key(int code) throws Exception {
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(code);
		onEventThread(() -> { });
	}

	/** open the popup menu, move to the item (1 to 6) and choose it */
	static void menu(int item) throws Exception {
		key(-6);
		while (menuIndex != item - 1) {
			key(-2);
			menuIndex = (menuIndex + 1) % 6;
		}
		key(-5);
	}

	/** choose the command with the given label on the current screen */
	static void command(String label) throws Exception {
		Displayable d = current();
		Method m = Displayable.class.getDeclaredMethod("getCommands");
		m.setAccessible(true);
		Vector commands = (Vector) m.invoke(d);
		Method l = Displayable.class.getDeclaredMethod("getCommandListener");
		l.setAccessible(true);
		CommandListener listener = (CommandListener) l.invoke(d);
		for (int i = 0; i < commands.size(); i++) {
			Command c = (Command) commands.elementAt(i);
			if (c.getLabel().equals(label)) {
				onEventThread(() -> listener.commandAction(c, d));
				return;
			}
		}
		throw new AssertionError("no command " + label);
	}

	static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	static GameBoard board() throws Exception {
		return (GameBoard) field(game(), "board");
	}

	/** the player's lane, or the computer's */
	static Lane lane(GameBoard board, boolean player) throws Exception {
		return (Lane) field(board, player ? "leftLane" : "rightLane");
	}

	/** the player's falling piece */
	static Tetromino piece(GameBoard board) throws Exception {
		Tetromino[] pieces = (Tetromino[]) field(board, "leftPieces");
		return pieces[((Integer) field(board, "activeLeftIndex")).intValue()];
	}

	/** fills row 0 of the player's lane, so the next update ends the game */
	static void topOut(GameBoard board) throws Exception {
		lane(board, true).place(new int[][] {{1}}, 0, 0);
	}

	/** the strings that a paint draws */
	static class Recorder extends J2SEDisplayGraphics {
		StringBuffer drawn = new StringBuffer();
		int images = 0;

		Recorder() {
			this(new J2SEMutableImage(128, 128));
		}

		private Recorder(J2SEMutableImage image) {
			super(clipped(image), image);
		}

		private static Graphics2D clipped(J2SEMutableImage image) {
			Graphics2D g = (Graphics2D) image.getImage().getGraphics();
			g.setClip(0, 0, 128, 128);
			return g;
		}

		public void drawString(String s, int x, int y, int anchor) {
			drawn.append(s).append('|');
			super.drawString(s, x, y, anchor);
		}

		public void drawImage(Image img, int x, int y, int anchor) {
			images++;
			super.drawImage(img, x, y, anchor);
		}
	}
}
