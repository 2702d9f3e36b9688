package unnamed;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reading helpers over a SourcePosition. A tag is first looked at (seekTag, isEndTag); it is taken
 * by the helper that reads it (peekTag, enterTag, readTagText, readNameValue, skipTagEnd) or by
 * SourcePosition.reset. Children are always read in document order, one level at a time.
 */
public final class XmlTags {

	/**
	 * Moves to the next start or end tag unless one is still pending, and returns its event type.
	 */
	private static int next(SourcePosition p) throws XmlException, IOException {
		if (p.pending) {
			return event(p);
		}
		try {
			int event = p.parser.next();
			while (event != XmlPullParser.START_TAG && event != XmlPullParser.END_TAG
					&& event != XmlPullParser.END_DOCUMENT) {
				event = p.parser.next();
			}
			p.pending = (event != XmlPullParser.END_DOCUMENT);
			return event;
		} catch (org.xmlpull.v1.XmlPullParserException e) {
			throw new XmlException(e.getMessage(), p, e);
		}
	}

	private static int event(SourcePosition p) throws XmlException {
		try {
			return p.parser.getEventType();
		} catch (org.xmlpull.v1.XmlPullParserException e) {
			throw new XmlException(e.getMessage(), p, e);
		}
	}

	private static boolean isAt(SourcePosition p, int event, String name) throws XmlException, IOException {
		return next(p) == event && name.equals(p.parser.getName());
	}

	/** True when the next child is a start tag of that name; nothing is taken. */
	public static boolean seekTag(SourcePosition p, String name) throws XmlException, IOException {
		return isAt(p, XmlPullParser.START_TAG, name);
	}

	/** True when the next tag closes that element; nothing is taken. */
	public static boolean isEndTag(SourcePosition p, String name) throws XmlException, IOException {
		return isAt(p, XmlPullParser.END_TAG, name);
	}

	/**
	 * When the next child is a start tag of that name, takes it, so its attributes can be read
	 * and its children come next.
	 */
	public static boolean enterTag(SourcePosition p, String name) throws XmlException, IOException {
		if (!isAt(p, XmlPullParser.START_TAG, name)) {
			return false;
		}
		p.pending = false;
		return true;
	}

	public static boolean peekTag(SourcePosition p, String name) throws XmlException, IOException {
		return enterTag(p, name);
	}

	/** An attribute of the start tag just taken, or null. */
	public static String readAttribute(SourcePosition p, String name) throws XmlException {
		if (p.pending || event(p) != XmlPullParser.START_TAG) {
			return null;
		}
		return p.parser.getAttributeValue(null, name);
	}

	private static String text(SourcePosition p) throws XmlException, IOException {
		p.pending = false;
		try {
			return p.parser.nextText();
		} catch (org.xmlpull.v1.XmlPullParserException e) {
			throw new XmlException(e.getMessage(), p, e);
		}
	}

	/**
	 * The text of the element of that name just entered, or else of the next child of that name;
	 * null when the next child has another name.
	 */
	public static String readTagText(SourcePosition p, String name) throws XmlException, IOException {
		boolean entered = !p.pending && event(p) == XmlPullParser.START_TAG
				&& name.equals(p.parser.getName());
		if (!entered && !seekTag(p, name)) {
			return null;
		}
		return text(p);
	}

	/** The next child as {name, text}, or null when the enclosing element ends. */
	public static String[] readNameValue(SourcePosition p) throws XmlException, IOException {
		if (next(p) != XmlPullParser.START_TAG) {
			return null;
		}
		String name = p.parser.getName();
		return new String[] { name, text(p) };
	}

	/** Takes everything up to and including the end tag of that name. */
	public static boolean skipTagEnd(SourcePosition p, String name) throws XmlException, IOException {
		int event;
		while ((event = next(p)) != XmlPullParser.END_DOCUMENT) {
			p.pending = false;
			if (event == XmlPullParser.END_TAG && name.equals(p.parser.getName())) {
				return true;
			}
		}
		return false;
	}
}
