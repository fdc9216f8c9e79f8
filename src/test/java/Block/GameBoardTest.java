/*
 * Drives the game two ways: through the emulated phone, where Phone presses keys and chooses menu
 * commands on the running MIDlet, and directly, on a GameBoard, Lane or Tetromino built by the
 * test and stepped by its own calls. Private state, such as a piece's cells and column or a
 * board's lanes, is read and changed by reflection through Phone.field and Phone.lane. Tests on
 * the phone share one running game, so the menu position kept in Phone.menuIndex, the score table
 * and the settings carry from one test to the next.
 */
package Block;

import static org.junit.Assert.*;

import java.util.Random;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The game itself: play, the computer opponent, game over and the local ranking, and the rules of
 * the lanes that they rest on.
 */
public class GameBoardTest {
	@BeforeClass
	public static void startPhone() throws Exception {
		// Port 1 of this machine is written into the JAD as the score server address.
		Phone.start(1);
	}

	/** starts a game from 新游戏, with the ranking mode chosen on its form */
	static GameMenu newGame(int rankMode) throws Exception {
		Phone.menu(GameMenu.MENU_NEW_GAME);
		Phone.waitForScreen(SettingsForm.class);
		// Item 2 of the settings form is taken as the ranking choice, and the selection is made on
		// the event thread, where the emulator also delivers keys and commands.
		ChoiceGroup rank = (ChoiceGroup) ((Form) Phone.current()).get(2);
		Phone.onEventThread(() -> rank.setSelectedIndex(rankMode, true));
		Phone.command("确定");
		Phone.waitForScreen(GameMenu.class);
		return Phone.game();
	}

	static int leftmost(Tetromino piece) throws Exception {
		int[][] cells = (int[][]) Phone.field(piece, "cells");
		// left starts past the last matrix column, so a matrix with no filled cell would yield
		// column + 4.
		int left = 4;
		for (int i = 0; i < 4; i++)
			for (int j = 0; j < 4; j++)
				if (cells[i][j] != 0 && j < left)
					left = j;
		return ((Integer) Phone.field(piece, "column")).intValue() + left;
	}

	@Test
	public void arrowKeysMoveTurnAndDropThePieceAndAFullRowScores() throws Exception {
		GameMenu game = newGame(1);
		Phone.key(-7);	// paused, the piece keeps still while the test looks at it
		final GameBoard board = Phone.board();
		Tetromino piece = Phone.piece(board);
		int[][] cells = (int[][]) Phone.field(piece, "cells");
		int[][] before = new int[4][];
		for (int i = 0; i < 4; i++)
			before[i] = (int[]) cells[i].clone();
		Phone.key(-1);	// ↑
		// For shape index 6 the test lets the cells stay unchanged after ↑.
		if (piece.getShapeIndex() != 6)
			assertFalse(java.util.Arrays.deepEquals(before, cells));
		// After five ← presses the leftmost filled cell must be in column 0, and one → then moves
		// it to column 1.
		for (int i = 0; i < 5; i++)
			Phone.key(-3);	// ←
		assertEquals(0, leftmost(piece));
		Phone.key(-4);	// →
		assertEquals(1, leftmost(piece));

		// the bottom row is full but for the cells that the piece's lowest row drops into
		int bottom = 3;
		// bottom becomes the lowest matrix row holding a filled cell, found by stepping up from
		// row 3 past empty rows.
		while (cells[bottom][0] + cells[bottom][1] + cells[bottom][2] + cells[bottom][3] == 0)
			bottom--;
		int column = ((Integer) Phone.field(piece, "column")).intValue();
		int[] row = new int[Lane.COLUMNS];
		// Cells outside the piece's four columns, and those under an empty cell of its bottom row,
		// are 1; with column 1 and a bottom row of 1,1,0,0 the row is 1,0,0,1,1,1,1,1,1,1.
		for (int j = 0; j < Lane.COLUMNS; j++)
			row[j] = (j < column || j >= column + 4 || cells[bottom][j - column] == 0) ? 1 : 0;
		Lane lane = Phone.lane(board, true);
		// A one-row matrix placed with its bottom at row 19 writes the filled cells of row into
		// the lane's bottom row, columns 0 to 9.
		lane.place(new int[][] {row}, 0, Lane.ROWS - 1);

		// ↓ leaves the piece with a landing pending while the game is paused; the second -7
		// resumes play and lets it land.
		Phone.key(-2);	// ↓
		assertEquals(Boolean.TRUE, Phone.field(piece, "landPending"));
		Phone.key(-7);
		// The score starts at 200, as every test here expects, and one cleared row makes it 201;
		// the bottom row then holds only what dropped into it, never all ten cells.
		Phone.waitFor(() -> board.getScore() != 200);
		game.requestIdle();
		assertEquals(201, board.getScore());
		int filled = 0;
		for (int j = 0; j < Lane.COLUMNS; j++)
			filled += lane.getCell(j, Lane.ROWS - 1);
		assertTrue(filled < Lane.COLUMNS);
	}

