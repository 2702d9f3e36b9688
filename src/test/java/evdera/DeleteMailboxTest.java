/*
 * Delete on the third mailbox row leaves the list with no question. Delete on the second row,
 * answered yes, removes it from the list and from the server.
 */
package evdera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** A mailbox is deleted after the question; the sent-mail one can't be. */
public class DeleteMailboxTest extends Session {

    @Test
    public void deletesAfterTheQuestion() throws Exception {
        serve(PEOPLE);
        loggedIn();
        mailboxes();
        phone.focus(2);
        phone.command(DELETE);
        // No screen is expected to open, so a fixed pause gives any question time to appear before
        // the check.
        Thread.sleep(500);
        assertEquals(app.get_serviceList(), phone.current());

        phone.focus(1);
        phone.command(DELETE);
        answer(true);
        phone.waitFor("two mailboxes", d -> d == app.get_serviceList() && app.get_serviceList().size() == 2);
        assertFalse(serverMailboxes("alice1").contains("Work"));
    }
}
