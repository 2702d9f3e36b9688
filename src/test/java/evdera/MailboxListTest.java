/*
 * Logs the first user in, opens the mailbox list and checks its labels. It then makes Work the
 * default mailbox, saves a signature and refreshes the list, checking each result on the server's
 * records. Each step waits for its screen before the next input.
 */
package evdera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The mailbox list with unread counts; update, set default, signature and view. */
public class MailboxListTest extends Session {

    @Test
    public void listsTheMailboxesAndActsOnThem() throws Exception {
        serve(PEOPLE);
        loggedIn();
        mailboxes();
        // Only Inbox holds mail in PEOPLE, two unopened messages, so only its label carries a
        // count.
        assertEquals("Inbox (2 unread)", app.get_serviceList().getString(0));
        assertEquals("Work", app.get_serviceList().getString(1));

        phone.focus(1);
        phone.command("\u0110\u00ea\u0309 m\u0103\u0323c \u0111i\u0323nh");
        phone.waitFor("Work first", d -> d == app.get_serviceList() && app.get_serviceList().getString(0).equals("Work"));
        // serverMailboxes joins each mailbox's name, address and protocol in the server's order,
        // so this proves Work is now first.
        assertTrue(serverMailboxes("alice1").startsWith("Work"));

        phone.command("\u0110\u0103\u0323t ch\u01b0\u0303 ky\u0301");
        phone.waitFor(app.get_signature());
        app.get_signature().setString("-- Alice");
        phone.command("\u0110\u0103\u0323t");
        phone.waitFor(app.get_serviceList());
        assertEquals("-- Alice", server.users.get("alice1").signature);

        phone.command("C\u00e2\u0323p nh\u00e2\u0323t danh sa\u0301ch");
        phone.waitFor("the progress screen", d -> d instanceof SplashCanvas);
        phone.waitFor(app.get_serviceList());
        phone.select("Inbox");
        rows(2);
    }
}
