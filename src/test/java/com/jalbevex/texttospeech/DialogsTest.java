/*
 * Robolectric tests for the app's dialogs, toasts, copy progress, folder listing, audio playback
 * and document export. Several tests trigger UI from a separate thread through onWorker. They
 * assert that nothing appears until the main looper is idled, which shows the code posts its UI
 * work to the main thread. Dialog callbacks are observed through recorder holders, whose listener
 * copies slot 0 of the event into a one-element array the test then reads.
 */
package com.jalbevex.texttospeech;

import static com.jalbevex.texttospeech.MainActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    /** Runs task on a thread of its own, as the explorer's loader and paste threads do. */
    static void onWorker(Runnable task) throws Exception {
        // join waits for the worker to finish, so anything it posted is already pending on the
        // main looper when the test idles.
        Thread t = new Thread(task);
        t.start();
        t.join();
    }

    /**
     * Args start empty; tests preload slots and then see which value reached slot 0 by the time
     * the listener ran.
     */
    static FileUtils.SliderListenerHolder recorder(Object[] seen) {
        FileUtils.SliderListenerHolder h = new FileUtils.SliderListenerHolder();
        h.args = new FileUtils.Event<>();
        h.listener = args -> seen[0] = args.get(0);
        return h;
    }

    @Test
    public void messageFromWorkerShowsOnUiThread() throws Exception {
        start(true);
        onWorker(() -> AppHelper.getInstance().showMessage("붙여넣기 중입니다"));
        // Still null here because the toast was only posted from the worker; it appears only after
        // idling.
        assertNull(ShadowToast.getTextOfLatestToast());
        idle();
        assertEquals("붙여넣기 중입니다", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void infoClosesOnlyByItsButtonUnlessFlagFalse() throws Exception {
        start(true);
        AppHelper.getInstance().showInfo("삭제 취소");
        AlertDialog d = dialog();
        assertEquals("삭제 취소", message(d));
        // The one-argument form cannot be cancelled; passing false to the two-argument form makes
        // the dialog cancelable.
        assertFalse(shadowOf(d).isCancelable());
        press(d, AlertDialog.BUTTON_POSITIVE);
        assertFalse(d.isShowing());
        AppHelper.getInstance().showInfo(false, "정보");
        assertTrue(shadowOf(dialog()).isCancelable());
        assertEquals("[ 닫 기 ]", dialog().getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void confirmFillsSlot0OnlyWhenEmpty() throws Exception {
        MainActivity a = start(true);
        Object[] seen = new Object[1];
        for (int i = 0; i < 3; i++) {
            EditText name = new EditText(a);
            name.setText("새 폴더");
            CheckBox box = new CheckBox(a);
            // the new-folder, delete and preset-slot callers
            View[] views = i == 0 ? new View[] {new TextView(a), box, name} : i == 1 ? new View[] {box, new TextView(a)} : new View[] {name};
            // Traces the three cases. When i is 0, slot 0 is empty and an EditText is present, so
            // its text "새 폴더" fills the slot. When i is 1, the slot is empty and the CheckBox
            // object itself lands there. When i is 2, the preloaded "preset" stays, though an
            // EditText is shown.
            Object expected = i == 0 ? "새 폴더" : i == 1 ? box : "preset";
            MessageDialog md = new MessageDialog(a);
            md.confirmHolder = recorder(seen);
            md.confirmHolder.args.put(1, "folder");
            if (i == 2) md.confirmHolder.args.put(0, "preset");
            md.show(false, 0, null, "[ 취 소 ]", "만들기", null, views);
            press(dialog(), AlertDialog.BUTTON_POSITIVE);
            assertEquals(expected, seen[0]);
            // Slot 1 is never overwritten by the confirm path in any of the three cases.
            assertEquals("folder", md.confirmHolder.args.get(1));
        }
    }

    @Test
    public void explorerDialogFiresShownAndClosedButNotAfterRelease() throws Exception {
        MainActivity a = start(true);
        Object[] shown = new Object[1];
        Object[] closed = new Object[1];
        MessageDialog md = new MessageDialog(a);
        md.positiveHolder = recorder(shown);
        md.positiveHolder.args.put(0, "shown");
        md.dismissHolder = recorder(closed);
        md.dismissHolder.args.put(0, "closed");
        TextView line = new TextView(a);
        // Called on a worker with the title "파일탐색기:/", a null entry in the views array and a
        // trailing text size of 30f.
        onWorker(() -> md.show(false, 0, "파일탐색기:/", "[ 닫 기 ]", null, null, new View[] {line, null}, 30f));
        assertNull(ShadowDialog.getLatestDialog());
        idle();
        AlertDialog d = dialog();
        assertEquals("shown", shown[0]);
        // The trailing float is applied to the TextView's text size.
        assertEquals(30f, line.getTextSize(), 0f);
        // With this call, only the negative button stays visible.
        assertEquals(View.GONE, d.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
        assertEquals(View.GONE, d.getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility());
        press(d, AlertDialog.BUTTON_NEGATIVE);
        assertEquals("closed", closed[0]);

        closed[0] = null;
        md.show(false, 0, null, "[ 닫 기 ]", null, null, new View[] {new TextView(a)});
        idle();
        // Release from another thread dismisses the showing dialog without firing the dismiss
        // holder, so closed stays null.
        onWorker(md::release);
        idle();
        assertFalse(dialog().isShowing());
        assertNull(closed[0]);
    }

    @Test
    public void pasteProgressShowsFromPasteThreadUntilFinished() throws Exception {
        MainActivity a = start(true);
        CopyProgress p = new CopyProgress(a);
        onWorker(() -> {
            // The total is 3 and two advances of 1 bring the count to 2, giving "2 / 3". The label
            // lists the folder, then the item, then the count.
            p.start(null, null, 3);
            p.setSourceDir("사진");
            p.setItemName("/a/b.jpg");
            p.advance(1);
            p.advance(1);
        });
        idle();
        AlertDialog d = dialog();
        assertTrue(d.isShowing());
        assertFalse(shadowOf(d).isCancelable());
        assertEquals("폴더: 사진\n항목: /a/b.jpg\n2 / 3", p.label.getText().toString());
        assertEquals(2, p.bar.getProgress());
        // finish from the worker closes the dialog only once the main looper runs.
        onWorker(p::finish);
        idle();
        assertFalse(d.isShowing());
    }

    @Test
    public void pasteListsEveryFileBelowFolderByFullPath() throws Exception {
        String a = write("src/a.txt", "a");
        String b = write("src/sub/deep/b.txt", "b");
        new File(dir() + "src/empty").mkdirs();
        String[] listed = new FileTreeLister().listEntries(dir() + "src", null, false);
        // Sorting makes the comparison independent of listing order. The result has exactly the
        // two files: neither the directories nor the empty folder appear.
        Arrays.sort(listed);
        assertArrayEquals(new String[] {a, b}, listed);
    }

    @Test
    public void explorerPlaysAudioStoppingTheOneBefore() throws Exception {
        String first = write("a.mp3", "x");
        String second = write("b.mp3", "y");
        for (String path : new String[] {first, second}) {
            // Each source is registered with a 1000 ms duration and no preparation delay, so play
            // can prepare and start it.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
        AudioController audio = AudioController.getInstance();
        audio.play(first);
        ShadowMediaPlayer one = shadowOf(audio.player);
        assertEquals(ShadowMediaPlayer.State.STARTED, one.getState());
        audio.play(second);
        // The first player reaches END, meaning it was released before the second source started
        // on a new player.
        assertEquals(ShadowMediaPlayer.State.END, one.getState());
        assertEquals(DataSource.toDataSource(second), shadowOf(audio.player).getDataSource());
        // Stops the shared singleton so no player carries over into other tests.
        audio.stop();
    }

    @Test
    public void backgroundMusicPlaysWithPlaybackAndStopsWithIt() throws Exception {
        MainActivity a = start(true);
        passCheck(a);
        a.pickAudioFileForData(false);
        shadowOf(a).receiveResult(next(a), MainActivity.RESULT_OK, new Intent().setData(picked("in/bgm.mp3", "x")));
        String music = dir() + "bgm.mp3";
        // The picked file was copied under the test directory as bgm.mp3, which is the path the
        // player is expected to use.
        assertTrue(new File(music).exists());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(music), new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Starting speech playback also starts the background music on the shared player.
        a.ttsController.startPlayback("하나.");
        ShadowMediaPlayer player = shadowOf(AudioController.getInstance().player);
        assertEquals(DataSource.toDataSource(music), player.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        a.ttsController.confirmStopPlayback();
        // Confirming the stop dialog ends the music, releases the player and clears the
        // singleton's field.
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(ShadowMediaPlayer.State.END, player.getState());
        assertNull(AudioController.getInstance().player);
    }

    @Test
    public void fileCopiesToDocumentUserCreates() throws Exception {
        MainActivity a = start(true);
        // Consumes the activity started at launch so the next call returns the copier's
        // create-document request.
        shadowOf(a).getNextStartedActivityForResult();
        write("in/memo.txt", "메모");
        a.config.fileCopier.copyToExternal(dir() + "in/", "memo.txt");
        ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, r.intent.getAction());
        assertEquals("memo.txt", r.intent.getStringExtra(Intent.EXTRA_TITLE));
        assertEquals(a.config.fileCopier.requestCode, r.requestCode);
        Uri doc = Uri.parse("content://com.android.providers.downloads.documents/document/7");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The shadow resolver routes writes for doc into out, so the copied bytes can be read
        // back.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerOutputStream(doc, out);
        shadowOf(a).receiveResult(r.intent, MainActivity.RESULT_OK, new Intent().setData(doc));
        idle();
        // Decoding as UTF-8 checks that the Korean text survived the copy byte for byte.
        assertEquals("메모", out.toString("UTF-8"));
        // A toast beginning with "성공" reports the finished copy.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("성공"));
    }
}
