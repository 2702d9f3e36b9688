/*
 * Logs out from the home menu with a yes answer and expects the alert, then the home list. It also
 * checks that the mail controller singleton is no longer connected.
 */
package evdera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

import unnamed.MailController;

/** Logging out asks, drops the credentials and says so. */
public class LogoutTest extends Session {

    @Test
    public void asksThenDropsTheCredentials() throws Exception {
        serve(PEOPLE);
        loggedIn();
        homeMenu(LOGOUT);
        answer(true);
        assertEquals("Ba\u0323n \u0111a\u0303 \u0111\u0103ng xu\u00e2\u0301t.", alert());
        phone.waitFor(app.get_homeList());
        assertFalse(MailController.getInstance().isConnected());
    }
}