	@Test
	public void computerKeepsItsStackLow() throws Exception {
		// A board built off the phone is stepped by calling update directly, and every call is
		// asserted to return false.
		GameBoard board = new GameBoard();
		board.reset();
		Lane player = Phone.lane(board, true);
		int x = ((Integer) Phone.field(player, "x")).intValue();
		Image tile = (Image) Phone.field(player, "tile");
		Object index = Phone.field(board, "activeRightIndex");
		// A landing is counted each time activeRightIndex changes; 45 landings bring 180 cells
		// into a lane of 200.
		int landed = 0;
		while (landed < 45) {
			// the player's lane is kept empty, so only the computer can end the game
			player.reset(x, tile);
			assertFalse(board.update());
			if (!index.equals(Phone.field(board, "activeRightIndex"))) {
				index = Phone.field(board, "activeRightIndex");
				landed++;
			}
		}
		assertFalse(Phone.lane(board, false).isToppedOut());
	}

	@Test
	public void rowsClearedInTwosArriveUnderTheOtherStack() throws Exception {
		GameBoard board = new GameBoard();
		board.reset();
		Lane player = Phone.lane(board, true);
		// The two-row matrix lands at rows 18 and 19, both full.
		player.place(new int[][] {{1, 1, 1, 1, 1, 1, 1, 1, 1, 1}, {1, 1, 1, 1, 1, 1, 1, 1, 1, 1}}, 0, Lane.ROWS - 1);
		board.onAction(3);
		// Updates run until the score leaves 200; two rows at once make it 204, and a row with one
		// gap arrives under the computer's stack, so its bottom row holds nine cells.
		while (board.getScore() == 200)
			board.update();
		assertEquals(204, board.getScore());
		Lane computer = Phone.lane(board, false);
		int filled = 0;
		for (int j = 0; j < Lane.COLUMNS; j++)
			filled += computer.getCell(j, Lane.ROWS - 1);
		assertEquals(Lane.COLUMNS - 1, filled);
	}

	@Test
	public void gameOverEntersTheScoreInTheLocalTable() throws Exception {
		GameMenu game = newGame(1);
		// topOut fills a cell of row 0 in the player's lane, which isToppedOut reports from then
		// on.
		Phone.topOut(Phone.board());
		Phone.waitForScreen(ScoreUploadForm.class);
		Phone.Recorder g = new Phone.Recorder();
		game.paint(g);
		assertTrue(g.drawn.toString().contains("游戏结束"));

		Form form = (Form) Phone.current();
		int score = Phone.board().getScore();
		assertEquals("您的得分:" + score + "分", ((StringItem) form.get(0)).getText());
		// An empty name is entered, and the table records it as 玩家.
		Phone.onEventThread(() -> ((TextField) form.get(1)).setString(""));
		Phone.command("确定");
		Phone.waitForScreen(RankingCanvas.class);
		assertEquals("玩家", ((String[]) Phone.field(game, "names"))[0]);
		assertEquals(score, ((int[]) Phone.field(game, "scores"))[0]);
		Phone.key(-5);
		Phone.waitForScreen(GameMenu.class);
	}

	@Test
	public void localRankingScrollsAndReturns() throws Exception {
		GameBoard.uploadScores = false;
		// The table arrays are changed in place, so the ranking screen shows p0 to p9 with scores
		// 100 down to 91.
		String[] names = (String[]) Phone.field(Phone.game(), "names");
		int[] scores = (int[]) Phone.field(Phone.game(), "scores");
		for (int i = 0; i < 10; i++) {
			names[i] = "p" + i;
			scores[i] = 100 - i;
		}
		Phone.menu(GameMenu.MENU_RANKING);
		Phone.waitForScreen(RankingCanvas.class);
		RankingCanvas ranks = (RankingCanvas) Phone.current();
		Phone.key(-2);
		assertEquals(1, Phone.field(ranks, "scrollTop"));
		// Two ↑ from scrollTop 1 leave it at 0, so scrolling stops at the top.
		Phone.key(-1);
		Phone.key(-1);
		assertEquals(0, Phone.field(ranks, "scrollTop"));
		Phone.key('5');
		Phone.waitForScreen(GameMenu.class);
	}

