/*
 * A startup canvas that fills the screen white, shows a splash image and draws a shadowed loading
 * caption near its bottom. paint calls the inherited start() each time it draws. update calls
 * exit(), plays a short tone sequence and then hands control to CatMID.startGame().
 */
package Block;

import com.nokia.mid.sound.Sound;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SplashScreen extends BaseCanvas {
	private Image splashImage = null;
	public void update() {
		exit();
		// Tone-format data passed unchanged to the Sound constructor.
		byte[] soundData = { 0x02, 0x4A, 0x3A, 0x40, 0x04, 0x00, 0x31, 0x26,// 8
				0x46, 0x24, 0x62, 0x45, (byte) 0xA4, 0x20, (byte) 0x83, 0x0D,// 16
				0x21, 0x04, (byte) 0x95, (byte) 0x89, 0x58, (byte) 0x95, 0x69,
				0x08, 0x11, 0x69, 0x08, 0x11, (byte) 0x89, 0x58, (byte) 0x98,
				0x69, 0x08, 0x18, 0x69, 0x08, 0x16, (byte) 0x89, 0x58,
				(byte) 0x93, 0x48, 0x00 };
		Sound sound = new Sound(soundData, Sound.FORMAT_TONE);
		// Gain 240 with play(1) plays the sequence once.
		sound.setGain(240);
		sound.play(1);
		CatMID.startGame();
	}

	public SplashScreen(CatMID midlet) {
		super(midlet);
		try {
			// If loading fails the image stays null and paint draws only the white background.
			splashImage = Image.createImage("/st.png");
		} catch (Exception e) {
		}
	}

	protected void paint(Graphics g) {
		int w = getWidth();
		int h = getHeight();
		g.setColor(16777215);
		g.fillRect(0, 0, w, h);
		if (splashImage != null) {
			g.drawImage(splashImage, 0, 0, Graphics.TOP | Graphics.LEFT);
			g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
					Font.SIZE_SMALL));
			g.setColor(16777215);
			// The caption is drawn white one pixel down and right, then black, giving a shadow.
			g.drawString("载入中，请等待....", 11, splashImage.getHeight() - 19,
					Graphics.LEFT | Graphics.TOP);
			g.setColor(0);
			g.drawString("载入中，请等待....", 10, splashImage.getHeight() - 20,
					Graphics.LEFT | Graphics.TOP);
		}
		start();
	}
}
