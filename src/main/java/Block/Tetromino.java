package Block;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Falling tetris piece in a lane.
 * Stores a 4x4 cell matrix for the shape and its position in the lane.
 */
public class Tetromino {
    /** the shapes.
     * A shape is represented by an array of rows containing either 0s or 1s.
     * For example, a J shape is <code>{{ 1, 1, 1 }, { 0, 0, 1 }}</code>.
     */
    private static int[][][] SHAPES = {
            {{1, 1, 1}, {0, 0, 1}},
            {{1, 1, 1}, {1}},
            {{0, 1}, {0, 1}, {0, 1}, {0, 1}},
            {{1, 1}, {0, 1, 1}},
            {{1, 1, 1}, {0, 1}},
            {{0, 1, 1}, {1, 1}},
            {{1, 1}, {1, 1}}
    };

    /**
     * The cells of the current shape.
     */
    private int[][] cells =
            {
                    {0, 0, 0, 0},
                    {0, 0, 0, 0},
                    {0, 0, 0, 0},
                    {0, 0, 0, 0}
            };

    /** copy of the cells before a rotation */
    private int[][] tempCells =
            {
                    {0, 0, 0, 0},
                    {0, 0, 0, 0},
                    {0, 0, 0, 0},
                    {0, 0, 0, 0}
            };

    /** backup for tryShiftAndDrop */
    private int[][] backupCells =
            {
                    {0, 0, 0, 0},
                    {0, 0, 0, 0},
                    {0, 0, 0, 0},
                    {0, 0, 0, 0}
            };

    /** randomly selected shape */
    private int shapeIndex = 0;

    /** position in the lane */
    private int column, row;

    /** number of frames between two fall steps */
    private int fallDelay = 5;
    /** frames left until the next fall step */
    private int delayCounter = 0;

    private Random random = new Random();

    //flag to drop the shape to the bottom
    private boolean landPending = false;

    //the lane reference
    private Lane board = null;
    private Image blockImage = null;

    private Image ghostImage = null;

    public Tetromino(Lane panel, Image blockImage, Image ghostImage) {
        board = panel;
        this.blockImage = blockImage;
        this.ghostImage = ghostImage;
    }

    void setBlockImage(Image image) {
        blockImage = image;
    }

    /**
     * The delay never drops below 1. Returns true only when it actually decreased.
     */
    boolean countDown() {
        if (fallDelay > 1) {
            fallDelay--;
            return true;
        }
        return false;
    }

    /**
     * If the piece cannot fall further, places it in the lane.
     */
    boolean tryLand() {
        // This lands the piece only when the row below is blocked. It is used after rows have been
        // pushed up under a falling piece.
        if (canPlace(column, row + 1)) {
            return false;
        }

        //add to lane
        board.place(cells, column, row);
        return true;
    }

    /**
     * Rotate the shape matrix.
     */
    private void rotateMatrix(int[][] from, int[][] to, int shapeIndex) {
        // The cells in `to` that are not written keep their values, so `to` must already hold a
        // copy of `from`, as tryRotate ensures. The five 3-wide shapes turn the ring of the 3 x 3
        // block in rows 1 to 3 and columns 0 to 2 around the fixed cell [2][1]. The straight piece
        // swaps column 1 and row 2 around the same cell.
        switch (shapeIndex) {
            case 0: //J
            case 1: //L
            case 3: //Z
            case 4: //T
            case 5: //S
                to[1][0] = from[1][2];
                to[1][1] = from[2][2];
                to[1][2] = from[3][2];
                to[2][2] = from[3][1];
                to[3][2] = from[3][0];
                to[3][1] = from[2][0];
                to[3][0] = from[1][0];
                to[2][0] = from[1][1];
                break;
            case 2: //Straight
                to[2][0] = from[3][1];
                to[2][2] = from[1][1];
                to[2][3] = from[0][1];
                to[0][1] = from[2][3];
                to[1][1] = from[2][2];
                to[3][1] = from[2][0];
                break;
            case 6: //Square
                break;
        }
    }

    /**
     * Return the current row value.
     */
    int getRow() {
        return row;
    }

    int getShapeIndex() {
        return shapeIndex;
    }

    //rotate, shift and drop the piece and place it in the lane, then restore the piece
    boolean tryShiftAndDrop(int offset, int rotation) {
        //backup row and column and cells
        int savedColumn = column;
        // Position and cells are saved so the trial leaves the piece exactly as it was.
        int savedRow = row;
        for (int i = 0; i < cells.length; i++) {
            for (int j = 0; j < cells[i].length; j++) {
                backupCells[i][j] = cells[i][j];
            }
        }

        boolean fits = true;
        //test rotation first
        for (int i = 0; i < rotation; i++) {
            // Rotation is applied one step at a time. A failed step fails the trial, but the later
            // steps still run; the restore below undoes them all.
            if (!tryRotate()) {
                fits = false;
            }
        }

        if (fits) {
            //test the offset
            fits = canPlace(column + offset, row);
        }

        if (fits) {
            //place into position
            column += offset;
            dropToBottom();

            // This writes the piece into the lane. Only the piece is restored below, not the lane.
            board.place(cells, column, row);
        }

        //restore everything
        for (int i = 0; i < cells.length; i++) {
            for (int j = 0; j < cells[i].length; j++) {
                cells[i][j] = backupCells[i][j];
            }
        }

        column = savedColumn;
        row = savedRow;

        return fits;
    }

