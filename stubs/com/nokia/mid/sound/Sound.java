/*
 * Stand-in for the phone's tone player com.nokia.mid.sound.Sound, which no registry serves. It
 * plays no audio: it counts the tones it was asked to play, so a run or a test can see whether
 * the sound setting let a tone through, and it always reports itself stopped.
 */
package com.nokia.mid.sound;

public class Sound
{
    public static final int FORMAT_TONE = 1;

    public static final int SOUND_PLAYING = 0;

    private static final int SOUND_STOPPED = 1;

    /** how many times play was called, on any Sound */
    public static int playCount = 0;

    public Sound(byte[] data, int type)
    {
    }

    public int getState()
    {
        return SOUND_STOPPED;
    }

    public void setGain(int gain)
    {
    }

    public void play(int loop)
    {
        playCount++;
    }
}