	static Lane newLane() throws Exception {
		return new Lane(0, 0, Image.createImage("/bk0.png"));
	}

	/** a piece whose random shapes are all the given one */
	static Tetromino piece(Lane lane, final int shape) throws Exception {
		Tetromino piece = new Tetromino(lane, Image.createImage("/bk0.png"), Image.createImage("/sbk.png"));
		java.lang.reflect.Field f = Tetromino.class.getDeclaredField("random");
		f.setAccessible(true);
		// The field is swapped before spawn, so even the first shape comes from the fixed nextInt.
		f.set(piece, new Random() {
			public int nextInt() {
				return shape;
			}
		});
		piece.spawn();
		return piece;
	}

	static int[][] cells(Lane lane) {
		int[][] cells = new int[Lane.ROWS][Lane.COLUMNS];
		for (int i = 0; i < Lane.ROWS; i++)
			for (int j = 0; j < Lane.COLUMNS; j++)
				cells[i][j] = lane.getCell(j, i);
		return cells;
	}

	@Test
	public void previewDrawsAllFourRowsOfTheStraightPiece() throws Exception {
		Phone.Recorder g = new Phone.Recorder();
		// Shape 2 drawn as a preview at 115, 12 must make four drawImage calls.
		piece(newLane(), 2).drawGhost(g, 115, 12);
		assertEquals(4, g.images);
	}

	@Test
	public void clearRowsDropsTheRowsAboveOverGaps() throws Exception {
		Lane lane = newLane();
		int[] full = {1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
		// Bottom up, full goes to row 19, {1} to row 18, full to row 17 and {0,1} to row 16;
		// clearing row 19 drops the others one row, row 19 is tested again and passes, then row
		// 18, now full, is cleared, leaving column 0 filled in row 19, column 1 in row 18 and row
		// 17 empty.
		lane.place(new int[][] {{0, 1}, full, {1}, full}, 0, 19);
		assertEquals(2, lane.clearRows());
		int[][] cells = cells(lane);
		assertArrayEquals(new int[] {1, 0, 0, 0, 0, 0, 0, 0, 0, 0}, cells[19]);
		assertArrayEquals(new int[] {0, 1, 0, 0, 0, 0, 0, 0, 0, 0}, cells[18]);
		assertEquals(0, cells[17][1]);
		assertFalse(lane.isToppedOut());
	}

	@Test
	public void aRowSentUnderAFallingPieceLandsIt() throws Exception {
		Lane lane = newLane();
		Tetromino piece = piece(lane, 6);
		// The piece falls until getRow is 18; tryLand fails there on an empty lane and succeeds
		// once addRow has filled row 19 but for one gap.
		while (piece.getRow() < Lane.ROWS - 2)
			piece.stepFall();
		assertFalse(piece.tryLand());
		lane.addRow();
		assertTrue(piece.tryLand());
		assertEquals(1, lane.getCell(3, Lane.ROWS - 2));
		assertEquals(1, lane.getCell(4, Lane.ROWS - 3));
	}

	@Test
	public void evaluateLeavesTheLaneAndPrefersACompletedRow() throws Exception {
		Lane lane = newLane();
		// Row 19 is full but for columns 0 and 1.
		lane.place(new int[][] {{0, 0, 1, 1, 1, 1, 1, 1, 1, 1}}, 0, 19);
		Tetromino piece = piece(lane, 6);
		int[][] before = cells(lane);
		// Offset -3 is the completing drop; evaluate subtracts 76 for each cleared row, so it
		// rates below offsets 0 and 4, while offset 6 gets Integer.MAX_VALUE, the rating kept when
		// tryShiftAndDrop fails.
		int completing = lane.evaluate(piece, -3, 0);
		assertTrue(completing < lane.evaluate(piece, 0, 0));
		assertTrue(completing < lane.evaluate(piece, 4, 0));
		assertEquals(Integer.MAX_VALUE, lane.evaluate(piece, 6, 0));
		// evaluate restores the grid from its backup, so the cells match the copy taken before.
		assertTrue(java.util.Arrays.deepEquals(before, cells(lane)));
	}
}
