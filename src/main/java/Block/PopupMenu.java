/*
 * A popup menu of text items drawn over a canvas, together with two corner soft-key images that
 * change with the open state and the canvas state. The constructor loads the images, sizes the box
 * from the widest item and places it by one of five alignments. Callers pass keys to handleKey,
 * call updateAnimation once per frame and call paintMenu to draw. Moving the selection starts a
 * wobble in which the selected item's characters bounce vertically, with the bounce shrinking as
 * animationTimer counts down to 0.
 */
package Block;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class PopupMenu {
	private String[] items = null;
	private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
			Font.SIZE_SMALL);
	public int x;
	public int y;
	public int width;
	public int height;
	private Image tileImage;
	private Image cursorImage = null;
	private Image closedLeftImage = null;
	private Image openLeftImage = null;
	private Image closedRightImage = null;
	private Image openRightImage = null;
	private int itemHeight;
	/**
	 * Length of the selection wobble in updateAnimation ticks.
	 */
	private int animationFrames = 12;
	/**
	 * One cycle of horizontal offsets for the two cursor arrows beside the selected item.
	 */
	private int[] bounceOffsets = { 0, -1, -2, -3, -4, -3, -2, -1, 0 };
	private int bounceIndex = 0;
	private int animationTimer = 0;
	private int selectedIndex = 0;
	/**
	 * Vertical pixel offsets cycled across the characters of the wobbling item.
	 */
	private int[] wobbleOffsets = { 6, 4, 0, -4, -6, -4, 0, 6 };
	private boolean open = false;
	public static final int ALIGN_CENTER = 0;
	public static final int ALIGN_BOTTOM_LEFT = 1;
	public static final int ALIGN_BOTTOM_RIGHT = 2;
	public static final int ALIGN_TOP_LEFT = 3;
	public static final int ALIGN_TOP_RIGHT = 4;

	/**
	 * Only rightClosed decides whether the closed right-corner image is loaded; any image load
	 * failure propagates out of the constructor.
	 */
	public PopupMenu(String[] items, boolean rightClosed, int align)
			throws Exception {
		this.items = items;
		this.tileImage = Image.createImage("/mbk.png");
		this.cursorImage = Image.createImage("/msl.png");
		this.closedLeftImage = Image.createImage("/mm.png");
		if (rightClosed) {
			this.closedRightImage = Image.createImage("/mps.png");
		}
		this.openLeftImage = Image.createImage("/mpl.png");
		this.openRightImage = Image.createImage("/mrs.png");
		int maxWidth = 0;
		for (int i = 0; i < this.items.length; i++) {
			// An empty item counts as width 0 without measuring it.
			int itemWidth = (this.items[i].length() <= 0) ? 0 : this.font
					.stringWidth(this.items[i]);
			if (maxWidth < itemWidth) {
				maxWidth = itemWidth;
			}
		}
		// Leaves room on each side for a cursor plus 8 pixels. Example: widest item 60 and cursor
		// width 7 give 60 + 15 * 2 = 90.
		this.width = maxWidth + (cursorImage.getWidth() + 8) * 2;
		this.itemHeight = this.font.getHeight() + 6;
		// The extra 2 pixels hold the one-pixel border above and below the items.
		this.height = this.itemHeight * this.items.length + 2;
		switch (align) {
		case ALIGN_CENTER: {
			// Shift binds looser than subtraction, so this is (SCREEN_WIDTH - width) / 2. An align
			// value outside the five constants leaves x and y at 0.
			this.x = BaseCanvas.SCREEN_WIDTH - this.width >> 1;
			this.y = BaseCanvas.SCREEN_HEIGHT - this.height >> 1;
			break;
		}
		case ALIGN_BOTTOM_LEFT: {
			this.x = 0;
			this.y = BaseCanvas.SCREEN_HEIGHT - this.height;
			break;
		}
		case ALIGN_BOTTOM_RIGHT: {
			this.x = BaseCanvas.SCREEN_WIDTH - this.width;
			this.y = BaseCanvas.SCREEN_HEIGHT - this.height;
			break;
		}
		case ALIGN_TOP_LEFT: {
			this.x = 0;
			this.y = 0;
			break;
		}
		case ALIGN_TOP_RIGHT: {
			this.x = BaseCanvas.SCREEN_WIDTH - this.width;
			this.y = 0;
			break;
		}
		}
	}

	boolean isOpen() {
		return this.open;
	}

	/**
	 * Closing reports the choice as selectedIndex + 1, so the first item is 1. Opening returns -1
	 * and restarts the bounce, while selectedIndex is kept from the last opening.
	 */
	int toggleMenu() {
		int selection;
		if (this.open) {
			this.open = false;
			selection = this.selectedIndex + 1;
		} else {
			this.open = true;
			selection = -1;
			this.bounceIndex = 0;
			this.animationTimer = 0;
		}
		return selection;
	}

	/**
	 * Wraps from the first item to the last and restarts the wobble.
	 */
	void moveUp() {
		--this.selectedIndex;
		if (this.selectedIndex < 0) {
			this.selectedIndex = this.items.length - 1;
		}
		this.animationTimer = this.animationFrames;
	}

	void moveDown() {
		++this.selectedIndex;
		if (this.selectedIndex >= this.items.length) {
			this.selectedIndex = 0;
		}
		this.animationTimer = this.animationFrames;
	}

	/**
	 * Runs only while open. bounceIndex cycles through 0..8 each frame, and the timer stops at 0.
	 */
	void updateAnimation() {
		if (!this.open) {
			return;
		}
		if (this.bounceIndex + 1 < this.bounceOffsets.length) {
			++this.bounceIndex;
		} else {
			this.bounceIndex = 0;
		}
		if (this.animationTimer > 0) {
			--this.animationTimer;
		}
	}

	/**
	 * Returns an item number from 1 up when one is chosen, -1 while the menu is open or the key
	 * was consumed, 0 when closed and unhandled. KEY_EXTRA_1 closes without choosing.
	 */
	int handleKey(int key) {
		switch (key) {
		// KEY_EXTRA_2 both opens a closed menu and picks from an open one; FIRE only picks.
		case BaseCanvas.KEY_EXTRA_2: {
			return this.toggleMenu();
		}
		case BaseCanvas.FIRE: {
			if (this.isOpen()) {
				return this.toggleMenu();
			}
			break;
		}
		case BaseCanvas.UP: {
			if (this.isOpen()) {
				this.moveUp();
				return -1;
			}
			break;
		}
		case BaseCanvas.DOWN: {
			if (this.isOpen()) {
				this.moveDown();
				return -1;
			}
			break;
		}
		case BaseCanvas.KEY_EXTRA_1: {
			if (this.isOpen()) {
				this.toggleMenu();
				return -1;
			}
			break;
		}
		}
		return this.isOpen() ? -1 : 0;
	}

	void paintMenu(Graphics g, int state) {
		// Corner images are anchored at the fixed point (127, 127) on the right and x = 1 on the
		// left, independent of SCREEN_WIDTH.
		int menuX = 127;
		int menuY = 127;
		if (!this.open) {
			g.drawImage(this.closedLeftImage, 1, menuY, Graphics.LEFT | Graphics.BOTTOM);
			// The right image follows the canvas state; while running it is drawn only if it was
			// loaded with rightClosed.
			switch (state) {
			case BaseCanvas.STATE_READY: {
				g.drawImage(this.openLeftImage, menuX, menuY, Graphics.RIGHT | Graphics.BOTTOM);
				break;
			}
			case BaseCanvas.STATE_RUNNING: {
				if (this.closedRightImage != null) {
					g.drawImage(this.closedRightImage, menuX, menuY,
							Graphics.RIGHT | Graphics.BOTTOM);
				}
				break;
			}
			case BaseCanvas.STATE_PAUSED: {
				g.drawImage(this.openLeftImage, menuX, menuY, Graphics.RIGHT | Graphics.BOTTOM);
				break;
			}
			}
			return;
		}
		g.drawImage(this.openLeftImage, 1, menuY, Graphics.LEFT | Graphics.BOTTOM);
		g.drawImage(this.openRightImage, menuX, menuY, Graphics.RIGHT | Graphics.BOTTOM);
		g.setColor(4144959);
		// The dark fill is offset by 2 pixels and drawn before the items, so it shows as a drop
		// shadow below and to the right of the border.
		g.fillRect(this.x + 2, this.y + 2, this.width, this.height);
		g.setColor(0);
		g.drawRect(this.x, this.y, this.width - 1, this.height - 1);
		int curX = this.x + 1;
		int curY = this.y + 1;
		g.setFont(this.font);
		for (int i = 0; i < this.items.length; i++) {
			this
					.drawItem(curX, curY, this.width - 2, this.itemHeight, g,
							i == this.selectedIndex, this.items[i]);
			curY += this.itemHeight;
		}
		// While the wobble runs, the selected item's text is drawn here character by character and
		// drawItem leaves it out for animationTimer values of 2 or more.
		if (this.animationTimer > 0) {
			String selected = this.items[this.selectedIndex];
			if (selected.length() <= 0) {
				return;
			}
			int itemWidth = this.font.stringWidth(selected);
			curX = curX + (this.width - 2 - itemWidth >> 1);
			curY = this.y + 1 + this.itemHeight * this.selectedIndex
					+ (this.itemHeight - this.font.getHeight() >> 1);
			// Counts 0..11 as animationTimer falls from 12 to 1.
			int currentFrame = this.animationFrames - this.animationTimer;
			int lastIndex = selected.length() - 1;
			for (int i = 0; i < selected.length(); i++) {
				int offsetIndex = 0;
				// Spreads the characters' start points across the wobble table. The i > 0 guard
				// keeps a one-character item, where lastIndex is 0, from dividing by zero.
				if (i > 0) {
					offsetIndex = i * (this.wobbleOffsets.length - 1)
							/ lastIndex;
				}
				// Example for a five-letter item at i = 2: 2 * 7 / 4 = 3. At timer 12 (frame 0)
				// this gives offset -4 * 12 / 12 = -4; at timer 6 (frame 6) index (3 + 6) % 8 = 1
				// gives 4 * 6 / 12 = 2.
				offsetIndex = (offsetIndex + currentFrame)
						% this.wobbleOffsets.length;
				int offset = this.wobbleOffsets[offsetIndex]
						* this.animationTimer / this.animationFrames;
				g.setColor(16777215);
				g
						.drawChar(selected.charAt(i), curX + 1, curY
								+ offset + 1, Graphics.LEFT | Graphics.TOP);
				g.setColor(11468800);
				g.drawChar(selected.charAt(i), curX, curY + offset, Graphics.LEFT | Graphics.TOP);
				curX += this.font.charWidth(selected.charAt(i));
			}
		}
	}

	/**
	 * Draws one item cell at the given rectangle: a tiled background, then either a bevel or the
	 * two cursors, then the shadowed text.
	 */
	private void drawItem(int x, int y, int width, int height, Graphics g,
			boolean selected, String text) {
		g.setColor(125, 170, 210);
		g.fillRect(x, y, width, height);
		int tileWidth = this.tileImage.getWidth();
		// Only whole tiles are drawn, centred in the cell. Example: width 88 and tile width 10
		// give 8 tiles starting 4 pixels in.
		int tileCount = width / tileWidth;
		int startX = width - tileCount * tileWidth >> 1;
		int startY = y + (height >> 1);
		startX += x;
		for (int i = 0; i < tileCount; i++) {
			g.drawImage(this.tileImage, startX, startY, Graphics.LEFT | Graphics.VCENTER);
			startX += tileWidth;
		}
		int textWidth = (text.length() > 0) ? this.font.stringWidth(text) : 0;
		int textX = x + (width - textWidth >> 1);
		int textY = y + (height - this.font.getHeight() >> 1);
		// Unselected cells get a raised bevel: light top and left edges, dark bottom and right
		// edges.
		if (!selected) {
			g.setColor(160, 200, 245);
			g.drawLine(x, y + 1, x, y + height - 2);
			g.drawLine(x + 1, y, x + width - 2, y);
			g.setColor(60, 80, 110);
			g
					.drawLine(x + 1, y + height - 1, x + width - 2, y
							+ height - 1);
			g.drawLine(x + width - 1, y + 1, x + width - 1, y + height - 2);
		} else {
			// The cursors sit 3 pixels outside the text and move in opposite directions; the right
			// one is the same image mirrored horizontally.
			g.drawImage(this.cursorImage, textX - 3
					+ this.bounceOffsets[this.bounceIndex], y + (height >> 1),
					Graphics.VCENTER | Graphics.RIGHT);
			DirectUtils
					.getDirectGraphics(g)
					.drawImage(
							this.cursorImage,
							textX + textWidth + 3
									- this.bounceOffsets[this.bounceIndex],
							y + (height >> 1), Graphics.VCENTER
									| Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
		}
		// Text is drawn with a white one-pixel shadow, red for the selected item and black
		// otherwise.
		if (!selected || this.animationTimer < 2) {
			g.setColor(16777215);
			g.drawString(text, textX + 1, textY + 1, Graphics.LEFT | Graphics.TOP);
			g.setColor(selected ? 12517376 : 0);
			g.drawString(text, textX, textY, Graphics.LEFT | Graphics.TOP);
		}
	}

	/**
	 * True only when the clip's top-left corner is exactly the menu's x, y.
	 */
	boolean isClipAtOrigin(Graphics g) {
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		if (clipX == this.x && clipY == this.y) {
			return true;
		}
		return false;
	}
}
