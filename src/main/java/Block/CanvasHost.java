package Block;

import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

/*
 * 游戏快车: pages of the score server (score upload, network ranking, recommend to a friend).
 * Each line of a reply is one MenuItem written as name="value" attributes.
 */
public class CanvasHost extends FullCanvas implements Runnable, CommandListener {
	static final String ACTION_SCORE = "score";
	/* sent to the server with every request */
	static String nickname = "";
	static String phone = "";
	
	private MIDlet midlet;
	private GameMenu owner;
	private RepaintTimer timer;
	private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	private int titleHeight = font.getHeight() + 4;
	private String title = "游戏快车";
	private Vector items = new Vector();
	private int focus = -1;
	private int scroll = 0;
	/* the first pixel row below the page's last item */
	private int pageEnd = 0;
	/* true from a request until its reply, failure or time-out */
	private boolean waiting = false;
	/* shown instead of the page when not null */
	private String message = null;
	/* the request being made; a reply to an older one is dropped */
	private int request = 0;
	private String url;
	private String body;
	private TextBox editBox;
	private Command okCommand = new Command("确定", Command.OK, 1);
	
	public CanvasHost(MIDlet midlet, GameMenu owner) {
		this.midlet = midlet;
		this.owner = owner;
		timer = new RepaintTimer(this);
	}
	
	/**
	 * Request a page from the server on a thread of its own; a null action is the home page.
	 */
	void launch(String action, String params) {
		StringBuffer sb = new StringBuffer(params).append('\n');
		sb.append("nickname=\"").append(nickname.replace('"', '\'')).append("\"\n");
		sb.append("phone=\"").append(phone.replace('"', '\'')).append("\"\n");
		synchronized (this) {
			request++;
			url = midlet.getAppProperty("Score-Server") + (action == null ? "" : action);
			body = sb.toString();
			waiting = true;
			message = null;
		}
		timer.startCountdown(20);
		repaint();
		new Thread(this).start();
	}
	
	public void run() {
		int id;
		String url, body;
		synchronized (this) {
			id = request;
			url = this.url;
			body = this.body;
		}
		String page = null;
		HttpConnection conn = null;
		try {
			conn = (HttpConnection) Connector.open(url);
			conn.setRequestMethod(HttpConnection.POST);
			OutputStream out = conn.openOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			if (conn.getResponseCode() == HttpConnection.HTTP_OK) {
				InputStream in = conn.openInputStream();
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				int c;
				while ((c = in.read()) != -1)
					bytes.write(c);
				in.close();
				page = new String(bytes.toByteArray(), "UTF-8");
			}
		} catch (Exception e) {
		}
		try {
			if (conn != null) conn.close();
		} catch (Exception e) {
		}
		synchronized (this) {
			if (id != request || !waiting)
				return;
			waiting = false;
			if (page == null)
				message = "连接失败";
			else
				showPage(page);
		}
		repaint();
	}
	
	/* RepaintTimer: the countdown ended; a request still waiting has timed out */
	synchronized void onCountdownFinished() {
		if (waiting) {
			waiting = false;
			message = "连接超时";
		}
	}
	
	/* the value of name="value" in a line of the page, or null */
	private static String attribute(String line, String name) {
		int at = line.indexOf(" " + name + "=\"");
		if (at < 0)
			return null;
		at += name.length() + 3;
		return line.substring(at, line.indexOf('"', at));
	}
	
	private void showPage(String page) {
		/* a new page replaces the items at once, so that paint never sees half of one */
		Vector items = new Vector();
		focus = -1;
		scroll = 0;
		while (page.length() > 0) {
			int end = page.indexOf('\n');
			if (end < 0)
				end = page.length();
			String line = " " + page.substring(0, end);
			page = page.substring(Math.min(end + 1, page.length()));
			String type = attribute(line, "type");
			if (type == null)
				continue;
			String align = attribute(line, "align");
			MenuItem item = new MenuItem(0, 0, 0xffffff, 0, font, align == null ? 0 : Integer.parseInt(align));
			item.type = Integer.parseInt(type);
			item.text = attribute(line, "text");
			if (item.text == null)
				item.text = "";
			item.label = attribute(line, "label");
			item.hint = attribute(line, "hint");
			item.tooltip = attribute(line, "tooltip");
			String image = attribute(line, "image");
			try {
				if (image != null)
					item.image = Image.createImage(image);
			} catch (Exception e) {
			}
			if (item.type == MenuItem.TYPE_TITLE) {
				title = item.text;
				continue;
			}
			items.addElement(item);
		}
		this.items = items;
		layout();
		focusOnScreen(1);
	}
	
