/*
 * Runs a two-tank artillery game on one full-screen canvas: the title, league, settings, help,
 * ranking, about and tank-viewer screens, then turn-based battles of the player's tanks[0] against
 * a computer-driven tanks[1]. The current screen lives in stt, and paint, keyPressed and
 * handleEvent each switch on it; handleEvent also receives the event and key codes that the timers
 * are created with through MyTimerTask. A battle turn runs synchronously: releasing the fire key
 * calls fireShot, then enemyTurn or end_round, and end_round either starts the next round through
 * startGame or shows the result, pacing each animation with repaint, serviceRepaints and slp.
 * Settings and scores live in record 1 of the record store and each owned tank in a later record,
 * which loadData, saveData, saveTank and loadTank read and write by record id.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Random;
import java.util.Timer;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class TankCanvas extends FullCanvas {

	private final String title = "- Gunbound Mobile -";

	private final String dbName = "newDb";

	private final int HEADER_SIZE = 29;
	private final int LINE_SPACE = 20;
	private final int BW_S = 33;
	private final int B_SPACE = 20;
	private final int BOX_W = 13;
	private final int BOX_H = 16;
	private final int AVT_S = 10;

	/**
	 * Negative device codes for the arrow, select, soft and clear keys. keyPressed also matches
	 * the digit keys by their character codes, 49 to 56 for '1' to '8', plus 42 for '*' and 35 for
	 * '#'.
	 */
	private final int KEY_UP = -1;
	private final int KEY_DOWN = -2;
	private final int KEY_LEFT = -3;
	private final int KEY_RIGHT = -4;
	private final int KEY_OK = -5;
	private final int KEY_LEFT_ACTION = -6;
	private final int KEY_RIGHT_ACTION = -7;
	private final int KEY_BACK = -8;

	/**
	 * Indexed by league 0..3 for the league menu, the match banner, the loading screen and the
	 * result screen.
	 */
	private final String[] level = new String[] { "Local", "Internation", "Champion",
			"World war" };
	/**
	 * Indexed by round 0..4; end_round ends the match after round 4, and the win banner names
	 * roundTitle[round + 1] only below that.
	 */
	private final String[] roundTitle = new String[] { "32besar", "16besar", "8besar",
			"Semifinal", "Final" };

	// game states
	private final int room = 1;
	/**
	 * paint, keyPressed and handleEvent switch on literal values, not on these names. Screens by
	 * value: 1 title menu, 3 league menu, 4 battle, 5 tank viewer, 6 ranking, 7 settings, 8 key
	 * help, 10 about, 11 match result, 14 loading, 15 battle menu, 16 pause.
	 */
	private final int GET_PASSWORD = 2;
	private final int CHAT = 3;
	private final int GAME = 4;
	private final int PLAYERS = 5;
	private final int CHAT_PASS_WORD = 6;
	private final int GET_HOST_INFO = 7;
	private final int FINNISH = 8;
	private final int sPlayGame = 9;
	private final int Contitue = 10;
	private final int sHelp = 11;
	private final int sEx = 12;
	private final int sNewTank = 13;
	private final int sh1 = 14;
	private final int sLoading = 15;
	private final int sEsc = 16;
	private final int sPause = 17;

	// Event
	private final int E_CONNECT = -100;
	/**
	 * Event codes start at -100 so they share handleEvent's switch with the key codes without
	 * clashing. E_CHAP ticks every 200 ms for the menu cursor, E_BLINK every 500 ms for the turn
	 * marker, and E_CONNECT cancels timer and clears bWait.
	 */
	private final int E_BLINK = -200;
	private final int E_CHAP = -300;

	// cursor animation frames
	private final int[] cursorFrames = new int[] { 0, 1, 2, 3, 4, 3, 2 };

	/**
	 * Enemy file count per level number 0..19. Levels 4, 9, 14 and 19, round 4 of each league,
	 * have four files; the others have two, which startGame and pickEnemyTank map to the files
	 * ending i0 and i3.
	 */
	private final int[] variantCount = new int[] { 2, 2, 2, 2, 4, 2, 2, 2, 2, 4, 2, 2, 2, 2, 4,
			2, 2, 2, 2, 4 };

	/**
	 * Maps [league][round] to a level number equal to league * 5 + round. It names the enemy file
	 * and weights the score: league 1 round 2 gives level 7, so a win scores 50 + 70 plus the
	 * skill bonus.
	 */
	private final int[][] level_info = new int[][] { { 0, 1, 2, 3, 4 }, { 5, 6, 7, 8, 9 },
			{ 10, 11, 12, 13, 14 }, { 15, 16, 17, 18, 19 } };

	// start position ranges of the tanks for each land
	private final int[][] startRange = new int[][] { { 20, 80, 190, 82 }, { 20, 80, 190, 82 },
			{ 20, 80, 190, 82 }, { 20, 80, 190, 82 }, { 20, 80, 190, 82 },
			{ 100, 45, 145, 45 }, { 65, 10, 215, 10 }, { 20, 80, 190, 82 },
			{ 40, 60, 190, 60 }, { 130, 24, 130, 24 }, { 40, 210, 40, 210 },
			{ 60, 40, 190, 40 } };

	/**
	 * Slot 0 is the player and slot 1 the enemy; much of the code indexes them directly or loops
	 * to the literal 2.
	 */
	private final int TANK_COUNT = 2;

	/**
	 * Current screen; see the value list on the state constants.
	 */
	private int stt;
	/**
	 * Round 0..4 within the league; saved with league and money so Continue restarts the same
	 * round.
	 */
	private int round;
	private int league;
	/**
	 * Whose turn it is, 0 for the player and 1 for the enemy. fireShot, simulateShot and the turn
	 * marker read it, and force_down ends the round only on the player's turn.
	 */
	private int currTank;
	/**
	 * Highlighted menu row; each menu wraps it within its own row count.
	 */
	private int menuSel;
	/**
	 * Slot shown in the tank viewer, 1..tankCount; tankSlot is the one the player uses.
	 */
	private int shownSlot;
	private int cp_step;
	private int sh;
	private int sw;
	// world view offset
	private int vx;
	private int vy;
	// shot position
	private int dtx;
	private int dty;
	// wind
	private int fr;
	private int lastWindTarget;
	private int windTarget;
	private int windHold;
	/**
	 * Score of the current match, raised after each won round, shown as Price on the result screen
	 * and inserted into the ranking when the match ends.
	 */
	private int money;
	/**
	 * Overlay drawn over the battle: 0 none, 1 the match-start banner, 2 to 4 the enemy line
	 * st[stPlay - 1] under its name st[0], 5 the round result. startGame shows 2, end_round shows
	 * 4 after a won round and 3 after a lost one.
	 */
	private int stPlay;
	private int lv_ck;
	private int rank;
	/**
	 * 0 or 1; the turn marker above the active tank is drawn 4 px higher when 1, so each toggle
	 * makes it bob.
	 */
	private int isBlink;
	/**
	 * True while a match is in progress; set when a league starts, cleared when the match ends,
	 * and saved so the Continue entry can resume it.
	 */
	private boolean bContinue;
	/**
	 * Set on opening the battle menu so the help, settings and about screens return there; cleared
	 * on Resume or Back to Menu.
	 */
	private boolean fromBattle;
	/**
	 * False makes the next paint of a menu screen draw everything; once true, paint only redraws
	 * the cursor column.
	 */
	private boolean menuDrawn;
	/**
	 * Set by each blink tick so the next paint only redraws the turn marker; movement, release and
	 * resume paths clear it before repainting so paint draws the full scene.
	 */
	private boolean bBlink;
	/**
	 * Top five match scores, highest first; rankTanks holds the tankCount at the time each score
	 * was made, shown beside it.
	 */
	private int[] rankPts;
	private int[] rankTanks;
	/**
	 * Number of stored tank slots; slot n lives in record n + 1.
	 */
	private int tankCount;
	/**
	 * Slot of the tank the player uses, copied into tanks[0] by loadInfo.
	 */
	private int tankSlot;
	/**
	 * Only read and written with the settings record.
	 */
	private boolean SoundConfig;
	/**
	 * Gates playSound; toggled on the settings screen.
	 */
	private boolean bSound;
	// tank record
	private int tankType;
	private int tankHp;
	private int tankMove;
	private int tankDam;
	private int tankBlast;
	private int tankRec;
	private int tankDoub;
	private byte[][][] field_data;
	// enemy AI
	private int enemy_aimError;
	/**
	 * These enemy_ fields come from the enemy file in startGame; enemyTurn draws its moves, skills
	 * and aim error from them and updates enemy_aimError after each shot.
	 */
	private int enemy_aimErrorMin;
	private int enemy_aimErrorDrop;
	private int enemy_aimErrorPerStep;
	private int enemy_aimErrorPerShift;
	private int enemy_repairOdds;
	private int enemy_doubleOdds;
	private int enemy_moveOdds;
	private int enemy_dMin;
	private int enemy_dMax;
	/**
	 * Steps the enemy walked this turn; added into the aim error, then reset.
	 */
	private int enemy_stepsMoved;
	/**
	 * Player's x at the start of this and of the previous player turn; the distance between them
	 * widens the enemy's aim error. startGame sets both to the same x, so the first shift is 0.
	 */
	private int playerTurnX;
	private int playerLastTurnX;
	/**
	 * Four enemy texts read from the enemy file: st[0] is shown as the enemy's name, st[1] at the
	 * match start, st[2] after the player loses a round and st[3] after the player wins one.
	 */
	private String[] st;
	/**
	 * Short text floated above each tank, indexed like tanks.
	 */
	private String[] floatPt;
	private int textColor;
	/**
	 * Loading progress 0..100 for the loading bar.
	 */
	private int per;
	private String perNow;
	/**
	 * Battle phase flags: charging while the fire key is held, shellFlying during the flight,
	 * exploding from impact until the crater is made. keyPressed refuses battle keys while any is
	 * set.
	 */
	private boolean charging;
	private boolean shellFlying;
	private boolean exploding;
	/**
	 * keyPressed returns at once while either is set. bProc covers the player's shot from the fire
	 * press until fireShot returns in keyReleased, and the whole of end_round.
	 */
	private boolean bWait;
	private boolean bProc;
	/**
	 * Set only when pickEnemyTank stores a tank; reset by startGame.
	 */
	private boolean tankWon;
	private JmFTC midlet;
	private Image cp;
	private Image ex;
	private Image cursor;
	private Image cloud;
	private Image bkg;
	private Image avt;
	/**
	 * repeatTimer repeats a held move, aim or pan key every 100 ms and chargeTimer raises power
	 * every 60 ms; both are cancelled on release. timerBlink is shared by the 200 ms menu cursor
	 * and the 500 ms turn-marker blink, so stopTimer cancels whichever runs.
	 */
	private Timer repeatTimer;
	private Timer timer;
	private Timer timerBlink;
	private Timer chargeTimer;
	private Random rd;
	private TerrainMask mp;
	private Tank[] tanks;
	/**
	 * Volume step 1..5 from the settings screen; setVolume scales it by 20.
	 */
	private int vol;
	private boolean bEm;
	private int last_money;
	/**
	 * Players by index: 0 title music, 1 game-over music played once, 2 music for the final round,
	 * 3 battle music. vc holds their volume controls at the same indexes.
	 */
	private Player[] player;
	private VolumeControl[] vc;
	private boolean firstPaint = true;

	/**
	 * Order matters here. initMusic runs while vol is still 0, so the stored level only takes
	 * effect on the first paint. loadData must come before loadInfo, because loadInfo reads slot
	 * tankSlot.
	 */
	public TankCanvas(JmFTC midlet) {
		initMusic();
		this.midlet = midlet;
		sw = getWidth();
		sh = getHeight();

		repeatTimer = null;
		timer = null;
		timerBlink = null;
		chargeTimer = null;

		vx = 0;
		vy = 0;
		stt = 1;
		resetMenu(0);
		lv_ck = 0;
		stPlay = 0;
		bWait = false;
		bProc = false;
		fromBattle = false;
		menuDrawn = false;
		bBlink = false;
		last_money = 0;

		// The ranking arrays must exist before loadData, which fills them or lets setDefault zero
		// them.
		rankPts = new int[5];
		rankTanks = new int[5];

		floatPt = new String[2];
		for (int i = 0; i < 2; i++) {
			floatPt[i] = new String();
		}
		textColor = 0;
		rd = new Random();

		mp = new TerrainMask();

		// The tanks must exist before loadInfo copies the stored tank into tanks[0].
		tanks = new Tank[TANK_COUNT];

		for (int i = 0; i < TANK_COUNT; i++) {
			tanks[i] = new Tank();
		}
		loadData();
		loadInfo();
		loadImages();

	}

	/**
	 * An exception on any image skips the images after it and the firing tables, which load last;
	 * it is caught here and nothing is reported.
	 */
	private void loadImages() {
		try {
			// Tank.sprites is assigned through the class name, so the one sheet is shared by both
			// tanks.
			Tank.sprites = Image.createImage("/res/tank.png");
			cp = Image.createImage("/res/cp.png");
			ex = Image.createImage("/res/explode.png");
			bkg = Image.createImage("/res/title.png");
			avt = Image.createImage("/res/turndoll.png");
			cursor = Image.createImage("/res/cursor.png");
			cloud = Image.createImage("/res/cloud.png");
			load_field_data();

		} catch (IOException e) {
		}
	}

	// firing power tables used by the enemy
	private void load_field_data() throws IOException {
		// Three tables, one for each enemy launch angle in enemyTurn's fire array, in the same
		// order. Each file holds 20 rows of 58 bytes. A row is one 5 px height step and a byte is
		// one 5 px distance step. Files are stored row by row, so height is the outer loop while
		// the array is indexed [distance][height].
		field_data = new byte[3][58][20];
		for (int k = 0; k < 3; k++) {

			InputStream in = midlet.getClass().getResourceAsStream(
					"/res/fire" + k + ".tbl");
			for (int i = 0; i < 20; i++) {
				for (int j = 0; j < 58; j++) {
					field_data[k][j][i] = (byte) in.read();
				}
			}
			in.close();
		}
	}

	// sound function
	private void initMusic() {

		player = new Player[4];
		vc = new VolumeControl[4];

		try {
			for (int index = 0; index < 4; index++) {
				InputStream stream = null;
				switch (index) {
				case 0:
					stream = getClass().getResourceAsStream("/audio/start.mid");
					break;
				case 1:
					stream = getClass().getResourceAsStream("/audio/gameov.mid");
					break;
				case 2:
					stream = getClass().getResourceAsStream("/audio/final.mid");
					break;
				case 3:
					stream = getClass().getResourceAsStream(
							"/audio/in-game.mid");
					break;
				}
				// Each player is built from its resource stream as MIDI, then realized and
				// prefetched now so a later start only has to begin playback.
				player[index] = Manager.createPlayer(stream, "audio/midi");
				// The game-over music plays once; every other track loops until stopped.
				if (index == 1) {
					player[index].setLoopCount(1);
				} else {
					player[index].setLoopCount(-1);
				}
				player[index].realize();
				player[index].prefetch();
				vc[index] = ((VolumeControl) player[index]
						.getControl("VolumeControl"));
			}

			setVolume(vol);
		} catch (IOException e) {
			Log(e.getMessage());
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (MediaException e) {
			Log(e.getMessage());
		}
	}

	private void playSound(int type) {
		// Does nothing when sound is off. start on a player that releaseMusic has already closed
		// throws IllegalStateException, and this then ends the app.
		if (bSound) {
			Log("playing sound " + type);
			try {
				player[type].start();
			} catch (MediaException e) {
				Log(e.toString());
			} catch (IllegalStateException ex) {
				midlet.notifyDestroyed();
			}
		}
	}

	private void setVolume(int level) {
		for (int i = 0; i < vc.length; i++) {
			// Steps 1..5 become levels 20..100 on the 0..100 volume scale; vol 3 gives 60.
			vc[i].setLevel(level * 20);
		}
	}

	private void stopSounds() {
		try {
			for (int i = 0; i < player.length; i++) {
				// Only started players are stopped. stop pauses a player, so a later start carries
				// on from where it stopped rather than from the beginning.
				if (player[i].getState() == Player.STARTED) {
					player[i].stop();
				}
			}
		} catch (MediaException e) {
			Log(e.getMessage());
		}
	}

	private void releaseMusic() {
		// Players are stopped, then deallocated and closed; every caller exits the app right after
		// this.
		stopSounds();
		for (int i = 0; i < player.length; i++) {
			player[i].deallocate();
			player[i].close();
		}
	}

	// selects a menu entry and starts the cursor animation timer
	private void resetMenu(int index) {
		menuSel = index;
		cp_step = 0;
		// Clearing menuDrawn makes the next paint draw the whole menu, not just the cursor column.
		menuDrawn = false;
		// Reusing a running timer keeps repeated menu changes from stacking tick tasks.
		if (timerBlink == null) {
			timerBlink = new Timer();
			timerBlink.scheduleAtFixedRate(new MyTimerTask(this, E_CHAP), 0, 200);
		}
	}

	private void stopTimer() {
		if (timerBlink != null) {
			// Cancels whichever task timerBlink carries, cursor or blink, and clears the field so
			// resetMenu or a resume can create a new one.
			timerBlink.cancel();
			timerBlink = null;
		}
	}

	/**
	 * cursor.png is a strip of 12 px frames, and the clip shows one. cursorFrames turns steps 0..6
	 * into frames 0,1,2,3,4,3,2 so the animation swings back; step 4 shifts the strip 48 px left.
	 */
	private void drawCursor(Graphics g, int x, int y) {
		g.setClip(x, y, 12, 13);
		g.drawImage(cursor, x - cursorFrames[cp_step] * 12, y, Graphics.TOP | Graphics.LEFT);
	}

	public void paint(Graphics g) {
		// Draws only the current screen. Menu screens draw in full once and then just the cursor;
		// the battle screen has cheap paths for the power bar and the turn marker.
		switch (stt) {
		case 1:
			// Restarts the title music when returning from a screen that stopped it, but not while
			// it is already playing.
			if (player[0].getState() != Player.STARTED) {
				stopSounds();
				playSound(0);
			}
			// Full draw of the title menu. Rows sit 13 px apart from y 40, matching the cursor
			// rows at 37 + menuSel * 13.
			if (!menuDrawn) {
				g.setColor(2181805);
				g.fillRect(0, 0, sw, sh);
				g.drawImage(bkg, (sw - 104) / 2, 2, Graphics.TOP
						| Graphics.LEFT);
				g.setColor(16777215);
				g.setFont(Font.getFont(Font.FACE_PROPORTIONAL,
						Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
				g.drawString(".:: portal.example ::.     ", (sw - 59) / 2,
						sh - 1, Graphics.LEFT | Graphics.BOTTOM);
				g.setClip(0, 0, sw, sh);
				// Each text is drawn twice: first in color 0, then in the second color one pixel
				// up and to the left, so the first pass shows as a shadow. The same two-pass loop
				// appears on every screen.
				for (int i = 0; i < 2; i++) {
					g.setColor(16777215 * i);
					g.drawString("1. Play", sw / 2 - 30 - i, 40 - i,
							Graphics.TOP | Graphics.LEFT);
					g.drawString("2. Continue", sw / 2 - 30 - i, 53 - i,
							Graphics.TOP | Graphics.LEFT);
					g.drawString("3. How to Play", sw / 2 - 30 - i,
							66 - i, Graphics.TOP | Graphics.LEFT);
					g.drawString("4. Setting", sw / 2 - 30 - i, 79 - i,
							Graphics.TOP | Graphics.LEFT);
					g.drawString("5. Highscore", sw / 2 - 30 - i, 91 - i,
							Graphics.TOP | Graphics.LEFT);
					g.drawString("6. About", sw / 2 - 30 - i, 105 - i,
							Graphics.TOP | Graphics.LEFT);
					g.drawString("7. Exit", sw / 2 - 30 - i, 118 - i,
							Graphics.TOP | Graphics.LEFT);
				}
				menuDrawn = true;
			} else {
				g.setColor(2181805);
				// Clears the 12 px cursor column over all seven rows, 91 px, before drawing the
				// cursor on the selected row.
				g.fillRect(sw / 2 - 46, 37, 12, 91);
				drawCursor(g, sw / 2 - 46, 37 + menuSel * 13);
			}

			break;
		case 3:
			if (!menuDrawn) {
				g.setColor(2181805);
				g.fillRect(0, 0, sw, sh);

				for (int i = 0; i < 2; i++) {
					g.setColor(16777215 * i);
					g.drawRect(2 - i, 2 - i, sw - 4, 19);
					g.setFont(Font.getFont(Font.FACE_PROPORTIONAL,
							Font.STYLE_PLAIN, Font.SIZE_LARGE));
					g.drawString("LEVEL", sw / 2 - i, 5 - i,
							Graphics.HCENTER | Graphics.TOP);
					g.setFont(Font.getFont(Font.FACE_PROPORTIONAL,
							Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
					// League rows are 15 px apart from y 30; the cursor column starts 3 px higher
					// at 27 and clears six rows, 90 px.
					for (int j = 0; j < 4; j++) {
						g.drawString((j + 1) + ". " + level[j], sw / 2 - 30
								- i, 30 + j * 15 - i,
								Graphics.TOP | Graphics.LEFT);
					}
					g.drawString("5. Choose Tank", sw / 2 - 30 - i,
							90 - i, Graphics.TOP | Graphics.LEFT);
					g.drawString("6. Back to Menu", sw / 2 - 30 - i,
							105 - i, Graphics.TOP | Graphics.LEFT);
				}
				menuDrawn = true;
			} else {
				g.setColor(2181805);
				g.fillRect(sw / 2 - 46, 27, 12, 90);
				drawCursor(g, sw / 2 - 46, 27 + menuSel * 15);
			}
			break;
		case 4: {
			// power bar while charging
			if (charging) {
				// While the fire key is held, only the power bar is redrawn, then paint returns.
				// The width scales power to the sw - 54 px track: on a 128 px screen, power 50 of
				// 100 fills 37 px.
				g.setColor(16654620);
				g.fillRect(34, sh - 11,
						tanks[0].power * (sw - 34 - 20) / tanks[0].maxPower,
						3);
				return;
			}
			// A blink tick redraws just the marker's 12 by 21 px area in the background color and
			// returns, instead of the whole scene every 500 ms.
			if (bBlink) {
				bBlink = false;
				if (stPlay == 0) {
					// The marker is drawn only while its top stays above the bottom panel.
					if (game_y(tanks[currTank].y) - 13 - 17 < sh - 38) {
						g.setColor(mp.color);
						g.fillRect(game_x(tanks[currTank].x) - 8 + 3,
								game_y(tanks[currTank].y) - 13 - 20
										- 4, 12, 21);
						g.setClip(game_x(tanks[currTank].x) - 8 + 5,
								game_y(tanks[currTank].y) - 13 - 20
										- isBlink * 4, 8, 17);
						// The marker image holds two 8 px frames; shifting it 8 px left puts the
						// second frame in the clip, so the player shows that one and the enemy the
						// first.
						if (currTank == 0) {
							g.drawImage(
									avt,
									game_x(tanks[currTank].x) - 8 + 5
											- 8,
									game_y(tanks[currTank].y) - 13 - 20 - isBlink * 4,
									Graphics.LEFT | Graphics.TOP);
						} else {
							g.drawImage(
									avt,
									game_x(tanks[currTank].x) - 8 + 5,
									game_y(tanks[currTank].y) - 13 - 20 - isBlink * 4,
									Graphics.LEFT | Graphics.TOP);
						}

					}
				}
				break;
			}
			// Full scene: background, two clouds, terrain image, tanks, floating texts, shell,
			// explosion, then either the panel corners alone in flight or the whole panel.
			g.setColor(mp.color);
			g.setClip(0, 0, sw, sh - 20);
			g.fillRect(0, 0, sw, sh - 20);
			// The clouds sit a quarter and three quarters along the 292 px width that correct_view
			// and the shot bounds also use.
			g.drawImage(cloud, game_x(292 / 4), game_y(sh * 3 / 5),
					Graphics.HCENTER | Graphics.VCENTER);
			g.drawImage(cloud, game_x(292 * 3 / 4), game_y(sh * 3 / 5),
					Graphics.HCENTER | Graphics.VCENTER);

			g.drawImage(mp.buffer, game_x(0), game_y(0) - 50,
					Graphics.TOP | Graphics.LEFT);
			if (stPlay == 0) {
				if (game_y(tanks[currTank].y) - 13 - 17 < sh - 38) {
					g.setColor(mp.color);
					g.fillRect(game_x(tanks[currTank].x) - 8 + 3,
							game_y(tanks[currTank].y) - 13 - 20 - 4,
							12, 21);
					g.setClip(game_x(tanks[currTank].x) - 8 + 5,
							game_y(tanks[currTank].y) - 13 - 20
									- isBlink * 4, 8, 17);
					if (currTank == 0) {
						g.drawImage(
								avt,
								game_x(tanks[currTank].x) - 8 + 5 - 8,
								game_y(tanks[currTank].y) - 13 - 20 - isBlink * 4,
								Graphics.LEFT | Graphics.TOP);
					} else {
						g.drawImage(
								avt,
								game_x(tanks[currTank].x) - 8 + 5,
								game_y(tanks[currTank].y) - 13 - 20 - isBlink * 4,
								Graphics.LEFT | Graphics.TOP);
					}
				}

			}

			for (int j = 0; j < 2; j++) {

				// A tank at y 0 is not drawn, and the win checks in keyReleased, enemyTurn and
				// end_round treat y 0 like hp 0.
				if (tanks[j].y != 0) {
					g.setClip(game_x(tanks[j].x) - 8, game_y(tanks[j].y)
							- 13, 18, 18);
					// tank.png is a grid of 18 px cells: column type * 2 + direction, row bmp. Type
					// 1 with direction 0 and bmp 5 reads the cell at (36, 90).
					g.drawImage(Tank.sprites,
							game_x(tanks[j].x) - 8
									+ (tanks[j].type * 2 + tanks[j].direction)
									* -18, game_y(tanks[j].y) - 13
									+ tanks[j].bmp * -18, Graphics.LEFT
									| Graphics.TOP);

				}
			}

			g.setClip(0, 0, sw, sh - 20);
			g.setColor(textColor);
			int i;
			// Floating texts sit 16 px right of each tank and 28 px above its draw point.
			for (i = 0; i < 2; i++) {

				g.drawString(floatPt[i], game_x(tanks[i].x) + 16,
						game_y(tanks[i].y) - 28,
						Graphics.HCENTER | Graphics.TOP);

			}

			// dtx and dty are in tenths of a pixel. fireShot repaints once per flight step, so
			// this 25 ms sleep sets the shell's pace.
			if (shellFlying) {
				g.setColor(3381555);
				g.fillArc(game_x(dtx / 10) - 3, game_y(dty / 10) - 3, 6, 6, 0,
						360);
				slp(25);

			}
			if (exploding) {
				g.drawImage(ex, game_x(dtx / 10) - 12, game_y(dty / 10)
						- 18, Graphics.TOP | Graphics.LEFT);
			}

			// In flight only the two panel corners are redrawn, so the rest of the panel stays as
			// the last full paint left it.
			if (shellFlying) {
				g.setClip(0, sh - 29, 33, 29);
				g.drawImage(cp, 0, sh, Graphics.LEFT | Graphics.BOTTOM);

				g.setClip(sw - 20, sh - 29, 20, 29);
				g.drawImage(cp, sw, sh, Graphics.RIGHT | Graphics.BOTTOM);
			} else {

				// life bars above the tanks
				for (int j = 0; j < 2; j++) {
					g.setColor(0);
					g.drawRect(game_x(tanks[j].x) - 10, game_y(tanks[j].y) - 13
							+ 16, 21, 3);
					g.setColor(1113872);
					// The life bar is 20 px at full hp: hp 125 of 250 fills 10 px.
					g.fillRect(game_x(tanks[j].x) - 9, game_y(tanks[j].y) - 12
							+ 16, tanks[j].hp * 20 / tanks[j].maxHp, 2);

				}

				g.setClip(0, sh - 29, 33, 29);
				g.drawImage(cp, 0, sh, Graphics.LEFT | Graphics.BOTTOM);

				g.setClip(sw - 20, sh - 29, 20, 29);
				g.drawImage(cp, sw, sh, Graphics.RIGHT | Graphics.BOTTOM);
				g.setClip(0, 0, sw, sh);

				g.setColor(16758443);
				g.drawLine(33, sh - 20, sw - 20 - 1, sh - 20);

				g.setColor(14380288);
				g.fillRect(33, sh - 19, sw - 33 - 20, 19);

				// Three black tracks between x 33 and sw - 20, for hp, power and remaining move,
				// each filled below on the same sw - 54 px scale.
				g.setColor(0);
				g.fillRect(33, sh - 18, sw - 33 - 20, 4);
				g.fillRect(33, sh - 12, sw - 33 - 20, 5);
				g.fillRect(33, sh - 5, sw - 33 - 20, 3);

				// angle limits
				g.setColor(10079470);
				// (direction * 2 - 1) is -1 facing left and +1 facing right, which mirrors the gauge to
				// match the tank's facing. Every line adds the ground slope a0, because angles are
				// stored relative to it.
				g.drawLine(
						13,
						sh - 16,
						13
								+ (tanks[0].direction * 2 - 1)
								* 10
								* Geometry.cos(tanks[0].maxAngle + tanks[0].a0)
								/ 1000,
						sh - (16 + 10 * Geometry.sin(tanks[0].maxAngle + tanks[0].a0)
								/ 1000));

				g.drawLine(
						13,
						sh - 16,
						13
								+ (tanks[0].direction * 2 - 1)
								* 10
								* Geometry.cos(tanks[0].minAngle + tanks[0].a0) / 1000,
						sh - (16 + 10 * Geometry.sin(tanks[0].minAngle + tanks[0].a0) / 1000));

				// ground slope
				g.setColor(0);
				g.drawLine(
						13 - (tanks[0].direction * 2 - 1) * 10 * Geometry.cos(tanks[0].a0) / 1000,
						sh - (16 - 10 * Geometry.sin(tanks[0].a0) / 1000),
						13 + (tanks[0].direction * 2 - 1) * 10 * Geometry.cos(tanks[0].a0) / 1000,
						sh - (16 + 10 * Geometry.sin(tanks[0].a0) / 1000));

				// current angle
				g.setColor(16777215);
				g.drawLine(
						13,
						sh - 16,
						13
								+ (tanks[0].direction * 2 - 1)
								* 10
								* Geometry.cos(tanks[0].angle + tanks[0].a0)
								/ 1000,
						sh - (16 + 10 * Geometry.sin(tanks[0].angle + tanks[0].a0)
								/ 1000));

				g.setColor(1113872);
				g.fillRect(34, sh - 17, tanks[0].hp
						* (sw - 34 - 20) / tanks[0].maxHp, 2);

				g.setColor(16654620);
				g.fillRect(34, sh - 11, tanks[0].power
						* (sw - 34 - 20) / tanks[0].maxPower, 3);

				g.setColor(16777215);
				g.fillRect(34, sh - 4, tanks[0].remain
						* (sw - 34 - 20) / tanks[0].maxMove, 1);

				// marker of the last shot power
				g.setColor(16777215);

				// The last power is marked by a 3 px line with a 2 px stem, on the same scale as
				// the power bar.
				g.drawLine(33 + tanks[0].lastPow * (sw - 34 - 20)
						/ tanks[0].maxPower - 1, sh - 12, 33
						+ tanks[0].lastPow * (sw - 34 - 20)
						/ tanks[0].maxPower + 1, sh - 12);

				g.drawLine(33 + tanks[0].lastPow * (sw - 34 - 20)
						/ tanks[0].maxPower, sh - 12, 33
						+ tanks[0].lastPow * (sw - 34 - 20)
						/ tanks[0].maxPower, sh - 11);
				g.setColor(0);
				// A 16 px wind box from x 5 with a center mark at x 13.
				g.fillRect(5, sh - 4, 16, 3);
				g.setColor(13027014);
				g.drawRect(5, sh - 4, 16, 3);
				g.drawLine(13, sh - 3, 13, sh - 2);
				// wind
				g.setColor(14371157);
				// Negative wind grows left from x 13 and positive wind right from x 14, about |fr|
				// px long: fr -5 spans x 8 to 12.
				if (fr < 0) {
					g.drawRect(13 + fr, sh - 3, -fr - 1, 1);
				} else {
					g.drawRect(14, sh - 3, fr - 1, 1);
				}

				// double fire and repair counters
				for (i = 0; i < 6; i++) {
					// Up to six pips each for double fire and repair, in two columns of three: i /
					// 3 picks the column and i % 3 the row, counted from the bottom. Lit pips are
					// uses left and dim ones spent; i 4 lands in the left column, second row from
					// the bottom.
					if (i < tanks[0].maxDouble) {
						if (i < tanks[0].doubleRemain) {
							g.setColor(9615103);
						} else {
							g.setColor(7171413);
						}

						g.fillRect(sw - 20 + 11 + (1 - i / 3) * 4, sh - 29
								+ 8 + (2 - i % 3) * 3, 3, 2);

					}

					if (i < tanks[0].maxRepair) {
						if (i < tanks[0].repairRemain) {
							g.setColor(9615103);
						} else {
							g.setColor(7171413);
						}

						g.fillRect(sw - 20 + 11 + (1 - i / 3) * 4,
								sh - 29 + 19 + (2 - i % 3) * 3, 3, 2);
					}
				}
			}
			g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN,
					Font.SIZE_MEDIUM));
			switch (stPlay) {
			case 1:
				Log("Match Start");

				// Starts the final-round music in round 4 and the battle music otherwise; the
				// state check keeps the track from restarting on each paint while the banner
				// shows.
				if (round == 4) {
					if (player[2].getState() != Player.STARTED) {
						stopSounds();
						playSound(2);
					}
				} else {
					if (player[3].getState() != Player.STARTED) {
						stopSounds();
						playSound(3);
					}
				}

				for (int j = 0; j < 2; j++) {
					g.setColor(11167283 * j);
					g.drawString(level[league], sw / 2 - j, sh / 2 - 40
							- j, Graphics.HCENTER | Graphics.TOP);
					g.drawString(roundTitle[round], sw / 2 - j, sh / 2 - 25
							- j, Graphics.HCENTER | Graphics.TOP);
					g.drawString("BEGIN!", sw / 2 - j, sh / 2 - j,
							Graphics.HCENTER | Graphics.TOP);
				}
				break;
			case 2:
			case 3:
			case 4:
				for (i = 0; i < 2; i++) {
					g.setColor(3368618 * i);
					// A line of ten or more characters is split after its tenth character onto a
					// second row.
					if (st[stPlay - 1].length() < 10) {
						g.drawString("[" + st[0] + "]", 6 - i, 12 - i,
								Graphics.TOP | Graphics.LEFT);
						g.drawString(st[stPlay - 1], 8 - i, 26 - i,
								Graphics.TOP | Graphics.LEFT);
					} else {
						g.drawString("[" + st[0] + "]", 6 - i, 12 - i,
								Graphics.TOP | Graphics.LEFT);
						g.drawString(st[stPlay - 1].substring(0, 10), 8 - i, 26
								- i, Graphics.TOP | Graphics.LEFT);
						g.drawString(st[stPlay - 1].substring(10), 8 - i, 38
								- i, Graphics.TOP | Graphics.LEFT);
					}
				}
				break;
			case 5:
				// stopSounds and playSound run on every paint of the result banner.
				stopSounds();
				playSound(1);
				for (int j = 0; j < 2; j++) {
					g.setColor(11167283 * j);
					if (tanks[0].hp != 0 && tanks[0].y != 0) {
						g.drawString("YOU WIN", sw / 2 - j, sh / 2 - 40
								- j, Graphics.HCENTER | Graphics.TOP);
						if (round != 4) {
							g.drawString("GOT" + roundTitle[round + 1], sw / 2
									- j, sh / 2 - 20 - j, Graphics.HCENTER
									| Graphics.TOP);
						}

						// Same score formula as end_round: league 0 round 0 with two double fires
						// and two repairs left shows 50 + 0 + 8 = 58.
						g.drawString(
								"SCORE :"
										+ (50
												+ level_info[league][round] * 10 + (tanks[0].doubleRemain + tanks[0].repairRemain) * 2),
								sw / 2 - j, sh / 2 - j, Graphics.HCENTER
										| Graphics.TOP);
					} else {
						g.drawString("LOSE", sw / 2 - j, sh / 2 - 40 - j,
								Graphics.HCENTER | Graphics.TOP);
					}
				}

				break;

			}

			break;
		}
		case 5:
			// Tank viewer: shows the fields that loadTank last read, for shownSlot.
			g.setColor(2181805);
			g.fillRect(0, 0, sw, sh);

			for (int i = 0; i < 2; i++) {
				g.setColor(16777215 * i);
				g.drawRect(2 - i, 2 - i, sw - 4, 19);
				g.setFont(Font.getFont(Font.FACE_PROPORTIONAL,
						Font.STYLE_PLAIN, Font.SIZE_LARGE));
				g.drawString("Your Tank", sw / 2 - i, 5 - i,
						Graphics.HCENTER | Graphics.TOP);
				g.setFont(Font.getFont(Font.FACE_PROPORTIONAL,
						Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
				g.setColor(16777062 * i);
				g.drawString("No. " + shownSlot + "/" + tankCount, 9 - i, 25 - i,
						Graphics.TOP | Graphics.LEFT);
				// Marks the slot currently in use, tankSlot.
				if (shownSlot == tankSlot) {
					g.drawString("[PAKAI]", 64 - i, 25 - i, Graphics.TOP | Graphics.LEFT);
				}

				g.setColor(10682367 * i);

				if (tankType == 0) {
					g.drawString("TANK", 37 - i, 42 - i, Graphics.TOP | Graphics.LEFT);
				} else {
					g.drawString("CANNON", 37 - i, 42 - i, Graphics.TOP | Graphics.LEFT);
				}

				g.drawString(Integer.toString(tankHp), 45 - i,
						57 - i, Graphics.TOP | Graphics.LEFT);
				g.drawString(Integer.toString(tankMove), 100 - i, 57 - i,
						Graphics.TOP | Graphics.LEFT);
				g.drawString(Integer.toString(tankDam), 45 - i, 72
						- i, Graphics.TOP | Graphics.LEFT);
				g.drawString(Integer.toString(tankBlast),
						45 - i, 87 - i, Graphics.TOP | Graphics.LEFT);
				g.drawString(Integer.toString(tankRec), 45 - i,
						102 - i, Graphics.TOP | Graphics.LEFT);
				g.drawString(Integer.toString(tankDoub), 100 - i,
						102 - i, Graphics.TOP | Graphics.LEFT);

				g.setColor(16777215 * i);
				g.drawString("Tipe:", 7 - i, 42 - i, Graphics.TOP | Graphics.LEFT);
				g.drawString("HP:", 7 - i, 57 - i, Graphics.TOP | Graphics.LEFT);
				g.drawString("BB:", 73 - i, 57 - i, Graphics.TOP | Graphics.LEFT);
				g.drawString("Power:", 7 - i, 72 - i, Graphics.TOP | Graphics.LEFT);
				g.drawString("Radius:", 7 - i, 87 - i, Graphics.TOP | Graphics.LEFT);

				g.drawString("Skill:", 7 - i, 102 - i, Graphics.TOP | Graphics.LEFT);
				g.drawString("Dual:", 62 - i, 102 - i, Graphics.TOP | Graphics.LEFT);

				g.drawString("<< ", 12, sh - 15 - i, Graphics.TOP | Graphics.LEFT);
				g.drawString("OK/L/R", sw / 2, sh - 15 - i,
						Graphics.HCENTER | Graphics.TOP);
				g.drawString(" >>", sw - 12, sh - 15 - i,
						Graphics.RIGHT | Graphics.TOP);

			}

			break;
		case 6:
			g.setColor(2181805);
			g.fillRect(0, 0, sw, sh);

			for (int i = 0; i < 2; i++) {
				g.setColor(16777215 * i);
				g.drawRect(2 - i, 2 - i, sw - 4, 18);
				g.setFont(Font.getFont(Font.FACE_PROPORTIONAL,
						Font.STYLE_PLAIN, Font.SIZE_LARGE));
				g.drawString("Ranking", sw / 2 - i, 5 - i,
						Graphics.HCENTER | Graphics.TOP);
				g.setFont(Font.getFont(Font.FACE_PROPORTIONAL,
						Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
				for (int j = 0; j < 5; j++) {
					g.drawString("ke-" + (j + 1), sw / 2 - 45 - i,
							27 + j * 16 - i,
							Graphics.TOP | Graphics.LEFT);

					// Each ranking row shows the place, the tank count stored with the score, and
					// the score.
					g.drawString(Integer.toString(rankTanks[j]), sw / 2
							- 10 - i, 27 + j * 16
							- i, Graphics.RIGHT | Graphics.TOP);
					g.drawString(rankPts[j] + " ", sw / 2
									+ 45 - i,
									27 + j * 16
											- i, Graphics.RIGHT | Graphics.TOP);
				}
				g.drawString("1. MENU", 4, sh - 16, Graphics.TOP | Graphics.LEFT);
			}

			break;
		case 7:
			if (!menuDrawn) {
				g.setColor(2181805);
				g.fillRect(0, 0, sw, sh);

				for (int i = 0; i < 2; i++) {
					g.setColor(16777215 * i);
					g.drawRect(2 - i, 2 - i, sw - 4, 19);
					g.setFont(Font.getFont(Font.FACE_PROPORTIONAL,
							Font.STYLE_PLAIN, Font.SIZE_LARGE));
					g.drawString("Setting", sw / 2 - i, 5 - i,
							Graphics.HCENTER | Graphics.TOP);
					g.setFont(Font.getFont(Font.FACE_PROPORTIONAL,
							Font.STYLE_PLAIN, Font.SIZE_MEDIUM));

					g.drawString("1. SOUND", sw / 2 - 35 - i,
							42 - i, Graphics.TOP | Graphics.LEFT);
					g.drawString("2. VOLUME", sw / 2 - 35 - i, 60 - i,
							Graphics.TOP | Graphics.LEFT);

					g.drawString("3. MENU", 4 - i, sh - 16 - i,
							Graphics.TOP | Graphics.LEFT);
				}
				menuDrawn = true;

			} else {
				g.setColor(2181805);
				// Two rows 18 px apart from y 39; the cleared column spans 54 px.
				g.fillRect(sw / 2 - 50, 39, 12, 54);
				drawCursor(g, sw / 2 - 50, 39 + menuSel * 18);
			}

			// sound and volume values
			g.setClip(0, 0, sw, sh);
			g.setColor(2181805);
			// These value boxes are cleared and redrawn on every paint, because changing sound or
			// volume does not reset menuDrawn.
			g.fillRect(sw / 2 + 30, 42, 20, 15);
			g.fillRect(sw / 2 + 29, 60, 22, 15);
			g.fillRect(sw / 2 + 30, 78, 20, 15);

			g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN,
					Font.SIZE_MEDIUM));
			g.setColor(16776960);
			g.drawString("[" + vol + "]", sw / 2 + 29, 60,
					Graphics.TOP | Graphics.LEFT);
			if (bSound) {
				g.setColor(16776960);
				g.drawString("ON", sw / 2 + 30, 42, Graphics.TOP | Graphics.LEFT);
			} else {
				g.setColor(16744448);
				g.drawString("OFF", sw / 2 + 30, 42, Graphics.TOP | Graphics.LEFT);
			}
			break;
		case 8:
			g.setColor(2181805);
			g.fillRect(0, 0, sw, sh);

			for (int i = 0; i < 2; i++) {
				g.setColor(16777215 * i);
				g.drawRect(2 - i, 2 - i, sw - 4, 15);
				g.setFont(Font.getFont(Font.FACE_PROPORTIONAL,
						Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
				g.drawString("GAME KEY", sw / 2 - i, 5 - i,
						Graphics.HCENTER | Graphics.TOP);
			}
			g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN,
					Font.SIZE_SMALL));
			for (int i = 0; i < 2; i++) {
				g.setColor(16777062 * i);
				g.drawString("UP, DOWN : +/- angle", 12 - i, 22 - i,
						Graphics.TOP | Graphics.LEFT);
				g.drawString("LEFT, RIGHT : Move", 12 - i, 35 - i,
						Graphics.TOP | Graphics.LEFT);
				g.drawString("5 : shoot", 12 - i, 48 - i,
						Graphics.TOP | Graphics.LEFT);
				g.drawString("1 : double fire", 12 - i, 59 - i,
						Graphics.TOP | Graphics.LEFT);
				g.drawString("3 : repairs", 12 - i, 72 - i,
						Graphics.TOP | Graphics.LEFT);
				g.drawString("* : menu", 12 - i, 85 - i,
						Graphics.TOP | Graphics.LEFT);
				g.drawString("# : pause", 12 - i, 98 - i,
						Graphics.TOP | Graphics.LEFT);
				g.drawString("2, 4, 6, 8 : See area", 12 - i, 111 - i,
						Graphics.TOP | Graphics.LEFT);

			}

			g.setColor(16777215);
			g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN,
					Font.SIZE_MEDIUM));
			g.drawString("1. MENU", 4, sh - 16, Graphics.TOP | Graphics.LEFT);

			break;
		case 10:
			g.setColor(2181805);
			g.fillRect(0, 0, sw, sh);
			for (int i = 0; i < 2; i++) {
				g.setColor(16777215 * i);
				g.drawRect(2 - i, 2 - i, sw - 4, 19);
				g.setFont(Font.getFont(Font.FACE_PROPORTIONAL,
						Font.STYLE_PLAIN, Font.SIZE_LARGE));
				g.drawString("ABOUT", sw / 2 - i, 5 - i,
						Graphics.HCENTER | Graphics.TOP);
				g.setColor(16777062 * i);
				g.drawString(title, sw / 2 - i, 32 - i + 10,
						Graphics.HCENTER | Graphics.TOP);
				g.setFont(Font.getFont(Font.FACE_PROPORTIONAL,
						Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
				g.drawString("v1.0", sw / 2 - i, 64 - i - 5, Graphics.HCENTER
						| Graphics.TOP);
				g.setColor(16777215 * i);
				g.drawString("Example Games Ltd", sw / 2 - i, 77 - i + 5,
						Graphics.HCENTER | Graphics.TOP);

				g.drawString("EN trans & mod by Sample Modder", sw / 2 - i,
						97 - i, Graphics.HCENTER | Graphics.TOP);

			}

			g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN,
					Font.SIZE_MEDIUM));
			g.drawString("1. MENU", 4, sh - 16, Graphics.TOP | Graphics.LEFT);

			break;
		case 11:
			g.setColor(2181805);
			g.fillRect(0, 0, sw, sh);

			for (int i = 0; i < 2; i++) {
				g.setColor(16777215 * i);
				g.drawRect(2 - i, 2 - i, sw - 4, 18);
				g.setFont(Font.getFont(Font.FACE_PROPORTIONAL,
						Font.STYLE_PLAIN, Font.SIZE_LARGE));
				g.drawString("Hasil", sw / 2 - i, 5 - i, Graphics.HCENTER
						| Graphics.TOP);
				g.setFont(Font.getFont(Font.FACE_PROPORTIONAL,
						Font.STYLE_PLAIN, Font.SIZE_MEDIUM));

				g.setColor(16777215 * i);
				g.drawString(level[league], sw / 2 - i, 30 - i, Graphics.HCENTER
						| Graphics.TOP);

				if (round == 4 && tanks[0].hp != 0 && tanks[0].y != 0) {

					g.drawString("Win!", sw / 2 - i, 47 - i, Graphics.HCENTER
							| Graphics.TOP);
					// tankWon is set only when pickEnemyTank stored a tank this match.
					if (league != 3 && tankWon) {
						g.setColor(16777130 * i);
						g.drawString("WIN TANK" + st[0],
								sw / 2 - i, sh - 40 - i,
								Graphics.HCENTER | Graphics.TOP);
					}
					g.setColor(16777215 * i);
				} else {
					g.drawString(roundTitle[round] + "   FAIL!",
							sw / 2 - i, 47 - i, Graphics.HCENTER
									| Graphics.TOP);
				}

				g.drawString("Price:" + Integer.toString(money), sw / 2
						- i, 67 - i, Graphics.HCENTER | Graphics.TOP);
			}
			// last_money is only written here.
			last_money = money;
			g.drawString("1. MENU", 4, sh - 16, Graphics.TOP | Graphics.LEFT);

			break;

		case 14:
			stopSounds();
			g.setColor(2181805);
			g.fillRect(0, 0, sw, sh);

			for (int i = 0; i < 2; i++) {
				g.setColor(16777215 * i);
				g.setFont(Font.getFont(Font.FACE_PROPORTIONAL,
						Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
				g.drawString(level[league], sw / 2 - i, sh / 2 - 65,
						Graphics.HCENTER | Graphics.TOP);

				g.drawString(roundTitle[round], sw / 2 - i, sh / 2 - 50,
						Graphics.HCENTER | Graphics.TOP);

				g.setColor(16777130 * i);
				g.drawString(st[0], sw / 2 - i, sh / 2 - 30,
						Graphics.HCENTER | Graphics.TOP);

				g.setColor(16777215 * i);
				if (tanks[1].type == 0) {
					g.drawString("JENIS : TANK", sw / 2 - i, sh / 2 - 15,
							Graphics.HCENTER | Graphics.TOP);
				} else {
					g.drawString("JENIS : CANNON", sw / 2 - i, sh / 2 - 15,
							Graphics.HCENTER | Graphics.TOP);
				}

				g.drawString("HP   : " + tanks[1].maxHp, sw / 2
						- i, sh / 2 + 0, Graphics.HCENTER | Graphics.TOP);
				g.drawString("POWER :" + tanks[1].damage, sw / 2
						- i, sh / 2 + 15, Graphics.HCENTER
						| Graphics.TOP);
				// The enemy's movement is shown as enemy_dMax * 4, the same value a won tank
				// stores as its move.
				g.drawString("MOVEMENT:" + enemy_dMax * 4, sw
						/ 2 - i, sh / 2 + 30, Graphics.HCENTER
						| Graphics.TOP);

			}

			// loading bar
			g.drawRect(1, sh - 20, sw - 3, 13);
			g.setColor(16777062);
			// per 66 on a 128 px screen fills 81 px of the 124 px bar.
			g.fillRect(2, sh - 19, per * (sw - 4) / 100, 12);

			break;
		case 15:
			if (!menuDrawn) {
				g.setColor(2181805);
				g.fillRect(0, 0, sw, sh);

				g.setFont(Font.getFont(Font.FACE_PROPORTIONAL,
						Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
				for (int i = 0; i < 2; i++) {
					g.setColor(16777215 * i);
					g.drawString("1. Resume", sw / 2 - 30 - i, sh / 2 - 42
							- i, Graphics.TOP | Graphics.LEFT);
					g.drawString("2. How to Play", sw / 2 - 30 - i, sh / 2
							- 24 - i, Graphics.TOP | Graphics.LEFT);
					g.drawString("3. Setting", sw / 2 - 30 - i, sh / 2 - 6
							- i, Graphics.TOP | Graphics.LEFT);
					g.drawString("4. Back to Menu", sw / 2 - 30 - i,
							sh / 2 + 12 - i, Graphics.TOP | Graphics.LEFT);

					g.drawString("5. Exit", sw / 2 - 30 - i, sh / 2 + 30 - i,
							Graphics.TOP | Graphics.LEFT);
				}

				menuDrawn = true;
			} else {
				g.setColor(2181805);
				// Five rows 18 px apart from sh / 2 - 45, so the cleared column is 90 px.
				g.fillRect(sw / 2 - 50, sh / 2 - 45, 12, 90);
				drawCursor(g, sw / 2 - 50, sh / 2 - 45 + menuSel * 18);
			}
			break;
		case 16:
			// The pause text is drawn over the last battle frame without clearing it.
			g.setColor(10683648);
			g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,
					Font.SIZE_LARGE));
			g.drawString("PAUSE", sw / 2, sh / 2 - 10,
					Graphics.HCENTER | Graphics.TOP);
			break;
		}
		// first paint starts the title music
		if (firstPaint) {
			playSound(0);
			setVolume(vol);
			firstPaint = false;
		}
	}

	public void keyPressed(int i2) {
		// Every key is ignored while the player's shot or a round end is in progress, or while
		// bWait is set.
		if (bWait || bProc) {
			return;
		}
		switch (stt) {
		case 1:
			switch (i2) {
			case KEY_OK:

				// OK acts on the highlighted row; the digit keys 49 to 55 below pick rows 1 to 7
				// directly with the same effects.
				switch (menuSel) {
				case 0:
					stt = 3;
					resetMenu(0);
					break;
				case 1:
					// With no saved match, Continue falls back to the league choice. A saved match
					// resumes with the score it has so far.
					if (!bContinue) {
						stt = 3;
						resetMenu(0);
						break;
					}
					stt = 4;
					startGame();
					break;
				case 2:
					stt = 8;
					stopTimer();
					break;
				case 3:
					stt = 7;
					resetMenu(0);
					break;
				case 4:
					stt = 6;
					stopTimer();
					break;
				case 5:
					stt = 10;
					stopTimer();
					break;
				case 6:
					releaseMusic();
					midlet.notifyDestroyed();
					break;
				}
				break;
			case KEY_DOWN:
				// Seven rows, wrapping 6 to 0 and 0 to 6.
				menuSel++;
				if (menuSel > 6) {
					menuSel = 0;
				}
				break;
			case KEY_UP:
				menuSel--;
				if (menuSel < 0) {
					menuSel = 6;
				}
				break;
			case 49:
				stt = 3;
				resetMenu(0);
				break;
			case 50:
				if (!bContinue) {
					stt = 3;
					resetMenu(0);
					break;
				}
				stt = 4;
				startGame();
				break;
			case 51:
				stt = 8;
				stopTimer();
				break;
			case 52:
				stt = 7;
				resetMenu(0);
				break;
			case 53:
				stt = 6;
				stopTimer();
				break;
			case 54:
				stt = 10;
				stopTimer();
				break;
			case 55:
				releaseMusic();
				midlet.notifyDestroyed();
				break;
			}
			repaint();
			break;
		case 3:

			switch (i2) {
			case KEY_OK:
				switch (menuSel) {
				case 0:
				case 1:
				case 2:
				case 3:
					// Rows 0 to 3 start a new match in that league: score and round reset, the
					// league taken from the row, and bContinue set before startGame saves it.
					money = 0;
					round = 0;
					league = menuSel;
					stt = 4;
					stopSounds();
					bContinue = true;
					startGame();
					break;
				case 4:
					// The viewer always opens on slot 1 and loads it for display; tankSlot does
					// not change until OK.
					stt = 5;
					stopTimer();
					shownSlot = 1;
					loadTank(shownSlot);
					break;
				case 5:
					stt = 1;
					resetMenu(0);
					break;
				}
				break;
			case KEY_DOWN:
				menuSel++;
				if (menuSel > 5) {
					menuSel = 0;
				}
				break;
			case KEY_UP:
				menuSel--;
				if (menuSel < 0) {
					menuSel = 5;
				}
				break;
			case 49:
			case 50:
			case 51:
			case 52:
				// Keys '1' to '4' start a match in leagues 0 to 3 directly, like OK on those rows.
				switch (i2) {
				case 49:
					league = 0;
					break;
				case 50:
					league = 1;
					break;
				case 51:
					league = 2;
					break;
				case 52:
					league = 3;
					break;
				}
				money = 0;
				round = 0;
				stt = 4;
				stopSounds();
				bContinue = true;
				startGame();
				break;
			case 53:
				stt = 5;
				stopTimer();
				shownSlot = 1;
				loadTank(shownSlot);
				break;
			case 54:
				stt = 1;
				resetMenu(0);
				break;
			}
			repaint();
			break;
		case 4:
			// Battle keys act only when no timer runs and no shot is charging, flying or
			// exploding; other presses are logged and dropped.
			if (chargeTimer == null && repeatTimer == null && !charging && !shellFlying
					&& !exploding) {
				switch (i2) {
				case KEY_RIGHT_ACTION:
				case 35:
					stt = 16;
					stopTimer();
					repaint();
					serviceRepaints();
					break;
				case KEY_LEFT_ACTION:
				case 42:
					stt = 15;
					// fromBattle makes Help, Setting and About return to the battle menu instead of
					// the main menu.
					fromBattle = true;
					stopTimer();
					resetMenu(0);
					repaint();
					serviceRepaints();
					break;
				case KEY_OK:
				case 53:

					// bProc blocks other keys until the shot has been fired on release. The view
					// centres on the player and power starts at 0; the charge timer then sends
					// this key code to handleEvent every 60 ms, one power point each, so 100
					// points take about 6 s.
					bProc = true;
					Log("KeyPad disabled!");

					correct_view(tanks[0].x, tanks[0].y);
					repaint();
					serviceRepaints();
					tanks[0].power = 0;

					charging = true;

					chargeTimer = new Timer();
					chargeTimer.scheduleAtFixedRate(new MyTimerTask(this,
							i2), 0, 60);

					break;
				case KEY_RIGHT:
				case KEY_LEFT:
				case KEY_DOWN:
				case KEY_UP:
				case 50:
				case 52:
				case 54:
				case 56:
					if (bProc) {
						break;
					}
					// Repeats this key through handleEvent every 100 ms until keyReleased cancels
					// it.
					repeatTimer = new Timer();
					repeatTimer.scheduleAtFixedRate(new MyTimerTask(this,
							i2), 0, 100);

					break;
				case 49:

					// Only one skill per turn: doubleFire and repaired make the two skills exclude
					// each other.
					if (tanks[0].doubleRemain > 0 && !tanks[0].doubleFire
							&& !tanks[0].repaired) {
						tanks[0].doubleFire = true;
						tanks[0].doubleRemain--;

						textColor = 3355647;
						floatPt[0] = "x2";
						repaint();
						serviceRepaints();
						slp(400);
						floatPt[0] = "";
					}

					break;
				case 51:

					if (tanks[0].repairRemain > 0 && !tanks[0].doubleFire
							&& !tanks[0].repaired) {
						tanks[0].repaired = true;
						tanks[0].repairRemain--;
						// A quarter of maxHp, capped at maxHp: maxHp 250 restores 62.
						tanks[0].hp += tanks[0].maxHp / 4;
						if (tanks[0].hp > tanks[0].maxHp) {
							tanks[0].hp = tanks[0].maxHp;
						}
						// Frame row 6 at hp 0, 5 below a quarter of max, otherwise 0. fireShot
						// and enemyTurn use the same rule.
						if (tanks[0].hp == 0) {
							tanks[0].bmp = 6;
						} else if (tanks[0].hp < tanks[0].maxHp / 4) {
							tanks[0].bmp = 5;
						} else {
							tanks[0].bmp = 0;
						}

						textColor = 3407667;
						floatPt[0] = "+"
								+ Integer.toString(tanks[0].maxHp / 4);
						repaint();
						serviceRepaints();
						slp(400);
						floatPt[0] = "";
					}
					break;

				}
			} else {
				Log("Cuekin..!!");
			}
			break;
		case 5:
			switch (i2) {
			case KEY_BACK:
				stt = 3;
				resetMenu(0);
				break;
			case KEY_RIGHT_ACTION:
			case KEY_RIGHT:
				shownSlot++;
				// Slots wrap between 1 and tankCount.
				if (shownSlot > tankCount) {
					shownSlot = 1;
				}
				loadTank(shownSlot);
				break;
			case KEY_LEFT_ACTION:
			case KEY_LEFT:
				shownSlot--;
				if (shownSlot < 1) {
					shownSlot = tankCount;
				}
				loadTank(shownSlot);
				break;
			case KEY_OK:
			case 53:
				// OK adopts the shown slot, copies it into tanks[0] and saves tankSlot.
				tankSlot = shownSlot;
				loadInfo();
				saveData();

				stt = 3;
				resetMenu(0);
				break;
			}
			repaint();
			break;
		case 6:
			switch (i2) {
			case KEY_LEFT_ACTION:
			case 49:
				stt = 1;
				resetMenu(0);
				repaint();
				break;
			}

			break;
		case 7:
			switch (i2) {
			case KEY_LEFT_ACTION:
			case 51:
				if (fromBattle) {
					stt = 15;
				} else {
					stt = 1;
				}

				// Leaving settings stops music when sound was turned off, applies the volume and
				// saves both.
				if (!bSound) {
					stopSounds();
				}
				setVolume(vol);

				saveData();
				resetMenu(0);
				break;
			case KEY_OK:

				switch (menuSel) {
				case 0:
					// OK toggles sound on row 0 and cycles volume 1..5 on row 1; LEFT and RIGHT
					// change volume within 1..5 without wrapping.
					bSound = !bSound;
					break;
				case 1:
					vol++;
					if (vol > 5) {
						vol = 1;
					}
					break;
				}
				break;
			case KEY_RIGHT:

				if (vol < 5) {
					vol++;
				}
				break;
			case KEY_LEFT:

				if (vol > 1) {
					vol--;
				}
				break;
			case KEY_DOWN:
				menuSel++;
				if (menuSel > 1) {
					menuSel = 0;
				}
				break;
			case KEY_UP:
				menuSel--;
				if (menuSel < 0) {
					menuSel = 1;
				}
				break;
			case 49:
				bSound = !bSound;
				break;
			case 50:
				vol++;
				if (vol > 5) {
					vol = 1;
				}
				break;
			}

			repaint();
			break;
		case 8:
			switch (i2) {
			case KEY_LEFT_ACTION:
			case 49:
				if (fromBattle) {
					stt = 15;
				} else {
					stt = 1;
				}
				resetMenu(0);
				repaint();
				serviceRepaints();
				break;
			}

			break;
		case 9:
			switch (i2) {
			case KEY_RIGHT_ACTION:
			case 50:
				stt = 10;
				repaint();
				serviceRepaints();
				break;
			case KEY_LEFT_ACTION:
			case 49:
				if (fromBattle) {
					stt = 15;
				} else {
					stt = 1;
				}
				resetMenu(0);
				repaint();
				serviceRepaints();
				break;
			}

			break;
		case 10:

			switch (i2) {
			case KEY_LEFT_ACTION:
			case KEY_OK:
			case 49:
				if (fromBattle) {
					stt = 15;
				} else {
					stt = 1;
				}
				resetMenu(0);
				repaint();
				serviceRepaints();
				break;
			}

			break;
		case 11:

			switch (i2) {
			case KEY_LEFT_ACTION:
			case 49:
				stt = 1;
				resetMenu(0);
				repaint();
				serviceRepaints();
				break;
			}

			break;

		case 15:
			switch (i2) {
			case KEY_OK:
				switch (menuSel) {
				case 0:

					fromBattle = false;
					stt = 4;
					stopTimer();
					// Resume replaces the cursor timer with the 500 ms blink timer; bBlink false
					// makes the next paint draw the full scene.
					timerBlink = new Timer();
					timerBlink.scheduleAtFixedRate(new MyTimerTask(
							this, E_BLINK), 0, 500);
					bBlink = false;
					break;
				case 1:
					stt = 8;
					stopTimer();
					break;
				case 2:
					stt = 7;
					resetMenu(0);
					break;
				case 3:
					fromBattle = false;

					stt = 1;
					resetMenu(0);
					break;
				case 4:
					releaseMusic();
					midlet.notifyDestroyed();
					break;
				}
				break;
			case KEY_DOWN:
				menuSel++;
				if (menuSel > 4) {
					menuSel = 0;
				}
				break;
			case KEY_UP:
				menuSel--;
				if (menuSel < 0) {
					menuSel = 4;
				}
				break;
			case 49:

				fromBattle = false;
				stt = 4;
				stopTimer();
				timerBlink = new Timer();
				timerBlink.scheduleAtFixedRate(new MyTimerTask(this,
						E_BLINK), 0, 500);
				bBlink = false;
				break;
			case 50:
				stt = 8;
				stopTimer();
				break;
			case 51:
				stt = 7;
				resetMenu(0);
				break;
			case 52:

				fromBattle = false;

				stt = 1;
				resetMenu(0);
				break;
			case 53:
				releaseMusic();
				midlet.notifyDestroyed();
				break;
			}
			repaint();
			serviceRepaints();
			break;
		case 16:

			// Any key resumes from pause and restarts the blink timer that the pause stopped.
			stt = 4;
			bBlink = false;
			repaint();
			serviceRepaints();
			timerBlink = new Timer();
			timerBlink.scheduleAtFixedRate(
					new MyTimerTask(this, E_BLINK), 0, 500);

			break;
		}
	}

	public void keyReleased(int i2) {
		// Releasing fire plays the whole flight inside fireShot. The enemy turn or the round
		// end then runs in the same call.
		if (chargeTimer != null && stt == 4) {
			switch (i2) {
			case KEY_OK:
			case 53:

				Log("timerFire is on canceling now!");
				chargeTimer.cancel();
				chargeTimer = null;

				charging = false;

				fireShot();

				bProc = false;
				Log("KeyPad enabled!");

				// When both tanks still have hp and stand on the field, the power just used
				// becomes the marker, power resets and the enemy plays its turn; otherwise the
				// round ends.
				if (tanks[0].hp != 0 && tanks[0].y != 0 && tanks[1].hp != 0
						&& tanks[1].y != 0) {
					tanks[0].lastPow = tanks[0].power;
					tanks[0].power = 0;

					enemyTurn();
					break;
				}

				end_round();

				break;
			}
		}
		if (repeatTimer != null && stt == 4) {
			switch (i2) {
			case KEY_RIGHT:
			case KEY_LEFT:
			case KEY_DOWN:
			case KEY_UP:
			case 50:
			case 52:
			case 54:
			case 56:

				Log("repeatTimer is on cenceling now!");
				// Ends the held key's repeats; bBlink false makes the next paint a full redraw.
				repeatTimer.cancel();
				repeatTimer = null;
				bBlink = false;
				repaint();
				serviceRepaints();
				break;
			}
		}
	}

	private void toggleBlink() {
		if (isBlink == 0) {
			isBlink = 1;
		} else {
			isBlink = 0;
		}
	}

	public void handleEvent(int source) {
		// Takes both the event codes and the key codes carried by the timers; the cursor tick
		// repaints only on the menu screens that have a cursor.
		switch (source) {

		case E_CHAP:
			// cursor animation
			switch (stt) {
			case 1:
			case 3:
			case 7:
			case 15:

				cp_step++;
				// cp_step cycles 0..6, the length of cursorFrames.
				if (cp_step > 6) {
					cp_step = 0;
				}
				repaint();
				serviceRepaints();
				return;
			default:
				return;
			}
		case E_BLINK:
			// Blink ticks are skipped while a shell flies or explodes, so they do not cut into the
			// flight frames.
			if (!shellFlying && !exploding) {
				toggleBlink();
				bBlink = true;
				repaint();
			}

			break;
		case E_CONNECT:
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
			bWait = false;
			break;
		case KEY_OK:
		case 53:
			// charge shot power
			if (tanks[0].power < tanks[0].maxPower) {
				// Power stops rising at maxPower; holding fire longer keeps it there.
				tanks[0].power++;
			}
			repaint();
			return;
		case KEY_RIGHT:
			// Each 100 ms tick sets the direction, takes one step, settles the tanks through
			// force_down and recentres the view on the player.
			tanks[0].setDirection(1);
			tanks[0].step(1);
			force_down();
			correct_view(tanks[0].x, tanks[0].y);
			bBlink = false;
			repaint();
			serviceRepaints();
			break;
		case KEY_LEFT:
			tanks[0].setDirection(0);
			tanks[0].step(1);
			force_down();
			correct_view(tanks[0].x, tanks[0].y);
			bBlink = false;
			repaint();
			serviceRepaints();
			break;
		case KEY_DOWN:
			tanks[0].changeAngle(-4);
			repaint();
			break;
		case KEY_UP:
			tanks[0].changeAngle(4);
			repaint();
			break;
		case 50:
			// Keys '2', '4', '6' and '8' pan the view by 12 or 10 units per tick; game_x and
			// game_y double these, so the scene shifts 24 or 20 px. panView stops vy at 0 and vx
			// within the world.
			panView(0, -12);
			repaint();
			break;
		case 52:
			panView(10, 0);
			repaint();
			break;
		case 54:
			panView(-10, 0);
			repaint();
			break;
		case 56:
			panView(0, 12);
			repaint();
			break;
		}
	}

	private void startGame() {
		StringBuffer sb = new StringBuffer();
		// The menu cursor timer stops, and saveData stores round, league and money with bContinue
		// so the Continue entry can restart this round.
		stopTimer();
		saveData();
		// The loading screen shows during the loading steps below.
		stt = 14;
		tankWon = false;
		floatPt[0] = "";
		floatPt[1] = "";
		sb.append("/tanks/l");
		sb.append(level_info[league][round]);
		sb.append("i");
		// Picks a variant through variantCount; level 0 reads l0i0.tnk or l0i3.tnk.
		int nTanks = Geometry.abs(rd.nextInt())
				% variantCount[level_info[league][round]];
		if (variantCount[level_info[league][round]] == 2 && nTanks > 0) {
			nTanks = 3;
		}
		sb.append(nTanks);
		sb.append(".tnk");
		// Enemy file layout: byte 0 type, bytes 1-2 and 3-4 hp and damage low byte first, 5
		// radius, 6 move odds, 7 and 8 the step bounds, 9 to 13 the aim values, 14 and 15 double
		// and repair odds, 16 and 17 double and repair counts, 18 to 20 three more bytes, texts
		// from byte 21.
		byte[] b = getData(sb.toString());
		tanks[1].type = b[0];
		// Bytes 44 and 1 give 44 + 256 = 300 hp.
		tanks[1].maxHp = toUnsigned(b[1]) + (toUnsigned(b[2]) << 8);
		tanks[1].damage = toUnsigned(b[3]) + (toUnsigned(b[4]) << 8);
		tanks[1].radius = toUnsigned(b[5]);
		tanks[1].maxDouble = toUnsigned(b[16]);
		tanks[1].maxRepair = toUnsigned(b[17]);

		tanks[1].bmp = 0;
		tanks[1].maxMove = 65535;
		tanks[1].hp = tanks[1].maxHp;
		tanks[1].repairRemain = tanks[1].maxRepair;
		tanks[1].doubleRemain = tanks[1].maxDouble;
		tanks[1].repaired = false;
		tanks[1].doubleFire = false;

		// enemy behaviour parameters
		enemy_moveOdds = 101 - toUnsigned(b[6]);
		enemy_dMin = toUnsigned(b[7]);
		enemy_dMax = toUnsigned(b[8]);
		enemy_aimError = toUnsigned(b[9]);
		enemy_aimErrorMin = toUnsigned(b[10]);
		enemy_aimErrorDrop = toUnsigned(b[11]);
		enemy_aimErrorPerStep = toUnsigned(b[12]);
		enemy_aimErrorPerShift = toUnsigned(b[13]);
		enemy_doubleOdds = 101 - toUnsigned(b[14]);
		enemy_repairOdds = 101 - toUnsigned(b[15]);

		enemy_stepsMoved = 0;

		// enemy texts, separated by '#'
		ByteArrayInputStream bais = new ByteArrayInputStream(b, 21, 150);
		// Reads characters from byte 21, at most 150 bytes; each '#' closes one of the four texts.
		InputStreamReader dis = new InputStreamReader(bais);
		st = new String[4];
		char c = '\0';
		int index = 0;
		sb.setLength(0);
		while (true) {
			if (index < 4) {
				try {
					c = (char) dis.read();
				} catch (IOException e) {
				}
				if (c == '#') {
					st[index] = sb.toString();

					index++;
					sb.setLength(0);
				} else {
					sb.append(c);
				}
			} else {
				break;
			}
		}

		int lpMa[] = new int[3];
		lpMa[0] = toUnsigned(b[18]);
		lpMa[1] = toUnsigned(b[19]);
		lpMa[2] = toUnsigned(b[20]);

		// per steps 33, 66 and 100 across the loading steps so each paint shows the bar growing;
		// the 1200 ms sleep keeps the enemy card on screen.
		perNow = "texture";
		per = 33;
		repaint();
		serviceRepaints();

		slp(1200);
		sb.setLength(0);
		sb.append("/textures/texture");
		// There are three textures and twelve lands. The land index also picks the startRange row.
		sb.append(Geometry.abs(rd.nextInt()) % 3);
		sb.append(".png");
		try {
			mp.tile = Image.createImage(sb.toString());
		} catch (IOException e) {
		}

		// One land index picks both the land file and its startRange row.
		int land = Geometry.abs(rd.nextInt()) % 12;

		perNow = "land";
		per = 66;
		repaint();
		serviceRepaints();

		sb.setLength(0);
		sb.append("/lands/land");
		sb.append(land);
		sb.append(".dat");
		Log(sb.toString());
		b = getData(sb.toString());

		mp.loadProfile(b);

		// The player's tank is restored in full each round: hp, move, skills, power 0 and angle
		// 45.
		tanks[0].hp = tanks[0].maxHp;
		tanks[0].bmp = 0;
		tanks[0].power = 0;
		tanks[0].lastPow = 0;
		tanks[0].angle = 45;
		tanks[0].remain = tanks[0].maxMove;
		tanks[0].repairRemain = tanks[0].maxRepair;
		tanks[0].doubleRemain = tanks[0].maxDouble;

		tanks[0].repaired = false;
		tanks[0].doubleFire = false;

		// A startRange row holds the minimum x and the range for the left start, then the same for
		// the right start. Land 0 puts one tank in 20..100 and the other in 190..272. A coin picks
		// the player's side; the left tank gets direction 1 and the right one direction 0.
		if (Geometry.abs(rd.nextInt()) % 2 == 0) {
			tanks[0].x = Geometry.abs(rd.nextInt())
					% (startRange[land][1] + 1) + startRange[land][0];
			tanks[0].direction = 1;

			tanks[1].x = Geometry.abs(rd.nextInt())
					% (startRange[land][3] + 1) + startRange[land][2];
			tanks[1].direction = 0;
		} else {
			tanks[1].x = Geometry.abs(rd.nextInt())
					% (startRange[land][1] + 1) + startRange[land][0];
			tanks[1].direction = 1;

			tanks[0].x = Geometry.abs(rd.nextInt())
					% (startRange[land][3] + 1) + startRange[land][2];
			tanks[0].direction = 0;
		}

		tanks[0].y = mp.findSurfaceY(tanks[0].x, 50);
		tanks[0].a0 = mp.slopeAngle(tanks[0].x, tanks[0].y, tanks[0].direction);

		tanks[1].y = mp.findSurfaceY(tanks[1].x, 50);
		tanks[1].a0 = mp.slopeAngle(tanks[1].x, tanks[1].y, tanks[1].direction);

		playerTurnX = tanks[0].x;
		playerLastTurnX = tanks[0].x;

		// Calm wind with target 0 and no hold, so the first go_wind call draws a new target at
		// once.
		windHold = 0;
		windTarget = 0;
		lastWindTarget = 0;
		fr = 0;

		currTank = 0;
		isBlink = 0;
		charging = false;

		shellFlying = false;
		exploding = false;

		per = 100;

		repaint();
		serviceRepaints();

		// Intro: the league and round banner while the view sits on the enemy, then the enemy's
		// opening line st[1], then the view scrolls to the player and the blink timer starts the
		// player's turn.
		stt = 4;
		stPlay = 1;

		correct_view(tanks[1].x, tanks[1].y);
		repaint();
		serviceRepaints();

		slp(800);

		stPlay = 2;

		repaint();
		serviceRepaints();

		slp(800);

		stPlay = 0;

		scrollView(tanks[0].x, tanks[0].y);
		repaint();
		serviceRepaints();
		timerBlink = new Timer();
		timerBlink.scheduleAtFixedRate(new MyTimerTask(this, E_BLINK), 0,
				500);

	}

	private void end_round() {
		// bProc keeps keys out for the whole result sequence, which includes the next round's
		// startGame.
		bProc = true;

		if (repeatTimer != null) {
			repeatTimer.cancel();
			repeatTimer = null;
		}

		if (timerBlink != null) {
			timerBlink.cancel();
			timerBlink = null;
		}

		// Only a surviving player scores: 50 plus ten per level number plus two per unused double
		// fire or repair. Level 7 with three uses left adds 50 + 70 + 6 = 126.
		if (tanks[0].hp != 0 && tanks[0].y != 0) {
			money += 50 + level_info[league][round] * 10 + (tanks[0].doubleRemain + tanks[0].repairRemain) * 2;
		}

		stPlay = 5;
		repaint();
		serviceRepaints();

		slp(3000);
		stPlay = 0;
		// After the result banner the view scrolls to the enemy for its closing line: st[3] after
		// a player win, st[2] after a loss.
		scrollView(tanks[1].x, tanks[1].y);
		if (tanks[0].hp != 0 && tanks[0].y != 0) {
			stPlay = 4;
		} else {
			stPlay = 3;
		}

		repaint();
		serviceRepaints();
		slp(3000);

		// The match ends after the final round or on any loss; otherwise the next round starts
		// from inside this call.
		if (round == 4 || tanks[0].hp == 0 || tanks[0].y == 0) {

			// insert the score into the ranking
			rank = -1;
			// Finds the first place whose score is below money, shifts the places below it down
			// one, dropping the fifth, and writes money with tankCount there. Scores 90, 60, 40,
			// 0, 0 and money 58 give 90, 60, 58, 40, 0; a tie goes below the existing score, and
			// money that beats nothing leaves rank at -1.
			int k = 0;
			while (true) {
				if (k < 5) {
					if (rankPts[k] < money) {
						for (int j = 4; j > k; j--) {
							rankPts[j] = rankPts[j - 1];
							rankTanks[j] = rankTanks[j - 1];
						}
						rankPts[k] = money;
						rankTanks[k] = tankCount;
						rank = k;
						break;
					}
				} else {
					break;
				}
				k++;
			}

			// Only a surviving player earns a tank, and never in league 3.
			if (tanks[0].hp != 0 && tanks[0].y != 0 && league != 3) {
				pickEnemyTank();
			}

			// The match is over, so Continue falls back to the league menu from now on.
			bContinue = false;
			saveData();

			if (repeatTimer != null) {
				repeatTimer.cancel();
				repeatTimer = null;
			}

			if (timerBlink != null) {
				timerBlink.cancel();
				timerBlink = null;
			}

			if (timer != null) {
				timer.cancel();
				timer = null;
			}
			stt = 11;
			repaint();
			serviceRepaints();
		} else {
			round++;
			startGame();
		}

		bProc = false;
	}

	// stores a won tank as a new record
	private void pickEnemyTank() {
		// Nine draws in ten take a random variant of the same level from its file and keep it only
		// if no stored slot matches; the tenth stores the enemy just beaten without checking for
		// duplicates.
		if (Geometry.abs(rd.nextInt()) % 10 > 0) {

			StringBuffer sb = new StringBuffer();
			sb.append("/tanks/l");
			sb.append(level_info[league][round]);
			sb.append("i");
			int nTank = Geometry.abs(rd.nextInt())
					% variantCount[level_info[league][round]];
			if (variantCount[level_info[league][round]] == 2 && nTank > 0) {
				nTank = 3;
			}
			sb.append(nTank);
			sb.append(".tnk");
			byte[] b = getData(sb.toString());
			// A duplicate leaves tankWon false, so the result screen names no prize.
			if (!isNewTank(b)) {
				return;
			}

			// tankRec pairs with maxRepair (repairs) and tankDoub with maxDouble (double fire);
			// loadInfo reads them back the same way. The movement value comes from the enemy just
			// fought.
			tankType = b[0];
			tankHp = toUnsigned(b[1]) + (toUnsigned(b[2]) << 8);
			tankMove = enemy_dMax * 4;
			tankDam = toUnsigned(b[3]) + (toUnsigned(b[4]) << 8);
			tankBlast = toUnsigned(b[5]);
			tankRec = toUnsigned(b[17]);
			tankDoub = toUnsigned(b[16]);
		} else {
			tankType = tanks[1].type;
			tankHp = tanks[1].maxHp;
			tankMove = enemy_dMax * 4;
			tankDam = tanks[1].damage;
			tankBlast = tanks[1].radius;
			tankRec = tanks[1].maxRepair;
			tankDoub = tanks[1].maxDouble;

		}
		// saveTank appends the record and moves tankCount up to the new slot.
		tankWon = true;
		saveTank();
	}

	// false when an equal tank is already stored
	private boolean isNewTank(byte[] b) {
		byte typeHeader = b[0];
		int hp = toUnsigned(b[1]) + (toUnsigned(b[2]) << 8);
		int move = enemy_dMax * 4;
		int damage = toUnsigned(b[3]) + (toUnsigned(b[4]) << 8);
		int blast = toUnsigned(b[5]);
		int rec = toUnsigned(b[17]);
		int doub = toUnsigned(b[16]);
		// Loads every slot 1..tankCount through loadTank, so the tank fields are left holding the
		// last slot read; pickEnemyTank overwrites them afterwards. With no slots the tank counts
		// as new.
		for (int m = 1; m <= tankCount; m++) {
			loadTank(m);
			if (typeHeader == tankType && hp == tankHp && move == tankMove
					&& damage == tankDam && blast == tankBlast
					&& rec == tankRec && doub == tankDoub) {
				return false;
			}
		}
		return true;
	}

	// enemy turn
	private void enemyTurn() {
		// Launch angles measured from level ground; the index also picks the matching firing table
		// in field_data.
		int[] fire = { 45, 60, 30 };
		currTank = 1;
		isBlink = 0;
		// The enemy's move allowance and skill flags reset for its turn.
		tanks[currTank].remain = tanks[currTank].maxMove;
		tanks[currTank].repaired = tanks[currTank].doubleFire = false;

		correct_view(tanks[currTank].x, tanks[currTank].y);
		// Wind changes at every turn change, here and again when the player's turn begins.
		go_wind();
		repaint();
		serviceRepaints();

		// Moves on about one draw in enemy_moveOdds, for 0 to dMax - dMin - 1 steps of 100 ms, in
		// a random direction.
		if (Geometry.abs(rd.nextInt()) % enemy_moveOdds == 1) {
			// dMin 5 and dMax 15 give 0 to 9 steps, drawn 100 ms apart.
			int tickCount = Geometry.abs(rd.nextInt())
					% (enemy_dMax - enemy_dMin);
			int direction = Geometry.abs(rd.nextInt()) % 2;
			enemy_stepsMoved = tickCount;
			tanks[currTank].setDirection(direction);

			for (int i = 0; i < tickCount; i++) {
				tanks[currTank].step(1);
				force_down();
				// An enemy that walks into the void ends the round and takes no shot.
				if (tanks[currTank].y == 0) {
					end_round();
					return;
				}

				repaint();
				serviceRepaints();
				slp(100);
			}
		}

		// The enemy repairs only below half hp, so adding a quarter of maxHp keeps it below three
		// quarters and needs no cap.
		if (tanks[currTank].hp < tanks[currTank].maxHp / 2
				&& Geometry.abs(rd.nextInt()) % enemy_repairOdds == 0
				&& tanks[currTank].repairRemain > 0) {
			// repair
			tanks[currTank].hp += tanks[currTank].maxHp / 4;
			tanks[currTank].repaired = true;
			tanks[currTank].repairRemain--;
			if (tanks[currTank].hp == 0) {
				tanks[currTank].bmp = 6;
			} else {
				if (tanks[currTank].hp < tanks[currTank].maxHp / 4) {
					tanks[currTank].bmp = 5;
				} else {
					tanks[currTank].bmp = 0;
				}
			}

			textColor = 3407667;
			floatPt[currTank] = "+"
					+ Integer.toString(tanks[currTank].maxHp / 4);
			repaint();
			serviceRepaints();
			slp(400);
			floatPt[currTank] = "";
		} else if (Geometry.abs(rd.nextInt()) % enemy_doubleOdds == 1) {
			if (tanks[currTank].doubleRemain > 1) {
				// double shot
				tanks[currTank].doubleFire = true;
				tanks[currTank].doubleRemain--;
				textColor = 3355647;
				floatPt[currTank] = "x2";
				repaint();
				serviceRepaints();
				slp(400);
				floatPt[currTank] = "";
			}

		}

		// Faces the player: direction 0 when the player is to the left.
		if (tanks[currTank].x - tanks[0].x > 0) {
			tanks[currTank].direction = 0;
		} else {
			tanks[currTank].direction = 1;
		}

		// pick the firing angle whose simulated shot lands closest
		int laFi = 0;
		int ad1 = 999;

		// Tries each launch angle with the power its table gives for the gap, simulates the shot
		// and keeps the angle that lands nearest the player.
		for (int i = 0; i < 3; i++) {
			tanks[currTank].angle = fire[i] - tanks[currTank].a0;
			// The table column is the horizontal gap in 5 px steps, at most 57, and the row is 10
			// plus the player's height above the enemy in 5 px steps. Enemy at (200, 60) and
			// player at (100, 70) read column 20, row 12. The row stays within 0..19 only while
			// the enemy is between 49 px below and 54 px above the player.
			tanks[currTank].power = field_data[i][Math.min(Geometry.abs(tanks[currTank].x
					- tanks[0].x) / 5, 57)][-(tanks[currTank].y - tanks[0].y) / 5 + 10];
			int l1 = Geometry.abs(simulateShot());
			if (l1 < ad1) {
				ad1 = l1;
				laFi = i;
			}
		}

		tanks[currTank].angle = fire[laFi] - tanks[currTank].a0;
		// The real shot adds an error of 0 to enemy_aimError - 1 px to the distance before the
		// lookup. A distance past 289 px reads the tables' last distance step.
		tanks[currTank].power = field_data[laFi][Math.min(Geometry.abs(tanks[currTank].x
				- tanks[0].x + Geometry.abs(rd.nextInt()
				% (enemy_aimError * 2 - enemy_aimError)))
				/ 5, 57)][-(tanks[currTank].y - tanks[0].y) / 5 + 10];

		// The real shot runs with currTank 1, so fireShot and force_down act on the enemy's turn.
		fireShot();
		// The error shrinks by enemy_aimErrorDrop each turn, to no less than 1, then grows with the
		// steps the enemy just moved and with the shift in the player's turn-start position, and
		// never drops below enemy_aimErrorMin.
		enemy_aimError = enemy_aimError - enemy_aimErrorDrop;
		if (enemy_aimError < 1) {
			enemy_aimError = 1;
		}

		// Example: error 20, drop 5, 3 steps moved at 1 per step, and a 10 px player shift at 1
		// per pixel give 20 - 5 + 3 + 10 = 28.
		enemy_aimError = enemy_aimError + enemy_aimErrorPerStep * enemy_stepsMoved;
		enemy_aimError = enemy_aimError
				+ enemy_aimErrorPerShift
				* Geometry.abs(playerLastTurnX - playerTurnX);
		if (enemy_aimError < enemy_aimErrorMin) {
			enemy_aimError = enemy_aimErrorMin;
		}
		enemy_stepsMoved = 0;

		repaint();
		serviceRepaints();
		if (tanks[0].hp != 0 && tanks[0].y != 0 && tanks[1].hp != 0
				&& tanks[1].y != 0) {
			currTank = 0;
			// Hands the turn back: the turn-start history shifts, the player's move and skill
			// flags reset, and the wind moves again.
			playerLastTurnX = playerTurnX;
			playerTurnX = tanks[currTank].x;
			tanks[currTank].remain = tanks[currTank].maxMove;
			tanks[currTank].repaired = tanks[currTank].doubleFire = false;
			correct_view(tanks[currTank].x, tanks[currTank].y);
			go_wind();
			repaint();
			serviceRepaints();

		} else {
			end_round();
		}
	}

	// simulates the current shot and returns its distance from the player
	private int simulateShot() {
		// Repeats fireShot's flight model so the enemy's pick matches its real shot. Positions
		// are in tenths of a pixel, starting 8 px ahead of the tank and 16 px up. Step k, from 10
		// upward, adds vx*k/4 + fr to x and vy*k/4 - k*k/2 to y.
		int k = 10;
		// Reads currTank, tanks, fr and the terrain but assigns no field, so it can run once per
		// candidate angle before the real shot.
		int x2 = (tanks[currTank].x + (tanks[currTank].direction == 0 ? -8 : 8)) * 10;
		int y2 = (tanks[currTank].y + 16) * 10;
		int x3 = x2;
		int y3 = y2;
		// vx here is a local that hides the view offset field of the same name, as in fireShot.
		int vx = (tanks[currTank].direction == 0 ? -1 : 1)
				* ((tanks[currTank].power + 24 + (currTank == 0 ? fr : 0))
						* Geometry.cos(tanks[currTank].angle
								+ tanks[currTank].a0) / 2400);
		int vy = (tanks[currTank].power + 24) * Geometry.sin(tanks[currTank].angle
				+ tanks[currTank].a0) / 2000 + 7;

		while (true) {
			x2 = x2 + vx * k / 4 + fr;
			y2 = y2 + vy * k / 4 - 8 * k * k / 16;
			// The loop treats a null entry as the end of the cells between the last and the new
			// position.
			PlotPoint[] pp = Geometry.lineCells(x3 / 10, y3 / 10,
					x2 / 10, y2 / 10);

			for (int i = 0; i < pp.length; i++) {
				if (pp[i] == null)
					break;
				// The first cell that leaves the world, reaches a tank or hits set terrain ends
				// the flight; the result is the player's x minus that cell's x, a signed miss, and
				// enemyTurn compares absolute values.
				if (pp[i].x < 0 || pp[i].y < 1
						|| pp[i].x > 292 - 1) {
					return tanks[0].x - pp[i].x;
				}
				for (int j = 0; j < tanks.length; j++) {
					if (Geometry.abs(pp[i].x - tanks[j].x) < 10
							&& Geometry.abs(pp[i].y - tanks[j].y) < 5) {
						return tanks[0].x - pp[i].x;
					}
				}
				if (mp.isSet(pp[i].x, pp[i].y)) {
					return tanks[0].x - pp[i].x;
				}

			}

			x3 = x2;
			y3 = y2;
			k++;

		}

	}

	private void fireShot() {
		int x1 = 0;
		int y1 = 0;
		// Plays the firing frames 1, 2 and 3 with short pauses, then restores the tank's own
		// frame.
		int curMove = tanks[currTank].bmp;
		tanks[currTank].bmp = 1;
		repaint();
		serviceRepaints();
		slp(100);
		tanks[currTank].bmp = 2;
		repaint();
		serviceRepaints();

		slp(100);
		tanks[currTank].bmp = 3;
		repaint();
		serviceRepaints();
		slp(20);
		tanks[currTank].bmp = curMove;
		int k = 10;

		// Flight state lives in the fields dtx and dty so paint can draw the shell; x2 and y2 hold
		// the previous point.
		dtx = (tanks[currTank].x + (tanks[currTank].direction == 0 ? -8 : 8)) * 10;

		dty = (tanks[currTank].y + 16) * 10;

		int x2 = dtx;
		int y2 = dty;
		int vx = (tanks[currTank].direction == 0 ? -1 : 1)
				* ((tanks[currTank].power + 24)
						* Geometry.cos(tanks[currTank].angle
								+ tanks[currTank].a0) / 2400);
		int vy = (tanks[currTank].power + 24) * Geometry.sin(tanks[currTank].angle
				+ tanks[currTank].a0) / 2000 + 7;
		shellFlying = true;
		// Each pass advances one step, checks every cell passed on the way, repaints with the view
		// following the shell, and on impact applies damage, waits, carves the crater and lets the
		// tanks settle.
		while (shellFlying) {
			dtx = dtx + vx * k / 4 + fr;
			dty = dty + vy * k / 4 - 8 * k * k / 16;
			PlotPoint[] pp = Geometry.lineCells(x2 / 10, y2 / 10,
					dtx / 10, dty / 10);

			for (int i = 0; i < pp.length; i++) {
				if (pp[i] == null)
					break;
				// Leaving the world ends the flight with no explosion and no damage.
				if (pp[i].x < 1 || pp[i].y < 1
						|| pp[i].x > 292 - 1) {
					shellFlying = false;
					exploding = false;
					break;
				}
				for (int j = 0; j < tanks.length; j++) {
					// A cell within 10 px horizontally and 5 px vertically of either tank, the
					// shooter included, counts as a hit.
					if (Geometry.abs(pp[i].x - tanks[j].x) < 10
							&& Geometry.abs(pp[i].y - tanks[j].y) < 5) {
						exploding = true;
						x1 = pp[i].x;
						y1 = pp[i].y;
						shellFlying = false;
						break;
					}
				}
				if (!shellFlying)
					break;
				if (mp.isSet(pp[i].x, pp[i].y)) {
					exploding = true;
					x1 = pp[i].x;
					y1 = pp[i].y;
					shellFlying = false;
					break;
				}
			}
			if (exploding) {
				dtx = x1 * 10;
				dty = y1 * 10;
				// damage falls off with the distance to the impact
				for (int i = 0; i < tanks.length; i++) {
					// Any tank within radius + 9 px horizontally and 6 px vertically of the impact
					// is hurt, the shooter included.
					if (Geometry.abs(tanks[i].x - x1) < tanks[currTank].radius + 9
							&& Geometry.abs(tanks[i].y - y1) < 6) {
						if (Geometry.abs(tanks[i].x - x1) < 10) {
							tanks[i].hp -= tanks[currTank].damage;
							floatPt[i] = "-" + Integer.toString(tanks[currTank].damage);
						} else {
							// Past 10 px the damage falls off linearly to the edge: damage 120 and
							// radius 12 give a 21 px reach, and a tank 15 px away loses 120 * 6 /
							// 21 = 34.
							tanks[i].hp -= tanks[currTank].damage
									* (tanks[currTank].radius + 9 - Geometry.abs(tanks[i].x
											- x1))
									/ (tanks[currTank].radius + 9);
							floatPt[i] = "-" + Integer.toString(tanks[currTank].damage
									* (tanks[currTank].radius + 9 - Geometry.abs(tanks[i].x
											- x1))
									/ (tanks[currTank].radius + 9));
						}
						if (tanks[i].hp < 0) {
							tanks[i].hp = 0;
						}
						// Frame 4 shows the hit; it is replaced after the crater is made.
						tanks[i].bmp = 4;
					}
				}

			}

			x2 = dtx;
			y2 = dty;
			k++;
			correct_view(dtx / 10, dty / 10);
			textColor = 16724787;
			repaint();
			serviceRepaints();
			if (exploding) {
				// The explosion image stays for 1 s. exploding is still true while force_down runs
				// below, so force_down does not end the round here; the caller checks hp and y
				// afterwards.
				slp(1000);

				mp.carveCircle(dtx / 10, dty / 10, 10, 7);

				for (int i = 0; i < tanks.length; i++) {
					if (tanks[i].hp == 0) {
						tanks[i].bmp = 6;
					} else {
						if (tanks[i].hp < tanks[i].maxHp / 4) {
							tanks[i].bmp = 5;
						} else {
							tanks[i].bmp = 0;
						}
					}
					force_down();
					floatPt[i] = "";
				}
				exploding = false;
			}
		}

		// second shot of a double fire
		if (tanks[currTank].doubleFire) {
			// The flag is cleared before the second call, so the same angle and power fire exactly
			// once more.
			tanks[currTank].doubleFire = false;
			correct_view(tanks[currTank].x, tanks[currTank].y);
			repaint();
			serviceRepaints();
			fireShot();
		}

	}

	// lets the tanks fall onto the ground
	private void force_down() {

		// Lowers hanging tanks by one pixel per frame until they rest on the ground; tanks below
		// the surface are lifted at once. A tank that ends at y 0 on the player's move ends the
		// round. After a burst or the enemy's move, the caller ends the round once.
		int maxDist = -999;
		int cur_tank = tanks.length;
		int[] old_y = new int[cur_tank];

		for (int i = 0; i < cur_tank; i++) {

			// old_y holds the y that findSurfaceY returns for each tank, and maxDist the largest
			// drop among them: a tank at y 40 resting at 30 takes 10 frames.
			old_y[i] = mp.findSurfaceY(tanks[i].x, tanks[i].y);
			int k = tanks[i].y - old_y[i];
			if (k > maxDist) {
				maxDist = k;
			}
			if (tanks[i].y < old_y[i]) {
				tanks[i].y = old_y[i];
			}
		}

		// Every frame repaints, but only every third waits for the paint to finish.
		for (int i = 0; i < maxDist; i++) {
			for (int j = 0; j < cur_tank; j++) {
				if (tanks[j].y > old_y[j]) {
					tanks[j].y--;
				}
			}
			repaint();

			if (i % 3 == 0) {
				serviceRepaints();
			}
		}

		for (int i = 0; i < cur_tank; i++) {
			if (tanks[i].y == 0 && !exploding && currTank == 0) {
				end_round();
			}
		}

		for (int i = 0; i < cur_tank; i++) {
			tanks[i].a0 = mp.slopeAngle(tanks[i].x, tanks[i].y,
					tanks[i].direction);
			// slopeFrame from the slope a0: below -30 gives 4, -30..-11 gives 3, -10..9 gives 0,
			// 10..29 gives 1 and 30 or more gives 2.
			if (tanks[i].a0 < -30) {
				tanks[i].slopeFrame = 4;
			} else if (tanks[i].a0 < -10) {
				tanks[i].slopeFrame = 3;
			} else if (tanks[i].a0 < 10) {
				tanks[i].slopeFrame = 0;
			} else if (tanks[i].a0 < 30) {
				tanks[i].slopeFrame = 1;
			} else {
				tanks[i].slopeFrame = 2;
			}
		}

	}

	private int game_x(int x1) {
		// View offsets count 2 px units: vx -20 moves the scene 40 px left, so world x 100 is
		// drawn at 60.
		return vx * 2 + x1;
	}

	private int game_y(int y1) {
		return sh - 20 - (vy * 2 + y1);
	}

	private void correct_view(int p, int k) {
		// Centres the view on a world point, then clamps vx to -((292 - sw) / 2) + 1 .. 0 and vy
		// to at most 0. With sw 128, x 200 gives vx -68, inside the -81 limit, so the point is
		// drawn at 64.
		vx = -((p - sw / 2) / 2);
		vy = -((k - sh / 2) / 2);
		if (vx > 0) {
			vx = 0;
		} else {
			if (vx < -((292 - sw) / 2) + 1) {
				vx = -((292 - sw) / 2) + 1;
			}
		}
		if (vy > 0) {
			vy = 0;
		}
	}

	private void panView(int p, int k) {
		// Shifts the offsets by the given units with the same clamps as correct_view.
		vx = vx + p;
		vy = vy + k;
		if (vx > 0) {
			vx = 0;
		} else {
			if (vx < -((292 - sw) / 2) + 1) {
				vx = -((292 - sw) / 2) + 1;
			}
		}
		if (vy > 0) {
			vy = 0;
		}
	}

	// scrolls the view horizontally towards the given point
	private void scrollView(int p, int k) {
		// Computes the target offsets like correct_view, then slides vx 4 units, 8 px, per 20 ms
		// frame until it reaches or passes the target; vy is left as it was.
		int pl = -((p - sw / 2) / 2);
		int k1 = -((k - sh / 2) / 2);
		if (pl > 0) {
			pl = 0;
		} else {
			if (pl < -((292 - sw) / 2) + 1) {
				pl = -((292 - sw) / 2) + 1;
			}
		}
		if (k1 > 0) {
			k1 = 0;
		}
		int dx;
		if (pl > vx) {
			dx = 1;
		} else {
			dx = -1;
		}
		// From vx 0 to -68 this takes 17 frames; panView's clamp keeps the last step within the
		// world.
		while (dx * pl > dx * vx) {
			panView(4 * dx, 0);
			repaint();
			serviceRepaints();
			slp(20);
		}
	}

	private void slp(int h) {
		try {
			// Blocks the calling thread; the battle animations run inside key and timer callbacks
			// and use these sleeps between repaint and serviceRepaints to pace their frames.
			Thread.sleep(h);
		} catch (InterruptedException e) {
		}
	}

	public static int toUnsigned(byte val) {
		// Maps a signed byte to 0..255: -56 becomes 200.
		if (val < 0) {
			return 256 + val;
		}
		return val;
	}

	/**
	 * Reads the resource into a fixed 1000-byte buffer until it ends; bytes past the data stay 0.
	 */
	private byte[] getData(String path) {
		try {
			InputStream f = midlet.getClass().getResourceAsStream(path);
			// Files longer than 1000 bytes are cut at 1000; the whole buffer is returned however
			// much was read.
			byte[] buffer = new byte[1000];
			int n = 0;
			int r;
			while (n < buffer.length
					&& (r = f.read(buffer, n, buffer.length - n)) > 0) {
				n += r;
			}
			f.close();
			return buffer;
		} catch (IOException ex) {
			return null;
		}

	}

	/**
	 * Runs at each turn change. fr moves 1..3 toward windTarget per call and stops on it.
	 * Once there it holds for windHold more calls (1..3), then a new target in -7..7 is drawn.
	 * lastWindTarget keeps the old target to give the direction: going from 0 toward -5, fr falls.
	 */
	private void go_wind() {

		if (fr == windTarget) {
			if (windHold == 0) {
				lastWindTarget = windTarget;
				windTarget = Geometry.abs(rd.nextInt()) % 15 - 7;
				windHold = Geometry.abs(rd.nextInt()) % 3 + 1;
			} else {
				windHold = windHold - 1;
			}

		} else {
			// A new target is drawn only while fr equals the old one, so comparing the two targets
			// gives the same direction as comparing fr with the new target.
			if (lastWindTarget > windTarget) {
				fr = fr - (Geometry.abs(rd.nextInt()) % 3 + 1);
				if (fr < windTarget) {
					fr = windTarget;
				}

			} else {
				fr = fr + (Geometry.abs(rd.nextInt()) % 3 + 1);
				if (fr > windTarget) {
					fr = windTarget;
				}
			}
		}

	}

	/**
	 * An empty store means a first run, and setDefault creates the records. The read order must
	 * match saveData and setDefault: flag, round, league, money, sound flag, vol, SoundConfig,
	 * tankCount, tankSlot, five tank/score pairs, bEm, 68 bytes in all.
	 */
	private void loadData() {
		try {
			RecordStore rsDB = RecordStore.openRecordStore(dbName, true);

			if (rsDB.getNumRecords() == 0) {
				rsDB.closeRecordStore();
				setDefault();
				return;
			}
			// Record 1 holds the settings; tank records follow it.
			ByteArrayInputStream bais = new ByteArrayInputStream(rsDB.getRecord(1));
			DataInputStream dis = new DataInputStream(bais);

			bContinue = dis.readBoolean();
			round = dis.readInt();
			league = dis.readInt();
			money = dis.readInt();
			bSound = dis.readBoolean();
			vol = dis.readInt();

			SoundConfig = dis.readBoolean();
			tankCount = dis.readInt();
			tankSlot = dis.readInt();

			for (int i = 0; i < 5; i++) {
				this.rankTanks[i] = dis.readInt();
				this.rankPts[i] = dis.readInt();
			}
			bEm = dis.readBoolean();

			rsDB.closeRecordStore();
		} catch (RecordStoreException e) {

			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	public void saveData() {
		try {
			// Overwrites record 1 in the layout loadData reads; setDefault creates that record on
			// the first run. Store errors are caught and ignored.
			RecordStore rsDB = RecordStore.openRecordStore(dbName, true);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);

			dos.writeBoolean(bContinue);
			dos.writeInt(round);
			dos.writeInt(league);
			dos.writeInt(money);
			dos.writeBoolean(bSound);
			dos.writeInt(vol);

			dos.writeBoolean(SoundConfig);
			dos.writeInt(tankCount);
			dos.writeInt(tankSlot);

			for (int i = 0; i < 5; i++) {
				dos.writeInt(this.rankTanks[i]);
				dos.writeInt(this.rankPts[i]);
			}
			dos.writeBoolean(bEm);
			rsDB.setRecord(1, baos.toByteArray(), 0, baos.size());
			rsDB.closeRecordStore();
		} catch (RecordStoreException e) {

		} catch (IOException e) {

		}
	}

	// appends the current tank record
	private void saveTank() {
		try {
			RecordStore rsDB = RecordStore.openRecordStore(dbName, true);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);

			// Seven ints, 28 bytes, in the order loadTank reads them.
			dos.writeInt(tankType);
			dos.writeInt(tankHp);
			dos.writeInt(tankMove);
			dos.writeInt(tankDam);
			dos.writeInt(tankBlast);
			dos.writeInt(tankRec);
			dos.writeInt(tankDoub);

			// addRecord returns the new record id; tank slot n is record n + 1, so the id minus 1
			// is the new slot and becomes tankCount.
			tankCount = rsDB.addRecord(baos.toByteArray(), 0, baos.size()) - 1;
			rsDB.closeRecordStore();
		} catch (RecordStoreException e) {
		} catch (IOException e) {
		}
	}

	private void loadTank(int i) {

		try {
			RecordStore rsDB = RecordStore.openRecordStore(dbName, true);

			// Slot i is read from record i + 1; on a store error the fields keep their previous
			// values.
			ByteArrayInputStream bais = new ByteArrayInputStream(rsDB
					.getRecord(i + 1));
			DataInputStream dis = new DataInputStream(bais);
			tankType = dis.readInt();
			tankHp = dis.readInt();
			tankMove = dis.readInt();
			tankDam = dis.readInt();
			tankBlast = dis.readInt();
			tankRec = dis.readInt();
			tankDoub = dis.readInt();
			rsDB.closeRecordStore();
		} catch (RecordStoreException e) {
		} catch (IOException e) {
		}
	}

	// applies the selected tank to the player
	private void loadInfo() {
		loadTank(tankSlot);
		tanks[0].type = tankType;
		// Type 0 aims between 20 and 70 with up to 100 power; any other type aims between 10 and
		// 80 with up to 80.
		if (tankType == 0) {
			tanks[0].maxAngle = 70;
			tanks[0].minAngle = 20;
			tanks[0].maxPower = 100;
		} else {
			tanks[0].maxAngle = 80;
			tanks[0].minAngle = 10;
			tanks[0].maxPower = 80;
		}
		tanks[0].maxHp = tankHp;
		tanks[0].maxMove = tankMove;
		tanks[0].damage = tankDam;
		tanks[0].radius = tankBlast;
		tanks[0].maxRepair = tankRec;
		tanks[0].maxDouble = tankDoub;
		tanks[0].hp = tankHp;

		tanks[0].remain = tankMove;
		tanks[0].power = 0;
		tanks[0].bmp = 0;
	}

	/**
	 * First run only. The settings record is added before saveTank so it gets id 1 and the
	 * default tank gets id 2, slot 1. saveData then stores the tankCount of 1 that saveTank set.
	 */
	private void setDefault() {
		league = 0;
		round = 0;
		money = 0;
		bContinue = false;
		bSound = true;
		vol = 3;
		SoundConfig = true;
		tankCount = 0;
		tankSlot = 1;
		bEm = false;
		for (int i = 0; i < 5; i++) {
			this.rankTanks[i] = 0;
			this.rankPts[i] = 0;
		}
		try {
			RecordStore rsDB = RecordStore.openRecordStore(dbName, true);

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);

			dos.writeBoolean(bContinue);
			dos.writeInt(round);
			dos.writeInt(league);
			dos.writeInt(money);
			dos.writeBoolean(bSound);
			dos.writeInt(vol);

			dos.writeBoolean(SoundConfig);
			dos.writeInt(tankCount);
			dos.writeInt(tankSlot);

			for (int i = 0; i < 5; i++) {
				dos.writeInt(this.rankTanks[i]);
				dos.writeInt(this.rankPts[i]);
			}
			dos.writeBoolean(bEm);

			rsDB.addRecord(baos.toByteArray(), 0, baos.size());

			rsDB.closeRecordStore();

		} catch (RecordStoreException e) {
		} catch (IOException e) {
		}

		// default tank values
		tankType = 1;
		// Type 1 shows as CANNON in the tank viewer.
		tankHp = 250;
		tankMove = 60;
		tankDam = 120;
		tankBlast = 12;
		tankRec = 2;
		tankDoub = 2;

		saveTank();
		saveData();

	}

	private void Log(String sLog) {
		// Prints to standard output with a [DEBUG] prefix.
		System.out.print("[DEBUG] ");
		System.out.println(sLog);
	}

}
