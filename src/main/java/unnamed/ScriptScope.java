package unnamed;

import java.util.Vector;

/**
 * A loaded script as ControlState runs it: its variables, its commands and the command it is at.
 * The arguments of the command being run are read by index, ints and strings apart.
 */
public final class ScriptScope {
	/** The script's own variables (Variable), made fresh with their initial values at each load. */
	public Vector localVars = new Vector();
	/** The variables shared by every script (Variable): ControlState.globals. */
	public Vector globalVars;
	/** Set by the starter: the script goes ahead of every script waiting to run. */
	public boolean autoStart;
	/** Set by the starter: the script waits behind every script that is not deferred. */
	public boolean deferred;

	/** The resource path the script was read from. */
	String path;
	/** The actor the script was started for: the NPC of a trigger, a boss, or the hero. */
	Actor actor;
	/** A persistent script goes on running through ControlState.reset (a map load). */
	boolean persistent;

	// The commands, as read from the file; shared by every load of one path.
	int[] opcodes = new int[0];
	/**
	 * One row per command, indexed by pc and then by argument number: readInt(i) is ints[pc][i].
	 */
	int[][] ints = new int[0][];
	String[][] strings = new String[0][];
	// The variable declarations, as read from the file.
	String[] varNames = new String[0];
	/**
	 * Parallel to varNames: entry i holds the initial value of name i and whether it is global.
	 */
	int[] varValues = new int[0];
	boolean[] varGlobal = new boolean[0];

	/** Index of the command being run. */
	int pc;

	/**
	 * An empty program, filled field by field before the copy constructor starts it, as
	 * GameHarness.runScript does.
	 */
	ScriptScope() {
	}

	/**
	 * A fresh start of the script read in program, for actor; its local variables take their
	 * initial values.
	 */
	ScriptScope(ScriptScope program, Actor actor, boolean persistent) {
		this.path = program.path;
		this.actor = actor;
		this.persistent = persistent;
		// The arrays are shared, not copied, so every start of one path runs the same commands.
		this.opcodes = program.opcodes;
		this.ints = program.ints;
		this.strings = program.strings;
		this.globalVars = ControlState.globals;
		for (int i = 0; i < program.varNames.length; i++) {
			if (!program.varGlobal[i]) {
				localVars.addElement(new Variable(program.varNames[i], program.varValues[i]));
			} else if (GameCommands.findVariableInScope(this, program.varNames[i]) == null) {
				// A global variable takes its initial value only the first time a script names it.
				globalVars.addElement(new Variable(program.varNames[i], program.varValues[i]));
			}
		}
	}

	/** Int argument i of the command being run. */
	public int readInt(int i) {
		// An i past the command's argument count throws ArrayIndexOutOfBoundsException.
		return ints[pc][i];
	}

	/** String argument i of the command being run. */
	public String readString(int i) {
		return strings[pc][i];
	}

	/** String argument i of the command being run, with each "[name]" replaced by its value. */
	public String readValue(int i) {
		return GameCommands.expandVariables(this, readString(i));
	}
}
