/*
 * A Scene whose every lifecycle, drawing and save method does nothing, for states that need no
 * behaviour.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public final class EmptyScene implements Scene{

	public final void release() {
	}
	
	public final void loadResources() {
	}
	
	public final void update() {
	}
	
	public final void render(Graphics g) {
	}
	
	public final void load(DataInputStream in) {
	}
	public final void save(RecordFile f) {
	}
}
