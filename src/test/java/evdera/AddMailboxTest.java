/*
 * Drives the add-mailbox flow from the mailbox list: an address is typed, the POP3 kind is picked,
 * the host field is checked, and a password is given. The test then waits for the list to grow and
 * reads alice1's mailboxes as the server holds them.
 */
package evdera;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** A POP3 mailbox is added from the mailbox list. */
public class AddMailboxTest extends Session {

    @Test
    public void addsAPop3Mailbox() throws Exception {
        serve(PEOPLE);
        loggedIn();
        mailboxes();
        phone.command("H\u00f4\u0323p th\u01b0 m\u01a1\u0301i");
        phone.waitFor(app.get_createServiceEmail());
        app.get_createEmailServiceEmail().setString("alice@pop.example");
        phone.command(OK);
        phone.waitFor(app.get_createServiceList());
        phone.select("Ta\u0300i khoa\u0309n POP3");
        phone.waitFor(app.get_popService());
        assertTrue(app.get_popServerHostname().getString().equals("mail.pop.example"));
        app.get_popServerPassword().setString("poppass");
        phone.command(OK);

        phone.waitFor("the new mailbox", d -> d == app.get_serviceList() && app.get_serviceList().size() == 4);
        // The first argument is the failure message, so a failing run prints the server's whole
        // mailbox listing.
        assertTrue(serverMailboxes("alice1"), serverMailboxes("alice1").contains("alice@pop.example alice@pop.example pop;"));
    }
}
