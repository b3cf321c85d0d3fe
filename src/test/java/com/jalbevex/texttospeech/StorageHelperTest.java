/*
 * Runs StorageHelper.StorageClient against FirebaseStorage under Robolectric. Upload and download
 * report asynchronously through the client's success and failure callbacks, which this test
 * collects in ok and failed and only inspects after idling the main looper. Success results carry
 * the client's successData, and a download puts the bytes before the "tag" marker. Upload alters
 * the array it is given; download with false returns those stored bytes, while plain download
 * returns the original.
 */
package com.jalbevex.texttospeech;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.firebase.storage.FirebaseStorage;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StorageHelperTest {

    private final List<FileUtils.Event<Object>> ok = new ArrayList<>();
    private final List<FileUtils.Event<Object>> failed = new ArrayList<>();

    private StorageHelper.StorageClient client() {
        StorageHelper.StorageClient c = new StorageHelper.StorageClient();
        // Each callback appends its event, so ok.get(i) is the i-th success in completion order.
        c.onSuccessCallback = ok::add;
        c.onFailureCallback = failed::add;
        c.successData = new FileUtils.Event<>();
        c.successData.add("tag");
        c.failureData = new FileUtils.Event<>();
        c.failureData.add("err");
        return c;
    }

    private static void idle() {
        // Callbacks are posted to the main looper, and none of them run until it is idled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void uploadThenDownloadGivesBackTheBytes() {
        StorageHelper.StorageClient c = client();
        byte[] original = "음성 파일 저장".getBytes(StandardCharsets.UTF_8);
        byte[] sent = original.clone();
        c.upload(sent, c.reference);
        idle();
        assertSame(c.successData, ok.get(0));
        assertFalse(Arrays.equals(original, sent));
        c.download(c.reference, false);
        c.download(c.reference);
        idle();
        assertArrayEquals(sent, (byte[]) ok.get(1).get(0));
        assertArrayEquals(original, (byte[]) ok.get(2).get(0));
        assertEquals("tag", ok.get(2).get(1));
        c.successData = null;
        c.upload(new byte[] {1}, c.reference);
        idle();
        // With successData null, the success callback still fires, with an empty event.
        assertEquals(0, ok.get(3).size());
        assertTrue(failed.isEmpty());
    }

    @Test
    public void downloadPastTheCapOrOfNothingStoredFails() {
        StorageHelper.StorageClient c = client();
        c.download(new FirebaseStorage().getReference());
        // One byte over 1 MiB uploads fine but its download fails, and so does the earlier
        // download of the root reference, where nothing is stored.
        c.upload(new byte[1024 * 1024 + 1], c.reference);
        c.download(c.reference);
        idle();
        assertEquals(2, failed.size());
        assertTrue(failed.get(1).get(0) instanceof Exception);
        assertEquals("err", failed.get(1).get(1));
        assertEquals(1, ok.size());
    }

    @Test
    public void nullBytesOrReferenceDoNothing() {
        StorageHelper.StorageClient c = client();
        c.upload(null, c.reference);
        c.upload(new byte[] {1}, null);
        c.download(null);
        idle();
        assertTrue(ok.isEmpty() && failed.isEmpty());
    }
}
