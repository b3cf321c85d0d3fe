/*
 * Hosts the text-to-speech screen. On start it shows a terms dialog until agreed.dat exists, then
 * builds the layout: a TtsController view, a TtsEngine, and pitch and speed sliders whose
 * progress, divided by 100, is sent to the engine. Picker, folder and permission requests all come
 * back through onActivityResult or onRequestPermissionsResult, which route each result by request
 * code to a TtsController method after turning the picked URIs into streams or PickedFile entries.
 * Pitch and speed are loaded from pitch.dat and speed.dat once the system reports TTS data
 * present, and exitApp writes them back through saveSettings. A broadcast receiver, registered in
 * onResume and removed in onPause, advances TtsController playback whenever the engine's queue
 * empties.
 */
package com.jalbevex.texttospeech;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.MathContext;
import java.util.Objects;

public class MainActivity extends Activity {

    /**
     * Built in initMainLayout, so they stay null until the terms are accepted. onActivityResult
     * moves pitchSlider and speedSlider to the stored values.
     */
    public FileUtils.SliderView pitchSlider, speedSlider;
    /**
     * The slider listeners rewrite these labels with the current value each time a slider moves.
     */
    public FileUtils.TextLabel pitchLabel, speedLabel;

    public IntroPanel introPanel;
    RelativeLayout rootLayout;
    /**
     * Created in initMainLayout and set to null in exitApp; outside initMainLayout it is checked
     * for null before each use.
     */
    TtsController ttsController;
    /**
     * Looked up lazily and cached by the three keyboard methods.
     */
    InputMethodManager inputManager;
    AppHelper config;
    /**
     * Created in initMainLayout; onActivityResult compares request codes against its
     * MY_DATA_CHECK_CODE.
     */
    TtsEngine ttsEngine;

    /**
     * Current pitch and speed as engine values, progress / 100. The slider listeners or the stored
     * files set them, and saveSettings writes them out; as float fields both start at 0.0.
     */
    float pitch, speed;
    /**
     * Self-reference for the anonymous listener classes, where this would name the listener rather
     * than the activity.
     */
    MainActivity activity;

    /**
     * While true, the default, initMainLayout skips the device-model check, and IntroPanel
     * receives the inverse, false.
     */
    public boolean modelCheckSkipped = true;
    /**
     * Copied into config.advancedEnabled once in initMainLayout; changing it later does not reach
     * config.
     */
    public boolean advancedEnabled = true;

    /**
     * The request codes must differ from each other, from ttsEngine.MY_DATA_CHECK_CODE, from
     * config.fileCopier.requestCode and from imagePicker.pickRequestCode. onActivityResult takes
     * the first matching branch.
     */
    int REQUEST_TEXT_FILE = 28345;
    int REQUEST_ANY_DATA = 28346;
    int REQUEST_ANY_FILE = 28347;
    int REQUEST_AUDIO_FILE = 28348;
    int REQUEST_WAV_FILE = 28349;
    int REQUEST_COPY_FILE = 28350;
    int REQUEST_FOLDER = 28351;

    /**
     * Hold the folder and paths between requestFolderAccess and the REQUEST_FOLDER result; cleared
     * once the copy has been handed to TtsController.
     */
    String pendingCopyFolder;
    String[] pendingCopyPaths;

