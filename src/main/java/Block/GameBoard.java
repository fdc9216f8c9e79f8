package Block;

import com.nokia.mid.sound.Sound;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Game state of the player's lane and the computer's lane, with scoring, sounds and drawing.
 */
public class GameBoard {

    /**
     * Frame image drawn behind messages
     */
    private Image frameImage;

    /**
     * Image drawn at the top of the screen, behind score and level.
     */
    private Image scoreImage;

    /**
     * The current player score
     */
    private int score = 200;

    /**
     * Counts speed-ups; it is drawn as level + 1.
     */
    private int level = 0;
    /**
     * Points taken from the score, one per piece landed by the computer.
     */
    private int bonus = 200;

    /**
     * If true, the game is over.
     */
    private boolean gameOver = false;

    /**
     * If true, scores go to the score server, else to the local table.
     */
    public static boolean uploadScores = true;
    /**
     * Tone sequences played during the game.
     */
    private Sound clearSound, penaltySound, levelSound;

    /**
     * Tone data in Sound.FORMAT_TONE, passed unchanged to the Sound constructor.
     */
    byte[] levelSoundData = new byte[]
            {
                    2, 74, 58, 64, 4, 0, 21, 28, 78, -124, 32, 66, -120, 49, 66, 16, 33, 68, -106, -96, 0
            };

    byte[] penaltySoundData = new byte[]
            {
                    2, 74, 58, 64, 4, 0, 17, 38, 70, 36, 98, 70, -124, 32, 66, -120, 35, 0, 0
            };

    byte[] clearSoundData = new byte[]
            {
                    2, 74, 58, 64, 4, 0, 17, 28, -126, 44, 39, 2, -112, 45, 3, 16, 55, 0, 0
            };

    /** message font */
    private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    //the field lanes
    private Lane rightLane, leftLane;

    //the falling tetris pieces
    private Tetromino[] leftPieces =
            {
                    null, null
            };

    private Tetromino[] rightPieces =
            {
                    null, null
            };


    /** the images to draw the tetris tiles */
    public Image blockImages[] = { null,null, null, null, null, null, null };

    /** the image to draw the preview piece */
    public Image shadowImage;
    /** current active piece */
    private int activeLeftIndex = 0;

    private int activeRightIndex = 0;

    private int pieceCount = 0;

    private int bestOffset = 0;

    private int bestRotation = 0;

    private int stepCount = 0;

    private int bestScore = 0;

    /**
     * Indices into blockImages (0 to 6) that choose the tile image of each lane.
     */
    public int rightBlockIndex = 6;

    public int leftBlockIndex = 0;

    public boolean expert = false;

    /**
     * Chooses which lane reset() places at x = 4, the left edge of the screen.
     */
    public boolean leftHanded = true;


    public GameBoard() throws Exception {
        frameImage = Image.createImage("/tk.png");
        scoreImage = Image.createImage("/sc.png");

        for (int x = 0; x < blockImages.length; x++) {
            blockImages[x] = Image.createImage("/bk" + x + ".png");
        }
        shadowImage = Image.createImage("/sbk.png");

        clearSound = new Sound(clearSoundData, Sound.FORMAT_TONE);
        penaltySound = new Sound(penaltySoundData, Sound.FORMAT_TONE);
        levelSound = new Sound(levelSoundData, Sound.FORMAT_TONE);
        //add the left and right lanes
        rightLane = new Lane(4, scoreImage.getHeight() + 3, blockImages[rightBlockIndex]);
        // The lanes start 3 px below the score image. The second lane sits 8 px right of the first
        // lane's end.
        leftLane = new Lane(12 + rightLane.getWidth(), scoreImage.getHeight() + 3, blockImages[leftBlockIndex]);
        //create the tetris pieces for each lane
        leftPieces[0] = new Tetromino(leftLane, blockImages[leftBlockIndex], shadowImage);
        leftPieces[1] = new Tetromino(leftLane, blockImages[leftBlockIndex], shadowImage);
        rightPieces[0] = new Tetromino(rightLane, blockImages[rightBlockIndex], shadowImage);
        rightPieces[1] = new Tetromino(rightLane, blockImages[rightBlockIndex], shadowImage);

        activeLeftIndex = 0;
        activeRightIndex = 0;
    }

