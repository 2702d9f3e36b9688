/*
 * Points the app at a scripted server whose answers are set by path prefix before each step. A
 * code-76 fail at startup shows the generic error form. An HTTP 500 on login shows the Connection
 * Failed alert, and code 42 shows its texts.
 */
package evdera;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The server's errors: a server notice (code 76) shows the generic error form whose OK
 * returns; an HTTP 500 answer and any other error code show an alert.
 */
public class ServerErrorsTest extends Session {

    @Test
    public void noticeHttp500AndOtherCodes() throws Exception {
        scripted = new ScriptedServer();
        scripted.answer("/login/test_connection", 200, "<rsp stat=\"fail\"><err code=\"76\" msg=\"Maintenance\"/></rsp>");
        startApp();
        phone.waitFor(app.get_genericError());
        phone.command(OK);
        phone.waitFor(app.get_welcomeForm());

        phone.command(OK);
        phone.waitFor(app.get_userInfo());
        phone.command(HOME);
        phone.waitFor(app.get_homeList());
        // answer() stores by prefix, so this sets what the login path returns; the startup check's
        // answer stays in place.
        scripted.answer("/login/do_login", 500, "");
        logIn("alice1", "secret1");
        phone.waitForAlert();
        assertEquals("Connection Failed", phone.current().getTitle());
        assertEquals("ERROR 500", alert());

        phone.waitFor(app.get_cannotConnectForm());
        phone.command(HOME);
        phone.waitFor(app.get_homeList());
        scripted.answer("/login/do_login", 200,
                "<rsp stat=\"fail\"><err code=\"42\" msg=\"Out of order\"><message>Try later</message></err></rsp>");
        logIn("alice1", "secret1");
        // The alert joins the err element's msg attribute and its message element with a newline.
        assertEquals("Out of order\nTry later", alert());
        phone.waitFor(app.get_loginForm());
    }
}
