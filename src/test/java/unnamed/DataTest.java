/*
 * Checks, against the emulated MIDlet, the fixed-point values of the sine table and its cosine
 * form, the round trips of RecordStoreUtil, and ScreenManager's stream helpers. The emulator is
 * started once for the class so that the tables and the record store belong to a running MIDlet.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;

import org.junit.BeforeClass;
import org.junit.Test;

import app.screen.ScreenManager;

/** The shipped tables, the record store and the binary-data helpers. */
public class DataTest {
    @BeforeClass
    public static void start() throws Exception {
        Emulator.start();
    }

    @Test
    public void sinAndCosineComeFromTheShippedTable() {
        assertEquals(0, SinTable.sin(RoseGame.toFixed(0)));
        // A fraction just under one degree past 90 still reads 1024.
        assertEquals(1024, SinTable.sin(RoseGame.toFixed(90) + 1023));
        assertEquals(512, SinTable.sin(RoseGame.toFixed(150)));
        assertEquals(-1024, SinTable.sin(RoseGame.toFixed(270)));
        // Negative angles are accepted: -30 gives -512.
        assertEquals(-512, SinTable.sin(RoseGame.toFixed(-30)));
        assertEquals(1024, SinTable.sinWithOffset(0));
        assertEquals(-1024, SinTable.sinWithOffset(RoseGame.toFixed(180)));
    }

    @Test
    public void savesAndLoadsLongArraysStringArraysAndStrings() {
        final long[] loaded = new long[5];
        RecordStoreUtil.saveLongArrayWithCount(new long[] {9, 9, 9, 9}, "longs", 4);
        // The second save of the same store writes count 3 over the earlier count 4, so only 1, 2
        // and 3 load back, the other slots keep their 0, and none of the earlier 9s remain.
        RecordStoreUtil.saveLongArrayWithCount(new long[] {1, 2, 3, 4, 5}, "longs", 3);
        assertEquals(3, RecordStoreUtil.loadInt("longs"));
        RecordStoreUtil.loadLongArray(loaded, "longs");
        assertArrayEquals(new long[] {1, 2, 3, 0, 0}, loaded);
        RecordStoreUtil.saveStringArray(new String[] {"a", "b"}, "strings");
        assertEquals(2, RecordStoreUtil.loadInt("strings"));
        RecordStoreUtil.saveString("hello", "string");
        assertEquals("hello", RecordStoreUtil.loadString("string"));
    }

    @Test
    public void aFailedSaveWipesTheStoreSoItsLoadThrows() {
        RecordStoreUtil.saveString("kept", "wiped");
        // An array holding null fails to save, and the failure deletes the whole store, so the
        // earlier "kept" can no longer be loaded.
        RecordStoreUtil.saveStringArray(new String[] {null}, "wiped");
        assertThrows(Exception.class, () -> RecordStoreUtil.loadString("wiped"));
    }

    @Test
    public void dataStreamReadsFromItsOffsetAndSkipFullySkipsInChunks() throws IOException {
        final byte[] bytes = new byte[80];
        // The stream covers indexes 4 to 77; after 70 bytes are skipped, readInt takes the last
        // four, 74 to 77, as a big-endian int whose low byte is 42, and the stream is then at its
        // end, so skipping one more byte throws EOFException.
        bytes[4 + 70 + 3] = 42;
        final DataInputStream in = ScreenManager.dataStream(bytes, 4, 74);
        ScreenManager.skipFully(in, 70);
        ScreenManager.skipFully(in, 0);
        assertEquals(42, in.readInt());
        assertThrows(EOFException.class, () -> ScreenManager.skipFully(in, 1));
    }
}
