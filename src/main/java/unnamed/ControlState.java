package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The script runner. Scripts are loaded with loadScript and started with run; one script runs at
 * a time and the others wait in a queue. MainGame calls step once a frame while no dialog,
 * choice or credits box is up, and the running script goes on from where it stopped: a command
 * that opens a box (or a narration, a cut-scene, another screen) only opens it, and the script
 * waits until the game has closed it. ControlState is also a save participant: it saves the
 * variables that scripts share.
 * <p>
 * Script file ("/" + name, read with DataInputStream):
 * <pre>
 * short n; n x variable: UTF name, int initial value, boolean global
 * short m; m x command:  byte opcode, byte a, a x int, byte b, b x UTF
 * </pre>
 * The commands are numbered from 0 in file order; jumps name a command by that number. In the
 * table below iN is int argument N and sN string argument N of the command.
 */
public final class ControlState implements Persistable {

	/** End the script. Running past the last command ends it too. */
	public static final int END = 0;
	/** CommandDispatcher.dispatchCommand with this command's arguments (i0 is its command id). */
	public static final int NATIVE = 1;
	/** Variable s0 = i0; a name no variable has makes a new shared variable. */
	public static final int SET = 2;
	/** Variable s0 += i0, made as for SET. */
	public static final int ADD = 3;
	/** Go on at command i0. */
	public static final int JUMP = 4;
	/**
	 * Go on at command i2 when variable s0 (0 if there is none) compared by i0 with i1 holds:
	 * i0 0 equal, 1 not equal, 2 less, 3 greater.
	 */
	public static final int JUMP_IF = 5;
	/** Wait i0 frames. */
	public static final int WAIT = 6;
	/** Dialog box (showSpeakerDialog): speaker i0 (index into Game.infos), portrait frame i1, text s0. Waits. */
	public static final int DIALOG = 7;
	/**
	 * Choice list (showChoice): prompt s0, answers s1 and on. Waits; the answer, from 0,
	 * is then in variable "choicecount" (VarNameTable.varNames[5]).
	 */
	public static final int CHOICE = 8;
	/** Scrolling credits (startCredits): animation s0 ("" none), text s1. Waits. */
	public static final int CREDITS = 9;
	/** Lays out text s0 on the /D_16 box (showDialogScene). */
	public static final int TEXT_BOX = 10;
	/** Plays cut-scene s0 (loadSceneFile). Waits until the field shows again. */
	public static final int CUTSCENE = 11;
	/** Loads map s0 with the hero at tile i0, i1 (loadMap). */
	public static final int LOAD_MAP = 12;
	/** Enemy of template i0 at tile i2, i3 (spawnEntityAtTile; i1 unused). */
	public static final int SPAWN_AT_TILE = 13;
	/** As SPAWN_AT_TILE, through spawnEntityInMap on the field's map. */
	public static final int SPAWN_IN_MAP = 14;
	/** Enemy of template i0 at pixel i2, i3 (spawnEntityAtPixel). */
	public static final int SPAWN_AT_PIXEL = 15;
	/** Screen shake for i0 frames of kind i1 (startShake). */
	public static final int SHAKE = 16;
	/** Flash for i0 frames between colours i1 and i2 (startFlash). */
	public static final int FLASH = 17;
	/** Wipe to the rectangle i0, i1, i2, i3 in percent of the screen (setViewportRect). */
	public static final int VIEWPORT = 18;
	/** Actor i0 of the map goes to state i1 (setEntityState). */
	public static final int ACTOR_STATE = 19;
	/** Sprite i1 of map layer i0 is shown when i2 is not 0 (setLayerFlag). */
	public static final int LAYER_FLAG = 20;
	/** Adds animation s0 at i1, i2 to map layer i3, sequence i4, id i0 (addMapSprite). */
	public static final int ADD_LABEL = 21;
	/** Adds effect animation s0 labelled s1, args i0 to i3 (addEffect). */
	public static final int ADD_EFFECT = 22;
	/** Centres the camera on i0, i1 (centerCameraOn). */
	public static final int CAMERA_CENTER = 23;
	/** Scrolls the camera to i0, i1 (updateScrollOffset). */
	public static final int CAMERA_SCROLL = 24;
	/** Actor i0 of the map (-1: the script's actor) walks to i1, i2 (moveEntity). */
	public static final int MOVE = 25;
	/** Actor i0 of the map (-1: the script's actor) is put at i1, i2 (placeEntity). */
	public static final int PLACE = 26;
	/** "Game over" and back to the main menu (switchToTitleScreen). */
	public static final int GAME_OVER = 27;
	/** The ending screen (openEnding). */
	public static final int ENDING = 28;
	/** The "entered the shop" message (addShopEnterMessage). */
	public static final int SHOP_MESSAGE = 29;
	/** Weather i0 with i1, i2 (setWeather). */
	public static final int WEATHER = 30;
	/** Hero i0 leads (setMainHero). */
	public static final int LEADER = 31;
	/** Narration layer on when i0 is not 0 (setStoryActive). */
	public static final int NARRATION = 32;
	/** Plain map drawing when i0 is not 0 (setSimpleDraw). */
	public static final int DEBUG_DRAW = 33;
	/** Starts script s0 ahead of the waiting ones (callScript). */
	public static final int CALL = 34;
	/** The mission board shows mission i0 of /MissionGuild.bin (MainMenuScreen2.setMissionIndex). */
	public static final int MISSION = 35;
	/** Actor i0 of the map (-1: the script's actor) is hidden. */
	public static final int HIDE = 36;
	/** Go on at command i1 when actor i0 of the map (-1: the script's actor) is shown. */
	public static final int JUMP_IF_SHOWN = 37;

