/*
 * Runs the main game canvas, which holds a popup menu and a GameBoard. Each update advances the
 * board unless the menu is open. When the board reports the round over, update records the score
 * and shows a ScoreUploadForm. Key presses go first to handleAction: a menu command is handled
 * here, and only a zero result falls through to the pause soft key or to arrow actions matched
 * against arrowLabels. Key labels, settings and a ten-entry score table are stored as one record
 * in the RecordStore named by storeName. loadScores reads it at construction, and saveScores
 * rewrites it on quit and at game over.
 */
package Block;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

/*
 * 游戏菜单栏目
 */
public class GameMenu extends BaseCanvas {
	// select menu item
	public static final int MENU_NEW_GAME = 1;
	/**
	 * Menu command ids returned by handleAction and dispatched in keyPressed; each nonzero id not
	 * listed there is swallowed.
	 */
	public static final int MENU_SETTINGS = 2;
	public static final int MENU_HELP = 3;
	public static final int MENU_RANKING = 4;
	public static final int MENU_QUICK_CAR = 5;
	public static final int MENU_QUIT = 6;
	// menu item
	private String[] menuLabels = {"新游戏", "设置", "帮助", "排行榜", "游戏快车", "退出"};
	// directions
	private String[] arrowLabels = {"←","→","↑","↓"};
	/**
	 * Parallel to arrowLabels: index i of either array is the action index passed to
	 * board.onAction(i), and arrowLabels holds the key names matched against getKeyName; both go
	 * to KeyConfigCanvas.
	 */
	private String[] directionNames = {"向左", "向右", "向上", "向下"};
	
	/**
	 * Set from board.getScore() when board.update() reports the round over.
	 */
	private int lastScore = 0;

	/**
	 * saveScores deletes and recreates this store, so after a full save it holds a single record.
	 */
	private String storeName = "blk";
	private GameBoard board;
	/* Score board */
	private int[] scores = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
	/**
	 * Parallel to scores and ordered best first; an empty name marks the first unused slot, and
	 * insertScore and RankingCanvas both stop there.
	 */
	private String[] names = {"", "", "", "", "", "", "", "", "", ""};
	
	
	public GameMenu(CatMID mid) {
		super(mid);
		try {
			// 创建菜单
			menu = new PopupMenu(menuLabels, true, PopupMenu.ALIGN_CENTER);
			frameDelay = 60;
			// Game Board, UI
			
			board = new GameBoard();
			// Runs after board is created because the loaded record writes board fields.
			loadScores();
			
		} catch (Exception e) {
		}
	}
	
	/** */
	protected void update()
	{
			// While the popup menu is open the board is frozen and nothing is repainted here.
			if (menu.isOpen())
				return;
			// A true result ends the round: the canvas goes idle and the score is handed to the
			// upload form.
			if (board.update()) {
				requestIdle();
				lastScore = board.getScore();
				showScreen(new ScoreUploadForm(this, lastScore));
			}
			repaint();
			// Forces the pending paint to finish before update returns.
			serviceRepaints();
	}
	
	protected void paint(Graphics g)
	{
		if (!menu.isClipAtOrigin(g))
			board.draw(g, state != STATE_READY && !menu.isOpen());
		
		// 显示暂停提示
		if (state == STATE_PAUSED)
			board.drawMessage("暂停中", g);
		
		// Called after the board and pause message, so anything it draws lands on top of them.
		super.paint(g);
	}
	
	// 显示帮助
	private void showHelp()
	{
		HelpForm help;
		help = new HelpForm(this, "", "【描述】\n经典游戏俄罗斯方块的人机对战版，对手具备很强的人工智能。\n【规则】\n玩家每消除一行以上的方块，会得到相应的得分，每次消除两行以上，被消除的行数会堆积在对方方块的底下。机器消除的方块会扣减玩家得分，一次消除两行以上同样会堆积到玩家方块底下。游戏一方“撑爆”则一局结束。如玩家获胜，会得到额外的奖分。玩家成绩可以上传网络积分榜。\n【操作】\n左功能键弹出游戏菜单，右功能键暂停/恢复游戏。\n左、右键移动方块，上键控制方块转动，下键控制方块加速下落；\n玩家可以设置机器对手的难度，各家的颜色，个人使用习惯等。\n“游戏快车”可以上传积分，并可查看网络排行榜\n【提示】\n注意观察下一个方块，提前做好准备；如果觉得这个游戏还不错别忘了通过“游戏快车”推荐给好友，可以获得额外的星河游戏积分哦。");
		// Pausing first means the board stays frozen while the form is up; HelpForm returns to
		// this canvas.
		pause();
		showScreen(help);
	}
	
