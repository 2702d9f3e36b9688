package evdera;

import org.junit.Test;

/** The first start checks the connection, then shows the welcome form. */
public class StartTest extends Session {

    @Test
    public void firstStartChecksConnectionThenWelcomes() throws Exception {
        serve(PEOPLE);
        startApp();
        phone.waitFor(app.get_splashCanvas());
        phone.waitFor(app.get_welcomeForm());
    }
}
