/*
 * Checks that Cancel on the search form returns to the message-screen menu. OK with nothing
 * entered draws an alert and keeps the form, and a subject search lists the one match.
 */
package evdera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** A search needs a field; it lists what matches; Cancel returns to the menu. */
public class SearchTest extends Session {

    @Test
    public void listsTheMatchingMessages() throws Exception {
        serve(PEOPLE);
        loggedIn();
        menu(SEARCH);
        phone.waitFor(app.get_searchForm());
        phone.command("Hu\u0309y bo\u0309");
        phone.waitFor(app.get_canvasMenu());
        phone.select(SEARCH);
        phone.waitFor(app.get_searchForm());
        phone.command(OK);
        assertEquals("Xin vui l\u00f2ng nh\u1eadp \u00edt nh\u1ea5t m\u1ed9t chu\u1ed7i t\u00ecm ki\u1ebfm.", alert());
        phone.waitFor(app.get_searchForm());
        // The lowercase fragment "lun" matches only "Lunch", so the result has one row.
        app.get_searchSubj().setString("lun");
        phone.command(OK);
        rows(1);
        assertTrue(phone.screen().shows("Lunch"));
    }
}
