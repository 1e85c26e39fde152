/*
 * Builds the equalizer screen: five band bars, a volume bar, bass-boost and virtualizer spinners,
 * a reset button and an exit button, all wired in start() from onCreate. The Virtualizer and
 * BassBoost fields, the equalizer and the bar list are shared with Refresh, which resets them,
 * while the spinners switch the effects on or off by percent. The static main layout is handed out
 * through getMainLayout() so Refresh can build its dialog on it, and the static showAds() can be
 * called from other classes. The effects are released in onDestroy.
 */
package com.bellarex.equallizerplus;

import android.content.Context;
import android.media.AudioManager;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Virtualizer;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.actionbarsherlock.app.SherlockActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;

public class EquillizerActivity extends SherlockActivity {

    private Notification notification;
    /**
     * Created with priority 0 on audio session 0, the global output mix, while the activity object
     * is constructed, so both effects exist before onCreate runs and before any spinner fires.
     */
    private Virtualizer virtualizer = new Virtualizer(0, 0);
    private BassBoost bassBoost = new BassBoost(0, 0);
    private ArrayList<Bar> eqBars = new ArrayList<Bar>();
    private Bar volumeBar;
    private AudioManager audioManager;
    private ImageView exit;
    private Spinner bassSpinner;
    private Spinner virtualizerSpinner;
    private EQ equalizer;
    /**
     * Static so Refresh can reach it without a reference to this activity; it holds the layout of
     * the newest screen that ran start().
     */
    private static RelativeLayout mainLayout;

    private static InterstitialAd interstitial;

    public static RelativeLayout getMainLayout() {
        return mainLayout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_equillizer);


