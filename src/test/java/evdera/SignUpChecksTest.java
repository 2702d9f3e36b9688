/*
 * Sends each form a value that breaks one of its checks and expects that check's alert and a
 * return to the form. The account form covers the email address, the new login and password, and
 * their confirmation. The login form covers the password and login lengths, then a wrong password
 * that the server rejects. The forgotten-password form applies the email length check.
 */
package evdera;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The checks of the account, login and forgotten-password forms, each rejecting case once. */
public class SignUpChecksTest extends Session {

    /**
     * Shared ending of the alerts for values shorter than five characters; "abc" draws it and
     * "abcde" passes.
     */
    private static final String FIVE = " ph\u1ea3i c\u00f3 \u00edt nh\u1ea5t 5 k\u00fd t\u1ef1.";

    @Test
    public void eachFormRejectsWhatItChecks() throws Exception {
        serve(PEOPLE);
        firstRun();
        phone.command(OK);
        phone.waitFor(app.get_userInfo());
        app.get_emailAddress().setString("a@b.c");
        phone.command(OK);
        assertEquals("L\u1ed6I: C\u00e1c \u0110\u1ecba ch\u1ec9 Email ph\u1ea3i c\u00f3 \u00edt nh\u1ea5t 6 k\u00fd t\u1ef1.", alert());
        phone.waitFor(app.get_userInfo());
        // "abcdefgh" is long enough but draws the format alert.
        app.get_emailAddress().setString("abcdefgh");
        phone.command(OK);
        assertEquals("L\u1ed6I: C\u00e1c \u0110\u1ecba ch\u1ec9 Email ph\u1ea3i l\u00e0 m\u1ed9t \u0111\u1ecba ch\u1ec9 email \u0111\u00fang \u0111\u1ecbnh d\u1ea1ng.", alert());
        phone.waitFor(app.get_userInfo());
        app.get_emailAddress().setString("newbie@mail.example");
        phone.command(OK);

        phone.waitFor(app.get_createAccountForm());
        app.get_createLogin().setString("abc");
        phone.command(OK);
        assertEquals("\u0110\u0103ng nh\u1eadp m\u1edbi c\u1ee7a b\u1ea1n" + FIVE, alert());
        phone.waitFor(app.get_createAccountForm());
        app.get_createLogin().setString("newbie1");
        app.get_createPassword().setString("abc");
        phone.command(OK);
        assertEquals("M\u1eadt kh\u1ea9u m\u1edbi c\u1ee7a b\u1ea1n" + FIVE, alert());
        phone.waitFor(app.get_createAccountForm());
        // "abcde" has five characters and passes the length check, so the differing confirmation
        // draws the alert below.
        app.get_createPassword().setString("abcde");
        app.get_confirmPassword().setString("abcdx");
        phone.command(OK);
        assertEquals("M\u00e2\u0323t kh\u00e2\u0309u cu\u0309a ba\u0323n kh\u00f4ng kh\u01a1\u0301p.", alert());
        phone.waitFor(app.get_createAccountForm());
        // After these rejections the server holds no account for newbie1.
        assertEquals(null, server.users.get("newbie1"));

        phone.command(BACK);
        phone.waitFor(app.get_userInfo());
        phone.command(HOME);
        phone.waitFor(app.get_homeList());
        // With both values wrong in length, the password's alert comes first, so the password is
        // checked before the login.
        logIn("alice1", "abc");
        assertEquals("M\u1eadt kh\u1ea9u c\u1ee7a b\u1ea1n" + FIVE, alert());
        phone.waitFor(app.get_loginForm());
        app.get_changeLogin().setString("abc");
        app.get_changePassword().setString("secret1");
        phone.command(LOGIN);
        assertEquals("\u0110\u0103ng nh\u1eadp c\u1ee7a b\u1ea1n" + FIVE, alert());
        phone.waitFor(app.get_loginForm());
        // a wrong password: the server's alert, then the login form
        app.get_changeLogin().setString("alice1");
        app.get_changePassword().setString("wrongpw");
        phone.command(LOGIN);
        // Both values pass the local checks, so the alert text here comes from the server.
        assertEquals("Wrong login or password", alert());
        phone.waitFor(app.get_loginForm());

        phone.command("Qu\u00ean m\u00e2\u0323t kh\u00e2\u0309u?");
        phone.waitFor(app.get_forgotPasswordForm());
        // "alice" has five characters and fails the same six-character check as the account form.
        app.get_forgotPasswordEmail().setString("alice");
        phone.command(OK);
        assertEquals("L\u1ed6I: C\u00e1c \u0110\u1ecba ch\u1ec9 Email ph\u1ea3i c\u00f3 \u00edt nh\u1ea5t 6 k\u00fd t\u1ef1.", alert());
        phone.waitFor(app.get_forgotPasswordForm());
    }
}
