/*
 * Fills the Inbox with 25 mails and checks the page-1 header, the rows and the unread icon.
 * Stepping past the last row asks a question; yes loads the next page, and stepping up from there
 * returns. RIGHT then asks again and switches to the Work mailbox.
 */
package evdera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Phone;

import org.junit.Test;

import unnamed.WidgetRenderer;

/** The list of a mailbox page: header, rows, paging and mailbox switching. */
public class MessageListTest extends Session {

    @Test
    public void pagesAndSwitchesMailboxes() throws Exception {
        // subList(0, 5) keeps PEOPLE's user and mailbox lines and drops its two mails, so the
        // Inbox holds exactly these 25.
        List<String> data = new ArrayList<String>(Arrays.asList(PEOPLE).subList(0, 5));
        for (int i = 1; i <= 25; i++) {
            data.add("mail\talice@mail.example\tsender" + i + "@x.example\tSubject " + i + "\tBody " + i);
        }
        serve(data.toArray(new String[0]));
        home();
        logIn("alice1", "secret1");
        MainCanvas canvas = rows(20);
        Phone.Screen screen = phone.screen();
        assertTrue(screen.text.toString(), screen.shows("Inbox (25) 1+"));
        assertTrue(screen.visible("Subject 25"));
        // not yet seen: the bullet icon
        assertTrue(screen.images.contains(WidgetRenderer.getInstance().getImage(2)));

        // Nineteen presses reach index 19, the last of 20 rows; the next press goes past the page
        // and draws the question.
        for (int i = 0; i < 19; i++) {
            phone.key(Phone.DOWN);
        }
        phone.key(Phone.DOWN);
        answer(true);
        rows(5);
        assertTrue(phone.screen().shows("Inbox (25) 21+"));
        assertTrue(phone.screen().shows("Subject 5"));

        phone.key(Phone.UP);
        answer(true);
        rows(20);
        // Going up from page 2's first row lands on page 1's last row.
        assertEquals(19, canvas.selectedIndex);

        phone.key(Phone.RIGHT);
        answer(true);
        phone.waitFor("Work", d -> d == canvas && phone.screen().shows("Work (0)"));
    }
}
