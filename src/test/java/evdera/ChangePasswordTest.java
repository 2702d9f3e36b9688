package evdera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** J5: the password is changed on the server, which checks the old one. */
public class ChangePasswordTest extends Session {

    @Test
    public void changesThePasswordWhenTheOldOneIsRight() throws Exception {
        serve(PEOPLE);
        loggedIn();
        homeMenu(CHANGE_PASSWORD);
        phone.waitFor(app.get_changePasswordForm());
        app.get_oldPassword().setString("wrong1");
        app.get_newPassword1().setString("newpass1");
        app.get_newPassword2().setString("newpass1");
        phone.command(OK);
        assertEquals("Wrong password", alert());
        assertEquals("secret1", server.users.get("alice1").password);

        phone.waitFor(app.get_homeList());
        phone.select(CHANGE_PASSWORD);
        phone.waitFor(app.get_changePasswordForm());
        app.get_oldPassword().setString("secret1");
        phone.command(OK);
        assertTrue(alert().contains("tha\u0300nh c\u00f4ng"));
        phone.waitFor(app.get_homeList());
        assertEquals("newpass1", server.users.get("alice1").password);
    }
}
