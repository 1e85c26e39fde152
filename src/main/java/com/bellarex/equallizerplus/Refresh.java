/*
 * Resets the equalizer screen from its refresh button. setClickable attaches a click handler that
 * spins the button once over one second and, as the spin starts, calls restart() and requests an
 * ad. restart() flattens the five equalizer bands to level 0, moves every bar to its default
 * position and switches off the virtualizer and bass boost.
 */
package com.bellarex.equallizerplus;

import android.content.Context;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Virtualizer;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import java.util.ArrayList;

public class Refresh {

    private Equalizer equalizer;
    private ImageView refresh;
    private ArrayList<Bar> EQBars;
    private Virtualizer virtualizer;
    private BassBoost bassBoost;
    private Dialog dialog;

    public Refresh(Context context, Equalizer _equalizer, ImageView _refresh,
                   ArrayList<Bar> _EQBars, Virtualizer virtualizer, BassBoost bassBoost) {
        equalizer = _equalizer;
        refresh = _refresh;
        EQBars = _EQBars;
        this.virtualizer = virtualizer;
        this.bassBoost = bassBoost;
        // Reads the activity's static main layout, so this object must be built after that
        // activity's start() has set it.
        dialog = new Dialog(context, EquillizerActivity.getMainLayout());
    }

    public void setClickable() {
        refresh.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                refreshRotateAnimation().setAnimationListener(
                        new Animation.AnimationListener() {

                            @Override
                            public void onAnimationStart(Animation animation) {
                                restart();
                                EquillizerActivity.showAds();
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                            }
                        });

            }
        });
    }

    public void restart() {
        try {


            // Level 0 is a flat band. If any call throws, the remaining bands are skipped and the
            // dialog is shown, but the bars and effects below are still reset.
            equalizer.setBandLevel((short) 0, (short) (0));
            equalizer.setBandLevel((short) 1, (short) (0));
            equalizer.setBandLevel((short) 2, (short) (0));
            equalizer.setBandLevel((short) 3, (short) (0));
            equalizer.setBandLevel((short) 4, (short) (0));
        } catch (Exception e) {
            dialog.showDialog();
        }
        for (Bar b : EQBars)
            b.setDefaultEQPosition();
        virtualizer.setEnabled(false);
        bassBoost.setEnabled(false);
    }

    public RotateAnimation refreshRotateAnimation() {
        // The pivot is the view's centre in pixels, taken from its current size.
        RotateAnimation ra = new RotateAnimation(0, 360,
                refresh.getWidth() / 2, refresh.getHeight() / 2);

        ra.setRepeatCount(0);
        ra.setDuration(1000);
        // Started before the caller attaches its listener; the start callback still arrives
        // because the animation begins on the next frame drawn.
        refresh.startAnimation(ra);

        return ra;
    }
}
