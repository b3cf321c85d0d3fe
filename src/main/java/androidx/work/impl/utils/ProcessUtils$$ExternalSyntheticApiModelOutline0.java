/*
 * Static helpers that each wrap one platform call: they read an ErrnoException's errno, test or
 * cast an object as ErrnoException, set a window's display cutout mode, and start a foreground
 * service.
 */
package androidx.work.impl.utils;

import android.app.Notification;
import android.system.ErrnoException;
import android.view.WindowManager;

import androidx.work.impl.foreground.SystemForegroundService;

public final /* synthetic */ class ProcessUtils$$ExternalSyntheticApiModelOutline0 {
    public static /* synthetic */ int m(ErrnoException errnoException) {
        return errnoException.errno;
    }

    /**
     * Throws ClassCastException for a non-null object of another type, so callers can test with
     * isErrnoException first.
     */
    public static /* synthetic */ ErrnoException m(Object obj) {
        return (ErrnoException) obj;
    }

    public static /* synthetic */ void m(WindowManager.LayoutParams layoutParams, int i) {
        layoutParams.layoutInDisplayCutoutMode = i;
    }

    /**
     * Forwards i2 as the foreground service type, the third argument of startForeground.
     */
    public static /* synthetic */ void m(SystemForegroundService systemForegroundService, int i, Notification notification, int i2) {
        systemForegroundService.startForeground(i, notification, i2);
    }

    public static /* synthetic */ boolean isErrnoException(Object obj) {
        return obj instanceof ErrnoException;
    }
}
