/*
 * Robolectric tests for the Details screen, which streams a song, looks up its cover art and
 * lyrics, downloads it and changes the download folder. Each test builds a SongItem whose links
 * point under the site.base system property and opens Details with it through an intent. Media
 * info is registered with ShadowMediaPlayer only for streams that should play, so the failing case
 * simply leaves it out. The paused main looper is moved forward by set amounts of time to drive
 * buffering and progress. Results are read from the views, the result intent, the DownloadManager
 * shadow and files on disk.
 */
package com.bellarex.equallizerplus;

import static com.bellarex.equallizerplus.Host.find;
import static com.bellarex.equallizerplus.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;

import com.bellarex.equallizerplus.data.FileManager;
import com.bellarex.equallizerplus.data.SongItem;
import com.bellarex.equallizerplus.net.ParsingUtils;
import com.bellarex.equallizerplus.net.UrlBuilder;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import net.rdrei.android.dirchooser.DirectoryChooserActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class DetailsTest {

    private ActivityController<Details> controller;
    private Details details;

    @Before
    public void setUp() throws Exception {
        Host.startSites();
        // Croutons queued by an earlier test are cancelled, so that find cannot match a stale
        // alert text.
        Crouton.cancelAllCroutons();
    }

    private static SongItem song(String name, String singer, int id) {
        SongItem item = new SongItem();
        item._name = name;
        item._singer = singer;
        item._shortName = name + " " + singer;
        item._duration = "(3:05)";
        // Both the download page and the direct link point at site.base/song/<id>.mp3, and the
        // short name joins name and singer, for example "Dame amor El Trio Azul".
        item._downloadPage = item._downloadDirectLink = System.getProperty("site.base") + "/song/" + id + ".mp3";
        return item;
    }

    /** Opens the details of item; the host is told what its stream holds only when it plays. */
    private void open(SongItem item, boolean plays) {
        if (plays) {
            // A 180000 ms stream that takes 100 ms to prepare, which is why the tests wait 200 ms
            // before expecting the song name in place of the buffering text.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(item._downloadDirectLink),
                    new ShadowMediaPlayer.MediaInfo(180000, 100));
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Details.class)
                .putExtra(Details.TAG_SONG_ITEM, item).putExtra(Details.TAG_SONG_POS, 0);
        // setup() takes the activity through create, start and resume, so the stream starts
        // loading as soon as this returns.
        controller = Robolectric.buildActivity(Details.class, intent).setup();
        details = controller.get();
    }

    private void idleFor(long millis) {
        // Moves the main looper's clock forward, running every task posted or delayed up to that
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private String shown(int id) {
        return text(details.getWindow().getDecorView(), id);
    }

    @Test
    public void streamBuffersThenPlaysAndThePlayControlStopsAndRestartsIt() throws Exception {
        SongItem item = song("Dame amor", "El Trio Azul", 7);
        open(item, true);
        // Until preparation ends, the title view shows the buffering text rather than the song
        // name.
        assertEquals(details.getString(R.string.str_buffering), shown(R.id.tvSongName));
        idleFor(200);
        assertEquals(item._shortName, shown(R.id.tvSongName));
        // Six seconds of playback give the progress updates time to move the seek bar above zero.
        idleFor(6000);
        assertTrue(((SeekBar) details.findViewById(R.id.progressBar1)).getProgress() > 0);

        // The first tap stops playback and the second starts it again, which shows the buffering
        // text once more.
        details.findViewById(R.id.lay_play).performClick();
        assertEquals(View.VISIBLE, details.findViewById(R.id.tv_play).getVisibility());
        assertEquals(View.INVISIBLE, details.findViewById(R.id.tv_stop).getVisibility());
        details.findViewById(R.id.lay_play).performClick();
        assertEquals(details.getString(R.string.str_buffering), shown(R.id.tvSongName));
        // The player is captured while it is still buffering, so the next assertion can check that
        // the third tap released it (State.END).
        MediaPlayer buffering = (MediaPlayer) Host.field(details, "mPlayer");
        details.findViewById(R.id.lay_play).performClick();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(buffering).getState());
        idleFor(200);
        // Even after a tap during buffering, the song name and the stop control come back 200 ms
        // later.
        assertEquals(item._shortName, shown(R.id.tvSongName));
        assertEquals(View.VISIBLE, details.findViewById(R.id.tv_stop).getVisibility());
        assertNull(find(details.getWindow().getDecorView(), details.getString(R.string.str_playsong_error)));

        // Leaving stops the stream; back on the screen one tap plays it again.
        controller.pause().stop().restart().start().resume();
        assertEquals(View.VISIBLE, details.findViewById(R.id.tv_play).getVisibility());
        details.findViewById(R.id.lay_play).performClick();
        assertEquals(details.getString(R.string.str_buffering), shown(R.id.tvSongName));
    }

    @Test
    public void streamThatFailsToLoadGivesAnAlert() {
        // No media info is registered for this link, so preparing the stream fails and the
        // load-error alert must appear.
        open(song("Dame amor", "El Trio Azul", 7), false);
        idleFor(200);
        assertNotNull(find(details.getWindow().getDecorView(), details.getString(R.string.str_loadsong_error)));
    }

    @Test
    public void coverArtAndLyricsAreFoundAndReturnedToTheList() throws Exception {
        open(song("Dame amor", "El Trio Azul", 7), true);
        ImageView art = (ImageView) details.findViewById(R.id.imageView_albumart);
        // The placeholder is 96 pixels wide, the site's art 64.
        Host.waitFor(() -> art.getDrawable() != null && art.getDrawable().getIntrinsicWidth() == 64);
        Host.waitFor(() -> shown(R.id.tvLyrics).equals("Dame amor\ndame tu mano"));
        // Going back returns the item with its art URL and lyrics. The lyrics are shown with a
        // newline and stored with <br />.
        details.onBackPressed();
        SongItem back = shadowOf(details).getResultIntent().getParcelableExtra(Details.TAG_SONG_ITEM);
        assertTrue(back._coverArt.endsWith("/art/7/600x600bb.png"));
        assertEquals("Dame amor<br />dame tu mano", back._lyrics);
    }

    @Test
    public void noArtAndNoLyricsShowTheDefaultsAndChangeNothing() throws Exception {
        // This checks first that the lyrics search finds nothing for "Nada Nadie", so the
        // not-found text that follows is the expected outcome.
        assertNull(ParsingUtils.parseLyricsList(UrlBuilder.buildLyricsQuery("Nada Nadie")));
        open(song("Nada", "Nadie", 99), false);
        Host.waitFor(() -> shown(R.id.tvLyrics).equals(details.getString(R.string.str_lyrics_notfound)));
        // Half a second more leaves time for any art to arrive; the image must stay empty, with
        // the albumart resource as its background.
        idleFor(500);
        ImageView art = (ImageView) details.findViewById(R.id.imageView_albumart);
        assertNull(art.getDrawable());
        assertEquals(R.drawable.albumart, shadowOf(art.getBackground()).getCreatedFromResId());
        details.onBackPressed();
        // Nothing was found, so going back gives RESULT_CANCELED and no changed item.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(details).getResultCode());
    }

    @Test
    public void downloadGoesToTheChosenFolderAndIntoTheDownloadList() throws Exception {
        SongItem item = song("Dame amor", "El Trio Azul", 7);
        open(item, true);
        // The download control is found by its text, and one click must queue exactly one
        // DownloadManager request.
        find(details.getWindow().getDecorView(), details.getString(R.string.str_download)).performClick();
        DownloadManager manager = (DownloadManager) details.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(manager).getRequestCount());
        // The file name joins name and singer with underscores in place of spaces: "Dame amor" and
        // "El Trio Azul" give Dame_amor_El_Trio_Azul.mp3 in the current download folder.
        File file = new File(FileManager.buildDownloadSongDir(details), "Dame_amor_El_Trio_Azul.mp3");
        assertEquals(Uri.fromFile(file), shadowOf(shadowOf(manager).getRequest(0)).getDestination());
        assertEquals(Uri.parse(item._downloadDirectLink), shadowOf(shadowOf(manager).getRequest(0)).getUri());
        // Idling lets the posted "Descargando" message appear.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(find(details.getWindow().getDecorView(), "Descargando " + item._shortName));
        String list = new String(Files.readAllBytes(details.getFileStreamPath("download_song.txt").toPath()));
        // download_song.txt gets one line per download: the short name, "@@", the file path and a
        // newline.
        assertEquals(item._shortName + "@@" + file.getPath() + "\n", list);
    }

    @Test
    public void changeFolderChoosesMakesAndSavesTheDownloadFolder() {
        open(song("Dame amor", "El Trio Azul", 7), true);
        String start = FileManager.buildDownloadSongDir(details);
        details.findViewById(R.id.button_change).performClick();
        Intent choose = shadowOf(details).getNextStartedActivityForResult().intent;
        // The chooser intent starts in the current download folder, passed as initial_directory.
        assertEquals(start, choose.getStringExtra("initial_directory"));

        DirectoryChooserActivity chooser = Robolectric.buildActivity(DirectoryChooserActivity.class, choose).setup().get();
        View root = chooser.getWindow().getDecorView();
        // This control, labelled with the new folder's name, creates DameMP3 inside the start
        // folder and opens it, so its path is shown.
        find(root, "+ DameMP3").performClick();
        File made = new File(start, "DameMP3");
        assertTrue(made.isDirectory());
        assertNotNull(find(root, made.getPath()));
        // Going up lists the start folder, where DameMP3 is the first entry. Picking it and
        // pressing OK returns result code 1 with selected_dir.
        find(root, "..").performClick();
        ListView folders = (ListView) Host.all(root).stream().filter(v -> v instanceof ListView).findFirst().get();
        assertEquals("DameMP3", folders.getAdapter().getItem(0));
        folders.performItemClick(null, 0, 0);
        find(root, "OK").performClick();
        assertEquals(1, shadowOf(chooser).getResultCode());
        assertEquals(made.getPath(), shadowOf(chooser).getResultIntent().getStringExtra("selected_dir"));

        // Handing the chooser's result to Details must update the shown folder and the stored
        // download folder.
        shadowOf(details).receiveResult(choose, 1, shadowOf(chooser).getResultIntent());
        assertEquals(String.format(details.getString(R.string.str_dir), made.getPath()), shown(R.id.textView_dir));
        assertEquals(made.getPath(), FileManager.buildDownloadSongDir(details));

        DirectoryChooserActivity cancelled = Robolectric.buildActivity(DirectoryChooserActivity.class, choose).setup().get();
        // Backing out of a second chooser yields RESULT_CANCELED with no result intent, so nothing
        // is chosen.
        cancelled.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
        assertNull(shadowOf(cancelled).getResultIntent());
    }
}
