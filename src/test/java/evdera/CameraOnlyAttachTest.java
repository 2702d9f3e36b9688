package evdera;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import evdera.extra.CameraCanvas;

/** Attaching on a phone with a camera and no file API: the attachment menu's only entry opens the camera. */
public class CameraOnlyAttachTest extends Session {

    @Test
    public void theOnlyEntryOpensTheCamera() throws Exception {
        serve(PEOPLE);
        MainCanvas canvas = loggedIn();
        // as the constructor finds it when the phone lacks microedition.io.file.FileConnection.version
        java.lang.reflect.Field files = Evdera.class.getDeclaredField("fileApiSupported");
        files.setAccessible(true);
        files.set(app, false);
        menu(COMPOSE);
        phone.waitFor(canvas);
        composeRow(4);
        phone.waitFor(app.get_attachmentMenu());
        assertEquals(1, app.get_attachmentMenu().size());
        phone.select("Camera");
        phone.waitFor("the camera", d -> d instanceof CameraCanvas);
    }
}
