package evdera;

import java.net.ServerSocket;

import javax.microedition.lcdui.Phone;

import org.junit.Test;

/**
 * The first start with the server out of reach: an alert, then the cannot-connect form; Home goes to the home
 * menu, OK opens the client-failure page and exits.
 */
public class NoServerTest extends Session {

    @Test
    public void unreachableServerLeadsToTheCannotConnectForm() throws Exception {
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        phone = Phone.start("evdera.Evdera", homeDir(), "Evdera-Server: http://127.0.0.1:" + port);
        app = (Evdera) phone.midlet;
        alert();
        phone.waitFor(app.get_cannotConnectForm());
        phone.command(HOME);
        phone.waitFor(app.get_homeList());

        logIn("alice1", "secret1");
        alert();
        phone.waitFor(app.get_cannotConnectForm());
        phone.command(OK);
        phone.waitForExit();
        until("the page opened", () -> Phone.OPENED.contains("http://app.vendor.example/about/client_failure")); // the emulator reports it after the exit
    }
}
