package unnamed;

import javax.microedition.io.file.FileConnection;

/**
 * One file system root of the FileBrowser: its connection, retargeted while browsing, and how
 * many folders below the root it points.
 */
public final class FileEntry {

	public FileConnection fc;

	public int depth = 0;

	public FileEntry(FileConnection fc) {
		this.fc = fc;
	}
}
