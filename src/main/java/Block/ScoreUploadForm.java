/*
 * A form that shows the earned score and collects a nickname, a phone number and the ranking mode,
 * prefilled from static fields in CanvasHost and GameBoard. OK writes the fields back to those
 * statics and passes the nickname and score to GameMenu.gameOver. Every other command returns to
 * the owner screen without saving anything.
 */
package Block;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public class ScoreUploadForm extends Form implements CommandListener {
	private GameMenu owner = null;
	private StringItem scoreItem;
	private TextField nicknameField;
	private TextField phoneField;
	private Command okCommand;
	private ChoiceGroup rankChoice;
	private int score;

	public ScoreUploadForm(GameMenu gm, int score) {
		super("上传积分");
		this.owner = gm;
		this.score = score;
		try {
			scoreItem = new StringItem("", "您的得分:"+score+"分");
			// Nickname is limited to 8 characters; the phone number to 12 digits with numeric
			// input.
			nicknameField = new TextField("您的昵称:", CanvasHost.nickname, 8,
					TextField.ANY);
			phoneField = new TextField("您的手机号:", CanvasHost.phone, 12,
					TextField.NUMERIC);
			rankChoice = new ChoiceGroup("排行方式", Choice.EXCLUSIVE);
			rankChoice.append("上传到服务器", null);
			rankChoice.append("保存在本地", null);
			// Index 0 is selected exactly when GameBoard.uploadScores is true, matching how
			// commandAction writes it back.
			rankChoice.setSelectedIndex(GameBoard.uploadScores ? 0 : 1, true);
			setCommandListener(this);
			okCommand = new Command("确定", Command.STOP, 1);
			addCommand(okCommand);
			addCommand(new Command("取消", Command.CANCEL, 1));
			append(scoreItem);
			append(nicknameField);
			append(phoneField);
			append(rankChoice);
		} catch (Exception e) {
		}
	}

	public void commandAction(Command command, Displayable displayable) {
		// Cancel, and any command other than okCommand, leaves the stored values untouched.
		if (command != okCommand) {
			owner.showScreen(owner);
			return;
		}
		CanvasHost.phone = phoneField.getString();
		CanvasHost.nickname = nicknameField.getString();
		GameBoard.uploadScores = rankChoice.getSelectedIndex() == 0;
		// The nickname passed on is the value just stored from the field.
		owner.gameOver(CanvasHost.nickname, score);
	}

}
