/*
 * Adds a 300-word mail ending in THE_END beside PEOPLE's two mails, opens it and scrolls to its
 * end. LEFT, each time answered yes, then steps back through the other two messages. FIRE on the
 * message with the link opens the link after a question, which ends the app.
 */
package evdera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Phone;

import org.junit.Test;

/** A message is read to its last part, marked read, left for its neighbours, and its link opened. */
public class ReadMessageTest extends Session {

    @Test
    public void readsAllPartsThenOpensALink() throws Exception {
        StringBuilder longBody = new StringBuilder();
        for (int i = 0; i < 300; i++) {
            longBody.append("word").append(i).append(' ');
        }
        List<String> data = new ArrayList<String>(Arrays.asList(PEOPLE).subList(0, 5));
        // The long mail goes after the mailbox lines and before subList(5, 7), which adds PEOPLE's
        // two mails, so the Inbox has three rows.
        data.add("mail\talice@mail.example\tlong@else.example\tLong\t" + longBody + "THE_END");
        data.addAll(Arrays.asList(PEOPLE).subList(5, 7));
        serve(data.toArray(new String[0]));
        home();
        logIn("alice1", "secret1");
        MainCanvas canvas = rows(3);

        // Two presses from the top row select the third row, the long message.
        phone.key(Phone.DOWN);
        phone.key(Phone.DOWN);
        phone.key(Phone.FIRE);
        assertTrue(phone.screen().shows("word0 word1"));
        // With one of the three mails opened, the list already counts two unread.
        assertEquals("Inbox (2 unread)", app.get_serviceList().getString(0));
        // Pressing DOWN moves through the body until THE_END shows; the 400-press cap makes the
        // test fail rather than loop forever. It waits for the canvas before each press.
        for (int i = 0; i < 400 && !phone.screen().shows("THE_END"); i++) {
            phone.waitFor(canvas);
            phone.key(Phone.DOWN);
        }
        assertTrue(phone.screen().shows("THE_END"));

        phone.key(Phone.LEFT);
        answer(true);
        phone.waitFor("the previous message", d -> d == canvas && phone.screen().shows("First body"));
        phone.key(Phone.LEFT);
        answer(true);
        phone.waitFor("the first message", d -> d == canvas && phone.screen().shows("http://lunch.example/menu"));
        // The question's text holds the URL; saying yes hands it to the phone, and the app exits
        // before the emulator reports the page.
        phone.key(Phone.FIRE);
        assertTrue(answer(true).contains("http://lunch.example/menu"));
        phone.waitForExit();
        until("the page opened", () -> Phone.OPENED.contains("http://lunch.example/menu")); // the emulator reports it after the exit
    }
}
