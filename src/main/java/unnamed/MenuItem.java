package unnamed;

/**
 * One mailbox: type is the service id, label its name, hint its protocol, value its address, x
 * the unread count, y the message count, width the highest message id and height the lowest.
 */
public final class MenuItem {

	public int type;
	public String label;
	public String hint;
	public String value;
	public int x;
	public int y;
	public int width;
	public int height;

	public MenuItem(int type, String label, String hint, String value, int x, int y, int width,
			int height) {
		this.type = type;
		this.label = label;
		this.hint = hint;
		this.value = value;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}
}
