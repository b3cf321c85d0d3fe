/*
 * Exercises WavFile under Robolectric, writing real files to the directory AppHelper exposes as
 * externalPath. The wav helper builds headers in memory, so each expected size, rate and play time
 * follows from its arguments.
 */
package com.jalbevex.texttospeech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WavFileTest {

    private String dir;

    @Before
    public void setUp() {
        // context is set before initExternalPath runs, and externalPath is read after it; all
        // three tests write under that path.
        AppHelper.getInstance().context = RuntimeEnvironment.getApplication();
        AppHelper.getInstance().initExternalPath();
        dir = AppHelper.getInstance().externalPath;
    }

    // A plain PCM header (16-byte fmt chunk) followed by pcm zero bytes.
    static byte[] wav(int channels, int bits, int rate, int pcm) {
        // The buffer holds 44 header bytes plus pcm. The RIFF size excludes its own 8-byte id and
        // size field, so pcm 96000 gives 96036, and byte rate is 8000*2*16/8 = 32000.
        ByteBuffer b = ByteBuffer.allocate(44 + pcm).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + pcm).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) channels).putInt(rate).putInt(rate * channels * bits / 8)
                .putShort((short) (channels * bits / 8)).putShort((short) bits).put("data".getBytes()).putInt(pcm);
        return b.array();
    }

    @Test
    public void silenceFileIsMono8BitAt44100() throws Exception {
        WavFile wav = new WavFile();
        String name = wav.createSilenceFile(1, dir);
        assertEquals("silence1초.wav", name);
        byte[] data = FileUtils.readBytes(dir + name, 0, 0);
        // One second of mono 8-bit sound at 44100 Hz is 44100 bytes, after the 44-byte header.
        assertEquals(44 + 44100, data.length);
        assertEquals(44, wav.parseHeader(data));
        assertEquals(1, wav.numChannels);
        assertEquals(8, wav.bitsPerSample);
        assertEquals(44100, wav.sampleRate);
    }

    @Test
    public void describesHeaderAndPlayTime() throws Exception {
        WavFile wav = new WavFile();
        String text = wav.describeHeader(wav(2, 16, 8000, 96000));
        assertTrue(text, text.startsWith("ChunkID: RIFF\nChunkSize: 96036\nFormat: WAVE"));
        assertTrue(text, text.contains("AudioFormat: 1\nNumChannels: 2\nSampleRate: 8000\nByteRate: 32000"));
        assertTrue(text, text.endsWith("ChunkID: data\nChunkSize(pcmSize): 96000"));
        // Play time is data size over byte rate: 96000 / 32000 = 3 seconds, taken from the header
        // describeHeader just read.
        assertEquals("3초", wav.getPlayTime());
        assertEquals("2:stereo", wav.getChannelDescription());
    }

    @Test
    public void insertSilenceAppendsSamplesAndUpdatesDataSize() throws Exception {
        WavFile wav = new WavFile();
        String name = wav.insertSilence(wav(1, 8, 44100, 100), 0.5f, dir + "v.wav", true, false);
        assertEquals("v(addSilent0.5초).wav", name);
        // Half a second at 44100 Hz mono 8-bit adds 22050 bytes to the 44-byte header and the 100
        // input bytes.
        assertEquals(144 + 22050, FileUtils.fileLength(dir + name));
        // Offset 40 holds the rewritten data chunk size.
        assertEquals(100 + 22050, FileUtils.bytesToInt(FileUtils.readBytes(dir + name, 40, 4), 0));
        // an existing output is kept: the next one gets a new name
        assertEquals("v(addSilent0.5초)(2).wav", wav.insertSilence(wav(1, 8, 44100, 100), 0.5f, dir + "v.wav", true, false));
    }
}
