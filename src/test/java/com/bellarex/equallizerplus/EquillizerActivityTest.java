/*
 * Robolectric tests for EquillizerActivity: five band bars, the volume bar, the bass-boost and
 * virtualizer spinners, reset, exit and the error overlay. RangedEqualizer gives the shadow
 * equalizer a band range of -1500 to 1500 millibels and flat starting levels, so bar positions map
 * to known levels. The tests reach the activity's effects through its private fields and send
 * ACTION_MOVE events to each bar's line, which Bar turns into a clamped position and a level. The
 * checks read the band levels, effect strengths and enabled states, button offsets, notifications
 * and the main layout's children.
 */
package com.bellarex.equallizerplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioManager;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Virtualizer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.Permission;
import java.util.List;
import java.util.Optional;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioEffect;
import org.robolectric.shadows.ShadowEqualizer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = EquillizerActivityTest.RangedEqualizer.class)
public class EquillizerActivityTest {

    /**
     * The host's part: a device equalizer whose band levels run from -1500 to 1500 millibels and
     * start flat.
     */
    @Implements(Equalizer.class)
    public static class RangedEqualizer extends ShadowEqualizer {
        @Implementation
        protected short[] getBandLevelRange() {
            // Bar maps a position p to round((2p - 1) × 1500), so both ends give -1500 and 1500
            // and the centre gives 0.
            return new short[] {-1500, 1500};
        }

