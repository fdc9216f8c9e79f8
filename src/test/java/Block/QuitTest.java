package Block;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class QuitTest {
	@Test
	public void quitSavesSettingsAndScoresBeforeTheMidletIsDestroyed() throws Exception {
		Phone.start(1);
		GameMenu game = Phone.game();
		CanvasHost.nickname = "quitter";
		Phone.menu(GameMenu.MENU_QUIT);
		assertNull(CatMID.instance);
		assertEquals(BaseCanvas.STATE_EXIT, game.getState());

		RecordStore store = RecordStore.openRecordStore("blk", false);
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
		for (int i = 0; i < 4; i++)
			in.readUTF();
		in.readBoolean();
		assertEquals("quitter", in.readUTF());
	}
}
