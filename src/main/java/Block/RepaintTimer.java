package Block;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Timer which, after a countdown, notifies the canvas and repaints it.
 */
class RepaintTimer extends TimerTask
{
    private Timer timer;
    private CanvasHost canvas;

    private volatile int ticks = 0;
    private volatile boolean active = false;

    /**
     * Create a repaint timer for the canvas, ticking every 500 ms
     */
    public RepaintTimer(CanvasHost canvas)
    {
        this.canvas = canvas;
        timer = new Timer();
        // The first tick comes after 500 ms and then every 500 ms. run() executes on the Timer's
        // thread, not on the canvas frame thread.
        timer.schedule(this, 500, 500);
    }

    /**
     * Start a countdown of the given number of ticks, unless one is already running
     */
    void startCountdown(int value)
    {
        // A countdown already running is not restarted or lengthened.
        if (active)
        {
            return;
        }

        // ticks is set first, so that a tick that sees active also sees the new count.
        ticks = value;

        active = true;
    }

    /**
     * Is the tick countdown active?
     */
    boolean isActive()
    {
        return active;
    }

    /**
     * Counts down the ticks, then notifies the canvas and repaints it
     */
    public void run()
    {
        if (!active)
        {
            return;
        }

        // A countdown of n ends on the (n+1)th tick. With a value of 2, the callback comes on the
        // third tick, 1000 to 1500 ms after the start.
        if (ticks > 0)
        {
            ticks--;
            return;
        }

        // An exception from the callback is swallowed, so active is still cleared and the canvas
        // is still repainted.
        try
        {
            canvas.onCountdownFinished();
        }
        catch (Exception e)
        {
        }

        active = false;

        canvas.repaint();
        canvas.serviceRepaints();
    }

}
