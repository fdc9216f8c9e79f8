/*
 * Shows the given title and text as one StringItem under a fixed form heading. Any command on the
 * form, including its single CANCEL command, sends the display back to the owner canvas.
 */
package Block;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

public class HelpForm extends Form implements CommandListener {
	private BaseCanvas owner;
	private StringItem bodyItem;
	
	public HelpForm(BaseCanvas owner, String title, String content) {
		super("帮助");
		this.owner = owner;
		try {
			buildForm(title, content);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void buildForm(String title, String content)
			throws Exception {
		bodyItem = new StringItem(title, content);
		setCommandListener(this);
		addCommand(new Command("了解", Command.CANCEL, 1));
		append(bodyItem);
	}
	
	public void commandAction(Command c, Displayable s) {
		owner.showScreen(this.owner); 
	}
}
