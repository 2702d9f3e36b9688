/*
 * Takes the change-password form through each refusal in turn: empty fields, a short new password,
 * new passwords that differ, then an old password the server refuses. A correct change follows,
 * and the stored password is read on the server after each server call.
 */
package evdera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The form checks the fields; the password is changed on the server, which checks the old one. */
public class ChangePasswordTest extends Session {

    @Test
    public void changesThePasswordWhenTheOldOneIsRight() throws Exception {
        serve(PEOPLE);
        loggedIn();
        homeMenu(CHANGE_PASSWORD);
        phone.waitFor(app.get_changePasswordForm());
        phone.command(OK);
        assertEquals("B\u1ea1n ph\u1ea3i cung c\u1ea5p m\u1eadt kh\u1ea9u hi\u1ec7n t\u1ea1i c\u1ee7a b\u1ea1n.", alert());
        phone.waitFor(app.get_changePasswordForm());
        app.get_oldPassword().setString("wrong1");
        // Only the new password is at fault here; the wrong old one, wrong1, is caught later.
        app.get_newPassword1().setString("abc");
        phone.command(OK);
        assertEquals("M\u1eadt kh\u1ea9u m\u1edbi c\u1ee7a b\u1ea1n ph\u1ea3i c\u00f3 \u00edt nh\u1ea5t 5 k\u00fd t\u1ef1.", alert());
        phone.waitFor(app.get_changePasswordForm());
        app.get_newPassword1().setString("newpass1");
        app.get_newPassword2().setString("newpass2");
        phone.command(OK);
        assertEquals("M\u00e2\u0323t kh\u00e2\u0309u cu\u0309a ba\u0323n kh\u00f4ng kh\u01a1\u0301p.", alert());
        phone.waitFor(app.get_changePasswordForm());
        app.get_newPassword1().setString("newpass1");
        app.get_newPassword2().setString("newpass1");
        phone.command(OK);
        // The fields now pass the form, so the request reaches the server; it refuses wrong1 and
        // keeps secret1.
        assertEquals("Wrong password", alert());
        assertEquals("secret1", server.users.get("alice1").password);

        phone.waitFor(app.get_homeList());
        phone.select(CHANGE_PASSWORD);
        phone.waitFor(app.get_changePasswordForm());
        // The new fields still hold newpass1 from the refused try, so only the old password is
        // corrected.
        app.get_oldPassword().setString("secret1");
        phone.command(OK);
        assertTrue(alert().contains("tha\u0300nh c\u00f4ng"));
        phone.waitFor(app.get_homeList());
        assertEquals("newpass1", server.users.get("alice1").password);
    }
}