    //plays a sound unless sound is off or a sound is already playing
    void playClearSound()
    {
        // Only one sound plays at a time. While any of the three is playing, a new one is skipped,
        // not queued.
        if (!KeyConfigCanvas.soundOn) {
            return;
        }

        if (clearSound.getState() == Sound.SOUND_PLAYING) {
            return;
        }
        if (penaltySound.getState() == Sound.SOUND_PLAYING) {
            return;
        }
        if (levelSound.getState() == Sound.SOUND_PLAYING) {
            return;
        }

        //loud sound
        clearSound.setGain(240);
        // Plays the sequence once.
        clearSound.play(1);
    }

    void playPenaltySound()
    {
        if (!KeyConfigCanvas.soundOn) {
            return;
        }

        if (clearSound.getState() == Sound.SOUND_PLAYING) {
            return;
        }
        if (penaltySound.getState() == Sound.SOUND_PLAYING) {
            return;
        }
        if (levelSound.getState() == Sound.SOUND_PLAYING) {
            return;
        }

        //loud sound
        penaltySound.setGain(240);
        penaltySound.play(1);
    }

    void playLevelSound()
    {
        if (!KeyConfigCanvas.soundOn) {
            return;
        }
        if (clearSound.getState() == Sound.SOUND_PLAYING) {
            return;
        }
        if (penaltySound.getState() == Sound.SOUND_PLAYING) {
            return;
        }
        if (levelSound.getState() == Sound.SOUND_PLAYING) {
            return;
        }

        //loud sound
        levelSound.setGain(240);
        levelSound.play(1);
    }

    /**
     * Show the given message in a frame in the middle of the screen.
     */
    void drawMessage(String title, Graphics g)
    {
        // The centre of the 128 x 128 screen.
        int centreX = 64;
        int centreY = 64;

        //draw the frame image
        g.drawImage(frameImage, centreX, centreY, Graphics.HCENTER | Graphics.VCENTER);

        //place the message inside the frame image
        int startX = centreX - ((frameImage.getWidth() >> 1) - 3);
        // The text starts 3 px inside the frame's top-left corner. For a 60 x 30 frame, the text
        // starts at (37, 52).
        int startY = centreY - ((frameImage.getHeight() >> 1) - 3);

        g.setColor(0x000000); //black

        Font lastFont = g.getFont();
        g.setFont(font);

        g.drawString(title, startX, startY, Graphics.LEFT | Graphics.TOP);

        //reset font
        g.setFont(lastFont);
    }

    /**
     * Get the current player score
     */
    int getScore()
    {
        return score;
    }

    /**
     * Reset the game objects to the initial state
     */
    void reset()
    {
        // Score and bonus both start at 200, matching the field initialisers.
        score = 200;
        bonus = 200;
        pieceCount = 0;
        gameOver = false;
        //return the pieces to sleep
        leftPieces[0].reset(blockImages[leftBlockIndex]);
        leftPieces[1].reset(blockImages[leftBlockIndex]);
        rightPieces[0].reset(blockImages[rightBlockIndex]);
        rightPieces[1].reset(blockImages[rightBlockIndex]);
        //prepare the next pieces
        leftPieces[0].spawn();
        leftPieces[1].spawn();
        rightPieces[0].spawn();
        rightPieces[1].spawn();

        // Swaps which lane is drawn at the left edge. Both offsets use rightLane's width.
        if (leftHanded) {
            rightLane.reset(4, blockImages[rightBlockIndex]);
            leftLane.reset(14 + rightLane.getWidth(), blockImages[leftBlockIndex]);
        } else {
            leftLane.reset(4, blockImages[leftBlockIndex]);
            rightLane.reset(14 + rightLane.getWidth(), blockImages[rightBlockIndex]);
        }
        activeLeftIndex = 0;
        activeRightIndex = 0;
        stepCount = 0;        level = 0;

        playLevelSound();
    }

