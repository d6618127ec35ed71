/*
 * Runs the game's top-level state machine on a game-loop canvas. Each update, load and draw call
 * goes to the menu screen, the gameplay core or the bonus result panel, chosen by the resume state
 * code (4097, 4098 or 4099). State 4096 does one-time setup and then hands over to the menu.
 * changeState is the single place that stores the state, and it also stops and resumes music and
 * sets the soft keys. Loading passes count stateTimer up in steps of 10 to 110, then build or
 * reset the object for the target state while drawLoading shows that progress.
 */
package SeltaRa;

import Game.GameLoopCanvas;
import Game.KeyState;
import Game.RecordHelper;
import Game.ResourceLoader;
import Game.SoundManager;

import javax.microedition.lcdui.Graphics;

import unnamed.Screen;

/**
 * Lớp MenuScene mô tả thông tin về các chế độ menu của game
 * và quan trọng là chứa canvas ninjas cho gameplay
 */
public final class MenuScene extends GameLoopCanvas {

	/**
	 * Gives this canvas a new RecordHelper, which the 4096 setup step later fills with its three
	 * store names and sizes.
	 */
	public MenuScene() {
		super();
		super.records = new RecordHelper();
	}
	/**
	 * Đồ họa cho các loại màn hình
	 */
	private SpriteAnimator animator;
	/**
	 * Gán các loại màn hình chính
	 */
	private GameScreen menu;
	/**
	 * Chuỗi hiển thị 2 chiều
	 */
	public String[][] texts;
	/**
	 * Trạng thái  cho các level
	 */
	GameCore gameplay;
	/**
	 * Hiển thị cho kết quả cuối cùng của level
	 */
	BonusStage resultPanel;

	public final void loadScene() {
		Screen.setScreenSize(240, 320);
	}

	/**
	 * Các phím bấm cho màn hình chờ 
	 */
	public final boolean updateStartScene() {
		boolean done = false;
		
		// Folds the pressed key bits into one code, tested in order: any bit of 0x10020 gives 16,
		// else 0x20000 gives 32, else 0x40000 gives 64, else 0. When several keys are held, the
		// first match wins.
		switch (Screen
				.updateScene((KeyState.pressed & 0x10020) != 0 ? 16 : (KeyState.pressed & 0x20000) != 0 ? 32
						: (KeyState.pressed & 0x40000) != 0 ? 64 : 0)) {

		case 1:
			// Result 1 turns both sound channels on only when both are off; if either one is
			// already on, the settings stay as they are.
			if ((!SoundManager.getInstance().isBgmEnabled())
					&& (!SoundManager.getInstance().isSfxEnabled())) {
				SoundManager.getInstance().setSfxEnabled(true);
				SoundManager.getInstance().setBgmEnabled(true);
			}
			break;

		case 2:
			SoundManager.getInstance().setBgmEnabled(false);
			SoundManager.getInstance().setSfxEnabled(false);
			break;

		case 3:
			done = true;
			break;
		}
		return done;
	}

	public final void drawStartScene(Graphics g) {
		Screen.paintScene(g);
	}

