/*
 * Holds one menu entry as a box (left, top, right, bottom) inside a 128-pixel-wide frame. setText
 * lays out text with wrapping, and setImage sizes the box around an image; either sets laidOut,
 * without which paintItem draws nothing. The type field, taking the TYPE_EMPTY to TYPE_FIXED
 * values, picks the padding, focusability, attribute output and drawing style. Wrapping in
 * layoutText and paintItem follows the same rule: an overflowing character starts a new row at x =
 * 0.
 */
package Block;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class MenuItem {
	static final int TYPE_PLAIN = 0;
	static final int TYPE_HIGHLIGHT = 1;
	static final int TYPE_SELECTED = 2;
	
	/**
	 * Values stored in type; they share numbers 0 to 2 with the first group.
	 */
	static final int TYPE_EMPTY = 0;
	static final int TYPE_CHECK = 1;
	static final int TYPE_JUMP = 2;
	static final int TYPE_LINK = 3;
	static final int TYPE_TITLE = 4;
	static final int TYPE_FIXED = 5;
	
	public int bgColor;
	public int fgColor;
	public int maxWidth;
	public int align = 0;	/* align left */
	
	public int offset;
	public int left;
	public int top;
	public int right;
	public int bottom;
	public int type;
	public Font font;
	public String text = null;
	public String label = null;
	public String hint = null;
	public String tooltip = null;
	public boolean laidOut = false;
	public Image image = null;
	
	/**
	 * right and bottom start as a 4-pixel placeholder box until setText or setImage lays the item
	 * out.
	 */
	public MenuItem(int left, int top, int bgColor, int fgColor, Font font, int align) {
		this.bgColor = bgColor;
		this.fgColor = fgColor;
		this.maxWidth = 256;
		this.offset = 0;
		this.left = left;
		this.top = top;
		this.right = this.left + 4;
		this.bottom = this.top + 4;
		this.font = font;
		this.align = align;
		this.type = TYPE_EMPTY;
	}
	
	int getItemHeight() {
		switch(this.type) {
		case MenuItem.TYPE_JUMP:
		case MenuItem.TYPE_LINK:
			// Jump and link items get two extra pixels for their frame.
			return this.font.getHeight() + 4;
		}
		return this.font.getHeight() + 2;
	}
	
	/* return a label="value" string */
	String toAttributeString() {
		if (this.type == TYPE_JUMP || this.type == TYPE_FIXED) {
			// Double quotes become single quotes so the value cannot end the quoted attribute.
			// Example: label n and text a"b give n="a'b". Other types return null.
			String value = this.text.replace('"', '\'');
			return this.label + "=\"" + value + "\"";
		}
		return null;
	}
	
	boolean isFocusable() {
		switch (this.type) {
		case TYPE_CHECK:
		case TYPE_JUMP:
		case TYPE_LINK:
			return true;
		}
		return false;
	}
	
	void setColors(int bgColor, int fgColor) {
		this.bgColor = bgColor;
		this.fgColor = fgColor;
	}
	
	/* strip control chars */
	static String stripControlChars(String s) {
		String res = "";
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			// Drops every character below a space, including newline and tab. For example, "a\nb"
			// becomes "ab".
			if (c >= ' ')
				res += c;
		}
		return res;
	}
	
	void setText(String text, int rowHeight) {
		this.text = stripControlChars(text);
		layoutText(rowHeight);
		laidOut = true;
	}
	
	public void layoutText(int rHeight) {
		if (this.type == TYPE_FIXED) {
			// A fixed item has zero width and one item height, and paintItem never draws it.
			right = left;
			bottom = top + getItemHeight();
			return;
		}
		// Wrapping width is fixed at 128 pixels; maxWidth is not used here.
		int rowWidth = 128;
		int x = left;
		int rowTop = top;
		int maxX = left;
		int rows = 1;
		if (this.type == MenuItem.TYPE_JUMP || this.type == MenuItem.TYPE_LINK) {
			int w = (text.length() > 0)? font.stringWidth(text) : 0;
			// If the whole label plus 16 pixels of padding overflows from left, the item moves to
			// the start of the next row. Example: left=100 and w=20 give 136 > 128, so left
			// becomes 0 and top grows by rHeight; the fields stay changed.
			if (left + w + 16 > rowWidth) {
				left = 0;	// start next row from x = 0
				top += rHeight;
				maxX = left;
				x = left;
				rowTop = top;
			} 
		}
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			int w = font.charWidth(c);
			// An overflowing character opens a new row with x = w, since it sits at column 0.
			// Example: x=120 and w=12 give a new row with x=12. maxX keeps the widest row.
			if (x + w > rowWidth) {
				if (maxX < x) maxX = x;
				x = w;
				rowTop += rHeight;
				rows++;
			} else {
				x += w;
				if (maxX < x) maxX = x;
			}
		}
		right = maxX;
		// bottom is the last row's top plus one row; jump items then gain 16 pixels of width, link
		// items 8, and both 2 of height.
		bottom = rowTop + rHeight;
		if (this.type == TYPE_JUMP) {
			right += 16;
			bottom += 2;
		} else if (this.type == TYPE_LINK) {
			right += 8;
			bottom += 2;
		}
		// Alignment is applied only to single-row items, since wrapped rows already span from 0.
		if (rows <= 1) applyAlignment();
	}
	
	void setPosition(int left, int top) {
		this.left = left;
		this.top = top;
	}
	
	void setImage(Image im) {
		image = im;
		right = left + im.getWidth() + 2;
		int h = im.getHeight() + 2;
		// The box is the image plus 2 pixels, but never shorter than a text row.
		if (h < font.getHeight() + 2)
			h = font.getHeight() + 2;
		bottom = top + h;
		applyAlignment();
		laidOut = true;
	}
	
	/* 1 - center, 2 - right on a 128 pixel wide frame */
	private void applyAlignment() {
		// Shifts by the space between right and 128. Centre example: right=60 gives (128-60)>>1 =
		// 34, so the box moves 34 pixels and right becomes 94. Right alignment moves it until
		// right is 128.
		switch(align) {
		case 1:
			left += (128 - right) >> 1;
			right += (128 - right) >> 1;
			break;
		case 2:
			left += 128 - right;
			right = 128;
			break;
		}
	}
	
	/*
	 * draw menu item
	 * topOffset- vertical scroll offset
	 */
	void paintItem(int topOffset, Graphics g, boolean selected) {
		if (!laidOut)
			return;
		// Skips items whose top, after the scroll offset, is below 128, or whose bottom is above
		// font height plus 4.
		if (top + topOffset > 128 || bottom + topOffset < font.getHeight() + 4)
			return;
		if (this.type == MenuItem.TYPE_FIXED)
			return;
		/* image items first */
		if (image != null) {
			g.drawImage(image, left, top + topOffset, Graphics.TOP | Graphics.LEFT);
			return;
		}
		if (text == null) return;
		g.setFont(font);
		int x = left;
		int y = top + topOffset;
		int newLine = font.getHeight() + 2;
		int bg = this.bgColor;
		int fg = this.fgColor;
		// Selection colours apply to any non-empty type, but only CHECK and the default branch use
		// bg and fg for text.
		if (selected && this.type != MenuItem.TYPE_EMPTY) {
			bg = 0x6f6f7f;
			fg = 0xefefff;
		}
		switch (this.type) {
		case MenuItem.TYPE_JUMP:
			/* shade */
			if (!selected) {
				g.setColor(0x5f5f5f);
				g.fillRect(left + 2, top + 1 + topOffset, right - left - 1, bottom - top - 1);
			}
			/* background */
			g.setColor(0xffffff);
			g.fillRect(left, top + topOffset, right - left - 1, bottom - top - 1);
			/* text */
			g.setColor(0x000000);
			x += 4;
			y += 1;
			break;
		case MenuItem.TYPE_LINK:
			int left2 = left + 1;
			int top2 = top + topOffset;
			int right2 = right;
			int bottom2 = bottom - 1 + topOffset;
			// draw 3d shaded rectangle
			if (!selected) {
				g.setColor(0x5f5f5f);
				g.fillRect(left2 + 1, top2 + 1, right2 - left2, bottom2 - top2);
			}
			g.setColor(0xafafaf);
			g.fillRect(left2, top2, right2 - left2 - 1, bottom2 - top2 - 1);
			g.setColor(0xefefef);
			g.drawLine(left2, top2 + 1, left2, bottom2 - 3);
			g.drawLine(left2 + 1, top2, right2 - 3, top2);
			g.setColor(0x6f6f6f);
			g.drawLine(left2 + 1, bottom2 - 2, right2 - 3, bottom2 - 2);
			g.drawLine(right2 - 2, top2 + 1, right2 - 2, bottom2 - 3);
			x += 5; 
			y += 1;
			g.setColor(selected? 175 : fgColor);
			break;
		default:
			g.setColor(fg);
			break;
		}
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			int w = font.charWidth(c);
			// Wrapped characters continue at x = 0 one text row lower, matching layoutText; CHECK
			// items fill their background behind each character.
			if (x + w > 128) {
				x = 0;
				y += newLine;
				if (this.type == MenuItem.TYPE_CHECK) {
					g.setColor(bg);
					g.fillRect(x, y, w, newLine - 2);
					g.setColor(fg);
				}
				g.drawChar(c, x, y, Graphics.TOP | Graphics.LEFT);
				x += w;
			} else {
				if (this.type == MenuItem.TYPE_CHECK) {
					g.setColor(bg);
					g.fillRect(x, y, w, newLine - 2);
					g.setColor(fg);
				}
				g.drawChar(c, x, y, Graphics.TOP | Graphics.LEFT);
				x += w;
			}
		}
		/* frame around the item, red when selected */
		if (this.type == MenuItem.TYPE_JUMP || this.type == MenuItem.TYPE_LINK) {
			// The frame is drawn last, one pixel above the box top, over the text area.
			g.setColor(selected? 0xff0000 : 0);
			g.drawRect(left, top - 1 + topOffset, right - left - 1, bottom - top - 1);
		}
	}
}
