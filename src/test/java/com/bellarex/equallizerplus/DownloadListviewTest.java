/*
 * Robolectric tests for the DownloadListview screen together with PlayerService: the list of
 * downloaded songs, the play queue, the sliding player panel, the per-song menu and leaving the
 * screen. setUp writes three small files, registers each as a downloaded song and as playable
 * media, then builds the activity and a separately created service. Robolectric does not run the
 * services the screen starts, so pump passes each started intent to the service's onStartCommand
 * and idles the main looper. The screen's controls are driven directly, or by reflection for the
 * panel handlers. The checks read the list adapters, the title view, notifications and the
 * services started.
 */
package com.bellarex.equallizerplus;

import static com.bellarex.equallizerplus.Host.find;
import static com.bellarex.equallizerplus.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.bellarex.equallizerplus.data.FileManager;
import com.bellarex.equallizerplus.data.PlaylistManager;
import com.bellarex.equallizerplus.data.SimpleSongItem;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class DownloadListviewTest {

    private Application app;
    private DownloadListview activity;
    private PlayerService service;
    private int startId;
    private final List<File> files = new ArrayList<File>();

    @Before
    public void setUp() throws Exception {
        Crouton.cancelAllCroutons();
        // The storage state is set to mounted before the activity is built, so the screen can
        // treat the files as available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app = RuntimeEnvironment.getApplication();
        File dir = Files.createTempDirectory("songs").toFile();
        for (String name : new String[] {"Uno", "Dos", "Tres"}) {
            File file = new File(dir, name + ".mp3");
            // Three bytes are enough, because ShadowMediaPlayer takes the duration from the
            // registered MediaInfo (200000 ms, no preparation delay) and not from the file.
            Files.write(file.toPath(), new byte[] {1, 2, 3});
            files.add(file);
            // Songs are added as Uno, Dos, Tres; the list shows the newest first, so rows 0, 1 and
            // 2 are Tres, Dos and Uno.
            FileManager.addDownloadSong(app, new SimpleSongItem(name, file.getPath()));
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()),
                    new ShadowMediaPlayer.MediaInfo(200000, 0));
        }
        activity = Robolectric.buildActivity(DownloadListview.class).setup().get();
        // The service is only created here, not started; its commands come later through pump.
        service = Robolectric.buildService(PlayerService.class).create().get();
        pump();
    }

    /**
     * The host's part: hands each intent that the screen started to the service, then lets a
     * second pass, in which the service reports the song it plays.
     */
    private void pump() {
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            // Each intent gets a new, rising start id, just as repeated startService calls would.
            service.onStartCommand(intent, 0, ++startId);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // After all the intents, one second of clock time lets the service's updates reach the
        // screen.
        idleFor(1000);
    }

    private void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private ListView downloads() {
        return (ListView) activity.findViewById(R.id.listView_download);
    }

    /** The titles of the list's songs, top down, from row first on. */
    private static List<String> titles(ListView list, int first) {
        List<String> titles = new ArrayList<String>();
        for (int i = first; i < list.getAdapter().getCount(); i++) {
            titles.add(((SimpleSongItem) list.getAdapter().getItem(i))._shortName);
        }
        return titles;
    }

    /** The download rows, below the header row. */
    private List<String> rows() {
        // Starting at 1 skips the header row at adapter position 0.
        return titles(downloads(), 1);
    }

    private List<String> queue() {
        return titles((ListView) activity.findViewById(R.id.listView_queue), 0);
    }

    private String title() {
        return text(activity.getWindow().getDecorView(), R.id.tvSongTitle);
    }

    private void tapDownload(int row) {
        // The adapter position is row + 1 because of the header row.
        downloads().performItemClick(null, row + 1, row + 1);
        pump();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        pump();
    }

    private SlidingUpPanelLayout panel() {
        return (SlidingUpPanelLayout) activity.findViewById(R.id.sliding_layout);
    }

    /** The panel only moves when drawn: the host steps it as frames would. */
    private void settle() {
        // Sixty frames of 16 ms, about a second, give the slide animation time to finish.
        for (int i = 0; i < 60; i++) {
            idleFor(16);
            panel().computeScroll();
        }
    }

    private void control(String name) throws Exception {
        // The handlers are public methods taking a View, and they are called here with null, which
        // they accept.
        DownloadListview.class.getMethod(name, View.class).invoke(activity, (View) null);
        pump();
    }

    @Test
    public void listShowsNewestFirstAndDropsSongsWhoseFilesAreGone() {
        assertEquals(List.of("Tres", "Dos", "Uno"), rows());
        files.get(1).delete();
        // Thirty seconds of clock time give the screen time to notice the deleted file and drop
        // its row.
        idleFor(30000);
        assertEquals(List.of("Tres", "Uno"), rows());
    }

    @Test
    public void tappingASongPlaysItAloneInTheQueueWithANotification() {
        tapDownload(1);
        assertEquals("Dos", title());
        assertEquals(List.of("Dos"), queue());
        // mIsPlaying is read straight from the activity to check that the service reported
        // playback.
        assertTrue(activity.mIsPlaying);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(PlayerService._NOTIFICATION_ID);
        assertEquals("Dos", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }

    @Test
    public void aSongThatFailsToLoadFailsAgainWhenTappedAgain() {
        // Uno is files.get(0) and sits in row 2, so tapping that row loads the failing source. The
        // second tap checks that the failure repeats and does not leave the song stuck.
        ShadowMediaPlayer.addException(DataSource.toDataSource(files.get(0).getPath()), new IOException("unreadable"));
        tapDownload(2);
        assertFalse(activity.mIsPlaying);
        tapDownload(2);
        assertFalse(activity.mIsPlaying);
    }

    @Test
    public void destroyingTheServiceReleasesItsPlayerAndStopsItsUpdates() throws Exception {
        tapDownload(0);
        MediaPlayer player = (MediaPlayer) Host.field(service, "mPlayer");
        service.onDestroy();
        // State.END means the service released its player. The handler check shows that no
        // sendUpdatesToUI callbacks stay queued.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertFalse(((Handler) Host.field(service, "handler")).hasCallbacks((Runnable) Host.field(service, "sendUpdatesToUI")));
    }

    @Test
    public void playAllAndRandomQueueEverySongOpenThePanelAndPlay() {
        click(R.id.button_playall);
        settle();
        assertTrue(panel().isExpanded());
        assertEquals(List.of("Tres", "Dos", "Uno"), queue());
        assertEquals("Tres", title());

        // Shuffling keeps all three songs, in any order, and plays whichever one comes first.
        click(R.id.button_random);
        List<String> shuffled = queue();
        assertEquals(3, shuffled.size());
        assertTrue(shuffled.containsAll(List.of("Uno", "Dos", "Tres")));
        assertEquals(shuffled.get(0), title());
    }

    @Test
    public void panelPlayerFollowsTheServiceAndPlaysTheNextSongAtTheEnd() throws Exception {
        click(R.id.button_playall);
        // pump already idled 1000 ms, so 95500 ms have passed since the click, shown as 1:35. The
        // 200000 ms duration shows as 3:20.
        idleFor(94500);
        assertEquals("1:35", text(activity.getWindow().getDecorView(), R.id.textView_progress));
        assertEquals("3:20", text(activity.getWindow().getDecorView(), R.id.textView_progress_full));
        // Another 105 s takes Tres past its 200 s end, so the service moves on to Dos.
        idleFor(105000);
        pump();
        assertEquals("Dos", title());

        control("onActionBtnNextClick");
        assertEquals("Uno", title());
        control("onActionBtnPrevClick");
        assertEquals("Dos", title());
        ((ListView) activity.findViewById(R.id.listView_queue)).performItemClick(null, 0, 0);
        pump();
        assertEquals("Tres", title());

        control("onActionBtnPlayStopClick");
        assertFalse(activity.mIsPlaying);
        // While stopped, the title shows "-", and the next play resumes the same song.
        assertEquals("-", title());
        control("onActionBtnPlayStopClick");
        assertTrue(activity.mIsPlaying);
        assertEquals("Tres", title());
    }

    @Test
    public void queueRulesStopAtBothEndsAndWithASingleSong() throws Exception {
        click(R.id.button_playall);
        // At the first song, previous stays on Tres; at the last, next stays on Uno.
        control("onActionBtnPrevClick");
        assertEquals("Tres", title());
        control("onActionBtnNextClick");
        control("onActionBtnNextClick");
        assertEquals("Uno", title());
        control("onActionBtnNextClick");
        assertEquals("Uno", title());

        tapDownload(1);
        assertEquals(List.of("Dos"), queue());
        activity.onActionBtnNextClick(null);
        activity.onActionBtnPrevClick(null);
        // A queue of one song moves nowhere, so neither control starts the service.
        assertNull(shadowOf(app).getNextStartedService());
    }

    private AlertDialog more(int row, int entry) {
        // The child index is row + 1 because of the header row; the menu must offer four entries.
        View line = downloads().getChildAt(row + 1);
        line.findViewById(R.id.imageView1).performClick();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(4, shadowOf(menu).getItems().length);
        shadowOf(menu).clickOnItem(entry);
        shadowOf(Looper.getMainLooper()).idle();
        // Returns the newest dialog, which is the info dialog when the chosen entry opens one.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void moreMenuAddsToQueueShowsInfoSharesAndDeletes() {
        tapDownload(2);
        // Uno is playing, and entry 0 on row 0 appends Tres to the queue after it.
        more(0, 0);
        assertEquals(List.of("Uno", "Tres"), queue());

        AlertDialog info = more(0, 1);
        assertTrue(shadowOf(info).getMessage().toString().startsWith("Nombre: Tres\n"));

        more(0, 2);
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("file:///" + files.get(2).getPath(), share.getParcelableExtra(Intent.EXTRA_STREAM).toString());

        more(0, 3);
        assertFalse(files.get(2).exists());
        assertEquals(List.of("Dos", "Uno"), rows());
        // Deleting removes the file and its row, and shows a message with the quoted name.
        assertNotNull(find(activity.getWindow().getDecorView(), "\"Tres\" borrada"));
    }

    @Test
    public void clearQueuePausesAndEmptiesIt() {
        tapDownload(0);
        Host.clickMenuItem(activity);
        pump();
        assertFalse(activity.mIsPlaying);
        assertEquals(List.of(), queue());
        // After clearing, the stored queue is null rather than an empty list.
        assertNull(PlaylistManager.getQueue(app));
    }

    @Test
    public void backCollapsesThePanelThenLeavesStoppingAnIdleService() throws Exception {
        click(R.id.button_playall);
        settle();
        control("onActionBtnPlayStopClick");
        // The first back only collapses the open panel. The second finishes the screen and sends
        // the service ACTION_STOP, since nothing is playing.
        activity.onBackPressed();
        settle();
        assertFalse(panel().isExpanded());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        Intent stop = shadowOf(app).getNextStartedService();
        assertEquals(PlayerService.ACTION_STOP, stop.getIntExtra(PlayerService.EXTRA_ACTION, -1));
    }
}
