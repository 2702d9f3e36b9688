/*
 * Steps through adding a mailbox of each kind. newMailbox opens the address form and picks a kind;
 * rejects presses OK and expects a given alert, then the same form again. Each refusal is caused
 * by clearing or leaving empty one field, so the checks appear in the order the form makes them.
 */
package evdera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import standin.WebService;

/**
 * Adding a mailbox, the other paths: the POP3 and SMTP checks, the filters form, a failed creation
 * returning to its own form, Back asking; IMAP with its folder list; webmail with its checks.
 */
public class MailboxFormsTest extends Session {

    private static final String NEW = "H\u00f4\u0323p th\u01b0 m\u01a1\u0301i";
    /**
     * The shared start of the missing-field alerts; each check appends its own ending.
     */
    private static final String PLEASE = "Xin vui l\u00f2ng cung c\u1ea5p ";

    private void newMailbox(String address, String kind) throws Exception {
        phone.command(NEW);
        phone.waitFor(app.get_createServiceEmail());
        app.get_createEmailServiceEmail().setString(address);
        phone.command(OK);
        phone.waitFor(app.get_createServiceList());
        phone.select("Ta\u0300i khoa\u0309n " + kind);
    }

    private void rejects(String message) throws Exception {
        // The form is kept before OK so the wait can return to this very form after the alert.
        javax.microedition.lcdui.Displayable form = phone.current();
        phone.command(OK);
        assertEquals(message, alert());
        phone.waitFor(form);
    }

    @Test
    public void eachKindOfMailbox() throws Exception {
        List<String> data = new ArrayList<String>(Arrays.asList(PEOPLE));
        // Folder data for the IMAP host and login; its two names become the folder list counted
        // below.
        data.add("folders\timap.imap.example\talice\tINBOX,Archive");
        serve(data.toArray(new String[0]));
        loggedIn();
        mailboxes();

        // an address the user already has: the server refuses it
        newMailbox("alice@mail.example", "POP3");
        phone.waitFor(app.get_popService());
        // Clearing the prefilled login, then the host, shows which check comes first; the empty
        // password fails only after both are filled.
        app.get_popServerLogin().setString("");
        rejects(PLEASE + "t\u00ean \u0111\u0103ng nh\u1eadp cho h\u00f4\u0323p th\u01b0.");
        app.get_popServerLogin().setString("alice");
        app.get_popServerHostname().setString("");
        rejects(PLEASE + "t\u00ean m\u00e1y ch\u1ee7 cho h\u1ed9p th\u01b0.");
        app.get_popServerHostname().setString("mail.mail.example");
        rejects(PLEASE + "m\u1eadt kh\u1ea9u cho h\u1ed9p th\u01b0.");
        // The filters form opens, and its OK returns to the POP3 form with the typed fields still
        // set.
        phone.command("B\u00f4\u0323 lo\u0323c");
        phone.waitFor(app.get_emailFilters());
        phone.command(OK);
        phone.waitFor(app.get_popService());

        app.get_popServerPassword().setString("poppass");
        // With the second option selected, OK opens the SMTP form, which the plain POP3 flow
        // skips.
        app.get_popServerOptions().setSelectedIndex(1, true);
        phone.command(OK);
        phone.waitFor(app.get_smtpService());
        app.get_smtpPassword().setString("");
        rejects(PLEASE + "m\u1eadt kh\u1ea9u cho t\u00e0i kho\u1ea3n SMTP c\u1ee7a b\u1ea1n.");
        app.get_smtpPassword().setString("smtppass");
        app.get_smtpUser().setString("");
        rejects(PLEASE + "t\u00ean \u0111\u0103ng nh\u1eadp cho t\u00e0i kho\u1ea3n SMTP c\u1ee7a b\u1ea1n.");
        app.get_smtpUser().setString("alice");
        app.get_smtpServer().setString("");
        rejects(PLEASE + "m\u00e1y ch\u1ee7 cho t\u00e0i kho\u1ea3n SMTP c\u1ee7a b\u1ea1n.");
        app.get_smtpServer().setString("smtp.mail.example");
        phone.command(OK);
        // Every field passes, but the server refuses an address alice1 already has, and the POP3
        // form comes back.
        assertEquals("Mailbox already exists", alert());
        phone.waitFor(app.get_popService());
        // Back asks first; yes leads to the mailbox list.
        phone.command(BACK);
        answer(true);
        phone.waitFor(app.get_serviceList());

        newMailbox("alice@imap.example", "IMAP");
        phone.waitFor(app.get_imapService());
        // The host is prefilled as imap. followed by the domain typed for the mailbox.
        assertEquals("imap.imap.example", app.get_imapHostname().getString());
        app.get_imapPassword().setString("imappass");
        phone.command(OK);
        phone.waitFor(app.get_imapFolders());
        assertEquals(2, app.get_imapFolders().size());
        // Choosing a folder completes the creation; the server keeps it as the third mailbox's
        // default folder.
        phone.select("Archive");
        phone.waitFor("four mailboxes", d -> d == app.get_serviceList() && app.get_serviceList().size() == 4);
        WebService.Mailbox imap = server.users.get("alice1").mailboxes.get(2);
        assertEquals("imap", imap.get("protocol"));
        assertEquals("Archive", imap.get("default_folder"));

        newMailbox("alice@web.example", "Webmail");
        phone.waitFor(app.get_webmailService());
        app.get_webmailEmail().setString("alice");
        // An address without a domain is refused before the password is looked at.
        rejects("L\u1ed6I: C\u00e1c \u0110\u1ecba ch\u1ec9 Email ph\u1ea3i c\u00f3 \u00edt nh\u1ea5t 6 k\u00fd t\u1ef1.");
        app.get_webmailEmail().setString("alice@web.example");
        rejects(PLEASE + "m\u1eadt kh\u1ea9u cho h\u1ed9p th\u01b0.");
        app.get_webmailPassword().setString("webpass");
        phone.command(OK);
        // Five rows: the IMAP mailbox made four, and this one is the fifth.
        phone.waitFor("five mailboxes", d -> d == app.get_serviceList() && app.get_serviceList().size() == 5);
        assertTrue(serverMailboxes("alice1").contains("alice@web.example alice@web.example webmail;"));
    }
}
