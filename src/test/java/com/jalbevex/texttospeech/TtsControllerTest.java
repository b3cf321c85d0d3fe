/*
 * Drives MainActivity and its TtsController under Robolectric the way a user would. A touch opens
 * the menu, text and seconds are typed into its two fields, and a labelled entry is pressed.
 * Pickers are then answered with prepared content URIs, and queue-completed broadcasts step the
 * speech engine along. Picked files are served by input streams registered on the shadow content
 * resolver, while the Docs provider answers name queries and document creation. setUp leaves the
 * engine initialised with Korean available, and the last tests check sentence splitting, SRT time
 * shifting and the rejection of empty text or bad numbers.
 */
package com.jalbevex.texttospeech;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class TtsControllerTest {

    /**
     * Static so static helpers such as wav() can write there; files offered through a picker are
     * prepared in this cache folder.
     */
    static File docs;
    ActivityController<MainActivity> ac;
    MainActivity activity;
    TtsController ctl;
    String dir;

    /** The document provider's rows and document creation; the bytes are registered streams. */
    public static class Docs extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
            c.addRow(new Object[]{u.getLastPathSegment(), 0});
            return c;
        }
        @Override public Bundle call(String method, String arg, Bundle in) {
            Bundle out = new Bundle();
            out.putParcelable("uri", Uri.parse("content://docs/" + in.getString(DocumentsContract.Document.COLUMN_DISPLAY_NAME)));
            return out;
        }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() throws Exception {
        // Created before the activity is built a few lines below, so it is already present when
        // the activity starts.
        new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "agreed.dat").createNewFile();
        docs = new File(RuntimeEnvironment.getApplication().getCacheDir(), "docs");
        docs.mkdirs();
        // The authority "docs" matches every URI made by doc(), so display-name queries reach
        // Docs.query.
        Robolectric.buildContentProvider(Docs.class).create("docs");
        // Korean must be available before the activity sets its language; the locale test asserts
        // the outcome.
        ShadowTextToSpeech.addLanguageAvailability(Locale.KOREAN);
        ac = Robolectric.buildActivity(MainActivity.class).setup();
        activity = ac.get();
        ctl = activity.ttsController;
        dir = AppHelper.getInstance().externalPath;
        // The first activity started for a result is answered with CHECK_VOICE_DATA_PASS, and then
        // the shadow engine's init listener is called by hand with SUCCESS.
        result(TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, null);
        tts().getOnInitListener().onInit(TextToSpeech.SUCCESS);
        idle();
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    ShadowTextToSpeech tts() {
        return shadowOf(activity.ttsEngine.tts);
    }

    /** Answers the oldest picker the app started. */
    void result(int code, Intent data) {
        // getNextStartedActivityForResult removes the entry it returns, so repeated calls answer
        // pickers in the order they were started; idling lets the result handler run.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, code, data);
        idle();
    }

    /**
     * Depth-first, parent before children, so EditTexts come out in layout order: the text field
     * first, then the seconds field.
     */
    static List<View> views(View v, List<View> out) {
        out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) views(((ViewGroup) v).getChildAt(i), out);
        }
        return out;
    }

    List<EditText> fields(Dialog d) {
        List<EditText> out = new ArrayList<>();
        for (View v : views(d.getWindow().getDecorView(), new ArrayList<>())) if (v instanceof EditText) out.add((EditText) v);
        return out;
    }

    Button entry(String label) {
        // Matches the exact label among the open menu's buttons and returns null when the entry is
        // not shown, which the menu flag test relies on.
        for (View v : views(ctl.activeMenu.dialog.getWindow().getDecorView(), new ArrayList<>())) {
            if (v instanceof Button && label.equals(((Button) v).getText().toString())) return (Button) v;
        }
        return null;
    }

    /** A touch on the screen opens the menu; the text and seconds are typed, then label is pressed. */
    void menu(String text, String seconds, String label) {
        // Some steps leave a menu open, such as opening text files, so the controller is clicked
        // only when no menu is active.
        if (ctl.activeMenu == null) {
            ctl.performClick();
            idle();
        }
        List<EditText> f = fields(ctl.activeMenu.dialog);
        f.get(0).setText(text);
        f.get(1).setText(seconds);
        entry(label).performClick();
        idle();
    }

    String shownText() {
        // Closing and reopening makes the text field show the controller's current text rather
        // than what was last typed.
        ctl.closeMenu();
        ctl.performClick();
        idle();
        return fields(ctl.activeMenu.dialog).get(0).getText().toString();
    }

    void queueDone() {
        // Each queue-completed broadcast is one engine step: during reading it moves to the next
        // sentence, and during saving it triggers the silence append.
        activity.sendBroadcast(new Intent(TextToSpeech.ACTION_TTS_QUEUE_PROCESSING_COMPLETED));
        idle();
    }

    void pressYes() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static List<String> messages() {
        List<String> out = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog) out.add(String.valueOf(shadowOf((AlertDialog) d).getMessage()));
        }
        return out;
    }

    static Uri doc(String name, byte[] data) {
        Uri uri = Uri.parse("content://docs/" + name);
        // A fresh ByteArrayInputStream per open, so the app can read the same URI more than once.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(data));
        return uri;
    }

    static Uri doc(String name, String text) {
        return doc(name, text.getBytes(StandardCharsets.UTF_8));
    }

    static Uri png(String name, int color) {
        // A 2×2 solid PNG lets pixel (0, 0) identify which picked image is on screen.
        Bitmap b = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        return doc(name, out.toByteArray());
    }

    static Intent picks(Uri... uris) {
        Intent i = new Intent();
        // One URI goes in data and several go in ClipData, the two shapes a multi-select picker
        // result can take.
        if (uris.length == 1) return i.setData(uris[0]);
        ClipData clip = ClipData.newRawUri(null, uris[0]);
        for (int k = 1; k < uris.length; k++) clip.addItem(new ClipData.Item(uris[k]));
        i.setClipData(clip);
        return i;
    }

    static String read(String path) throws Exception {
        return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
    }

    static byte[] wav() throws Exception {
        String name = new WavFile().createSilenceFile(1, docs.getPath() + "/");
        return Files.readAllBytes(new File(docs, name).toPath());
    }

    // ---- jobs ----

    @Test
    public void readSpeaksOneSentencePerQueueCompleteThenEnds() {
        // "하나. 둘!\n셋" splits into three sentences. The first is spoken at once, each queueDone
        // speaks the next, and the third ends playback and clears the background.
        menu("하나. 둘!\n셋", "", "읽기");
        assertNull(ctl.activeMenu);
        assertTrue(ctl.continuousPlayback);
        assertNotNull(ctl.playbackBackground);
        assertEquals("하나.", tts().getLastSpokenText());
        queueDone();
        assertEquals("둘!", tts().getLastSpokenText());
        queueDone();
        assertEquals("셋", tts().getLastSpokenText());
        queueDone();
        assertFalse(ctl.continuousPlayback);
        assertNull(ctl.playbackBackground);
    }

    @Test
    public void backStopsPlaybackAfterConfirm() {
        menu("하나. 둘.", "", "읽기");
        // Back asks for confirmation first; only the yes press stops the engine and playback.
        activity.onBackPressed();
        idle();
        pressYes();
        assertFalse(ctl.continuousPlayback);
        assertNull(ctl.playbackBackground);
        assertTrue(tts().isStopped());
    }

    @Test
    public void backgroundMusicPlaysWhileReading() throws Exception {
        menu("", "", "배경 음악 선택");
        result(Activity.RESULT_OK, picks(doc("bgm.mp3", new byte[]{1, 2, 3})));
        assertEquals("배경 음악을 설정했습니다: bgm.mp3", toast());
        // The media player shadow needs info registered for dir + "bgm.mp3" (60 s, no preparation
        // delay) before it can play that path.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(dir + "bgm.mp3"), new ShadowMediaPlayer.MediaInfo(60000, 0));
        menu("하나", "", "읽기");
        assertTrue(AudioController.getInstance().player.isPlaying());
        queueDone();
        // Playback ends after the single sentence, and the player is released to null.
        assertNull(AudioController.getInstance().player);
    }

    @Test
    public void backgroundImagesFollowTheSentences() throws Exception {
        menu("", "", "배경 이미지 선택");
        result(Activity.RESULT_OK, picks(png("a.png", Color.RED), png("b.png", Color.BLUE)));
        assertEquals("배경 이미지 2개를 설정했습니다", toast());
        menu("하나. 둘. 셋.", "", "읽기");
        // Images advance one per sentence and wrap: with two images, sentences one to three show
        // red, blue, red.
        assertEquals(Color.RED, ctl.playbackBackground.getPixel(0, 0));
        queueDone();
        assertEquals(Color.BLUE, ctl.playbackBackground.getPixel(0, 0));
        queueDone();
        assertEquals(Color.RED, ctl.playbackBackground.getPixel(0, 0));
    }

    @Test
    public void screenImageComesFromThePicker() throws Exception {
        menu("", "", "화면 이미지 선택");
        result(Activity.RESULT_OK, picks(png("s.png", Color.GREEN)));
        assertEquals(Color.GREEN, ctl.screenImage.getPixel(0, 0));
    }

    @Test
    public void saveToFileAppendsSilenceWhenTheQueueCompletes() throws Exception {
        menu("안녕하세요", "1", "음성 파일로 저장");
        // Saving synthesises the text to 음성.wav and waits for the queue to finish before appending
        // the requested seconds of silence.
        assertTrue(ctl.pendingQueueAction);
        assertEquals("안녕하세요", tts().getLastSynthesizeToFileText());
        File out = tts().getLastSynthesizeToFile();
        assertEquals(new File(dir, "음성.wav"), out);
        // what the engine would have written
        Files.write(out.toPath(), wav());
        long before = out.length();
        queueDone();
        assertFalse(ctl.pendingQueueAction);
        // One second of silence adds 44100 bytes, the same per-second size the silence file test
        // shows.
        assertEquals(before + 44100, out.length());
        assertEquals("음성 파일을 저장했습니다: 음성.wav", toast());
    }

    @Test
    public void silenceFileIsMadeFromTheSecondsField() {
        menu("", "3", "묵음 파일 만들기");
        File wav = new File(dir, "silence3초.wav");
        // 3 s × 44100 = 132300 data bytes, plus a 44-byte header, gives 132344.
        assertEquals(132344, wav.length());
        // the header declares what the file holds: RIFF size = length - 8, data size = length - 44
        assertEquals(132336, FileUtils.bytesToInt(FileUtils.readBytes(wav.getPath(), 4, 4), 0));
        assertEquals(132300, FileUtils.bytesToInt(FileUtils.readBytes(wav.getPath(), 40, 4), 0));
        assertEquals("묵음 파일을 만들었습니다: silence3초.wav", toast());
    }

    @Test
    public void boardRunsUntilClosedWithConfirm() throws Exception {
        menu("전광판 글자", "", "전광판");
        // The board runs on its own thread; the join is bounded at 2 s so a thread that keeps
        // running fails the test instead of hanging it.
        Thread loop = ctl.boardThread;
        assertTrue(loop.isAlive());
        activity.onBackPressed();
        idle();
        pressYes();
        assertNull(ctl.boardThread);
        loop.join(2000);
        assertFalse(loop.isAlive());
    }

    @Test
    public void localeIsKoreanOrAMessageSaysItIsMissing() {
        assertEquals(Locale.KOREAN, tts().getCurrentLanguage());
        assertEquals("test speak", tts().getLastSpokenText());
        // After reset no language is available, so setting Korean shows the missing-voice toast.
        ShadowTextToSpeech.reset();
        ctl.setKoreanLanguage();
        idle();
        assertEquals("TTS 엔진에 한국어 음성이 없습니다", toast());
    }

    @Test
    public void textFilesOpenJoinedInTheMenu() throws Exception {
        menu("", "", "텍스트 파일 열기");
        // Both text files are joined with a newline, and the menu is shown again holding the
        // result.
        result(Activity.RESULT_OK, picks(doc("a.txt", "첫 줄"), doc("b.txt", "둘째 줄")));
        assertNotNull(ctl.activeMenu);
        assertEquals("첫 줄\n둘째 줄", fields(ctl.activeMenu.dialog).get(0).getText().toString());
    }

    @Test
    public void textListBecomesTheCurrentText() throws Exception {
        // A real list file is built with PackedFile in the docs folder and offered as bytes. The
        // import copies it into the external folder, and its entries, joined by newlines, become
        // the current text.
        PackedFile list = new PackedFile(docs.getPath() + "/", "list.txl");
        list.addEntry("첫째");
        list.addEntry("둘째");
        menu("", "", "텍스트 목록 가져오기");
        result(Activity.RESULT_OK, picks(doc("list.txl", Files.readAllBytes(new File(docs, "list.txl").toPath()))));
        assertEquals("텍스트 2개를 가져왔습니다", toast());
        assertTrue(new File(dir, "list.txl").exists());
        assertEquals("첫째\n둘째", shownText());
    }

    /**
     * Native graphics mode lets Typeface load real font bytes. A text file named .ttf is refused
     * with a message and leaves typeface null.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void fontFileBecomesTheTypefaceOtherFilesRefused() throws Exception {
        menu("", "", "글꼴 파일 선택");
        result(Activity.RESULT_OK, picks(doc("bad.ttf", "no font")));
        assertNull(ctl.typeface);
        assertTrue(messages().contains("bad.ttf: 글꼴 파일이 아닙니다"));
        byte[] ttf;
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("fonts/NotoSansOgham-Regular.ttf")) {
            ttf = in.readAllBytes();
        }
        menu("", "", "글꼴 파일 선택");
        result(Activity.RESULT_OK, picks(doc("f.ttf", ttf)));
        assertNotNull(ctl.typeface);
        assertEquals("글꼴을 설정했습니다: f.ttf", toast());
    }

    @Test
    public void importedFilesKeepTheirNamesMadeUnique() throws Exception {
        // An existing a.txt forces the imported copy to a(2).txt, while b.mp3 keeps its name; the
        // toast lists each saved name with its MIME type.
        Files.write(new File(dir, "a.txt").toPath(), new byte[]{1});
        menu("", "", "파일 가져오기");
        result(Activity.RESULT_OK, picks(doc("a.txt", "AAA"), doc("b.mp3", "B")));
        assertEquals("AAA", read(dir + "a(2).txt"));
        assertEquals("B", read(dir + "b.mp3"));
        assertEquals("파일 2개를 가져왔습니다\na(2).txt (text/plain)\nb.mp3 (audio/mpeg)", toast());
    }

    @Test
    public void wavFilesAreSavedAndDescribedOthersRefused() throws Exception {
        menu("", "", "WAV 파일 가져오기");
        // A valid WAV is saved and described, starting with its name and RIFF chunk ID. The text
        // file named .wav is not saved and gets a message.
        result(Activity.RESULT_OK, picks(doc("tone.wav", wav()), doc("no.wav", "not a wav")));
        assertTrue(new File(dir, "tone.wav").exists());
        assertFalse(new File(dir, "no.wav").exists());
        assertTrue(messages().contains("no.wav: WAV 파일이 아닙니다"));
        String info = String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertTrue(info, info.startsWith("tone.wav\nChunkID: RIFF"));
    }

    File subtitle() throws Exception {
        File srt = new File(dir, "sub.srt");
        Files.write(srt.toPath(), "1\n00:00:01,000 --> 00:00:02,500\n안녕\n".getBytes(StandardCharsets.UTF_8));
        return srt;
    }

    /**
     * Shows an empty detail dialog and asks the activity to shift the file. It then types the
     * value into the input dialog that opens and confirms, and returns the detail dialog so tests
     * can check whether it closed.
     */
    MessageDialog shiftDialog(File srt, String value) {
        MessageDialog detail = new MessageDialog(activity);
        detail.show(false, 0, null, "[ 닫 기 ]", null, null, new View[0]);
        activity.shiftSubtitleFile(srt.getPath(), detail, dir, new FileExplorer(activity));
        idle();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        fields(d).get(0).setText(value);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        return detail;
    }

    @Test
    public void subtitleShiftWritesAShiftedCopyBesideTheFile() throws Exception {
        MessageDialog detail = shiftDialog(subtitle(), "-1500");
        // Shifting by -1500 ms: the start 1,000 goes to -500 and stops at 0, and the end 2,500
        // becomes 1,000. sub.srt already exists, so the copy is sub(2).srt.
        assertEquals("1\n00:00:00,000 --> 00:00:01,000\n안녕\n", read(dir + "sub(2).srt"));
        assertFalse(detail.dialog.isShowing());
    }

    @Test
    public void folderCopyCreatesDocumentsUnderThePickedTree() throws Exception {
        Files.write(new File(dir, "x.txt").toPath(), "XX".getBytes());
        Files.write(new File(dir, "y.txt").toPath(), "Y".getBytes());
        ByteArrayOutputStream x = new ByteArrayOutputStream(), y = new ByteArrayOutputStream();
        shadowOf(activity.getContentResolver()).registerOutputStream(Uri.parse("content://docs/x.txt"), x);
        shadowOf(activity.getContentResolver()).registerOutputStream(Uri.parse("content://docs/y.txt"), y);
        // Starts the folder picker. Answering with the docs tree makes the app create x.txt and
        // y.txt through Docs.call, whose URIs carry the output streams registered above.
        activity.requestFolderAccess(dir, new String[]{dir + "x.txt", dir + "y.txt"});
        result(Activity.RESULT_OK, new Intent().setData(DocumentsContract.buildTreeDocumentUri("docs", "root")));
        assertEquals("XX", x.toString());
        assertEquals("Y", y.toString());
        assertEquals("파일 2개를 복사했습니다", toast());
    }

    @Test
    public void explorerAndAccessibilityEntriesOpenTheirScreens() throws Exception {
        menu("", "", "접근성 설정");
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        menu("", "", "파일 탐색기");
        // The explorer's list appears only after work off the main thread, so the test polls up to
        // 50 × 100 ms, idling each time to run posted UI updates.
        for (int i = 0; i < 50 && !hasList(ShadowDialog.getLatestDialog()); i++) {
            Thread.sleep(100);
            idle();
        }
        assertTrue(hasList(ShadowDialog.getLatestDialog()));
    }

    static boolean hasList(Dialog d) {
        for (View v : views(d.getWindow().getDecorView(), new ArrayList<>())) if (v instanceof ListView) return true;
        return false;
    }

    @Test
    public void menuShowsTheExtraEntriesOnlyWithFlagB() {
        // With advancedEnabled false, the menu still offers the board but not the text file entry.
        AppHelper.getInstance().advancedEnabled = false;
        ctl.performClick();
        idle();
        assertNotNull(entry("전광판"));
        assertNull(entry("텍스트 파일 열기"));
    }

    @Test
    public void drawingThreadFollowsSurfaceAndLifecycle() throws Exception {
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(ctl).getFakeSurfaceHolder();
        // Surface creation is signalled by calling each registered callback, which starts the
        // drawing thread.
        for (SurfaceHolder.Callback c : holder.getCallbacks()) c.surfaceCreated(holder);
        Thread t = ctl.drawThread;
        assertTrue(t.isAlive());
        ac.pause();
        assertNull(ctl.drawThread);
        // Checked straight after pause with no join, so pause must have ended the thread before
        // returning; resume then starts a new one.
        assertFalse(t.isAlive());
        ac.resume();
        assertTrue(ctl.drawThread.isAlive());
        for (SurfaceHolder.Callback c : holder.getCallbacks()) c.surfaceDestroyed(holder);
        assertNull(ctl.drawThread);
    }

    @Test
    public void releaseStopsBoardAndClosesMenu() {
        menu("글자", "", "전광판");
        ctl.performClick();
        idle();
        // releaseResources stops the board, closes the menu opened by the click above and clears
        // the image picker.
        ctl.releaseResources();
        idle();
        assertNull(ctl.boardThread);
        assertNull(ctl.activeMenu);
        assertNull(ctl.imagePicker);
    }

    @Test
    public void introPanelFadesInPausesAndGoesOnTouch() {
        IntroPanel intro = activity.introPanel;
        List<String> texts = new ArrayList<>();
        for (View v : views(intro.panel, new ArrayList<>())) if (v instanceof TextView) texts.add(((TextView) v).getText().toString());
        // The panel's TextViews in layout order: title, version and the touch hint.
        assertEquals(List.of("텍스트 음성 변환", "버전 1.54", "화면을 터치하면 메뉴가 열립니다"), texts);
        ac.pause();
        // While paused for 3 s the fade-in does not finish; after resume and another 3 s the panel
        // is fully opaque.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(intro.panel.getAlpha() < 1f);
        ac.resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(1f, intro.panel.getAlpha(), 0.001f);
        View panel = intro.panel;
        // A down then up touch removes the panel from its parent.
        panel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        panel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        assertNull(panel.getParent());
    }

    // ---- rules ----

    @Test
    public void sentencesSplitAfterPunctuationAndAtLineBreaks() {
        // Worked case: ". " and "!  " end sentences, but "?" directly before 셋 does not. The line
        // break ends 넷, the blank line and surrounding spaces vanish, and the dot inside 3.5
        // stays.
        assertArrayEquals(new String[]{"하나.", "둘?셋!", "넷", "3.5점"},
                TtsController.splitSentences("하나. 둘?셋!  넷\n\n 3.5점 "));
    }

    @Test
    public void srtTimesShiftWithCarryAndNeverBelowZero() {
        // Adding 1000 ms to 59:59,200 carries into the minute and the hour, giving 01:00:00,200;
        // the end time moves the same way.
        assertEquals("01:00:00,200 --> 01:00:01,000", TtsController.shiftSrtTimes("00:59:59,200 --> 01:00:00,000", 1000));
        // 700 - 1000 would be negative and stops at 0, while 1500 - 1000 = 500.
        assertEquals("00:00:00,000 --> 00:00:00,500", TtsController.shiftSrtTimes("00:00:00,700 --> 00:00:01,500", -1000));
    }

    @Test
    public void emptyTextOnlyGivesAMessage() {
        // For reading, saving and the board, whitespace-only text must only show a toast, leaving
        // the menu open and no job started.
        for (String label : new String[]{"읽기", "음성 파일로 저장", "전광판"}) {
            menu(" \n", "1", label);
            assertEquals("텍스트를 입력해 주십시오", toast());
        }
        assertNotNull(ctl.activeMenu);
        assertFalse(ctl.continuousPlayback);
        assertFalse(ctl.pendingQueueAction);
        assertNull(ctl.boardThread);
        assertNull(tts().getLastSynthesizeToFile());
    }

    @Test
    public void badNumbersChangeNothing() throws Exception {
        // Fractions, letters and an empty field are all refused as seconds, so no one-second file
        // appears.
        for (String seconds : new String[]{"1.5", "abc", ""}) {
            menu("", seconds, "묵음 파일 만들기");
            assertEquals("묵음 길이를 1 이상의 정수(초)로 입력해 주십시오", toast());
        }
        assertFalse(new File(dir, "silence1초.wav").exists());
        File srt = subtitle();
        // An empty value or "1.5초" is refused for the shift, and no shifted copy is written.
        for (String ms : new String[]{"", "1.5초"}) {
            shiftDialog(srt, ms);
            assertEquals("옮길 시간을 밀리초 정수로 입력해 주십시오", toast());
        }
        assertFalse(new File(dir, "sub(2).srt").exists());
    }

    @Test
    public void textListWithoutEntriesIsDeletedAgain() {
        // A zero count means no entries. Both files are removed again after import, and each gets
        // its own message.
        menu("", "", "텍스트 목록 가져오기");
        // a plain ASCII text reads "Hell" as a huge count: the reader stops at the file's end
        result(Activity.RESULT_OK, picks(doc("empty.txl", new byte[]{0, 0, 0, 0}), doc("hello.txt", "Hello\n")));
        assertFalse(new File(dir, "empty.txl").exists());
        assertTrue(messages().contains("empty.txl: 텍스트 목록이 없는 파일입니다"));
        assertFalse(new File(dir, "hello.txt").exists());
        assertTrue(messages().contains("hello.txt: 텍스트 목록이 없는 파일입니다"));
    }
}