	/** Commands run in one frame at most, so a script that loops without waiting cannot hang. */
	private static final int STEPS_PER_FRAME = 64;

	/**
	 * Set by the constructor; actorAt reaches the field's map through it.
	 */
	public static ControlState instance;
	/** The variables shared by every script (Variable); saved with the game. */
	public static Vector globals = new Vector();

	/** Scripts read so far, by path: their commands and declarations. Emptied by reset. */
	private static Hashtable programs = new Hashtable();
	private static ScriptScope current;
	private static Vector waiting = new Vector();
	private static int waitFrames;
	/** Set by a command that hands the frame to the game: the step stops until the next frame. */
	private static boolean frameDone;
	/** True while a command of the running script runs. */
	private static boolean stepping;

	private MainGame game;
	private CommandDispatcher commands;

	public ControlState(MainGame game) {
		this.game = game;
		instance = this;
	}

	public void setCommands(CommandDispatcher commands) {
		this.commands = commands;
	}

	/**
	 * The script at path for actor. The same script for the same actor, while it runs or waits,
	 * is given back as it is, so starting it again does nothing; otherwise a fresh start of it.
	 * Never null: a script that cannot be read has no commands. A path without the leading '/'
	 * is taken from the jar root as well.
	 */
	public static ScriptScope loadScript(String path, Actor actor, boolean persistent) {
		// The path is normalised first, so "a" and "/a" share one cache entry and count as the
		// same script below.
		if (!path.startsWith("/")) {
			path = "/" + path;
		}
		// The same script means an equal path and the very same actor object.
		if (current != null && current.path.equals(path) && current.actor == actor) {
			return current;
		}
		for (int i = 0; i < waiting.size(); i++) {
			ScriptScope s = (ScriptScope) waiting.elementAt(i);
			if (s.path.equals(path) && s.actor == actor) {
				return s;
			}
		}
		ScriptScope program = (ScriptScope) programs.get(path);
		if (program == null) {
			program = read(path);
			// A failed read is cached too, so an unreadable script is not read again until reset.
			programs.put(path, program);
		}
		return new ScriptScope(program, actor, persistent);
	}

	private static ScriptScope read(String path) {
		ScriptScope program = new ScriptScope();
		program.path = path;
		try {
			DataInputStream in = Utils.openStream(path);
			int n = in.readShort();
			String[] names = new String[n];
			int[] values = new int[n];
			boolean[] global = new boolean[n];
			for (int i = 0; i < n; i++) {
				names[i] = in.readUTF();
				values[i] = in.readInt();
				global[i] = in.readBoolean();
			}
			int m = in.readShort();
			int[] opcodes = new int[m];
			int[][] ints = new int[m][];
			String[][] strings = new String[m][];
			for (int i = 0; i < m; i++) {
				opcodes[i] = in.readByte();
				ints[i] = new int[in.readByte()];
				for (int j = 0; j < ints[i].length; j++) {
					ints[i][j] = in.readInt();
				}
				strings[i] = new String[in.readByte()];
				for (int j = 0; j < strings[i].length; j++) {
					strings[i][j] = in.readUTF();
				}
			}
			in.close();
			// These are assigned together at the end, so a read that fails partway keeps none of
			// the file.
			program.varNames = names;
			program.varValues = values;
			program.varGlobal = global;
			program.opcodes = opcodes;
			program.ints = ints;
			program.strings = strings;
		} catch (IOException e) {
			ExceptionLogger.logException(e);
		}
		return program;
	}

