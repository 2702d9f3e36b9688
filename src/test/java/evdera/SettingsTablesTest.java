package evdera;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import unnamed.MailController;
import unnamed.RecordStoreManager;

/** The settings tables: each stored choice's value, the defaults of missing entries, and out-of-range choices. */
public class SettingsTablesTest extends Session {

    private void assertApplied(int[] prefs, int fontSize, int spacing, int chunk, int idle, int page) {
        MainCanvas canvas = app.get_mainCanvas();
        RecordStoreManager.applyCanvasPrefs(prefs, canvas);
        RecordStoreManager.applyMailPrefs(prefs);
        assertEquals(fontSize, canvas.fontSize);
        assertEquals(spacing, canvas.spacing);
        assertEquals(chunk, MailController.chunkSize);
        assertEquals(idle, MailController.idleTimeoutMinutes);
        assertEquals(page, MailController.pageSize);
    }

    @Test
    public void choicesMapToTheirValues() throws Exception {
        serve(PEOPLE);
        firstRun();
        assertApplied(new int[0], 8, 4, 1000, 5, 20);
        assertApplied(new int[] { 2, 1, 1, 0, 0 }, 16, 5, 2000, 0, 10);
        assertApplied(new int[] { 1, 0, 2, 2, 3 }, 0, 4, 5000, 15, 100);
        // a choice outside a table leaves that value as it was
        assertApplied(new int[] { 0, 0, 7, 7, 7 }, 8, 4, 5000, 15, 100);
    }
}