	/**
	 * Cap nhat thong tin game theo trang thai hien tai
	 */
	public final void updateGame() {
		switch (getResumeState()) {

		// One-time setup: loads the text table, record stores, menu screen and sprite set 3 (the
		// loading-bar graphics used by drawLoading). It then moves to the menu and starts a
		// loading pass.
		case 4096: {
			texts = ResourceLoader.readStringTable("/UIText.bin");
			records.setStores(new String[] { "Shinobi", "Setting", "Rank" },
					new int[] { 4, 1, 1 });
			this.menu = new GameScreen(this);
			this.animator = new SpriteAnimator();
			this.animator.loadResource("/MenuUI/menu.dat", new int[] { 3 });
			this.animator.loadGroup(3, null);
			changeState(4097);
			this.startLoading();
		}

			break;

		case 4097:
			this.menu.update();
			break;

		case 4098:
			
			int result;
			// A result of zero or more returns to the menu's save prompt, -4 returns to the menu
			// and starts loading, and -5 shows the ending. Any other negative value, such as -1,
			// keeps the game running.
			if ((result = this.gameplay.update()) >= 0) {
				changeState(4097);
				this.menu.openSavePrompt(false);
			} else if (result == -4) {
				changeState(4097);
				this.startLoading();
			} else if (result == -5) {
				changeState(4097);
				this.menu.showEnding();
			}
			// The pause key only works while gameplay.state is 2 or 4; in every other gameplay
			// state it is ignored.
			if (((KeyState.pressed & 0x40000) != 0)
					&& ((this.gameplay.state == 2) || (this.gameplay.state == 4))) {
				changeState(4097);
				this.menu.openPauseMenu();
			}
			break;

		case 4099:
			if (this.resultPanel.update()) {
				changeState(4097);
				// The score is the panel timer divided by 10 and truncated, so a timer of 1234
				// gives 123. It counts as a new record only if it is strictly greater than the
				// column-3 value of some entry in scores[1]. For example, 123 against 200, 150 and
				// 100 beats 100.
				result = this.resultPanel.timer / 10;
				boolean newRecord = false;
				for (int j = 0; j < this.menu.scores[1].length; j++) {
					if (result <= this.menu.scores[1][j][3])
						continue;
					newRecord = true;
					break;
				}
				if (newRecord) {
					changeState(4097);
					this.menu.openNameEntry(result, 1);
				} else {
					changeState(4097);
					this.menu.openRanking(false, 1);
				}
				// The panel is dropped once it finishes; updateLoading builds a fresh BonusStage
				// the next time state 4099 loads.
				this.resultPanel.release();
				this.resultPanel = null;
				break;
			}

			if ((KeyState.pressed & 0x40000) != 0) {
				changeState(4097);
				this.menu.openBonusPauseMenu();
			}
			break;
		}
	}

	public final void drawLoading(Graphics g) {
		// Draws frame 0, then frame 1 clipped to stateTimer percent of frame 0's first rectangle
		// width. For example, a width of 200 at timer 50 shows 100 px. The clip is reset to the
		// full 240x320 screen before frame 2.
		this.animator.drawFrame(g, 0, 0, null, 3, 0, 0, 0, 0);
		short[] bounds = this.animator.getBounds(3, 0, 0, 0);
		g.setClip(bounds[0], bounds[1],
				super.stateTimer * bounds[2] / 100, bounds[3]);
		this.animator.drawFrame(g, 0, 0, null, 3, 1, 0, 0, 0);
		g.setClip(0, 0, 240, 320);
		this.animator.drawFrame(g, 0, 0, null, 3, 2, 0, 0, 0);
	}

	public final void prepareLoading() {
		switch (getResumeState()) {
		case 4098:
			setSoftKeys(null, null);
			break;
		case 4097:
			setSoftKeys(null, null);
			break;
		}
	}

	public final boolean updateLoading() {
		boolean done = false;
		switch (getResumeState()) {
		case 4098:
			// Each call adds 10 and the value is capped at 110, so starting from 0 it takes 11
			// calls to finish.
			super.stateTimer = Math.min(super.stateTimer + 10, 110);
			if (super.stateTimer >= 110) {
				// The first game creates a GameCore from the menu stats; later games reuse that
				// object through loadState and then runState.
				if (this.gameplay == null)
					this.gameplay = new GameCore(this, this.menu.stats);
				else {
					this.gameplay.loadState(this.menu.stats);
					this.gameplay.runState();
				}
				done = true;
			}
			break;

		case 4097:
			super.stateTimer = Math.min(super.stateTimer + 10, 110);
			if (super.stateTimer < 110) {
				this.menu.onLoad(super.stateTimer);
			} else {
				GameScreen menuScreen = this.menu;
				menuScreen.scene = 0;
				menuScreen.started = false;
				menuScreen.step = 0;
				menuScreen.scrollOffset = 64;
				menuScreen.actors[1].play(0);
				menuScreen.actors[0].play(0);
				// flags[1] becomes 0 when BGM is enabled and 1 otherwise. The volume is 30 +
				// flags[2]*30, so flags[2] = 2 gives 90. saveFlags then stores the flags.
				menuScreen.flags[1] = ((byte) (SoundManager.getInstance()
						.isBgmEnabled() ? 0 : 1));
				SoundManager.setVolume(
						30 + menuScreen.flags[2] * 30);
				SoundManager.getInstance()
						.stopBgm();
				menuScreen.saveFlags();
				done = true;
			}
			break;
		case 4099:
			super.stateTimer = Math.min(super.stateTimer + 10, 110);
			if (super.stateTimer >= 110) {
				// The result panel exists only after this load, so resultPanel is null until the
				// first pass through state 4099.
				setSoftKeys(null, this.texts[0][0]);
				this.resultPanel = new BonusStage(null, 4);
				done = true;
			}
			break;
		}

		return done;
	}

