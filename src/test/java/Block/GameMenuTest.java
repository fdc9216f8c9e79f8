/*
 * Checks the menu's jobs on the emulated phone: the splash and the six-item menu, help, key
 * settings with sound, pausing, and the score server pages. The JAD points the score server at a
 * ServerSocket that nobody accepts from, so a request gets a connection but never a reply, and
 * closing it later makes the next connection fail.
 */
package Block;

import static org.junit.Assert.*;

import com.nokia.mid.sound.Sound;

import java.net.ServerSocket;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The jobs of the game menu, with a score server address that takes connections and never answers.
 */
public class GameMenuTest {
	static ServerSocket silentServer;

	@BeforeClass
	public static void startPhone() throws Exception {
		// Port 0 lets the system pick a free port.
		silentServer = new ServerSocket(0);
		Phone.start(silentServer.getLocalPort());
	}

	@Test
	public void splashGivesWayToTheMenuOfSixItems() throws Exception {
		GameMenu game = Phone.game();
		assertSame(game, Phone.current());
		// -6 opens the popup menu.
		Phone.key(-6);
		assertTrue(game.menu.isOpen());
		// with no frame delay the frames only yield to other threads, and the menu goes on moving
		game.setFrameDelay(0);
		int[] moves = {0};
		// Waiting for bounceIndex to change three times shows the menu still animating with no
		// frame delay.
		Object[] bounce = {Phone.field(game.menu, "bounceIndex")};
		Phone.waitFor(() -> {
			if (!bounce[0].equals(Phone.field(game.menu, "bounceIndex"))) {
				bounce[0] = Phone.field(game.menu, "bounceIndex");
				moves[0]++;
			}
			return moves[0] > 2;
		});
		game.setFrameDelay(60);
		// six steps down make a full turn, and the first item, 新游戏, follows the last
		for (int i = 0; i < 6 + (6 - Phone.menuIndex) % 6; i++)
			Phone.key(-2);
		// The loop presses ↓ without updating menuIndex, so it is set here; from index 2, for
		// example, it presses 10 times, and 2 + 10 is a multiple of 6.
		Phone.menuIndex = 0;
		Phone.key(-5);
		Phone.waitForScreen(SettingsForm.class);
		Phone.command("取消");
		Phone.waitForScreen(GameMenu.class);
	}

	@Test
	public void helpReturnsToTheGame() throws Exception {
		Phone.menu(GameMenu.MENU_HELP);
		Phone.waitForScreen(HelpForm.class);
		Phone.command("了解");
		Phone.waitForScreen(GameMenu.class);
	}

	@Test
	public void keyConfigurationIsSavedAndMutesTheSound() throws Exception {
		Phone.menu(GameMenu.MENU_SETTINGS);
		Phone.waitForScreen(KeyConfigCanvas.class);
		KeyConfigCanvas keys = (KeyConfigCanvas) Phone.current();
		Phone.key(-7);	// edit 向左
		// '4' becomes the key for 向左.
		Phone.key('4');
		Phone.key(-7);
		Phone.key(-1);	// up from the first row is the sound row
		// -7 on the sound row switches the sound off, and -6 then saves and leaves.
		Phone.key(-7);
		Phone.key(-6);
		Phone.waitForScreen(GameMenu.class);

		String[] labels = (String[]) Phone.field(Phone.game(), "arrowLabels");
		labels[0] = "←";
		// The label and sound flag are overwritten in memory before loadScores, so reading 4 and
		// false again shows both were stored.
		KeyConfigCanvas.soundOn = true;
		Phone.game().loadScores();
		assertEquals("4", labels[0]);
		assertFalse(KeyConfigCanvas.soundOn);

		int played = Sound.playCount;
		// playClearSound adds to Sound.playCount only while soundOn is true.
		Phone.board().playClearSound();
		assertEquals(played, Sound.playCount);
		KeyConfigCanvas.soundOn = true;
		Phone.board().playClearSound();
		assertEquals(played + 1, Sound.playCount);
		labels[0] = "←";
	}

	@Test
	public void rightSoftKeyPausesAndResumes() throws Exception {
		Phone.menu(GameMenu.MENU_NEW_GAME);
		Phone.waitForScreen(SettingsForm.class);
		Phone.command("确定");
		Phone.waitForScreen(GameMenu.class);
		GameMenu game = Phone.game();
		assertEquals(BaseCanvas.STATE_RUNNING, game.getState());
		Phone.key(-7);
		assertEquals(BaseCanvas.STATE_PAUSED, game.getState());
		Phone.Recorder g = new Phone.Recorder();
		game.paint(g);
		assertTrue(g.drawn.toString().contains("暂停中"));
		Phone.key(-7);
		assertEquals(BaseCanvas.STATE_RUNNING, game.getState());
		game.requestIdle();
	}

	static void scoreBoardSays(String message) throws Exception {
		Phone.menu(GameMenu.MENU_QUICK_CAR);
		Phone.waitForScreen(CanvasHost.class);
		CanvasHost host = (CanvasHost) Phone.current();
		// CanvasHost sets message to 连接超时 when its countdown ends with the request still waiting,
		// and to 连接失败 when the connection or reply fails.
		Phone.waitFor(() -> message.equals(Phone.field(host, "message")));
		Phone.key(-7);
		Phone.waitForScreen(GameMenu.class);
	}

	@Test
	public void scoreBoardSaysWhenTheServerTimesOutOrIsGone() throws Exception {
		scoreBoardSays("连接超时");
		// Once the socket is closed, the connection is refused and the page reports 连接失败.
		silentServer.close();
		scoreBoardSays("连接失败");
	}
}
