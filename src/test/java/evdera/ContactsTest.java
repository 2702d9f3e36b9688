package evdera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Phone;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/**
 * With nothing saved the list asks to sync, which imports the address book and syncs with the
 * server; New checks the address (its error shows at once); Delete removes the row under the
 * cursor; Select puts the address in the message; the list is kept on the device.
 */
public class ContactsTest extends Session {

    @Test
    public void syncsEditsAndPicks() throws Exception {
        File vcard = folder.newFile("contacts.vcf");
        Files.write(vcard.toPath(), ("BEGIN:VCARD\nVERSION:3.0\nFN:Carol Else\nN:Else;Carol;;;\n"
                + "EMAIL;TYPE=INTERNET:carol@else.example\nEMAIL:carol@work.example\nEND:VCARD\n"
                + "BEGIN:VCARD\nVERSION:3.0\nFN:No Mail\nEND:VCARD\n").getBytes("UTF-8"));
        System.setProperty("evdera.vcard", vcard.getPath());
        List<String> data = new ArrayList<String>(Arrays.asList(PEOPLE));
        data.add("contact\talice1\tzed@else.example\tZed");
        serve(data.toArray(new String[0]));
        MainCanvas canvas = loggedIn();
        menu(COMPOSE);
        phone.waitFor(canvas);
        phone.key(Phone.LEFT_SOFT);
        // nothing is saved on the phone yet: the list asks whether to sync
        assertTrue(phone.waitForAlert().contains("\u0111\u1ed3ng b\u1ed9 h\u00f3a"));

        phone.command("OK");
        phone.waitFor("the synced list", d -> d == app.get_contactList() && app.get_contactList().size() == 2);
        // a contact with two addresses keeps both, as a list of recipients
        assertEquals("carol@else.example,carol@work.example", app.get_contactList().getString(0));
        assertEquals("zed@else.example", app.get_contactList().getString(1));
        until("carol's addresses uploaded", () -> server.users.get("alice1").contacts.stream().filter(c -> c[1].startsWith("carol@")).count() == 2);

        phone.command("M\u01a1\u0301i");
        phone.waitFor("the new contact form", d -> d instanceof unnamed.NewContactForm);
        phone.type("\u0110i\u0323a chi\u0309 Email", "bad");
        phone.press("OK");
        assertTrue(phone.waitForAlert().contains("kh\u00f4ng h\u01a1\u0323p l\u00ea\u0323"));
        phone.waitFor("the form again", d -> d instanceof unnamed.NewContactForm);
        phone.type("\u0110i\u0323a chi\u0309 Email", "bob@mail.example");
        phone.command("OK");
        phone.waitFor("three contacts", d -> d == app.get_contactList() && app.get_contactList().size() == 3);

        phone.key(Phone.DOWN);
        phone.key(Phone.DOWN);
        phone.command(DELETE);
        assertEquals(2, app.get_contactList().size());
        phone.select("bob@mail.example");
        phone.waitFor(canvas);
        assertTrue(phone.screen().shows("bob@mail.example"));

        RecordStore store = RecordStore.openRecordStore("mlcontacts", false);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
        assertEquals(2, in.readInt());
        String saved = in.readUTF() + in.readUTF();
        assertTrue(saved.contains("bob@mail.example") && saved.contains("carol@else.example"));
    }
}
