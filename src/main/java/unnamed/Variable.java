/*
 * Keeps a script variable's current int value; ScriptScope makes each with its declared initial
 * value.
 */
package unnamed;

/**
 * A named int of a script.
 */
public final class Variable extends ResolvedVariable {
	private int value;

	public Variable(String name, int value) {
		this.name = name;
		this.value = value;
	}

	public final int getValue() {
		return value;
	}

	public final void setValue(int value) {
		this.value = value;
	}
}
