package evdera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Marked messages are deleted from the server and the list after the question. */
public class DeleteMessagesTest extends Session {

    @Test
    public void deletesTheMarkedRows() throws Exception {
        serve(PEOPLE);
        loggedIn();
        menu(MARK);
        rows(2);
        menu(DELETE);
        answer(true);
        rows(1);
        assertTrue(phone.screen().shows("Hello"));
        assertEquals(1, server.users.get("alice1").mailboxes.get(0).mails.size());
        assertEquals("Hello", server.users.get("alice1").mailboxes.get(0).mails.get(0).subject);
    }
}
