package com.jalbevex.texttospeech;

import android.app.AlertDialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * The explorer's dialog: the given views stacked under a title, with close, confirm and neutral
 * buttons (a null label leaves that button out). The confirm and neutral buttons also close it.
 */
public class MessageDialog {

    Context context;
    AlertDialog dialog;
    volatile boolean released;

    /** Fired by the confirm button. An empty slot 0 gets the first EditText's text, else the first CheckBox. */
    public FileUtils.SliderListenerHolder confirmHolder;
    /** Fired once the dialog is on screen. */
    public FileUtils.SliderListenerHolder positiveHolder;
    /** Fired when the user closes the dialog, not after release(). */
    public FileUtils.SliderListenerHolder dismissHolder;

    public MessageDialog(Context context) {

        this.context = context;

    }


    public void show(boolean modal, int icon, String title, String closeLabel, String confirmLabel, String neutralLabel, View[] views) {

        this.show(modal, icon, title, closeLabel, confirmLabel, neutralLabel, views, 0f);

    }


    /**
     * A true modal keeps the dialog open until a button is pressed. A textSize above 0 (pixels) is
     * applied to the text views given.
     */
    public void show(final boolean modal, final int icon, final String title, final String closeLabel, final String confirmLabel, final String neutralLabel, final View[] views, final float textSize) {

        AlertDialogHelper.runOnUi(() -> {
            try {
                LinearLayout body = new LinearLayout(context);
                body.setOrientation(LinearLayout.VERTICAL);
                // Lists and scroll views scroll by themselves; anything else gets a ScrollView.
                boolean scrolls = false;
                for (View view : views) {
                    if (view != null) {
                        if (textSize > 0 && view instanceof TextView) {
                            ((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                        }
                        scrolls |= view instanceof AdapterView || view instanceof ScrollView;
                        body.addView(view);
                    }
                }
                View content = body;
                if (!scrolls) {
                    content = new ScrollView(context);
                    ((ScrollView) content).addView(body);
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setView(content);
                builder.setTitle(title);
                if (icon != 0) {
                    builder.setIcon(icon);
                }
                builder.setCancelable(!modal);
                if (closeLabel != null) {
                    builder.setNegativeButton(closeLabel, null);
                }
                if (confirmLabel != null) {
                    builder.setPositiveButton(confirmLabel, (d, which) -> confirm(views));
                }
                if (neutralLabel != null) {
                    builder.setNeutralButton(neutralLabel, null);
                }
                dialog = builder.create();
                dialog.setOnShowListener(d -> fire(positiveHolder));
                dialog.setOnDismissListener(d -> {
                    if (!released) {
                        fire(dismissHolder);
                    }
                });
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

    }


    void confirm(View[] views) {

        try {
            if (confirmHolder != null) {
                if (confirmHolder.args.size() == 0 || confirmHolder.args.get(0) == null) {
                    Object value = null;
                    for (View view : views) {
                        if (view instanceof EditText) {
                            value = ((EditText) view).getText().toString();
                            break;
                        }
                        if (value == null && view instanceof CheckBox) {
                            value = view;
                        }
                    }
                    confirmHolder.args.put(0, value);
                }
                confirmHolder.fire();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    void fire(FileUtils.SliderListenerHolder holder) {

        try {
            if (holder != null) {
                holder.fire();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Closes the dialog without firing dismissHolder.
     */
    public void release() {

        this.released = true;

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

}
