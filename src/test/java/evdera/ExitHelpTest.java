package evdera;

import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Phone;

import org.junit.Test;

/** Quit asks before it exits; Help opens the help page and exits. */
public class ExitHelpTest extends Session {

    @Test
    public void quitAsksAndHelpOpensThePage() throws Exception {
        serve(PEOPLE);
        home();
        phone.select(QUIT);
        assertTrue(answer(false).contains("thoa\u0301t"));
        phone.waitFor(app.get_homeList());
        phone.select(HELP);
        phone.waitForExit();
        until("the page opened", () -> Phone.OPENED.contains("http://www.vendor.example/about/help?lang=en")); // the emulator reports it after the exit
    }
}
