/*
 * Gives the app hand-written server answers through a scripted server, one per request path. It
 * checks that a message's children are read whatever their order. It also checks that a refreshed
 * service list holding an entry with only an id is refused as a whole, leaving the earlier list in
 * place.
 */
package evdera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Phone;

import org.junit.Test;

/**
 * Answer shapes the stand-in does not write: a message whose attachments come before its body and
 * fields, unknown names skipped, and a service without a name refused.
 */
public class AnswerParsingTest extends Session {

    /**
     * Mailbox id 7 is the one the message-list path below asks for, and its count of one matches
     * the single message that answer holds.
     */
    private static final String SERVICE = "<email_service><id>7</id><name>Inbox</name><address>a@b.example</address>"
            + "<protocol>pop</protocol><unread>1</unread><count>1</count><hi_id>5</hi_id><los>0</los></email_service>";
    private static final String SENT = "<email_service><id>3</id><name>Sent</name><address>a@b.example</address>"
            + "<protocol>g\u01b0\u0309i</protocol><unread>0</unread><count>0</count><hi_id>0</hi_id><los>0</los></email_service>";

    @Test
    public void readsChildrenInAnyOrder() throws Exception {
        scripted = new ScriptedServer();
        scripted.answer("/login/test_connection", 200, "<rsp stat=\"ok\"/>");
        scripted.answer("/login/do_login", 200, "<?xml version=\"1.0\"?>\n<rsp stat=\"ok\">\n  <token>t1</token>\n"
                + "  <services><email_services>" + SERVICE + SENT + "</email_services></services>\n</rsp>");
        // Attachments and body come before the other fields, and an unknown extra element sits
        // among them. The row must still show the subject with the attachment name, and Fire must
        // open the body.
        scripted.answer("/email_message/list/7", 200, "<rsp stat=\"ok\">" + SERVICE + "<msgl><msg>"
                + "<attachments><attachment><name>a.png</name><id>9</id></attachment></attachments>"
                + "<body enc=\"none\">Body text</body><extra>skipped</extra><id>5</id><time>1700000000</time>"
                + "<sub>Ordered</sub><from>x@y.example</from><att>true</att><size>9</size></msg></msgl></rsp>");
        home();
        logIn("alice1", "secret1");
        MainCanvas canvas = rows(1);
        assertTrue(phone.screen().text.toString(), phone.screen().shows("Ordered [a.png]"));
        phone.key(Phone.FIRE);
        assertTrue(phone.screen().shows("Body text"));
        phone.key(Phone.RIGHT_SOFT);

        // The third service carries only an id, so the refresh fails to parse and the list keeps
        // the two services from the login answer.
        scripted.answer("/service/list", 200, "<rsp stat=\"ok\"><email_services>" + SERVICE + SENT
                + "<email_service><id>8</id></email_service></email_services></rsp>");
        mailboxes();
        phone.command("C\u00e2\u0323p nh\u00e2\u0323t danh sa\u0301ch");
        assertEquals("Failed to parse service details", alert());
        assertEquals(2, app.get_serviceList().size());
    }
}
