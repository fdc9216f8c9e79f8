/*
 * A new-game form that edits a GameBoard's settings: the player's and the opponent's block colour,
 * hand, difficulty and ranking mode. Each choice is prefilled from the current settings. On any
 * command the owner screen is shown first. Only OK then copies the choices back, resets the board,
 * saves through saveScores and starts the game.
 */
package Block;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public class SettingsForm extends Form implements CommandListener {
	private ChoiceGroup colorChoice;
	private ChoiceGroup altColorChoice;
	private ChoiceGroup handChoice;
	private ChoiceGroup difficultyChoice;
	private ChoiceGroup rankChoice;
	/**
	 * Seven colour names; buildItems reads blockImages at the same indices, so it needs at least
	 * seven images.
	 */
	private String[] colorNames = {"浅兰","红色","绿色","深蓝","紫色","黄色","灰色"};
	private GameBoard settings;
	private Command okCommand;
	private GameMenu owner;

	public SettingsForm(GameBoard settings, GameMenu owner) {
		super("新游戏");
		this.settings = settings;
		this.owner = owner;
		try {
			buildItems();
		} catch (Exception e) {
		}
	}

	private void buildItems() throws Exception {
		this.colorChoice = new ChoiceGroup("你的颜色", Choice.EXCLUSIVE);
		for (int index = 0; index < this.colorNames.length; index++) {
			this.colorChoice.append(this.colorNames[index],
					this.settings.blockImages[index]);
		}
		// leftBlockIndex and rightBlockIndex select among the seven colour entries, so they must
		// be in 0..6.
		this.colorChoice.setSelectedIndex(this.settings.leftBlockIndex, true);
		this.altColorChoice = new ChoiceGroup("歪歪的颜色", Choice.EXCLUSIVE);
		for (int index = 0; index < this.colorNames.length; index++) {
			this.altColorChoice.append(this.colorNames[index],
					this.settings.blockImages[index]);
		}
		this.altColorChoice
				.setSelectedIndex(this.settings.rightBlockIndex, true);
		this.handChoice = new ChoiceGroup("习惯使用", Choice.EXCLUSIVE);
		this.handChoice.append("左手", null);
		this.handChoice.append("右手", null);
		// Index 0 means left-handed and index 1 means expert; commandAction reads both back with
		// the same mapping.
		this.handChoice.setSelectedIndex(this.settings.leftHanded ? 0 : 1, true);
		this.difficultyChoice = new ChoiceGroup("难度", Choice.EXCLUSIVE);
		this.difficultyChoice.append("一般高手", null);
		this.difficultyChoice.append("专家", null);
		this.difficultyChoice.setSelectedIndex(this.settings.expert ? 1 : 0,
				true);
		this.rankChoice = new ChoiceGroup("排行方式", Choice.EXCLUSIVE);
		this.rankChoice.append("上传到服务器", null);
		this.rankChoice.append("保存在本地", null);
		this.rankChoice.setSelectedIndex(GameBoard.uploadScores ? 0 : 1, true);
		setCommandListener(this);
		this.okCommand = new Command("确定", Command.STOP, 1);
		addCommand(this.okCommand);
		addCommand(new Command("取消", Command.CANCEL, 1));
		// The display order differs from the build order: difficulty, hand and ranking come before
		// the two colour lists.
		append(this.difficultyChoice);
		append(this.handChoice);
		append(this.rankChoice);
		append(this.colorChoice);
		append(this.altColorChoice);
	}

	public void commandAction(Command command,
			Displayable displayable) {
		// The owner is shown for both commands, before any settings are applied.
		owner.showScreen(owner);
		if (command == this.okCommand) {
			this.settings.rightBlockIndex = this.altColorChoice
					.getSelectedIndex();
			this.settings.leftBlockIndex = this.colorChoice.getSelectedIndex();
			this.settings.leftHanded = this.handChoice.getSelectedIndex() == 0;
			this.settings.expert = this.difficultyChoice.getSelectedIndex() == 1;
			GameBoard.uploadScores = this.rankChoice.getSelectedIndex() == 0;
			// Reset runs only after every field is written, so the board restarts with the new
			// colours, hand and difficulty.
			this.settings.reset();
			owner.saveScores();
			owner.start();
		}
	}
}
