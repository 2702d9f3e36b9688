/*
 * Serves a user whose account date is 40 days old, so the first request after login meets the
 * payment question. The card form is sent empty and then one field at a time to draw each field's
 * alert, then sent in full. The stored payment is checked on the server. The account stays unpaid,
 * so the next request asks again and the SMS form is tried the same way.
 */
package evdera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.time.LocalDate;

import org.junit.Test;

/**
 * Past the trial the server asks for payment; the card form and the SMS form check their
 * fields and send; the account stays unpaid, so it is asked again.
 */
public class PaymentTest extends Session {

    /**
     * Gives OK on the card form while a field is still empty, expects the alert ending in that
     * field's text, and waits for the form to come back.
     */
    private void rejects(String missing) throws Exception {
        phone.command(OK);
        assertEquals("Xin vui l\u00f2ng cung c\u1ea5p " + missing, alert());
        phone.waitFor(app.get_paymentCardForm());
    }

    @Test
    public void asksForPaymentAndSendsIt() throws Exception {
        // The date is today minus 40 days.
        serve("user\tlate1\tsecret1\tlate@home.example\t" + LocalDate.now().minusDays(40),
                "mailbox\tlate1\tInbox\tlate@mail.example\tpop");
        home();
        logIn("late1", "secret1");
        answer(true);
        phone.waitFor(app.get_paymentChoose());
        phone.select("The\u0309 ti\u0301n du\u0323ng");
        phone.waitFor(app.get_paymentCardForm());
        // The order of these calls shows the order of the checks: card number first, then expiry,
        // then the holder's name.
        rejects("s\u1ed1 th\u1ebb t\u00edn d\u1ee5ng.");
        app.get_billingCardNumber().setString("4111111111111111");
        rejects("ha\u0323n s\u01b0\u0309 du\u0323ng.");
        app.get_billingCardExpiry().setString("12/30");
        rejects("t\u00ean c\u00e1c th\u1ebb t\u00edn d\u1ee5ng c\u1ee7a ch\u1ee7 s\u1edf h\u1eefu.");
        app.get_billingCardName().setString("Late One");
        phone.command(OK);
        assertTrue(alert().contains("tha\u0300nh c\u00f4ng"));
        phone.waitFor(app.get_homeList());
        // The first payment is recorded with pay type "cc" and the expiry exactly as typed.
        assertEquals("cc", server.users.get("late1").payments.get(0).get("pay_type"));
        assertEquals("12/30", server.users.get("late1").payments.get(0).get("cc_exp"));

        // still unpaid: the next request asks again
        phone.select(VIEW_MAILBOX);
        answer(true);
        phone.waitFor(app.get_paymentChoose());
        phone.select("Thanh toa\u0301n SMS");
        phone.waitFor(app.get_paymentForm());
        // A four-digit number is rejected with the invalid-number alert, and the ten-digit one
        // below is accepted.
        app.get_billingMobileNumber().setString("0900");
        phone.command(OK);
        assertEquals("Xin vui l\u00f2ng cung c\u1ea5p m\u1ed9t s\u1ed1 \u0111i\u1ec7n tho\u1ea1i di \u0111\u1ed9ng h\u1ee3p l\u1ec7.", alert());
        phone.waitFor(app.get_paymentForm());
        app.get_billingMobileNumber().setString("0900123456");
        phone.command(OK);
        assertTrue(alert().contains("tha\u0300nh c\u00f4ng"));
        assertEquals("0900123456", server.users.get("late1").payments.get(1).get("phone"));
    }
}