    /**
     * Pushes cCount rows into the right lane one at a time. Before and after each row, the active
     * piece is checked for landing, and it can land at most once per call. A landing switches to
     * the other piece and restarts the computer's planning.
     */
    private void stepRight(int cCount) {
        boolean falling = true;
        for (int c = 0; c < cCount; c++) {
            if (falling && rightPieces[activeRightIndex].tryLand()) {
                //activate the next piece, this current one is now static
                rightPieces[activeRightIndex].spawn();
                falling = false;
            }

            rightLane.addRow();

            if (falling && rightPieces[activeRightIndex].tryLand()) {
                //activate the next piece, this current one is now static
                rightPieces[activeRightIndex].spawn();
                falling = false;
            }
        }
        if (!falling) {
            activeRightIndex = 1 - activeRightIndex;
            stepCount = 0;
        }
    }

    /**
     * Same as stepRight, for the player's lane. stepCount belongs to the computer's planning, so
     * it is not reset here.
     */
    private void stepLeft(int cCount) {
        boolean falling = true;
        for (int c = 0; c < cCount; c++) {
            if (falling && leftPieces[activeLeftIndex].tryLand()) {
                //activate the next piece, this current one is now static
                leftPieces[activeLeftIndex].spawn();
                falling = false;
            }

            leftLane.addRow();

            if (falling && leftPieces[activeLeftIndex].tryLand()) {
                //activate the next piece, this current one is now static
                leftPieces[activeLeftIndex].spawn();
                falling = false;
            }
        }
        if (!falling) {
            activeLeftIndex = 1 - activeLeftIndex;
        }
    }

    /**
     * Update the pieces of both lanes, clear rows and send rows to the other lane.
     *
     * @return true if the game has ended
     */
    boolean update() {
        // The computer plans and moves before the pieces fall, so its move applies in this frame.
        planMove();

        //the player's pieces first
        if (leftPieces[activeLeftIndex].stepFall()) {
            //activate the next piece, this current one is now static
            leftPieces[activeLeftIndex].spawn();

            //clear completed rows
            int depth = leftLane.clearRows();

            //send rows to the other lane
            if (depth > 1)
            {
                // Clearing n rows sends n - 1 rows to the computer; a single row sends none.
                stepRight(depth - 1);
            }

            //score grows fourfold with each extra row
            if (depth > 0) {
                // points = 4^(depth - 1): 1 row gives 1, 2 rows give 4, 3 rows give 16, 4 rows
                // give 64.
                int points = 1;
                for (int n = 1; n < depth; n++) {
                    points *= 4;
                }

                score += points;

                //play sound
                playClearSound();
            }

            //swap to the next piece
            activeLeftIndex = 1 - activeLeftIndex;

            //increase the piece count
            pieceCount++;

            //speed up after every 21 pieces
            if (pieceCount > 20) {
                pieceCount = 0;
                if (leftPieces[0].countDown()) {
                    level++;
                    playLevelSound();
                }
                leftPieces[1].countDown();
                rightPieces[0].countDown();
                rightPieces[1].countDown();
            }
        }

        //the computer's pieces
        if (rightPieces[activeRightIndex].stepFall()) {
            //also iteratively subtract from bonus
            if (bonus > 0) {
                // Each computer landing moves one point from the score, at most 200 times in
                // total.
                score -= 1;
                bonus -= 1;
            }

            //activate the next piece, this current one is now static
            rightPieces[activeRightIndex].spawn();

            //clear completed rows
            int depth = rightLane.clearRows();
            if (depth > 0) {
                int points = 1;
                for (int n = 1; n < depth; n++) {
                    points *= 4;
                }
                if (expert) {
                    // On expert, the penalty is halved: 3 rows cost 8 instead of 16, and 1 row
                    // costs 0.
                    points = points >> 1;
                }
                score -= points;
                //play sound
                playPenaltySound();
            }

            //send rows to the player's lane
            if (expert) {
                // On expert, every cleared row is sent to the player. Otherwise, as for the
                // player, one row fewer is sent.
                if (depth > 0) {
                    stepLeft(depth);
                }
            } else {
                if (depth > 1) {
                    stepLeft(depth - 1);
                }
            }

            activeRightIndex = 1 - activeRightIndex;

            stepCount = 0;
        }

        //check for game over
        if (!leftLane.isToppedOut() && !rightLane.isToppedOut()) {
            return false;
        } else if (!leftLane.isToppedOut()) {
            score += 100;
        } else {
            score -= bonus;
        }

        //signal game over
        gameOver = true;
        return true;
    }

