/*
 * Exercises FileUtils' static byte-level file helpers and its list panel and slider views under
 * Robolectric. setUp points AppHelper at the test application and derives externalPath, the folder
 * every file test writes into. The write and read helpers themselves go through FileUtils, with
 * text converted by toBytes and toText. Most results are status strings, checked with isSuccess,
 * isFailure or isMissing. The list-panel test builds its ListView on a separate thread while
 * pumping the main looper, then reads the callbacks collected by the holders.
 */
package com.jalbevex.texttospeech;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {

    private String dir;

    @Before
    public void setUp() {
        // initExternalPath needs a context, so the context is set first.
        AppHelper.getInstance().context = RuntimeEnvironment.getApplication();
        AppHelper.getInstance().initExternalPath();
        dir = AppHelper.getInstance().externalPath;
    }

    private String write(String name, String text) {
        // true replaces the whole file, as the one-byte result at the end of
        // writesAtOffsetCreatingTheFile shows.
        FileUtils.writeFile(true, FileUtils.toBytes(text), dir, name, 0);
        return dir + name;
    }

    private String read(String path) {
        // Offset 0 with length 0 reads the whole file; a nonzero length reads that many bytes from
        // the offset.
        return FileUtils.toText(FileUtils.readBytes(path, 0, 0));
    }

    @Test
    public void writesAtOffsetCreatingTheFile() throws Exception {
        // Writing "XY" at offset 3 creates the file and fills the first three bytes with zeros.
        assertTrue(FileUtils.isSuccess(FileUtils.writeFile(false, "XY".getBytes(), dir, "o.bin", 3)));
        String path = dir + "o.bin";
        assertArrayEquals(new byte[] {0, 0, 0, 'X', 'Y'}, FileUtils.readBytes(path, 0, 0));
        FileUtils.saveByte((byte) 7, dir, "o.bin", 1);
        assertEquals(7, FileUtils.readByte(path, 1));
        // The int -2 goes in at offset 5, growing the file past its 5 bytes, and readInt reads it
        // back from the same offset.
        FileUtils.writeHeader(-2, dir, "o.bin", 5);
        assertEquals(-2, FileUtils.readInt(path, 5));
        assertArrayEquals("Y".getBytes(), FileUtils.readBytes(path, 4, 1));
        FileUtils.writeFile(true, "Z".getBytes(), dir, "o.bin", 0);
        assertEquals("Z", read(path));
    }

    @Test
    public void eraseRangeClosesTheGap() {
        String path = write("e.txt", "abcdef");
        // Removes "bcd" and moves the rest left, giving "aef"; a range past the end of a one-byte
        // file fails below.
        assertTrue(FileUtils.isSuccess(FileUtils.eraseRange(path, 1, 3)));
        assertEquals("aef", read(path));
    }

    @Test
    public void statusTextsOfFailuresAndCopies() {
        // Writing into a folder that does not exist fails with a status that starts with "fail:".
        String fail = FileUtils.writeFile(false, "x".getBytes(), dir + "none/", "a", 0);
        assertTrue(fail.startsWith("fail:"));
        assertTrue(FileUtils.isFailure(fail));
        assertFalse(FileUtils.isSuccess(fail));
        String a = write("a.txt", "A");
        assertTrue(FileUtils.isFailure(FileUtils.eraseRange(a, 0, 5)));
        String b = write("b.txt", "B");
        // copyOrMove refuses an existing target and reports "ALREADY EXIST" instead of a success
        // or failure status.
        assertEquals("ALREADY EXIST", FileUtils.copyOrMove(a, b, false));
        // copyFile replaces an existing file and keeps the source
        assertTrue(FileUtils.isSuccess(FileUtils.copyFile(a, dir, "b.txt")));
        assertEquals("A", read(b));
        assertTrue(FileUtils.fileExists(a));
        // true moves, so the source is missing afterwards.
        assertTrue(FileUtils.isSuccess(FileUtils.copyOrMove(a, dir + "c.txt", true)));
        assertTrue(FileUtils.isMissing(a));
        assertTrue(FileUtils.isSuccess(FileUtils.renameFile(dir + "c.txt", dir, "d.txt")));
        assertEquals("A", read(dir + "d.txt"));
        assertTrue(FileUtils.isMissing(dir + "c.txt"));
    }

    @Test
    public void wavFieldsAreLittleEndian() {
        // 44100 is 0xAC44, stored low byte first as 0x44, 0xAC, 0, 0.
        byte[] rate = {0x44, (byte) 0xAC, 0, 0};
        assertEquals(44100, FileUtils.bytesToInt(rate, 0));
        assertArrayEquals(rate, FileUtils.toLittleEndianBytes(44100));
        // The bytes {2, 1} read low byte first give 1 * 256 + 2 = 258.
        assertEquals(258, FileUtils.bytesToShort(new byte[] {2, 1}));
        assertEquals("1", FileUtils.bytesToString(new byte[] {1, 0}, true));
        assertEquals("RIFF", FileUtils.bytesToAscii("RIFF".getBytes()));
    }

    @Test
    public void listPanelBuiltOnWorkerBindsRowsAndReportsClicks() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppHelper.getInstance().context = activity;
        FileUtils.FileListPanel panel = new FileUtils.FileListPanel(null, null, 400, 600);
        List<Object> seen = new ArrayList<>();
        panel.rowBindHolder = new FileUtils.SliderListenerHolder();
        panel.rowBindHolder.args = new FileUtils.Event<>();
        panel.rowBindHolder.listener = args -> seen.addAll(args);
        panel.itemClickHolder = new FileUtils.SliderListenerHolder();
        panel.itemClickHolder.args = new FileUtils.Event<>();
        panel.itemClickHolder.listener = args -> seen.add("click " + args.get(0));
        ListView[] made = new ListView[1];
        // createListView runs off the main thread. The loop pumps the main looper every 10 ms, for
        // about five seconds at most, while the worker is alive, so any UI work the worker hands
        // to the main thread can finish.
        Thread loader = new Thread(() -> made[0] = panel.createListView(0f, 0f, new String[] {"..", "a.txt"},
                R.layout.simplefexpl_layout_multi, false));
        loader.start();
        for (int i = 0; i < 500 && loader.isAlive(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        ListView list = made[0];
        assertSame(panel.listView, list);
        // Building row 1 calls the row-bind listener with the position, the row view and the
        // parent list, in that order.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals(1, seen.get(0));
        assertSame(row, seen.get(1));
        assertSame(list, seen.get(2));
        assertTrue(row.findViewById(R.id.filetext) instanceof TextView);
        // A tap on row 1 reaches the click holder with the position as its first argument.
        list.performItemClick(row, 1, 1);
        assertEquals("click 1", seen.get(3));
    }

    @Test
    public void sliderReportsProgressAndBottomEdge() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RelativeLayout root = new RelativeLayout(activity);
        FileUtils.SliderView slider = new FileUtils.SliderView(activity, root, 300, 40, 400);
        slider.setPosition(10, 100);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) slider.getSeekBar().getLayoutParams();
        assertEquals(10, lp.leftMargin);
        assertEquals(100, lp.topMargin);
        // 140 is the top margin of 100 plus the 40 passed to the constructor.
        assertEquals(140, slider.getBottom());
        List<Object> seen = new ArrayList<>();
        slider.listenerHolder = new FileUtils.SliderListenerHolder();
        slider.listenerHolder.listener = args -> seen.add(args.get(0));
        // setProgress hands the new value to the listener as its first argument.
        slider.setProgress(150);
        assertEquals(150, seen.get(0));
    }
}