	/**
	 * Starts script s: at once when none runs, else it waits its turn (see autoStart and
	 * deferred). A script that runs or waits already is left as it is.
	 */
	public static void run(ScriptScope s) {
		// This is an identity check: another ScriptScope of the same script still queues.
		if (s == current || waiting.contains(s)) {
			return;
		}
		if (current == null && waiting.isEmpty()) {
			start(s);
		} else if (s.autoStart) {
			waiting.insertElementAt(s, 0);
		} else if (s.deferred) {
			waiting.addElement(s);
		} else {
			int i = 0;
			while (i < waiting.size() && !((ScriptScope) waiting.elementAt(i)).deferred) {
				i++;
			}
			waiting.insertElementAt(s, i);
		}
	}

	private static void start(ScriptScope s) {
		current = s;
		// Each start runs from the first command and drops any wait left by the script before.
		s.pc = 0;
		waitFrames = 0;
	}

	/**
	 * Called when a map loads or a game starts: forgets the scripts read so far, and drops every
	 * script that runs or waits except the persistent ones and the one whose command loads the map.
	 */
	public static void reset() {
		programs.clear();
		// The loop runs backwards so that removing an element does not skip the next one.
		for (int i = waiting.size() - 1; i >= 0; i--) {
			if (!((ScriptScope) waiting.elementAt(i)).persistent) {
				waiting.removeElementAt(i);
			}
		}
		// A reset from inside a command, as from a map load by LOAD_MAP, keeps the running script
		// so that step can move it past that command.
		if (current != null && !current.persistent && !stepping) {
			current = null;
			waitFrames = 0;
		}
	}

	/**
	 * The per-frame step: runs the commands of the running script until one waits. Scripts run
	 * only while the field shows. Back at the main menu the play has ended: every script is
	 * dropped and the shared variables are forgotten (a loaded game reads its own back).
	 */
	public void step() {
		if (game.currentState == game.mainMenuState) {
			current = null;
			waiting.removeAllElements();
			globals.removeAllElements();
			waitFrames = 0;
			return;
		}
		// WAIT 2 stops the script for the next two frames, and it goes on in the third.
		if (waitFrames > 0) {
			waitFrames--;
			return;
		}
		frameDone = false;
		// At most STEPS_PER_FRAME commands run here; a wait, a box, a screen change or a command
		// setting frameDone ends the frame early.
		for (int n = 0; n < STEPS_PER_FRAME && !frameDone && !blocked(); n++) {
			if (current == null) {
				if (waiting.isEmpty()) {
					return;
				}
				ScriptScope first = (ScriptScope) waiting.elementAt(0);
				waiting.removeElementAt(0);
				start(first);
			}
			ScriptScope s = current;
			// Running or jumping past the last command ends the script, and the next waiting one
			// starts in the same frame.
			if (s.pc >= s.opcodes.length) {
				current = null;
				continue;
			}
			// The built-ins are refreshed before every command, so a value changed by the previous
			// command is current.
			refreshBuiltIns();
			stepping = true;
			int next;
			try {
				next = execute(s);
			} catch (RuntimeException e) {
				// A command the game cannot carry out (a bad index in the script) ends the script.
				ExceptionLogger.logException(e);
				// Jumping to the end makes the next pass drop the script.
				next = s.opcodes.length;
			} finally {
				stepping = false;
			}
			// A command may have dropped or replaced the running script; in that case no pc is
			// written.
			if (current == s) {
				s.pc = next;
			}
		}
	}

	/** True while the game shows something the script waits for. */
	private boolean blocked() {
		// This also blocks while the field is not the current state, is still fading, or awaits a
		// chest confirmation.
		return waitFrames > 0 || Game.showDialogBox || Game.showChoices || Game.showOptions
				|| Game.showCredits || Game.dialogMode != 0
				|| (Game.messageActive && Game.currentMessage.active)
				|| game.currentState != game.battleState || game.battleState.fadeCount > 0
				|| game.battleState.chestConfirmPending;
	}

