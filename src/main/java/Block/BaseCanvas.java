package Block;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * Canvas with a state machine (ready, running, paused, exit), a popup menu and a frame thread
 * which calls update() while the game is running.
 * <p>
 * Subclasses implement the update() method.
 */
public abstract class BaseCanvas extends FullCanvas implements Runnable
{
    /** frame thread */
    private Thread gameThread = null;



    /** the initial state of the game after loading */
    public static final byte STATE_READY = 0;

    /** the main game running mode */
    public static final byte STATE_RUNNING = 1;

    /** the game paused state */
    public static final byte STATE_PAUSED = 2;

    /** the game resume state */
    public static final byte STATE_RESUMING = 3;

    /** the game background state */
    public static final byte STATE_BACKGROUND = 4;

    /** the final state, which ends the frame thread */
    public static final byte STATE_EXIT = 5;



    /** screen width constant */
    public static final int SCREEN_WIDTH = 128;

    /** screen height constant */
    public static final int SCREEN_HEIGHT = 128;



    /** "up" action key id constant */
    public static final int UP = -1;

    /** "down" action key id constant */
    public static final int DOWN = -2;

    /** "left" action key id constant */
    public static final int LEFT = -3;

    /** "right" action key id constant */
    public static final int RIGHT = -4;

    /** "fire" action key id constant */
    public static final int FIRE = -5;



    /** additional key action binding */
    public static final int KEY_EXTRA_1 = -7;

    /** additional key action binding */
    public static final int KEY_EXTRA_2 = -6;



    /** game state */
    protected byte state = STATE_READY;



    /** state to return to when the menu is closed; STATE_EXIT means none */
    protected byte pendingState = STATE_EXIT;

    /** the canvas frame time delay */
    protected int frameDelay = 50;

    /** menu system */
    protected PopupMenu menu;

    /** the Java MIDlet which constructed the canvas */
    protected MIDlet midlet;

    /** repaint flag */
    private boolean dirty = false;

    /**
     * Construct the canvas and start the frame thread
     */
    public BaseCanvas(MIDlet midlet)
    {
        this.midlet = midlet;
        //load thread
        gameThread = new Thread(this);
        // The thread starts in STATE_READY and only sleeps until start() switches the state to
        // STATE_RUNNING.
        gameThread.start();
    }

    /**
     * Get the current state of the canvas
     */
    byte getState()
    {
        return state;
    }

    /**
     * Set the frame delay on the thread.
     */
    void setFrameDelay(int frameDelay)
    {
        this.frameDelay = frameDelay;
    }

    /**
     * Update the game for one frame.
     */
    protected abstract void update();

    void showScreen(Displayable disp)
    {
        Display.getDisplay(midlet).setCurrent(disp);
    }

    /**
     * Frame loop, which spins while the state is not STATE_EXIT. While running it animates the open
     * menu or calls update().
     */
    public void run()
    {
        // loop marker for frame refresh
        long lastTime = System.currentTimeMillis();

        //loop until we get STATE_EXIT, then end the thread.
        while (state != STATE_EXIT)
        {
            try
            {
                // The open menu is only animated in STATE_RUNNING, so handleAction forces that
                // state while the menu is open.
                if (state == STATE_RUNNING)
                {
                    //animate the popup menu if it is open
                    if (menu != null && menu.isOpen())
                    {
                        menu.updateAnimation();
                        repaint(menu.x, menu.y, menu.x + menu.width, menu.y + menu.height);
                    }
                    else
                    {
                        //update the current game
                        update();
                    }

                    // yield thread for time slice
                    if (frameDelay > 0)
                    {
                        long time = System.currentTimeMillis();

                        //sleep for the rest of the frame
                        if (time - lastTime < frameDelay)
                        {
                            // Sleep only for what is left of the frame, so update time counts
                            // towards the frame. With frameDelay 50 and an update taking 20 ms,
                            // this sleeps 30 ms. A frame longer than frameDelay does not sleep at
                            // all.
                            Thread.sleep(frameDelay - (time - lastTime));
                        }

                        lastTime = System.currentTimeMillis();
                    }
                    else
                    {
                        // A frameDelay of zero or less while running only yields to other threads.
                        Thread.yield();
                    }
                }
                else
                {
                    dirty = false;
                    //go asleep
                    if (frameDelay > 0)
                    {
                        // While not running, sleep a whole frame. A frameDelay of zero or less
                        // does not end the thread here; it falls back to 50 ms.
                        Thread.sleep(frameDelay);
                    }
                    else
                    {
                        //fall back on a 20fps refresh
                        Thread.sleep(50);
                    }
                }
            }
            catch (Exception e)
            {
                // An exception from update() or from sleeping is printed and the loop goes on, so
                // one failing frame does not end the thread.
                e.printStackTrace();
            }
        }

        //reset the dirty flag
        dirty = false;
        gameThread = null;
    }

