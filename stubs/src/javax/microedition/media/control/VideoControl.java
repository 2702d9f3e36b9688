/*
 * Device stand-in: the camera's video control (JSR-135), which MicroEmulator lacks. Only the
 * members the app calls; Manager hands out the capture player that implements it.
 */
package javax.microedition.media.control;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;

public interface VideoControl extends Control {

    public static final int USE_DIRECT_VIDEO = 1;

    public Object initDisplayMode(int mode, Object container);

    public void setDisplayLocation(int x, int y);

    public void setDisplaySize(int width, int height) throws MediaException;

    public int getDisplayWidth();

    public int getDisplayHeight();

    public void setVisible(boolean visible);

    public byte[] getSnapshot(String imageType) throws MediaException;
}
