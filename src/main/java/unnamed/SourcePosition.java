package unnamed;

import java.io.InputStream;

import org.kxml2.io.KXmlParser;

/**
 * The pull parser over one answer of the web service, read through XmlTags. kXML2 does the
 * parsing; this keeps whether the tag the parser stands on was only looked at (pending) or has
 * been taken, so a child can be checked by name before it is read.
 */
public final class SourcePosition {

	final KXmlParser parser = new KXmlParser();

	/** True while the parser stands on a start or end tag that no one has taken yet. */
	boolean pending = false;

	public final void setInput(InputStream stream, String encoding) throws XmlException {
		try {
			this.parser.setInput(stream, encoding);
		} catch (Exception e) {
			throw new XmlException("Cannot read the answer", null, e);
		}
		this.pending = false;
	}

	/**
	 * Takes the start tag that XmlTags.seekTag has found, so the reads that follow see its
	 * children.
	 */
	public final void reset() {
		this.pending = false;
	}

	/** The line and column the parser stands on. */
	public final String describe() {
		return this.parser.getPositionDescription();
	}
}
