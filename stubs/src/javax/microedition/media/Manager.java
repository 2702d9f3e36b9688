/*
 * Device stand-in: the media manager of JSR-135, placed ahead of MicroEmulator's own on the class
 * path. A "capture://" locator gives the camera's capture player; any other locator gives null,
 * as MicroEmulator's does.
 */
package javax.microedition.media;

import java.io.IOException;

public final class Manager {

    public static Player createPlayer(String locator) throws IOException, MediaException {
        if (locator != null && locator.startsWith("capture://")) {
            return new CapturePlayer();
        }
        return null;
    }
}
