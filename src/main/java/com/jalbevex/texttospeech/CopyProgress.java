/*
 * Shows a dialog that tracks a multi-item copy and that the user cannot close. start() records the
 * message and total, then builds a label and a horizontal bar on the UI thread. setSourceDir,
 * setItemName and advance update fields and post refresh(), which rewrites the label and bar from
 * those fields. finish() dismisses the dialog. Values set before the dialog exists stay in the
 * fields and appear at the first refresh.
 */
package com.jalbevex.texttospeech;

import android.app.AlertDialog;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The paste's progress dialog: a bar of done/total and the folder and item being copied. It
 * cannot be closed by the user; finish() closes it. Safe to call from the paste thread.
 */
public class CopyProgress {

    MainActivity activity;
    AlertDialog dialog;
    ProgressBar bar;
    TextView label;

    String message;
    String sourceDir;
    String itemName;
    int done;
    int total;

    public CopyProgress(MainActivity activity) {

        this.activity = activity;

    }


    /**
     * Resets done to 0, so the count restarts on each start; total becomes the bar's maximum.
     */
    public void start(final String title, String msg, int total) {

        this.message = msg;
        this.total = total;
        this.done = 0;

        AlertDialogHelper.runOnUi(() -> {
            try {
                LinearLayout body = new LinearLayout(activity);
                body.setOrientation(LinearLayout.VERTICAL);
                label = new TextView(activity);
                bar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
                bar.setMax(CopyProgress.this.total);
                body.addView(label);
                body.addView(bar);

                dialog = new AlertDialog.Builder(activity).setTitle(title).setView(body).setCancelable(false).create();
                dialog.show();
                // Shows any folder, item or count set while the dialog was being built; refresh
                // does nothing until dialog is assigned.
                refresh();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

    }


    public void setSourceDir(String dir) {

        this.sourceDir = dir;
        this.post();

    }


    public void setItemName(String name) {

        this.itemName = name;
        this.post();

    }


    /**
     * Adds n to the running count: with total 5, advance(2) twice shows "4 / 5" and a bar four
     * fifths full.
     */
    public void advance(int n) {

        this.done += n;
        this.post();

    }


    public void finish() {

        AlertDialogHelper.runOnUi(() -> {
            try {
                if (dialog != null) {
                    dialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

    }


    void post() {

        AlertDialogHelper.runOnUi(this::refresh);

    }


    /**
     * Writes the optional message line, then the folder, item and "done / total" lines; a null
     * folder or item shows as empty text.
     */
    void refresh() {

        try {
            if (dialog != null) {
                StringBuilder text = new StringBuilder();
                if (message != null) {
                    text.append(message).append("\n");
                }
                text.append("폴더: ").append(sourceDir == null ? "" : sourceDir);
                text.append("\n항목: ").append(itemName == null ? "" : itemName);
                text.append("\n").append(done).append(" / ").append(total);
                label.setText(text);
                bar.setProgress(done);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
