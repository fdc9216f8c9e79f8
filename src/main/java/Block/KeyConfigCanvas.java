/*
 * A full-screen key configuration screen that lists each action with its key name, followed by one
 * extra row for switching sound on or off. setKeyMappings must supply the two arrays before paint
 * or keyPressed run, since both read them. paint draws a soft-key bar, a header and the rows
 * starting at scrollTop. keyPressed moves the selection, toggles edit mode or sound, and stores
 * the pressed key's name while editing. It then moves scrollTop so the selected row stays in view,
 * and KEY_EXTRA_2 saves through the owning GameMenu and returns to it.
 */
package Block;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class KeyConfigCanvas extends FullCanvas {
	private GameMenu game = null;
	private Image keyIconImage;
	private Image tileImage;
	/**
	 * Ranges from 0 to actionNames.length inclusive; the last value selects the sound row.
	 */
	private short selectedRow = 0;
	private short scrollTop = 0;
	private String[] keyNames = null;
	private String[] actionNames = null;
	private boolean editing = false;
	/**
	 * Static, so the sound setting is shared by every instance and read by the sound row label.
	 */
	public static boolean soundOn = true;
	private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
			Font.SIZE_SMALL);

	/**
	 * Loads the row cursor icon and the bottom bar tile; a load failure is caught and the field
	 * stays null.
	 */
	public KeyConfigCanvas(GameMenu game) throws Exception {
		this.game = game;
		try {
			this.keyIconImage = Image.createImage("/msl.png");
			this.tileImage = Image.createImage("/mbk.png");
		} catch (Exception e) {
		}
	}

	/**
	 * Arrays of different length are rejected and the previous mappings are kept. The arrays are
	 * stored by reference, so key edits made in keyPressed write into the caller's keyNames array.
	 */
	boolean setKeyMappings(String[] actions, String[] key) {
		if (actions.length != key.length) {
			return false;
		}
		this.actionNames = actions;
		this.keyNames = key;
		return true;
	}

	protected void paint(Graphics g) {
		int screenWidth = BaseCanvas.SCREEN_WIDTH;
		int screenHeight = BaseCanvas.SCREEN_HEIGHT;
		g.setFont(this.font);
		// Row height is the font height plus 2 pixels; every row and the bottom bar use it.
		int fontHeight = this.font.getHeight() + 2;
		g.setColor(0);
		g.fillRect(0, 0, screenWidth, screenHeight);
		g.setColor(125, 170, 210);
		g.fillRect(0, screenHeight - fontHeight - 2, screenWidth,
				fontHeight + 1);
		int bottomBarY = screenHeight - fontHeight - 1;
		// The tile is repeated across the full width, so the last copy may be cut off at the right
		// edge.
		for (int index = 0; index < screenWidth; index += this.tileImage
				.getWidth()) {
			g.drawImage(this.tileImage, index, bottomBarY + (fontHeight >> 1), Graphics.VCENTER | Graphics.LEFT);
		}
		// Each soft-key label is drawn white one pixel down and right, then black on top, giving a
		// shadow.
		g.setColor(16777215);
		g.drawString("好啦", 3, bottomBarY + 1, Graphics.TOP | Graphics.LEFT);
		// The right label names the action the key will take: finish while editing, modify
		// otherwise.
		String editLabel = this.editing ? "完成" : "修改";
		g.drawString(editLabel, screenWidth - this.font.stringWidth(editLabel)
				- 1, bottomBarY + 1, Graphics.TOP | Graphics.LEFT);
		g.setColor(0);
		g.drawString("好啦", 2, bottomBarY, Graphics.TOP | Graphics.LEFT);
		g.drawString(editLabel, screenWidth - this.font.stringWidth(editLabel)
				- 2, bottomBarY, Graphics.TOP | Graphics.LEFT);
		g.setColor(16777135);
		int headerY = 2;
		g.drawString("键盘配置", this.keyIconImage.getWidth(), headerY,
				Graphics.TOP | Graphics.LEFT);
		headerY = headerY + fontHeight;
		g.drawLine(0, headerY, screenWidth, headerY);
		headerY++;
		// The loop runs to actionNames.length inclusive; the extra final index is the sound row.
		// Rows below the screen are still drawn, just off-canvas.
		for (int index = this.scrollTop; index <= this.actionNames.length; index++) {
			if (index == this.selectedRow) {
				g.setColor(5197663);
				g.fillRect(0, headerY, screenWidth, fontHeight);
				g.drawImage(this.keyIconImage, 12, headerY
						+ (fontHeight >> 1), Graphics.VCENTER
						| Graphics.LEFT);
				g.setColor(16760767);
			} else {
				g.setColor(16777215);
			}
			if (index < this.actionNames.length) {
				g.drawString(this.actionNames[index]
						+ "[" + this.keyNames[index] + "]", 14 + this.keyIconImage.getWidth(),
						headerY + 1, Graphics.TOP | Graphics.LEFT);
			} else {
				g.drawString("音效"+"["+(soundOn?"开":"关")+"]", 14 + this.keyIconImage.getWidth(),
						headerY + 1, Graphics.TOP | Graphics.LEFT);
			}
			headerY += fontHeight;
		}
	}

	protected void keyPressed(int key) {
		switch(key){
		// On the sound row this key toggles soundOn; on any other row it toggles edit mode
		// instead.
		case BaseCanvas.KEY_EXTRA_1:
			if(this.selectedRow == this.actionNames.length){
				soundOn = !soundOn;
				repaint();
				return;
			}else{
				this.editing = !this.editing;
				repaint();
				return;
			}
		case BaseCanvas.KEY_EXTRA_2:
			this.game.saveScores();
			this.game.showScreen(this.game);
			return;
		default: break;
		}
		// While editing, every other key is recorded as the selected row's key name and edit mode
		// stays on until KEY_EXTRA_1 is pressed again.
		String keyName = getKeyName(key).toUpperCase();
		if (this.editing) {
			this.keyNames[this.selectedRow] = keyName;
		} else if (key == BaseCanvas.UP) {
			// Moving up from row 0 wraps to the sound row at index keyNames.length; moving down
			// from it wraps to 0.
			this.selectedRow--;
			if (this.selectedRow < 0) {
				this.selectedRow = (short) this.keyNames.length;
			}
		} else if (key == BaseCanvas.DOWN) {
			this.selectedRow++;
			if (this.selectedRow > this.keyNames.length) {
				this.selectedRow = 0;
			}

		}
		// Scrolling up snaps scrollTop to the selection; scrolling down keeps at most
		// maxVisibleOptions rows above it.
		if (this.scrollTop > this.selectedRow) {
			this.scrollTop = this.selectedRow;
		} else {
			int optionHeight = this.font.getHeight() + 1;
			// Example: font height 12 gives optionHeight 13; on a 208-pixel canvas (208 - 26) / 13
			// - 1 = 13 rows, so selecting row 20 with scrollTop 0 sets scrollTop to 7.
			int maxVisibleOptions = (getHeight() - 2 * optionHeight)
					/ optionHeight - 1;
			if (this.scrollTop + maxVisibleOptions < this.selectedRow) {
				this.scrollTop = (short) (this.selectedRow - maxVisibleOptions);
			}
		}
		this.repaint();
	}

}
