/*
 * Checks a list file that stores text entries as a 4-byte count followed by length-prefixed UTF-8
 * bytes. The tests cover appending, refusal of empty input, optional duplicate skipping,
 * whole-entry lookup, removal by text or by index, and reading back as bytes or strings. Each test
 * works on list.dat under the app's external path, deleted in setUp so every case starts with no
 * entries.
 */
package com.jalbevex.texttospeech;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PackedFileTest {

    private String dir;
    private PackedFile file;

    @Before
    public void setUp() {
        AppHelper.getInstance().context = RuntimeEnvironment.getApplication();
        AppHelper.getInstance().initExternalPath();
        dir = AppHelper.getInstance().externalPath;
        // Without this delete, entries from an earlier test would remain and the count and hasData
        // checks would fail.
        FileUtils.deleteFile(dir + "list.dat");
        file = new PackedFile(dir, "list.dat");
    }

    private void append(String... texts) {
        for (String t : texts) {
            // addEntry returns a status string, so asserting on it makes a failed write stop the
            // test here rather than at a later content check.
            assertTrue(FileUtils.isSuccess(file.addEntry(t)));
        }
    }

    private String[] strings() {
        return file.readStrings().toArray();
    }

    @Test
    public void appendWritesCountThenLengthPrefixedEntries() throws Exception {
        append("음성", "abc");
        String path = dir + "list.dat";
        assertEquals(2, FileUtils.readInt(path, 0));
        // "음성" is two Hangul syllables of 3 UTF-8 bytes each, so its prefix is 6 and the next
        // prefix starts at 4 + 4 + 6 = 14.
        assertEquals(6, FileUtils.readInt(path, 4));
        assertEquals(3, FileUtils.readInt(path, 14));
        assertEquals(4 + 4 + 6 + 4 + 3, FileUtils.fileLength(path));
    }

    @Test
    public void emptyEntryIsRefused() {
        assertTrue(file.addEntry("").startsWith("fail:"));
        assertTrue(file.addEntry((byte[]) null).startsWith("fail:"));
        assertFalse(file.hasData());
    }

    @Test
    public void duplicateIsSkippedOnlyWhenAsked() {
        append("a");
        // With the flag set, an existing equal entry makes addEntry return null and write nothing;
        // the plain append below still stores a second copy.
        assertNull(file.addEntry("a", true));
        append("a");
        assertArrayEquals(new String[] {"a", "a"}, strings());
    }

    @Test
    public void findsStoredText() {
        append("a", "빨간 사과");
        assertTrue(file.containsEntry("빨간 사과"));
        assertFalse(file.containsEntry("사과"));
    }

    @Test
    public void removeByTextErasesEveryMatch() {
        append("a", "b", "a", "c");
        assertTrue(file.removeEntry("a"));
        assertArrayEquals(new String[] {"b", "c"}, strings());
        assertFalse(file.removeEntry("a"));
    }

    @Test
    public void removeByIndex() {
        append("a", "b", "c");
        assertTrue(file.removeEntryAt(1));
        assertArrayEquals(new String[] {"a", "c"}, strings());
        assertFalse(file.removeEntryAt(2));
    }

    @Test
    public void readsEntriesAsBytesAndStrings() {
        assertNull(file.readEntries());
        append("x", "한글");
        FileUtils.Event<byte[]> entries = file.readEntries();
        assertEquals(2, entries.size());
        assertArrayEquals("한글".getBytes(java.nio.charset.StandardCharsets.UTF_8), entries.get(1));
        assertArrayEquals(new String[] {"x", "한글"}, strings());
    }
}
