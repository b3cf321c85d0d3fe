/*
 * Runs the static helpers of ProcessUtils$$ExternalSyntheticApiModelOutline0 against real
 * framework objects under Robolectric. Each assertion checks that one overload acts like the plain
 * framework operation, read through objects or shadow state. The checks cover an ErrnoException
 * type test, a cast, reading errno, setting a window's cutout mode and putting a service in the
 * foreground.
 */
package androidx.work.impl.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.system.ErrnoException;
import android.system.OsConstants;
import android.view.WindowManager;

import androidx.work.impl.foreground.SystemForegroundService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProcessUtilsOutlineTest {

    @Test
    public void outlinesWorkOnFrameworkObjects() {
        // The constructor takes the failing call's name and the errno, so ENOENT is the value read
        // back later.
        Object error = new ErrnoException("open", OsConstants.ENOENT);
        assertTrue(ProcessUtils$$ExternalSyntheticApiModelOutline0.isErrnoException(error));
        assertFalse(ProcessUtils$$ExternalSyntheticApiModelOutline0.isErrnoException(new Exception()));
        // assertSame shows that this overload returns its argument itself rather than a new
        // object.
        assertSame(error, ProcessUtils$$ExternalSyntheticApiModelOutline0.m(error));
        assertEquals(OsConstants.ENOENT, ProcessUtils$$ExternalSyntheticApiModelOutline0.m((ErrnoException) error));

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // The effect is checked by reading the field back from params.
        ProcessUtils$$ExternalSyntheticApiModelOutline0.m(params, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES, params.layoutInDisplayCutoutMode);

        SystemForegroundService service = Robolectric.buildService(SystemForegroundService.class).get();
        Notification notification = new Notification();
        // The service's shadow records the last foreground id and notification, which is how the
        // id 7 and the same notification object are verified.
        ProcessUtils$$ExternalSyntheticApiModelOutline0.m(service, 7, notification, 0);
        assertEquals(7, shadowOf(service).getLastForegroundNotificationId());
        assertSame(notification, shadowOf(service).getLastForegroundNotification());
    }
}
