package unnamed;

import java.io.IOException;
import java.io.InputStream;

import com.jcraft.jzlib.GZIPInputStream;

/**
 * Reads a gzip-compressed stream decoded; JZlib does the inflating.
 */
public final class GzipInputStream extends GZIPInputStream {

	public GzipInputStream(InputStream in) throws IOException {
		super(in);
	}
}
