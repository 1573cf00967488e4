/*
 * Checks the settings record across two starts. The first start has no record, so it shows no high
 * score or best stage, and choosing a language saves record 1 as four ints. The test then
 * overwrites record 1 in the store named 1943 and restarts into nextStart. That start expects the
 * second language's soft key text, high score 777, sound off and stage 4 in the stage select.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class SettingsRecordIT {

    @Test
    public void aFirstStartHasNoRecordAndALaterOneReadsTheRecordAsWritten() throws Throwable {
        Phone.start();
        Phone.awaitLanguageMenu();
        // No record: no language yet, no high score, sound on and no stage beyond the first.
        assertEquals(0, GameCanvas.highScore);
        assertEquals(0, GameCanvas.bestLevel);
        Phone.press(Phone.LEFT_SOFT);
        Phone.awaitTitleMenu();
        // Record 1 holds language, high score, sound flag and stage count, in that order.
        assertArrayEquals(new int[] {1, 0, 0, 0}, Phone.savedSettings());
        // DataOutputStream writes each int as four big-endian bytes, so the record is 16 bytes, in
        // the saved order.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(2);
        out.writeInt(777);
        out.writeInt(1);
        out.writeInt(4);
        RecordStore store = RecordStore.openRecordStore("1943", false);
        store.setRecord(1, bytes.toByteArray(), 0, bytes.size());
        store.closeRecordStore();
        Phone.exitAndStartAgain(SettingsRecordIT.class, "nextStart");
    }

    public static void nextStart() throws Exception {
        Phone.start();
        Phone.awaitTitleMenu();
        assertEquals("Wählen", Phone.leftSoftKey());
        assertTrue(Phone.shows("777"));
        assertEquals(1, Phone.field("soundOff"));
        Phone.press(Phone.key(Phone.FIRE));
        assertTrue(Phone.waitFor(() -> Phone.has(Phone.gameThread, "showStageSelect") && Phone.readsKeys(), 10000));
        assertTrue(Phone.shows("Etappe 4"));
    }
}
