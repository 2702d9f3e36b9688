/*
 * Logs in, checks the default font, then changes all five settings and saves them with OK. It
 * checks the stored choice indices, the controller's static values and the message list: a larger
 * font, and the subject on its own line under the sender.
 */
package evdera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Phone;

import org.junit.Test;

import unnamed.MailController;
import unnamed.RecordStoreManager;

/** The five settings are saved and applied to the message screen and the controller. */
public class SettingsTest extends Session {

    @Test
    public void savesAndAppliesTheFiveChoices() throws Exception {
        serve(PEOPLE);
        loggedIn();
        // Before any setting is saved the list uses the small font.
        assertEquals(Font.SIZE_SMALL, phone.screen().fontOf("Lunch").getSize());
        homeMenu(SETTINGS);
        phone.waitFor(app.get_settings());
        app.get_settingsFontSize().setSelectedIndex(2, true);
        app.get_settingsListType().setSelectedIndex(1, true);
        app.get_settingsMessageSize().setSelectedIndex(2, true);
        app.get_settingsCheckNew().setSelectedIndex(2, true);
        app.get_settingsChunkSize().setSelectedIndex(2, true);
        phone.command(OK);
        phone.waitFor(app.get_homeList());

        // The stored array holds the selected indices in the order the fields are set above.
        assertArrayEquals(new int[] { 2, 1, 2, 2, 2 }, RecordStoreManager.loadPrefs());
        assertEquals(5000, MailController.chunkSize);
        assertEquals(15, MailController.idleTimeoutMinutes);
        assertEquals(50, MailController.pageSize);

        phone.select(VIEW_MAILBOX);
        rows(2);
        Phone.Screen screen = phone.screen();
        // Font choice index 2 gives the large font.
        assertEquals(Font.SIZE_LARGE, screen.fontOf("Lunch").getSize());
        // the expanded list puts the subject under the address
        assertNotEquals(screen.yOf("dave@else.example"), screen.yOf("Lunch"));
    }
}
