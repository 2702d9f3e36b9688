/*
 * Opens the forgotten-password form from the login form and submits an address. It expects a
 * success alert, then a return to the login form.
 */
package evdera;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The forgotten-password request is sent and a success alert shown. */
public class ForgotPasswordTest extends Session {

    @Test
    public void sendsTheRequestAndConfirms() throws Exception {
        serve(PEOPLE);
        home();
        phone.select(LOGIN);
        phone.waitFor(app.get_loginForm());
        phone.command("Qu\u00ean m\u00e2\u0323t kh\u00e2\u0309u?");
        phone.waitFor(app.get_forgotPasswordForm());
        app.get_forgotPasswordEmail().setString("alice@home.example");
        phone.command(OK);

        assertTrue(alert().contains("\u0111\u00e3 \u0111\u01b0\u1ee3c g\u1eedi"));
        phone.waitFor(app.get_loginForm());
    }
}
