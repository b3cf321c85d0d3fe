/*
 * Builds a full-screen white panel of centered black text lines, adds it to the given layout, and
 * fades it in by stepping its alpha on the main-thread handler. show() starts the fadeStep loop,
 * and pausePanel() and resumePanel() stop and restart it while the fading flag stays set.
 * destroyPanel(), which a lifted touch also calls, removes the panel for good. Once panel is null,
 * the fade loop ends on its next run.
 */
package com.jalbevex.texttospeech;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * The panel over the main screen at start: app name, version and how to open the menu. It fades
 * in from show() and is removed by a touch on it.
 */
public class IntroPanel {

    RelativeLayout layout;
    LinearLayout panel;
    Handler handler = new Handler(Looper.getMainLooper());
    int opacity;
    boolean fading;

    /**
     * Each run adds 5 to opacity and reposts itself 40 ms later, so from 0 it reaches 100 after 20
     * steps, about 0.8 s. The run that finds 100, or a null panel, clears fading and posts nothing
     * more.
     */
    Runnable fadeStep = new Runnable() {
        @Override
        public void run() {
            try {
                if (panel != null && opacity < 100) {
                    setOpacity(opacity + 5);
                    handler.postDelayed(this, 40);
                } else {
                    fading = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * With showModel true, the device model in AppHelper.deviceModel is shown too.
     */
    public IntroPanel(MainActivity activity, RelativeLayout layout, boolean showModel) {
        try {
            this.layout = layout;
            AppHelper config = AppHelper.getInstance();
            ViewFactory vf = new ViewFactory(activity);

            panel = new LinearLayout(activity);
            panel.setOrientation(LinearLayout.VERTICAL);
            panel.setGravity(Gravity.CENTER);
            panel.setBackgroundColor(Color.WHITE);

            // The last entry is null when showModel is false, and the loop skips it.
            String[] lines = {"텍스트 음성 변환", "버전 " + BuildConfig.VERSION_NAME,
                    "화면을 터치하면 메뉴가 열립니다", showModel ? "기기: " + config.deviceModel : null};
            for (String line : lines) {
                if (line == null) continue;
                TextView tv = vf.createTextView(line);
                tv.setTextColor(Color.BLACK);
                tv.setGravity(Gravity.CENTER);
                tv.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, config.percentF(config.screenHeight, 2.5f));
                panel.addView(tv);
            }

            panel.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    try {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            destroyPanel();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Returning true consumes every touch on the panel so nothing under it reacts;
                    // only the finger lift removes it.
                    return true;
                }
            });

            layout.addView(panel, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setOpacity(int percent) {
        try {
            // Stored as 0 to 100 and mapped to alpha 0 to 1; for example, 35 gives 0.35.
            opacity = percent;
            panel.setAlpha(opacity / 100f);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void show() {
        try {
            fading = true;
            // Removing any pending step first keeps a second show() from running two fade loops at
            // once.
            handler.removeCallbacks(fadeStep);
            handler.post(fadeStep);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void pausePanel() {
        try {
            // fading stays true here, which is what lets resumePanel restart the fade later.
            handler.removeCallbacks(fadeStep);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void resumePanel() {
        try {
            if (fading) {
                handler.removeCallbacks(fadeStep);
                handler.post(fadeStep);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void destroyPanel() {
        try {
            fading = false;
            handler.removeCallbacks(fadeStep);
            // The null check makes repeated calls harmless once the panel is gone, and fadeStep
            // stops when it sees the null.
            if (panel != null) {
                layout.removeView(panel);
                panel = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
