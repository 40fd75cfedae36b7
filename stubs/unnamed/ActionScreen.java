package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import cat.platform.j2me.MainLet;

/**
 * Stand-in for the SMS billing screen of an outside billing service, which cannot be reached
 * here. It shows the offer and always answers "not bought": result 0 when the player goes back, 1
 * (the message was not sent) when the player confirms; it never answers the paid results 2 or 5.
 * Either way it hands the display back to the game's canvas. While it is open, result is -1.
 */
public class ActionScreen extends Form implements CommandListener {

	public static volatile int result = -1;

	private static String[] promoTexts = new String[0];

	private Display display;
	private Canvas canvas;
	private int action;
	private Command ok = new Command("确定", Command.OK, 1);
	private Command back = new Command("返回", Command.BACK, 1);

	public static void configure(String productCodeA, String productCodeB, String[] productCodes,
			String[] texts, int[] costTable) {
		promoTexts = texts;
	}

	public ActionScreen(MainLet midlet, Display display, Canvas canvas, int action) {
		super("");
		this.display = display;
		this.canvas = canvas;
		this.action = action;
	}

	public void start() {
		result = -1;
		if (action >= 0 && action < promoTexts.length) {
			append(promoTexts[action]);
		}
		addCommand(ok);
		addCommand(back);
		setCommandListener(this);
	}

	public void commandAction(Command c, Displayable d) {
		result = c == back ? 0 : 1;
		display.setCurrent(canvas);
	}
}
