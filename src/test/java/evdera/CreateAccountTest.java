/*
 * Starts from the first-run welcome form and enters an address and a phone number, then a login
 * and matching passwords. The account is created on the server with that address, and the mailbox
 * set-up opens with the address already in its field.
 */
package evdera;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The welcome form leads to a new service account, then to the mailbox set-up. */
public class CreateAccountTest extends Session {

    @Test
    public void createsTheAccountThenSetsUpItsMailbox() throws Exception {
        serve(PEOPLE);
        firstRun();
        phone.command(OK);
        phone.waitFor(app.get_userInfo());
        app.get_emailAddress().setString("newbie@mail.example");
        app.get_mobileNumber().setString("+84900000001");
        phone.command(OK);
        phone.waitFor(app.get_createAccountForm());
        app.get_createLogin().setString("newbie1");
        app.get_createPassword().setString("pass01");
        app.get_confirmPassword().setString("pass01");
        phone.command(OK);

        phone.waitFor(app.get_createServiceList());
        assertEquals("newbie@mail.example", server.users.get("newbie1").email);
        // This is the address typed for the account, not entered a second time.
        assertEquals("newbie@mail.example", app.get_createEmailServiceEmail().getString());
    }
}
