/*
 * A MessageBox whose text width is three quarters of the screen, e.g. 180 for width 240.
 */
package unnamed;

public final class TextLabel extends MessageBox {

	public TextLabel(String s) {
		this.active = true;
		this.setText(s, (Game.screenWidth >> 2) * 3 );
	}

	public TextLabel(String s , boolean  active) {
		this.active = active;
		if (this.active) {
			// -1 >>> 1 is Integer.MAX_VALUE, so an active label shows for practically ever.
			this.displayTime = -1 >>> 1;
		}
		this.setText(s, (Game.screenWidth >> 2) * 3 );
	}


}
