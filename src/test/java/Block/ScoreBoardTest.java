/*
 * Runs the game's network screens against ScoreServer: a score upload on game over, a ranking page
 * taller than the screen, the layout of aligned links, and recommending the game to a friend. The
 * server and the phone start once for the whole class, so scores the server keeps in memory carry
 * over between tests. pageWith and onScreen read CanvasHost's private fields through Phone.field
 * to check the page's text and what is visible on screen.
 */
package Block;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.Test;

import server.ScoreServer;

/**
 * The network score board, against the stand-in score server on a free port of this machine.
 */
public class ScoreBoardTest {
	static int port;

	@BeforeClass
	public static void startServerAndPhone() throws Exception {
		// Port 0 lets the system pick a free port, and the next line reads back the port it chose.
		HttpServer server = ScoreServer.start(0);
		port = server.getAddress().getPort();
		Phone.start(port);
	}

	/** waits until the page on the current CanvasHost holds the text, and returns the host */
	static CanvasHost pageWith(final String text) throws Exception {
		Phone.waitForScreen(CanvasHost.class);
		final CanvasHost host = (CanvasHost) Phone.current();
		Phone.waitFor(() -> {
			// Joins the title and every item's text with '|', such as "排行榜|1. p81 81|…", so a
			// single contains call finds the text anywhere on the page.
			Vector items = (Vector) Phone.field(host, "items");
			StringBuffer page = new StringBuffer((String) Phone.field(host, "title"));
			for (int i = 0; i < items.size(); i++)
				page.append('|').append(((MenuItem) items.elementAt(i)).text);
			return page.toString().contains(text);
		});
		return host;
	}

	@Test
	public void gameOverUploadsTheScoreUnderTheNickname() throws Exception {
		GameMenu game = GameBoardTest.newGame(0);
		Phone.topOut(Phone.board());
		Phone.waitForScreen(ScoreUploadForm.class);
		int score = Phone.board().getScore();
		// Item 1 of the upload form is the nickname field.
		TextField nickname = (TextField) ((Form) Phone.current()).get(1);
		Phone.onEventThread(() -> nickname.setString("tester"));
		Phone.command("确定");
		// Ranking lines are "place. nickname score", as ScoreServer writes them.
		pageWith(". tester " + score);
		Phone.key(-7);
		Phone.waitForScreen(GameMenu.class);
		// Leaving the ranking with the right soft key must bring back the same GameMenu, not a new
		// one.
		assertSame(game, Phone.current());
	}

	/** whether item i of the host's page lies wholly on screen, below the title bar */
	static boolean onScreen(CanvasHost host, int i) throws Exception {
		MenuItem item = (MenuItem) ((Vector) Phone.field(host, "items")).elementAt(i);
		int scroll = ((Integer) Phone.field(host, "scroll")).intValue();
		// Adding scroll to the item's top and bottom gives its screen rows, which must lie between
		// the bottom of the title bar and row 128.
		return item.top + scroll >= ((Integer) Phone.field(host, "titleHeight")).intValue() && item.bottom + scroll <= 128;
	}

	/** presses the key until item i of the host's page is on screen */
	static void scrollTo(CanvasHost host, int i, int key) throws Exception {
		// The cap of 40 presses stops a page that never scrolls; the assertions that follow then
		// fail.
		for (int n = 0; n < 40 && !onScreen(host, i); n++)
			Phone.key(key);
	}

	@Test
	public void rankingLongerThanTheScreenScrollsToItsEnd() throws Exception {
		// Posts twelve scores, 70 to 81, straight to the server. Each one is inserted below all
		// equal or higher scores, so p70 ends up last of them.
		for (int score = 70; score < 82; score++) {
			HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/score").openConnection();
			conn.setDoOutput(true);
			OutputStream out = conn.getOutputStream();
			out.write(("SC=" + score + "\nnickname=\"p" + score + "\"\nphone=\"\"\n").getBytes("UTF-8"));
			out.close();
			assertEquals(200, conn.getResponseCode());
		}

		GameBoard.uploadScores = true;
		Phone.menu(GameMenu.MENU_RANKING);
		CanvasHost host = pageWith(". p70 70");
		// The last item is the "返回首页" link that ScoreServer adds after the ranking.
		int link = ((Vector) Phone.field(host, "items")).size() - 1;
		assertTrue(onScreen(host, 0));
		assertFalse(onScreen(host, link));
		// At first no item has focus (-1), while the link is still below the screen.
		assertEquals(-1, Phone.field(host, "focus"));
		// Key -2 moves down and -1 moves up.
		scrollTo(host, link, -2);
		assertTrue(onScreen(host, link - 1));
		assertTrue(onScreen(host, link));
		assertEquals(link, Phone.field(host, "focus"));
		// up scrolls back to the first entry, and the link loses the focus as it leaves the screen
		scrollTo(host, 0, -1);
		assertEquals(0, Phone.field(host, "scroll"));
		assertEquals(-1, Phone.field(host, "focus"));
		scrollTo(host, link, -2);
		// The link's hint is empty, so it requests "/", the portal page that holds "推荐给好友".
		Phone.key(-5);
		pageWith("推荐给好友");
		Phone.key(-7);
		Phone.waitForScreen(GameMenu.class);
	}

	@Test
	public void alignedOneRowItemsSitCentredOrAtTheRightEdge() throws Exception {
		Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		for (int align = 1; align <= 2; align++) {
			MenuItem item = new MenuItem(0, 0, 0xffffff, 0, font, align);
			item.type = MenuItem.TYPE_LINK;
			item.setPosition(0, 20);
			item.setText("推荐给好友", font.getHeight() + 2);
			// The link is 8 pixels wider than its text.
			assertEquals(font.stringWidth("推荐给好友") + 8, item.right - item.left);
			if (align == 1)
				assertEquals(128 - item.right, item.left, 1);
			else
				assertEquals(128, item.right);
		}
	}

	@Test
	public void portalRecommendsTheGameToAFriend() throws Exception {
		Phone.menu(GameMenu.MENU_QUICK_CAR);
		CanvasHost host = pageWith("推荐给好友");
		Phone.key(-2);
		Phone.key(-5);
		// The recommend page asks for the friend's number in a JUMP item labelled "friend".
		host = pageWith("好友的手机号:");
		// Selecting the JUMP item opens a TextBox; confirming it brings back the same page.
		Phone.key(-5);
		Phone.waitForScreen(TextBox.class);
		TextBox box = (TextBox) Phone.current();
		Phone.onEventThread(() -> box.setString("13800138000"));
		Phone.command("确定");
		host = pageWith("好友的手机号:");
		Phone.key(-2);
		// Selects "发送"; the server sends the value under the "friend" label back in the "已推荐给"
		// text.
		Phone.key(-5);
		pageWith("已推荐给 13800138000");
		Phone.key(-7);
		Phone.waitForScreen(GameMenu.class);
	}
}
