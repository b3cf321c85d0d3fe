/*
 * Tests MainActivity under Robolectric: terms on first start, control layout, the TTS engine
 * check, sliders, the back-button chain, pickers and their results, intents, the keyboard,
 * permissions, and the queue-completed broadcast. start clears FileProvider's static cache, writes
 * agreed.dat if asked, and builds the activity through a shared controller, so tests can later
 * pause or destroy it. passCheck answers the voice-data check the activity starts and fires the
 * engine's init listener; spoken text and restored slider values only appear after that.
 * exitStatus turns System.exit into an exception, so exit paths can be tested.
 */
package com.jalbevex.texttospeech;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    /**
     * Static so that lifecycle tests can pause, resume or destroy the activity that start built.
     */
    static ActivityController<MainActivity> ctl;

    static String dir() {
        // The app's external files folder, holding agreed.dat, pitch.dat, speed.dat and the test
        // files.
        return RuntimeEnvironment.getApplication().getExternalFilesDir(null) + "/";
    }

    static void idle() {
        // Runs only what is already due, unlike FileExplorerTest's idle, which also moves the
        // clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String write(String name, String text) throws Exception {
        File f = new File(dir() + name);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes("UTF-8"));
        return f.getPath();
    }

    static String read(String name) throws Exception {
        return new String(Files.readAllBytes(new File(dir() + name).toPath()), "UTF-8");
    }

    /** Starts the app as the launcher does; agreed writes agreed.dat first. */
    static MainActivity start(boolean agreed) throws Exception {
        // FileProvider caches the files dir of the first test; each test has its own
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        if (agreed) write("agreed.dat", "1");
        ctl = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return ctl.get();
    }

    /** Answers the TTS data check with a pass and lets the engine report its start. */
    static TextToSpeech passCheck(MainActivity a) {
        // next(a) takes the pending check request, and receiveResult answers it as a pass.
        shadowOf(a).receiveResult(next(a), TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, null);
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        idle();
        return tts;
    }

    static Intent next(MainActivity a) {
        // Each call takes the next pending request off the queue, which is why the picker tests
        // first discard the TTS check request made at startup.
        return shadowOf(a).getNextStartedActivityForResult().intent;
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static String message(AlertDialog d) {
        return shadowOf(d).getMessage().toString();
    }

    static void press(AlertDialog d, int which) {
        d.getButton(which).performClick();
        idle();
    }

    static Uri provided(String path) {
        // The authority is the app's package name, so the URIs built here match those the activity
        // hands out, as openersStartTheirScreens compares.
        return FileProvider.getUriForFile(RuntimeEnvironment.getApplication(), "com.jalbevex.texttospeech", new File(path));
    }

    /** A picked document: the provider answers its name; its bytes come as a registered stream. */
    static Uri picked(String name, String text) throws Exception {
        // The file is written for real so the provider can report its name, and its text is also
        // registered as the stream the content resolver returns for that URI.
        Uri uri = provided(write(name, text));
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStream(uri, new java.io.ByteArrayInputStream(text.getBytes("UTF-8")));
        return uri;
    }

    static boolean shows(ViewGroup group, String text) {
        // Only direct children of the group are checked; text nested deeper is not found.
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return true;
        }
        return false;
    }

    /** Runs task with System.exit turned into an exception; returns the exit status asked for, or -1. */
    static int exitStatus(Runnable task) {
        // Stays -1 when the task never asks to exit.
        final int[] status = {-1};
        System.setSecurityManager(new SecurityManager() {
            // Every permission check is allowed, so only checkExit throws, and the manager can be
            // removed again in finally.
            @Override public void checkPermission(Permission p) { }
            @Override public void checkPermission(Permission p, Object c) { }
            @Override public void checkExit(int s) {
                status[0] = s;
                throw new SecurityException("exit");
            }
        });
        try {
            task.run();
        } catch (SecurityException e) {
            // the exit asked for
        } finally {
            System.setSecurityManager(null);
        }
        return status[0];
    }

    @Test
    public void firstStartAgreeingToTermsWritesAgreedAndBuildsMainScreen() throws Exception {
        MainActivity a = start(false);
        AlertDialog d = dialog();
        assertEquals("이용약관", shadowOf(d).getTitle().toString());
        assertFalse(shadowOf(d).isCancelable());
        // The main screen is not built until the terms are accepted, so pitchSlider is still null
        // here.
        assertNull(a.pitchSlider);
        press(d, AlertDialog.BUTTON_POSITIVE);
        assertTrue(new File(dir() + "agreed.dat").exists());
        assertNotNull(a.pitchSlider);
        assertNotNull(a.ttsController.getParent());
    }

    @Test
    public void termsExitEndsApp() throws Exception {
        MainActivity a = start(false);
        // Declining exits with status 0, finishes the activity and writes no agreed.dat.
        assertEquals(0, exitStatus(() -> press(dialog(), AlertDialog.BUTTON_NEGATIVE)));
        assertTrue(a.isFinishing());
        assertFalse(new File(dir() + "agreed.dat").exists());
    }

    @Test
    public void laterStartSkipsTermsAndPlacesControlsFromScreenSize() throws Exception {
        MainActivity a = start(true);
        assertNull(ShadowDialog.getLatestDialog());
        AppHelper c = AppHelper.getInstance();
        assertEquals(a.getResources().getDisplayMetrics().widthPixels, c.screenWidth);
        assertEquals(a.getResources().getDisplayMetrics().heightPixels, c.screenHeight);
        // Placement is in percent of the screen: the pitch label at 15% of the height, the slider
        // 5% of the width from the left, 2% of the height below the label and 55% wide, and the
        // speed label 5% of the height below the slider.
        assertEquals(c.percent(c.screenHeight, 15), a.pitchLabel.getPosition().y);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) a.pitchSlider.getSeekBar().getLayoutParams();
        assertEquals(c.percent(c.screenWidth, 5), lp.leftMargin);
        assertEquals(a.pitchLabel.getPosition().y + c.percent(c.screenHeight, 2), lp.topMargin);
        assertEquals(c.percent(c.screenWidth, 55), lp.width);
        assertEquals(lp.topMargin + lp.height + c.percent(c.screenHeight, 5), a.speedLabel.getPosition().y);
        assertTrue(shows(a.rootLayout, "음높이(pitch)") && shows(a.rootLayout, "음성속도(speed)"));
    }

    @Test
    public void movingSlidersSetsEngineAndLabels() throws Exception {
        MainActivity a = start(true);
        TextToSpeech tts = passCheck(a);
        a.pitchSlider.getSeekBar().setProgress(150);
        a.speedSlider.getSeekBar().setProgress(75);
        Bundle params = ReflectionHelpers.getField(tts, "mParams");
        // The slider progress goes to the engine unchanged, and the labels show it divided by 100:
        // 150 becomes pitch 1.5 and 75 becomes speed x0.75.
        assertEquals(150, params.getInt(TextToSpeech.Engine.KEY_PARAM_PITCH));
        assertEquals(75, params.getInt(TextToSpeech.Engine.KEY_PARAM_RATE));
        assertTrue(shows(a.rootLayout, "음높이(pitch) : 1.5"));
        assertTrue(shows(a.rootLayout, "음성속도(speed) : x0.75"));
    }

    @Test
    public void passingTtsCheckSpeaksAndRestoresSavedValuesInRangeOnly() throws Exception {
        MainActivity a = start(true);
        // The values are written after startup but before the check passes, so they are read when
        // the engine starts.
        write("pitch.dat", "1.15");
        write("speed.dat", "4.5");
        TextToSpeech tts = passCheck(a);
        assertEquals("test speak", shadowOf(tts).getLastSpokenText());
        // The pitch 1.15 becomes progress 115. The speed 4.5 is out of range, so the slider and
        // speed stay at 0.
        assertEquals(115, a.pitchSlider.getSeekBar().getProgress());
        assertEquals(1.15f, a.pitch, 0f);
        assertEquals(0, a.speedSlider.getSeekBar().getProgress());
        assertEquals(0f, a.speed, 0f);
    }

    @Test
    public void failingTtsCheckAsksToInstallAndTellsSo() throws Exception {
        MainActivity a = start(true);
        shadowOf(a).receiveResult(next(a), TextToSpeech.Engine.CHECK_VOICE_DATA_FAIL, null);
        assertEquals(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA, shadowOf(a).getNextStartedActivity().getAction());
        assertEquals("이 기기에는 TTS가 없습니다\n\nTTS 설치를 시도합니다", message(dialog()));
        // with nothing to install from, the notice leaves the attempt out
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        a.onActivityResult(a.ttsEngine.MY_DATA_CHECK_CODE, TextToSpeech.Engine.CHECK_VOICE_DATA_FAIL, null);
        assertEquals("이 기기에는 TTS가 없습니다", message(dialog()));
    }

    @Test
    public void optionsMenuExitEndsProcess() throws Exception {
        MainActivity a = start(true);
        Menu menu = new RoboMenu();
        a.onCreateOptionsMenu(menu);
        assertEquals("종료", menu.getItem(0).getTitle().toString());
        assertEquals(0, exitStatus(() -> a.onOptionsItemSelected(menu.getItem(0))));
    }

    @Test
    public void backClosesPlaybackThenBoardThenMenuThenAsksToExit() throws Exception {
        MainActivity a = start(true);
        TtsController t = a.ttsController;
        // Each field stands for one open state. Back answers them in this order, playback, then
        // board, then menu, and each step clears one state before the next press.
        t.playbackBackground = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        t.boardThread = new Thread();
        t.activeMenu = new MessageDialog(a);
        a.onBackPressed();
        assertEquals("읽기를 중지하시겠습니까?", message(dialog()));
        t.playbackBackground = null;
        a.onBackPressed();
        assertEquals("전광판을 닫으시겠습니까?", message(dialog()));
        t.boardThread = null;
        AlertDialog boardDialog = dialog();
        a.onBackPressed();
        assertNull(t.activeMenu);
        // Closing the menu shows no new dialog, so the latest one is still the board question.
        assertSame(boardDialog, dialog());
        a.onBackPressed();
        assertEquals("앱을 종료하시겠습니까?", message(dialog()));
        assertTrue(shadowOf(dialog()).isCancelable());
    }

    @Test
    public void exitQuestionSavesPitchAndSpeedAndReleasesScreen() throws Exception {
        MainActivity a = start(true);
        passCheck(a);
        a.pitchSlider.getSeekBar().setProgress(150);
        a.speedSlider.getSeekBar().setProgress(75);
        a.onBackPressed();
        // Agreeing to exit saves pitch and speed as text, clears the screen fields and finishes,
        // before asking for exit status 0.
        assertEquals(0, exitStatus(() -> press(dialog(), AlertDialog.BUTTON_POSITIVE)));
        assertEquals("1.5", read("pitch.dat"));
        assertEquals("0.75", read("speed.dat"));
        assertNull(a.pitchLabel);
        assertNull(a.ttsController);
        assertTrue(a.isFinishing());
    }

    static void expectPick(MainActivity a, String type, int code, boolean multi) {
        ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, r.intent.getAction());
        assertEquals(type, r.intent.getType());
        assertEquals(code, r.requestCode);
        assertEquals(multi, r.intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
    }

    @Test
    public void pickMethodsStartTheirPickers() throws Exception {
        MainActivity a = start(true);
        // Discards the TTS check request started at startup, so the next pending request is the
        // picker's.
        shadowOf(a).getNextStartedActivityForResult();
        a.pickTextFile(true);
        expectPick(a, "text/plain", a.REQUEST_TEXT_FILE, true);
        a.pickAnyFile(false);
        expectPick(a, "*/*", a.REQUEST_ANY_FILE, false);
        a.pickFileToCopy(true);
        expectPick(a, "*/*", a.REQUEST_COPY_FILE, true);
        a.pickAnyFileForData(false);
        expectPick(a, "*/*", a.REQUEST_ANY_DATA, false);
        a.pickAudioFile(true);
        expectPick(a, "audio/*", a.REQUEST_WAV_FILE, true);
        a.pickAudioFileForData(false);
        expectPick(a, "audio/*", a.REQUEST_AUDIO_FILE, false);
    }

    @Test
    public void pickedFilesReachControllerOneOrSeveral() throws Exception {
        MainActivity a = start(true);
        shadowOf(a).getNextStartedActivityForResult();
        a.pickTextFile(false);
        Intent one = new Intent().setData(picked("in/t.txt", "안녕"));
        // A single URI in the result's data is read as text into the controller.
        shadowOf(a).receiveResult(next(a), MainActivity.RESULT_OK, one);
        assertEquals("안녕", a.ttsController.currentText);

        a.pickFileToCopy(true);
        Intent several = new Intent();
        // Several URIs come as clip data. Both files are copied into the external folder under
        // their own names, and the toast reports the count.
        ClipData clip = ClipData.newRawUri("", picked("in/a.txt", "A"));
        clip.addItem(new ClipData.Item(picked("in/b.txt", "B")));
        several.setClipData(clip);
        shadowOf(a).receiveResult(next(a), MainActivity.RESULT_OK, several);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("파일 2개를 가져왔습니다"));
        assertEquals("B", read("b.txt"));
    }

    @Test
    public void cancelledPickShowsCanceled() throws Exception {
        MainActivity a = start(true);
        shadowOf(a).getNextStartedActivityForResult();
        a.pickAudioFile(false);
        // RESULT_OK with a null intent is reported as cancelled.
        shadowOf(a).receiveResult(next(a), MainActivity.RESULT_OK, null);
        assertEquals("canceled: data is null", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void folderResultReachesControllerCopy() throws Exception {
        MainActivity a = start(true);
        shadowOf(a).getNextStartedActivityForResult();
        // The folder and paths wait on the activity until the tree picker answers; the result then
        // clears both.
        a.requestFolderAccess(dir(), new String[] {write("in/a.txt", "A")});
        idle();
        assertEquals("파일을 복사할 폴더를 선택해 주십시오", ShadowToast.getTextOfLatestToast());
        Intent pick = next(a);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, pick.getAction());
        Uri tree = Uri.parse("content://com.android.externalstorage.documents/tree/primary%3ADownload");
        shadowOf(a).receiveResult(pick, MainActivity.RESULT_OK, new Intent().setData(tree));
        assertNull(a.pendingCopyFolder);
        assertNull(a.pendingCopyPaths);
    }

    @Test
    public void openersStartTheirScreens() throws Exception {
        MainActivity a = start(true);
        a.openImageFile(write("p.png", "x"));
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(provided(dir() + "p.png"), view.getData());
        assertEquals("image/*", view.getType());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        a.openUrl("https://example.com/");
        assertEquals(Uri.parse("https://example.com/"), shadowOf(a).getNextStartedActivity().getData());
        a.openAccessibilitySettings();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
    }

    @Test
    public void keyboardHelpersShowHideAndToggle() throws Exception {
        MainActivity a = start(true);
        InputMethodManager imm = (InputMethodManager) a.getSystemService(MainActivity.INPUT_METHOD_SERVICE);
        EditText edit = new EditText(a);
        a.rootLayout.addView(edit);
        // The shadow input manager shows the soft keyboard after show, hides it after hide, and
        // toggle shows it again.
        a.showKeyboard(edit);
        assertTrue(shadowOf(imm).isSoftInputVisible());
        a.hideKeyboard(edit);
        assertFalse(shadowOf(imm).isSoftInputVisible());
        a.toggleKeyboard();
        assertTrue(shadowOf(imm).isSoftInputVisible());
    }

    @Test
    public void storagePermissionRationaleNextAsksWithCode2ElseCode3AtOnce() throws Exception {
        MainActivity a = start(true);
        // Storage permission is not granted at start.
        assertFalse(a.hasStoragePermission(STORAGE));
        shadowOf(a.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        a.requestStoragePermission(STORAGE);
        // With a rationale due, a dialog comes first: declining requests nothing, accepting
        // requests with code 2. Without a rationale, the request goes out at once with code 3.
        press(dialog(), AlertDialog.BUTTON_NEGATIVE);
        assertNull(shadowOf(a).getLastRequestedPermission());
        a.requestStoragePermission(STORAGE);
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(2, shadowOf(a).getLastRequestedPermission().requestCode);
        shadowOf(a.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, false);
        a.requestStoragePermission(STORAGE);
        assertEquals(3, shadowOf(a).getLastRequestedPermission().requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        assertTrue(a.hasStoragePermission(STORAGE));
    }

    @Test
    public void finalDenialOffersSettingsOnlyForCode3() throws Exception {
        MainActivity a = start(true);
        int[] denied = {PackageManager.PERMISSION_DENIED};
        // A denial under code 2 shows nothing. Under code 3 it offers the app's settings page,
        // addressed with a "package:" URI.
        a.onRequestPermissionsResult(2, new String[] {STORAGE}, denied);
        idle();
        assertNull(ShadowDialog.getLatestDialog());
        a.onRequestPermissionsResult(3, new String[] {STORAGE}, denied);
        idle();
        assertEquals("권한 설정", shadowOf(dialog()).getTitle().toString());
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        Intent settings = shadowOf(a).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.jalbevex.texttospeech", settings.getDataString());
    }

    @Test
    public void code1ResultBuildsMainScreen() throws Exception {
        MainActivity a = start(false);
        // A grant under code 1 builds the main screen, even though this start showed the terms
        // dialog.
        a.onRequestPermissionsResult(1, new String[] {STORAGE}, new int[] {PackageManager.PERMISSION_GRANTED});
        assertNotNull(a.pitchSlider);
    }

    @Test
    public void rationaleRequestUsesDefaultOrGivenText() throws Exception {
        MainActivity a = start(true);
        shadowOf(a.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        // With null text the default explanation is used; given text is followed by a fixed line
        // about the coming permission prompt.
        a.requestPermissionWithRationale(STORAGE, 7, null);
        assertTrue(message(dialog()).startsWith("이 기능을 사용하려면 권한이 필요합니다."));
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(7, shadowOf(a).getLastRequestedPermission().requestCode);
        a.requestPermissionWithRationale(STORAGE, 7, "녹음");
        assertEquals("녹음\n\n* 다음에 나오는 권한 메시지 박스에서 허용 여부를 선택해 주세요.", message(dialog()));
    }

    @Test
    public void queueCompleteRunsPendingActionFirstElseContinuesPlayback() throws Exception {
        MainActivity a = start(true);
        TextToSpeech tts = passCheck(a);
        // The receiver must be registered as exported, or the queue-completed broadcast sent below
        // would not reach it.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .anyMatch(w -> w.broadcastReceiver == a.ttsReceiver && (w.flags & Context.RECEIVER_EXPORTED) != 0));
        TtsController t = a.ttsController;
        t.startPlayback("하나. 둘. 셋.");
        t.pendingQueueAction = true;
        t.pendingFile = write("v.wav", "x");
        Intent done = new Intent(TextToSpeech.ACTION_TTS_QUEUE_PROCESSING_COMPLETED);
        // With a queued action pending, the first completion reports the saved file, clears the
        // flag and speaks the first sentence. The next completion moves on to the second sentence,
        // and once the activity is paused no more text is spoken.
        a.sendBroadcast(done);
        idle();
        assertFalse(t.pendingQueueAction);
        assertEquals("음성 파일을 저장했습니다: v.wav", ShadowToast.getTextOfLatestToast());
        assertEquals("하나.", shadowOf(tts).getLastSpokenText());
        a.sendBroadcast(done);
        idle();
        assertEquals("둘.", shadowOf(tts).getLastSpokenText());
        ctl.pause();
        a.sendBroadcast(done);
        idle();
        assertEquals("둘.", shadowOf(tts).getLastSpokenText());
    }

    @Test
    public void introPanelPausesResumesAndGoesWithActivity() throws Exception {
        MainActivity a = start(true);
        IntroPanel p = a.introPanel;
        ctl.pause();
        // While paused, a full second of looper time leaves the opacity unchanged; after resuming
        // it rises within 200 ms, and destroying the activity clears the panel.
        int opacity = p.opacity;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(opacity, p.opacity);
        ctl.resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(p.opacity > opacity);
        ctl.pause().stop().destroy();
        assertNull(p.panel);
    }
}
