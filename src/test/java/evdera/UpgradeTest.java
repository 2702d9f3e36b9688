package evdera;

import javax.microedition.lcdui.Phone;

import org.junit.Test;

/** A client older than the server takes shows the upgrade form; OK opens the info URL and exits. */
public class UpgradeTest extends Session {

    @Test
    public void tooOldAClientIsAskedToUpgrade() throws Exception {
        serveFrom("2.0.0", PEOPLE);
        home();
        logIn("alice1", "secret1");
        phone.waitFor(app.get_upgradeVersion());
        Thread.sleep(3000);
        phone.waitFor(app.get_upgradeVersion());
        phone.command(OK);
        phone.waitForExit();
        until("the page opened", () -> Phone.OPENED.contains("http://www.vendor.example/download")); // the emulator reports it after the exit
    }
}
