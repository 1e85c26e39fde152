package com.bellarex.equallizerplus;

import android.content.Context;
import android.media.audiofx.Equalizer;

/**
 * Wraps an equalizer and limits band levels to a symmetric range
 */

public class EQ {

    private Equalizer equalizer;
    private short range;

    private Dialog dialog;


    /**
     * Constructs a new EQ object
     *
     * @param context used to create the error dialog
     * @param equalizer the equalizer to control
     */

    public EQ(Context context, Equalizer equalizer) {
        this.equalizer = equalizer;
        // range is computed once, here. Call prepare again if the band level range may change.
        prepare();

        /**
         * Dialog shown when setting a band level fails.
         */
        dialog = new Dialog(context, EquillizerActivity.getMainLayout());

    }


    /**
     * Sets the range to the smaller absolute bound of the band level range
     */

    public void prepare() {

        // The range is the smaller absolute bound, so levels are symmetric. For example, (-1500,
        // 1200) gives 1200, allowing -1200 to 1200 millibels.
        if (Math.abs(equalizer.getBandLevelRange()[0]) == Math.abs(equalizer.getBandLevelRange()[1])) {

            range = (short) Math.abs(equalizer.getBandLevelRange()[0]);

        } else if (Math.abs(equalizer.getBandLevelRange()[0]) < Math.abs(equalizer.getBandLevelRange()[1])) {

            range = (short) Math.abs(equalizer.getBandLevelRange()[0]);

        } else {

            range = (short) Math.abs(equalizer.getBandLevelRange()[1]);

        }


    }

    /**
     * Sets the level (in millibels) for equalizer band at given index
     * @param band for given index
     * @param level in millibels for given index
     */

    public void setLevel(short band, short level) {
        try {
            // A level outside ±range is dropped without any dialog. With range 1200, a level of
            // 1300 leaves the band unchanged.
            if (range >= Math.abs(level)) {

                equalizer.setBandLevel(band, level);

            }
        } catch (Exception e) {
            // The dialog appears only when the equalizer itself throws.
            dialog.showDialog();
        }

    }

    /**
     * activate/deactivate the equalizer
     */

    public void activate(boolean status) {

        equalizer.setEnabled(status);

    }

    public short getRange() {

        return range;

    }


    public Equalizer getEqualizer() {
        return equalizer;
    }

}