	public final void onPause() {
		// Gameplay pauses only in gameplay states 2 or 4; the bonus stage always pauses. Either
		// way, SFX is switched on when BGM is enabled.
		switch (getResumeState()) {
		case 4098:
			if (this.gameplay.state == 2) {
				if (SoundManager.getInstance()
						.isBgmEnabled())
					SoundManager.getInstance()
							.setSfxEnabled(true);
				changeState(4097);
				this.menu.openPauseMenu();
			}

			if (this.gameplay.state != 4)
				break;
			if (SoundManager.getInstance()
					.isBgmEnabled()) {
				SoundManager.getInstance()
						.setSfxEnabled(true);
			}
			changeState(4097);
			this.menu.openPauseMenu();
			break;

		case 4099:
			if (SoundManager.getInstance().isBgmEnabled())
				SoundManager.getInstance().setSfxEnabled(true);
			changeState(4097);
			this.menu.openBonusPauseMenu();
			break;
		}
	}

	public final void drawTransition(Graphics g) {
		drawGame(g);
	}

	/**
	 * @param nextState
	 *            /home = 4097 ; /playgame =4098
	 */
	public final void changeState(int nextState) {
		// Music always stops first. Entering 4098 with gameplay in state 2 resumes the track. In
		// state 4 it restarts track 8 if that was the current one, and otherwise resumes.
		super.state = nextState;
		SoundManager.getInstance().stopBgm();
		if (nextState == 4098) {
			restoreSoftKeys();
			if (gameplay != null) {
				switch (gameplay.state) {
				case 0:
				case 1:
				case 3:
				default:
					break;
				case 2:
					SoundManager
							.getInstance()
							.resumeBgm();
					break;
				case 4:
					if (SoundManager.getInstance().currentBgm == 8)
						SoundManager.getInstance().playBgm(8, false);
					else
						SoundManager.getInstance().resumeBgm();
					break;
				}
			}
		} else if (nextState == 4097) {
			setSoftKeys(null, null);
		} else if (nextState == 4099) {
			restoreSoftKeys();
		}
	}

	/**
	 * Dieu khien man hinh hien thi
	 */
	public final void drawGame(Graphics g) {
		// States 4098 and 4099 fill a grey 0x808080 background before rendering, while the menu
		// paints the whole screen itself. drawTransition reuses this method.
		switch (getResumeState()) {

		case 4098:// choi game
			fillPanel(g, 0x808080);
			this.gameplay.render(g);
			break;

		case 4097:// menu
			menu.paint(g);
			break;

		case 4099:// xuất kết quả sau mỗi màn
			fillPanel(g, 0x808080);
			resultPanel.render(g);
			break;
		}
	}

	public final void onResume() {
		System.out.println("setrusume");
		// BGM resumes only when the menu exists and is on scene 18; the null check covers a resume
		// that happens before setup.
		if (this.menu != null && this.menu.scene == 18) { // bat
															// nhac
															// menu
			SoundManager.getInstance().resumeBgm();

		}
	}
}
