/*
 * Wraps Android's TextToSpeech so that a null or failing engine never throws to the caller.
 * initEngine creates the engine and, only on a successful init, hands the status to onInitListener
 * in slot 0 of an event. Every other method forwards to the engine inside a try block. Before
 * initEngine or after release, tts is null, so the resulting NullPointerException is printed and
 * swallowed; setLanguage then falls back to LANG_NOT_SUPPORTED.
 */
package com.jalbevex.texttospeech;

import android.speech.tts.TextToSpeech;

import java.io.File;
import java.util.Locale;

/**
 * Wraps the device's TextToSpeech. The engine's queue-complete broadcast reaches MainActivity's
 * receiver, which drives the controller's playback and file saving.
 */
public class TtsEngine {

    public final int MY_DATA_CHECK_CODE = 28344;

    /**
     * Called once the engine reports success; slot 0 holds the status.
     */
    public FileUtils.ResultCallback onInitListener;

    MainActivity activity;
    /**
     * Null until initEngine builds it and again after release; every forwarding method depends on
     * the catch to survive that.
     */
    TextToSpeech tts;

    public TtsEngine(MainActivity activity) {
        this.activity = activity;
    }

    public void initEngine() {
        try {
            tts = new TextToSpeech(activity, new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    try {
                        // A failed init never calls the listener, and no other path reports it.
                        // The listener must also be assigned before the engine finishes
                        // initialising, or the success is missed.
                        if (status == TextToSpeech.SUCCESS && onInitListener != null) {
                            FileUtils.Event<Object> msg = new FileUtils.Event<>();
                            msg.add(status);
                            onInitListener.onResult(msg);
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

    public void speak(String text) {
        try {
            // QUEUE_FLUSH drops whatever is speaking or queued. The utterance id "speak" tags this
            // request apart from the "file" id used for synthesis.
            tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, "speak");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setPitch(float pitch) {
        try {
            tts.setPitch(pitch);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setSpeed(float speed) {
        try {
            tts.setSpeechRate(speed);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns TextToSpeech's language result, or LANG_NOT_SUPPORTED without an engine.
     */
    public int setLanguage(Locale locale) {
        try {
            // Returns the engine's own code, for example LANG_AVAILABLE or LANG_MISSING_DATA; only
            // an exception reaches the fallback below.
            return tts.setLanguage(locale);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return TextToSpeech.LANG_NOT_SUPPORTED;
    }

    public void stop() {
        try {
            tts.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Queues the text to be written as audio into file.
     */
    public void synthesizeToFile(String text, File file) {
        try {
            // Null params means default synthesis settings. The call returns before the audio is
            // written, and the request is tagged with utterance id "file".
            tts.synthesizeToFile(text, null, file, "file");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void release() {
        try {
            // The null check makes a second release a no-op. Nulling afterwards turns later calls
            // into caught exceptions instead of calls on a shut-down engine.
            if (tts != null) {
                tts.stop();
                tts.shutdown();
                tts = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
