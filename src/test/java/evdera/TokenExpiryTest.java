package evdera;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Test;

import standin.WebService;

/**
 * An expired token (code 2, here after a restart of the service) is answered by a new login and one
 * retry, which still carries the message's attachment.
 */
public class TokenExpiryTest extends Session {

    @Test
    public void expiredTokenLogsInAgainAndRetries() throws Exception {
        System.setProperty("evdera.snapshot", "src/main/resources/icon-email.png");
        serve(PEOPLE);
        MainCanvas canvas = loggedIn();
        restart();
        menu(COMPOSE);
        phone.waitFor(canvas);
        fill(0, "bob@mail.example");
        fill(2, "Picture");
        composeRow(4);
        capture("CCI");
        composeRow(1);
        until("the message in bob's inbox", () -> has(mails("bobby1", "bob@mail.example"), "Picture"));
        assertEquals(1, mails("bobby1", "bob@mail.example").get(0).attachments.size());

        phone.waitFor(canvas);
        mailboxes();
        restart();
        server.users.get("alice1").mailboxes.remove(1);
        phone.command("C\u00e2\u0323p nh\u00e2\u0323t danh sa\u0301ch");
        phone.waitFor("the list from the new service", d -> d == app.get_serviceList() && app.get_serviceList().size() == 2);
    }

    /** A new stand-in on the same port: the app's token is no longer known. */
    private void restart() throws Exception {
        int port = server.port();
        server.stop();
        server = new WebService(folder.getRoot().toPath().resolve("data.tsv"), null, new File("stubs/www").toPath());
        server.start(port);
    }
}
