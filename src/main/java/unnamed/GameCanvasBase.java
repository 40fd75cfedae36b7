package unnamed;

/**
 * The game as the canvas drives it: key presses and releases become the key state that the Game
 * key queries read; a key counts as pressed until it is released or the keys are cleared.
 */
public abstract class GameCanvasBase implements Screen {

	public void onKeyDown(int keyCode) {
		Game.keyState |= keyBit(keyCode);
		if (keyCode >= '0' && keyCode <= '9') {
			Game.digitKey = keyCode - '0';
		}
	}

	public void onKeyUp(int keyCode) {
		Game.keyState &= ~keyBit(keyCode);
		if (Game.digitKey == keyCode - '0') {
			Game.digitKey = -1;
		}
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
		default:
			return Game.KEY_OTHER;
		}
	}
}
