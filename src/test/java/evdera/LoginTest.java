/*
 * Logs in and checks the first page of the first mailbox. It then starts a second JVM on the same
 * home directory and server URL and expects it to exit with status 0.
 */
package evdera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.microedition.lcdui.Phone;

import org.junit.Test;

/** Logging in lists page 1 of the first mailbox; the next start logs in by itself. */
public class LoginTest extends Session {

    @Test
    public void logsInAndTheNextStartLogsInByItself() throws Exception {
        serve(PEOPLE);
        loggedIn();
        Phone.Screen screen = phone.screen();
        // Lunch must be drawn above Hello; the screen's text is the failure message.
        assertTrue(screen.text.toString(), screen.yOf("Lunch") < screen.yOf("Hello"));
        assertTrue(screen.shows("Inbox (2)"));

        Process next = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-Djava.awt.headless=true", "-cp", System.getProperty("java.class.path"),
                "javax.microedition.lcdui.Phone", homeDir().getPath(), serverUrl()).redirectErrorStream(true)
                .redirectOutput(new File(homeDir(), "next-start.log")).start();
        assertEquals(0, next.waitFor());
    }
}