    /**
     * Draw the score and the level, each with a white shadow.
     */
    private void drawScore(Graphics g)
    {
        // A white copy offset by one pixel is drawn first, and black text is drawn over it as the
        // shadow.
        g.setColor(0x00ffffff);
        //draw the score
        g.drawString(score + "", 20 + 1, 2 + 1, Graphics.TOP | Graphics.LEFT);
        //draw the level
        g.drawString((level + 1) + "", 90 + 1, 2 + 1, Graphics.TOP | Graphics.LEFT);

        g.setColor(0x00000000);

        //draw the score
        g.drawString(score + "", 20, 2, Graphics.TOP | Graphics.LEFT);
        //draw the level
        g.drawString((level + 1) + "", 90, 2, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Draw the lanes, the falling pieces, the score and the game over message.
     * @param drawPreview if true, the player's next piece is drawn as a preview
     */
    void draw(Graphics g, boolean drawPreview)
    {
        g.setColor(0x6f5f8f); //set background colour
        g.fillRect(0, 0, BaseCanvas.SCREEN_WIDTH, BaseCanvas.SCREEN_HEIGHT);

        //draw the lanes
        rightLane.draw(g);
        leftLane.draw(g);

        g.setFont(font);

        g.drawImage(scoreImage, 0, 0, Graphics.TOP | Graphics.LEFT);

        //draw the falling pieces
        leftPieces[activeLeftIndex].draw(g);
        rightPieces[activeRightIndex].draw(g);

        if (drawPreview) {
            //draw the preview piece
            leftPieces[1 - activeLeftIndex].drawGhost(g, BaseCanvas.SCREEN_WIDTH - 13, 12);
        }


        //draw the score and level numbers.
        drawScore(g);

        //show the game over message
        if (gameOver) {
            drawMessage("游戏结束", g);
        }
    }

    /**
     * 0 moves left, 1 moves right, 2 rotates and 3 drops the player's active piece; other values
     * are ignored.
     */
    void onAction(int action) {
        switch (action) {
            case 0:
                leftPieces[activeLeftIndex].tryMoveLeft();
                break;
            case 1:
                leftPieces[activeLeftIndex].tryMoveRight();
                break;
            case 2:
                leftPieces[activeLeftIndex].tryRotate();
                break;
            case 3:
                leftPieces[activeLeftIndex].markLandPending();
                break;
        }
    }

    int ratePlacement(int offset, int rotation) {
        // planMove treats a lower value as a better placement.
        return rightLane.evaluate(rightPieces[activeRightIndex], offset, rotation);
    }

    /**
     * Computer player: over the first frames rates every offset and rotation, then moves the piece
     * towards the best one and drops it.
     */
    private void planMove() {
        // Planning takes four frames, one per rotation count (0 to 3), over offsets -4 to 4. The
        // first frame seeds the best with (-4, 0) and so starts its scan at -3. The strict
        // comparison keeps the earliest of equal results.
        if (stepCount == 0) {
            bestOffset = -4;
            bestRotation = 0;
            bestScore = ratePlacement(bestOffset, bestRotation);
        }
        if (stepCount < 4) {
            for (int offset = stepCount == 0 ? -3 : -4; offset < 5; offset++) {
                int nextScore = ratePlacement(offset, stepCount);
                if (bestScore > nextScore) {
                    bestScore = nextScore;
                    bestOffset = offset;
                    bestRotation = stepCount;
                }
            }
            stepCount++;
        } else {
            // After planning, each frame makes one column step and one rotation towards the
            // target. The counters fall even when a move is blocked. Once both reach 0, the piece
            // drops as soon as it is below row 2.
            if (bestOffset == 0 && bestRotation == 0) {
                if (rightPieces[activeRightIndex].getRow() > 2) {
                    rightPieces[activeRightIndex].markLandPending();
                }
            } else {
                if (bestOffset > 0) {
                    rightPieces[activeRightIndex].tryMoveRight();
                    --bestOffset;
                } else if (bestOffset < 0) {
                    rightPieces[activeRightIndex].tryMoveLeft();
                    ++bestOffset;
                }
                if (bestRotation > 0) {
                    rightPieces[activeRightIndex].tryRotate();
                    --bestRotation;
                }
            }
        }
    }
}
