package evdera;

import java.io.File;

import org.junit.Test;

import standin.WebService;

/** An expired token (code 2, here after a restart of the service) is answered by a new login and one retry. */
public class TokenExpiryTest extends Session {

    @Test
    public void expiredTokenLogsInAgainAndRetries() throws Exception {
        serve(PEOPLE);
        loggedIn();
        mailboxes();
        int port = server.port();
        server.stop();
        server = new WebService(folder.getRoot().toPath().resolve("data.tsv"), null, new File("stubs/www").toPath());
        server.users.get("alice1").mailboxes.remove(1);
        server.start(port);

        phone.command("C\u00e2\u0323p nh\u00e2\u0323t danh sa\u0301ch");
        phone.waitFor("the list from the new service", d -> d == app.get_serviceList() && app.get_serviceList().size() == 2);
    }
}
