/*
 * Renders one of three screens on a background draw thread and turns main-menu picks and picker
 * results into state the renderer reads. Board mode runs while boardThread is set, playback mode
 * while playbackBackground is set, and otherwise the screen image or plain white is shown. A tap
 * opens the menu, whose entry holders route to menuListener. Reading advances sentence by sentence
 * through continuePlayback, and speech files finish in runPendingQueueAction, both driven by the
 * queue-complete broadcast. Fields that the draw or board thread polls are volatile.
 */
package com.jalbevex.texttospeech;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.speech.tts.TextToSpeech;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The main screen's surface: draws the screen image, the playback backgrounds with the sentence
 * being read, or the board text, and opens the main menu on a touch. Every menu job and picker
 * result of MainActivity ends here.
 */
public class TtsController extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * Only the first four entries are offered unless advancedEnabled is set. menuListener
     * dispatches on these exact labels, so a renamed label must be renamed in its switch case too.
     */
    static final String[] MENU_ENTRIES = {"읽기", "음성 파일로 저장", "묵음 파일 만들기", "전광판",
            "텍스트 파일 열기", "텍스트 목록 가져오기", "글꼴 파일 선택", "파일 가져오기", "WAV 파일 가져오기",
            "배경 음악 선택", "배경 이미지 선택", "화면 이미지 선택", "파일 탐색기", "접근성 설정"};

    MainActivity activity;
    AppHelper config;
    public ImagePicker imagePicker;
    /**
     * Non-null while the menu dialog is open; the tap handler checks it so a second menu is not
     * opened.
     */
    public MessageDialog activeMenu;

    SurfaceHolder surfaceHolder;
    Thread drawThread;
    /**
     * Polled by the draw loop; clearing it makes the loop exit after its current frame.
     */
    volatile boolean running;
    boolean surfaceReady;
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    String currentText = "";
    Bitmap screenImage;
    Bitmap[] backgroundImages;
    String musicPath;
    Typeface typeface;

    /**
     * sentences, sentenceIndex and backgroundIndex are reset by startPlayback and advanced only by
     * continuePlayback.
     */
    String[] sentences;
    int sentenceIndex;
    int backgroundIndex;
    volatile String currentSentence;
    public boolean continuousPlayback;
    /**
     * A non-null value switches drawScreen into playback mode; endPlayback clears it.
     */
    public volatile Bitmap playbackBackground;

    /**
     * Set by saveSpeechFile; pendingFile and pendingSilence hold what runPendingQueueAction needs
     * once synthesis completes.
     */
    public boolean pendingQueueAction;
    String pendingFile;
    float pendingSilence;

    /**
     * The board thread loops only while this field still refers to it, so setting it to null, or
     * replacing it, stops the old thread. drawScreen shows the board whenever it is non-null.
     */
    public volatile Thread boardThread;
    String boardText;
    /**
     * The board thread moves boardX and the draw thread measures boardWidth, and each thread reads
     * the other's value.
     */
    volatile float boardX;
    volatile float boardWidth;

    public TtsController(Context context, MainActivity activity) {
        super(context);
        try {
            this.activity = activity;
            this.config = AppHelper.getInstance();
            this.imagePicker = new ImagePicker(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void initSurfaceHolder() {
        try {
            surfaceHolder = getHolder();
            surfaceHolder.addCallback(this);
            // A tap while the menu is open does nothing, so at most one menu exists at a time.
            setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (activeMenu == null) {
                            openMenu();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            surfaceReady = true;
            startThread();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        try {
            surfaceReady = false;
            stopThread();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs only while the surface exists; onResume calls it before the surface is created, and
     * surfaceCreated calls it again.
     */
    public void startThread() {
        try {
            // Returns when there is no surface yet or a loop already runs, so the two callers
            // never start two draw threads.
            if (!surfaceReady || drawThread != null) return;
            running = true;
            drawThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (running) {
                        try {
                            // lockCanvas can return null while the surface is going away; that
                            // frame is skipped and the loop just sleeps.
                            Canvas canvas = surfaceHolder.lockCanvas();
                            if (canvas != null) {
                                try {
                                    drawScreen(canvas);
                                } finally {
                                    // Posting in finally releases the canvas even when drawing
                                    // throws, so the surface is not left locked.
                                    surfaceHolder.unlockCanvasAndPost(canvas);
                                }
                            }
                            // About 30 ms between frames, plus the time spent drawing.
                            Thread.sleep(30);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            drawThread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stopThread() {
        try {
            running = false;
            if (drawThread != null) {
                // join blocks the caller until the current frame is done, so nothing draws on the
                // surface after surfaceDestroyed returns.
                drawThread.join();
                drawThread = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void drawScreen(Canvas canvas) {
        try {
            int w = canvas.getWidth();
            int h = canvas.getHeight();
            Rect full = new Rect(0, 0, w, h);
            paint.setTypeface(typeface);
            paint.setColor(Color.WHITE);
            // Board mode takes priority over playback and the screen image.
            if (boardThread != null) {
                canvas.drawColor(Color.BLACK);
                paint.setColor(Color.YELLOW);
                // Text height is a third of the canvas, and the baseline at (h + 0.7 × size) / 2
                // roughly centers the glyphs; for example, h 900 gives size 300 and baseline 555.
                paint.setTextSize(h / 3f);
                // Measured every frame so the board thread's wrap test uses the current font and
                // text.
                boardWidth = paint.measureText(boardText);
                canvas.drawText(boardText, boardX, (h + paint.getTextSize() * 0.7f) / 2, paint);
                return;
            }
            // Read once into a local so a concurrent endPlayback cannot null it between the check
            // and the draw.
            Bitmap sprite = playbackBackground;
            if (sprite == null) {
                if (screenImage != null) {
                    canvas.drawBitmap(screenImage, null, full, paint);
                } else {
                    canvas.drawColor(Color.WHITE);
                }
                return;
            }
            canvas.drawBitmap(sprite, null, full, paint);
            String sentence = currentSentence;
            if (sentence != null) {
                TextPaint tp = new TextPaint(paint);
                tp.setTextSize(h / 20f);
                tp.setShadowLayer(4, 0, 0, Color.BLACK);
                // The sentence wraps to 90% of the width and is centered, with 5% margins from the
                // translate below. Text size is h/20, and the bottom of the text sits h/10 above
                // the bottom edge; for example, h 2000 gives 100 px text ending at y 1800.
                StaticLayout sl = new StaticLayout(sentence, tp, w * 9 / 10, Layout.Alignment.ALIGN_CENTER, 1f, 0f, false);
                canvas.translate(w / 20f, h - sl.getHeight() - h / 10f);
                sl.draw(canvas);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The text field keeps the current text; the seconds field serves "음성 파일로 저장" and
     * "묵음 파일 만들기". Each entry's holder carries both fields and its label.
     */
    void openMenu() {
        try {
            ViewFactory vf = new ViewFactory(activity);
            EditText textField = vf.createEditText("[ 읽을 텍스트 입력 ]");
            textField.setText(currentText);
            EditText silenceField = vf.createEditText("[ 뒤에 붙일 묵음 길이(초) ]");
            config.setDecimalInput(silenceField);

            // items holds the text field, the entries and the seconds field, hence count + 2. With
            // 4 entries the order is the text field, 읽기, 음성 파일로 저장, the seconds field, 묵음 파일 만들기
            // and 전광판.
            int count = config.advancedEnabled ? MENU_ENTRIES.length : 4;
            View[] items = new View[count + 2];
            items[0] = textField;
            int k = 1;
            for (int i = 0; i < count; i++) {
                FileUtils.ActionDialog entry = new FileUtils.ActionDialog(textField, MENU_ENTRIES[i], activity);
                // menuListener reads slot 0 as the text field, slot 1 as the seconds field and
                // slot 2 as the label.
                entry.holder.args.put(1, silenceField);
                entry.holder.args.put(2, MENU_ENTRIES[i]);
                entry.holder.listener = menuListener;
                items[k++] = entry.view;
                if (i == 1) {
                    items[k++] = silenceField;
                }
            }

            MessageDialog menu = new MessageDialog(activity);
            menu.dismissHolder = new FileUtils.SliderListenerHolder();
            menu.dismissHolder.args = new FileUtils.Event<>();
            menu.dismissHolder.args.put(0, textField);
            // Fires only when the user closes the menu, because closeMenu's release suppresses it.
            // That is why menuListener saves currentText itself before closing.
            menu.dismissHolder.listener = new FileUtils.SliderListener() {
                @Override
                public void onTouchEvent(FileUtils.Event<Object> args) {
                    try {
                        currentText = ((EditText) args.get(0)).getText().toString();
                        activeMenu = null;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            activeMenu = menu;
            menu.show(false, 0, "메뉴", "[ 닫 기 ]", null, null, items);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    FileUtils.SliderListener menuListener = new FileUtils.SliderListener() {
        @Override
        public void onTouchEvent(FileUtils.Event<Object> args) {
            try {
                // The text is saved before any check, so a rejected entry still keeps what was
                // typed.
                String text = ((EditText) args.get(0)).getText().toString();
                String seconds = ((EditText) args.get(1)).getText().toString().trim();
                String label = (String) args.get(2);
                currentText = text;

                if ((label.equals("읽기") || label.equals("음성 파일로 저장") || label.equals("전광판"))
                        && FileUtils.isBlank(text)) {
                    config.showMessage("텍스트를 입력해 주십시오");
                    return;
                }
                // Silence files are made with the menu left open; no closeMenu call comes before
                // this return.
                if (label.equals("묵음 파일 만들기")) {
                    makeSilenceFile(seconds);
                    return;
                }

                // Closing goes through release, which skips dismissHolder, so activeMenu is
                // cleared in closeMenu instead.
                closeMenu();
                switch (label) {
                    case "읽기": startPlayback(text); break;
                    case "음성 파일로 저장": saveSpeechFile(text, seconds); break;
                    case "전광판": openBoard(text); break;
                    case "텍스트 파일 열기": activity.pickTextFile(true); break;
                    case "텍스트 목록 가져오기": activity.pickAnyFileForData(true); break;
                    case "글꼴 파일 선택": activity.pickAnyFile(false); break;
                    case "파일 가져오기": activity.pickFileToCopy(true); break;
                    case "WAV 파일 가져오기": activity.pickAudioFile(true); break;
                    case "배경 음악 선택": activity.pickAudioFileForData(false); break;
                    case "배경 이미지 선택": imagePicker.startPick(true, 1111); break;
                    case "화면 이미지 선택": imagePicker.startPick(false, 2222); break;
                    case "파일 탐색기":
                        // The explorer keeps its folders without a trailing slash, the root too.
                        new FileExplorer(activity).loadDirectory(config.externalPath.substring(0, config.externalPath.lastIndexOf("/")), true, true, null, false);
                        break;
                    case "접근성 설정": activity.openAccessibilitySettings(); break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public void closeMenu() {
        try {
            if (activeMenu != null) {
                activeMenu.release();
                activeMenu = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Splits after . ! ? followed by blanks, and at line breaks; blank pieces are dropped.
     */
    static String[] splitSentences(String text) {
        ArrayList<String> list = new ArrayList<>();
        try {
            // Splits at whitespace after . ! or ?, where the lookbehind keeps the mark on the
            // sentence, and at each newline. For example, "Hi. Yes!\nOK" gives "Hi.", "Yes!" and
            // "OK".
            for (String piece : text.split("(?<=[.!?])\\s+|\\n")) {
                if (piece.trim().length() > 0) {
                    list.add(piece.trim());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list.toArray(new String[0]);
    }

    void startPlayback(String text) {
        try {
            sentences = splitSentences(text);
            sentenceIndex = 0;
            backgroundIndex = 0;
            continuousPlayback = true;
            if (backgroundImages != null) {
                playbackBackground = backgroundImages[0];
            } else {
                // Without background images, a 1×1 black bitmap stretched to the canvas still puts
                // drawScreen into playback mode.
                Bitmap plain = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
                plain.eraseColor(Color.BLACK);
                playbackBackground = plain;
            }
            if (musicPath != null) {
                AudioController.getInstance().play(musicPath);
            }
            // Only the first sentence is spoken here; the others follow one at a time from
            // continuePlayback.
            currentSentence = sentences[0];
            activity.ttsEngine.speak(currentSentence);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called by the queue-complete broadcast while continuousPlayback is true.
     */
    public void continuePlayback() {
        try {
            sentenceIndex++;
            if (sentenceIndex < sentences.length) {
                if (backgroundImages != null) {
                    // Backgrounds cycle one step per sentence; with three images the index runs 0,
                    // 1, 2, 0 and so on.
                    backgroundIndex = (backgroundIndex + 1) % backgroundImages.length;
                    playbackBackground = backgroundImages[backgroundIndex];
                }
                currentSentence = sentences[sentenceIndex];
                activity.ttsEngine.speak(currentSentence);
            } else {
                // After the last sentence, playback mode ends and the background music stops.
                endPlayback();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void endPlayback() {
        try {
            // Clearing continuousPlayback first keeps the queue-complete broadcast from advancing
            // any further.
            continuousPlayback = false;
            playbackBackground = null;
            currentSentence = null;
            AudioController.getInstance().stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void confirmStopPlayback() {
        try {
            AlertDialogHelper ad = new AlertDialogHelper(activity);
            ad.actions = new EventDispatcher();
            ad.actions.voidListener = new EventDispatcher.VoidListener() {
                @Override
                public void onEvent() {
                    try {
                        // endPlayback runs before the engine is stopped, so continuousPlayback is
                        // already false by then.
                        endPlayback();
                        activity.ttsEngine.stop();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            ad.show(true, 0, "읽기 중지", "읽기를 중지하시겠습니까?", "[ 중 지 ]", "[ 취 소 ]");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The file is finished when the queue-complete broadcast calls runPendingQueueAction.
     */
    void saveSpeechFile(String text, String seconds) {
        try {
            String name = FileUtils.uniqueName(config.externalPath, "음성.wav", true);
            pendingFile = config.externalPath + name;
            // A seconds value that is not a valid number means no silence is appended.
            pendingSilence = FileUtils.isValidNumber(seconds) ? FileUtils.parseFloat(seconds) : 0;
            pendingQueueAction = true;
            activity.ttsEngine.synthesizeToFile(text, new File(pendingFile));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void runPendingQueueAction() {
        try {
            String name = FileUtils.getFileName(pendingFile);
            // When silence was requested, the synthesized file is re-read and the name returned by
            // insertSilence is reported instead.
            if (pendingSilence > 0) {
                byte[] data = FileUtils.readBytes(pendingFile, 0, 0);
                name = new WavFile().insertSilence(data, pendingSilence, pendingFile, false, true);
            }
            config.showMessage("음성 파일을 저장했습니다: " + name);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void makeSilenceFile(String seconds) {
        try {
            // Accepts 1 to 5 digits with a value of at least 1, so "0", "1.5" and "-3" are refused
            // while "120" gives a 120-second file.
            if (!seconds.matches("\\d{1,5}") || Integer.parseInt(seconds) < 1) {
                config.showMessage("묵음 길이를 1 이상의 정수(초)로 입력해 주십시오");
                return;
            }
            String name = new WavFile().createSilenceFile(Integer.parseInt(seconds), config.externalPath);
            config.showMessage("묵음 파일을 만들었습니다: " + name);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void openBoard(String text) {
        try {
            // drawText draws a single line, so newlines become spaces.
            boardText = text.replace('\n', ' ');
            // Starts at the right edge and scrolls left from there.
            boardX = getWidth();
            boardThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    Thread self = Thread.currentThread();
                    while (boardThread == self) {
                        try {
                            boardX -= config.percentF(config.screenWidth, 0.5f);
                            // Once the right end of the text has left the screen, it restarts at
                            // the right edge; boardWidth is supplied by the draw thread.
                            if (boardX < -boardWidth) {
                                boardX = getWidth();
                            }
                            Thread.sleep(16);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            boardThread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void confirmCloseBoard() {
        try {
            AlertDialogHelper ad = new AlertDialogHelper(activity);
            ad.actions = new EventDispatcher();
            ad.actions.voidListener = new EventDispatcher.VoidListener() {
                @Override
                public void onEvent() {
                    // Dropping the reference ends the board loop and returns drawScreen to its
                    // other modes.
                    boardThread = null;
                }
            };
            ad.show(true, 0, "전광판", "전광판을 닫으시겠습니까?", "[ 닫 기 ]", "[ 취 소 ]");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setKoreanLanguage() {
        try {
            int result = activity.ttsEngine.setLanguage(Locale.KOREAN);
            // Either result means Korean speech is unavailable; other result codes pass without a
            // message.
            if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                config.showMessage("TTS 엔진에 한국어 음성이 없습니다");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    byte[] readStream(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        // Reads until the end of the stream and then closes it, so the caller's stream is spent
        // afterwards.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    /**
     * Writes data into externalPath under the file's name, made unique; returns that name.
     */
    String saveFile(FileUtils.PickedFile file, byte[] data) throws Exception {
        String name = FileUtils.uniqueName(config.externalPath, file.name, true);
        FileUtils.writeFile(true, data, config.externalPath, name, 0L);
        return name;
    }

    public void openTextFile(InputStream[] inputs) {
        try {
            if (inputs == null) return;
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < inputs.length; i++) {
                if (i > 0) sb.append("\n");
                // Several files are joined with one newline between each pair.
                sb.append(FileUtils.toText(readStream(inputs[i])));
            }
            currentText = sb.toString();
            // Reopening the menu shows the loaded text in its field. Because release skips
            // dismissHolder, the old field does not overwrite currentText.
            closeMenu();
            openMenu();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void importTxlFiles(FileUtils.PickedFile[] files) {
        try {
            if (files == null) return;
            FileUtils.StringList texts = new FileUtils.StringList();
            for (FileUtils.PickedFile file : files) {
                // Each file is first copied into externalPath and then parsed from that copy.
                String name = saveFile(file, readStream(file.stream));
                FileUtils.StringList list = new PackedFile(config.externalPath, name).readStrings();
                // A copy that yields no strings is deleted, and the next file is tried.
                if (list == null || list.size() == 0) {
                    FileUtils.deleteFile(config.externalPath + name);
                    config.showFailure(file.name + ": 텍스트 목록이 없는 파일입니다");
                    continue;
                }
                for (int i = 0; i < list.size(); i++) {
                    texts.add(list.get(i));
                }
            }
            // currentText changes only if at least one string was found.
            if (texts.size() > 0) {
                currentText = texts.toText();
                config.showMessage("텍스트 " + texts.size() + "개를 가져왔습니다");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loadFontFile(FileUtils.PickedFile[] files) {
        try {
            if (files == null) return;
            // Only the first picked file is used.
            String name = saveFile(files[0], readStream(files[0].stream));
            Typeface font = Typeface.createFromFile(config.externalPath + name);
            // A null or DEFAULT result is treated as an unreadable font; the copied file stays in
            // place.
            if (font == null || font == Typeface.DEFAULT) {
                config.showFailure(name + ": 글꼴 파일이 아닙니다");
                return;
            }
            typeface = font;
            config.showMessage("글꼴을 설정했습니다: " + name);
        } catch (Exception e) {
            e.printStackTrace();
            config.showFailure("글꼴 파일이 아닙니다");
        }
    }

    public void importFiles(FileUtils.PickedFile[] files) {
        try {
            if (files == null) return;
            StringBuilder sb = new StringBuilder();
            for (FileUtils.PickedFile file : files) {
                String name = saveFile(file, readStream(file.stream));
                sb.append("\n").append(name).append(" (").append(file.mimeType).append(")");
            }
            config.showMessage("파일 " + files.length + "개를 가져왔습니다" + sb);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setBackgroundMusic(FileUtils.PickedFile[] files) {
        try {
            if (files == null) return;
            String name = saveFile(files[0], readStream(files[0].stream));
            // Only the first file is used, and playback passes this path to AudioController.
            musicPath = config.externalPath + name;
            config.showMessage("배경 음악을 설정했습니다: " + name);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void importWavFiles(FileUtils.PickedFile[] files) {
        try {
            if (files == null) return;
            StringBuilder sb = new StringBuilder();
            for (FileUtils.PickedFile file : files) {
                byte[] data = readStream(file.stream);
                // Checks for the RIFF tag at bytes 0 to 3 and WAVE at bytes 8 to 11; files that
                // fail are not saved.
                if (data.length < 12 || !new String(data, 0, 4, "US-ASCII").equals("RIFF")
                        || !new String(data, 8, 4, "US-ASCII").equals("WAVE")) {
                    config.showFailure(file.name + ": WAV 파일이 아닙니다");
                    continue;
                }
                String name = saveFile(file, data);
                sb.append(name).append("\n").append(new WavFile().describeHeader(data)).append("\n\n");
            }
            // The summary appears only when at least one file was saved.
            if (sb.length() > 0) {
                config.showInfo(true, "WAV 파일 가져오기", sb.toString().trim());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * msg holds ImagePicker.parseResult's {size, name, bitmap} entries; undecoded ones are skipped.
     */
    public void setBackgroundImages(FileUtils.Event<Object[]> msg) {
        try {
            if (msg == null) return;
            ArrayList<Bitmap> list = new ArrayList<>();
            for (int i = 0; i < msg.size(); i++) {
                if (msg.get(i)[2] != null) {
                    list.add((Bitmap) msg.get(i)[2]);
                }
            }
            // An empty list stores null, so playback falls back to the black background. The
            // message still reports the count, which can be 0.
            backgroundImages = list.isEmpty() ? null : list.toArray(new Bitmap[0]);
            config.showMessage("배경 이미지 " + list.size() + "개를 설정했습니다");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setScreenImage(FileUtils.Event<Object[]> msg) {
        try {
            if (msg == null) return;
            for (int i = 0; i < msg.size(); i++) {
                // Only the first decoded image is used; when none decoded, screenImage keeps its
                // old value.
                if (msg.get(i)[2] != null) {
                    screenImage = (Bitmap) msg.get(i)[2];
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves every "HH:MM:SS,mmm" time by deltaMs, never below zero.
     */
    static String shiftSrtTimes(String text, long deltaMs) {
        StringBuffer sb = new StringBuffer();
        try {
            Matcher m = Pattern.compile("(\\d{2}):(\\d{2}):(\\d{2}),(\\d{3})").matcher(text);
            while (m.find()) {
                // Converts each time to total milliseconds. For example, 00:01:02,500 with delta
                // -1500 is 62500 - 1500 = 61000, written back as 00:01:01,000, and a result below
                // zero becomes 00:00:00,000. Hours are not wrapped, so very large times print more
                // than two hour digits.
                long t = ((Long.parseLong(m.group(1)) * 60 + Long.parseLong(m.group(2))) * 60
                        + Long.parseLong(m.group(3))) * 1000 + Long.parseLong(m.group(4)) + deltaMs;
                t = Math.max(0, t);
                m.appendReplacement(sb, String.format(Locale.US, "%02d:%02d:%02d,%03d",
                        t / 3600000, t / 60000 % 60, t / 1000 % 60, t % 1000));
            }
            m.appendTail(sb);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * The explorer's "자막 시간 변경": the shifted copy goes beside file under a unique name.
     */
    public void shiftSubtitleFile(String file, MessageDialog detailDialog, String folder, FileExplorer explorer) {
        try {
            ViewFactory vf = new ViewFactory(activity);
            EditText field = vf.createEditText("[ 밀리초 (예: 1500, -500) ]");
            config.setDecimalInput(field);

            MessageDialog dialog = new MessageDialog(activity);
            // Slot 0 is left empty so that MessageDialog.confirm fills it with the field's text.
            // Slots 1 to 5 carry the file, the detail dialog, the folder, the explorer and this
            // dialog.
            dialog.confirmHolder = new FileUtils.SliderListenerHolder();
            dialog.confirmHolder.args = new FileUtils.Event<>();
            dialog.confirmHolder.args.put(1, file);
            dialog.confirmHolder.args.put(2, detailDialog);
            dialog.confirmHolder.args.put(3, folder);
            dialog.confirmHolder.args.put(4, explorer);
            dialog.confirmHolder.args.put(5, dialog);
            dialog.confirmHolder.listener = new FileUtils.SliderListener() {
                @Override
                public void onTouchEvent(FileUtils.Event<Object> args) {
                    try {
                        String value = String.valueOf(args.get(0)).trim();
                        // Accepts an optional sign and 1 to 12 digits, which always fits in a
                        // long.
                        if (!value.matches("[-+]?\\d{1,12}")) {
                            config.showMessage("옮길 시간을 밀리초 정수로 입력해 주십시오");
                            return;
                        }
                        String file = (String) args.get(1);
                        String[] parts = FileUtils.splitPath(file);
                        String text = FileUtils.toText(FileUtils.readBytes(file, 0, 0));
                        // The copy goes into the same folder, under a name made unique from the
                        // original file's name.
                        String name = FileUtils.uniqueName(parts[0], parts[1], true);
                        // The file is written before both dialogs close and the explorer reloads
                        // the folder, so the new file shows in the listing.
                        FileUtils.writeFile(true, FileUtils.toBytes(shiftSrtTimes(text, Long.parseLong(value))),
                                parts[0], name, 0L);

                        ((MessageDialog) args.get(5)).release();
                        ((MessageDialog) args.get(2)).release();
                        ((FileExplorer) args.get(4)).loadDirectory((String) args.get(3));
                        config.showMessage("자막 시간을 옮긴 파일을 저장했습니다: " + name);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            dialog.show(false, 0, "자막 시간 변경", "[ 취 소 ]", "[ 변 경 ]", null, new View[]{
                    vf.createTextView(FileUtils.getFileName(file) + "\n옮길 시간(밀리초, 음수 가능)을 입력해 주십시오"), field});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The REQUEST_FOLDER result: each file in paths becomes a document under the picked tree.
     */
    public void copyFilesToTree(Uri treeUri, String folder, String[] paths) {
        try {
            ContentResolver cr = activity.getContentResolver();
            // Turns the tree URI into the document URI of the picked folder itself, which
            // createDocument needs as the parent.
            Uri dir = DocumentsContract.buildDocumentUriUsingTree(treeUri, DocumentsContract.getTreeDocumentId(treeUri));
            int count = 0;
            for (String path : paths) {
                byte[] data = FileUtils.readBytes(path, 0, 0);
                // Unreadable files are skipped and left out of the count.
                if (data == null) continue;
                String name = FileUtils.getFileName(path);
                Uri doc = DocumentsContract.createDocument(cr, dir, FileUtils.getMimeType(name), name);
                OutputStream out = cr.openOutputStream(doc);
                out.write(data);
                out.close();
                count++;
            }
            config.showMessage("파일 " + count + "개를 복사했습니다");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void releaseResources() {
        try {
            // stopThread joins the draw thread, so drawing has ended before the rest is released.
            stopThread();
            boardThread = null;
            AudioController.getInstance().stop();
            closeMenu();
            if (imagePicker != null) {
                imagePicker.clear();
                imagePicker = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