    /**
     * Start the game logic.
     */
    boolean start()
    {
        // Only STATE_READY can be started; from any other state this returns false and changes
        // nothing.
        if (state == STATE_READY)
        {
            state = STATE_RUNNING;
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Paint the screen through the menu.
     */
    protected void paint(Graphics g)
    {
        //draw the menu
        if (menu != null)
        {
            menu.paintMenu(g, state);
        }
    }

    /**
     * Pass a key to the menu. While the menu is open the game is set running; when it closes the previous
     * state is restored. Repaints the menu area or the whole screen.
     */
    protected int handleAction(int action)
    {
        if (menu == null)
        {
            return 0;
        }

        int command = menu.handleKey(action);

        if (menu.isOpen())
        {
            if (state != STATE_RUNNING)
            {
                //remember the state to return to
                pendingState = state;

                // resume() acts only from STATE_PAUSED, so STATE_READY needs start() instead.
                if (state == STATE_READY)
                {
                    start();
                }
                else
                {
                    resume();
                }
            }
        }
        else if (pendingState != STATE_EXIT)
        {
            // restore the state from before the menu was opened
            switch (pendingState)
            {
                // A recorded STATE_RUNNING, or any other state, needs nothing restored: the game
                // keeps running.
                case STATE_READY:
                    requestIdle();
                    break;

                case STATE_PAUSED:
                    pause();
                    break;
            }

            // Clear the recorded state so it is restored only once per menu close.
            pendingState = STATE_EXIT;
        }

        //recalculate the refresh bounds
        if (command != 0)
        {
            // A command of -1, or a menu that just closed, repaints the whole screen because the
            // game under the menu must be redrawn.
            if (command != -1 && menu.isOpen())
            {
                repaint(menu.x, menu.y, menu.x + menu.width, menu.y + menu.height);
            }
            else
            {
                repaint(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
            }

            return command;
        }

        return 0;
    }

    /**
     * Return true if the canvas can change state to the given condition
     */
    boolean canEnter(byte state)
    {
        // READY is allowed from RUNNING or PAUSED, PAUSED only from RUNNING, RESUMING only from
        // READY and BACKGROUND only from PAUSED. Any other target, such as RUNNING or EXIT, is
        // always allowed.
        switch (state)
        {
            case STATE_READY:
                if (this.state != STATE_RUNNING && this.state != STATE_PAUSED)
                {
                    return false;
                }
                break;

            case STATE_PAUSED:
                if (this.state != STATE_RUNNING)
                {
                    return false;
                }
                break;

            case STATE_RESUMING:
                if (this.state != STATE_READY)
                {
                    return false;
                }
                break;

            case STATE_BACKGROUND:
                if (this.state != STATE_PAUSED)
                {
                    return false;
                }
                break;
        }

        return true;
    }

    /**
     * Resume the game from the paused state.
     */
    boolean resume()
    {
        if (state == STATE_PAUSED)
        {
            state = STATE_RUNNING;
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Return the game to the ready state.
     */
    boolean requestIdle()
    {
        // Returns false when already ready, so a repeated request sets no repaint flag.
        if (state == STATE_READY)
        {
            return false;
        } //already ready

        state = STATE_READY;

        dirty = true;

        return true;
    }

    /**
     * Pause the game.
     */
    boolean pause()
    {
        if (state != STATE_RUNNING)
        {
            return false;
        } //not running

        state = STATE_PAUSED;

        dirty = true;

        return true;
    }

    /**
     * Stop the frame thread.
     */
    void exit()
    {
        // The frame loop checks the state once per pass, so the thread ends after the current
        // frame or sleep.
        state = STATE_EXIT;
    }

    /**
     * Pause actions on hiding
     */
    protected void hideNotify()
    {
        // pause() acts only from STATE_RUNNING, so hiding a ready or paused canvas keeps its
        // state.
        pause();
    }

    /**
     * Resume actions on showing
     */
    protected void showNotify()
    {
        // resume() acts only from STATE_PAUSED, so a canvas hidden while ready stays ready when it
        // is shown again.
        resume();
    }

}
