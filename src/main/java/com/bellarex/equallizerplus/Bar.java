package com.bellarex.equallizerplus;

import android.media.AudioManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A horizontal bar whose button is dragged along its line. An equalizer bar maps the left end to
 * -range, the centre to 0 and the right end to +range; a volume bar maps the left end to silence
 * and the right end to the maximum music volume.
 */
public class Bar {

    private LinearLayout line;
    private LinearLayout button;
    private EQ equalizer;
    private short band;
    private AudioManager audioManager;
    /**
     * Where the button stands along the line, from 0 (left end) to 1 (right end).
     */
    private float position = 0.5f;

    public Bar(LinearLayout line, LinearLayout button, EQ equalizer, int band) {
        this(line, button);
        this.equalizer = equalizer;
        this.band = (short) band;
    }

    public Bar(LinearLayout line, LinearLayout button, AudioManager audioManager) {
        this(line, button);
        this.audioManager = audioManager;
    }

    private Bar(LinearLayout line, LinearLayout button) {
        this.line = line;
        this.button = button;
        // The line has no width until it is laid out, so the button is placed again after each
        // layout.
        line.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                placeButton();
            }
        });
    }

    public void setActiveEQ() {
        short range = equalizer.getRange();
        if (range > 0) {
            moveButton((equalizer.getEqualizer().getBandLevel(band) + range) / (2f * range));
        }
        line.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                float at = positionAt(event.getX());
                moveButton(at);
                equalizer.setLevel(band, (short) Math.round((2 * at - 1) * equalizer.getRange()));
                return true;
            }
        });
    }

    public void setActiveVol() {
        refreshVolumeBarPosition();
        line.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                float at = positionAt(event.getX());
                moveButton(at);
                int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, Math.round(at * max), 0);
                return true;
            }
        });
    }

    public void refreshVolumeBarPosition() {
        moveButton(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
                / (float) audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
    }

    /**
     * Back to the centre, level 0, as after a reset.
     */
    public void setDefaultEQPosition() {
        moveButton(0.5f);
    }

    /**
     * The touched x, taken at the button's centre, as a position along the line; past an end it
     * stops at that end.
     */
    private float positionAt(float x) {
        float travel = Math.max(1, line.getWidth() - button.getWidth());
        return Math.min(1, Math.max(0, (x - button.getWidth() / 2f) / travel));
    }

    private void moveButton(float at) {
        position = at;
        placeButton();
    }

    private void placeButton() {
        button.setTranslationX(position * (line.getWidth() - button.getWidth()));
    }
}
