package unnamed;

import javax.microedition.lcdui.Canvas;

/**
 * Turns a key press into one operation code for the canvases.
 */
public final class KeyMapper {

	public static final int UP = 1;
	public static final int DOWN = 2;
	public static final int LEFT = 3;
	public static final int RIGHT = 4;
	public static final int SELECT = 5;
	/** left soft key */
	public static final int MENU = 6;
	/** right soft key and clear */
	public static final int BACK = 37;

	/**
	 * The soft keys and clear go by key code, the rest by game action; anything else gives 0.
	 */
	public static int mapKey(int keyCode, int gameAction) {
		switch (keyCode) {
		case -6:
			return MENU;
		case -7:
		case -8:
			return BACK;
		}
		switch (gameAction) {
		case Canvas.UP:
			return UP;
		case Canvas.DOWN:
			return DOWN;
		case Canvas.LEFT:
			return LEFT;
		case Canvas.RIGHT:
			return RIGHT;
		case Canvas.FIRE:
			return SELECT;
		}
		return 0;
	}
}
