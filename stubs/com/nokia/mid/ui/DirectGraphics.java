/*
 * Stand-in for the phone's com.nokia.mid.ui.DirectGraphics, which no registry serves: only the
 * image drawing with a manipulation that the game calls.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

public interface DirectGraphics
{
    /** manipulation that mirrors the image left to right */
    int FLIP_HORIZONTAL = 8192;

    void drawImage(Image img, int x, int y, int anchor, int manipulation);
}
