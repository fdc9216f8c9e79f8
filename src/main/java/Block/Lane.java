package Block;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Playing field of one side: a grid of 10 columns and 20 rows, each cell the size of the tile
 * image, with the rules for landing pieces, clearing rows, rows sent across and topping out.
 */
class Lane {
    static final int COLUMNS = 10;

    static final int ROWS = 20;

    /** the cells, [row][column]; non-zero is filled, row 0 is the top */
    private int[][] grid = new int[ROWS][COLUMNS];

    /** copy of the grid while evaluate tries a placement */
    private int[][] backupGrid = new int[ROWS][COLUMNS];

    /** top-left corner on the screen */
    private int x, y;

    private Image tile;

    /** set when a piece lands with a cell above the top row */
    private boolean toppedOut = false;

    private Random random = new Random();

    Lane(int x, int y, Image tile) {
        this.x = x;
        this.y = y;
        this.tile = tile;
    }

    /**
     * Empty the grid and move the lane to x with a new tile image.
     */
    void reset(int x, Image tile) {
        this.x = x;
        this.tile = tile;
        toppedOut = false;

        for (int i = 0; i < ROWS; i++) {
            for (int j = 0; j < COLUMNS; j++) {
                grid[i][j] = 0;
            }
        }
    }

    int getWidth() {
        return COLUMNS * tile.getWidth();
    }

    int getTop() {
        return y;
    }

    /**
     * Non-zero for a filled cell, the walls and the floor; zero for an empty cell and for the
     * rows above the top.
     */
    int getCell(int column, int row) {
        if (column < 0 || column >= COLUMNS || row >= ROWS) {
            return 1;
        }
        if (row < 0) {
            return 0;
        }
        return grid[row][column];
    }

    /**
     * Write the filled cells of a 4 x 4 matrix with its bottom row at the given row, as
     * Tetromino.canPlace reads them.
     */
    void place(int[][] cells, int column, int row) {
        for (int i = cells.length - 1; i >= 0; i--) {
            for (int j = 0; j < cells[i].length; j++) {
                if (cells[i][j] != 0) {
                    if (row < 0) {
                        toppedOut = true;
                    } else {
                        grid[row][column + j] = 1;
                    }
                }
            }

            row--;
        }
    }

    /** screen x of the centre of a cell */
    int columnToX(int column) {
        return x + column * tile.getWidth() + (tile.getWidth() >> 1);
    }

    /** screen y of the centre of a cell */
    int rowToY(int row) {
        return y + row * tile.getHeight() + (tile.getHeight() >> 1);
    }

    private boolean isRowFull(int row) {
        for (int j = 0; j < COLUMNS; j++) {
            if (grid[row][j] == 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Remove every full row; the rows above drop down.
     *
     * @return the number of rows removed
     */
    int clearRows() {
        int count = 0;
        for (int i = ROWS - 1; i >= 0; i--) {
            if (isRowFull(i)) {
                int[] cleared = grid[i];
                for (int k = i; k > 0; k--) {
                    grid[k] = grid[k - 1];
                }
                for (int j = 0; j < COLUMNS; j++) {
                    cleared[j] = 0;
                }
                grid[0] = cleared;
                count++;
                //the row that dropped into place is tested again
                i++;
            }
        }
        return count;
    }

    /**
     * A row sent by the other side: every row moves up one and the new bottom row is filled but
     * for one gap in a random column.
     */
    void addRow() {
        int[] bottom = grid[0];
        for (int i = 0; i < ROWS - 1; i++) {
            grid[i] = grid[i + 1];
        }
        int gap = Math.abs(random.nextInt()) % COLUMNS;
        for (int j = 0; j < COLUMNS; j++) {
            bottom[j] = (j == gap) ? 0 : 1;
        }
        grid[ROWS - 1] = bottom;
    }

    /**
     * True once the stack reaches the top row.
     */
    boolean isToppedOut() {
        if (toppedOut) {
            return true;
        }
        for (int j = 0; j < COLUMNS; j++) {
            if (grid[0][j] != 0) {
                return true;
            }
        }
        return false;
    }

    void draw(Graphics g) {
        g.setColor(0x1f1f2f);
        g.fillRect(x, y, getWidth(), ROWS * tile.getHeight());

        for (int i = 0; i < ROWS; i++) {
            for (int j = 0; j < COLUMNS; j++) {
                if (grid[i][j] != 0) {
                    g.drawImage(tile, columnToX(j), rowToY(i), Graphics.HCENTER | Graphics.VCENTER);
                }
            }
        }
    }

    /**
     * The computer player's rating of dropping the piece with the given shift and rotation, lower
     * is better: the stack's height, the holes under filled cells and the unevenness of its
     * surface, less the rows it completes. The lane is left as it was.
     */
    int evaluate(Tetromino piece, int offset, int rotation) {
        for (int i = 0; i < ROWS; i++) {
            for (int j = 0; j < COLUMNS; j++) {
                backupGrid[i][j] = grid[i][j];
            }
        }
        boolean wasToppedOut = toppedOut;

        int rating = Integer.MAX_VALUE;
        if (piece.tryShiftAndDrop(offset, rotation)) {
            int rows = clearRows();
            int height = 0;
            int holes = 0;
            int bumps = 0;
            int lastHeight = -1;
            for (int j = 0; j < COLUMNS; j++) {
                int top = 0;
                while (top < ROWS && grid[top][j] == 0) {
                    top++;
                }
                for (int i = top + 1; i < ROWS; i++) {
                    if (grid[i][j] == 0) {
                        holes++;
                    }
                }
                height += ROWS - top;
                if (lastHeight >= 0) {
                    bumps += Math.abs(ROWS - top - lastHeight);
                }
                lastHeight = ROWS - top;
            }
            rating = height * 51 + holes * 36 + bumps * 18 - rows * 76;
            if (isToppedOut()) {
                rating += 100000;
            }
        }

        for (int i = 0; i < ROWS; i++) {
            for (int j = 0; j < COLUMNS; j++) {
                grid[i][j] = backupGrid[i][j];
            }
        }
        toppedOut = wasToppedOut;

        return rating;
    }
}
