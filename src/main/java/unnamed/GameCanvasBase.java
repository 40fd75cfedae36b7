package unnamed;

/**
 * The game as the canvas drives it: key presses and releases become the key state that the Game
 * key queries read; a key counts as pressed until it is released or the keys are cleared. Keys
 * reach the key state as a frame starts, so a whole frame sees one state and a tap shorter than a
 * frame still counts for one frame.
 */
public abstract class GameCanvasBase implements Screen {

	// Key bits pressed and released since the last frame, and those to let go at the next one;
	// likewise the number key's digit (-1: none).
	private int pressed, released, releaseNext;
	private int digitDown = -1, digitUp = -1, digitUpNext = -1;

	/**
	 * Synchronized with readKeys, so a key event never lands partway through a frame's read.
	 */
	public synchronized void onKeyDown(int keyCode) {
		pressed |= keyBit(keyCode);
		// A digit sets both its bit and digitDown; * and # set only their bits.
		if (keyCode >= '0' && keyCode <= '9') {
			digitDown = keyCode - '0';
		}
	}

	public synchronized void onKeyUp(int keyCode) {
		released |= keyBit(keyCode);
		if (keyCode >= '0' && keyCode <= '9') {
			digitUp = keyCode - '0';
		}
	}

	/** Called as each frame starts: the keys pressed and released since the last one take effect. */
	protected synchronized void readKeys() {
		// A key released without a press this frame is cleared now. A key pressed and released
		// within one frame is set now and cleared next frame through releaseNext.
		Game.keyState = Game.keyState & ~releaseNext & ~(released & ~pressed) | pressed;
		releaseNext = released & pressed;
		// A digit tapped within one frame is cleared one frame later, unless another digit has
		// replaced it.
		if (Game.digitKey == digitUpNext) {
			Game.digitKey = -1;
		}
		digitUpNext = -1;
		if (digitDown != -1) {
			Game.digitKey = digitDown;
			if (digitUp == digitDown) {
				digitUpNext = digitUp;
			}
		} else if (digitUp != -1 && Game.digitKey == digitUp) {
			Game.digitKey = -1;
		}
		// Everything gathered since the last frame has been applied; start collecting afresh.
		pressed = released = 0;
		digitDown = digitUp = -1;
	}

	public void onPointerPressed(int x, int y) {
	}

	public void onPointerReleased(int x, int y) {
	}

	public void onPointerDragged(int x, int y) {
	}

	/**
	 * The arrows and 2/4/6/8 move, select and 5 fire, -6 and -7 are the soft keys, 1/3/7/9/0 the
	 * skills and * and # the potions; any other key only counts as a key.
	 */
	private static int keyBit(int keyCode) {
		switch (keyCode) {
		case -1:
		case '2':
			return Game.KEY_UP;
		case -2:
		case '8':
			return Game.KEY_DOWN;
		case -3:
		case '4':
			return Game.KEY_LEFT;
		case -4:
		case '6':
			return Game.KEY_RIGHT;
		case -5:
		case '5':
			return Game.KEY_FIRE;
		case -6:
			return Game.KEY_SOFT_LEFT;
		case -7:
			return Game.KEY_SOFT_RIGHT;
		case '1':
			return Game.KEY_SKILL1;
		case '3':
			return Game.KEY_SKILL2;
		case '7':
			return Game.KEY_SKILL3;
		case '9':
			return Game.KEY_SKILL4;
		case '0':
			return Game.KEY_SKILL5;
		case '*':
			return Game.KEY_HP_POTION;
		case '#':
			return Game.KEY_MP_POTION;
		// Unmapped keys still set a bit, so they count as a key press.
		default:
			return Game.KEY_OTHER;
		}
	}
}