        @Override
        protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
            // The key is read from a duplicate in native order, so the caller's buffer keeps its
            // own byte order. A band-level query gets a zeroed 2-byte buffer, so every band starts
            // at level 0.
            return parameter.duplicate().order(ByteOrder.nativeOrder()).getInt(0) == Equalizer.PARAM_BAND_LEVEL
                    ? Optional.of(ByteBuffer.allocate(2)) : super.getDefaultParameter(parameter);
        }
    }

    private ActivityController<EquillizerActivity> controller;
    private EquillizerActivity activity;

    @Before
    public void setUp() {
        controller = Robolectric.buildActivity(EquillizerActivity.class).setup();
        activity = controller.get();
    }

    /** The activity's own effect of that type. */
    private <T extends AudioEffect> T effect(Class<T> type) throws Exception {
        if (type == Equalizer.class) {
            // The equalizer sits inside the activity's EQ wrapper, while the other two effects are
            // fields of their own.
            return type.cast(((EQ) Host.field(activity, "equalizer")).getEqualizer());
        }
        return type.cast(Host.field(activity, type == BassBoost.class ? "bassBoost" : "virtualizer"));
    }

    private View part(int include, int id) {
        return activity.findViewById(include).findViewById(id);
    }

    private void touch(int include, float x) {
        View line = part(include, R.id.line);
        // A single ACTION_MOVE at height 10 is enough, because Bar's listener acts on every touch
        // event, whatever its action.
        line.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, 10, 0));
    }

    /** How far the button stands along its line, from 0 to 1. */
    private float buttonAt(int include) {
        View line = part(include, R.id.line);
        View button = part(include, R.id.button);
        // This reverses Bar's placeButton, translation = position × (line width − button width),
        // so the result runs from 0 to 1.
        return button.getTranslationX() / (line.getWidth() - button.getWidth());
    }

    private void select(int spinner, String item) {
        Spinner view = (Spinner) activity.findViewById(spinner);
        for (int i = 0; i < view.getCount(); i++) {
            if (view.getItemAtPosition(i).toString().equals(item)) {
                view.setSelection(i);
            }
        }
        // Idling lets the spinner's posted selection callback run before the effect is checked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void draggingABandBarSetsThatBandWithinTheRange() throws Exception {
        int width = part(R.id.include, R.id.line).getWidth();
        assertTrue(width > 0);
        assertEquals(0.5f, buttonAt(R.id.include), 0.01f);
        // A touch at x = width gives (width − button/2) / (width − button), which is above 1 and
        // clamps to 1, so level 1500. A touch at x = 0 clamps to 0, so -1500.
        touch(R.id.include, width);
        // The include bar drives band 4, include7 band 0 and include5 band 2.
        assertEquals(1500, effect(Equalizer.class).getBandLevel((short) 4));
        assertEquals(1f, buttonAt(R.id.include), 0.01f);
        touch(R.id.include7, 0);
        assertEquals(-1500, effect(Equalizer.class).getBandLevel((short) 0));
        assertEquals(0f, buttonAt(R.id.include7), 0.01f);
    }

    @Test
    public void barRulesEndsCentreAndPastAnEnd() throws Exception {
        View line = part(R.id.include5, R.id.line);
        Equalizer equalizer = effect(Equalizer.class);
        // Half the line width gives (w/2 − b/2) / (w − b) = 0.5, which is level 0. Touches 200 px
        // past either end clamp to the same levels as the ends themselves.
        touch(R.id.include5, line.getWidth() / 2f);
        assertEquals(0, equalizer.getBandLevel((short) 2));
        touch(R.id.include5, line.getWidth() + 200);
        assertEquals(1500, equalizer.getBandLevel((short) 2));
        assertEquals(1f, buttonAt(R.id.include5), 0.01f);
        touch(R.id.include5, -200);
        assertEquals(-1500, equalizer.getBandLevel((short) 2));
        assertEquals(0f, buttonAt(R.id.include5), 0.01f);
    }

    @Test
    public void volumeBarSetsMusicVolumeAndFollowsVolumeKeys() {
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // The volume bar sets round(position × max): the right end gives the maximum and the left
        // end 0.
        touch(R.id.include2, part(R.id.include2, R.id.line).getWidth());
        assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        touch(R.id.include2, 0);
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        audio.setStreamVolume(AudioManager.STREAM_MUSIC, max, 0);
        // After the volume changes outside the bar, a volume key release or a regained window
        // focus must move the button to match.
        activity.onKeyUp(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(1f, buttonAt(R.id.include2), 0.01f);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        activity.onWindowFocusChanged(true);
        assertEquals(0f, buttonAt(R.id.include2), 0.01f);
    }

    @Test
    public void bassBoostSpinnerSetsStrengthAndDefaultTurnsItOff() throws Exception {
        BassBoost bassBoost = effect(BassBoost.class);
        select(R.id.bassSpinner, "50%");
        // The spinner's 50% becomes a strength of 500 on the effect's 0–1000 scale, and Default
        // turns the effect off.
        assertEquals(500, bassBoost.getRoundedStrength());
        assertTrue(bassBoost.getEnabled());
        select(R.id.bassSpinner, "Default");
        assertFalse(bassBoost.getEnabled());
    }

    @Test
    public void virtualizerSpinnerSetsStrengthAndDefaultTurnsItOff() throws Exception {
        Virtualizer virtualizer = effect(Virtualizer.class);
        select(R.id.virtualizerSpinner, "30%");
        // 30% becomes a strength of 300.
        assertEquals(300, virtualizer.getRoundedStrength());
        assertTrue(virtualizer.getEnabled());
        select(R.id.virtualizerSpinner, "Default");
        assertFalse(virtualizer.getEnabled());
    }

    @Test
    public void resetFlattensBandsCentresBarsAndTurnsEffectsOff() throws Exception {
        // Band 4 goes to -1500 first, so the reset has a level to flatten.
        touch(R.id.include, 0);
        select(R.id.bassSpinner, "50%");
        select(R.id.virtualizerSpinner, "30%");
        View refresh = activity.findViewById(R.id.refresh);
        refresh.performClick();
        // Drawing starts the icon's spin; the reset runs as it starts.
        refresh.getAnimation().getTransformation(SystemClock.uptimeMillis(), new Transformation());
        assertEquals(0, effect(Equalizer.class).getBandLevel((short) 4));
        assertEquals(0.5f, buttonAt(R.id.include), 0.01f);
        assertFalse(effect(BassBoost.class).getEnabled());
        assertFalse(effect(Virtualizer.class).getEnabled());
    }

    @Test
    public void recreatingTheScreenReleasesItsEffects() throws Exception {
        List<AudioEffect> old = List.of(effect(Equalizer.class), effect(BassBoost.class), effect(Virtualizer.class));
        // After recreation the old effects have been released, so calling them throws
        // IllegalStateException.
        controller.recreate();
        for (AudioEffect effect : old) {
            assertThrows(IllegalStateException.class, effect::hasControl);
        }
    }

    @Test
    public void notificationOpensTheEqualizerAndExitRemovesIt() {
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        // The activity posts its notification on start, and its content intent opens
        // EquillizerActivity.
        assertEquals("Open the Equalizer", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(EquillizerActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        SecurityManager before = System.getSecurityManager();
        // System.exit is turned into a SecurityException carrying the status, so the JVM running
        // the tests keeps going. checkPermission allows everything, so setting and restoring the
        // manager still work.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            activity.findViewById(R.id.exit).performClick();
            // Reached only if clicking exit returned without calling System.exit.
            throw new AssertionError("the app did not exit");
        } catch (SecurityException exited) {
            assertEquals("exit 0", exited.getMessage());
        } finally {
            System.setSecurityManager(before);
        }
        // The notification is already gone when exit is called, because it is removed before the
        // process ends.
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void refusedEffectShowsDismissableErrorOverTheMainLayout() throws Exception {
        ((ShadowAudioEffect) Shadow.extract(effect(BassBoost.class))).setErrorCode(AudioEffect.ERROR);
        RelativeLayout base = (RelativeLayout) activity.findViewById(R.id.base);
        int children = base.getChildCount();
        select(R.id.bassSpinner, "50%");
        assertEquals(children + 1, base.getChildCount());
        TextView message = (TextView) base.getChildAt(children);
        assertEquals(activity.getString(R.string.effect_error), message.getText().toString());
        message.performClick();
        assertEquals(children, base.getChildCount());
    }
}
