package com.jalbevex.texttospeech;

import android.media.MediaPlayer;

/**
 * Plays one audio file at a time: the explorer's "음원 재생하기" and the playback's background
 * music. Playing a new file stops the one before.
 */
public class AudioController {

    private static final AudioController instance = new AudioController();

    MediaPlayer player;

    private AudioController() { }

    public static AudioController getInstance() {
        return AudioController.instance;
    }


    public void play(String path) {

        try {

            this.stop();

            this.player = new MediaPlayer();
            this.player.setDataSource(path);
            this.player.prepare();
            this.player.start();

        } catch (Exception e) {

            e.printStackTrace();

        }

    }


    public void stop() {

        try {

            // release() stops the playback and is valid in any state.
            if (this.player != null) {
                this.player.release();
                this.player = null;
            }

        } catch (Exception e) {

            e.printStackTrace();

        }

    }

}
