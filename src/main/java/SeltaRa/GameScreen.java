/*
 * Runs the game's menu layer as a state machine. The public scene and step fields choose which
 * branch of update() reads KeyState.pressed and which branch of paint() draws. The private open*
 * methods switch scenes by setting scene, restarting the two actor animations and resetting the
 * cursor entries that scene reads. onLoad must run with 50 and then 60 before update or paint,
 * because those calls build the renderer and actors and read flags, high scores and three save
 * slots from host.records. Slots and scores are stored as '|'-joined integer strings through
 * joinInts and parseInts, and live game data comes in through host.gameplay.
 */
package SeltaRa;

import Game.GMidlet;
import Game.KeyState;
import Game.ObjectList;
import Game.ResourceLoader;
import Game.SoundManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Calendar;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.GameUtils;

public final class GameScreen {
	/**
	 * Owner that supplies record storage (records), text tables (texts), the running gameplay and
	 * result panel, and the changeState, startLoading and stop calls this screen uses to leave the
	 * menus.
	 */
	private MenuScene host;

	/**
	 * 常规场景索引
	 */
	public int scene;

	/**
	 * Set while a game session is under way. In scene 2 it decides whether confirming a slot
	 * writes the current stats into it (true) or loads the slot into stats (false).
	 */
	public boolean started;

	/**
	 * Holds the Integer option ids 3 to 10 built by openMainMenu. Each id is both the value scene
	 * 1 dispatches on and the group 2 frame index drawn for that row.
	 */
	private ObjectList menuList = new ObjectList();

	/**
	 * Selection indexes shared between scenes, each meaning something different per scene: [0]
	 * main or pause menu row; [1] dialog choice, ranking board or name position; [2] slot, sound
	 * toggle or keypad row; [3] volume, difficulty, delete choice or keypad column; [4] ending
	 * choice in scene 11. Each open* method resets the entries its scene reads.
	 */
	private int[] cursor = new int[5];

	/**
	 * 子级场景索引
	 */
	public int step;

	/**
	 * Counts update() calls. It drives particle spawning every 8 frames and the blinking underline
	 * in name entry.
	 */
	private int frame;
	/**
	 * Sprite bank built in onLoad(50) with groups 0, 1 and 2, and released in onLoad(10). Every
	 * drawFrame, drawAnimated, getImage and getClips call goes through it.
	 */
	private SpriteAnimator renderer;
	/**
	 * Three players on the renderer. actors[1] draws the backdrop, and actors[0] draws the panel
	 * whose finished state gates input in most scenes. actors[2] is only told to play(1) when a
	 * detail view opens. Position and clip lookups on these actors anchor all other drawing.
	 */
	AnimationPlayer[] actors;

	/**
	 * Animation state passed to drawAnimated, one int[2] per pointer: [0] the list pointer, [1]
	 * and [2] the paging arrows. resetCounters zeroes them so the pointer animation of a newly
	 * opened scene starts from the beginning.
	 */
	private int[][] counters;

	/**
	 * [0] 已通关数，[1] 声音开关，[2] 音量档位
	 */
	byte[] flags = new byte[] { 0x00, 0x00, 0x01 };

	/**
	 * Number of ints stored per save slot. parseInts reads exactly this many fields, and stats has
	 * this length.
	 */
	private int slotLength = 20;
	/**
	 * Three save slots, each null when empty. All three are persisted together in record (0,0),
	 * one UTF string per slot.
	 */
	private int[][] saves = new int[3][];

	/**
	 * Working copy of the current game's slot data. The code uses: 0-5 for six collection flags
	 * (allSet); 6-8 for three more items; 9 for a value that picks a strip row; 10 for the ending
	 * choice; 11 for a stage index into stageNumbers; 12 for the chosen difficulty; 13 for a
	 * one-cell value; 14 for a multi-digit number; 15-19 for year, month, day, hour and minute
	 * stamped by captureStats.
	 */
	int[] stats = new int[slotLength];
	/**
	 * Slot that writeSave and deleteSave act on. It is set from the cursor before those calls.
	 */
	private int selectedSlot;

	/**
	 * Ints per ranking row: three name cells plus the value.
	 */
	private int scoreLength = 4;
	/**
	 * Two ranking boards of five rows each, stored as [board][row] = {name, name, name, value}.
	 * The insertion in scene 9 keeps rows in descending value order. Board 0 values are drawn as
	 * plain numbers and board 1 values through drawTime as minutes and seconds. loadScores
	 * replaces these defaults when record (2,0) exists.
	 */
	public int[][][] scores = new int[][][]{
		new int[][] {
			new int[] {0x00, 0x00, 0x00, 6000},
			new int[] {0x00, 0x00, 0x00, 5500},
			new int[] {0x00, 0x00, 0x00, 5000},
			new int[] {0x00, 0x00, 0x00, 4500},
			new int[] {0x00, 0x00, 0x00, 4000}
		},
		new int[][] {
			new int[] {0x00, 0x00, 0x00, 60},
			new int[] {0x00, 0x00, 0x00, 55},
			new int[] {0x00, 0x00, 0x00, 50},
			new int[] {0x00, 0x00, 0x00, 45},
			new int[] {0x00, 0x00, 0x00, 1}
		}
	};

	/**
	 * Pairs of numbers that drawSlotInfo draws for the stage index in save[11]. The index must
	 * stay below the 19 rows held here.
	 */
	private byte[][] stageNumbers = {
		{0x01, 0x01},
		{0x01, 0x02},
		{0x01, 0x03},
		{0x02, 0x01},
		{0x02, 0x02},
		{0x02, 0x03},
		{0x02, 0x04},
		{0x03, 0x01},
		{0x03, 0x02},
		{0x03, 0x03},
		{0x03, 0x04},
		{0x04, 0x01},
		{0x04, 0x02},
		{0x04, 0x03},
		{0x04, 0x04},
		{0x05, 0x01},
		{0x05, 0x02},
		{0x05, 0x03},
		{0x05, 0x04}
	};

	/**
	 * Horizontal scroll of the title strip. It advances 5 pixels per frame in scene 0 step 1, and
	 * paint wraps it modulo 128.
	 */
	int scrollOffset = 0;
	/**
	 * First menu row shown in the 5-row window of scene 1. It is kept so that listTop <= cursor[0]
	 * <= listTop + 4.
	 */
	private int listTop = 0;
	/**
	 * Result of allSet on the save or stats being shown. It unlocks the second ending choice in
	 * scene 11 and picks the final frame in drawSlotItems.
	 */
	private boolean allFound;

	/**
	 * Falling particles for scenes 11 and 18, each a short[4] of {variant, x, y, sway counter}.
	 */
	private ObjectList effects = new ObjectList();

	/**
	 * Ending text scroller, created in showEnding and dropped once it reports completion in scene
	 * 18.
	 */
	private CreditsScroller credits;

	/**
	 * Passed to the credits scroller, together with the two ending text tables, as its highlight
	 * list.
	 */
	private int[] highlights = {0x04, 0x07, 0x0a, 0x0d, 0x10, 0x13, 0x17, 0x1a, 0x1d};
	/**
	 * Image paths the credits scroller loads in showEnding.
	 */
	private String[] imagePaths = {
		"/MenuUI/soc_Q.png",
		"/GameUI/icon.png",
		"/MenuUI/1_5.png",
		"/MenuUI/0_16.png"
	};
	/**
	 * Whether the ranking was opened from the main menu. Only then can the board be switched, and
	 * leaving returns to the menu instead of calling host.startLoading.
	 */
	private boolean fromMainMenu;
	/**
	 * Current page of the text screens in scenes 5 and 6, from 0 to scrollMax - 1.
	 */
	private int scrollIndex = 0;
	/**
	 * Page count for scenes 5 and 6, recomputed when the panel animation of those scenes finishes.
	 */
	private int scrollMax = 5;
	/**
	 * True when the save prompt was opened after finishing the game. In that case writeSave resets
	 * progress entries and afterSave goes to the rankings instead of resuming.
	 */
	private boolean gameCleared;
	/**
	 * Ranking row being typed: [0..2] hold chosen keypad values and [3] the score or time. On
	 * confirm it is swapped into scores and then holds whichever row was pushed out.
	 */
	private int[] newEntry = new int[4];
	/**
	 * Ranking board that name entry inserts into and returns to.
	 */
	private int targetBoard;


	public GameScreen(MenuScene host) {
		this.host = host;
	}