    // Reacts when the TTS engine has finished its queue
    BroadcastReceiver ttsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // The action string must match the one added to the filter in onResume, and
                // broadcasts that arrive before the controller exists are ignored. A pending queue
                // action takes priority over continuous playback. Its flag is cleared before it
                // runs, so one completed queue triggers it only once.
                if (intent.getAction().equals("android.speech.tts.TTS_QUEUE_PROCESSING_COMPLETED")
                        && ttsController != null) {
                    if (ttsController.pendingQueueAction) {
                        ttsController.pendingQueueAction = false;
                        ttsController.runPendingQueueAction();
                    } else if (ttsController.continuousPlayback) {
                        ttsController.continuePlayback();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);

            // The shared singleton is pointed at this activity before initialize() runs, and
            // activity is set here for the listener classes created later.
            config = AppHelper.getInstance();
            config.context = this;
            activity = this;
            config.initialize();

            // Android 10 (API 29)
            if (android.os.Build.VERSION.SDK_INT >= 29) {
                // API 29 and up sets flagD and creates the FileCopier whose request code
                // onActivityResult checks. API 23 to 28 sets flagC, and older versions set neither
                // flag.
                config.flagD = true;
                config.fileCopier = new FileCopier(this);
            } else if (android.os.Build.VERSION.SDK_INT >= 23) {
                config.flagC = true;
            }

            // agreed.dat is written when the terms are accepted, so its presence skips the dialog.
            // Without it, the layout is built only from the dialog's accept action or from the
            // permission result with request code 1.
            if (FileUtils.fileExists(config.externalPath + "agreed.dat")) {
                initMainLayout();
            } else {
                showTermsDialog(null, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initMainLayout() {
        try {
            // Must come before findViewById; rootLayout then hosts every view added below.
            setContentView(R.layout.activity_main);

            rootLayout = findViewById(R.id.rlayout);

            config.advancedEnabled = advancedEnabled;

            // Only runs when modelCheckSkipped is false. These three models turn samsungFlag off.
            // A null model is stored as "NullDevice" so config.deviceModel is never null after this.
            if (!modelCheckSkipped) {
                config.deviceModel = FileUtils.getDeviceModel();
                if (config.deviceModel != null) {
                    if (config.deviceModel.equals("Samsung SM-G935S") ||
                            config.deviceModel.equals("Samsung SM-N950N") ||
                            config.deviceModel.equals("Samsung SM-G950N")) {
                        FileUtils.samsungFlag = false;
                    }
                } else {
                    config.deviceModel = "NullDevice";
                }
            }

            // The controller is created and added to rootLayout before the engine check starts, so
            // the result branches and the receiver find it.
            ttsController = new TtsController(this, this);
            rootLayout.addView(ttsController);

            ttsEngine = new TtsEngine(this);

            // The check result comes back in onActivityResult under MY_DATA_CHECK_CODE after this
            // method has returned, so the sliders built below already exist when the stored values
            // are applied to them. If the launch throws, the exception is only printed and no
            // stored values are ever loaded.
            Intent checkIntent = new Intent();
            checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
            try {
                startActivityForResult(checkIntent, ttsEngine.MY_DATA_CHECK_CODE);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Positions and sizes are shares of the screen size: the label sits at 5% of the width
            // and 15% of the height, and its text size is 1.3% of the height.
            pitchLabel = new FileUtils.TextLabel(this, rootLayout);
            pitchLabel.setPosition(config.percent(config.screenWidth, 5), config.percent(config.screenHeight, 15));
            pitchLabel.setTextSize(config.percentF(config.screenHeight, 1.3f));
            pitchLabel.setLabel("음높이(pitch)", Color.BLACK);

            // Each slider is 55% of the screen width by 5% of the height. The stored-value check
            // in onActivityResult accepts 0 to 4.0, which maps to progress 0 to 400.
            pitchSlider = new FileUtils.SliderView(this, rootLayout, config.percent(config.screenWidth, 55),
                    config.percent(config.screenHeight, 5), 400);
            // Placed just below the label, using the label's position plus 2% of screenHeight.
            pitchSlider.setPosition(pitchLabel.getPosition().x, pitchLabel.getPosition().y + config.percent(config.screenHeight, 2));
            pitchSlider.listenerHolder = new FileUtils.SliderListenerHolder();
            pitchSlider.listenerHolder.listener = new FileUtils.SliderListener() {
                @Override
                public void onTouchEvent(FileUtils.Event<Object> msg) {
                    try {
                        // Element 0 of the event is the progress, boxed as an Integer. For
                        // example, 150 becomes pitch 1.5, which is sent to the engine and then
                        // shown in the label.
                        int progress = (int) msg.get(0);
                        pitch = toSpeechValue(progress);
                        ttsEngine.setPitch(pitch);
                        if (pitchLabel != null) {
                            pitchLabel.setText("음높이(pitch) : " + pitch);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            try {
                // The content description gives accessibility services a spoken name for the bar;
                // if getSeekBar returns null, none is set.
                SeekBar sb = pitchSlider.getSeekBar();
                if (sb != null) {
                    sb.setContentDescription("Pitch control bar");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The speed label sits 5% of the screen height below the pitch slider's bottom edge,
            // so it follows wherever the pitch slider was placed.
            speedLabel = new FileUtils.TextLabel(this, rootLayout);
            speedLabel.setPosition(config.percent(config.screenWidth, 5),
                    pitchSlider.getBottom() + config.percent(config.screenHeight, 5));
            speedLabel.setTextSize(config.percentF(config.screenHeight, 1.3f));
            speedLabel.setLabel("음성속도(speed)", Color.BLACK);

            speedSlider = new FileUtils.SliderView(this, rootLayout, config.percent(config.screenWidth, 55),
                    config.percent(config.screenHeight, 5), 400);
            // Same placement rule as the pitch slider: the label's position plus 2% of the screen
            // height.
            speedSlider.setPosition(speedLabel.getPosition().x, speedLabel.getPosition().y + config.percent(config.screenHeight, 2));
            speedSlider.listenerHolder = new FileUtils.SliderListenerHolder();
            speedSlider.listenerHolder.listener = new FileUtils.SliderListener() {
                @Override
                public void onTouchEvent(FileUtils.Event<Object> msg) {
                    try {
                        int progress = (int) msg.get(0);
                        // Same mapping as pitch: progress 75 gives speed 0.75, and the label shows
                        // it as x0.75.
                        speed = toSpeechValue(progress);
                        ttsEngine.setSpeed(speed);
                        if (speedLabel != null) {
                            speedLabel.setText("음성속도(speed) : x" + speed);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            try {
                SeekBar sb1 = speedSlider.getSeekBar();
                if (sb1 != null) {
                    sb1.setContentDescription("Voice speed control bar");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (ttsController != null) {
                // Called only after the controller has been added to rootLayout and the sliders
                // are in place.
                ttsController.initSurfaceHolder();
            }

            // The intro panel is the last view set up; showIntroPanel creates it only once.
            showIntroPanel();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showIntroPanel() {
        try {
            // A second call returns without change because the panel is built only while
            // introPanel is null. Opacity is set to 0 before show, and !modelCheckSkipped tells
            // the panel whether the model check ran.
            if (introPanel == null) {
                introPanel = new IntroPanel(this, rootLayout, !modelCheckSkipped);
                introPanel.setOpacity(0);
                introPanel.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void toggleKeyboard() {
        try {
            if (inputManager == null) {
                inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            }
            if (inputManager != null) {
                // Toggles the soft keyboard: SHOW_FORCED is the flag used when showing it, and
                // HIDE_IMPLICIT_ONLY the flag used when hiding it.
                inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void showKeyboard(EditText input) {
        if (input == null) return;
        try {
            if (inputManager == null) {
                inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            }
            // Focus comes first because the input method is shown for the focused view; a null
            // input returns before any work.
            input.requestFocus();
            if (inputManager != null) {
                inputManager.showSoftInput(input, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void hideKeyboard(EditText input) {
        if (input == null) return;
        try {
            if (inputManager == null) {
                inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            }
            if (inputManager != null) {
                // The window token names the window the keyboard belongs to; a view not attached
                // to a window has no token to hide from.
                inputManager.hideSoftInputFromWindow(input.getWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The result goes to REQUEST_ANY_FILE, which reads the picks with readPickedFiles and passes
     * them to loadFontFile.
     */
    public void pickAnyFile(boolean multiSelect) {
        try {
            Intent intent = new Intent();
            intent.setType("*/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            if (multiSelect) {
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            }
            startActivityForResult(intent, REQUEST_ANY_FILE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Limits the picker to text/plain. The result goes to REQUEST_TEXT_FILE, where
     * readInputStreams turns each pick into a stream for TtsController.openTextFile.
     */
    public void pickTextFile(boolean multiSelect) {
        try {
            Intent intent = new Intent();
            intent.setType("text/plain");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            if (multiSelect) {
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            }
            startActivityForResult(intent, REQUEST_TEXT_FILE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The result goes to REQUEST_COPY_FILE. There readFilesForCopy reads each pick's display name,
     * MIME type and stream, and passes them to TtsController.importFiles.
     */
    public void pickFileToCopy(boolean multiSelect) {
        try {
            Intent intent = new Intent();
            intent.setType("*/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            if (multiSelect) {
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            }
            startActivityForResult(intent, REQUEST_COPY_FILE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The result goes to REQUEST_ANY_DATA, where readPickedFiles builds the entries that
     * TtsController.importTxlFiles receives.
     */
    public void pickAnyFileForData(boolean multiSelect) {
        try {
            Intent intent = new Intent();
            intent.setType("*/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            if (multiSelect) {
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            }
            startActivityForResult(intent, REQUEST_ANY_DATA);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void pickAudioFile(boolean multiSelect) {
        try {
            Intent intent = new Intent();
            intent.setType("audio/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            if (multiSelect) {
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            }
            startActivityForResult(intent, REQUEST_WAV_FILE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void pickAudioFileForData(boolean multiSelect) {
        try {
            Intent intent = new Intent();
            intent.setType("audio/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            if (multiSelect) {
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            }
            startActivityForResult(intent, REQUEST_AUDIO_FILE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Queries the content URI with no projection and reads the DISPLAY_NAME column of the first
     * row; try-with-resources closes the cursor. Exceptions go to the caller, where they end the
     * whole read.
     */
    String readDisplayName(Uri uri) throws Exception {
        String name = null;
        ContentResolver cr = getContentResolver();
        try (Cursor cursor = cr.query(uri, null, null, null, null)) {
            int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
            cursor.moveToFirst();
            name = cursor.getString(nameIndex);
        }
        return name;
    }

    /**
     * Turns a picker result into PickedFile entries with uri, display name, MIME type guessed from
     * the name, and an open stream. Returns null on cancel (null data), on an empty ClipData, or
     * on any failure, and then shows the failure message. No partial array is returned.
     */
    FileUtils.PickedFile[] readFilesForCopy(Intent data) {
        try {
            if (data == null) {
                config.showMessage("canceled: data is null");
                return null;
            }

            ContentResolver cr = getContentResolver();
            ClipData clip = data.getClipData();

            // Without ClipData the picker returned one URI in getData; with multiple selection the
            // picks arrive as ClipData items instead, handled in the else branch.
            if (clip == null) {
                Uri uri = data.getData();
                FileUtils.PickedFile[] audioFiles = new FileUtils.PickedFile[1];
                audioFiles[0] = new FileUtils.PickedFile();
                audioFiles[0].uri = uri;
                audioFiles[0].name = readDisplayName(uri);
                // The MIME type comes from the display name string alone, so it depends on the
                // extension the provider reports.
                audioFiles[0].mimeType = FileUtils.getMimeType(audioFiles[0].name);

                // The probe query opens a cursor on the URI and closes it before the stream is
                // opened; an exception here ends the read.
                try (Cursor probe = cr.query(uri, null, null, null, null)) {
                    probe.moveToFirst();
                }
                // The stream stays open inside the entry; whoever consumes the PickedFile owns
                // closing it.
                audioFiles[0].stream = cr.openInputStream(uri);
                return audioFiles;
            } else {
                int count = clip.getItemCount();
                // A ClipData with zero items falls through to the final return null.
                if (count > 0) {
                    FileUtils.PickedFile[] audioFiles = new FileUtils.PickedFile[count];
                    for (int i = 0; i < count; i++) {
                        Uri uri = clip.getItemAt(i).getUri();
                        audioFiles[i] = new FileUtils.PickedFile();
                        audioFiles[i].uri = uri;
                        audioFiles[i].name = readDisplayName(uri);
                        audioFiles[i].mimeType = FileUtils.getMimeType(audioFiles[i].name);

                        try (Cursor probe = cr.query(uri, null, null, null, null)) {
                            probe.moveToFirst();
                        }
                        audioFiles[i].stream = cr.openInputStream(uri);
                    }
                    return audioFiles;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            config.showFailure(e.getMessage());
        }
        return null;
    }

    /**
     * Like readFilesForCopy, but it names each entry from the URI path through
     * FileUtils.getFileName rather than the provider's display name, and sets no MIME type. On
     * failure it only prints the stack trace and shows no message. For a content URI the path is
     * the provider's own path string, so the name may differ from what the picker showed. It
     * returns null on cancel, on an empty ClipData or on failure, and the callers pass that result
     * on as it is.
     */
    FileUtils.PickedFile[] readPickedFiles(Intent data) {
        try {
            if (data == null) {
                config.showMessage("canceled: data is null");
                return null;
            }

            ContentResolver cr = getContentResolver();
            ClipData clip = data.getClipData();

            if (clip == null) {
                Uri uri = data.getData();
                try (Cursor probe = cr.query(uri, null, null, null, null)) {
                    probe.moveToFirst();
                }

                FileUtils.PickedFile[] audioFiles = new FileUtils.PickedFile[1];
                audioFiles[0] = new FileUtils.PickedFile();
                audioFiles[0].stream = cr.openInputStream(uri);
                audioFiles[0].path = uri.getPath();
                audioFiles[0].name = FileUtils.getFileName(audioFiles[0].path);
                return audioFiles;
            } else {
                int count = clip.getItemCount();
                if (count > 0) {
                    FileUtils.PickedFile[] audioFiles = new FileUtils.PickedFile[count];
                    for (int i = 0; i < count; i++) {
                        Uri uri = clip.getItemAt(i).getUri();
                        try (Cursor probe = cr.query(uri, null, null, null, null)) {
                            probe.moveToFirst();
                        }
                        audioFiles[i] = new FileUtils.PickedFile();
                        audioFiles[i].stream = cr.openInputStream(uri);
                        audioFiles[i].path = uri.getPath();
                        audioFiles[i].name = FileUtils.getFileName(audioFiles[i].path);
                    }
                    return audioFiles;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns only the open streams, one per pick in picker order, and the caller owns closing
     * them. Returns null on cancel, on an empty ClipData or on any failure.
     */
    InputStream[] readInputStreams(Intent data) {
        try {
            if (data == null) {
                config.showMessage("canceled: data is null");
                return null;
            }

            ContentResolver cr = getContentResolver();
            ClipData clip = data.getClipData();

            if (clip == null) {
                Uri uri = data.getData();
                try (Cursor probe = cr.query(uri, null, null, null, null)) {
                    probe.moveToFirst();
                }
                return new InputStream[]{
                        cr.openInputStream(uri)
                };
            } else {
                int count = clip.getItemCount();
                if (count > 0) {
                    InputStream[] inputs = new InputStream[count];
                    for (int i = 0; i < count; i++) {
                        Uri uri = clip.getItemAt(i).getUri();
                        try (Cursor probe = cr.query(uri, null, null, null, null)) {
                            probe.moveToFirst();
                        }
                        inputs[i] = cr.openInputStream(uri);
                    }
                    return inputs;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // Branches are tested in order and the first match wins. Except for the TTS check and
            // the image picker, every branch ignores a result whose resultCode is not RESULT_OK.
            if (requestCode == ttsEngine.MY_DATA_CHECK_CODE) {
                if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
                    // Set before initEngine so the engine's ready callback finds it. When ready,
                    // it sets the Korean language and speaks a short test phrase.
                    ttsEngine.onInitListener = new FileUtils.ResultCallback() {
                        @Override
                        public void onResult(FileUtils.Event<Object> msg) {
                            try {
                                if (ttsController != null) {
                                    ttsController.setKoreanLanguage();
                                }
                                if (activity.ttsEngine != null) {
                                    activity.ttsEngine.speak("test speak");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    };
                    ttsEngine.initEngine();

                    // A stored value must pass isValidNumber and fall in 0 to 4.0; anything else
                    // leaves pitch and the slider unchanged.
                    if (FileUtils.fileExists(config.externalPath + "pitch.dat")) {
                        byte[] bytes = FileUtils.readBytes(config.externalPath + "pitch.dat", 0, 0);
                        if (bytes != null) {
                            String text = FileUtils.toText(bytes);
                            if (FileUtils.isValidNumber(text)) {
                                String trimmed = FileUtils.normalize(text);
                                float value = FileUtils.parseFloat(trimmed);
                                if (value >= 0 && value <= 4.0f) {
                                    pitch = value;
                                    // DECIMAL32 rounds the float's double widening to 7 digits
                                    // before scaling. So 0.29f, which widens to 0.28999999165...,
                                    // becomes 0.2900000 and then progress 29, while the plain
                                    // double times 100 would truncate to 28. Likewise 1.25 gives
                                    // progress 125.
                                    int percent = new BigDecimal(value, MathContext.DECIMAL32)
                                            .multiply(new BigDecimal(100)).intValue();
                                    pitchSlider.setProgress(percent);
                                }
                            }
                        }
                    }
                    // Same parse, range check and scaling as pitch.dat; for example, 1.5 becomes
                    // progress 150 on the speed slider.
                    if (FileUtils.fileExists(config.externalPath + "speed.dat")) {
                        byte[] bytes = FileUtils.readBytes(config.externalPath + "speed.dat", 0, 0);
                        if (bytes != null) {
                            String text = FileUtils.toText(bytes);
                            if (FileUtils.isValidNumber(text)) {
                                String trimmed = FileUtils.normalize(text);
                                float value = FileUtils.parseFloat(trimmed);
                                if (value >= 0 && value <= 4.0f) {
                                    speed = value;
                                    int percent = new BigDecimal(value, MathContext.DECIMAL32)
                                            .multiply(new BigDecimal(100)).intValue();
                                    speedSlider.setProgress(percent);
                                }
                            }
                        }
                    }
                } else {
                    // installerFound is false only when no activity can install TTS data. The message then
                    // leaves out the install attempt.
                    boolean installerFound = true;
                    Intent installIntent = new Intent();
                    installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                    try {
                        // startActivity throws ActivityNotFoundException when nothing handles the
                        // install action. Any other exception is printed and still counts as an
                        // install attempt for the message.
                        startActivity(installIntent);
                    } catch (ActivityNotFoundException e) {
                        installerFound = false;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    String message;
                    if (installerFound) {
                        message = "이 기기에는 TTS가 없습니다\n\nTTS 설치를 시도합니다";
                    } else {
                        message = "이 기기에는 TTS가 없습니다";
                    }

                    AlertDialogHelper md = new AlertDialogHelper(activity);
                    md.show(true, 0, " ", message, "[ 확 인 ]");
                }
            } else if (config.fileCopier != null && config.fileCopier.requestCode == requestCode) {
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        config.fileCopier.copyFromIntent(data);
                    }
                }
            } else if (requestCode == REQUEST_FOLDER) {
                if (resultCode == RESULT_OK) {
                    if (ttsController != null) {
                        // The tree URI the user picked, together with the folder and paths saved
                        // by requestFolderAccess, goes to copyFilesToTree. The saved values are
                        // cleared only when the controller exists.
                        Uri uri = data.getData();
                        ttsController.copyFilesToTree(uri, pendingCopyFolder, pendingCopyPaths);
                        pendingCopyFolder = null;
                        pendingCopyPaths = null;
                    }
                }
            } else if (requestCode == REQUEST_TEXT_FILE) {
                if (resultCode == RESULT_OK) {
                    // readInputStreams may return null on cancel or failure; the controller
                    // receives whatever it returns.
                    InputStream[] inputs = readInputStreams(data);
                    if (ttsController != null) {
                        ttsController.openTextFile(inputs);
                    }
                }
            } else if (requestCode == REQUEST_ANY_DATA) {
                if (resultCode == RESULT_OK) {
                    FileUtils.PickedFile[] audioFiles = readPickedFiles(data);
                    if (ttsController != null) {
                        ttsController.importTxlFiles(audioFiles);
                    }
                }
            } else if (requestCode == REQUEST_ANY_FILE) {
                if (resultCode == RESULT_OK) {
                    FileUtils.PickedFile[] audioFiles = readPickedFiles(data);
                    if (ttsController != null) {
                        ttsController.loadFontFile(audioFiles);
                    }
                }
            } else if (requestCode == REQUEST_COPY_FILE) {
                if (resultCode == RESULT_OK) {
                    // Only this branch uses readFilesForCopy, so only importFiles receives display
                    // names and MIME types with its entries.
                    FileUtils.PickedFile[] audioFiles = readFilesForCopy(data);
                    if (ttsController != null) {
                        ttsController.importFiles(audioFiles);
                    }
                }
            } else if (requestCode == REQUEST_AUDIO_FILE) {
                if (resultCode == RESULT_OK) {
                    FileUtils.PickedFile[] audioFiles = readPickedFiles(data);
                    if (ttsController != null) {
                        ttsController.setBackgroundMusic(audioFiles);
                    }
                }
            } else if (requestCode == REQUEST_WAV_FILE) {
                if (resultCode == RESULT_OK) {
                    FileUtils.PickedFile[] audioFiles = readPickedFiles(data);
                    if (ttsController != null) {
                        ttsController.importWavFiles(audioFiles);
                    }
                }
            } else {
                // Fallback for the image picker, whose request code is compared only after every
                // fixed code above. requestTarget 1111 sets background images, 2222 sets the
                // screen image, and any other target is ignored.
                if (ttsController != null && ttsController.imagePicker != null) {
                    if (requestCode == ttsController.imagePicker.pickRequestCode) {
                        FileUtils.Event<Object[]> msg = ttsController.imagePicker.parseResult(data);
                        if (ttsController.imagePicker.requestTarget == 1111) {
                            ttsController.setBackgroundImages(msg);
                        } else if (ttsController.imagePicker.requestTarget == 2222) {
                            ttsController.setScreenImage(msg);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            int permission, i;
            if (android.os.Build.VERSION.SDK_INT >= 23) {
                if (grantResults.length > 0) {
                    // Only the first denied permission is examined, because of the break below;
                    // granted results pass through the loop untouched.
                    for (i = 0; i < grantResults.length; i++) {
                        if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                            // 1 means denied but still askable. When
                            // shouldShowRequestPermissionRationale returns false right after a
                            // denial, the denial is permanent and the value becomes 0.
                            permission = 1;

                            boolean neverAskAgain = !shouldShowRequestPermissionRationale(permissions[i]);
                            if (neverAskAgain) {
                                permission = 0;
                            }

                            if (permission == 0) {
                                // Only request code 3, the direct request from
                                // requestStoragePermission, sends the user toward the app's
                                // settings page after a permanent denial; codes 1 and 2 show
                                // nothing.
                                if (requestCode == 3) {
                                    AlertDialogHelper ad = new AlertDialogHelper(activity);
                                    ad.actions = new EventDispatcher();
                                    ad.actions.voidListener = new EventDispatcher.VoidListener() {
                                        @Override
                                        public void onEvent() {
                                            try {
                                                // The package: URI opens this app's own details
                                                // screen in system settings, where the user can
                                                // grant the permission by hand.
                                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                                                        .setData(Uri.parse("package:" + activity.getPackageName()));
                                                activity.startActivity(intent);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    };
                                    ad.show(true, 0, "권한 설정",
                                            "이 기능을 사용하려면 \"저장\" 권한이 필요합니다.\n" +
                                                    "다음에 나오는 앱 설정 화면에서 \"권한\"으로 들어간 후 " +
                                                    "\"저장\" 권한을 허용해 주세요.",
                                            "[ 다 음 ]", "[ 취 소 ]");
                                }
                            }
                            break;
                        }
                    }
                    // Code 1 comes from requestPermissionsDialog after the terms, and the main
                    // layout is built whether the permission was granted or not. An empty result
                    // array, as when the request is interrupted, skips this, so the layout is not
                    // built then.
                    if (requestCode == 1) {
                        initMainLayout();
                    }
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean hasStoragePermission(String name) {
        // A null name throws here, before the try block. On API below 23, permissions are granted
        // at install, so the method returns true; any exception inside the try returns false.
        Objects.requireNonNull(name);
        try {
            if (android.os.Build.VERSION.SDK_INT >= 23) {
                int perm = checkSelfPermission(name);
                return (perm == PackageManager.PERMISSION_GRANTED);
            } else {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The folder and paths are stored before the picker starts so the REQUEST_FOLDER result can
     * use them. A second call before the result replaces them.
     */
    public void requestFolderAccess(String folderPath, String[] paths) throws Exception {
        // Exceptions here, such as no activity handling the document-tree picker, go to the caller
        // rather than being printed as in most methods of this class.
        config.showMessage("파일을 복사할 폴더를 선택해 주십시오");
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        pendingCopyFolder = folderPath;
        pendingCopyPaths = paths;
        startActivityForResult(intent, REQUEST_FOLDER);
    }

    public void requestStoragePermission(String name) {
        try {
            // When the system advises a rationale, a dialog comes first and its confirm action
            // requests the permission with code 2. Otherwise the permission is requested at once
            // with code 3, whose permanent denial leads to the settings dialog in
            // onRequestPermissionsResult. An empty name, or API below 23, does nothing.
            if (android.os.Build.VERSION.SDK_INT >= 23) {
                if (FileUtils.isEmpty(name)) return;
                String[] permissions = new String[]{name};
                if (shouldShowRequestPermissionRationale(name)) {
                    AlertDialogHelper ad = new AlertDialogHelper(activity);
                    ad.actions = new EventDispatcher();
                    // The array rides in the dialog's payload and is copied with cloneStrings
                    // before it is handed to requestPermissions.
                    ad.actions.payload = new FileUtils.Event<>();
                    ad.actions.payload.add(permissions);
                    ad.actions.valueListener = new EventDispatcher.ValueListener() {
                        @Override
                        public void onEvent(FileUtils.Event<Object> msg) {
                            try {
                                String[] params = (String[]) msg.get(0);
                                String[] perms = FileUtils.cloneStrings(params);
                                requestPermissions(perms, 2);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    };
                    ad.show(true, 0, "권한 설정",
                            "이 기능을 사용하려면 권한이 필요합니다.\n" +
                                    "다음에 나오는 메시지 창에서 허용을 선택해 주세요.",
                            "[ 다 음 ]", "[ 취 소 ]");
                } else {
                    requestPermissions(permissions, 3);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void requestPermissionWithRationale(String permission, int requestCode, String message) {
        try {
            // Shows a rationale dialog, then requests the permission with the caller's request
            // code. A null message uses the default text, and a given message gets a note
            // appended. When no rationale is advised, or below API 23, nothing is shown or
            // requested.
            if (FileUtils.isEmpty(permission)) return;

            if (android.os.Build.VERSION.SDK_INT >= 23) {
                if (shouldShowRequestPermissionRationale(permission)) {
                    String msg = message;
                    if (msg == null) {
                        msg = "이 기능을 사용하려면 권한이 필요합니다.\n" +
                                "다음에 나오는 권한 메시지 박스에서 허용 여부를 선택해 주세요.";
                    } else {
                        msg = message + "\n\n* 다음에 나오는 권한 메시지 박스에서 허용 여부를 선택해 주세요.";
                    }
                    AlertDialogHelper ad = new AlertDialogHelper(activity);
                    ad.actions = new EventDispatcher();
                    ad.actions.payload = new FileUtils.Event<>();
                    // Index 0 holds the permission and index 1 the request code, boxed as an
                    // Integer and unboxed by the int cast in the listener.
                    ad.actions.payload.put(0, permission);
                    ad.actions.payload.put(1, requestCode);
                    ad.actions.valueListener = new EventDispatcher.ValueListener() {
                        @Override
                        public void onEvent(FileUtils.Event<Object> msg) {
                            try {
                                String requestedPermission = (String) msg.get(0);
                                String[] request = new String[]{requestedPermission};
                                int requestType = (int) msg.get(1);
                                requestPermissions(request, requestType);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    };
                    ad.show(true, 0, "권한 설정",
                            msg,
                            "[ 다 음 ]", "[ 취 소 ]");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void openAccessibilitySettings() {
        try {
            // If no activity opens the accessibility screen, the failure is only printed.
            startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            // Group 0, id 1, order 0; onOptionsItemSelected matches on id 1.
            menu.add(0, 1, 0, "종료");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            if (item.getItemId() == 1) {
                // Ends the process at once with System.exit(0); exitApp is not called on this
                // path, so saveSettings does not run.
                System.exit(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    public void openUrl(String url) {
        try {
            // Uri.parse does not validate the text. If no activity handles the resulting URI, the
            // exception is only printed.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void shiftSubtitleFile(String file, MessageDialog detailDialog, String folder, FileExplorer explorer) {
        try {
            // Forwards to the controller; before the main layout exists, the call does nothing.
            if (ttsController != null) {
                ttsController.shiftSubtitleFile(file, detailDialog, folder, explorer);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void saveSettings() {
        try {
            // Each value is written as its float text: for example, 1.5f becomes "1.5". Any old
            // file is deleted first. The values are not range-checked here; the loader in
            // onActivityResult rejects anything outside 0 to 4.0.
            String pitchText = pitch + "";
            String speedText = speed + "";
            if (FileUtils.isValidNumber(pitchText)) {
                if (FileUtils.fileExists(config.externalPath + "pitch.dat")) {
                    FileUtils.deleteFile(config.externalPath + "pitch.dat");
                }
                FileUtils.writeFile(true, pitchText.getBytes(), config.externalPath, "pitch.dat", 0L);
            }

            if (FileUtils.isValidNumber(speedText)) {
                if (FileUtils.fileExists(config.externalPath + "speed.dat")) {
                    FileUtils.deleteFile(config.externalPath + "speed.dat");
                }
                FileUtils.writeFile(true, speedText.getBytes(), config.externalPath, "speed.dat", 0L);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        try {
            // Back closes one thing per press, in priority order: running playback, then the
            // board, then an open menu. Only when none of these is active does the exit dialog
            // appear.
            if (ttsController != null && ttsController.playbackBackground != null) {
                ttsController.confirmStopPlayback();
                return;
            }

            if (ttsController != null && ttsController.boardThread != null) {
                ttsController.confirmCloseBoard();
                return;
            }

            if (ttsController != null && ttsController.activeMenu != null) {
                ttsController.closeMenu();
                return;
            }

            confirmExit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void confirmExit() {
        try {
            // Confirming calls exitApp. No cancelActions are set here, unlike in showTermsDialog.
            AlertDialogHelper ad = new AlertDialogHelper(this);
            ad.actions = new EventDispatcher();
            ad.actions.voidListener = new EventDispatcher.VoidListener() {
                @Override
                public void onEvent() {
                    exitApp();
                }
            };
            ad.show(false, 0, "앱종료 메뉴",
                    "앱을 종료하시겠습니까?",
                    "앱종료",
                    "[ 취 소 ]");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void openImageFile(String path) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(FileProvider.getUriForFile(this, "com.jalbevex.texttospeech", new File(path)), "image/*");
            } else {
                intent.setDataAndType(Uri.parse("file://" + path), "image/*");
            }
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Reached when no installed app can view images; the user gets a short message.
            config.showMessage("이 기기에서는 지원하지 않는 기능입니다");
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        try {
            super.onPause();
            // The panel pauses, the controller's thread stops and the receiver is removed on every
            // pause; onResume restarts and re-registers them in reverse order.
            if (introPanel != null) {
                introPanel.pausePanel();
            }
            if (ttsController != null) {
                ttsController.stopThread();
            }
            // Unregistering a receiver that is not registered throws IllegalArgumentException,
            // which the catch below prints.
            unregisterReceiver(ttsReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        try {
            super.onResume();
            if (ttsController != null) {
                ttsController.startThread();
            }
            if (introPanel != null) {
                introPanel.resumePanel();
            }
            IntentFilter filter = new IntentFilter();
            // The filter must carry the same action string that onReceive compares against.
            filter.addAction("android.speech.tts.TTS_QUEUE_PROCESSING_COMPLETED");
            // Targeting API 34 requires the flag (API 33+); the broadcast comes from the TTS engine's app.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(ttsReceiver, filter, Context.RECEIVER_EXPORTED);
            } else {
                registerReceiver(ttsReceiver, filter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        try {
            super.onDestroy();
            // Only the intro panel is torn down here; the engine and controller are released in
            // exitApp.
            if (introPanel != null) {
                introPanel.destroyPanel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void exitApp() {
        try {
            // Settings are saved before anything is released, while pitch and speed still hold
            // their current values.
            saveSettings();

            // Each released reference is set to null so the null checks elsewhere skip it.
            if (pitchLabel != null) {
                pitchLabel.release();
                pitchLabel = null;
            }
            if (speedLabel != null) {
                speedLabel.release();
                speedLabel = null;
            }
            if (pitchSlider != null) {
                pitchSlider.release();
                pitchSlider = null;
            }
            if (ttsEngine != null) {
                ttsEngine.release();
                ttsEngine = null;
            }
            if (ttsController != null) {
                ttsController.releaseResources();
                ttsController = null;
            }
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // System.exit runs even when the cleanup above throws, because it sits outside the try
        // block.
        System.exit(0);
    }

    /**
     * Converts slider progress to an engine value: 100 gives 1.0, 150 gives 1.5, and 0 gives 0.0.
     */
    float toSpeechValue(int v) throws Exception {
        return v / 100f;
    }

    /**
     * Explains the storage permission, then on confirm requests the given permissions with code 1,
     * whose result builds the main layout in onRequestPermissionsResult. The dialog has only a
     * confirm button, and below API 23 the confirm action requests nothing.
     */
    void requestPermissionsDialog(String[] permissions) {
        try {
            AlertDialogHelper ad = new AlertDialogHelper(activity);
            ad.actions = new EventDispatcher();
            ad.actions.payload = new FileUtils.Event<>();
            ad.actions.payload.add(permissions);
            ad.actions.valueListener = new EventDispatcher.ValueListener() {
                @Override
                public void onEvent(FileUtils.Event<Object> msg) {
                    try {
                        String[] params = (String[]) msg.get(0);
                        String[] perms = FileUtils.cloneStrings(params);
                        if (android.os.Build.VERSION.SDK_INT >= 23) {
                            requestPermissions(perms, 1);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            ad.show(true, 0, "접근 권한 고지서",
                    "[선택적 접근 권한]\n" +
                            "항목 : 저장 권한\n" +
                            "이유 : 음성데이터를 파일로 저장하거나 사용자 설정, 조합 텍스트 및 설정을 저장하려면 필수 권한입니다.\n" +
                            "저장 권한이 없으면 기본 기능인 \"텍스트→음성출력\" 외에 다른 기능은 사용할 수 없습니다.\n" +
                            "다음에 나오는 \"저장 권한\"의 허용 여부를 선택해 주십시오.",
                    "[ 다 음 ]");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void showTermsDialog(String text, String[] extraPermissions) {
        try {
            // A caller may pass its own text and a permission array; onCreate passes null for
            // both, so the built-in terms text is shown.
            String content = text;
            if (FileUtils.isEmpty(content)) {
                content = getTermsText();
            }

            AlertDialogHelper ad = new AlertDialogHelper(activity);
            ad.actions = new EventDispatcher();
            ad.actions.payload = new FileUtils.Event<>();
            ad.actions.payload.add(extraPermissions);
            ad.actions.valueListener = new EventDispatcher.ValueListener() {
                @Override
                public void onEvent(FileUtils.Event<Object> msg) {
                    try {
                        String[] permissions = null;
                        try {
                            if (msg != null) {
                                // msg.get(0) is the extraPermissions array placed in the payload
                                // above. A failed read leaves permissions null and falls through
                                // to the plain accept path.
                                permissions = (String[]) msg.get(0);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // A non-null array hands everything to requestPermissionsDialog.
                        // agreed.dat is not written on that path, so the terms dialog appears
                        // again on the next launch.
                        if (permissions != null) {
                            requestPermissionsDialog(permissions);
                        } else {
                            // A single byte 1 marks agreement; onCreate checks only that the file
                            // exists.
                            FileUtils.saveByte((byte) 1, AppHelper.getInstance().externalPath, "agreed.dat", 0);
                            initMainLayout();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            // Declining the terms runs exitApp, which saves settings and ends the process.
            ad.cancelActions = new EventDispatcher();
            ad.cancelActions.voidListener = new EventDispatcher.VoidListener() {
                @Override
                public void onEvent() {
                    exitApp();
                }
            };
            // The first button runs the value listener with the payload, and the second runs the
            // cancel action, exitApp.
            ad.show(true, 0, "이용약관",
                     content,
                    "( 동 의 )", "앱종료");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fixed terms text that showTermsDialog displays when no text is passed in.
     */
    String getTermsText() {
        return "제1장 총칙\n" +
                "\n" +
                "제1조 (목적) 이 약관은 Maple Apps(이하 “회사”라 합니다)가 모바일 기기를 통해 제공하는 서비스 및 이에 부수하는 네트워크, 웹사이트, 기타 서비스(이하 “서비스”라 합니다)의 이용에 대한 회사와 서비스 이용자의 권리ㆍ의무 및 책임사항, 기타 필요한 사항을 규정함을 목적으로 합니다.\n" +
                "\n" +
                "제2조 (용어의 정의) ① 이 약관에서 사용하는 용어의 정의는 다음과 같습니다.\n" +
                " 1. “회사”라 함은 모바일 기기를 통하여 서비스를 제공하는 사업자를 의미합니다.\n" +
                " 2. “회원”이란 이 약관에 따라 이용계약을 체결하고, 회사가 제공하는 서비스를 이용하는 자를 의미합니다.\n" +
                " 3. “임시회원”이란 일부 정보만 제공하고 회사가 제공하는 서비스의 일부만 이용하는 자를 의미합니다.\n" +
                " 4. “모바일 기기”란 콘텐츠를 다운로드 받거나 설치하여 사용할 수 있는 기기로서, 휴대폰, 스마트폰, 휴대정보단말기(PDA), 태블릿 등을 의미합니다. \n" +
                " 5. “콘텐츠”란 모바일 기기로 이용할 수 있도록 회사가 서비스 제공과 관련하여 디지털 방식으로 제작한 유료 또는 무료의 내용물 일체(게임 및 네트워크 서비스, 애플리케이션, 게임 머니, 게임 아이템 등)를 의미합니다. \n" +
                " 6. “오픈마켓”이란 모바일 기기에서 게임 콘텐츠를 설치하고 결제할 수 있도록 구축된 전자상거래 환경을 의미합니다.\n" +
                " 7.  “애플리케이션”이란 회사가 제공하는 서비스를 이용하기 위하여 모바일 기기를 통해 다운로드 받거나 설치하여 사용하는 프로그램 일체를 의미합니다.\n" +
                "② 이 약관에서 사용하는 용어의 정의는 본 조 제1항에서 정하는 것을 제외하고는 관계법령 및 서비스별 정책에서 정하는 바에 의하며, 이에 정하지 아니한 것은 일반적인 상 관례에 따릅니다.\n" +
                "\n" +
                "\n" +
                "제3조 (약관의 효력 및 변경) ① 회사는 이 약관의 내용을 회원이 알 수 있도록 서비스 내 또는 그 연결화면에 게시합니다.\n" +
                "② 회사가 약관을 개정할 경우에는 적용일자 및 개정내용, 개정사유 등을 명시하여 최소한 그 적용일 7일 이전부터 서비스 내 또는 그 연결화면에 게시하여 회원에게 공지합니다. 다만, 변경된 내용이 회원에게 불리하거나 중대한 사항의 변경인 경우에는 그 적용일 30일 이전까지 본문과 같은 방법으로 공지합니다. 이 경우 개정 전 내용과 개정 후 내용을 명확하게 비교하여 회원이 알기 쉽도록 표시합니다.\n" +
                "③ 회사가 약관을 개정할 경우 개정약관 공지 후 개정약관의 적용에 대한 회원의 동의 여부를 확인합니다. 회사는 제2항의 공지 또는 통지를 할 경우 회원이 개정약관에 대해 동의 또는 거부의 의사표시를 하지 않으면 동의한 것으로 볼 수 있다는 내용도 함께 공지 또는 통지를 하며, 회원이 이 약관 시행일까지 거부의 의사표시를 하지 않는다면 개정약관에 동의한 것으로 볼 수 있습니다. 회원이 개정약관에 대해 동의하지 않는 경우 회사 또는 회원은 서비스 이용계약을 해지할 수 있습니다. \n" +
                "④ 회사는 회원이 회사와 이 약관의 내용에 관하여 질의 및 응답을 할 수 있도록 조치를 취합니다.\n" +
                "⑤ 회사는 「전자상거래 등에서의 소비자보호에 관한 법률」, 「약관의 규제에 관한 법률」, 「게임산업진흥에 관한 법률」, 「정보통신망이용촉진 및 정보보호 등에 관한 법률」, 「콘텐츠산업진흥법」 등 관련 법령에 위배하지 않는 범위에서 이 약관을 개정할 수 있습니다.\n" +
                " \n" +
                "제4조 (약관 외 준칙) 이 약관에서 정하지 아니한 사항과 이 약관의 해석에 관하여는 「전자상거래 등에서의 소비자보호에 관한 법률」,「약관의 규제에 관한 법률」,「게임산업진흥에 관한 법률」,「정보통신망이용촉진 및 정보보호 등에 관한 법률」,「콘텐츠산업진흥법」 등 관련 법령 또는 상 관례에 따릅니다.\n" +
                "\n" +
                "제5조 (운영정책) ① 약관을 적용하기 위하여 필요한 사항과 약관에서 구체적 범위를 정하여 위임한 사항을 서비스 운영정책(이하 “운영정책”이라 합니다)으로 정할 수 있습니다. \n" +
                "② 회사는 운영정책의 내용을 회원이 알 수 있도록 서비스 내 또는 그 연결화면에 게시합니다. \n" +
                "\n" +
                "제2장 이용계약 당사자의 의무\n" +
                "\n" +
                "제6조 (회사의 의무) ① 회사는 관련 법령, 이 약관에서 정하는 권리의 행사 및 의무의 이행을 신의에 따라 성실하게 준수합니다.\n" +
                "② 회사는 계속적이고 안정적인 서비스의 제공을 위하여 서비스 개선을 하던 중 설비에 장애가 생기거나 데이터 등이 멸실․훼손된 때에는 천재지변, 비상사태, 현재의 기술로는 해결이 불가능한 장애나 결함 등 부득이한 사유가 없는 한 지체 없이 이를 수리 또는 복구하도록 최선의 노력을 다합니다.\n" +
                "\n" +
                "제7조 (회원의 의무) ① 회원은 회사에서 제공하는 서비스의 이용과 관련하여 다음 각 호에 해당하는 행위를 해서는 안 됩니다.\n" +
                " 1. 회사의 직원이나 운영자를 가장하거나 타인의 명의를 도용하여 글을 게시하거나 메일을 발송하는 행위, 타인으로 가장하거나 타인과의 관계를 허위로 명시하는 행위\n" +
                " 2. 타인을 기망하여 이득을 취하는 행위, 회사의 서비스의 이용과 관련하여 타인에게 피해를 입히는 행위\n" +
                " 3. 회사나 타인의 지적재산권 또는 초상권을 침해하는 행위, 타인의 명예를 훼손하거나 손해를 가하는 행위\n" +
                " 4. 법령에 의하여 전송 또는 게시가 금지된 정보(컴퓨터 프로그램)이나 컴퓨터 소프트웨어⋅하드웨어 또는 전기통신장비의 정상적인 작동을 방해⋅파괴할 목적으로 고안된 바이러스⋅컴퓨터 코드⋅파일⋅프로그램 등을 고의로 전송⋅게시⋅유포 또는 사용하는 행위\n" +
                " 5. 회사로부터 특별한 권리를 부여 받지 않고 애플리케이션을 변경하거나, 애플리케이션에 다른 프로그램을 추가⋅삽입하거나, 서버를 해킹⋅역설계하거나, 소스 코드나 애플리케이션 데이터를 유출⋅변경하거나, 별도의 서버를 구축하거나, 웹사이트의 일부분을 임의로 변경⋅도용하여 회사를 사칭하는 행위\n" +
                " 6. 그 밖에 관련 법령에 위반되거나 선량한 풍속 기타 사회통념에 반하는 행위 \n" +
                "\n" +
                "\n" +
                "제3장 서비스 이용 및 이용제한\n" +
                "\n" +
                "제8조 (서비스의 제공) \n" +
                "① 회사는 회원에게 서비스를 제공할 때 이 약관에 정하고 있는 서비스를 포함하여 기타 부가적인 서비스를 함께 제공할 수 있습니다.\n" +
                "\n" +
                "제9조 (서비스의 이용) \n" +
                "① 회사는 모바일 기기를 위한 전용 애플리케이션 또는 네트워크를 이용하여 서비스를 제공합니다. 회원은 애플리케이션을 다운로드 설치하여 서비스를 이용할 수 있습니다.\n" +
                "② 다운로드하여 설치한 애플리케이션 또는 네트워크를 통해 이용하는 서비스의 경우에는 모바일 기기 또는 이동통신사의 특성에 맞도록 제공됩니다. 모바일 기기의 변경․번호 변경 또는 해외 로밍의 경우에는 콘텐츠의 전부 또는 일부의 이용이 불가능할 수 있으며, 이 경우 회사는 책임을 지지 않습니다.\n" +
                "\n" +
                "제10조 (서비스의 변경 및 중단) ① 회사는 원활한 서비스 제공을 위해 운영상 또는 기술상의 필요에 따라 서비스를 변경할 수 있습니다.\n" +
                "\n" +
                "제11조 (광고의 제공) ① 회사는 서비스의 운영과 관련하여 서비스 내에 광고를 게재할 수 있습니다. \n" +
                "② 회사가 제공하는 서비스 중의 배너 또는 링크 등을 통해 타인이 제공하는 광고나 서비스에 연결될 수 있습니다. \n" +
                "③ 제2항에 따라 타인이 제공하는 광고나 서비스에 연결될 경우 해당 영역에서 제공하는 서비스는 회사의 서비스 영역이 아니므로 회사가 신뢰성, 안정성 등을 보장하지 않으며, 그로 인한 회원의 손해에 대하여도 회사는 책임을 지지 않습니다.\n" +
                "\n" +
                "제4장 이용계약의 해지\n" +
                "\n" +
                "제12조 (계약 해지 등) ① 회원은 언제든지 서비스 이용을 원하지 않는 경우 앱 삭제를 통해 이용계약을 해지할 수 있습니다. 앱 삭제로 인해 회원이 서비스 내에서 보유한 앱 이용정보는 모두 삭제되어 복구가 불가능하게 됩니다.\n" +
                "② 회사는 회원이 이 약관 및 그에 따른 운영정책, 서비스 정책에서 금지하는 행위를 하는 등 본 계약을 유지할 수 없는 중대한 사유가 있는 경우에는 상당한 기간 전에 최고하고 기간을 정하여 서비스 이용을 중지하거나 이용계약을 해지할 수 있습니다.\n" +
                "\n" +
                "제5장 면책조항 등\n" +
                "\n" +
                "제13조 (회사의 면책) ① 회사는 천재지변 또는 이에 준하는 불가항력으로 인하여 서비스를 제공할 수 없는 경우가 생길 수 있습니다.\n" +
                "② 회사는 서비스용 설비의 보수, 교체, 정기점검, 공사 등 기타 이에 준하는 사유로 발생한 손해에 대하여 책임을 지지 않습니다.\n" +
                "③ 회사는 회원의 고의 또는 과실로 인한 서비스 이용의 장애에 대하여는 책임을 지지 않습니다.\n" +
                "④ 회사는 무료로 제공되는 서비스 이용과 관련하여 회원에게 발생한 손해에 대해서는 책임을 지지 않습니다.\n" +
                "⑤ 회사는 회원이 서비스를 이용하여 기대하는 이익을 얻지 못하거나 상실한 것에 대하여 책임을 지지 않습니다.\n" +
                "⑥ 회원이 모바일 기기의 변경, 모바일 기기의 번호 변경, 운영체제(OS) 버전의 변경, 해외 로밍, 통신사 변경 등으로 인해 콘텐츠 전부나 일부의 기능을 이용할 수 없는 경우 회사는 이에 대해 책임을 지지 않습니다.\n" +
                "⑦ 회원이 회사가 제공하는 콘텐츠나 이용정보를 삭제한 경우 회사는 이에 대해 책임을 지지 않습니다.";
    }
}
