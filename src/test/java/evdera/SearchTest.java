package evdera;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** J14: a search from the message-screen menu lists what matches; Cancel returns to the menu. */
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
        app.get_searchSubj().setString("lun");
        phone.command(OK);
        rows(1);
        assertTrue(phone.screen().shows("Lunch"));
    }
}
