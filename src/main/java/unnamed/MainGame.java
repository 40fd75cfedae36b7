/*
 * Serves as the game's central canvas: it builds every scene, switches between them through
 * setGameState, and draws each frame from a fixed order of precedence. That order is pause screen,
 * loading bar, full-screen narration, cover image, then the current scene with overlays for dialog
 * text, options, choices, credits, queued messages, flash and transitions. update routes input in
 * a matching order: a pending purchase result, pause, loading, narration skip, battle fade, modal
 * overlays, then controlState and the current scene. Both paths read and change many static fields
 * of Game, such as dialog, credit and message state. startAction hands the display to ActionScreen
 * and sets lock; a later update reads ActionScreen.result, applies the outcome for that action and
 * clears lock.
 */
package unnamed;

import cat.platform.j2me.MainLet;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Only one instance is expected, because the constructor publishes itself in the static instance
 * field.
 */
public final class MainGame
	extends GameCanvasBase {

	/**
	 * Set by the constructor before any scene is built, so static code and the code those scenes
	 * run can reach the canvas.
	 */
	public static MainGame instance;
	
	public LevelScene storyScreen;
	public MainMenuScreen2 saveSystem;
	public MapView worldMap;
	public MainMenuScreen mainMenuState;
	public BattleScene battleState;
	public ControlState controlState;
	public SaveManager saveManager;
	public GameScene cutscene;
	private MusicPlayer musicPlayer;

	/**
	 * Holds the main menu, battle and cutscene scenes in that order.
	 */
	public Vector stateList = new Vector(); 

	/**
	 * These tables and the product codes below are only handed, unchanged, to
	 * ActionScreen.configure in the constructor.
	 */
	private int[] costTable = new int[] { 40, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20 };
	private String[] promoTexts = new String[] {
			"你已经做出了伟大的决策，立即开启三国枭雄之旅，把江山和美人尽揽自己的怀抱。只需信息费4元。客服电话:010-00000000",
			"是否因为等级太低而不能进行筋脉修炼和换高级装备？是否因为战斗力不高不爽？只要轻轻按下确认键即可瞬间连升五级，保证您的战斗力直线提升。只需信息费2元。客服电话:010-00000000",
			"一分钱难倒英雄汉，想要瞬间腰缠万贯不再遥远，立即拥有四万钱（另附赠一万），总五万金钱，用金钱能直线提升你的战斗力。客服电话:010-00000000", 
			"只有你这样的英雄才配得上神兵和美女，拥有此神兵，征战沙场、一统江山尽在掌握。神兵将会大幅度提升您的战斗力。只需信息费2元。客服电话:010-00000000", 
			"觉醒后力量是不是很强大，想要一直拥有如同战神般强大的力量吗？立即让您的攻击力翻倍。只需信息费2元。客服电话:010-00000000", 
			"应该属于您的骄傲才开始，英雄怎么能倒下，赶快回到属于您的战场，纵横天下，一统江山吧，只需消耗五万金钱即可原地满血复活。只需信息费2元。客服电话:010-00000000" };
	private String productCodeA = "41";
	private String productCodeB = "01";
	private String[] productCodes = new String[] { "03", "02", "01", "05", "04", "06" };

	/**
	 * Options use buttonRegions 0 to 2 as the three choice boxes; labelRegions[0] is the origin of
	 * the dialog text and labelRegions[1] the speaker label box, both relative to the screen
	 * center.
	 */
	public static Hotspot[] buttonRegions;
	public static Hotspot[] labelRegions;
	public static String labelText;

	/**
	 * Starts as an EmptyScene so the first setGameState has a non-null scene to record as
	 * previousState.
	 */
	public Scene currentState = new EmptyScene();
	public Scene previousState;

	/**
	 * Wipe edges: wipeX and wipeY are the covered extent from the left and top, posX and posY the
	 * edges beyond which the right and bottom are covered; the target fields are where drawWipe
	 * moves them one pixel per call.
	 */
	public int wipeTargetX;
	public int wipeTargetY;
	public int targetX = Game.screenWidth;
	public int targetY = Game.screenHeight;
	public int wipeX;
	public int wipeY;
	public int posX = Game.screenWidth;
	public int posY = Game.screenHeight;

	/**
	 * Shake state: shakeDuration counts the frames left, amplitude swings in steps of 8 and
	 * becomes the vertical offset, and offsetX is only recomputed for shakeType 1.
	 */
	public static int shakeDuration;
	public static byte shakeType;
	private int amplitude;
	private int offsetX;
	private boolean growing = true;
	private boolean alternate = true;

	/**
	 * While positive, each frame fills the screen with colorA on even counts and colorB on odd
	 * counts.
	 */
	public static int flashDuration;

	public static int colorA;

	public static int colorB;

	/**
	 * The loading screen shows while loadPercent is below 100, adding 10 per frame until it
	 * reaches loadTarget; from 0 with target 100 that takes ten frames.
	 */
	public static int loadPercent = 100;

	public static int loadTarget;

	/**
	 * Cycles 0, 1, 2 to pick the growing dot string in animTexts.
	 */
	private int labelIndex = 0;

	private String[] animTexts = {
			"\u3002", "\u3002 \u3002", "\u3002 \u3002 \u3002" 
	};

	/**
	 * Frames left to show coverImage; -1 or 0 means no cover.
	 */
	private int coverFrames = -1;
	private Image coverImage;
	private boolean narrating;
	public static Animation bglittlehero;

	/**
	 * Tile grid for transition 3; in each Rect, width and height hold the tile's per-frame
	 * velocity, not its size.
	 */
	private Rect[][] zoomEffect2;
	private Image img;
	/**
	 * Edge length in pixels of each falling tile.
	 */
	private int ZOOMTEXT = 24;
	private boolean isZooming;
	/**
	 * Transition kind chosen by setGameState and read by drawTransition.
	 */
	private int state;
	/**
	 * Credits move up by scrollSpeed pixels once every frameDelay frames.
	 */
	private int scrollSpeed = 1;
	private int frameCounter;
	private int frameDelay = 2;
	public Animation credits;
	private int counter = 0;
	/**
	 * creditIndex is the first line of Game.creditLines on the current dialog page; fontSize, as
	 * used by the dialog code, is the number of lines per page.
	 */
	private int creditIndex;
	private static int fontSize = 2;
	/**
	 * Count of characters revealed so far on the current page; drawTextLines increases it by one
	 * each frame.
	 */
	public static int textIndex;
	private static int marginLeft = 5;
	public static int textLeft = 25;
	public static int creditsCenterX = Game.screenWidth - 50;
	private static int creditsRightBound = GameConfig.fontHeight * 3
			+ (MainGame.marginLeft << 1);
	private static int fullWidth = Game.screenWidth;
	private static int marginRight = GameConfig.fontHeight * MainGame.fontSize
			+ (MainGame.marginLeft << 1);
	private static int marginTop = 0;
	public static int creditsX = Game.screenHeight - MainGame.marginRight;
	private Event gameCanvas;
	private boolean isPause;
	public int currentLabel = -1;
	public String[] dialogLines;
	/**
	 * fadeColor is the RGB of the narration line being faded in, raised by fadeStep each frame.
	 */
	private int[] fadeColor = { 0, 0, 0 };
	private int[] fadeStep = { 20, 20, 20 };
	public static String loadText = "";
	private ActionScreen actionScreen;
	/**
	 * Action waiting for an ActionScreen result, or -1 when no purchase is pending.
	 */
	private int startAction = -1;
	/**
	 * True from startAction until update has handled the ActionScreen result.
	 */
	public static boolean lock = false;

	/**
	 * Builds the scenes, each given this canvas, registers battle and control state with the save
	 * manager, and opens the main menu with its resources loaded, no transition and no music.
	 */
	public MainGame() {
		int[][] zoomRects = {
				{ 0, Game.screenHeight - 40, 80, Game.screenHeight },
				{ Game.screenWidth - 80, Game.screenHeight - 40 ,Game.screenWidth, Game.screenHeight},
				{ 0, Game.offsetY - 20, 80, Game.offsetY + 20 },
				{ Game.screenWidth - 80, Game.offsetY - 20, Game.screenWidth, Game.offsetY + 20 }
		};
		int[] viewportRect = { 0, 0, Game.screenWidth, Game.screenWidth };
		MainGame.instance = this;
		// Created only for its constructor's effect; the object is not kept.
		new TextDrawer();
		worldMap = new MapView(this);
		mainMenuState = new MainMenuScreen(this);
		saveSystem = new MainMenuScreen2(this);
		battleState = new BattleScene(this);
		saveManager = new SaveManager(this);
		cutscene = new GameScene(this);
		controlState = new ControlState(this);
		
		stateList.addElement(mainMenuState);
		stateList.addElement(battleState);
		stateList.addElement(cutscene);
		saveManager.savables.addElement(battleState);
		saveManager.savables.addElement(controlState);
		// releaseOld is false because the scene being left is the initial EmptyScene.
		setGameState(mainMenuState, -1, false, true, false);
		controlState.setCommands(new CommandDispatcher(this));
		ActionScreen.configure(productCodeA, productCodeB, productCodes,
				promoTexts, costTable);
	}

	public final void renderFrame(Graphics g) {
		g.setFont(GameConfig.font);
		g.setColor(0x000000);
		g.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
		// Pause overrides everything else; the prompt is centered with anchor 65, HCENTER plus
		// BASELINE.
		if (isPause) {
			g.setColor(0);
			g.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
			g.setColor(0xFFFFFF);
			g.drawString("按任意键继续", Game.screenWidth >> 1, Game.screenHeight >> 1, 65);

			return;
		}
		// Animations are created on the first loading frame and released once loadPercent reaches
		// exactly 100, which the steps of 10 hit when counting up from a multiple of 10 toward a
		// target of 100.
		if (loadPercent < 100) {
			if (Game.loadingAnim == null) {
				Game.loadingAnim = new Animation("/UI_15");
				Game.lvbuAnim = new Animation("/lvbu");
				Game.loadingHotspots = Game.loadingAnim.getFrame(0).hotspots;
			}
			// When loadPercent has caught up with a target below 100, nothing is drawn beyond the
			// black fill until the target is raised.
			if (loadPercent < loadTarget) {
				loadPercent += 10;
				Game.loadingAnim.advance(0, -1);
				Game.loadingAnim.draw(g, Game.offsetX, Game.offsetY);
				g.setColor(0xffffff);
				Draw.drawText(g, "资源加载中,请耐心等待 " + animTexts[labelIndex], Game.loadingHotspots[1].x
						+ (Game.screenWidth >> 1)
						+ (Game.loadingHotspots[1].width >> 1),
						Game.loadingHotspots[1].y + (Game.screenHeight >> 1), 17);

				labelIndex++;
				if (labelIndex > 2) {
					labelIndex = 0;
				}
				Game.lvbuAnim.advance(4, -1);
				Game.lvbuAnim.draw(g, Game.offsetX, Game.offsetY);
				if (loadPercent == 100) {
					loadTarget = 0;
					if (Game.loadingAnim != null) {
						Game.loadingAnim.release();
						Game.loadingAnim = null;
						Game.lvbuAnim.release();
						Game.lvbuAnim = null;
					}
				}
			}
			return;
		}
		// Trace from amplitude 0: it drops to -8, so growing turns false and alternate flips; the
		// next frame adds 8 back to 0, where type 1 turns growing true again, while other types
		// need one more frame to reach 8.
		if (shakeDuration > 0) {

			shakeDuration--;
			if (growing) {
				amplitude -= 8;
				if (amplitude < 0) {
					growing = false;
					alternate = !alternate;
				}
			} else {
				amplitude += 8;
				if (shakeType == 1) {
					if (amplitude >= 0) {
						growing = true;
					}
				} else if (amplitude > 0) {
					growing = true;
				}
			}
			// Only type 1 also moves horizontally, with the direction picked by the alternate and
			// growing flags.
			if (shakeType == 1) {
				if (alternate) {
					offsetX = growing ? amplitude : -amplitude;
				} else {
					offsetX = growing ? -amplitude : amplitude;
				}
			}
			g.translate(offsetX, amplitude);
		}
		// Narration owns the screen; once every line is shown, 16 more frames pass before it ends,
		// and dialogMode 10 then replaces the current scene with a new LevelScene, releasing the
		// old one.
		if (narrating) {
			if (Game.dialogMode > 0) {

				drawCenteredLines(g, dialogLines, dialogLines.length);
				if (Game.dialogLine >= dialogLines.length) {
					if (++Game.dialogTimer > 15) {
						if (Game.dialogMode == 10) {
							storyScreen = new LevelScene(this);
							setGameState(storyScreen, -1, true, false, false);
						}
						dialogLines = null;
						Game.dialogTimer = 0;
						Game.dialogLine = 0;
						narrating = false;
						Game.dialogMode = 0;
					}
				}
				g.setColor(0xffffff);
				// Skip hint in the bottom-right corner (anchor 40, RIGHT plus BOTTOM).
				g.drawString("跳过", Game.screenWidth,
						Game.screenHeight, 40);

			}
			return;
		}
		// Counts coverFrames down to zero, then drops the image.
		if (coverFrames > 0) {
			coverFrames--;
			g.drawImage(null, -(coverImage.getWidth() / 2),
					-(coverImage.getHeight() / 2), 0);
			if (coverFrames <= 0) {
				coverImage = null;
			}
			return;
		}

		// The battle scene gets drawWipe twice a frame, so its wipe edges move two pixels per
		// frame.
		currentState.render(g);
		if (currentState instanceof BattleScene) {
			drawWipe(g);
			drawWipe(g);
		}
		if (Game.showDialogBox) {
			if (bglittlehero != null) {
				bglittlehero.update();
				bglittlehero.draw(g, Game.screenWidth >> 1, Game.screenHeight >> 1);
			}
			// Speaker indices 34 to 39 get no name label; for the others the label is centered in
			// labelRegions[1] and outlined by four copies shifted one pixel in color 0xFF before
			// the white copy on top.
			if (Game.speakerIndex < 34 || Game.speakerIndex > 39) {
				g.setColor(0xFF);
				g.drawString(labelText, labelRegions[1].x + labelRegions[1].width / 2 - GameConfig.font.stringWidth(labelText) / 2
						+ Game.screenWidth / 2 - 1,
						labelRegions[1].y + Game.screenHeight / 2, 0);
				g.drawString(labelText, labelRegions[1].x + labelRegions[1].width / 2 - GameConfig.font.stringWidth(labelText) / 2
						+ Game.screenWidth / 2 + 1,
						labelRegions[1].y + Game.screenHeight / 2, 0);
				g.drawString(labelText, labelRegions[1].x + labelRegions[1].width / 2 - GameConfig.font.stringWidth(labelText) / 2
						+ Game.screenWidth / 2,
						labelRegions[1].y + Game.screenHeight / 2 - 1, 0);
				g.drawString(labelText, labelRegions[1].x + labelRegions[1].width / 2 - GameConfig.font.stringWidth(labelText) / 2
						+ Game.screenWidth / 2,
						labelRegions[1].y + Game.screenHeight / 2 + 1, 0);
				g.setColor(0xFFFFFF);
				g.drawString(labelText, labelRegions[1].x + labelRegions[1].width / 2 - GameConfig.font.stringWidth(labelText) / 2
						+ Game.screenWidth / 2,
						labelRegions[1].y + Game.screenHeight / 2, 0);
			}
			// drawTextLines places the first line at labelRegions[0] and returns each later line
			// to textLeft.
			drawTextLines(g, textLeft);
		} else if (Game.showOptions) {
			if (bglittlehero != null) {
				bglittlehero.advance(0, 1);
				bglittlehero.draw(g, Game.screenWidth >> 1, Game.screenHeight >> 1);
			}
			// The three option texts are centered in their button regions with anchor 65.
			g.setColor(Colors.values[0]);
			Draw.drawText(g, Game.optionA, buttonRegions[0].x+Game.offsetX+buttonRegions[0].width/2,buttonRegions[0].y+Game.offsetY+buttonRegions[0].height/2,65);
			Draw.drawText(g, Game.optionB, buttonRegions[1].x+Game.offsetX+buttonRegions[1].width/2,buttonRegions[1].y+Game.offsetY+buttonRegions[1].height/2,65);
			Draw.drawText(g, Game.optionC, buttonRegions[2].x+Game.offsetX+buttonRegions[2].width/2,buttonRegions[2].y+Game.offsetY+buttonRegions[2].height/2,65);
		} else if (Game.showChoices) {
			drawMenuList(g);
		} else if (Game.showCredits) {
			drawCredits(g);
		}
		if (currentState instanceof BattleScene) {
			for (int i = 0; i < Game.renderables.size(); i++) {
				Renderable animation;
				(animation = (Renderable) Game.renderables
						.elementAt(i)).draw(g, 0, 0);
			}
		}
		// With no message showing, the next queued one is taken; a showing message is replaced
		// once displayTime milliseconds have passed since its startTime.
		if (!Game.messageActive) {
			if (Game.messageQueue.size() > 0) {
				nextMessage();
			}
		} else {
			MessageBox message = Game.currentMessage;
			if (System.currentTimeMillis() - message.startTime > message.displayTime) {
				nextMessage();
			} else {
				Game.currentMessage.draw(g);
			}
		}

		if (flashDuration > 0) {
			if (flashDuration % 2 == 0) {
				g.setColor(colorA);
			} else {
				g.setColor(colorB);
			}
			g.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
			flashDuration--;
		}
		// Drawn last so the transition covers the scene and every overlay.
		if (isZooming) {
			drawTransition(g);
		}
	}

	/**
	 * Puts every wipe edge and target back at the uncovered state: right and bottom edges at the
	 * screen size, left and top at zero.
	 */
	public final void resetTransitions() {
		targetX = (posX = Game.screenWidth);
		targetY = (posY = Game.screenHeight);
		wipeY = 0;
		wipeX = 0;
		wipeTargetY = 0;
		wipeTargetX = 0;
	}

	/**
	 * Each call moves every edge one pixel toward its target and then fills up to four black bars:
	 * top, bottom, and left and right between them. With wipeTargetY 20 from 0, the top bar is 20
	 * pixels tall after 20 calls.
	 */
	private void drawWipe(Graphics g) {
		if (wipeX < wipeTargetX) {
			wipeX++;
		} else if (wipeX > wipeTargetX) {
			wipeX--;
		}
		if (posX > targetX) {
			posX--;
		} else if (posX < targetX) {
			posX++;
		}
		if (wipeY < wipeTargetY) {
			wipeY++;
		} else if (wipeY > wipeTargetY) {
			wipeY--;
		}
		if (posY > targetY) {
			posY--;
		} else if (posY < targetY) {
			posY++;
		}
		g.setColor(0x000000);
		if (wipeY > 0) {
			g.fillRect(0, 0, Game.screenWidth, wipeY);
		}
		if (Game.screenHeight - posY > 0) {
			g.fillRect(0, posY, Game.screenWidth,
					Game.screenHeight - posY);
		}
		if (posY - wipeY > 0) {
			g.fillRect(0, wipeY, wipeX, posY - wipeY);
		}
		if ((posY - wipeY > 0)
				&& (Game.screenWidth - posX > 0)) {
			g.fillRect(posX, wipeY, Game.screenWidth - posX, posY
					- wipeY);
		}
	}

	/**
	 * Takes the head of the queue as the current message; an empty queue clears the current
	 * message and the active flag.
	 */
	public static void nextMessage() {
		if (Game.messageQueue.size() != 0) {
			Game.messageActive = true;
			Game.currentMessage = (MessageBox) Game.messageQueue
					.elementAt(0);
			Game.messageQueue
					.removeElement(Game.currentMessage);
		} else {
			Game.messageActive = false;
			Game.currentMessage = null;
		}
	}

	/**
	 * The count of repaints is fixed at the start, one for each remaining 10 percent; each paint
	 * runs renderFrame, which advances loadPercent. From 30 to 100 that is seven repaints, with a
	 * 1 ms sleep between them.
	 */
	public final void waitForLoad() {
		for (int i = loadPercent; i < loadTarget; i += 10) {
			battleState.canvas.repaintAll();

			try {
				Thread.sleep(1L);
			} catch (InterruptedException e) {
				ExceptionLogger.logException(e);
			}
		}
	}

	/**
	 * transition picks the transition (0 squares, 1 closing arcs, 3 falling tiles, 100 opening
	 * arcs, -1 none); releaseOld calls release() on the scene being left, loadNew calls
	 * loadResources() on the new one, and playMusic restarts the music.
	 */
	public final void setGameState(Scene state,
			int transition, boolean releaseOld, boolean loadNew, boolean playMusic) {

		if (GameConfig.debug) {
			System.out.print("====SimpleGame.setGameState from"
					+ currentState + " ");
		}

		// previousState must be taken before currentState is replaced, because releaseOld acts
		// on the old scene.
		previousState = currentState;
		currentState = state;

		if (GameConfig.debug) {
			System.out.println("====to " + (currentState));
		}

		if (releaseOld) {
			if (GameConfig.debug) {
				System.out
						.println("====" + previousState + " clear");
			}

			previousState.release();
		}
		try {
			// Blocks the calling thread for 300 ms on every scene change.
			Thread.sleep(300L);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// Entering the main menu also drops the three cached cover images.
		if (currentState.equals(mainMenuState)) {
			Game.clearCover();
			Game.clearBattleCover();
			Game.clearMapCover();
			if (GameConfig.debug)
				System.out.println("cover claer");

		}

		if (loadNew) {
			if (GameConfig.debug) {
				System.out.println("====" + currentState + " init");
			}

			currentState.loadResources();
		}
		// Start values: squares begin 40 pixels wide and shrink, closing arcs begin at 72 degrees,
		// opening arcs at 0, and falling tiles take a snapshot in initZoom.
		if (transition != -1) {
			this.state = transition;
			switch (transition) {
			case 0:
				scaleY = 40;

				break;
			case 1:
				arcRange = 72;
				break;
			case 3:
				initZoom();
				break;
			case 100:
				arcRange = 0;
				break;
			default:
				break;
			}
			isZooming = true;
		} else {
			isZooming = false;
		}
		if (playMusic && Game.soundOn) {
			restartMusic();
		}
		// Keys pressed before the switch are discarded so they do not act on the new scene.
		Game.clearKeys();
	}

	public final void setStoryActive(boolean b) {
		narrating = b;
	}

	public final void stopMusic() {
		if (musicPlayer != null) {
			musicPlayer.stop();
			musicPlayer.close();
			musicPlayer = null;
		}
	}

	/**
	 * Keeps an existing player; only creates one, without playing it, when none exists.
	 */
	public final void startMusic() {
		if (musicPlayer == null) {
			musicPlayer = MusicPlayer.create(this,
					currentState);
		}
	}

	/**
	 * Picks the track for the current scene, closes any old player and creates a new one, which
	 * plays right away unless the game is paused.
	 */
	public final void restartMusic() {
		MusicPlayer.trackFor(this, currentState);
		if (musicPlayer != null) {
			musicPlayer.stop();
			musicPlayer.close();
			musicPlayer = null;
		}
		if ((musicPlayer == null)
				|| (!MusicPlayer.lastResult.equals(MusicPlayer.currentTrack))) {
			musicPlayer = MusicPlayer.create(this,
					currentState);
			if (musicPlayer != null) {
				if (!isPause) {
					musicPlayer.play();
					System.out.println("play");
				}
			}
		}
	}

	/**
	 * Stops without closing, so the player object stays available.
	 */
	public final void pauseMusic() {
		if (musicPlayer != null) {
			musicPlayer.stop();
		}
	}

	// splits a snapshot of the current frame into tiles that fall off the screen
	private void initZoom() {
		// The grid size is the screen size divided by 24, so a 240 pixel wide screen gives 10
		// columns.
		zoomEffect2 = new Rect[Game.screenWidth / ZOOMTEXT][Game.screenHeight
				/ ZOOMTEXT];
		for (int i = 0; i < zoomEffect2.length; i++) {
			for (int j = 0; j < (zoomEffect2[i]).length; j++) {
				zoomEffect2[i][j] = new Rect();
				zoomEffect2[i][j].x = ZOOMTEXT * i;
				zoomEffect2[i][j].y = ZOOMTEXT * j;
				// Each tile gets a random drift in x and y, stored in the width and height fields.
				zoomEffect2[i][j].width = Utils.random() % 10 - 5;
				zoomEffect2[i][j].height = Utils.random() % 10 - 5;
			}
		}

		img = Image.createImage(Game.screenWidth, Game.screenHeight);
		// Draws a full frame of the current scene into an offscreen image, which the tiles then
		// show piece by piece.
		renderFrame(img.getGraphics());

	}

	private void drawTransition(Graphics g) {
		switch (state) {
		case 0:
			// Each 40 pixel cell holds a black square of side scaleY, centered with inset (40 -
			// scaleY) >> 1; at scaleY 20 the inset is 10, and the squares vanish after 20 frames.
			if (scaleY > 0) {
				scaleY -= 2;
			} else {
				isZooming = false;
			}
			g.setColor(0x000000);
			for (int x = 0; x < Game.screenWidth / 40 + 1; x++) {
				for (int y = 0; y < Game.screenHeight / 40 + 1; y++) {
					g.fillRect(x * 40 + (40 - scaleY >> 1),
							y * 40 + (40 - scaleY >> 1), scaleY, scaleY);
				}
			}
			return;
		case 1: {
			if (arcRange > 0) {
				arcRange -= 3;
			} else {
				isZooming = false;
			}
			g.setColor(0x000000);
			// The 640 pixel circle is centered on the screen; shrinking arcRange by 3 keeps each
			// sector's end at 162 + i * 72 degrees, so the five 72-degree sectors close over 24
			// frames.
			int arcX = Game.screenWidth - 640 >> 1;
			int arcY = Game.screenHeight - 640 >> 1;
			for (int i = 0; i < 5; i++) {
				g.fillArc(arcX, arcY, 640, 640, 162 - arcRange + i * 72, arcRange);
			}
			return;
		}
		case 3: {
			int maxDistFromTop = Integer.MAX_VALUE;
			for (int i = 0; i < zoomEffect2.length; i++) {
				for (int j = 0; j < (zoomEffect2[i]).length; j++) {
					Rect r = zoomEffect2[i][j];
					// Each tile is clipped to its current position and the snapshot is drawn so
					// the tile shows its original piece of the frame.
					g.setClip(r.x, r.y, ZOOMTEXT, ZOOMTEXT);
					g.drawImage(img, zoomEffect2[i][j].x - ZOOMTEXT * i,
							zoomEffect2[i][j].y - ZOOMTEXT * j, 20);
					r.x = r.x + r.width;
					r.y = r.y + r.height;
					// Adding 1 to the vertical velocity every frame makes the tiles accelerate
					// downward.
					r.height = r.height + 1;
					maxDistFromTop = Math.min(r.y, maxDistFromTop);
				}
			}
			// Ends once even the highest tile is below the screen, and drops the snapshot and
			// every tile.
			if (maxDistFromTop > Game.screenHeight) {
				isZooming = false;
				img = null;
				for (int i = 0; i < zoomEffect2.length; i++) {
					for (int j = 0; j < (zoomEffect2[i]).length; j++) {
						zoomEffect2[i][j] = null;
					}
				}
			}
			break;
		}
		// Five sectors start at 90 + i * 72 degrees and widen by 3 degrees a frame until they
		// reach 72 and cover the circle.
		case 100: {
			if (arcRange < 72) {
				arcRange += 3;
			} else {
				isZooming = false;
			}
			g.setColor(0x000000);
			int arcX = Game.screenWidth - 640 >> 1;
			int arcY = Game.screenHeight - 640 >> 1;
			for (int i = 0; i < 5; i++) {
				g.fillArc(arcX, arcY, 640, 640, 90 + i * 72, arcRange);
			}
			return;
		}
		default:
			break;
		}
	}

	private void drawMenuList(Graphics g) {
		// totalHeight includes one extra line so that the question and answer block is centered
		// vertically.
		int totalHeight = (Game.creditLines.length + Game.choiceAnswers.length + 1)
				* GameConfig.fontHeight;

		// The question lines are drawn as a single dialog page by setting the page size to their
		// count, then the page size is set back to 3.
		fontSize = Game.creditLines.length;
		drawTextLines(g, (Game.screenWidth >> 3) + textLeft);
		fontSize = 3;
		for (int i = 0; i < Game.choiceAnswers.length; i++) {
			// The answer whose index equals the value of variable varNames[5] is drawn in red as
			// the current selection.
			if (GameCommands.getVariable(VarNameTable.varNames[5]).getValue() == i) {
				g.setColor(0xFF0000);
			} else {
				g.setColor(0xFFFFFF);
			}
			Draw.drawText(g, Game.choiceAnswers[i], Game.screenWidth >> 2, (Game.screenHeight
					- totalHeight >> 1)
					+ (GameConfig.fontHeight / 2)
					+ (Game.creditLines.length + i)
					* GameConfig.fontHeight, 20);
		}
	}

	private void drawCredits(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
		g.setColor(0xffffff);
		// Only lines whose top lies inside the screen are drawn.
		for (int i = 0; i < Game.creditLines.length; i++) {
			if (Game.creditsY
					+ i * g.getFont().getHeight() > 0
					&& Game.creditsY + i * g.getFont().getHeight() < Game.screenHeight) {
				Draw.drawText(g, Game.creditLines[i],
						Game.creditsLeft, Game.creditsY + i
								* g.getFont().getHeight(), 20);
			}
		}
		if (credits != null) {
			credits.advance(0, -1);
			credits.draw(g, Game.screenWidth >> 1, Game.screenHeight >> 1);
		}
		// With frameDelay 2 the credits scroll scrollSpeed pixels every second frame; any
		// non-confirm key raises the speed to 2 until the credits end.
		frameCounter = (frameCounter + 1) % frameDelay;
		if (frameCounter == 0) {
			Game.creditsY -= scrollSpeed;
		}
		// Credits end once the bottom of the last line has scrolled above the top of the screen.
		if (Game.creditsY + (Game.creditLines.length) * g.getFont().getHeight()  < 0) {
			finishCredits();
		}
		g.setColor(0xffffff);
		Draw.drawText(g, "跳过", Game.screenWidth,

		Game.screenHeight, 40);

	}

	/**
	 * Ends the credits overlay, restores the normal scroll speed and releases the credits
	 * animation.
	 */
	private void finishCredits() {
		Game.showCredits = false;
		scrollSpeed = 1;
		if (credits != null) {
			credits.release();
			credits = null;
		}
	}

	private int scaleY;
	private int arcRange;



	public final void pauseGame() {
		if (Game.soundOn)
			pauseMusic();
		isPause = true;
	}



	public final void update() {
		readKeys();

		// While ActionScreen.result is -1 the purchase is still open, and update returns without
		// touching any scene.
		if (startAction != -1) {
			switch (ActionScreen.result) {
			case -1:
				return;
			// Results 0, 1, 3 and 4 grant nothing: action 0 goes on to the qimazhandou1 map,
			// action 3 returns to battle, and action 5 goes back to the main menu after resetting
			// BattleScene.state.
			case 0:
			case 1:
			case 3:
			case 4:
				switch (startAction) {
				case 0:
					Game.purchaseEnabled =false;

					showDialog("qimazhandou1", 17, 13, 3);
					break;
				case 3:
					setGameState(battleState , -1, false, false, true);

					break;

				case 5:
					BattleScene.state = 0;
					setGameState(mainMenuState, -1, true, true, true);

					break;
				default:
					break;
				}
				break;
			// result codes that grant the purchased item
			case 2:
			case 5:
				switch (startAction) {
				case 0:
					Game.purchaseEnabled =true;

					Game.points += 4;
					Game.refreshStatus();

					showDialog("qimazhandou3", 17, 13, 3);
					break;
				case 1:
					// Five levels, capped at 99: level 96 becomes 101 and is cut back to 99; stats
					// are then recomputed and restored.
					Game.hero.level += 5;
					if (Game.hero.level >= 99) {
						Game.hero.level = 99;
					}
					Game.hero.recalcStats();
					Game.hero.restoreStatus();

					Game.points += 2;
					Game.refreshStatus();
					// On a special map only a warning is queued; elsewhere locks are released and
					// a save message is shown.
					if(saveSystem.isSpecialMap())
						GameCommands.addMessage("当前地图无法存档,请及时保存游戏", true);
					else {
					GameCommands.addMessage("保存成功", true);
					GameCommands.releaseLocks(this, 2);
					}
					GameCommands.addMessage("连升五级!", true);
					
					break;
				case 2:
					// Gold is capped at 9999999.
					Game.gold+=50000;
					if(Game.gold>=9999999)
						Game.gold=9999999;
					Game.points += 2;
					if(saveSystem.isSpecialMap())
						GameCommands.addMessage("当前地图无法存档,请及时保存游戏", true);
					else {
					GameCommands.addMessage("保存成功", true);
					GameCommands.releaseLocks(this, 2);
					}
					Game.refreshStatus();
					GameCommands.addMessage("获得5万金币", true);
					break;
				case 3:
					// Hides the actor with id Game.recruitId, puts Game.equipId in slot 0, and
					// returns the old item to inventory at its index plus 6 after removing its
					// stats.
					Sprite currentItem = battleState.map.actorList
							.findById(Game.recruitId);
					((Actor) currentItem).visible = false;
					Board.swapEquipment(0, Inventory.equipped[0],
							Game.equipId);
					if (Inventory.equipped[0] != -1) {
						MainMenuScreen2.removeEquipStats(Inventory.equipped[0]);

						Inventory.counts[Inventory.equipped[0] + 6]++;
					}
					Inventory.equipped[0]=(Game.equipId);
					MainMenuScreen2.applyEquipStats(Inventory.equipped[0]);
					// Weapons from id 40 on have a durability entry at id - 40; the marker -101 is
					// replaced by 300 the first time the weapon is equipped.
					if (Inventory.equipped[0] >= 40&&Game.weaponDurability[Inventory.equipped[0]-40] == -101) {
						Game.weaponDurability[Inventory.equipped[0]-40] = 300;
						GameCommands.addMessage("装备特殊武器成功,攻击力大幅度增强。", true);
					}
					// Recruit ids 40 to 43 each set flags 0 to 3.
					if (Game.recruitId == 40)
						Game.flags[0] = true;
					else if (Game.recruitId == 41)

						Game.flags[1] = true;
					else if (Game.recruitId == 42)
						Game.flags[2] = true;
					else if (Game.recruitId == 43)

						Game.flags[3] = true;
					Game.points += 2;
					if(saveSystem.isSpecialMap())
						GameCommands.addMessage("当前地图无法存档,请及时保存游戏", true);
					else {
					GameCommands.addMessage("保存成功", true);
					GameCommands.releaseLocks(this, 2);
					}
					Game.refreshStatus();
					GameCommands.addMessage("已获得神兵", true);

					setGameState(battleState, -1, false, false, false);

					break;
				case 4:
					Game.permanentAwaken=true;
					GameCommands.addMessage("永久觉醒!", true);
					if(saveSystem.isSpecialMap())
						GameCommands.addMessage("当前地图无法存档,请及时保存游戏", true);
					else {
					GameCommands.addMessage("保存成功", true);
					GameCommands.releaseLocks(this, 2);
					}
					Game.points += 2;
					Game.refreshStatus();
					break;
				case 5:
					// Sets invincibility, clears the dead state and refills HP and MP before
					// returning to battle.
					Game.invincible = true;
					Game.hero.dead=false;
					// Action 16 revives the hero in place with full HP and MP, as the gold revive on
					// the death screen does.
					Game.hero.setAction((byte) 16);
					Game.hero.health = Game.hero.fullHp();
					Game.hero.mp = Game.hero.fullMp();

					BattleScene.state = 0;

					Game.points += 2;
					if(saveSystem.isSpecialMap())
						GameCommands.addMessage("当前地图无法存档,请及时保存游戏", true);
					else {
					GameCommands.addMessage("保存成功", true);
					GameCommands.releaseLocks(this, 2);
					}
					Game.refreshStatus();
					GameCommands.addMessage("原地复活", true);
					setGameState(battleState, -1, false, false, false);
					break;
				default:
					break;
				}
				break;
			default:
				break;
			}

			// Any result other than -1 closes the purchase, including codes that no case handles.
			lock = false;
			startAction = -1;
			actionScreen = null;
			return;
		}
		if (isPause) {
			// The key that resumes is used up, so it does not also act on the scene.
			if (Game.isAnyKeyPressed()) {
				resumeGame();
				Game.clearKeys();
			}
			return;
		}
		// Input is ignored while the loading bar is still advancing.
		if (loadPercent < loadTarget) {
			return;
		}
		// The right soft key ends narration at once, with the same cleanup renderFrame does after
		// the last line.
		if (narrating && Game.rightSoftPressed()) {

			if (Game.dialogMode == 10) {
				storyScreen = new LevelScene(this);
				setGameState(storyScreen, -1, true, false, false);
			}
			dialogLines = null;
			Game.dialogTimer = 0;
			Game.dialogLine = 0;
			narrating = false;
			Game.dialogMode = 0;
			// The skip key is used up here, so the field does not also act on it.
			Game.clearKeys();
			return;
		}

		// Input waits until the battle fade has finished.
		if (battleState.fadeCount > 0) {
			return;
		}
		// While a transition runs, overlays and controlState get no input, though
		// checkMessageInput still runs.
		if (!isZooming) {

			// Overlays are modal: keys are cleared and update returns, so the scene underneath is
			// not updated.
			if (Game.showDialogBox || Game.showChoices
					|| Game.showOptions
					|| Game.showCredits) {
				boolean isPressed = false;
				if (Game.showDialogBox) {
					// pageKey picks which key turns the page; value 5 means the fire key.
					switch (GameCommands.pageKey) {
					case 0:
					case 1:
					case 3:
					case 7:
					case 9:
						if (Game.getPressedKey() == GameCommands.pageKey) {
							isPressed = true;
						}
						break;

					case 5:
						if (Game.firePressed()) {
							isPressed = true;
						}
						break;
					default:
						break;
					}
					if (isPressed) {
						int textlen = Game.creditLines[creditIndex].length();
						if (Game.creditLines.length > creditIndex + 1) {
							textlen += Game.creditLines[creditIndex + 1]
									.length();
						}
						if (textIndex < textlen) {
							textIndex = textlen;
						} else {
							if (creditIndex + fontSize >= Game.creditLines.length) {
								creditIndex = 0;
								if (bglittlehero != null) {

									bglittlehero.release();
									bglittlehero = null;
								}
								Game.showDialogBox = false;

							} else {
								textIndex = 0;
								creditIndex += fontSize;
							}
						}
					}
				} else if (Game.showCredits) {
					if (Game.rightSoftPressed()) {
						finishCredits();
					}else if (Game.isAnyKeyPressed()) {
						scrollSpeed=2;
					}
				} else if (Game.showOptions) {
					// Events 1 and 2 load a map for the chosen soft key; events 3 and 4 start an
					// ending narration with dialogMode 10, so a LevelScene follows it.
					switch (Game.dialogEvent) {
					case 1:
						if (Game.leftSoftPressed()) {
							showDialog("qimazhandou3", 17, 13, 3);
							Game.showOptions=false;
							Game.clearKeys();
						}else if (Game.rightSoftPressed()) {
							showDialog("qimazhandou1", 17, 13, 3);
							Game.showOptions=false;
							Game.clearKeys();
						}
						break;
					case 2:
						if (Game.leftSoftPressed()) {
							showDialog("qimazhandou2", 5, 13, 3);
							Game.showOptions=false;
							Game.clearKeys();
						}else if (Game.rightSoftPressed()) {
							showDialog("chengneizhandou15", 7, 37, 1);
							Game.showOptions=false;
							Game.clearKeys();
						}
						break;
					case 3:
						if (Game.leftSoftPressed()) {
							GameData.pendingText = "曹操在吕布一时大意下逃跑|虽吕布最终一统天下|但貂蝉从此下落不明。";
							Game.dialogMode = 10;
							narrating = true;
							// Narration text is split on "|" into one line each.
							dialogLines = Utils.split(GameData.pendingText,
									"|");
							Game.showOptions=false;
							Game.clearKeys();
						}else if (Game.rightSoftPressed()) {
							GameData.pendingText = "斩杀曹操后得到手下回报|在长安城内找到了被困的貂蝉|只因原来曹操还是贪恋美色|不忍将貂蝉杀了。|吕布和貂蝉受世人朝拜";
							Game.dialogMode = 10;
							narrating = true;
							dialogLines = Utils.split(GameData.pendingText,
									"|");
							Game.showOptions=false;
							Game.clearKeys();
						}
						break;
					case 4:
						if (Game.leftSoftPressed()) {
							GameData.pendingText = "吕布自刎下邳将军府中|而貂蝉从此下落不明。";
							Game.dialogMode = 10;
							narrating = true;
							dialogLines = Utils.split(GameData.pendingText,
									"|");
							Game.showOptions=false;
							Game.clearKeys();
						}else if (Game.rightSoftPressed()) {
							GameData.pendingText = "吕布最后跟貂蝉隐居山林";
							Game.dialogMode = 10;
							narrating = true;
							dialogLines = Utils.split(GameData.pendingText,
									"|");
							Game.showOptions=false;
							Game.clearKeys();
						}
						break;
					default:
						break;
					}
				} else if (Game.showChoices) {
					Variable v = GameCommands.getVariable(VarNameTable.varNames[5]);
					if (Game.upPressed()) {
						// Selection wraps around: with 3 answers, up from 0 gives (0 + 3 - 1) % 3
						// = 2.
						v.setValue((v.getValue() + Game.choiceAnswers.length - 1)
								% Game.choiceAnswers.length);
					} else if (Game.downPressed()) {
						v.setValue((v.getValue() + Game.choiceAnswers.length + 1)
								% Game.choiceAnswers.length);
					} else if (Game.firePressed()) {
						Game.showChoices = false;
					}
				}
				Game.clearKeys();
				return;
			} else {
				// The control state only steps when no active message is blocking input.
				if (!Game.messageActive || !Game.currentMessage.active) {
					controlState.step();
				}
			}
		}
		checkMessageInput();

	}

	public final void checkMessageInput() {

		// An active message takes the left soft key as dismiss; otherwise the current scene gets
		// its update, but only after loading has finished.
		if (loadPercent >= 100) {
			if (Game.messageActive
					&& Game.currentMessage.active) {
				if (Game.leftSoftPressed()) {
					nextMessage();
					Game.clearKeys();
				}
			} else {
				currentState.update();
			}
		}
	}

	/**
	 * Loads map text1 with the hero on tile (x, y), then turns him to face direction count.
	 */
	public final void showDialog(String text1, int x, int y, int count) {
		GameCommands.loadMap(this, text1, x, y);
		Game.hero.setDirection(count);

	}

	public final void stopGameLoop() {
		gameCanvas.stopLoop();
	}

	public final void setGameCanvas(Event canvas) {
		gameCanvas = canvas;
	}

	/**
	 * serviceRepaints makes the paint finish before this call returns.
	 */
	public final void repaintAll() {
		gameCanvas.repaint();
		gameCanvas.serviceRepaints();
	}

	public final void pauseGameMusicOnly() {
		pauseMusic();
	}

	/**
	 * Resuming rebuilds the music player through restartMusic rather than restarting the stopped
	 * one.
	 */
	private void resumeGame() {
		if (Game.soundOn) {
			System.out.println("resume");
			restartMusic();
		}
		isPause = false;
	}

	public final void onKeyDown(int keyCode) {
		super.onKeyDown(keyCode);

	}

	public final void onPointerPressed(int x, int y) {
		if (isPause) {
			// A tap anywhere on the screen resumes, and the tap is not passed on to the base
			// class.
			if (Utils.inRect(x, y, 0, 0, Game.screenWidth, Game.screenHeight)) {
				resumeGame();
			}
			return;
		}
		super.onPointerPressed(x, y);
		if (loadPercent < loadTarget) {
			return;
		}

	}

	public final void onPointerDragged(int x, int y) {
		super.onPointerDragged(x, y);
		if (loadPercent < loadTarget) {
			return;
		}

	}

	public final void onPointerReleased(int x, int y) {
		super.onPointerReleased(x, y);
		if (loadPercent < loadTarget) {
			return;
		}

	}

	private void drawCenteredLines(Graphics g, String[] textLines, int length) {
		for (int i = 0; i < textLines.length; i++) {
			// Lines before the current one are white, later ones black and so unseen on the black
			// screen, and the current one fades in.
			if (Game.dialogLine < length && Game.dialogLine == i) {
				g.setColor(fadeColor[0], fadeColor[1], fadeColor[2]);
				int[] k = fadeColor;
				int[] v = fadeStep;
				// fade the current line in, then hold it before moving on
				if (Game.dialogPhase == 0) {
					// With a step of 20, the color passes 255 after 13 frames (260), is clamped,
					// and the line is then held for 9 more frames before the next one starts from
					// black.
					for (int j = 0; j < k.length; j++) {
						k[j] += v[j];
						if (k[j] > 255) {
							k[j] = 255;
							Game.dialogPhase = 1;
						}
					}
				} else if (Game.dialogPhase == 1) {
					Game.dialogTimer++;

					if (Game.dialogTimer > 8) {
						Game.dialogTimer = 0;
						Game.dialogLine++;
						Game.dialogPhase = 0;
						for (int j = 0; j < fadeColor.length; j++) {
							fadeColor[j] = 0;
						}

					}
				}
			} else if (Game.dialogLine < i) {
				g.setColor(0);
			} else {
				g.setColor(0xffffff);
			}
			// Lines are 20 pixels apart around the screen middle: 3 lines sit at -20, 0 and +20.
			g.drawString(textLines[i], Game.screenWidth >> 1, (Game.screenHeight >> 1)
					+ (i - length / 2) * 20, 17);
		}
	}

	private void drawTextLines(Graphics g, int leftX) {

		// Typewriter effect: one more character is allowed each frame, and drawing stops once
		// textIndex characters are drawn.
		textIndex++;
		g.setColor(0);

		int x = labelRegions[0].x + Game.screenWidth/2;
		int y = labelRegions[0].y + Game.screenHeight/2;

		int stringHeight = g.getFont().getHeight();

		int index = 0;
		int count = 0;

		// index becomes the offset, across all lines, of the first character on this page, since
		// charThresholds are counted over the whole text.
		for (int k = 0; k < creditIndex; k++) {
			index += Game.creditLines[k].length();
		}
		// start with the color of the section the first shown character belongs to
		if (index <= Game.charThresholds[Game.charThresholds.length - 1]) {
			for (int t = 0; t < Game.charThresholds.length; t++) {
				if (index < Game.charThresholds[t]) {
					g.setColor(Game.charColors[t - 1]);
					break;
				}
			}
		} else {
			// Past the last threshold, the last color applies: with thresholds {0, 10}, index 12
			// gets charColors[1].
			g.setColor(Game.charColors[Game.charThresholds.length - 1]);
		}

		for (int creditGroupIndex = creditIndex; creditGroupIndex < Game.creditLines.length
				&& creditGroupIndex < creditIndex + fontSize; creditGroupIndex++, x = leftX, y += stringHeight) {

			for (int m = 0; m < Game.creditLines[creditGroupIndex].length(); m++, index++) {
				// The color switches whenever the running offset reaches a threshold.
				for (int j = 0; j < Game.charThresholds.length; j++) {
					if (index == Game.charThresholds[j]) {
						g.setColor(Game.charColors[j]);
						break;
					}
				}

				char currentCharacter = Game.creditLines[creditGroupIndex].charAt(m);
				g.drawChar(currentCharacter, x, y, 20);
				x += g.getFont().charWidth(currentCharacter);
				if (++count == textIndex) {
					return;
				}

			}
		}
	}

	/**
	 * Each call adds one shake step to the offset and translates by it, so endCameraShake must
	 * follow to undo the translation before other drawing.
	 */
	public static void beginCameraShake(Graphics g) {
		Game.shakeX += Game.shakeStep[0];
		Game.shakeY += Game.shakeStep[1];
		Game.shakeTime--;
		Game.shakePhase += 2;
		g.translate(Game.shakeX, Game.shakeY);
	}
 
	public static void endCameraShake(Graphics g) {
		g.translate(-Game.shakeX, -Game.shakeY);
	}

	public final void onHide() {
		pauseMusic();
	}

	/**
	 * Shows ActionScreen on the display and sets lock; update applies the outcome once
	 * ActionScreen.result is no longer -1.
	 */
	public final void startAction(int s) {

		startAction = s;
		lock = true;
		actionScreen = new ActionScreen(MainLet.instance, MainLet.instance.display,
				MainLet.instance.canvas, startAction);

		actionScreen.start();
		MainLet.instance.display.setCurrent(actionScreen);
	}
}
