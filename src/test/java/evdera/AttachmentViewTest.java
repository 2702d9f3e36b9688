/*
 * Serves one extra mail whose attachment is a copy of the splash picture and opens it from the
 * third row. It checks the attachment list and that exactly one image is drawn, then goes back to
 * the message list.
 */
package evdera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Phone;

import org.junit.Test;

/** The attachment names are listed and the picture shown full screen; back returns. */
public class AttachmentViewTest extends Session {

    @Test
    public void showsThePicture() throws Exception {
        Files.copy(Paths.get("src/main/resources/splashscreen.png"), folder.getRoot().toPath().resolve("photo.png"));
        List<String> data = new ArrayList<String>(Arrays.asList(PEOPLE));
        // The last tab-separated field names the file copied into the served folder above; Picture
        // is the subject the row shows.
        data.add("mail\talice@mail.example\tcarol@else.example\tPicture\tSee it\tphoto.png");
        serve(data.toArray(new String[0]));
        home();
        logIn("alice1", "secret1");
        MainCanvas canvas = rows(3);
        assertTrue(phone.screen().visible("Picture [photo.png]"));

        menu(VIEW_ATTACHMENT);
        phone.waitFor(app.get_viewAttachmentList());
        assertEquals("photo.png", app.get_viewAttachmentList().getString(0));
        phone.select("photo.png");
        phone.waitFor(app.get_attachmentView());
        // Lets the picture load and draw before the drawn images are counted.
        Thread.sleep(500);
        assertEquals(1, phone.screen().images.size());
        phone.key(Phone.RIGHT_SOFT);
        phone.waitFor(canvas);
    }
}