	/**
	 * 加载与释放资源
	 *
	 * @param progress
	 */
	public final boolean onLoad(int progress) {
		// Stage 10 releases everything: the host's gameplay and result panel, the renderer, and
		// the actors. Each actor's frame data is cleared before the actor is nulled so the arrays
		// can be collected. Progress values other than 10, 50 and 60 do nothing, and every path
		// returns true.
		if (progress == 10) {
			host.gameplay = null;
			host.resultPanel = null;

			if (renderer != null) {
				renderer.release();
			}

			renderer = null;

			if (actors != null) {
				for (int idx = 0; idx < actors.length; ++idx) {
					if (actors[idx] != null) {
						actors[idx].frameState = null;
						actors[idx].frames = null;
						System.gc();
					}

					actors[idx] = null;
				}
			}

			actors = null;
			System.gc();

		} else {
			if (progress == 50) {
				// Stage 50 loads groups 0-2 of menu.dat, then creates the three actors, writing
				// each actor's own index into frameState[0] before play(0).
				renderer = new SpriteAnimator();
				renderer.loadResource("/MenuUI/menu.dat", new int[] {
					0, 1, 2
				});
				renderer.loadGroup(0, null);
				renderer.loadGroup(1, null);
				renderer.loadGroup(2, null);

				actors = new AnimationPlayer[3];
				// counters must exist before any scene calls resetCounters or drawAnimated.
				counters = new int[3][2];

				for (int idx = 0; idx < actors.length; ++idx) {
					actors[idx] = new AnimationPlayer(renderer);
					actors[idx].frameState[0] = (short) idx;
					actors[idx].play(0);
				}

				return true;
			}

			if (progress == 60) {
				// Stage 60 reads persistent data. When record (1,0) exists it replaces the default
				// flags array whole; otherwise the defaults {0, 0, 1} stay.
				try {
					byte[] data;
					if ((data =
						host.records.load(
							1, 0)) != null) {
						flags = data;
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

				// Scores load between flags and saves. loadScores catches its own errors, so a bad
				// score record does not stop the save slots from loading.
				loadScores();

				// Record (0,0) holds three UTF strings, one per slot, and an empty string parses
				// to null, leaving that slot empty. If the record is missing, all three slots stay
				// null.
				try {
					byte[] data;
					if ((data =
						host.records.load(
							0, 0)) != null) {
						ByteArrayInputStream bais = new ByteArrayInputStream(data);
						DataInputStream dis = new DataInputStream(bais);
						for (int idx = 0; idx < saves.length; ++idx) {
							saves[idx] = parseInts(dis.readUTF(), slotLength);
						}
						dis.close();

						return true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return true;
	}

	/**
	 * 逻辑更新
	 */
	public final void update() {
		// Each scene tests KeyState.pressed against bit masks. In list scenes, 0x1004 moves the
		// cursor back, 0x8100 moves it forward, 0x30020 confirms and 0x40000 backs out, while
		// 0x2010 and 0x4040 page or move sideways. Sounds 3, 4 and 12 go with move, confirm and
		// back.
		switch (scene) {
		case 0:
			// Title intro: actors[0] plays animation 0 and then 1. When 1 finishes, the backdrop
			// starts its animation 1 and the title begins taking input.
			if (step == 0) {
				if (actors[0].frameState[1] == 0) {
					if (actors[0].isFinished()) {
						actors[0].play(1);
					}
				} else if (actors[0].frameState[1] == 1 && actors[0].isFinished()) {
					actors[1].play(1);
					step = 1;
				}
			} else if (step == 1) {
				if (actors[1].isFinished()) {
					// Once the backdrop animation has finished, the strip scroll grows by 5 every
					// frame.
					scrollOffset += 5;
				}

				if ((KeyState.pressed & 0x10020) != 0) {
					SoundManager.getInstance().playSound(1, false);
					openMainMenu(true);
				} else if ((KeyState.pressed & 0x20000) != 0) {
					// Toggles flags[1] between 0 and 1, where 0 means sound on for both BGM and
					// SFX. The new value is saved at once.
					flags[1] = (byte) (1 - flags[1]);
					SoundManager.getInstance().setBgmEnabled(flags[1] == 0);
					SoundManager.getInstance().setSfxEnabled(flags[1] == 0);
					this.saveFlags();
				}
			}
			break;
		case 1:
			// Waits for the panel animation 2 started by openMainMenu before accepting input.
			if (step == 0) {
				if (actors[0].frameState[1] == 2 && actors[0].isFinished()) {
					step = 1;
				}
			} else if (step == 1) {
				if ((KeyState.pressed & 0x1004) != 0) {
					// Moving back clamps at row 0 and plays the move sound only when the cursor
					// actually moved. The window scrolls up when the cursor passes above listTop.
					--cursor[0];

					if (cursor[0] < 0) {
						cursor[0] = 0;

					} else {
						SoundManager.getInstance().playSound(3, false);
					}

					if (cursor[0] < listTop) {
						listTop = cursor[0];
					}

				} else if ((KeyState.pressed & 0x8100) != 0) {
					++cursor[0];

					if (cursor[0] > menuList.size() - 1) {
						cursor[0] = menuList.size() - 1;

					} else {
						SoundManager.getInstance().playSound(3, false);
					}

					// Keeps the cursor inside the 5-row window. With 8 options, moving from row 4
					// to row 5 while listTop is 0 sets listTop to 5 - 5 + 1 = 1.
					if (cursor[0] > listTop + 5 - 1) {
						listTop = cursor[0] - 5 + 1;
					}

				} else if ((KeyState.pressed & 0x30020) != 0) {
					SoundManager.getInstance().playSound(4, false);

					int option = ((Integer) menuList.get(cursor[0])).intValue();

					// Option 3 starts a game. With no saved slot, stats are zeroed with stats[13]
					// = 4 and difficulty selection follows; otherwise the start prompt asks
					// whether to load.
					if (option == 3) {
						boolean noSave = true;

						for (int idx = 0; idx < saves.length; ++idx) {
							if (saves[idx] != null) {
								noSave = false;
							}
						}

						if (noSave) {
							for (int idx = 0; idx < stats.length; ++idx) {
								stats[idx] = 0;
							}

							stats[13] = 4;

							openDifficultySelect();

						} else {
							openStartPrompt();
						}

					} else if (option == 4) {
						// Option 4, listed only after a clear, hands control to the host with
						// state 4099 and starts loading.
						host.changeState(4099);
						host.startLoading();

					} else if (option == 5) {
						openRanking(true, 0);

					} else if (option == 6) {
						openSaveBrowser(0);

					} else if (option == 7) {
						openSettings();

					} else if (option == 8) {
						// Options 8 and 9 open the two text screens using panel animation 9.
						// scrollMax is set only when that animation ends.
						scene = 5;
						step = 0;
						actors[1].play(0);
						actors[0].play(9);
						resetCounters();
						scrollIndex = 0;

					} else if (option == 9) {
						scene = 6;
						step = 0;
						actors[1].play(0);
						actors[0].play(9);
						scrollIndex = 0;
						resetCounters();

					} else if (option == 10) {
						// Option 10 opens the exit dialog with 'no' (1) preselected.
						scene = 7;
						actors[1].play(0);
						actors[0].play(6);
						cursor[1] = 1;
					}
				}
			}
			break;
		case 2:
			// Slot selection serves both saving (started) and loading (not started). The cursor is
			// clamped to slots 0-2.
			if ((KeyState.pressed & 0x1004) != 0) {
				--cursor[2];

				if (cursor[2] < 0) {
					cursor[2] = 0;

				} else {
					SoundManager.getInstance().playSound(3, false);
				}

			} else if ((KeyState.pressed & 0x8100) != 0) {
				++cursor[2];

				if (cursor[2] > 2) {
					cursor[2] = 2;

				} else {
					SoundManager.getInstance().playSound(3, false);
				}

			} else if ((KeyState.pressed & 0x30020) != 0) {
				SoundManager.getInstance().playSound(4, false);

				// When saving, an empty slot is written straight away. When loading, choosing an
				// empty slot only records the selection.
				if (saves[cursor[2]] == null) {
					selectedSlot = cursor[2];

					if (started) {
						writeSave();

						afterSave();
					}

				} else {
					selectedSlot = cursor[2];

					// Saving over an occupied slot asks for confirmation in scene 17.
					if (started) {
						scene = 17;
						actors[1].play(0);
						actors[0].play(6);
						cursor[1] = 1;

					} else {
						// Loading copies the slot into stats. A slot whose stage index [11] is 0
						// goes to difficulty selection; otherwise play resumes through host state
						// 4098.
						System.arraycopy(saves[cursor[2]],
								0x00, stats, 0, stats.length);

						if (saves[cursor[2]][11] == 0) {
							openDifficultySelect();

						} else {
							started = true;
							host.changeState(4098);
							host.startLoading();
						}
					}
				}

			} else if ((KeyState.pressed & 0x40000) != 0) {
				// Backing out returns to the save prompt during a game, or to the start prompt
				// from the menu.
				SoundManager.getInstance().playSound(12, false);

				if (started) {
					openSavePrompt(gameCleared);

				} else {
					openStartPrompt();
				}
			}
			break;
		case 3:
			// Ranking waits for panel animation 9. Board switching with 0x2010 or 0x4040 is
			// allowed only after at least one clear and when opened from the main menu, and
			// cursor[1] stays within boards 0 and 1.
			if (step == 0) {
				if (actors[0].frameState[1] == 9 && actors[0].isFinished()) {
					step = 1;
				}
			} else if (step == 1) {
				if ((KeyState.pressed & 0x2010) != 0) {
					if (flags[0] > 0 && fromMainMenu) {
						cursor[1] = Math.max(0x00, cursor[1] - 1);
					}

				} else if ((KeyState.pressed & 0x4040) != 0) {
					if (flags[0] > 0 && fromMainMenu) {
						cursor[1] = Math.min(0x01, cursor[1] + 1);
					}

				} else if ((KeyState.pressed & 0x70020) != 0) {

					SoundManager.getInstance().playSound(12, false);

					// Leaving returns to the menu when the ranking was opened from there.
					// Otherwise the host continues loading, as it does after the post-game save.
					if (fromMainMenu) {
						openMainMenu(false);
					} else {
						host.startLoading();
					}
				}
			}
			break;
		case 4:
			// Settings: row 0 toggles sound and row 1 cycles three volume steps. Each change is
			// copied into flags, applied to SoundManager and saved.
			if (actors[0].isFinished()) {
				if ((KeyState.pressed & 0x1004) != 0) {
					--cursor[1];

					if (cursor[1] < 0) {
						cursor[1] = 0;

					} else {
						SoundManager.getInstance().playSound(3, false);
					}

				} else if ((KeyState.pressed & 0x8100) != 0) {
					++cursor[1];

					if (cursor[1] > 0x01) {
						cursor[1] = 0x01;

					} else {
						SoundManager.getInstance().playSound(3, false);
					}

				} else if ((KeyState.pressed & 0x40000) != 0) {
					SoundManager.getInstance().playSound(12, false);

					// Back returns to whichever screen opened settings: the pause menu while
					// gameplay exists, the bonus pause menu while a result panel exists, and
					// otherwise the main menu.
					if (host.gameplay != null) {
						openPauseMenu();

					} else if (host.resultPanel != null) {
						openBonusPauseMenu();

					} else {
						openMainMenu(false);
					}

				} else if ((KeyState.pressed & 0x30020) != 0) {
					SoundManager.getInstance().playSound(4, false);

					if (cursor[1] == 0) {
						// cursor[2] alternates between 0 and 1; cursor[3] cycles 0, 1, 2.
						cursor[2] = (cursor[2] + 1) % 2;

					} else if (cursor[1] == 1) {
						cursor[3] = (cursor[3] + 1) % 3;
					}

					flags[1] = (byte) cursor[2];
					flags[2] = (byte) cursor[3];

					SoundManager.getInstance().setBgmEnabled(flags[1] == 0);
					SoundManager.getInstance().setSfxEnabled(flags[1] == 0);

					// Volume = step * 30 + 30, so steps 0, 1 and 2 give 30, 60 and 90.
					// openSettings inverts this with (volume - 30) / 30.
					SoundManager.setVolume(flags[2] * 30 + 30);

					saveFlags();
				}
			}
			break;
		case 5:
			if (step == 0) {
				if (actors[0].frameState[1] == 9 && actors[0].isFinished()) {
					// Page count = (lines - 1) / linesPerPage + 1, where linesPerPage is the
					// height of clip 0 divided by the height of clip 1. For 23 lines at 5 lines
					// per page: 22 / 5 + 1 = 5 pages.
					short[][] item = actors[0].getClips(4, 0, 0);

					scrollMax = (host.texts[2].length - 1)
						/ (item[0][3] / item[1][3])
						+ 1;

					step = 1;
				}
			} else if (step == 1) {
				// Paging clamps between 0 and scrollMax - 1. Any of the 0x70020 keys returns to
				// the menu.
				if ((KeyState.pressed & 0x2010) != 0) {
					scrollIndex = Math.max(0, scrollIndex - 1);

				} else if ((KeyState.pressed & 0x4040) != 0) {
					scrollIndex = Math.min(scrollMax - 1, scrollIndex + 1);

				} else if ((KeyState.pressed & 0x70020) != 0) {
					SoundManager.getInstance().playSound(4, false);

					openMainMenu(false);
				}
			}
			break;
		case 6:
			if (step == 0) {
				if (actors[0].frameState[1] == 9 && actors[0].isFinished()) {
					short[][] item = actors[0].getClips(4, 0, 0);

					// Same page count as scene 5, computed over text table 3.
					scrollMax = (host.texts[3].length - 1)
						/ (item[0][3] / item[1][3])
						+ 1;

					step = 1;
				}
			} else if (step == 1) {
				if ((KeyState.pressed & 0x2010) != 0) {
					scrollIndex = Math.max(0, scrollIndex - 1);

				} else if ((KeyState.pressed & 0x4040) != 0) {
					scrollIndex = Math.min(scrollMax - 1, scrollIndex + 1);

				} else if ((KeyState.pressed & 0x70020) != 0) {
					SoundManager.getInstance().playSound(4, false);

					openMainMenu(false);
				}
			}
			break;
		case 7:
			// Exit dialog: 'yes' (0) saves flags and stops the host. 'no' or back returns to the
			// main menu without resetting its cursor.
			if (actors[0].isFinished()) {
				if ((KeyState.pressed & 0x1004) != 0) {
					--cursor[1];

					if (cursor[1] < 0) {
						cursor[1] = 0;

					} else {
						SoundManager.getInstance().playSound(3, false);
					}

				} else if ((KeyState.pressed & 0x8100) != 0) {
					++cursor[1];

					if (cursor[1] > 0x01) {
						cursor[1] = 0x01;

					} else {
						SoundManager.getInstance().playSound(3, false);
					}

				} else if ((KeyState.pressed & 0x30020) != 0) {
					SoundManager.getInstance().playSound(4, false);

					if (cursor[1] == 0) {
						saveFlags();

						host.stop();

					} else if (cursor[1] == 1) {
						this.openMainMenu(false);
					}

				} else if ((KeyState.pressed & 0x40000) != 0) {
					SoundManager.getInstance().playSound(12, false);

					this.openMainMenu(false);
				}
			}
			break;
		case 8:
			// Pause menu with four rows: resume through host state 4098, settings, the current
			// status view, or the quit dialog.
			if (actors[0].isFinished()) {
				if ((KeyState.pressed & 0x1004) != 0) {
					--cursor[0];

					if (cursor[0] < 0) {
						cursor[0] = 0;

					} else {
						SoundManager.getInstance().playSound(3, false);
					}

				} else if ((KeyState.pressed & 0x8100) != 0) {
					++cursor[0];

					if (cursor[0] > 0x03) {
						cursor[0] = 0x03;

					} else {
						SoundManager.getInstance().playSound(3, false);
					}

				} else if ((KeyState.pressed & 0x30020) != 0) {
					SoundManager.getInstance().playSound(4, false);
					if (cursor[0] == 0) {
						host.changeState(4098);

					} else if (cursor[0] == 1) {
						openSettings();

					} else if (cursor[0] == 2) {
						// The status view snapshots the live game into stats and shows it in scene
						// 15, with allFound computed from that snapshot.
						scene = 15;
						step = 0;
						actors[1].play(0);
						actors[0].play(12);
						actors[2].play(1);

						captureStats();

						allFound =
							allSet(stats);

						resetCounters();

					} else if (cursor[0] == 3) {
						openQuitConfirm();
					}

				} else if ((KeyState.pressed & 0x40000) != 0) {
					SoundManager.getInstance().playSound(12, false);
					host.changeState(4098);
				}
			}
			break;
		case 9:
			// Name entry keypad of 5 rows by 10 columns, where cursor[2] is the row and cursor[3]
			// the column, so key value = row * 10 + column in 0..49. Rows wrap vertically, and
			// sideways moves wrap into the neighbouring row: moving back from row 2 column 0 lands
			// on row 1 column 9.
			if (step == 0) {
				if (actors[0].frameState[1] == 9 && actors[0].isFinished()) {
					step = 1;
				}
			} else if (step == 1) {
				if ((KeyState.pressed & 0x1004) != 0) {
					SoundManager.getInstance().playSound(3, false);
					--cursor[2];

					if (cursor[2] < 0) {
						cursor[2] = 4;
					}

				} else if ((KeyState.pressed & 0x8100) != 0) {
					SoundManager.getInstance().playSound(3, false);
					++cursor[2];

					if (cursor[2] > 4) {
						cursor[2] = 0;
					}

				} else if ((KeyState.pressed & 0x2010) != 0) {
					SoundManager.getInstance().playSound(3, false);
					--cursor[3];

					if (cursor[3] < 0) {
						cursor[3] = 9;
						--cursor[2];

						if (cursor[2] < 0) {
							cursor[2] = 4;
						}
					}

				} else if ((KeyState.pressed & 0x4040) != 0) {
					SoundManager.getInstance().playSound(3, false);
					++cursor[3];

					if (cursor[3] > 9) {
						cursor[3] = 0x00;
						++cursor[2];

						if (cursor[2] > 4) {
							cursor[2] = 0x00;
						}
					}
				}

				if ((KeyState.pressed & 0x30020) != 0) {
					SoundManager.getInstance().playSound(4, false);
					// 48：删除一位，49：确认输入
					if (cursor[2] * 10 + cursor[3]
						== 48) {
						// Key 48 writes 36 into the current position, first stepping back one
						// position when that position already holds 36. The position never drops
						// below 0.
						if (newEntry[cursor[1]] == 36) {
							--cursor[1];
						}

						if (cursor[1] <= 0) {
							cursor[1] = 0;
						}

						newEntry[cursor[1]] = 36;

					} else if (cursor[2] * 10 + cursor[3]
						== 49) {
						// Confirm carries newEntry down the board: whenever the carried row's
						// value beats row j they swap, so later rows shift down and the last one
						// falls off. With board 0 at 6000, 5500, 5000, 4500, 4000 and a new 5200:
						// j = 2 places 5200 and carries 5000, j = 3 carries 4500, and j = 4
						// carries 4000, which is dropped.
						for (int j =
							0; j < scores[targetBoard]
								.length; ++j) {
							if (newEntry[3]
								> scores[targetBoard][j][3]) {
								int[] temp =
									scores[targetBoard][j];

								scores[targetBoard][j] = newEntry;

								newEntry = temp;
							}
						}

						saveScores();

						openRanking(false, targetBoard);

					} else {
						// Any other key stores its value at the current position and advances.
						// After the third position the cursor stays on 2 and jumps to key 4 * 10 +
						// 9 = 49, the confirm key.
						newEntry[cursor[1]] =
							cursor[2] * 10
								+ cursor[3];

						++cursor[1];

						if (cursor[1] > 2) {
							cursor[1] = 2;
							cursor[2] = 4;
							cursor[3] =
								9;
						}
					}
				}

				// Back leaves without inserting, returning to the ranking of the same board.
				if ((KeyState.pressed & 0x40000) != 0) {
					SoundManager.getInstance().playSound(12, false);

					openRanking(false, targetBoard);
				}
			}
			break;
		case 10:
			// Difficulty choice: the highest selectable row is min(flags[0], 2). With no clears
			// only row 0 is available, and each clear unlocks one more row, up to row 2.
			if (actors[0].isFinished()) {
				if ((KeyState.pressed & 0x1004) != 0) {
					--cursor[3];

					if (cursor[3] < 0) {
						cursor[3] = 0;

					} else {
						SoundManager.getInstance().playSound(3, false);
					}

				} else if ((KeyState.pressed & 0x8100) != 0) {
					++cursor[3];

					if (cursor[3] > Math.min(flags[0], 2)) {
						cursor[3] = Math.min(flags[0], 2);

					} else {
						SoundManager.getInstance().playSound(3, false);
					}

				} else if ((KeyState.pressed & 0x30020) != 0) {
					SoundManager.getInstance().playSound(4, false);

					// Confirm stores the difficulty in stats[12] and moves to the ending choice in
					// scene 11, clearing particles. allFound decides there whether cursor[4] can
					// move.
					stats[12] = cursor[3];

					scene = 11;
					actors[1].play(0);

					allFound = allSet(stats);

					cursor[4] = 0;

					effects.clear();

				} else if ((KeyState.pressed & 0x40000) != 0) {
					SoundManager.getInstance().playSound(12, false);

					// Back returns to the main menu when no slot is saved. Otherwise it goes to
					// the start prompt or the slot list, according to cursor[1], reopening the
					// slot list at cursor[2].
					boolean noSave = true;

					for (int idx = 0; idx < saves.length; ++idx) {
						if (saves[idx] != null) {
							noSave = false;
						}
					}

					if (noSave) {
						openMainMenu(false);

					} else {
						if (cursor[1] == 1) {
							openStartPrompt();

						} else if (cursor[1] == 0) {
							openSlotSelect(cursor[2]);
						}
					}
				}
			}
			break;
		case 11:
			// cursor[4] can pick 1 only when all six collection flags are set. Confirm stores the
			// choice in stats[10], marks the game started and hands over through host state 4098.
			updateParticles();

			if ((KeyState.pressed & 0x2010) != 0) {
				if (allFound) {
					cursor[4] = 0;
				}

			} else if ((KeyState.pressed & 0x4040) != 0) {
				if (allFound) {
					cursor[4] = 1;
				}

			} else if ((KeyState.pressed & 0x30020) != 0) {
				SoundManager.getInstance().playSound(4, false);

				stats[10] = cursor[4];

				started = true;

				host.changeState(4098);
				host.startLoading();

			} else if ((KeyState.pressed & 0x40000) != 0) {
				SoundManager.getInstance().playSound(12, false);

				openDifficultySelect();
			}
			break;
		case 12:
			// Quit dialog, opened with 'no' (1) selected. 'yes' drops gameplay, releases any
			// result panel and lets the host load; 'no' and back return to the matching pause
			// menu.
			if (actors[0].isFinished()) {
				if ((KeyState.pressed & 0x1004) != 0) {
					--cursor[1];

					if (cursor[1] < 0) {
						cursor[1] = 0;

					} else {
						SoundManager.getInstance().playSound(3, false);
					}

				} else if ((KeyState.pressed & 0x8100) != 0) {
					++cursor[1];

					if (cursor[1] > 0x01) {
						cursor[1] = 0x01;

					} else {
						SoundManager.getInstance().playSound(3, false);
					}

				} else if ((KeyState.pressed & 0x30020) != 0) {
					SoundManager.getInstance().playSound(4, false);
					if (cursor[1] == 0) {
						host.gameplay = null;

						if (host.resultPanel != null) {
							host.resultPanel.release();
							host.resultPanel = null;
						}

						host.startLoading();

					} else if (cursor[1] == 1) {
						if (host.resultPanel == null) {
							openPauseMenu();

						} else {
							openBonusPauseMenu();
						}
					}
				} else if ((KeyState.pressed & 0x40000) != 0) {
					SoundManager.getInstance().playSound(12, false);

					if (host.resultPanel == null) {
						openPauseMenu();

					} else {
						openBonusPauseMenu();
					}
				}
			}
			break;
		case 13:
			// Save browser step 0 picks a slot. Only an occupied slot opens the step 1 submenu,
			// but cursor[2] is reset in either case.
			if (step == 0) {
				if ((KeyState.pressed & 0x1004) != 0) {
					--cursor[1];

					if (cursor[1] < 0) {
						cursor[1] = 0;

					} else {
						SoundManager.getInstance().playSound(3, false);
					}

				} else if ((KeyState.pressed & 0x8100) != 0) {
					++cursor[1];

					if (cursor[1] > 0x02) {
						cursor[1] = 0x02;

					} else {
						SoundManager.getInstance().playSound(3, false);
					}

				} else if ((KeyState.pressed & 0x30020) != 0) {
					SoundManager.getInstance().playSound(4, false);

					if (saves[
							cursor[1]] != null) {
						actors[0].play(6);
						step = 1;
					}

					cursor[2] = 0;

				} else if ((KeyState.pressed & 0x40000) != 0) {
					SoundManager.getInstance().playSound(12, false);
					openMainMenu(false);
				}
			} else if (step == 1) {
				if (actors[0].isFinished()) {
					if ((KeyState.pressed & 0x1004) != 0) {
						--cursor[2];

						if (cursor[2] < 0) {
							cursor[2] = 0;

						} else {
							SoundManager.getInstance().playSound(3, false);
						}

					} else if ((KeyState.pressed & 0x8100) != 0) {
						++cursor[2];

						if (cursor[2] > 0x01) {
							cursor[2] = 0x01;

						} else {
							SoundManager.getInstance().playSound(3, false);
						}

					} else if ((KeyState.pressed & 0x30020) != 0) {
						SoundManager.getInstance().playSound(4, false);
						// Step 1: option 0 opens the slot detail view in scene 14, with allFound
						// computed from that slot. Option 1 asks to delete in step 2 with 'no' (1)
						// preselected.
						if (cursor[2] == 0) {
							selectedSlot = cursor[1];

							final int slot = cursor[1];

							scene = 14;
							step = 0;
							actors[1].play(0);
							actors[0].play(12);
							actors[2].play(1);
							cursor[1] = slot;

							allFound = allSet(saves[cursor[1]]);

							resetCounters();

						} else if (cursor[2] == 0x01) {
							actors[0].play(6);
							step = 2;
							cursor[3] = 1;
						}
					} else if ((KeyState.pressed & 0x40000) != 0) {
						SoundManager.getInstance().playSound(12, false);
						actors[0].play(7);
						step = 0;
					}
				}
			} else if (step == 2) {
				if (actors[0].isFinished()) {
					if ((KeyState.pressed & 0x1004) != 0) {
						--cursor[3];

						if (cursor[3] < 0) {
							cursor[3] = 0;

						} else {
							SoundManager.getInstance().playSound(3, false);
						}

					} else if ((KeyState.pressed & 0x8100) != 0) {
						++cursor[3];

						if (cursor[3] > 0x01) {
							cursor[3] = 0x01;

						} else {
							SoundManager.getInstance().playSound(3, false);
						}

					} else if ((KeyState.pressed & 0x30020) != 0) {

						SoundManager.getInstance().playSound(4, false);
						// Deleting clears the slot in memory and rewrites record (0,0) through
						// deleteSave. It then clears record (0, slot + 1) and reopens the browser
						// at slot 0.
						if (cursor[3] == 0) {
							selectedSlot = cursor[1];

							deleteSave();

							host.records.clearRecord(
								0, selectedSlot + 1);

							openSaveBrowser(0);

						} else if (cursor[3] == 0x01) {
							actors[0].play(6);
							step = 1;
						}
					} else if ((KeyState.pressed & 0x40000) != 0) {
						SoundManager.getInstance().playSound(12, false);

						actors[0].play(6);
						step = 1;
					}
				}
			}
			break;
		case 14:
			if (step == 0) {
				// Detail views 14 and 15 wait for panel animation 12 before showing data. Any of
				// the 0x70020 keys goes back, to the browser at the same slot or to the pause
				// menu.
				if (actors[0].frameState[1] == 12 && actors[0].isFinished()) {
					step = 1;
				}
			} else if (step == 1) {
				if ((KeyState.pressed & 0x70020) != 0) {
					SoundManager.getInstance().playSound(12, false);
					openSaveBrowser(cursor[1]);
				}
			}
			break;
		case 15:
			if (step == 0) {
				if (actors[0].frameState[1] == 12 && actors[0].isFinished()) {
					step = 1;
				}
			} else if (step == 1) {
				if ((KeyState.pressed & 0x70020) != 0) {
					SoundManager.getInstance().playSound(12, false);
					openPauseMenu();
				}
			}
			break;
		case 16:
			// Save prompt: 'yes' (0) opens slot selection at the last used slot. 'no' or back
			// skips saving, letting the host load after a clear or resuming an unfinished game.
			if (actors[0].isFinished()) {
				if ((KeyState.pressed & 0x1004) != 0) {
					--cursor[1];

					if (cursor[1] < 0) {
						cursor[1] = 0;

					} else {
						SoundManager.getInstance().playSound(3, false);
					}

				} else if ((KeyState.pressed & 0x8100) != 0) {
					++cursor[1];

					if (cursor[1] > 0x01) {
						cursor[1] = 0x01;

					} else {
						SoundManager.getInstance().playSound(3, false);
					}

				} else if ((KeyState.pressed & 0x30020) != 0) {
					SoundManager.getInstance().playSound(4, false);
					if (cursor[1] == 0) {
						openSlotSelect(selectedSlot);

					} else if (cursor[1] == 1) {
						if (gameCleared) {
							host.startLoading();

						} else {
							started = true;
							host.changeState(4098);
							host.startLoading();
						}
					}
				} else if ((KeyState.pressed & 0x40000) != 0) {
					SoundManager.getInstance().playSound(12, false);

					if (gameCleared) {
						host.startLoading();

					} else {
						started = true;
						host.changeState(4098);
						host.startLoading();
					}
				}
			}
			break;
		case 17:
			// Overwrite confirmation for an occupied slot: 'yes' writes and continues as for an
			// empty slot; 'no' or back returns to slot selection.
			if (actors[0].isFinished()) {
				if ((KeyState.pressed & 0x1004) != 0) {
					--cursor[1];

					if (cursor[1] < 0) {
						cursor[1] = 0;

					} else {
						SoundManager.getInstance().playSound(3, false);
					}

				} else if ((KeyState.pressed & 0x8100) != 0) {
					++cursor[1];

					if (cursor[1] > 0x01) {
						cursor[1] = 0x01;

					} else {
						SoundManager.getInstance().playSound(3, false);
					}

				} else if ((KeyState.pressed & 0x30020) != 0) {
					SoundManager.getInstance().playSound(4, false);
					if (cursor[1] == 0) {
						writeSave();

						afterSave();

					} else if (cursor[1] == 0x01) {
						openSlotSelect(selectedSlot);
					}
				} else if ((KeyState.pressed & 0x40000) != 0) {
					SoundManager.getInstance().playSound(12, false);

					openSlotSelect(selectedSlot);
				}
			}
			break;
		case 18:
			// showEnding sets GMidlet.pauseFrames to 0, and the ending music is started again when
			// this count reaches 2.
			if (++GMidlet.pauseFrames == 0x02) {
				SoundManager.getInstance().playBgm(10, true);
			}

			updateParticles();

			// The scroller advances every frame, taking the held 0x8100 mask as its input. When it
			// reports the end, the music stops, the save prompt opens as a cleared game, and the
			// scroller is released.
			if (credits.advance((KeyState.held & 0x8100) != 0)) {
				SoundManager.getInstance().stopBgm();

				this.openSavePrompt(true);

				credits.clear();
				credits = null;
			}
			break;
		case 19:
			// Start prompt shown when saves exist. Row 1 starts a new game with zeroed stats and
			// stats[13] = 4, row 0 opens slot selection for loading, and back returns to the menu.
			if (actors[0].isFinished()) {
				if ((KeyState.pressed & 0x1004) != 0) {
					--cursor[0x01];

					if (cursor[0x01] < 0) {
						cursor[0x01] = 0;

					} else {
						SoundManager.getInstance().playSound(3, false);
					}

				} else if ((KeyState.pressed & 0x8100) != 0) {
					++cursor[0x01];

					if (cursor[0x01] > 0x01) {
						cursor[0x01] = 0x01;

					} else {
						SoundManager.getInstance().playSound(3, false);
					}

				} else if ((KeyState.pressed & 0x30020) != 0) {
					SoundManager.getInstance().playSound(4, false);
					if (cursor[0x01] == 0x01) {
						for (int idx = 0;
							idx < stats.length; ++idx) {
							stats[idx] = 0;
						}

						stats[13] = 0x04;

						openDifficultySelect();

					} else if (cursor[0x01] == 0) {
						openSlotSelect(0);
					}
				} else if ((KeyState.pressed & 0x40000) != 0) {
					SoundManager.getInstance().playSound(12, false);

					this.openMainMenu(false);
				}
			}
			break;
		case 20:
			// Bonus pause menu with three rows. Resume and back both use host state 4099, where
			// the main pause menu uses 4098.
			if (actors[0].isFinished()) {
				if ((KeyState.pressed & 0x1004) != 0) {
					--cursor[0];

					if (cursor[0] < 0) {
						cursor[0] = 0;

					} else {
						SoundManager.getInstance().playSound(3, false);
					}

				} else if ((KeyState.pressed & 0x8100) != 0) {
					++cursor[0];

					if (cursor[0] > 0x02) {
						cursor[0] = 0x02;

					} else {
						SoundManager.getInstance().playSound(3, false);
					}

				} else if ((KeyState.pressed & 0x30020) != 0) {
					SoundManager.getInstance().playSound(4, false);
					if (cursor[0] == 0) {
						host.changeState(4099);

					} else if (cursor[0] == 0x01) {
						openSettings();

					} else if (cursor[0] == 0x02) {
						openQuitConfirm();
					}
				} else if ((KeyState.pressed & 0x40000) != 0) {
					SoundManager.getInstance().playSound(12, false);

					host.changeState(4099);
				}
			}
			break;
		default:
			break;
		}

		// Counted after every scene so that particle spawning and blinking keep a steady rhythm.
		++frame;
	}

	/**
	 * 绘制界面UI
	 *
	 * @param g
	 */
	public final void paint(Graphics g) {
		// Drawing mirrors update: each scene draws the backdrop actor, then the panel actor
		// anchored at a backdrop position, then overlays placed by the actors' position and clip
		// tables. Clipped draws reset the clip to 240 by 320 afterwards.
		switch (scene) {
		case 0:
			if (step == 0) {
				actors[1].draw(g);

				if (actors[0].frameState[1] == 0) {
					short[] bgPosition = actors[1].getPosition(0, 0, 0, 0);

					actors[0].draw(g, bgPosition[0], bgPosition[1]);

				} else if (actors[0].frameState[1] == 1) {
					short[] bgPosition = actors[1].getPosition(0, 1, 0, 0);

					actors[0].draw(g, bgPosition[0], bgPosition[1]);

					// Fills the screen with white while frameState[2] equals 2 and frameState[4]
					// is odd, so the fill shows only on every other value.
					if (actors[0].frameState[2] == 0x02
						&& actors[0].frameState[4] % 2 == 1) {
						g.setColor(0xffffff);
						g.fillRect(0, 0, 240, 320);
					}
				}
			} else if (step == 1) {
				actors[1].draw(g);

				short[][] bgPositions = actors[1].getPositions(0, 0, 0);

				// Four 128-pixel tiles scroll left. With scrollOffset 200, 200 % 128 = 72, so the
				// tiles start at -72, 56, 184 and 312.
				for (int idx = 0; idx < 0x04; ++idx) {
					renderer.drawFrame(g,
							(idx << 7) - scrollOffset % 0x80,
							bgPositions[0][1],
							null,
							0, 17, 0, 0, 0);
				}

				// Frame 11 or 12 shows whether music is on.
				if (SoundManager.getInstance().isBgmEnabled()) {
					renderer.drawFrame(g,
							bgPositions[1][0], bgPositions[1][1],
							null, 1, 11, 0, 0, 0);

				} else {
					renderer.drawFrame(g,
							bgPositions[1][0], bgPositions[1][1],
							null, 1, 12, 0, 0, 0);
				}
			}
			break;
		case 1:
			if (step == 0) {
				actors[1].draw(g);

				short[] bgPosition = actors[1].getPosition(1, 0, 0, 0);

				actors[0].draw(g, bgPosition[0], bgPosition[1]);

				renderer.drawFrame(g, 0x00, 0x00,
					null, 1, 6, 0, 0, 0);

			} else if (step == 1) {
				actors[1].draw(g);

				short[] bgPosition = actors[1].getPosition(1, 0, 0, 0);

				actors[0].draw(g, bgPosition[0], bgPosition[1]);

				renderer.drawFrame(g, 0x00, 0x00,
					null, 1, 6, 0, 0, 0);

				// The pointer moves 30 pixels per row, relative to listTop. menuList always holds
				// 7 or 8 entries, enough for the five rows drawn from listTop.
				short[][] pointerPositions = actors[0].getPositions(0,
						bgPosition[0], bgPosition[1]);

				renderer.drawAnimated(g,
						pointerPositions[0][0],
						pointerPositions[0][1] + (cursor[0] - listTop) * 30,
						null, 0, 3, counters[0], 0, true);

				for (int idx = 0; idx < 5; ++idx) {
					final int item =
						((Integer) menuList.get(
							idx + listTop)).intValue();

					renderer.drawFrame(g,
							pointerPositions[1][0],
							pointerPositions[1][1] + idx * 30,
							null, 2, item, 0, 0, 0);
				}

				// Arrows appear when rows are hidden above (listTop > 0) or below the window.
				if (listTop > 0) {
					renderer.drawAnimated(g,
							pointerPositions[2][0],
							pointerPositions[2][1],
							null, 0, 5, counters[1], 0, true);
				}

				if (listTop < menuList.size() - 5) {
					renderer.drawAnimated(g,
							pointerPositions[3][0],
							pointerPositions[3][1],
							null, 0, 4, counters[2], 0, true);
				}
			}
			break;
		case 2: {
			actors[1].draw(g);

			short[][] bgPositions = actors[1].getPositions(2, 0, 0);

			// Slot boxes come from backdrop position table 2, which is indexed with cursor[2] for
			// the pointer.
			for (int idx = 0; idx < bgPositions.length; ++idx) {
				renderer.drawFrame(g,
						bgPositions[idx][0], bgPositions[idx][1],
						null, 0, 26, 0, 0, 0);
			}

			short[] pointerPosition = actors[0].getPosition(0,
					0,
					bgPositions[cursor[2]][0], bgPositions[cursor[2]][1]);

			renderer.drawAnimated(g,
					pointerPosition[0], pointerPosition[1],
					null, 0, 3,
					counters[0], 0, true);

			for (int idx = 0; idx < 3; ++idx) {
				if (saves[idx] == null) {
					pointerPosition = actors[0].getPosition(0,
							1, bgPositions[idx][0], bgPositions[idx][1]);

					renderer.drawFrame(g,
							pointerPosition[0], pointerPosition[1],
							null, 2, 15, 0, 0, 0);

				} else {
					pointerPosition = actors[0].getPosition(0,
							2, bgPositions[idx][0], bgPositions[idx][1]);

					drawSlotInfo(g, pointerPosition[0], pointerPosition[1], saves[idx]);

					// Shows one row of a vertical image strip: the image is shifted up by box
					// height times (3 - save[9]), so save[9] = 3 shows row 0 and save[9] = 0 shows
					// row 3.
					short[] keyPosition = actors[0].getBox(0, 0,
							bgPositions[idx][0], bgPositions[idx][1]);

					g.setClip(
						keyPosition[0], keyPosition[1],
						keyPosition[2], keyPosition[3]);

					g.drawImage(renderer.getImage(0x00, 9),
						keyPosition[0],
						keyPosition[1] - keyPosition[3]
							* (0x03 - saves[idx][9]),
						Graphics.LEFT | Graphics.TOP);

					g.setClip(0x00, 0x00, 240, 320);
				}
			}

			renderer.drawFrame(g, 0x00, 0x00,
				null, 1, 5, 0, 0, 0);

			short[] bgPosition = actors[1].getPosition(3, 0, 0, 0);

			// Title frame 62 is drawn while loading and frame 64 while saving.
			if (!started) {
				renderer.drawFrame(g, bgPosition[0], bgPosition[1],
					null, 2, 62, 0, 0, 0);

			} else {
				renderer.drawFrame(g, bgPosition[0], bgPosition[1],
					null, 2, 64, 0, 0, 0);
			}
			break;
		}
		case 3: {
			actors[1].draw(g, 0x00, 0x00);

			short[] bgPosition = actors[1].getPosition(1, 0, 0, 0);

			actors[0].draw(g, bgPosition[0], bgPosition[1]);

			renderer.drawFrame(g, 0x00, 0x00,
				null, 1, 5, 0, 0, 0);

			if (step == 1) {
				bgPosition = actors[1].getPosition(1, 0, 0, 0);

				short[][] pointerPosition = actors[0].getPositions(0,
						bgPosition[0], bgPosition[1]);

				// Board arrows appear only when switching is allowed, and only toward the board
				// not currently shown.
				if (flags[0] > 0 && fromMainMenu) {
					if (cursor[1] > 0x00) {
						renderer.drawAnimated(g,
								pointerPosition[0][0],
								pointerPosition[0][1],
								null, 0, 0x0a,
								counters[1], 0, true);
					}

					if (cursor[1] < 0x01) {
						renderer.drawAnimated(g,
								pointerPosition[1][0],
								pointerPosition[1][1],
								null, 0, 0x0b,
								counters[2], 0, true);
					}
				}

				pointerPosition = actors[0].getPositions(1,
						bgPosition[0], bgPosition[1]);

				renderer.drawFrame(g,
						pointerPosition[1][0], pointerPosition[1][1],
						null, 2, 0x2e, 0, 0, 0);

				renderer.drawFrame(g,
						pointerPosition[2][0], pointerPosition[2][1],
						null, 2, 0x30, 0, 0, 0);

				// Heading frames differ per board: 44 and 0x2f for board 0, 0x2d and 0x31 for
				// board 1.
				if (cursor[1] == 0x00) {
					renderer.drawFrame(g,
							pointerPosition[0][0], pointerPosition[0][1],
							null, 2, 44, 0, 0, 0);

					renderer.drawFrame(g,
							pointerPosition[3][0], pointerPosition[3][1],
							null, 2, 0x2f, 0, 0, 0);
				} else {
					renderer.drawFrame(g,
							pointerPosition[0][0], pointerPosition[0][1],
							null, 2, 0x2d, 0, 0, 0);

					renderer.drawFrame(g,
							pointerPosition[3][0], pointerPosition[3][1],
							null, 2, 0x31, 0, 0, 0);
				}

				pointerPosition = actors[0].getClips(1,
						bgPosition[0], bgPosition[1]);

				for (int idx = 0; idx < 5; ++idx) {
					renderer.drawFrame(g,
							pointerPosition[0][0],
							pointerPosition[0][1] + idx
								* pointerPosition[0][3],
							null, 2, 0x27 + idx, 0, 0, 0);

					// Name cells are cut from a glyph sheet of 10 columns: value % 10 picks the
					// column and value / 10 the row, by shifting the image left and up inside a
					// one-cell clip. Value 23 shows column 3 of row 2.
					for (int digitPos =
						1; digitPos < 0x04; ++digitPos) {
						g.setClip(pointerPosition[digitPos][0], pointerPosition[digitPos][1]
							+ idx * pointerPosition[0][3], pointerPosition[digitPos][2], pointerPosition[digitPos][3]);

						g.drawImage(renderer.getImage(0x02, 4),
							pointerPosition[digitPos][0]
								- scores[cursor[1]][idx][
									digitPos
										- 1]
									% 10 * pointerPosition[digitPos][2],
							pointerPosition[digitPos][1]
								+ idx * pointerPosition[0][3]
								- scores[cursor[1]][idx][
									digitPos
										- 1]
									/ 10 * pointerPosition[digitPos][3],
							Graphics.LEFT | Graphics.TOP);
					}

					g.setClip(0x00, 0x00, 240, 320);
				}

				if (cursor[1] == 0x00) {
					for (int idx = 0; idx < 5; ++idx) {
						// Scores are drawn right-aligned, with digit z placed z cells left of the
						// rightmost cell. For 4500, digitCount gives 4, so z runs from 3 down to
						// 0, drawing 4, 5, 0, 0.
						for (int z =
							digitCount(scores[
								cursor[1]
							][idx][0x03])
								- 1;
							z >= 0; --z) {
							g.setClip(pointerPosition[4][0]
								- z * pointerPosition[4][2], pointerPosition[4][1]
									+ idx * pointerPosition[0][3],
								pointerPosition[4][2], pointerPosition[4][3]);

							g.drawImage(renderer.getImage(0x02, 7),
								pointerPosition[4][0]
									- z * pointerPosition[4][2]
									- digitAt(scores[
										cursor[1]
									][idx][
										0x03
									],
										z) * pointerPosition[4][2],
								pointerPosition[4][1]
									+ idx * pointerPosition[0][3],
								Graphics.LEFT | Graphics.TOP);
						}
					}

					g.setClip(0x00, 0x00, 240, 320);

				} else {
					// Board 1 shows each value as minutes and seconds inside frame 0x39, using
					// drawTime.
					short[][] timerPositions = renderer.getClips(0x02, 0x39, 0x00);

					for (int idx = 0; idx < 5; ++idx) {
						renderer.drawFrame(g,
								pointerPosition[4][0],
								pointerPosition[4][1] + idx * pointerPosition[0][3],
								null, 2, 0x39, 0, 0, 0);

						drawTime(g,
								renderer.getImage(0x02, 6),
								scores[cursor[1]][idx][0x03],
								timerPositions[0][0]
									+ pointerPosition[4][0],
								timerPositions[0][1]
									+ pointerPosition[4][1]
									+ idx
									* pointerPosition[0][3],
								timerPositions[0][0x02],
								timerPositions[0][3],
								timerPositions[0][0x02]);
					}
				}
			}
			break;
		}
		case 4: {
			actors[1].draw(g, 0x00, 0x00);

			short[] bgPosition = actors[1].getPosition(1, 0, 0, 0);

			actors[0].draw(g, bgPosition[0], bgPosition[1]);

			renderer.drawFrame(g, 0x00, 0x00,
				null, 1, 5, 0, 0, 0);

			if (actors[0].isFinished()) {
				short[][] pointerPositions = actors[0].getPositions(1,
						bgPosition[0], bgPosition[1]);

				renderer.drawFrame(g,
						pointerPositions[0][0], pointerPositions[0][1],
						null, 2, 7, 0, 0, 0);

				renderer.drawAnimated(g,
						pointerPositions[1][0],
						pointerPositions[1][1] + cursor[1] * 30,
						null, 0, 3, counters[0], 0, true);

				renderer.drawFrame(g,
						pointerPositions[2][0], pointerPositions[2][1],
						null, 2, 0x00, 0, 0, 0);

				renderer.drawFrame(g,
						pointerPositions[2][0], pointerPositions[2][1] + 30,
						null, 2, 0x19, 0, 0, 0);

				renderer.drawFrame(g,
						pointerPositions[3][0], pointerPositions[3][1],
						null, 2, 0x01 + cursor[2], 0, 0, 0);

				renderer.drawFrame(g,
						pointerPositions[3][0], pointerPositions[3][1] + 30,
						null, 2, 0x1a + cursor[3], 0, 0, 0);
			}
			break;
		}
		case 5: {
			actors[1].draw(g, 0x00, 0x00);

			short[] bgPosition = actors[1].getPosition(1, 0, 0, 0);

			actors[0].draw(g, bgPosition[0], bgPosition[1]);

			renderer.drawFrame(g, 0x00, 0x00,
				null, 1, 5, 0, 0, 0);

			bgPosition = actors[1].getPosition(3, 0, 0, 0);

			renderer.drawFrame(g, bgPosition[0], bgPosition[1],
				null, 2, 0x17, 0, 0, 0);

			if (step == 1) {
				bgPosition = actors[1].getPosition(1, 0, 0, 0);

				short[][] pointerPositions = actors[0].getPositions(0,
						bgPosition[0], bgPosition[1]);

				if (scrollIndex > 0) {
					renderer.drawAnimated(g,
							pointerPositions[0][0],
							pointerPositions[0][1],
							null, 0, 0x0a,
							counters[1], 0, true);
				}

				if (scrollIndex < scrollMax - 1) {
					renderer.drawAnimated(g,
							pointerPositions[1][0],
							pointerPositions[1][1],
							null, 0, 0x0b,
							counters[2], 0, true);
				}

				pointerPositions = actors[0].getClips(4,
						bgPosition[0], bgPosition[1]);

				g.setColor(0x000000);
				g.setFont(ResourceLoader.smallFont);

				int offset = 0;

				// Lines per page = clip 0 height / clip 1 height. Page p shows lines p * perPage
				// through p * perPage + perPage - 1, skipping indexes past the end of the text.
				for (int idx = 0; idx < pointerPositions[0][3]
					/ pointerPositions[1][3]; ++idx) {
					offset = scrollIndex
						* (pointerPositions[0][3] / pointerPositions[1][3])
						+ idx;

					if (offset < host.texts[2].length) {
						g.drawString(host.texts[2][offset],
							pointerPositions[0][0],
							pointerPositions[0][1] + idx * pointerPositions[1][3],
							Graphics.LEFT | Graphics.TOP);
					}
				}

				pointerPositions = actors[0].getClips(0,
						bgPosition[0], bgPosition[1]);

				// The page indicator uses three cells of the digit strip: scrollIndex + 1, cell
				// 11, and scrollMax.
				g.setClip(pointerPositions[0][0], pointerPositions[0][1],
					pointerPositions[0][2], pointerPositions[0][3]);

				g.drawImage(renderer.getImage(0x02, 5),
					pointerPositions[0][0]
						- pointerPositions[0][2]
							* (scrollIndex + 0x01),
					pointerPositions[0][1],
					Graphics.LEFT | Graphics.TOP);

				g.setClip(pointerPositions[1][0], pointerPositions[1][1],
					pointerPositions[1][2], pointerPositions[1][3]);

				g.drawImage(renderer.getImage(0x02, 5),
					pointerPositions[1][0]
						- pointerPositions[1][2] * 0x0b,
					pointerPositions[1][1],
					Graphics.LEFT | Graphics.TOP);

				g.setClip(pointerPositions[2][0], pointerPositions[2][1],
					pointerPositions[2][2], pointerPositions[2][3]);

				g.drawImage(renderer.getImage(0x02, 5),
					pointerPositions[2][0]
						- pointerPositions[2][2] * scrollMax,
					pointerPositions[2][1],
					Graphics.LEFT | Graphics.TOP);
			}
			break;
		}
		case 6: {
			actors[1].draw(g, 0x00, 0x00);

			short[] bgPosition = actors[1].getPosition(1, 0, 0, 0);

			actors[0].draw(g, bgPosition[0], bgPosition[1]);

			renderer.drawFrame(g, 0x00, 0x00,
				null, 1, 5, 0, 0, 0);

			bgPosition = actors[1].getPosition(3, 0, 0, 0);

			renderer.drawFrame(g, bgPosition[0], bgPosition[1],
				null, 2, 0x18, 0, 0, 0);

			if (step == 1) {
				bgPosition = actors[1].getPosition(1, 0, 0, 0);

				short[][] pointerPositions = actors[0].getPositions(0,
						bgPosition[0], bgPosition[1]);

				if (scrollIndex > 0) {
					renderer.drawAnimated(g,
							pointerPositions[0][0],
							pointerPositions[0][1],
							null, 0, 0x0a,
							counters[1], 0, true);
				}

				if (scrollIndex < scrollMax - 1) {
					renderer.drawAnimated(g,
							pointerPositions[1][0],
							pointerPositions[1][1],
							null, 0, 0x0b,
							counters[2], 0, true);
				}

				pointerPositions = actors[0].getClips(4,
						bgPosition[0], bgPosition[1]);

				g.setColor(0x000000);
				g.setFont(ResourceLoader.smallFont);

				int offset = 0;

				for (int idx = 0; idx < pointerPositions[0][3]
					/ pointerPositions[1][3]; ++idx) {
					offset = scrollIndex
						* (pointerPositions[0][3] / pointerPositions[1][3])
						+ idx;

					if (offset < host.texts[0x03].length) {
						// Same paging as scene 5, but each line is centred in the text box.
						g.drawString(host.texts[0x03][offset],
							pointerPositions[0][0] + pointerPositions[0][2] / 2,
							pointerPositions[0][1] + idx * pointerPositions[1][3],
							Graphics.HCENTER | Graphics.TOP);
					}
				}

				pointerPositions = actors[0].getClips(0,
						bgPosition[0], bgPosition[1]);

				g.setClip(pointerPositions[0][0], pointerPositions[0][1],
					pointerPositions[0][2], pointerPositions[0][3]);

				g.drawImage(renderer.getImage(0x02, 5),
					pointerPositions[0][0]
						- pointerPositions[0][2]
							* (scrollIndex + 0x01),
					pointerPositions[0][1],
					Graphics.LEFT | Graphics.TOP);

				g.setClip(pointerPositions[1][0], pointerPositions[1][1],
					pointerPositions[1][2], pointerPositions[1][3]);

				g.drawImage(renderer.getImage(0x02, 5),
					pointerPositions[1][0]
						- pointerPositions[1][2] * 0x0b,
					pointerPositions[1][1],
					Graphics.LEFT | Graphics.TOP);

				g.setClip(pointerPositions[2][0], pointerPositions[2][1],
					pointerPositions[2][2], pointerPositions[2][3]);

				g.drawImage(renderer.getImage(0x02, 5),
					pointerPositions[2][0]
						- pointerPositions[2][2] * scrollMax,
					pointerPositions[2][1],
					Graphics.LEFT | Graphics.TOP);
			}
			break;
		}
		case 7: {
			actors[1].draw(g);

			renderer.drawFrame(g, 0x00, 0x00,
				null, 1, 5, 0, 0, 0);

			short[] bgPosition = actors[1].getPosition(1, 0, 0, 0);

			// Exit dialog: title frame 0x15 with the shared choice frames 0x13 and 0x14.
			drawDialog(g,
					bgPosition[0], bgPosition[1],
					0x0015, 0x0013, 0x0014, cursor[1]);
			break;
		}
		case 8: {
			actors[1].draw(g);

			renderer.drawFrame(g, 0x00, 0x00,
				null, 1, 5, 0, 0, 0);

			short[] bgPosition = actors[1].getPosition(3, 0, 0, 0);

			renderer.drawFrame(g, bgPosition[0], bgPosition[1],
				null, 2, 0x3f, 0, 0, 0);

			bgPosition = actors[1].getPosition(1, 0, 0, 0);

			actors[0].draw(g, bgPosition[0], bgPosition[1]);

			if (actors[0].isFinished()) {
				short[][] pointerPositions = actors[0].getPositions(2,
						bgPosition[0], bgPosition[1]);

				renderer.drawAnimated(g,
						pointerPositions[0][0],
						pointerPositions[0][1] + cursor[0] * 30,
						null, 0, 3,
						counters[0], 0, true);

				renderer.drawFrame(g,
						pointerPositions[1][0], pointerPositions[1][1],
						null, 2, 0x1d, 0, 0, 0);

				renderer.drawFrame(g,
						pointerPositions[1][0], pointerPositions[1][1] + 30,
						null, 2, 7, 0, 0, 0);

				renderer.drawFrame(g,
						pointerPositions[1][0], pointerPositions[1][1] + 60,
						null, 2, 0x1e, 0, 0, 0);

				renderer.drawFrame(g,
						pointerPositions[1][0], pointerPositions[1][1] + 90,
						null, 2, 0x1f, 0, 0, 0);
			}
			break;
		}
		case 9: {
			actors[1].draw(g, 0x00, 0x00);

			short[] bgPosition = actors[1].getPosition(1, 0, 0, 0);

			actors[0].draw(g, bgPosition[0], bgPosition[1]);

			renderer.drawFrame(g, 0x00, 0x00,
				null, 1, 5, 0, 0, 0);

			bgPosition = actors[1].getPosition(3, 0, 0, 0);

			renderer.drawFrame(g, bgPosition[0], bgPosition[1],
				null, 2, 0x37, 0, 0, 0);

			if (step == 1) {
				bgPosition = actors[1].getPosition(1, 0, 0, 0);

				short[][] pointerPositions = actors[0].getPositions(2,
						bgPosition[0], bgPosition[1]);

				// Heading frame 0x36 for board 1, 0x2f otherwise.
				if (targetBoard == 0x01) {
					renderer.drawFrame(g,
							pointerPositions[0][0], pointerPositions[0][1],
							null, 2, 0x36, 0, 0, 0);

				} else {
					renderer.drawFrame(g,
							pointerPositions[0][0], pointerPositions[0][1],
							null, 2, 0x2f, 0, 0, 0);
				}

				pointerPositions = actors[0].getClips(2,
						bgPosition[0], bgPosition[1]);

				short[][] timerPositions =
					renderer.getClips(0x02, 0x39, 0);

				// The value being entered is drawn the same way as the ranking: digits for board
				// 0, minutes and seconds for board 1.
				if (targetBoard != 1) {
					for (int z =
						digitCount(newEntry[3]) - 1;
						z >= 0; --z) {
						g.setClip(pointerPositions[3][0] - z
							* pointerPositions[3][2], pointerPositions[0x03][1],
							pointerPositions[0x03][0x02], pointerPositions[0x03][3]);

						g.drawImage(renderer.getImage(0x02, 7),
							pointerPositions[3][0]
								- z * pointerPositions[3][2]
								- digitAt(newEntry[3], z)
									* pointerPositions[3][2],
							pointerPositions[0x03][1],
							Graphics.LEFT | Graphics.TOP);
					}

				} else {
					renderer.drawFrame(g,
							pointerPositions[0x03][0], pointerPositions[0x03][1],
							null, 2, 0x39, 0, 0, 0);

					drawTime(g, renderer.getImage(0x02, 6),
						newEntry[0x03],
						timerPositions[0][0] + pointerPositions[0x03][0], timerPositions[0][1]
							+ pointerPositions[0x03][1],
						timerPositions[0][0x02], timerPositions[0][3],
						timerPositions[0][0x02]);
				}

				for (int idx = 0; idx < 0x03; ++idx) {
					g.setClip(pointerPositions[idx][0], pointerPositions[idx][1],
						pointerPositions[idx][0x02],
						pointerPositions[idx][3]);

					g.drawImage(renderer.getImage(0x02, 4),
						pointerPositions[idx][0]
							- newEntry[idx] % 10
								* pointerPositions[idx][0x02],
						pointerPositions[idx][1]
							- newEntry[idx]
								/ 10 * pointerPositions[idx][3],
						Graphics.LEFT | Graphics.TOP);

					g.setClip(
						0x00, 0x00,
						240,
						320);

					g.setColor(0x0000ff);

					// 当前输入位闪烁下划线
					if (cursor[1] != idx
						|| (frame & 0x01) > 0
						|| cursor[2] * 10 + cursor[3]
							== 49) {
						g.fillRect(pointerPositions[idx][0], pointerPositions[idx][1]
							+ pointerPositions[idx][3],
							pointerPositions[idx][0x02], 2);
					}
				}

				pointerPositions = actors[0].getClips(3,
						bgPosition[0], bgPosition[1]);

				// The keypad shows glyph row idx, column digit for each cell, so key value row *
				// 10 + column matches the glyph later drawn from newEntry.
				for (int idx = 0; idx < 5; ++idx) {
					for (int digit = 0; digit < 10; ++digit) {

						g.setClip(pointerPositions[1][0] + digit * pointerPositions[1][2],
							pointerPositions[1][1] + idx * pointerPositions[1][3],
							pointerPositions[0][0x02], pointerPositions[0][3]);

						g.drawImage(renderer.getImage(0x02, 4),
							pointerPositions[1][0]
								+ digit * pointerPositions[1][2]
								- digit * pointerPositions[0][0x02],
							pointerPositions[1][1]
								+ idx * pointerPositions[1][3]
								- idx * pointerPositions[0][3],
							Graphics.LEFT | Graphics.TOP);
					}
				}

				g.setClip(0x00, 0x00, 240,
					320);

				// The keypad pointer sits at the centre of the selected cell.
				renderer.drawAnimated(g,
						pointerPositions[0][0] + pointerPositions[0][2] / 2
							+ cursor[3] * pointerPositions[1][2],
						pointerPositions[0][1] + pointerPositions[0][3] / 2
							+ cursor[2] * pointerPositions[1][3],
						null, 0, 0x0d, counters[0], 0, true);
			}
			break;
		}
		case 10: {
			actors[1].draw(g);

			short[] bgPosition = actors[1].getPosition(1, 0, 0, 0);

			actors[0].draw(g, bgPosition[0], bgPosition[1]);

			renderer.drawFrame(g, 0x00, 0x00,
				null, 1, 5, 0, 0, 0);

			if (actors[0].isFinished()) {
				short[][] pointerPositions = actors[0].getPositions(0,
						bgPosition[0], bgPosition[1]);

				renderer.drawAnimated(g,
						pointerPositions[1][0],
						pointerPositions[1][1] + cursor[3] * 30,
						null, 0, 3, counters[0], 0, true);

				renderer.drawFrame(g,
						pointerPositions[0][0], pointerPositions[0][1],
						null, 2, 11, 0, 0, 0);

				// All three difficulty rows are drawn even when fewer are selectable.
				for (int idx = 0; idx < 3; ++idx) {
					renderer.drawFrame(g,
							pointerPositions[2][0],
							pointerPositions[2][1] + idx * 30,
							null, 2, idx + 12, 0, 0, 0);
				}
			}
			break;
		}
		case 11: {
			renderer.drawFrame(g, 0x00, 0x00,
				null, 1, 5, 0, 0, 0);

			// With all items found, overlay frame 3 or 4 follows cursor[4], with its bounds filled
			// in colour 0xffc000 behind it. Otherwise frame 2 is shown alone.
			if (allFound) {
				short[] item = renderer.getBounds(0x01, 0x03 + cursor[4], 0, 0);

				g.setColor(0xffc000);

				g.fillRect(item[0], item[1], item[2], item[3]);

				renderer.drawFrame(g,
						0x00, 0x00,
						null, 1, 0x03 + cursor[4], 0, 0, 0);

			} else {
				short[] item = renderer.getBounds(0x01, 2, 0, 0);

				g.setColor(0xffc000);

				g.fillRect(item[0], item[1], item[2], item[3]);

				renderer.drawFrame(g,
						0x00, 0x00,
						null, 1, 2, 0, 0, 0);

			}

			short[] item = actors[1].getPosition(3, 0, 0, 0);

			renderer.drawFrame(g, item[0], item[1],
				null, 2, 0x16, 0, 0, 0);

			drawParticles(g);
			break;
		}
		case 12: {
			actors[1].draw(g);

			short[] bgPosition = actors[1].getPosition(1, 0, 0, 0);

			drawDialog(g,
					bgPosition[0], bgPosition[1],
					0x0020, 0x0013, 0x0014, cursor[1]);

			renderer.drawFrame(g, 0x00, 0x00,
				null, 1, 5, 0, 0, 0);

			break;
		}
		case 13: {
			if (step == 0) {
				actors[1].draw(g);

				short[][] bgPositions = actors[1].getPositions(2, 0, 0);

				for (int idx = 0; idx < bgPositions.length; ++idx) {
					renderer.drawFrame(g,
							bgPositions[idx][0], bgPositions[idx][1],
							null, 0, 26, 0, 0, 0);
				}

				short[] pointerPosition = actors[0].getPosition(0,
						0,
						bgPositions[cursor[1]][0], bgPositions[cursor[1]][1]);

				renderer.drawAnimated(g,
						pointerPosition[0], pointerPosition[1],
						null, 0, 3,
						counters[0], 0, true);

				for (int idx = 0; idx < 3; ++idx) {
					if (saves[idx] == null) {
						pointerPosition = actors[0].getPosition(0,
								1, bgPositions[idx][0], bgPositions[idx][1]);

						renderer.drawFrame(g,
								pointerPosition[0], pointerPosition[1],
								null, 2, 15, 0, 0, 0);

					} else {
						pointerPosition = actors[0].getPosition(0,
								2, bgPositions[idx][0], bgPositions[idx][1]);

						drawSlotInfo(g, pointerPosition[0], pointerPosition[1], saves[idx]);

						short[] keyPosition = actors[0].getBox(0, 0,
								bgPositions[idx][0], bgPositions[idx][1]);

						g.setClip(
							keyPosition[0], keyPosition[1],
							keyPosition[2], keyPosition[3]);

						g.drawImage(renderer.getImage(0x00, 9),
							keyPosition[0],
							keyPosition[1] - keyPosition[3]
								* (0x03 - saves[idx][9]),
							Graphics.LEFT | Graphics.TOP);

						g.setClip(0x00, 0x00, 240, 320);
					}
				}

			} else if (step == 1) {
				actors[1].draw(g);

				short[] bgPosition = actors[1].getPosition(1, 0, 0, 0);

				actors[0].draw(g, bgPosition[0], bgPosition[1]);

				if (actors[0].isFinished()) {
					short[][] pointerPositions = actors[0].getPositions(0,
							bgPosition[0], bgPosition[1]);

					// Submenu rows here are 40 pixels apart, unlike the 30 used by the other
					// lists.
					renderer.drawAnimated(g,
							pointerPositions[1][0],
							pointerPositions[1][1] + cursor[2] * 40,
							null, 0, 3, counters[0], 0, true);

					for (int idx = 0; idx < 2; ++idx) {
						renderer.drawFrame(g,
								pointerPositions[2][0],
								pointerPositions[2][1] + idx * 40,
								null, 2, idx + 16, 0, 0, 0);
					}
				}

			} else if (step == 2) {
				actors[1].draw(g);

				short[] bgPosition = actors[1].getPosition(1, 0, 0, 0);

				drawDialog(g,
						bgPosition[0], bgPosition[1],
						18, 19, 20, cursor[3]);
			}

			renderer.drawFrame(g, 0x00, 0x00,
				null, 1, 5, 0, 0, 0);

			short[] bgPosition = actors[1].getPosition(3, 0, 0, 0);

			renderer.drawFrame(g, bgPosition[0], bgPosition[1],
				null, 2, 0x21, 0, 0, 0);
			break;
		}
		case 14: {
			actors[1].draw(g, 0x00, 0x00);

			short[] bgPosition = actors[1].getPosition(1, 0, 0, 0);

			actors[0].draw(g, bgPosition[0], bgPosition[1]);

			renderer.drawFrame(g, 0x00, 0x00,
				null, 1, 5, 0, 0, 0);

			bgPosition = actors[1].getPosition(3, 0, 0, 0);

			renderer.drawFrame(g, bgPosition[0], bgPosition[1],
				null, 2, 0x21, 0, 0, 0);

			if (step == 1) {
				bgPosition = actors[1].getPosition(1, 0, 0, 0);

				short[][] pointerPositions = actors[0].getPositions(1,
						bgPosition[0], bgPosition[1]);

				// Frame 0x22 + slot labels the slot, followed by its summary and collected items.
				if (saves[cursor[1]] == null) {
					renderer.drawFrame(g,
							pointerPositions[0][0], pointerPositions[0][1],
							null, 2, 15, 0, 0, 0);

				} else {
					renderer.drawFrame(g,
							pointerPositions[0][0], pointerPositions[0][1],
							null, 2, 0x22 + cursor[1], 0, 0, 0);

					drawSlotInfo(g,
							pointerPositions[1][0], pointerPositions[1][1],
							saves[cursor[1]]);
				}

				drawSlotItems(g, bgPosition[0], bgPosition[1],
					saves[cursor[1]]);
			}
			break;
		}
		case 15: {
			actors[1].draw(g, 0x00, 0x00);

			short[] bgPosition = actors[1].getPosition(1, 0, 0, 0);

			actors[0].draw(g, bgPosition[0], bgPosition[1]);

			renderer.drawFrame(g, 0x00, 0x00,
				null, 1, 5, 0, 0, 0);

			if (step == 1) {
				bgPosition = actors[1].getPosition(1, 0, 0, 0);

				short[][] pointerPositions = actors[0].getPositions(1,
						bgPosition[0], bgPosition[1]);

				// Shows the live stats snapshot. Because scene is 15, drawSlotInfo uses its full
				// panel here.
				drawSlotInfo(g,
						pointerPositions[1][0], pointerPositions[1][1],
						stats);

				drawSlotItems(g, bgPosition[0], bgPosition[1],
					stats);
			}

			bgPosition = actors[1].getPosition(3, 0, 0, 0);

			renderer.drawFrame(g, bgPosition[0], bgPosition[1],
				null, 2, 0x41, 0, 0, 0);
			break;
		}
		case 16: {
			actors[1].draw(g);

			short[] bgPosition = actors[1].getPosition(1, 0, 0, 0);

			drawDialog(g,
					bgPosition[0], bgPosition[1],
					0x0032, 0x0033, 0x0034, cursor[1]);

			renderer.drawFrame(g, 0x00, 0x00,
				null, 1, 5, 0, 0, 0);

			break;
		}
		case 17: {
			actors[1].draw(g);

			short[] bgPosition = actors[1].getPosition(1, 0, 0, 0);

			drawDialog(g,
					bgPosition[0], bgPosition[1],
					0x0035, 0x0013, 0x0014, cursor[1]);

			renderer.drawFrame(g, 0x00, 0x00,
				null, 1, 5, 0, 0, 0);

			break;
		}
		case 18:
			// Ending backdrop frame 9 or 10 follows the ending choice in stats[10].
			renderer.drawFrame(g, 0x00, 0x00,
				null, 1, 9 + stats[0x0a], 0, 0, 0);

			credits.paint(g);
			credits.paintBackground(g);
			drawParticles(g);
			break;
		case 19: {
			actors[1].draw(g);

			short[] bgPosition = actors[1].getPosition(1, 0, 0, 0);

			actors[0].draw(g, bgPosition[0], bgPosition[1]);

			renderer.drawFrame(g, 0x00, 0x00,
				null, 1, 5, 0, 0, 0);

			if (actors[0].isFinished()) {
				short[][] pointerPositions = actors[0].getPositions(0,
						bgPosition[0], bgPosition[1]);

				renderer.drawAnimated(g,
						pointerPositions[1][0],
						pointerPositions[1][1] + cursor[0x01] * 40,
						null, 0, 3,
						counters[0], 0, true);

				renderer.drawFrame(g,
						pointerPositions[2][0], pointerPositions[2][1],
						null, 2, 0x1d, 0, 0, 0);

				renderer.drawFrame(g,
						pointerPositions[2][0], pointerPositions[2][1] + 40,
						null, 2, 0x42, 0, 0, 0);
			}
			break;
		}
		case 20: {
			actors[1].draw(g);

			renderer.drawFrame(g, 0x00, 0x00,
				null, 1, 5, 0, 0, 0);

			short[] bgPosition = actors[1].getPosition(3, 0, 0, 0);

			renderer.drawFrame(g, bgPosition[0], bgPosition[1],
				null, 2, 0x3f, 0, 0, 0);

			bgPosition = actors[1].getPosition(1, 0, 0, 0);

			actors[0].draw(g, bgPosition[0], bgPosition[1]);

			if (actors[0].isFinished()) {
				short[][] pointerPositions = actors[0].getPositions(3,
						bgPosition[0], bgPosition[1]);

				renderer.drawAnimated(g,
						pointerPositions[0][0],
						pointerPositions[0][1] + cursor[0] * 30,
						null, 0, 3,
						counters[0], 0, true);

				renderer.drawFrame(g,
						pointerPositions[1][0], pointerPositions[1][1],
						null, 2, 0x1d, 0, 0, 0);

				renderer.drawFrame(g,
						pointerPositions[1][0], pointerPositions[1][1] + 30,
						null, 2, 7, 0, 0, 0);

				renderer.drawFrame(g,
						pointerPositions[1][0], pointerPositions[1][1] + 60,
						null, 2, 0x1f, 0, 0, 0);
			}
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Opens scene 1 and rebuilds the option list on every call, so a clear recorded in flags[0]
	 * shows option 4 on the next visit. Passing false keeps the previous cursor and window
	 * position.
	 */
	private void openMainMenu(boolean resetCursor) {
		scene = 1;
		step = 0;
		actors[1].play(0);
		actors[0].play(2);

		menuList.clear();

		// 菜单项 3~10，项 4 需通关后才显示
		for (int idx = 3; idx <= 10; ++idx) {
			if (idx == 4 && flags[0] <= 0) {
				continue;
			}

			menuList.add(Integer.valueOf(String.valueOf(idx)));
		}

		if (resetCursor) {
			cursor[0] = 0;

			listTop = 0;
		}
	}

	/**
	 * Opens difficulty selection at row 0.
	 */
	private void openDifficultySelect() {
		scene = 10;
		step = 0;
		actors[1].play(0);
		actors[0].play(6);
		cursor[0x03] = 0;
	}

	/**
	 * Returns true only when save is non-null and its first six entries are all non-zero; a null
	 * save gives false.
	 */
	private static boolean allSet(int[] save) {
		for (int idx = 0; idx < 6; ++idx) {
			if (save == null || save[idx] == 0x00) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Every 8th frame spawns a particle with variant 0-2, x in 10..229, y 0 and a sway counter of
	 * ±(3..6). Each call moves every particle down 4 pixels. A positive counter counts down while
	 * the particle moves 2 pixels left, a negative one counts up while it moves right, and zero
	 * draws a new ±(5..8).
	 */
	private void updateParticles() {
		if (frame % 8 == 0) {
			short[] particle = new short[4];

			particle[0] = (short) GameUtils.randomInt(3);
			particle[1] = (short) (GameUtils.randomInt(220) + 10);
			particle[3] = (short) ((GameUtils.randomInt(4) + 3)
				* (GameUtils.randomInt(2) == 0 ? 1 : -1));

			effects.add(particle);
		}

		for (int idx = effects.size() - 1; idx >= 0; --idx) {
			final short[] particle = (short[]) effects.get(idx);

			particle[2] += 4;

			if (particle[3] == 0) {
				particle[3] = (short) ((GameUtils.randomInt(4) + 5)
					* (GameUtils.randomInt(2) == 0 ? 1 : -1));

			} else if (particle[3] > 0) {
				--particle[3];
				particle[1] -= 2;

			} else if (particle[3] < 0) {
				++particle[3];
				particle[1] += 2;
			}

			// Particles below y 320 are removed. Walking from the end keeps indexes valid after a
			// removal, and the loop stops at the first removal, so at most one particle is removed
			// per call.
			if (particle[2] > 320) {
				effects.remove(idx);
				break;
			}
		}
	}

	/**
	 * Resets the clip first, because earlier draws may leave it narrowed. Sprite 40 + variant is
	 * drawn at each particle's x and y.
	 */
	private void drawParticles(Graphics g) {
		g.setClip(0x00, 0x00,
			240,
			320);

		for (int idx = effects.size() - 1; idx >= 0; --idx) {
			final short[] particle = (short[]) effects.get(idx);

			renderer.drawFrame(g, particle[1], particle[2],
				null, 0, 40 + particle[0], 0, 0, 0);
		}
	}


	/**
	 * 显示结尾滚动文字
	 */
	public final void showEnding() {
		// Starts the ending: music, scene 18, and a scroller sized 240 by 320 with a 220-wide
		// column, its line metrics taken from the two clips of the ending frame chosen by
		// stats[10]. Finishing at difficulty d raises flags[0] to d + 1 when it is lower and saves
		// it. A first clear at difficulty 0 thus sets one clear, unlocking option 4 and difficulty
		// row 1.
		GMidlet.pauseFrames = 0;

		SoundManager.getInstance().playBgm(10, true);

		scene = 18;

		final short[][] item = renderer.getClips(0x01, 9 + stats[0x0a], 0);

		credits = new CreditsScroller(240, 320, 220, item[0][3], item[1][3], 2, "完");
		credits.setItems(host.texts[4], host.texts[5],
			highlights, ResourceLoader.smallFont);
		credits.loadImages(imagePaths);

		if (stats[0x0c] >= flags[0]) {
			flags[0] = (byte) (stats[0x0c] + 1);

			this.saveFlags();
		}

		effects.clear();
	}

	/**
	 * Opens the start prompt with row 0 selected.
	 */
	private void openStartPrompt() {
		scene = 19;
		actors[1].play(0);
		actors[0].play(6);
		cursor[1] = 0;
	}

	/**
	 * Opens the save browser with the pointer on the given slot.
	 */
	private void openSaveBrowser(int slot) {
		scene = 13;
		step = 0;
		actors[1].play(0);
		actors[0].play(7);
		cursor[1] = slot;
	}

	/**
	 * Opens slot selection with the pointer on the given slot. Whether it saves or loads depends
	 * on started.
	 */
	private void openSlotSelect(int slot) {
		scene = 2;
		actors[1].play(0);
		actors[0].play(7);
		cursor[2] = slot;
	}

	/**
	 * Runs after a slot is written. A cleared game compares the hero's score with board 0, going
	 * to name entry if it beats any row and to the ranking otherwise, then drops host.gameplay,
	 * which must still be set on entry. An unfinished game resumes through host state 4098.
	 */
	private void afterSave() {
		if (gameCleared) {
			int score = host.gameplay.hero.score;
			boolean toRank = false;

			for (int idx = 0; idx < scores[0].length; ++idx) {
				if (score > scores[0][idx][0x03]) {
					toRank = true;
					break;
				}
			}

			if (toRank) {
				this.openNameEntry(score, 0x00);

			} else {
				this.openRanking(false, 0x00);
			}

			host.gameplay = null;

		} else {
			started = true;
			host.changeState(4098);
			host.startLoading();
		}
	}

	/**
	 * Reloads scores from storage on every call, so the board shown matches what saveScores last
	 * wrote.
	 */
	public final void openRanking(boolean isFromMainMenu, int board) {
		scene = 3;
		step = 0;

		actors[0].play(9);
		actors[1].play(0);

		resetCounters();

		cursor[1] = board;

		loadScores();

		fromMainMenu = isFromMainMenu;
	}

	/**
	 * Seeds the setting cursors from SoundManager's current state rather than from flags.
	 */
	private void openSettings() {
		scene = 4;
		step = 0;
		actors[1].play(0);
		actors[0].play(6);

		resetCounters();

		cursor[1] = 0;
		cursor[2] = SoundManager.getInstance().isBgmEnabled() ? 0 : 1;
		cursor[0x03] = (SoundManager.getVolume() - 30) / 30;
	}

	/**
	 * Zeroes every pointer animation counter so newly opened scenes start their pointers fresh.
	 */
	private void resetCounters() {
		for (int idx1 = 0; idx1 < counters.length; ++idx1) {
			for (int idx2 = 0;
				idx2 < counters[idx1].length; ++idx2) {
				counters[idx1][idx2] = 0;
			}
		}
	}

	/**
	 * Also snapshots the game into stats, so the later slot write stores the state as of this
	 * moment.
	 */
	public final void openSavePrompt(boolean isGameCleared) {
		scene = 16;
		actors[1].play(0);
		actors[0].play(6);
		cursor[1] = 0;
		gameCleared = isGameCleared;

		captureStats();
	}

	public final void openBonusPauseMenu() {
		scene = 20;
		step = 0;
		actors[1].play(0);
		actors[0].play(6);

		resetCounters();

		cursor[0] = 0;
	}

	/**
	 * Marks started, so that slot selection reached later saves rather than loads.
	 */
	public final void openPauseMenu() {
		scene = 8;
		started = true;
		step = 0;
		actors[1].play(0);
		actors[0].play(6);
		resetCounters();
		cursor[0] = 0;
	}

	private void openQuitConfirm() {
		// Does nothing when GameCore.check3() is true; otherwise opens the quit dialog with 'no'
		// selected.
		if (GameCore.check3()) {
			return;
		}

		scene = 12;
		actors[1].play(0);
		actors[0].play(6);
		cursor[1] = 1;
	}

	/**
	 * Clears the entry's name cells, puts the keypad on key 0 and the first position, and stores
	 * the value to rank in newEntry[3].
	 */
	public final void openNameEntry(int score, int targetBoard) {
		scene = 9;
		step = 0;
		actors[0].play(9);
		actors[1].play(0);

		resetCounters();

		for (int idx = 0; idx < newEntry.length; ++idx) {
			newEntry[idx] = 0;
		}

		cursor[1] = 0;
		cursor[2] = 0;
		cursor[0x03] = 0;
		newEntry[0x03] = score;

		this.targetBoard = targetBoard;
	}

	/**
	 * Draws the panel. Once its animation is done, it adds the title at position 0, the pointer at
	 * position 1 moved 30 pixels per choice, and the yes and no frames stacked 30 pixels apart at
	 * position 4.
	 */
	private void drawDialog(Graphics g, int posX, int posY, int titleFrame, int yesFrame, int noFrame, int choice) {
		actors[0].draw(g, posX, posY);

		if (!actors[0].isFinished()) {
			return;
		}

		short[][] positions = actors[0].getPositions(1, posX, posY);

		renderer.drawFrame(g,
				positions[0][0], positions[0][1],
				null, 2, titleFrame, 0, 0, 0);

		renderer.drawAnimated(g,
				positions[1][0], positions[1][1] + choice * 30,
				null, 0, 3,
				counters[0], 0, true);

		renderer.drawFrame(g,
				positions[4][0], positions[4][1],
				null, 2, yesFrame, 0, 0, 0);

		renderer.drawFrame(g,
				positions[4][0], positions[4][1] + 30,
				null, 2, noFrame, 0, 0, 0);
	}

	/**
	 * Draws a count of seconds as minutes and seconds. The seconds always take two cells, at
	 * offsets 2 and 3 from baseX. The minutes take one cell per digit, ending at baseX and growing
	 * left. For 125, the seconds 5 draw as 0 and 5, and the minutes 2 draw one cell at baseX.
	 * glyphWidth steps inside the digit strip and digitWidth spaces the cells.
	 */
	private void drawTime(Graphics g, Image digits, int time, int baseX, int baseY, int glyphWidth, int glyphHeight, int digitWidth) {
		int seconds = time % 60;

		for (int idx = 0; idx < 0x02; ++idx) {
			g.setClip(baseX + (idx + 0x02) * digitWidth, baseY,
				glyphWidth, glyphHeight);

			g.drawImage(digits,
				baseX + (idx + 0x02) * digitWidth
					- digitAt(seconds, 0x01 - idx) * glyphWidth,
				baseY,
				Graphics.LEFT | Graphics.TOP);
		}

		int minutes = time / 60;

		for (int idx = digitCount(minutes) - 1; idx >= 0; --idx) {
			g.setClip(baseX - idx * digitWidth, baseY,
				glyphWidth, glyphHeight);

			g.drawImage(digits,
				baseX - idx * digitWidth
					- digitAt(minutes, idx) * glyphWidth,
				baseY,
				Graphics.LEFT | Graphics.TOP);
		}

		g.setClip(0x00, 0x00,
			240, 320);
	}

	/**
	 * 绘制存档的收集物品
	 *
	 * @param g
	 * @param posX
	 * @param posY
	 * @param save
	 */
	private void drawSlotItems(Graphics g, int posX, int posY, int[] save) {
		short[][] itemData = actors[0].getClips(0, posX, posY);

		// The six collection icons appear only for set flags, each cut from column idx of the
		// strip.
		for (int idx = 0; idx < 0x06; ++idx) {
			if (save == null || save[idx] == 0x00) {
				continue;
			}

			g.setClip(itemData[idx][0], itemData[idx][1],
				itemData[idx][0x02], itemData[idx][3]);

			g.drawImage(renderer.getImage(0x00, 6),
				itemData[idx][0] - itemData[idx][0x02] * idx,
				itemData[idx][1], Graphics.LEFT | Graphics.TOP);
		}

		itemData = actors[0].getClips(1, posX, posY);

		// The next three icons are always drawn, shifted one strip row up when collected.
		for (int idx = 0; idx < 3; ++idx) {
			g.setClip(itemData[idx][0], itemData[idx][1],
				itemData[idx][0x02], itemData[idx][3]);

			if (save != null && save[idx + 6] != 0) {
				g.drawImage(renderer.getImage(0x00, 0x0a),
					itemData[idx][0] - itemData[idx][0x02] * idx,
					itemData[idx][1] - itemData[idx][3],
					Graphics.LEFT | Graphics.TOP);

			} else {
				g.drawImage(renderer.getImage(0x00, 0x0a),
					itemData[idx][0] - itemData[idx][0x02] * idx,
					itemData[idx][1], Graphics.LEFT | Graphics.TOP);
			}
		}

		// Strip row is chosen by save[9], as in the slot list. An absent save shows the row for 0.
		itemData = actors[0].getClips(0x02, posX, posY);

		g.setClip(itemData[0][0], itemData[0][1],
			itemData[0][0x02], itemData[0][3]);

		if (save != null) {
			g.drawImage(renderer.getImage(0x00, 9),
				itemData[0][0],
				itemData[0][1] - itemData[0][3]
					* (0x03 - save[9]),
				Graphics.LEFT | Graphics.TOP);

		} else {
			g.drawImage(renderer.getImage(0x00, 9),
				itemData[0][0],
				itemData[0][1]
					- itemData[0][3] * 0x03,
				Graphics.LEFT | Graphics.TOP);
		}

		g.setClip(0x00, 0x00, 240,
			320);

		g.setColor(0x000000);
		g.fillRect(itemData[1][0], itemData[1][1],
			itemData[1][0x02], itemData[1][3]);

		itemData = actors[0].getClips(3, posX, posY);

		// Two cells from strip 11 swap columns depending on whether the ending choice save[10] is
		// at least 1.
		if (save != null && save[10] >= 1) {
			g.setClip(itemData[0][0], itemData[0][1],
				itemData[0][0x02], itemData[0][3]);

			g.drawImage(renderer.getImage(0x00, 11),
				itemData[0][0],
				itemData[0][1],
				Graphics.LEFT | Graphics.TOP);

			g.setClip(itemData[1][0], itemData[1][1],
				itemData[1][0x02], itemData[1][3]);

			g.drawImage(renderer.getImage(0x00, 11),
				itemData[1][0] - itemData[0][0x02],
				itemData[1][1],
				Graphics.LEFT | Graphics.TOP);

		} else {
			g.setClip(itemData[0][0], itemData[0][1],
				itemData[0][0x02], itemData[0][3]);

			g.drawImage(renderer.getImage(0x00, 11),
				itemData[0][0] - itemData[0][0x02],
				itemData[0][1],
				Graphics.LEFT | Graphics.TOP);

			g.setClip(itemData[1][0], itemData[1][1],
				itemData[1][0x02], itemData[1][3]);

			g.drawImage(renderer.getImage(0x00, 11),
				itemData[1][0], itemData[1][1],
				Graphics.LEFT | Graphics.TOP);
		}

		g.setClip(0x00, 0x00, 240,
			320);

		renderer.drawFrame(g,
				itemData[0x02][0], itemData[0x02][1],
				null, 0x00, 0x21, 0, 0, 0);

		// The final frame depends on the allFound field set by the caller, not on save.
		if (allFound) {
			renderer.drawFrame(g,
					itemData[3][0], itemData[3][1],
					null, 0x00, 0x22, 0, 0, 0);

		} else {
			renderer.drawFrame(g,
					itemData[3][0], itemData[3][1],
					null, 0x00, 0x23, 0, 0, 0);
		}
	}

	private void drawSlotInfo(Graphics g, int posX, int posY, int[] save) {
		// Returns early when GameCore.check3() is true. A slot still at stage index 0 uses the
		// short panel 0x25, except in scene 15; otherwise panel 0x26 adds the difficulty frame and
		// stage numbers.
		if (GameCore.check3()) {
			return;
		}

		int panelFrame = save[11] == 0 && scene != 15
			? 0x25
			: 0x26;

		renderer.drawFrame(g, posX, posY, null, 0x2, panelFrame, 0, 0, 0);

		short[][] offsets = renderer.getClips(0x02, panelFrame, 0);

		// Ten clips show the tens and ones digits of entries 15-19, two per entry: idx / 2 picks
		// the entry and 1 - idx % 2 the digit, so a value of 1234 shows as 34.
		for (int idx = 0; idx < 10; ++idx) {
			g.setClip(posX + offsets[idx][0], posY + offsets[idx][1],
				offsets[idx][0x02], offsets[idx][3]);

			g.drawImage(renderer.getImage(0x02, 3),
				posX + offsets[idx][0]
					- digitAt(save[0x0f + idx / 2], 1 - idx % 2)
						* offsets[idx][0x02],
				posY + offsets[idx][1],
				Graphics.LEFT | Graphics.TOP);
		}

		offsets = renderer.getClips(0x02, panelFrame, 0x01);

		g.setClip(posX + offsets[0][0], posY + offsets[0][1],
			offsets[0][0x02], offsets[0][3]);

		// Entry 13 is drawn in a single cell, so it must stay below 10.
		g.drawImage(renderer.getImage(0x02, 3),
			posX + offsets[0][0]
				- save[0x0d] * offsets[0][0x02],
			posY + offsets[0][1],
			Graphics.LEFT | Graphics.TOP);

		offsets = renderer.getClips(0x02, panelFrame, 2);

		// Entry 14 is drawn right-aligned, one cell per digit.
		for (int z = digitCount(save[0x0e]) - 1;
			z >= 0; --z) {
			g.setClip(posX + offsets[0][0] - z * offsets[0][0x02],
				posY + offsets[0][1], offsets[0][0x02], offsets[0][3]);

			g.drawImage(renderer.getImage(0x02, 3),
				posX + offsets[0][0] - z * offsets[0][0x02] - digitAt(save[0x0e], z) * offsets[0][0x02],
				posY + offsets[0][1], Graphics.LEFT | Graphics.TOP);
		}

		if (panelFrame == 0x26) {
			g.setClip(0x00, 0x00, 240,
				320);

			offsets = renderer.getPoints(0x02, panelFrame, 0);

			renderer.drawFrame(g,
					posX + offsets[0][0], posY + offsets[0][1],
					null, 0x02, 0x3a + save[0x0c], 0, 0, 0);

			offsets = renderer.getClips(0x02, panelFrame, 3);

			// Each of the two stage numbers is a single cell, looked up from stageNumbers by the
			// slot's stage index.
			for (int idx = 0; idx < 2; ++idx) {
				g.setClip(posX + offsets[idx][0], posY + offsets[idx][1],
					offsets[idx][0x02], offsets[idx][3]);

				g.drawImage(renderer.getImage(0x02, 3),
					posX + offsets[idx][0]
						- stageNumbers[save[0x0b]][idx]
							* offsets[idx][0x02],
					posY + offsets[idx][1],
					Graphics.LEFT | Graphics.TOP);
			}
		}

		g.setClip(0x00, 0x00, 240,
			320);
	}

	/**
	 * Counts decimal digits by dividing by 10 until the quotient is no longer positive: 0 and 9
	 * give 1, 4500 gives 4, and negative numbers give 1.
	 */
	private static int digitCount(int num) {
		for (int count = 1; ; ++count) {
			if (num / 10 <= 0) {
				return count;
			}

			num /= 10;
		}
	}

	/**
	 * Returns the digit pos places from the right: digitAt(1234, 2) = 1234 / 100 % 10 = 2.
	 */
	private static int digitAt(int num, int pos) {
		int mul = 1;

		for (int idx = 0; idx < pos; ++idx) {
			mul *= 10;
		}

		return num / mul % 10;
	}

	private void captureStats() {
		// Returns early when GameCore.check3() is true. Replaces stats with the array from
		// host.gameplay.saveState(), which must have at least 20 entries, then stamps entries
		// 15-19 with the current year, month (1-12), day, hour and minute.
		if (GameCore.check3()) {
			return;
		}

		stats = host.gameplay.saveState();
		stats[0x13] =
			Calendar.getInstance().get(Calendar.MINUTE);
		stats[0x12] =
			Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		stats[0x11] =
			Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		stats[0x10] =
			Calendar.getInstance().get(Calendar.MONTH) + 1;
		stats[0x0f] =
			Calendar.getInstance().get(Calendar.YEAR);
	}

	private void deleteSave() {
		// Returns early when GameCore.check17() is true. Nulls the selected slot and rewrites all
		// three slots to record (0,0), writing a null slot as an empty string.
		if (GameCore.check17()) {
			return;
		}

		try {
			saves[selectedSlot] = null;

			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bos);

			for (int idx = 0; idx < saves.length; ++idx) {
				dos.writeUTF(joinInts(saves[idx]));
			}

			byte[] data = bos.toByteArray();

			host.records.save(0x00, 0x00, data);

			dos.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void writeSave() {
		try {
			// A cleared game is stored with entry 13 set to 4 and entries 14 and 11 set to 0, and
			// entry 9 is raised to at least difficulty + 1.
			if (gameCleared) {
				stats[0x0d] = 0x04;
				stats[0x0e] = 0x00;
				stats[0x0b] = 0x00;

				if (stats[9] <= stats[12]) {
					stats[9] = stats[12] + 1;
				}
			}

			if (saves[selectedSlot] == null) {
				saves[selectedSlot] = new int[stats.length];
			}

			// Fills the selected slot from stats, then rewrites all three slots to record (0,0).
			// Errors are printed, and the in-memory slot keeps the new data either way.
			System.arraycopy(stats, 0x00,
				saves[selectedSlot], 0x00,
				saves[selectedSlot].length);

			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bos);

			for (int idx = 0; idx < saves.length; ++idx) {
				dos.writeUTF(joinInts(saves[idx]));
			}

			byte[] data = bos.toByteArray();

			host.records.save(0x00, 0x00, data);

			dos.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void saveFlags() {
		try {
			// Writes the flags array as record (1,0).
			host.records.save(0x01, 0x00, flags);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 保存排行信息
	 */
	private void saveScores() {
		// Returns early when GameCore.check3() is true; otherwise writes the ten rows, board 0
		// then board 1, as UTF strings to record (2,0).
		if (GameCore.check3()) {
			return;
		}

		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bos);

			for (int idx = 0; idx < scores.length; ++idx) {
				for (int idx2 = 0;
					idx2 < scores[idx].length; ++idx2) {
					dos.writeUTF(joinInts(scores[idx][idx2]));
				}
			}

			byte[] data = bos.toByteArray();

			host.records.save(0x02, 0x00, data);

			dos.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 读取排行信息
	 */
	private void loadScores() {
		// Keeps the current scores when record (2,0) is absent; otherwise reads the ten rows back
		// in the order saveScores wrote them.
		try {
			byte[] data;

			if ((data =
				host.records.load(
					0x02, 0x00)) == null) {
				return;
			}

			ByteArrayInputStream bais = new ByteArrayInputStream(data);
			DataInputStream dis = new DataInputStream(bais);

			for (int idx = 0; idx < scores.length; ++idx) {
				for (int z = 0;
					z < scores[idx].length; ++z) {
					scores[idx][z] =
						parseInts(dis.readUTF(), scoreLength);
				}
			}

			dis.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static int[] parseInts(String input, int expect) {
		// Splits out expect fields, each ended by '|', as joinInts writes them. Null or empty
		// input gives null. "3|0|12|" with expect 3 gives {3, 0, 12}.
		if (input == null || input.equals("")) {
			return null;
		}

		int[] data = new int[expect];
		int start = 0;

		for (int idx = 0; idx < data.length; ++idx) {
			final int sep = input.indexOf("|", start);
			final String token = input.substring(start, sep);
			start = sep + 1;

			data[idx] = Integer.parseInt(token);
		}

		return data;
	}

	private static String joinInts(int[] data) {
		// Writes each value followed by '|', so {3, 0, 12} becomes "3|0|12|". A null array gives
		// an empty string, which parseInts reads back as null.
		String result = "";

		if (data == null) {
			return result;
		}

		for (int idx = 0; idx < data.length; ++idx) {
			result = new StringBuffer(String.valueOf(result))
				.append(data[idx])
				.append("|")
				.toString();
		}

		return result;
	}
}
