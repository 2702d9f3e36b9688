/*
 * Edit on the third row leaves the list unchanged. On the first row it reopens the address form
 * filled with the current address. After the address is changed and the POP3 form completed, the
 * list and the server both show the new address ahead of Work.
 */
package evdera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Editing a mailbox updates it on the server; the sent-mail one can't be edited. */
public class EditMailboxTest extends Session {

    @Test
    public void updatesTheMailbox() throws Exception {
        serve(PEOPLE);
        loggedIn();
        mailboxes();
        phone.focus(2);
        phone.command("S\u01b0\u0309a");
        // Nothing should open here, so the test pauses and then checks that the list is still
        // current.
        Thread.sleep(500);
        assertEquals(app.get_serviceList(), phone.current());

        phone.focus(0);
        phone.command("S\u01b0\u0309a");
        phone.waitFor(app.get_createServiceEmail());
        assertEquals("alice@mail.example", app.get_createEmailServiceEmail().getString());
        app.get_createEmailServiceEmail().setString("alice@mail2.example");
        phone.command(OK);
        phone.waitFor(app.get_createServiceList());
        phone.select("Ta\u0300i khoa\u0309n POP3");
        phone.waitFor(app.get_popService());
        app.get_popServerPassword().setString("poppass");
        phone.command(OK);

        phone.waitFor("the updated list", d -> d == app.get_serviceList() && app.get_serviceList().getString(0).startsWith("alice@mail2"));
        assertTrue(serverMailboxes("alice1"), serverMailboxes("alice1").startsWith("alice@mail2.example alice@mail2.example pop;Work"));
    }
}
