/*
 * Puts one picture and one text file in the emulated filesystem and names a snapshot file. It then
 * composes a message, attaches the picture through the file browser, opens the camera and leaves
 * it without attaching, attaches a capture, sends, and tries to quit while the send runs. On the
 * server it checks that both attachments arrived, in the order they were added.
 */
package evdera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.Phone;

import org.junit.Test;

import evdera.extra.CameraCanvas;
import standin.WebService;
import unnamed.FileBrowser;

/**
 * A picture from the file browser and one from the camera are attached and sent; leaving
 * the camera with Exit attaches nothing; quitting while the send is under way warns.
 */
public class AttachPictureTest extends Session {

    @Test
    public void attachesFromFilesAndCameraThenSends() throws Exception {
        // The folder lies under root1 of the emulator's filesystem in the home directory, which is
        // the path the browser is walked through below.
        File pictures = new File(homeDir(), ".microemulator/filesystem/root1/pictures");
        pictures.mkdirs();
        Files.copy(Paths.get("src/main/resources/splashscreen.png"), new File(pictures, "photo.png").toPath());
        Files.write(new File(pictures, "notes.txt").toPath(), "not a picture".getBytes());
        System.setProperty("evdera.snapshot", "src/main/resources/icon-email.png");
        serve(PEOPLE);
        MainCanvas canvas = loggedIn();
        menu(COMPOSE);
        phone.waitFor(canvas);
        fill(0, "bob@mail.example");
        fill(2, "Pictures");

        composeRow(4);
        phone.waitFor(app.get_attachmentMenu());
        phone.select("T\u00e2\u0323p tin");
        // (get_fileBrowser() would reload the browser)
        phone.waitFor("the roots", d -> d instanceof FileBrowser && ((List) d).size() > 0);
        phone.select("/root1/");
        phone.waitFor("the folders", d -> ((List) d).size() > 1);
        phone.select("pictures/");
        phone.waitFor("the pictures", d -> ((List) d).getString(1).equals("photo.png"));
        // Two rows with photo.png second: notes.txt does not appear in the listing.
        assertEquals(2, ((List) phone.current()).size());
        phone.select("photo.png");
        phone.waitFor("the picture attached", d -> d == canvas && phone.screen().shows("photo.png"));

        phone.key(Phone.FIRE);
        phone.waitFor(app.get_attachmentMenu());
        phone.select("Camera");
        phone.waitFor("the camera", d -> d instanceof CameraCanvas);
        // The right soft key leaves the camera; after it no capture name (CCI) may appear among
        // the attachments.
        phone.key(Phone.RIGHT_SOFT);
        phone.waitFor(canvas);
        // Gives the canvas time to redraw before the screen is checked for an attachment.
        Thread.sleep(300);
        assertFalse(phone.screen().shows("CCI"));

        phone.key(Phone.FIRE);
        capture("CCI0001.png");

        composeRow(1);
        phone.waitForAlert();
        phone.dismiss();
        phone.waitFor(canvas);
        homeMenu(QUIT);
        // Quitting while the send runs asks first; answering no keeps the app running so the send
        // can finish.
        assertTrue(answer(false).contains("\u0111ang ta\u0309i"));

        until("the message in bob's inbox", () -> has(mails("bobby1", "bob@mail.example"), "Pictures"));
        WebService.Mail mail = mails("bobby1", "bob@mail.example").get(0);
        java.util.List<Integer> ids = mail.attachments;
        // The attachment ids keep the order of attaching: the file first, then the camera capture.
        assertEquals("photo.png", server.attachments.get(ids.get(0)));
        assertEquals("CCI0001.png", server.attachments.get(ids.get(1)));
    }
}
