package evdera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.time.LocalDate;

import org.junit.Test;

/** J20: past the trial the server asks for payment; the SMS form sends it; the account stays unpaid. */
public class PaymentTest extends Session {

    @Test
    public void asksForPaymentAndSendsIt() throws Exception {
        serve("user\tlate1\tsecret1\tlate@home.example\t" + LocalDate.now().minusDays(40),
                "mailbox\tlate1\tInbox\tlate@mail.example\tpop");
        home();
        logIn("late1", "secret1");
        answer(true);
        phone.waitFor(app.get_paymentChoose());
        phone.select("Thanh toa\u0301n SMS");
        phone.waitFor(app.get_paymentForm());
        app.get_billingMobileNumber().setString("0900123456");
        phone.command(OK);
        assertTrue(alert().contains("tha\u0300nh c\u00f4ng"));
        phone.waitFor(app.get_homeList());
        assertEquals("sms", server.users.get("late1").payments.get(0).get("pay_type"));
        assertEquals("0900123456", server.users.get("late1").payments.get(0).get("phone"));

        // still unpaid: the next request asks again
        phone.select(VIEW_MAILBOX);
        answer(false);
    }
}
