package evdera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Phone;

import org.junit.Test;

import unnamed.MailController;

/**
 * The background check merges new mail into the list and raises the new-mail alert; the
 * message open meanwhile stays open.
 */
public class NewMailTest extends Session {

    @Test
    public void backgroundCheckFindsNewMail() throws Exception {
        serve(PEOPLE);
        MainCanvas canvas = loggedIn();
        phone.key(Phone.FIRE);
        assertTrue(phone.screen().shows("see http://lunch.example/menu"));
        // The shortest interval Settings offers is 5 minutes; the test waits one.
        MailController.idleTimeoutMinutes = 1;
        server.receive("alice@mail.example", "erin@else.example", "Fresh", "New body", null);

        phone.waitFor("the new-mail alert", d -> d instanceof Alert && "Th\u01b0 m\u01a1\u0301i".equals(d.getTitle()), 100);
        rows(3);
        Phone.Screen open = phone.screen();
        assertTrue(open.shows("Lunch") && !open.shows("Fresh"));
        phone.key(Phone.RIGHT);
        answer(true);
        phone.waitFor("the next message", d -> d == canvas && phone.screen().shows("First body"));

        phone.key(Phone.RIGHT_SOFT);
        Phone.Screen screen = phone.screen();
        assertEquals(true, screen.yOf("Fresh") < screen.yOf("Lunch"));
    }
}