	// 开始游戏
	private void startGame() {
		// A new round first goes through SettingsForm, which receives the board.
		showScreen(new SettingsForm(board, this));
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.microedition.lcdui.Canvas#keyPressed (int)
	 */
	protected void keyPressed(int keyCode) {
		int cmd = super.handleAction(keyCode);
		
		// 游戏控制命令
		switch (cmd) {
		case MENU_NEW_GAME:
			requestIdle();
			// Spins until about 300 ms have passed since entry, blocking the key-event thread
			// between requestIdle and board.reset.
			for (long s = System.currentTimeMillis(),b=s; s+300 > b; b = System.currentTimeMillis());
			board.reset();
			startGame();
			return;
		case MENU_HELP:
			showHelp();
			return;
		case MENU_SETTINGS:
			showSettings();
			return;
		case MENU_RANKING:
			// A null name shows the ranking table without inserting a score.
			gameOver(null, 0);
			return;
		// Launches CanvasHost with a null action and empty parameters.
		case MENU_QUICK_CAR:
			showRanking();
			return;
		case MENU_QUIT:
			saveScores();
			CatMID.quit();
			return;
		}
		// Only cmd == 0 means the key was not a menu command and falls through to direct key
		// handling.
		if (cmd != 0)
			return;
		
		switch (keyCode) {
		// The right soft key cycles by state: ready starts a new round, running pauses, paused
		// resumes.
		case KEY_EXTRA_1:	// right soft key
			switch (state) {
			case STATE_READY:	// stopped
				board.reset();
				startGame();
				break;
			case STATE_RUNNING:	// running
				pause();
				break;
			case STATE_PAUSED:	// paused
				resume();
				break;
			}
			repaint();
			break;
		default:
			// Maps the key to an action by name. For example, if arrowLabels[2] was configured as
			// "2", pressing a key named "2" sends action 2; only the first match is used, and
			// unmatched keys do nothing.
			String key = getKeyName(keyCode).toUpperCase();
			for (int i = 0; i < arrowLabels.length; i++)
				if (arrowLabels[i].equals(key)) {
					board.onAction(i);
					break;
				}
			break;
		}
	}
	
	private void showSettings()
	{
		try {
			// Any exception is swallowed, so if the canvas cannot be built, the game is neither
			// paused nor switched away.
			KeyConfigCanvas keyConfig = new KeyConfigCanvas(this);
			pause();
			keyConfig.setKeyMappings(directionNames, arrowLabels);
			showScreen(keyConfig);
		} catch (Exception ex) {
		}
	}
	
	private void showRanking() {
		CanvasHost ranks = new CanvasHost(midlet, this);
		pause();
		showScreen(ranks);
		// The host is shown before launch is called.
		ranks.launch(null, "");
	}
	
	public void gameOver(String name, int score)
	{
		/* insert score */
		pause();
		// When uploadScores is set, the score goes through CanvasHost; SC=score is sent only when
		// a game ended. Otherwise the local table is used.
		if (GameBoard.uploadScores) {
			// Settings are persisted before handing off to CanvasHost.
			saveScores();
			String params = "";
			if (name != null)
				params = "SC=" + score;
			CanvasHost sub = new CanvasHost(midlet, this);
			showScreen( sub );
			sub.launch(CanvasHost.ACTION_SCORE, params);
		}
		else {
			if (name != null) {
				// An empty name is replaced because an empty entry would mark the end of the
				// table.
				if (name.length() == 0) name = "玩家";
				insertScore(score, name);
			}
			saveScores();
			// RankingCanvas gets the live arrays, so it shows the table as just updated.
			RankingCanvas ranks = new RankingCanvas(this.names, this.scores, this);
			showScreen(ranks);
		}
	}
	
	/**
	 * Walks from the top and stops at the first empty slot or the first entry whose score is not
	 * above sc, so a tie goes ahead of the older equal score. Example: scores {50,30,20}, sc=30
	 * lands at index 1, giving {50,30,30,20}. Lower entries shift down and the tenth drops off.
	 * Returns the slot index, or -1.
	 */
	private byte insertScore(int sc, String name)
	{
		final int m = 10;
		int i;
		
		for (i = 0; i < m; i++) {
			if (names[i].length() == 0)
				break;
			if (sc < scores[i])
				continue;
			for (int j = m - 1; j > i; j--) {
				scores[j] = scores[j - 1];
				names[j] = names[j - 1];
			}
			break;
		}
		// i reaches m only when all ten slots are used and sc is below every score.
		if (i < m) {
			scores[i] = sc;
			names[i] = name;
			return (byte) i;
		}
		return -1;
	}
	
	void loadScores()
	{
		DataInputStream ins = null;
		try {
			// The true flag creates an empty store on first run, in which case the loop below
			// reads nothing.
			RecordStore store = RecordStore.openRecordStore(storeName, true);
			
			for (int i = 1; i < store.getNextRecordID(); i++) {
				// Only the first non-empty record is read; break ends the scan after it.
				if (store.getRecordSize(i) > 0) {
					byte[] hs = store.getRecord(i);
					if (hs == null) continue;
					ins = new DataInputStream(new ByteArrayInputStream(hs, 0, hs.length));
					
					// Fields are read in saveScores order; a short record stops at the failing
					// field, leaving earlier fields loaded and later ones at their current values.
					try {
						for (int j = 0; j < arrowLabels.length; j++)
							arrowLabels[j] = ins.readUTF();
						KeyConfigCanvas.soundOn = ins.readBoolean();
						CanvasHost.nickname = ins.readUTF();
						CanvasHost.phone = ins.readUTF();
						board.rightBlockIndex = ins.readInt();
						board.leftBlockIndex = ins.readInt();
						board.expert = ins.readBoolean();
						board.leftHanded = ins.readBoolean();
						GameBoard.uploadScores = ins.readBoolean();
						/* scores */
						for (int j = 0; j < 10; j += 1) {
							names[j] = ins.readUTF();
							scores[j] = ins.readInt();
						}
					} catch (Exception _ex) {
					}
					ins.close();
					break;
				}
			}
			
			store.closeRecordStore();
		} catch (Exception ex) { 
		}
	}
	
	/*
	 * save settings and scores
	 */
	void saveScores()
	{
		// Field order must match loadScores exactly: 4 key labels, soundOn, nickname, phone, right
		// and left block index, expert, leftHanded, uploadScores, then 10 name/score pairs.
		final int m = 10;
		ByteArrayOutputStream record = new ByteArrayOutputStream();
		DataOutputStream stream = new DataOutputStream(record);
		try {
			try {
				for (int i = 0; i < arrowLabels.length; i++)
					stream.writeUTF(arrowLabels[i]);
				stream.writeBoolean(KeyConfigCanvas.soundOn);
				stream.writeUTF(CanvasHost.nickname);
				stream.writeUTF(CanvasHost.phone);
				stream.writeInt(board.rightBlockIndex);
				stream.writeInt(board.leftBlockIndex);
				stream.writeBoolean(board.expert);
				stream.writeBoolean(board.leftHanded);
				stream.writeBoolean(GameBoard.uploadScores);
				/* scores */
				for (int i = 0; i < m; i += 1) {
					stream.writeUTF(names[i]);
					stream.writeInt(scores[i]);
				}
				// Runs only when every field was written; deleting then reopening with create=true
				// makes the record added below the store's only one.
				RecordStore.deleteRecordStore(storeName);
			} catch (Exception ex) {
			}
			stream.close();
			
			// Taken after stream.close() so the buffered writes are in the array.
			final byte[] cfg = record.toByteArray();
			RecordStore store = RecordStore.openRecordStore(storeName, true);
			store.addRecord(cfg, 0, cfg.length);
			store.closeRecordStore();
		} catch (Exception e) {
		}
	}
}
