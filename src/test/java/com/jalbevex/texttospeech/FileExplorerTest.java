/*
 * Drives the file explorer's dialogs under Robolectric against real files in a "w" folder under
 * the app's external path. The tests check listing order, menus, selection mode, rename, delete,
 * copy and move pasting, and the per-file detail dialogs. The helpers find widgets by walking a
 * dialog's view tree and matching text, list views or labelled widgets. Some loading finishes off
 * the main thread, so await alternates main-looper idling with real sleeps until the newest
 * showing dialog matches. Navigation never reuses a browser: each go or reload waits for a
 * replacement dialog, and later clicks must target that one.
 */
package com.jalbevex.texttospeech;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

@RunWith(RobolectricTestRunner.class)
public class FileExplorerTest {

    /**
     * Rebuilt for every test: root is the external path with its trailing separator, so w is that
     * path plus "w" with no trailing separator, and fe is whichever explorer the test opened last.
     */
    MainActivity activity;
    String root, w;
    FileExplorer fe;

    @Before
    public void setUp() throws Exception {
        // agreed.dat must exist before the activity is built; MainActivityTest shows that without
        // it startup stops at the terms dialog and the main screen, with its menu, is not built.
        new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "agreed.dat").createNewFile();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // externalPath is read only after setup(), because the activity's startup is what fills it
        // in here.
        root = AppHelper.getInstance().externalPath;
        w = root + "w";
        new File(w).mkdirs();
        // Runs whatever startup posted to the main looper, so each test body begins with the main
        // screen settled.
        idle();
    }

    static void idle() {
        // Advances the paused main looper's clock by 20 ms, so posts delayed within that window
        // run too, not only those already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /**
     * Creates parent folders first, so nested names such as "d25/x.txt" work, and replaces any
     * existing file with the UTF-8 text.
     */
    void write(String name, String text) throws Exception {
        File f = new File(w, name);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    String read(String name) throws Exception {
        return new String(Files.readAllBytes(new File(w, name).toPath()), StandardCharsets.UTF_8);
    }

    static FileUtils.SliderListenerHolder holder(FileUtils.SliderListener l) {
        FileUtils.SliderListenerHolder h = new FileUtils.SliderListenerHolder();
        h.listener = l;
        return h;
    }

    /**
     * Depth-first and parent before children; find and list therefore return the first match in
     * that order.
     */
    static List<View> views(View v, List<View> out) {
        out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) views(((ViewGroup) v).getChildAt(i), out);
        }
        return out;
    }

    static List<View> views(Dialog d) {
        return views(d.getWindow().getDecorView(), new ArrayList<>());
    }

    /**
     * Buttons and edit fields are TextViews too, so their text is included. Every text is followed
     * by a newline, which lets one expected string span neighbouring views, such as a label
     * followed by a file name.
     */
    static String text(Dialog d) {
        StringBuilder b = new StringBuilder();
        for (View v : views(d)) if (v instanceof TextView) b.append(((TextView) v).getText()).append('\n');
        return b.toString();
    }

    /**
     * A null label matches any instance of the class. Otherwise the text must be equal in full,
     * and the view is cast to TextView, so a label may only be given for TextView classes.
     */
    static <T extends View> T find(Dialog d, Class<T> c, String label) {
        for (View v : views(d)) {
            if (c.isInstance(v) && (label == null || label.equals(((TextView) v).getText().toString()))) return c.cast(v);
        }
        return null;
    }

    static ListView list(Dialog d) {
        for (View v : views(d)) if (v instanceof ListView) return (ListView) v;
        return null;
    }

    /** Waits (worker threads included) for the newest showing dialog that matches. */
    static Dialog await(Predicate<Dialog> p) throws Exception {
        // 250 rounds of 20 ms looper time plus a 20 ms real sleep give background work about five
        // seconds. The scan runs from the newest dialog backwards and skips dismissed ones still
        // on the shown list, so a reopened dialog wins over a stale one with the same text.
        for (int i = 0; i < 250; i++) {
            idle();
            List<Dialog> shown = ShadowDialog.getShownDialogs();
            for (int k = shown.size() - 1; k >= 0; k--) {
                if (shown.get(k).isShowing() && p.test(shown.get(k))) return shown.get(k);
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no such dialog");
    }

    static Dialog await(String text) throws Exception {
        // Matches a substring of the newline-joined text from text(d), not a single view.
        return await(d -> text(d).contains(text));
    }

    static Dialog browser(Dialog old) throws Exception {
        // Passing the current browser forces a wait for its replacement; with null, the first
        // showing dialog that has a list is taken.
        return await(d -> d != old && list(d) != null);
    }

    static void click(Dialog d, String label) {
        // Throws a NullPointerException when no view has exactly this label; the idle afterwards
        // lets posted reactions to the click run.
        find(d, TextView.class, label).performClick();
        idle();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    Dialog open() throws Exception {
        fe = new FileExplorer(activity);
        // the root as the main menu gives it, without the trailing slash
        fe.loadDirectory(root.substring(0, root.length() - 1), true, true, null, false);
        return browser(null);
    }

    /** A touch on the main screen opens the menu; its "파일 탐색기" opens the explorer at the root. */
    Dialog openFromMenu() throws Exception {
        // performClick on the controller view opens the main menu, and activeMenu.dialog is the
        // dialog that holds its entries.
        activity.ttsController.performClick();
        idle();
        click(activity.ttsController.activeMenu.dialog, "파일 탐색기");
        return browser(null);
    }

    static List<String> rows(Dialog d) {
        List<String> out = new ArrayList<>();
        // Adapter items are the displayed names as Strings, including any ".." rows, in list
        // order.
        for (int i = 0; i < list(d).getAdapter().getCount(); i++) out.add((String) list(d).getAdapter().getItem(i));
        return out;
    }

    /** Taps a folder's row: the folder opens in a new browser. */
    static Dialog go(Dialog d, String name) throws Exception {
        // indexOf picks the first row with that name; for a listing with ".." at both ends, that
        // is the top one.
        list(d).performItemClick(null, rows(d).indexOf(name), 0);
        return browser(d);
    }

    /** Taps a file's row: its detail dialog opens. */
    static Dialog detail(Dialog d, String name) throws Exception {
        list(d).performItemClick(null, rows(d).indexOf(name), 0);
        return await("선택한 파일:\n" + name);
    }

    /**
     * Only rows the ListView has laid out as children are searched, so a row scrolled out of view
     * gives null, and box or icon would then throw.
     */
    static View row(Dialog d, String name) {
        ListView l = list(d);
        for (int i = 0; i < l.getChildCount(); i++) {
            if (name.equals(((TextView) l.getChildAt(i).findViewById(R.id.filetext)).getText().toString())) return l.getChildAt(i);
        }
        return null;
    }

    static CheckBox box(Dialog d, String name) {
        return row(d, name).findViewById(R.id.selector);
    }

    static Bitmap icon(Dialog d, String name) {
        ImageView v = row(d, name).findViewById(R.id.folderimg);
        // null means the row's image is not a bitmap, which the thumbnail test reads as no
        // thumbnail being shown.
        return v.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) v.getDrawable()).getBitmap() : null;
    }

    static Dialog menu(Dialog d) {
        click(d, "메뉴");
        // The menu opens during the click and its idle, so the latest dialog is already the menu
        // and no wait is needed.
        return ShadowDialog.getLatestDialog();
    }

    static void png(File f) throws Exception {
        // 3 by 2 pixels, so the detail dialog's resolution line can be checked as "3x2".
        Bitmap b = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void browseListsFoldersFirstEntersGoesUpToTheSameRowAndCloses() throws Exception {
        // Thirty folders, d00 to d29, make the listing longer than one screen, so the scroll
        // position on returning from d25 means something.
        for (int i = 0; i < 30; i++) new File(w, String.format("d%02d", i)).mkdirs();
        write("d25/x.txt", "x");
        new File(w, "d25/sub").mkdirs();
        write("a.txt", "a");
        Dialog d = open();
        // The root listing has no ".." row, and neither does w, which is checked below.
        assertFalse(rows(d).contains(".."));
        final boolean[] closed = {false};
        fe.dismissCallback = holder(a -> closed[0] = true);
        d = go(d, "w");
        assertEquals("d00", rows(d).get(0));
        // a.txt at index 30 shows that all 30 folders come before the file.
        assertEquals("a.txt", rows(d).get(30));
        assertFalse(rows(d).contains(".."));
        d = go(d, "d25");
        // Inside a subfolder there is a ".." row at both ends of the list, around the folders and
        // then the files.
        assertEquals(Arrays.asList("..", "sub", "x.txt", ".."), rows(d));
        d = go(d, "..");
        ListView l = list(d);
        assertEquals(31, rows(d).size());
        // Coming back up scrolls so that d25, the folder just left, is visible, and the list is
        // not left at its top.
        assertTrue(l.getFirstVisiblePosition() > 0 && l.getFirstVisiblePosition() <= 25 && 25 <= l.getLastVisiblePosition());
        click(d, "[ 닫 기 ]");
        assertTrue(closed[0]);
        // Closing runs the dismiss callback and clears the explorer's dialog reference.
        assertNull(fe.explorer);
    }

    @Test
    public void namesSortFoldersFirstBracketsBeforeLettersAndSizeOrderFromTheMenu() throws Exception {
        write("b2.txt", "22222");
        write("_a.txt", "1");
        write("B1.txt", "333");
        write("b10.txt", "4444");
        write("a.txt", "55");
        new File(w, "z/y").mkdirs();
        new File(w, "Y").mkdirs();
        // neither a folder nor a file: listed once, after the files
        Files.createSymbolicLink(new File(w, "c.lnk").toPath(), new File(w, "gone").toPath());
        Dialog d = go(open(), "w");
        // Folders come first, then files. The underscore sorts before letters, case is ignored
        // ("B1" sits among the b names), and digits compare as characters, so "b10" comes before
        // "b2". The dangling link "c.lnk" comes last.
        assertEquals(Arrays.asList("Y", "z", "_a.txt", "a.txt", "B1.txt", "b10.txt", "b2.txt", "c.lnk"), rows(d));
        Dialog m = menu(d);
        // performClick without an idle; the close click that follows idles once for both.
        find(m, TextView.class, "파일 용량순").performClick();
        click(m, "[ 닫 기 ]");
        d = go(go(d, "z"), "..");
        assertEquals(Arrays.asList("Y", "z", "_a.txt", "a.txt", "B1.txt", "b10.txt", "b2.txt", "c.lnk"), rows(d));
    }

    @Test
    public void menuTogglesThumbnailsCreatesFoldersAndPicksTheCurrentFolder() throws Exception {
        png(new File(w, "i.png"));
        Dialog d = go(open(), "w");
        // Reloads w through a shorter overload; browser(d) waits for the dialog it opens in place
        // of d.
        fe.loadDirectory(w, false, false);
        d = browser(d);
        assertNotNull(icon(d, "i.png"));
        // Slot 0 records the thumbnail callback's argument and slot 1 the folder-pick callback's
        // argument.
        final Object[] got = {null, null};
        fe.thumbnailOptionCallback = holder(a -> got[0] = a.get(0));
        Dialog m = menu(d);
        // "현재 위치 선택" is missing while no folderPickCallback is set; it appears once one is set,
        // below.
        assertNull(find(m, TextView.class, "현재 위치 선택"));
        CheckBox thumbs = find(m, CheckBox.class, "파일 탐색 시 이미지 썸네일 표시\n(해제 시 탐색 속도 상승)");
        assertTrue(thumbs.isChecked());
        thumbs.performClick();
        // Unticking the thumbnail box reports false to the callback at once, before the menu
        // closes.
        assertEquals(false, got[0]);
        click(m, "[ 닫 기 ]");
        d = browser(d);
        assertNull(icon(d, "i.png"));

        // In order: creating "new" succeeds, repeating it fails as a duplicate, and an empty name
        // falls back to "직박구리". A blank name also falls back, but since "직박구리" now exists, only
        // the prefix of the success message is checked.
        String[][] cases = {{"new", "성공: \"new\" 폴더를 생성했습니다"}, {"new", "실패: 이미 있는 폴더입니다(new)"},
                {"", "성공: \"직박구리\" 폴더를 생성했습니다"}, {" ", "성공: \"직박구리"}};
        for (String[] c : cases) {
            click(menu(d), "새로운 폴더 생성");
            Dialog n = await("새로 생성할 폴더의 이름을 입력하세요");
            find(n, EditText.class, null).setText(c[0]);
            click(n, "만들기");
            assertTrue(toast(), toast().startsWith(c[1]));
            // A browser is rebuilt only after a success, so d is replaced only then.
            if (c[1].startsWith("성공")) d = browser(d);
        }
        assertTrue(new File(w, "new").isDirectory() && new File(w, "직박구리").isDirectory());
        // Four entries: i.png, "new", "직박구리", and the folder created for the blank name.
        assertEquals(4, new File(w).list().length);
        assertTrue(rows(d).containsAll(Arrays.asList("new", "직박구리")));

        fe.folderPickCallback = holder(a -> got[1] = a.get(0));
        m = menu(d);
        click(m, "현재 위치 선택");
        // The picked folder is w as the browser holds it, without a trailing separator.
        assertEquals(w, got[1]);
        assertFalse(m.isShowing());
    }

    @Test
    public void selectionModeSelectsAllOrNoneShowsFolderInfoAndCopiesOut() throws Exception {
        write("f/a.txt", "aa");
        write("f/g/b.txt", "bbb");
        write("k.txt", "k");
        Dialog d = go(open(), "w");
        // Row checkboxes stay invisible until "항목 선택" turns on selection mode.
        assertEquals(View.INVISIBLE, box(d, "k.txt").getVisibility());
        click(d, "항목 선택");
        assertEquals(View.VISIBLE, box(d, "k.txt").getVisibility());
        click(menu(d), "모두 선택");
        assertTrue(box(d, "f").isChecked() && box(d, "k.txt").isChecked());
        click(menu(d), "모두 선택 해제");
        assertFalse(box(d, "f").isChecked() || box(d, "k.txt").isChecked());
        box(d, "f").performClick();
        click(menu(d), "폴더 정보 보기");
        // Counting is recursive: f holds a.txt and g/b.txt, so there is 1 folder (g), 2 files, 3
        // items in all, and 2 + 3 = 5 bytes.
        assertTrue(text(await("총 파일 수")).contains("총 폴더 수: 1개\n총 파일 수: 2개\n\n* 전체 항목 수: 3개\n\n* 전체 사이즈: 5 bytes\n"));

        // f is unticked and k.txt ticked, so only k.txt is copied out.
        box(d, "f").performClick();
        box(d, "k.txt").performClick();
        click(menu(d), "선택 파일 외부 저장소로 복사");
        assertEquals("파일을 복사할 폴더를 선택해 주십시오", toast());
        // Copying out asks for a target tree with OPEN_DOCUMENT_TREE and leaves the full source
        // paths on the activity until the result arrives.
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        assertArrayEquals(new String[]{w + "/k.txt"}, activity.pendingCopyPaths);
        click(d, "취소");
        // Cancelling leaves selection mode and hides the boxes again.
        assertEquals(View.INVISIBLE, box(d, "k.txt").getVisibility());
    }

    @Test
    public void folderRenameRefusesBadNamesThenRenamesAtTheRoot() throws Exception {
        new File(root, "f").mkdirs();
        new File(root, "h").mkdirs();
        Dialog d = open();
        click(d, "항목 선택");
        box(d, "f").performClick();
        click(menu(d), "폴더 이름 변경");
        Dialog r = await("폴더 이름 변경");
        EditText name = find(r, EditText.class, null);
        assertEquals("f", name.getText().toString());
        // Each bad name keeps the rename dialog open and shows its own message in a newer dialog:
        // a blank name, the same name, a slash, and the name of an existing sibling folder "h".
        String[][] cases = {{" ", "새로운 이름을 입력해 주십시오"}, {"f", "이름이 동일합니다."}, {"a/b", "특수 문자는 입력할 수 없습니다"},
                {"h", "동일한 이름의 폴더가 이미 존재합니다."}};
        for (String[] c : cases) {
            name.setText(c[0]);
            click(r, "변경하기");
            assertTrue(c[1], text(ShadowDialog.getLatestDialog()).contains(c[1]));
        }
        name.setText("f2");
        click(r, "변경하기");
        assertTrue(new File(root, "f2").isDirectory() && !new File(root, "f").exists());
        // After a rename at the root, the browser reloads at the root, still with no ".." row.
        d = browser(d);
        assertTrue(rows(d).contains("f2"));
        assertFalse(rows(d).contains(".."));
        assertNotNull(await("성공: 폴더 이름 변경\n\nf\n→\nf2"));
    }

    @Test
    public void deleteWarnsThenNeedsTheBoxAndCountsEveryItemRemoved() throws Exception {
        write("f/a.txt", "aa");
        write("f/b.txt", "b");
        write("k.txt", "k");
        write("keep.txt", "k");
        Dialog d = go(open(), "w");
        click(d, "항목 선택");
        box(d, "f").performClick();
        box(d, "k.txt").performClick();
        // The first pass leaves the final "삭제 결정" box unticked and must cancel. The second ticks
        // it and must delete, so both outcomes are shown from one selection.
        for (boolean tick : new boolean[]{false, true}) {
            click(menu(d), "선택 항목 삭제");
            Dialog warn = await("* 삭제 예정 총 파일 수: 3개");
            // The warning lists the selected folder with its 2 files and the 1 selected file, for
            // a total of 3 files.
            assertTrue(text(warn).contains("* 삭제 대상 폴더: 1개\n/f/ 파일 수: 2개\n\n* 삭제 대상 파일: 1개\nk.txt"));
            click(warn, "[ 삭 제 ]");
            Dialog last = await("삭제 결정");
            find(last, CheckBox.class, "삭제 결정").setChecked(tick);
            click(last, "* 삭 제 *");
        }
        assertNotNull(await("삭제 취소\n\"삭제 결정\" 미체크"));
        // Four items are removed: f's two files, f itself, and k.txt.
        assertEquals("성공: 4개의 항목을 삭제했습니다", toast());
        assertArrayEquals(new String[]{"keep.txt"}, new File(w).list());
        assertEquals(Arrays.asList("keep.txt"), rows(browser(d)));
    }

    @Test
    public void copyPasteRenamesExistingFilesReportsAndDeletesTheOldOnes() throws Exception {
        write("src/a.txt", "new");
        write("src/d/e.txt", "e");
        write("dst/a.txt", "old");
        write("dst/d/e.txt", "old e");
        Dialog d = go(go(open(), "w"), "src");
        click(d, "항목 선택");
        box(d, "a.txt").performClick();
        box(d, "d").performClick();
        click(menu(d), "복 사");
        assertEquals("복사할 폴더로 이동 후 붙여넣기 하십시오", toast());
        d = go(go(d, ".."), "dst");
        click(menu(d), "붙여넣기");
        Dialog sum = await("붙여넣기 끝");
        // a.txt clashed at the top level, so the existing dst file was renamed "a - 원본.txt" and
        // the new one copied under the old name.
        assertTrue(text(sum), text(sum).contains("붙여넣기 끝\n* 복사할 파일 개수: 1개\n* 같은 이름의 파일 존재 및 이름 변경 목록:\n"
                + "a.txt → a - 원본.txt\n복사 성공: 1개\n복사 성공: 1개\n복사 실패: 0개"));
        assertEquals("new", read("dst/a.txt"));
        assertEquals("old", read("dst/a - 원본.txt"));
        // Inside the copied folder d, a clash is handled the other way round: the old e.txt stays,
        // and the incoming file gets the next free name, "e(2).txt".
        assertEquals("e", read("dst/d/e(2).txt"));
        assertEquals("old e", read("dst/d/e.txt"));
        assertEquals("new", read("src/a.txt"));
        boolean progressed = false;
        // A progress dialog reading "2 / 2" must have been shown and then closed by the time the
        // summary appears.
        for (Dialog p : ShadowDialog.getShownDialogs()) progressed |= text(p).contains("2 / 2") && !p.isShowing();
        assertTrue(progressed);

        click(sum, "기존 파일 삭제");
        // "기존 파일 삭제" offers to delete the renamed originals, here only "a - 원본.txt", behind the
        // same tick box.
        Dialog last = await("* 삭제 대상 파일 목록:\na - 원본.txt");
        find(last, CheckBox.class, "삭제 결정").setChecked(true);
        click(last, "[ 삭 제 ]");
        assertFalse(new File(w, "dst/a - 원본.txt").exists());
        assertNotNull(await("1개 중 1개 삭제 성공!"));
    }

    @Test
    public void moveRefusesTheSourcesOwnFolderThenMovesAndReports() throws Exception {
        write("src/m.txt", "m");
        write("src/d/n.txt", "n");
        new File(w, "srcbox").mkdirs();
        // at the root, as the main menu opens it: into the source itself
        Dialog d = openFromMenu();
        click(d, "항목 선택");
        box(d, "w").performClick();
        click(menu(d), "이 동");
        d = go(d, "w");
        click(menu(d), "붙여넣기");
        // The refusal changes nothing on disk, as the check of src/m.txt below confirms.
        await("원본의 하위 폴더로 이동할 수 없습니다").dismiss();
        assertEquals("m", read("src/m.txt"));
        // The root browser is closed before a new explorer is opened for the second half.
        d.dismiss();

        d = go(open(), "w");
        click(d, "항목 선택");
        box(d, "src").performClick();
        click(menu(d), "이 동");
        assertEquals("이동할 폴더로 이동 후 붙여넣기 하십시오", toast());
        // Pasting into src itself and into its child d must both be refused.
        d = go(d, "src");
        click(menu(d), "붙여넣기");
        await("원본의 하위 폴더로 이동할 수 없습니다").dismiss();
        d = go(d, "d");
        click(menu(d), "붙여넣기");
        assertNotNull(await("원본의 하위 폴더로 이동할 수 없습니다"));
        assertEquals("m", read("src/m.txt"));
        assertEquals("n", read("src/d/n.txt"));
        // a sibling whose name starts with the source's is no subfolder of it
        d = go(go(go(d, ".."), ".."), "srcbox");
        click(menu(d), "붙여넣기");
        Dialog sum = await("붙여넣기 끝");
        // The summary reports the two files copied, none failed, and the move count.
        assertTrue(text(sum), text(sum).contains("복사 성공: 2개\n복사 실패: 0개\n * 옮기기 성공: 4개"));
        assertEquals("m", read("srcbox/src/m.txt"));
        assertEquals("n", read("srcbox/src/d/n.txt"));
        // A successful move removes the source folder.
        assertFalse(new File(w, "src").exists());
    }

    @Test
    public void imageDetailShowsSizeAndResolutionOpensRenamesAndDeletes() throws Exception {
        png(new File(w, "i.png"));
        write("keep.txt", "k");
        long size = new File(w, "i.png").length();
        Dialog d = go(open(), "w");
        Dialog det = detail(d, "i.png");
        // The detail dialog shows the file size in bytes and the PNG's 3x2 resolution.
        assertTrue(text(det).contains("선택한 파일:\ni.png\n\n파일 크기:\n" + size + " bytes\n이미지 해상도: 3x2"));
        click(det, "이미지 크게 보기");
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("image/*", view.getType());
        // The field holds the name without its extension. "I" for "i.png" is refused as the same
        // name, so the comparison ignores case, while "j" renames the file to "j.png" and keeps
        // the extension.
        find(det, EditText.class, null).setText("I");
        click(det, "파일 이름 변경");
        assertTrue(toast().startsWith("실패: 새로운 파일 이름이 원본 파일 이름과 같습니다."));
        find(det, EditText.class, null).setText("j");
        click(det, "파일 이름 변경");
        assertEquals("성공: 파일 이름을 변경했습니다", toast());
        assertTrue(new File(w, "j.png").exists() && !new File(w, "i.png").exists());
        d = browser(d);
        det = detail(d, "j.png");
        click(det, "파일 삭제");
        Dialog last = await("* 이 파일을 정말로 삭제하시겠습니까?");
        // File deletion also waits on the "삭제 결정" box being ticked before "파일삭제" is pressed.
        find(last, CheckBox.class, "삭제 결정").setChecked(true);
        click(last, "파일삭제");
        assertEquals("삭제 성공: j.png", toast());
        assertFalse(new File(w, "j.png").exists());
        assertFalse(rows(browser(d)).contains("j.png"));
    }

    @Test
    public void audioPlaysSubtitleShiftOpensAndFilesCopyOut() throws Exception {
        // The bytes are only "RIFF"; the media info registered below gives the shadow player a
        // 1000 ms duration, so playback can start without real audio.
        write("s.wav", "RIFF");
        write("s.srt", "1\n00:00:01,000 --> 00:00:02,000\n안녕\n");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(w + "/s.wav"), new ShadowMediaPlayer.MediaInfo(1000, 0));
        Dialog d = go(open(), "w");
        Dialog det = detail(d, "s.wav");
        click(det, "음원 재생하기");
        assertEquals("음원을 재생합니다", toast());
        assertTrue(AudioController.getInstance().player.isPlaying());
        click(det, "외부 저장소로 복사");
        // Copying a single file out starts CREATE_DOCUMENT with the file name as title and leaves
        // the source path on the app's fileCopier.
        Intent out = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, out.getAction());
        assertEquals("s.wav", out.getStringExtra(Intent.EXTRA_TITLE));
        assertEquals(w + "/s.wav", AppHelper.getInstance().fileCopier.sourcePath);
        det.dismiss();
        det = detail(d, "s.srt");
        assertNotNull(find(det, Button.class, "파일 내용 보기"));
        click(det, "자막 시간 변경");
        // Subtitle files get a content viewer and a time-shift dialog whose input takes
        // milliseconds, as its hint shows.
        assertEquals("[ 밀리초 (예: 1500, -500) ]", find(ShadowDialog.getLatestDialog(), EditText.class, null).getHint().toString());
    }

    @Test
    public void textViewKeepsTheSizeChangesCharsetAndSavesKeepingTheOriginal() throws Exception {
        StringBuilder body = new StringBuilder("hello ");
        while (body.length() < 1234) body.append('x');
        write("t.txt", body.toString());
        Dialog d = go(open(), "w");
        Dialog det = detail(d, "t.txt");
        // 1234 bytes are shown with a thousands separator and as 1234 / 1000 = 1.234, rounded to
        // "1.23KB".
        assertTrue(text(det).contains("1,234 bytes(1.23KB)"));
        click(det, "파일 내용 보기");
        Dialog ed = await("UTF-8 → 문자셋 변경");
        CheckBox big = find(ed, CheckBox.class, "대");
        big.performClick();
        // Ticking the "대" size box writes 3 at offset 0 of tfs.dat under the root, and a reopened
        // viewer picks the setting up again.
        assertEquals(3, FileUtils.readByte(root + "tfs.dat", 0));
        click(ed, "UTF-8 → 문자셋 변경");
        // The charset list previews the text under each charset, here starting with "hello x".
        Dialog sets = await("[기본값: UTF-8 적용]\nhello x");
        click(sets, "UTF-8");
        // Choosing a charset closes both the old viewer and the list and opens a new viewer, which
        // must still have the size box ticked and show the full text.
        Dialog ed2 = await(p -> p != ed && text(p).contains("UTF-8 → 문자셋 변경"));
        assertFalse(ed.isShowing() || sets.isShowing());
        assertTrue(find(ed2, CheckBox.class, "대").isChecked());
        assertNotNull(find(ed2, TextView.class, body.toString()));
        click(ed2, "텍스트 편집");
        Dialog edit = await(p -> find(p, EditText.class, null) != null && text(p).contains("[ 저 장 ]"));
        find(edit, EditText.class, null).setText("changed");
        click(edit, "[ 저 장 ]");
        // Saving keeps the previous content as "t - 원본.txt" next to the edited file.
        assertNotNull(await("저장했습니다 !!\n\n* 기존에 있던 원본 파일은\nt - 원본.txt\n파일에 보관했습니다."));
        assertEquals("changed", read("t.txt"));
        assertEquals(body.toString(), read("t - 원본.txt"));

        // a file gone before it is read: the reading popup closes and the failure shows
        det = detail(browser(d), "t.txt");
        new File(w, "t.txt").delete();
        click(det, "파일 내용 보기");
        assertNotNull(await("파일을 읽을 수 없습니다: t.txt"));
        assertTrue(det.isShowing());
        // No "파일을 읽는 중입니다" popup may remain showing after the failed read.
        for (Dialog p : ShadowDialog.getShownDialogs()) assertFalse(p.isShowing() && text(p).contains("파일을 읽는 중입니다"));
    }

    @Test
    public void charsetListOfAShortFilePreviewsItsWholeText() throws Exception {
        // The text is stored as EUC-KR bytes, so its preview under that charset reads correctly;
        // the text is short, so all of it shows, followed by "...".
        Files.write(new File(w, "k.txt").toPath(), "텍스트음성변환".getBytes("EUC-KR"));
        Dialog d = go(open(), "w");
        click(detail(d, "k.txt"), "파일 내용 보기");
        click(await("UTF-8 → 문자셋 변경"), "UTF-8 → 문자셋 변경");
        assertNotNull(await(":EUC-KR:\n텍스트음성변환..."));
    }

    @Test
    public void uniqueNamesAndThePastesOriginalRenames() throws Exception {
        write("song.mp3", "1");
        write("song(2).mp3", "2");
        write("a.txt", "a");
        write("a - 원본.txt", "old");
        fe = new FileExplorer(activity);
        // With true, a "(n)" suffix is added, skipping the existing "song(2).mp3" to give "(3)".
        // With false, the number is appended directly. A free name comes back unchanged.
        assertEquals("song(3).mp3", fe.makeUniqueName(w + "/", "song.mp3", true));
        assertEquals("song2.mp3", fe.makeUniqueName(w + "/", "song.mp3", false));
        assertEquals("free.mp3", fe.makeUniqueName(w + "/", "free.mp3", true));
        // false copies a.txt to an original-style name that skips the existing "a - 원본.txt", and
        // a.txt stays. true moves the file instead. A missing source gives null.
        assertEquals("a - 원본(2).txt", fe.copyOrMoveRenamed(w, "a.txt", false));
        assertEquals("a", read("a - 원본(2).txt"));
        assertEquals("a", read("a.txt"));
        assertEquals("song - 원본.mp3", fe.copyOrMoveRenamed(w, "song.mp3", true));
        assertFalse(new File(w, "song.mp3").exists());
        assertNull(fe.copyOrMoveRenamed(w, "none.txt", false));
    }
}