        start();


    }


    public void start() {

        // Must be assigned first, because the Refresh built further down reads it through
        // getMainLayout() in its constructor to create its Dialog.
        mainLayout = (RelativeLayout) findViewById(R.id.base);


        notification = new Notification(this);


        exit = (ImageView) findViewById(R.id.exit);
        // The ongoing notification is cancelled before System.exit ends the whole process, since
        // nothing in this screen removes it afterwards.
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                notification.closeNotification();
                System.exit(0);
            }
        });

        bassSpinner = (Spinner) findViewById(R.id.bassSpinner);
        // One adapter built from the percent array serves both spinners, so they list the same
        // entries.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                this, R.array.percent_array, R.layout.my_spinner_textview);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        bassSpinner.setAdapter(adapter);
        bassSpinner
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    // Android also calls this once when the spinner is first laid out, with the
                    // initial selection.
                    public void onItemSelected(AdapterView<?> adapterView,
                                               View view, int position, long id) {
                        // Any entry other than "Default" is read as a number followed by one
                        // character that is dropped: an entry such as "50%" becomes 50 and then
                        // strength 500.
                        String percent = adapterView.getItemAtPosition(position)
                                .toString();
                        if (!percent.equals("Default")) {
                            setBassBoost(bassBoost,
                                    Integer.parseInt(percent.substring(0,
                                            percent.length() - 1)));
                            // An ad is requested on each non-default choice; choosing "Default"
                            // turns the effect off without one.
                            showAds();
                        } else {
                            setBassBoostOff(bassBoost);
                        }
                    }

                    public void onNothingSelected(AdapterView<?> adapterView) {
                    }
                });

        virtualizerSpinner = (Spinner) findViewById(R.id.virtualizerSpinner);
        virtualizerSpinner.setAdapter(adapter);
        virtualizerSpinner
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    public void onItemSelected(AdapterView<?> adapterView,
                                               View view, int position, long id) {
                        String percent = adapterView.getItemAtPosition(position)
                                .toString();
                        if (!percent.equals("Default")) {
                            setVirtualizer(virtualizer, Integer.parseInt(percent
                                    .substring(0, percent.length() - 1)));
                            showAds();
                        } else {
                            setVirtualizerOff(virtualizer);
                        }

                    }

                    public void onNothingSelected(AdapterView<?> adapterView) {
                    }
                });

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Priority 0 on session 0, like the other two effects; the resulting equalizer is passed
        // to Refresh and to every band bar.
        equalizer = new EQ(this, new Equalizer(0, 0));


        notification.showNotification();

        // Refresh is given eqBars while the list is still empty; it sees the bars because it holds
        // the same list object, which is filled right after.
        new Refresh(this, equalizer.getEqualizer(),
                (ImageView) findViewById(R.id.refresh), eqBars, virtualizer, bassBoost)
                .setClickable();


        // Bars are added in layout order with band indices 4 down to 0, so the include view gets
        // band 4 and include7 gets band 0.
        eqBars.add(new Bar(
                (LinearLayout) findViewById(R.id.include).findViewById(
                        R.id.line),
                (LinearLayout) findViewById(R.id.include).findViewById(
                        R.id.button), equalizer, 4));
        eqBars.add(new Bar(
                (LinearLayout) findViewById(R.id.include4).findViewById(
                        R.id.line),
                (LinearLayout) findViewById(R.id.include4).findViewById(
                        R.id.button), equalizer, 3));
        eqBars.add(new Bar(
                (LinearLayout) findViewById(R.id.include5).findViewById(
                        R.id.line),
                (LinearLayout) findViewById(R.id.include5).findViewById(
                        R.id.button), equalizer, 2));
        eqBars.add(new Bar(
                (LinearLayout) findViewById(R.id.include6).findViewById(
                        R.id.line),
                (LinearLayout) findViewById(R.id.include6).findViewById(
                        R.id.button), equalizer, 1));
        eqBars.add(new Bar(
                (LinearLayout) findViewById(R.id.include7).findViewById(
                        R.id.line),
                (LinearLayout) findViewById(R.id.include7).findViewById(
                        R.id.button), equalizer, 0));
        // setActiveEQ runs only after all five bars exist.
        for (Bar b : eqBars) {
            b.setActiveEQ();
        }

        // The volume bar takes the AudioManager instead of the equalizer and is activated with
        // setActiveVol rather than setActiveEQ.
        volumeBar = new Bar(
                (LinearLayout) findViewById(R.id.include2).findViewById(
                        R.id.line),
                (LinearLayout) findViewById(R.id.include2).findViewById(
                        R.id.button), audioManager);
        volumeBar.setActiveVol();


    }


    /**
     * Each screen creates its own effects, so they are released with it.
     */
    @Override
    protected void onDestroy() {
        virtualizer.release();
        bassBoost.release();
        equalizer.getEqualizer().release();
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // volumeBar is set in start() during onCreate, so it is non-null when focus or key events
        // arrive; volume can change while the screen is away or through hardware keys, so the bar
        // is refreshed here and on every key press and release.
        volumeBar.refreshVolumeBarPosition();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        volumeBar.refreshVolumeBarPosition();


        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        volumeBar.refreshVolumeBarPosition();


        return super.onKeyDown(keyCode, event);
    }

    private void setBassBoost(BassBoost bassBoost, int percent) {

        // Percent times ten maps 0–100 onto the effect's 0–1000 strength range: 75 gives 750. A
        // percent above 3276 would overflow the short cast.
        short strength = (short) (percent * 10);
        // If setting the strength or enabling throws, the error dialog is shown on the main
        // layout.
        try {
            bassBoost.setStrength(strength);
            bassBoost.setEnabled(true);
        } catch (Exception e) {
            new Dialog(this, mainLayout).showDialog();
        }
    }

    private void setBassBoostOff(BassBoost bassBoost) {

        // Disabling keeps the last strength; choosing a percent again sets a new strength before
        // enabling.
        bassBoost.setEnabled(false);
    }

    private void setVirtualizer(Virtualizer virtualizer, int percent) {

        short strength = (short) (percent * 10);
        try {
            virtualizer.setStrength(strength);
            virtualizer.setEnabled(true);
        } catch (Exception e) {
            new Dialog(this, mainLayout).showDialog();
        }
    }

    private void setVirtualizerOff(Virtualizer virtualizer) {

        virtualizer.setEnabled(false);
    }

    /**
     * Static so Refresh can request an ad too. Each call builds a fresh request and sets a
     * listener that shows the interstitial as soon as it loads; any exception is dropped, so an ad
     * failure never reaches the caller.
     */
    public static void showAds() {
        try {
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitial.loadAd(adRequest);
            interstitial.setAdListener(new AdListener() {
                public void onAdLoaded() {
                    super.onAdLoaded();
                    interstitial.show();
                }
            });

        } catch (
                Exception e
                )

        {

        }
    }


}
