package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Holds the icons in the order IconLoader adds them; the screens take them by index.
 */
public final class WidgetRenderer {

	private static WidgetRenderer instance = null;

	private final Vector images = new Vector();

	public static WidgetRenderer getInstance() {
		if (instance == null) {
			instance = new WidgetRenderer();
		}
		return instance;
	}

	public final void addImage(Image image) {
		this.images.addElement(image);
	}

	/** The image at that index, or null when there is none. */
	public final Image getImage(int index) {
		if (index < 0 || index >= this.images.size()) {
			return null;
		}
		return (Image) this.images.elementAt(index);
	}
}
