/*
 * Using the served people data, sends a new message, a reply to the first row and a forward of the
 * second. Each one is looked for in the recipient's server inbox or the sender's sent box, and the
 * reply and forward flags are checked on the originals. The forward's address is added through the
 * contact list, and the test ends by quitting with a yes answer.
 */
package evdera;

import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Phone;

import org.junit.Test;

/** A message is written and sent, a reply and a forward too; it arrives and is kept as sent. */
public class ComposeTest extends Session {

    @Test
    public void writesRepliesAndForwards() throws Exception {
        serve(PEOPLE);
        MainCanvas canvas = loggedIn();

        menu(COMPOSE);
        phone.waitFor(canvas);
        fill(0, "bob@mail.example");
        fill(2, "Hi Bob");
        fill(3, "Hello there");
        // Row 5 of the compose screen sends; until polls the server because delivery is not done
        // when the key returns.
        composeRow(5);
        until("the message in bob's inbox", () -> has(mails("bobby1", "bob@mail.example"), "Hi Bob"));
        assertTrue(has(sent("alice1"), "Hi Bob"));

        phone.waitFor(canvas);
        menu(REPLY);
        phone.waitFor(canvas);
        assertTrue(phone.screen().shows("dave@else.example"));
        assertTrue(phone.screen().shows("Re: Lunch"));
        composeRow(5);
        until("the reply kept as sent", () -> has(sent("alice1"), "Re: Lunch"));
        assertTrue(mails("alice1", "alice@mail.example").stream().anyMatch(m -> m.subject.equals("Lunch") && m.rply));

        phone.waitFor(canvas);
        // Moves the cursor to the second row, Hello, so that one is forwarded.
        phone.key(Phone.DOWN);
        menu(FORWARD);
        phone.waitFor(canvas);
        assertTrue(phone.screen().shows("Fwd: Hello"));
        // the address comes from the contact list
        phone.key(Phone.LEFT_SOFT);
        phone.waitForAlert();
        phone.command("Hu\u0309y bo\u0309"); // no sync
        phone.waitFor(app.get_contactList());
        phone.command("M\u01a1\u0301i");
        phone.waitFor("the new contact form", d -> d instanceof unnamed.NewContactForm);
        phone.type("\u0110i\u0323a chi\u0309 Email", "bob@mail.example");
        phone.command("OK");
        phone.waitFor(app.get_contactList());
        phone.select("bob@mail.example");
        phone.waitFor(canvas);
        assertTrue(phone.screen().shows("bob@mail.example"));
        composeRow(5);
        until("the forward in bob's inbox", () -> has(mails("bobby1", "bob@mail.example"), "Fwd: Hello"));
        assertTrue(mails("alice1", "alice@mail.example").stream().anyMatch(m -> m.subject.equals("Hello") && m.fwd));

        phone.waitFor(canvas);
        homeMenu(QUIT);
        answer(true);
        phone.waitForExit();
    }
}