	/**
	 * The names of VarNameTable other than "choicecount" are the game's own values, set again
	 * before each command: setting them in a script does not change the game.
	 */
	private static void refreshBuiltIns() {
		setBuiltIn(0, Game.curMapNo);
		setBuiltIn(1, Game.gold);
		if (Game.hero != null) {
			setBuiltIn(2, Game.hero.level);
		}
		setBuiltIn(3, Game.exp);
		setBuiltIn(4, Game.allDead ? 1 : 0);
	}

	private static void setBuiltIn(int index, int value) {
		// The built-ins live in Game.variables, not in globals, so they are not saved with the
		// script variables.
		Variable v = GameCommands.getVariable(VarNameTable.varNames[index]);
		if (v == null) {
			Game.variables.put(VarNameTable.varNames[index], new Variable(VarNameTable.varNames[index], value));
		} else {
			v.setValue(value);
		}
	}

	private static Variable variable(ScriptScope s, String name) {
		// A name found in no scope becomes a shared variable, starting at 0, that is saved with
		// the game.
		Variable v = GameCommands.findVariableInScope(s, name);
		if (v == null) {
			v = new Variable(name, 0);
			globals.addElement(v);
		}
		return v;
	}

	private static Actor actorAt(ScriptScope s, int index) {
		if (index == -1) {
			return s.actor;
		}
		return instance.game.battleState.map.actorList.get(index);
	}