    boolean tryRotate() {
        //copy cells to backup
        for (int i = 0; i < cells.length; i++) {
            for (int j = 0; j < cells[i].length; j++) {
                tempCells[i][j] = cells[i][j];
            }
        }

        //rotate the new matrix
        rotateMatrix(tempCells, cells, shapeIndex);

        //test for intersection
        if (canPlace(column, row)) {
            return true;
        }

        //intersection detected: fail and reverse
        for (int i = 0; i < cells.length; i++) {
            for (int j = 0; j < cells[i].length; j++) {
                cells[i][j] = tempCells[i][j];
            }
        }

        return false;
    }

    boolean tryMoveLeft() {
        if (!canPlace(column - 1, row)) {
            return false;
        }

        column--;
        return true;
    }

    boolean tryMoveRight() {
        if (!canPlace(column + 1, row)) {
            return false;
        }

        column++;
        return true;
    }

    private void dropToBottom() {
        while (canPlace(column, row + 1)) {
            row++;
        }
    }

    /**
     * Called on update() to continue the fall.
     *
     * @return true if the piece has landed
     */
    boolean stepFall() {
        // Drops to the bottom, and the step below can then land the piece in the same frame if the
        // delay has run out.
        if (landPending) {
            dropToBottom();
            landPending = false;
        }

        // The piece moves one row every fallDelay + 1 calls: a delay of 5 gives 6 frames per row.
        if (delayCounter > 0) {
            delayCounter--;
        } else {
            if (!canPlace(column, row + 1)) {
                //landed: add to the lane
                board.place(cells, column, row);
                return true;
            }

            //move down the lane
            row++;

            //set a new delay
            delayCounter = fallDelay;
        }
        return false;
    }

    /**
     * Returns <code>false</code> if the shape at the given position overlaps a filled cell of the lane.
     */
    boolean canPlace(int column, int row) {
        // The bottom cell row is at `row`, and each row above it is one lane row higher. Only
        // filled cells are tested. Columns and rows outside the lane are left to board.getCell.
        for (int i = cells.length - 1; i >= 0; i--) {
            for (int j = 0; j < cells[i].length; j++) {
                if (cells[i][j] != 0 && board.getCell(column + j, row) != 0) {
                    return false;
                }
            }

            row--;
        }

        return true;
    }

    /**
     * Reset the shape to an empty state
     */
    void reset(Image blockImage) {
        this.blockImage = blockImage;
        landPending = false;

        for (int i = 0; i < cells.length; i++) {
            for (int j = 0; j < cells[i].length; j++) {
                cells[i][j] = 0;
            }
        }

        // The fall speed returns to the starting delay of 5.
        fallDelay = 5;

        delayCounter = fallDelay;
    }

    /** drop to the bottom on the next update */
    void markLandPending() {
        landPending = true;
    }

    /**
     * Pick a random shape and place it above the top of the lane
     */
    void spawn() {
        this.shapeIndex = Math.abs(random.nextInt()) % SHAPES.length;

        landPending = false;
        int shapeRow;

        //copy the shape into the bottom rows of the cells
        for (int i = cells.length - 1; i >= 0; i--) {
            for (int j = 0; j < cells[i].length; j++) {
                cells[i][j] = 0;
                // Shapes sit in the bottom rows of the 4 x 4 cells. For a 2-row shape, cell rows 2
                // and 3 hold shape rows 0 and 1.
                shapeRow = i - (cells.length - SHAPES[shapeIndex].length);
                if (shapeRow >= 0 && j < SHAPES[shapeIndex][shapeRow].length) {
                    cells[i][j] = SHAPES[shapeIndex][shapeRow][j];
                }
            }
        }

        column = 3;
        // The bottom row starts at 1 - height: -1 for 2-row shapes and -3 for the straight piece,
        // so every shape starts above the lane.
        row = -SHAPES[shapeIndex].length + 1;
        // The first fall step happens one frame after spawning.
        delayCounter = 1;
    }

    /**
     * Draw the shape at its position in the lane, skipping cells above the top of the lane.
     */
    void draw(Graphics g) {
        // The bottom cell row is drawn at startY and each row above it one tile higher. Cells at
        // or above the lane top are skipped.
        int startX = board.columnToX(column);
        int startY = board.rowToY(row);

        for (int i = cells.length - 1; i >= 0; i--) {
            int x = startX;

            for (int j = 0; j < cells[i].length; j++) {
                if (cells[i][j] != 0 && startY > board.getTop()) {
                    g.drawImage(blockImage, x, startY, Graphics.HCENTER | Graphics.VCENTER);
                }

                x += blockImage.getWidth();
            }

            startY -= blockImage.getHeight();
        }
    }

    void drawGhost(Graphics g, int startX, int startY) {
        // (startX, startY) is the centre of the bottom-left cell; rows are drawn upwards from
        // there.
        for (int i = cells.length - 1; i >= 0; i--) {
            int x = startX;

            for (int j = 0; j < cells[i].length; j++) {
                if (cells[i][j] != 0) {
                    g.drawImage(ghostImage, x, startY, Graphics.HCENTER | Graphics.VCENTER);
                }

                x += ghostImage.getWidth();
            }

            startY -= ghostImage.getHeight();
        }
    }

}
