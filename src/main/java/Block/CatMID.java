package Block;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Application entry point.
 */
public class CatMID extends MIDlet
{
    static CatMID instance;

    static GameMenu gameScreen = null;

    public CatMID()
    {
        instance = this;
    }

    public void startApp()
    {
        // startApp runs again after every pauseApp, so the splash screen is shown only on the
        // first start, before startGame has created the game screen.
        if (gameScreen == null)
        {
            Display.getDisplay(this).setCurrent(new SplashScreen(this));
        }

    }

    static Display getDisplay()
    {
        return Display.getDisplay(instance);
    }

    /**
     * Create the GameMenu and make it the current screen.
     */
    static void startGame()
    {
        gameScreen = new GameMenu(instance);
        //set current screen
        gameScreen.showScreen(gameScreen);
    }


    public void pauseApp()
    {
        // the game screen does not exist yet while the splash screen is shown
        if (gameScreen != null)
        {
            gameScreen.pause();
        }
    }


    public void destroyApp(boolean unconditional)
    {
    }

    /**
     * Quits the application
     */
    public static void quit()
    {
        // Setting the game screen to STATE_EXIT ends its frame loop after the current frame,
        // before the MIDlet is destroyed.
        gameScreen.exit();

        instance.destroyApp(true);
        instance.notifyDestroyed();
        instance = null;
    }
}
