/*
 * Shows a full-screen table of the name and score arrays it is given, with rank computed from the
 * array index. Only the leading non-empty names count as rows. paint draws a header and then rows
 * from scrollTop until the screen is full. The up and down keys scroll one row, and any other key
 * returns to the owner canvas.
 */
package Block;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/*
 * 显示玩家排名
 */
public class RankingCanvas extends FullCanvas {
	private int scrollTop = 0;
	private int rowCount = 0;
	private String[] names = null;
	private int[] scores = null;
	
	private BaseCanvas owner = null;
	private Font font = null;
	
	/* 3 col */
	public RankingCanvas(String[] names, int[] scores, BaseCanvas owner)
	{
		this.names = names;
		this.scores = scores;
		this.rowCount = 0;
		// Counting stops at the first empty name, so entries after a gap are not shown.
		while (this.rowCount < names.length && names[this.rowCount].length() > 0)
			this.rowCount++;
		this.owner = owner;
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	}
	
	protected void paint(Graphics g)
	{
		final int w = getWidth();
		final int h = getHeight();
		// Columns are the name at x=4, the score at two fifths of the width, and the rank halfway
		// across the rest plus 10. Example: w=128 gives x1=51 and x2=99.
		final int x1 = w * 2/5;
		final int x2 = x1 + (w - x1) / 2 + 10;
		int y = 0;
		final int rowHeight = font.getHeight() + 1;
		int bgCol = 0xa6e6ff;
		int[] themeCol = new int[2];
		themeCol[0] = 0xefefff;
		themeCol[1] = 0xffffef;

		
		g.setFont(font);
		/* draw table head */
		g.setColor(bgCol);
		g.fillRect(0, y, w, rowHeight);
		g.setColor(0);
		g.drawString("姓名", 4, y + 1, Graphics.TOP | Graphics.LEFT);
		g.drawString("积分", x1, y + 1, Graphics.TOP | Graphics.LEFT);
		g.drawString("排名", x2, y + 1, Graphics.TOP | Graphics.LEFT);
		y += rowHeight;
		/* draw items */
		for (int i = scrollTop; i < rowCount; i++) {
			// Stripes follow the absolute index, so each row keeps its colour when scrolling.
			g.setColor(themeCol[i % 2]);
			g.fillRect(0, y, w, rowHeight);
			g.setColor(0);
			g.drawString(names[i], 4, y + 1, Graphics.TOP | Graphics.LEFT);
			g.setColor(themeCol[i % 2]);
			// Refilling from x1-2 hides any part of a long name that runs into the score column.
			g.fillRect(x1 - 2, y, w - x1 + 2, rowHeight);
			g.setColor(0);
			g.drawString(String.valueOf(scores[i]), x1, y + 1, Graphics.TOP | Graphics.LEFT);
			// Rank is i+1, independent of scrollTop.
			g.drawString(String.valueOf(i + 1), x2, y + 1, Graphics.TOP | Graphics.LEFT);
			y += rowHeight;
			if (y >= h) break;
		}
		/* fill the rest if any */
		if (y < h) {
			g.setColor(0xffffff);
			// Blanks everything below the last row.
			g.fillRect(0, y, w, h);
		}
	}
	
	void scrollUp() {
		if (this.scrollTop > 0) {
			this.scrollTop--;
			repaint();
		}
	}
	
	void scrollDown() {
		final int h = getHeight();
		final int rowHeight = font.getHeight() + 1;
		
		// last is rowCount minus the rows that fit under the header. Example: h=128 and
		// rowHeight=15 give 113/15 = 7 rows, so 10 entries allow scrollTop up to 3; a negative
		// last blocks scrolling.
		int last = rowCount - (h - rowHeight) / rowHeight;
		if (this.scrollTop < last) {
			this.scrollTop++;
			repaint();
		}
	}
	
	protected void keyPressed(int keyCode) {
		// Raw key codes are compared with BaseCanvas.UP and DOWN.
		if (keyCode == BaseCanvas.UP)	 {	// up arrow
			scrollUp();
			return;
		} else if (keyCode == BaseCanvas.DOWN)	 {	// down arrow
			scrollDown();
			return;
		}
		owner.showScreen(owner);
	}
}
