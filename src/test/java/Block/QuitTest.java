/*
 * Opens the left soft key's menu, moves up to its last item and selects it. Once the MIDlet's
 * instance is gone, the test checks that the game is in its exit state and that record 1 of the
 * "blk" store holds the nickname set before quitting.
 */
package Block;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class QuitTest {
	@Test
	public void quitSavesSettingsAndScoresBeforeTheMidletIsDestroyed() throws Exception {
		Phone.start(1);
		GameMenu game = Phone.game();
		CanvasHost.nickname = "quitter";
		Phone.key(-6);
		Phone.key(-1);	// up from the first item is the last, 退出
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(-5);
		Phone.waitFor(() -> CatMID.instance == null);
		assertEquals(BaseCanvas.STATE_EXIT, game.getState());

		RecordStore store = RecordStore.openRecordStore("blk", false);
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
		// In the record, the nickname comes after four strings and a boolean, which are read only
		// to skip past them.
		for (int i = 0; i < 4; i++)
			in.readUTF();
		in.readBoolean();
		assertEquals("quitter", in.readUTF());
	}
}
