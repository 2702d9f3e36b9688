/*
 * Device stand-in: the camera. A capture player whose video control takes snapshots: each
 * snapshot is the bytes of the picture file named by the system property evdera.snapshot.
 */
package javax.microedition.media;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.microedition.media.control.VideoControl;

final class CapturePlayer implements Player, VideoControl {

    private int state = UNREALIZED;
    private int width = 320;
    private int height = 240;

    public void realize() {
        state = REALIZED;
    }

    public void prefetch() {
        state = PREFETCHED;
    }

    /**
     * Unlike JSR-135, where start() first realizes and prefetches an unrealized player and a
     * closed player throws IllegalStateException, this stub only sets the state.
     */
    public void start() {
        state = STARTED;
    }

    public void stop() {
        state = PREFETCHED;
    }

    public void deallocate() {
        state = REALIZED;
    }

    public void close() {
        state = CLOSED;
    }

    public long setMediaTime(long now) {
        return 0;
    }

    public long getMediaTime() {
        return TIME_UNKNOWN;
    }

    public int getState() {
        return state;
    }

    public long getDuration() {
        return TIME_UNKNOWN;
    }

    public String getContentType() {
        return "image/png";
    }

    public void setLoopCount(int count) {
    }

    public void addPlayerListener(PlayerListener listener) {
    }

    public void removePlayerListener(PlayerListener listener) {
    }

    public Control[] getControls() {
        return new Control[] { this };
    }

    public Control getControl(String type) {
        return "VideoControl".equals(type) || type.endsWith(".VideoControl") ? this : null;
    }

    public Object initDisplayMode(int mode, Object container) {
        return null;
    }

    public void setDisplayLocation(int x, int y) {
    }

    public void setDisplaySize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getDisplayWidth() {
        return width;
    }

    public int getDisplayHeight() {
        return height;
    }

    public void setVisible(boolean visible) {
    }

    /**
     * The image type is ignored: the file's bytes come back as stored, not encoded into the
     * requested format.
     */
    public byte[] getSnapshot(String imageType) throws MediaException {
        String path = System.getProperty("evdera.snapshot");
        try {
            return Files.readAllBytes(Paths.get(path == null ? "" : path));
        } catch (IOException e) {
            throw new MediaException("no picture: " + e.getMessage());
        }
    }
}