	/** Runs the command s is at; returns the number of the command to go on with. */
	private int execute(ScriptScope s) {
		// By default the script goes on with the next command; jumps overwrite this.
		int next = s.pc + 1;
		BattleScene field = game.battleState;
		switch (s.opcodes[s.pc]) {
		case END:
			next = s.opcodes.length;
			break;
		case NATIVE:
			commands.dispatchCommand(s);
			// A native command may open a screen or a purchase that MainGame handles first.
			frameDone = true;
			break;
		case SET:
			variable(s, s.readString(0)).setValue(s.readInt(0));
			break;
		case ADD: {
			Variable v = variable(s, s.readString(0));
			v.setValue(v.getValue() + s.readInt(0));
			break;
		}
		case JUMP:
			next = s.readInt(0);
			break;
		case JUMP_IF: {
			Variable v = GameCommands.findVariableInScope(s, s.readString(0));
			// A missing variable compares as 0, and JUMP_IF never creates one.
			int value = v == null ? 0 : v.getValue();
			int other = s.readInt(1);
			boolean holds;
			switch (s.readInt(0)) {
			case 0:
				holds = value == other;
				break;
			case 1:
				holds = value != other;
				break;
			case 2:
				holds = value < other;
				break;
			// Any comparison code other than 0, 1 and 2 tests greater.
			default:
				holds = value > other;
				break;
			}
			if (holds) {
				next = s.readInt(2);
			}
			break;
		}
		case WAIT:
			// A WAIT of 0 or less does not wait at all.
			waitFrames = s.readInt(0);
			break;
		case DIALOG:
			GameCommands.showSpeakerDialog(s, s.readInt(0), s.readInt(1), s.readString(0));
			break;
		case CHOICE: {
			// String 0 is the prompt and the rest are the answers; a CHOICE with no strings throws
			// here and ends the script.
			String[] answers = new String[s.strings[s.pc].length - 1];
			System.arraycopy(s.strings[s.pc], 1, answers, 0, answers.length);
			// The list keeps its cursor in this variable, so it must exist before the list shows.
			Variable choice = GameCommands.getVariable(VarNameTable.varNames[5]);
			if (choice == null) {
				Game.variables.put(VarNameTable.varNames[5], new Variable(VarNameTable.varNames[5], 0));
			} else {
				choice.setValue(0);
			}
			GameCommands.showChoice(s, s.readString(0), answers);
			break;
		}
		case CREDITS:
			GameCommands.startCredits(game, s);
			break;
		case TEXT_BOX:
			GameCommands.showDialogScene(s, s.readString(0));
			break;
		case CUTSCENE:
			GameCommands.loadSceneFile(game, s.readString(0));
			frameDone = true;
			break;
		case LOAD_MAP:
			GameCommands.loadMap(game, s.readString(0), s.readInt(0), s.readInt(1));
			// The script goes on only in a later frame, after the map load.
			frameDone = true;
			break;
		case SPAWN_AT_TILE:
			GameCommands.spawnEntityAtTile(field, s.readInt(0), s.readInt(1), s.readInt(2), s.readInt(3));
			break;
		case SPAWN_IN_MAP:
			GameCommands.spawnEntityInMap(field.heroController, field, s.readInt(0), s.readInt(1),
					s.readInt(2), s.readInt(3), field.map);
			break;
		case SPAWN_AT_PIXEL:
			GameCommands.spawnEntityAtPixel(field.heroController, field, s.readInt(0), s.readInt(1),
					s.readInt(2), s.readInt(3), field.map);
			break;
		case SHAKE:
			GameCommands.startShake(s.readInt(0), s.readInt(1));
			break;
		case FLASH:
			GameCommands.startFlash(s.readInt(0), s.readInt(1), s.readInt(2));
			break;
		case VIEWPORT:
			GameCommands.setViewportRect(game, s.readInt(0), s.readInt(1), s.readInt(2), s.readInt(3));
			break;
		case ACTOR_STATE:
			GameCommands.setEntityState(game, s.readInt(0), s.readInt(1));
			break;
		case LAYER_FLAG:
			GameCommands.setLayerFlag(game, s.readInt(0), s.readInt(1), s.readInt(2) != 0);
			break;
		case ADD_LABEL:
			GameCommands.addMapSprite(game, s.readString(0), s.readInt(0), s.readInt(1), s.readInt(2),
					s.readInt(3), s.readInt(4));
			break;
		case ADD_EFFECT:
			GameCommands.addEffect(s.readString(0), s.readString(1), s.readInt(0), s.readInt(1),
					s.readInt(2), s.readInt(3));
			break;
		case CAMERA_CENTER:
			GameCommands.centerCameraOn(game, s.readInt(0), s.readInt(1));
			break;
		case CAMERA_SCROLL:
			GameCommands.updateScrollOffset(game, s.readInt(0), s.readInt(1));
			break;
		case MOVE:
			GameCommands.moveEntity(actorAt(s, s.readInt(0)), s.readInt(1), s.readInt(2));
			break;
		case PLACE:
			GameCommands.placeEntity(actorAt(s, s.readInt(0)), s.readInt(1), s.readInt(2));
			break;
		case GAME_OVER:
			GameCommands.switchToTitleScreen(game);
			frameDone = true;
			break;
		case ENDING:
			GameCommands.openEnding(game);
			frameDone = true;
			break;
		case SHOP_MESSAGE:
			GameCommands.addShopEnterMessage();
			break;
		case WEATHER:
			GameCommands.setWeather(field, s.readInt(0), s.readInt(1), s.readInt(2));
			break;
		case LEADER:
			GameCommands.setMainHero(field, s.readInt(0));
			break;
		case NARRATION:
			GameCommands.setStoryActive(game, s.readInt(0) != 0);
			break;
		case DEBUG_DRAW:
			GameCommands.setSimpleDraw(s.readInt(0) != 0);
			break;
		case CALL:
			GameCommands.callScript(s.readString(0));
			break;
		case MISSION:
			game.saveSystem.setMissionIndex(s.readInt(0));
			break;
		case HIDE:
			// A hidden actor stays on the map, and JUMP_IF_SHOWN reads the same flag.
			actorAt(s, s.readInt(0)).visible = false;
			break;
		case JUMP_IF_SHOWN:
			if (actorAt(s, s.readInt(0)).visible) {
				next = s.readInt(1);
			}
			break;
		default:
			// An unknown opcode is skipped.
			break;
		}
		return next;
	}

	/** Writes the shared script variables: count, then name and value of each. */
	public void save(RecordFile file) {
		// The count comes first, then name and value pairs; load reads them in this order.
		file.writeInt(globals.size());
		for (int i = 0; i < globals.size(); i++) {
			Variable v = (Variable) globals.elementAt(i);
			file.writeUTF(v.name);
			file.writeInt(v.getValue());
		}
	}

	/** Reads what save wrote; the saved variables replace the shared ones. */
	public void load(DataInputStream in) throws IOException {
		// The list is cleared first, so variables made before the load do not survive it.
		globals.removeAllElements();
		int n = in.readInt();
		for (int i = 0; i < n; i++) {
			String name = in.readUTF();
			globals.addElement(new Variable(name, in.readInt()));
		}
	}
}