	/* place the items down the screen, each below the last; hidden values take no room */
	private void layout() {
		int y = titleHeight;
		for (int i = 0; i < items.size(); i++) {
			MenuItem item = (MenuItem) items.elementAt(i);
			if (item.type == MenuItem.TYPE_FIXED)
				continue;
			item.setPosition(0, y);
			if (item.image != null)
				item.setImage(item.image);
			else
				item.setText(item.text, font.getHeight() + 2);
			y = item.bottom + 1;
		}
		pageEnd = y;
	}
	
	protected void paint(Graphics g) {
		g.setColor(0xffffff);
		g.fillRect(0, 0, 128, 128);
		g.setFont(font);
		g.setColor(0);
		if (waiting && timer.isActive()) {
			g.drawString("正在连接...", 64, 64, Graphics.HCENTER | Graphics.BASELINE);
		} else if (message != null) {
			g.drawString(message, 64, 64, Graphics.HCENTER | Graphics.BASELINE);
		} else {
			Vector page = items;
			for (int i = 0; i < page.size(); i++)
				((MenuItem) page.elementAt(i)).paintItem(scroll, g, i == focus);
		}
		/* title bar */
		g.setColor(125, 170, 210);
		g.fillRect(0, 0, 128, titleHeight);
		g.setColor(0);
		g.drawString(title, 2, 2, Graphics.TOP | Graphics.LEFT);
		g.drawString("返回", 126, 2, Graphics.TOP | Graphics.RIGHT);
	}
	
	/* focus the first focusable item on screen after the focused one in the direction of step, if any */
	private boolean focusOnScreen(int step) {
		for (int i = focus >= 0 ? focus + step : step > 0 ? 0 : items.size() - 1; i >= 0 && i < items.size(); i += step) {
			if (((MenuItem) items.elementAt(i)).isFocusable() && onScreen(i)) {
				focus = i;
				return true;
			}
		}
		return false;
	}
	
	private boolean onScreen(int i) {
		MenuItem item = (MenuItem) items.elementAt(i);
		return item.top + scroll >= titleHeight && item.bottom + scroll <= 128;
	}
	
	/*
	 * move the focus by step to the next focusable item on screen; where there is none, scroll a row
	 * within the page, and focus what comes on screen, or nothing once the focus leaves it
	 */
	private void moveFocus(int step) {
		if (focusOnScreen(step))
			return;
		scroll = Math.max(Math.min(scroll - step * (font.getHeight() + 2), 0), Math.min(128 - pageEnd, 0));
		if (!focusOnScreen(step) && focus >= 0 && !onScreen(focus))
			focus = -1;
	}
	
	protected void keyPressed(int keyCode) {
		switch (keyCode) {
		case BaseCanvas.KEY_EXTRA_1:	// right soft key
			owner.showScreen(owner);
			return;
		case BaseCanvas.UP:
			moveFocus(-1);
			break;
		case BaseCanvas.DOWN:
			moveFocus(1);
			break;
		case BaseCanvas.FIRE:
			if (waiting || message != null || focus < 0)
				break;
			MenuItem item = (MenuItem) items.elementAt(focus);
			if (item.type == MenuItem.TYPE_JUMP) {
				editBox = new TextBox(item.tooltip, item.text, 64, TextField.ANY);
				editBox.addCommand(okCommand);
				editBox.setCommandListener(this);
				owner.showScreen(editBox);
				return;
			}
			/* send the page's fields with the request */
			StringBuffer fields = new StringBuffer();
			for (int i = 0; i < items.size(); i++) {
				String field = ((MenuItem) items.elementAt(i)).toAttributeString();
				if (field != null)
					fields.append(field).append('\n');
			}
			launch(item.hint, fields.toString());
			return;
		}
		repaint();
	}
	
	/* the text box of a TYPE_JUMP item was closed */
	public void commandAction(Command c, Displayable d) {
		((MenuItem) items.elementAt(focus)).text = editBox.getString();
		layout();
		owner.showScreen(this);
	}
}
