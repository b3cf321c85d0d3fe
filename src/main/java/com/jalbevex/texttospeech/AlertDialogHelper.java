package com.jalbevex.texttospeech;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Short messages and button dialogs. The first button dispatches actions, the second
 * cancelActions; a null dispatcher does nothing. A true modal keeps the dialog open until a button
 * is pressed (Back and outside touches are ignored).
 */
public class AlertDialogHelper {

    Context context;

    public EventDispatcher actions;
    public EventDispatcher cancelActions;

    public AlertDialogHelper(Context context) {

        this.context = context;

    }


    /**
     * Runs the task at once on the UI thread, else posts it there.
     */
    static void runOnUi(Runnable task) {

        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            new Handler(Looper.getMainLooper()).post(task);
        }

    }


    public void showToast(final String msg) {

        runOnUi(() -> {
            try {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

    }


    public void showDialog(boolean modal, String title, String msg, String buttonLabel) {

        this.show(modal, 0, title, msg, buttonLabel, null);

    }


    public void show(boolean modal, int icon, String title, String msg, String positiveLabel) {

        this.show(modal, icon, title, msg, positiveLabel, null);

    }


    public void show(final boolean modal, final int icon, final String title, final String msg, final String positiveLabel, final String negativeLabel) {

        runOnUi(() -> {
            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(title);
                builder.setMessage(msg);
                if (icon != 0) {
                    builder.setIcon(icon);
                }
                builder.setCancelable(!modal);
                builder.setPositiveButton(positiveLabel, (dialog, which) -> dispatch(actions));
                if (negativeLabel != null) {
                    builder.setNegativeButton(negativeLabel, (dialog, which) -> dispatch(cancelActions));
                }
                builder.create().show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

    }


    void dispatch(EventDispatcher dispatcher) {

        try {
            if (dispatcher != null) {
                dispatcher.dispatch();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
