package com.bellarex.equallizerplus;

import static com.bellarex.equallizerplus.Host.find;
import static com.bellarex.equallizerplus.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.util.Pair;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import com.bellarex.equallizerplus.data.SongItem;
import com.bellarex.equallizerplus.net.ParsingUtils;
import com.bellarex.equallizerplus.widget.LoadMoreListView;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * All three fields are reassigned by launch, so a test that relaunches reads the newest
     * activity's views.
     */
    private MainActivity activity;
    private LoadMoreListView list;
    private AutoCompleteTextView field;

    @Before
    public void setUp() throws Exception {
        Host.startSites();
        // Crouton keeps its queue in a static manager, so alerts left over from an earlier test
        // are cancelled before this test's checks look at the window.
        Crouton.cancelAllCroutons();
        launch();
    }

    private void launch() {
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // views are attached and shown before the finds below.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        list = (LoadMoreListView) activity.findViewById(R.id.listView1);
        field = (AutoCompleteTextView) activity.findViewById(R.id.edt_search);
    }

    private int rows() {
        // The list's adapter also counts footer views, such as the loading row added while a next
        // page is fetched; for example, 2 songs plus one footer give a count of 3 and 2 rows.
        return list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    private void waitForSearch() throws Exception {
        // The search counts as done once the activity's private searching dialog is no longer
        // showing; Host.waitFor polls up to 400 times, each time idling the looper 50 ms and
        // sleeping 20 ms.
        Host.waitFor(() -> !((android.app.ProgressDialog) Host.field(activity, "mSearchingDialog")).isShowing());
        // Runs the main-thread work the finished search posted, so rows and views are updated
        // before the caller reads them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void search(String keyword) throws Exception {
        field.setText(keyword);
        // Sends the keyboard's search action, as if the user pressed search with the keyword
        // typed.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitForSearch();
    }

    /** What the list hears as the user flings it to its last row. */
    private void scrollToEnd() {
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_FLING);
        // Reporting every item as visible from position 0 puts the last row in view whatever the
        // count; for example, 2 songs and no footer give onScroll(list, 0, 2, 2).
        list.onScroll(list, 0, list.getAdapter().getCount(), list.getAdapter().getCount());
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    private boolean alert(int text) {
        // Idles first so that an alert posted to the main thread is attached before its text is
        // looked up among the shown text views.
        shadowOf(Looper.getMainLooper()).idle();
        return find(activity.getWindow().getDecorView(), activity.getString(text)) != null;
    }

    @Test
    public void searchShowsSongSingerAndDuration() throws Exception {
        search("amor");
        assertEquals(2, rows());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Amor de papel", text(row, R.id.textView_Song));
        assertEquals("Luna Roja", text(row, R.id.textView_Singer));
        assertEquals("4:05", text(row, R.id.tv_duration));
    }

    @Test
    public void resultPageWithoutContentBoxOrTrackInfoKeepsLaterSongsAndTheNextPage() {
        // The first item has only a download link and no title span; the second puts the singer in
        // strong and the song after an en dash, and the moretrend anchor carries the next page's
        // path and number.
        Pair<Pair<String, Integer>, ArrayList<SongItem>> page = ParsingUtils.parseSongList(
                "<li class=\"x-track\"><a class=\"download\" href=\"/1.mp3\">D</a></li>"
                + "<li class=\"x-track\"><div><span class=\"title\"><strong>Luna Roja</strong> \u2013 Amor de papel</span></div></li>"
                + "<a id=\"moretrend\" href=\"/more/amor\" page=\"2\">M</a>");
        // Both items are expected in the list, so an item without track info does not stop the
        // later ones from being read.
        assertEquals(2, page.second.size());
        assertEquals("Amor de papel", page.second.get(1)._name);
        assertEquals("/more/amor", page.first.first);
        assertEquals(2, (int) page.first.second);
    }

    @Test
    public void searchErrorPaths() throws Exception {
        // A keyword of only spaces is expected to raise the invalid-keyword alert rather than list
        // anything.
        search("   ");
        assertTrue(alert(R.string.invalid_keyword));
        // Both a one-letter keyword and zzzz give no rows, but only zzzz is expected to show the
        // error view.
        search("a");
        assertEquals(0, rows());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.error).getVisibility());
        search("zzzz");
        assertEquals(0, rows());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.error).getVisibility());
    }

    @Test
    public void scrollingToTheEndLoadsEachNextPageUntilTheLast() throws Exception {
        search("amor");
        // The first fling to the end is expected to add the loading footer; the second starts the
        // fetch that brings the rows to 4 and removes the footer.
        scrollToEnd();
        assertEquals(1, list.getFooterViewsCount());
        scrollToEnd();
        waitForSearch();
        Host.waitFor(() -> rows() == 4);
        assertEquals(0, list.getFooterViewsCount());
        ListAdapter adapter = list.getAdapter();
        assertEquals("Marta Sol - Cancion del amor", ((SongItem) adapter.getItem(2))._name);
        // A third page adds one song, for 5 rows; after that, the fourth fling adds no footer
        // because no page is left.
        scrollToEnd();
        Host.waitFor(() -> rows() == 5);
        assertEquals("El Trio Azul - Dame amor", ((SongItem) list.getAdapter().getItem(4))._name);
        scrollToEnd();
        assertEquals(0, list.getFooterViewsCount());
        // A new search is expected to reset paging, so flinging to the end shows the footer again.
        search("amor");
        scrollToEnd();
        assertEquals(1, list.getFooterViewsCount());
    }

    @Test
    public void typingFetchesHintsAndPickingOneSearches() throws Exception {
        field.setText("dame");
        // Hints arrive in the background, so the test waits until the field has an adapter with at
        // least one item.
        Host.waitFor(() -> field.getAdapter() != null && field.getAdapter().getCount() > 0);
        assertEquals("Dame amor", field.getAdapter().getItem(0));
        shadowOf(Looper.getMainLooper()).idle();
        // Reads AutoCompleteTextView's private popup to check that the hint list is shown with a
        // real height, not just filled.
        ListView hints = ((ListPopupWindow) Host.field(field, AutoCompleteTextView.class, "mPopup")).getListView();
        assertTrue(field.isPopupShowing());
        assertEquals("Dame amor", ((TextView) hints.getChildAt(0)).getText().toString());
        assertTrue(hints.getHeight() > 0);
        // The hint adapter is kept so the test can wait until picking a hint has replaced it, and
        // only then expects the popup closed and one result row.
        ListAdapter picked = field.getAdapter();
        field.setListSelection(0);
        field.performCompletion();
        waitForSearch();
        Host.waitFor(() -> field.getAdapter() != picked);
        assertFalse(field.isPopupShowing());
        assertEquals(1, rows());
        assertEquals("Dame amor", text(list.getAdapter().getView(0, null, list), R.id.textView_Song));
    }

    @Test
    public void clearEmptiesTheFieldAndDisablesSearch() {
        field.setText("amor");
        // The search button follows the field's text: enabled with amor typed, disabled once clear
        // has emptied the field.
        assertTrue(activity.findViewById(R.id.btn_search).isEnabled());
        activity.findViewById(R.id.btn_clear).performClick();
        assertEquals("", field.getText().toString());
        assertFalse(activity.findViewById(R.id.btn_search).isEnabled());
    }

    @Test
    public void offlineSearchShowsTheEmptyViewAndNoConnectionAlert() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, the search is expected to show the list's empty view and
        // the no-connection alert, while the error view stays invisible.
        shadowOf(manager).setActiveNetworkInfo(null);
        search("amor");
        assertEquals(View.VISIBLE, activity.findViewById(android.R.id.empty).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.error).getVisibility());
        assertTrue(alert(R.string.tv_error3));
    }

    @Test
    public void downloadsMenuOpensTheDownloadsScreen() {
        // The options menu's single item sits in the action bar, so tapping it is expected to
        // start DownloadListview.
        Host.clickMenuItem(activity);
        assertEquals(DownloadListview.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idles so that work the button's handler posts, such as starting an activity, happens
        // before the caller checks it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The host's clock is real: the first launch is moved three days back instead. */
    private void threeDaysPass() {
        SharedPreferences prefs = activity.getSharedPreferences("apprater", Context.MODE_PRIVATE);
        // A missing first_launch reads as 0, so the stored value becomes minus 259,200,000 ms
        // (three days); commit writes at once, so the next read sees it.
        prefs.edit().putLong("first_launch", prefs.getLong("first_launch", 0) - Duration.ofDays(3).toMillis()).commit();
    }

    @Test
    public void ratePromptAfterEnoughLaunchesOpensTheStorePage() {
        // Four recorded entries plus the relaunch, with the first launch moved three days back,
        // are expected to show the rating dialog.
        for (int i = 0; i < 4; i++) {
            AppRater.enterApp(activity);
        }
        threeDaysPass();
        launch();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.str_rate_title), shadowOf(dialog).getTitle().toString());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        // The positive button is expected to open the store page for this app's own package.
        assertEquals("market://details?id=com.bellarex.equallizerplus",
                shadowOf(activity).getNextStartedActivity().getData().toString());
    }

    @Test
    public void rateRulesLaunchesDaysLaterAndNever() {
        Context context = RuntimeEnvironment.getApplication();
        for (int i = 0; i < 4; i++) {
            AppRater.enterApp(context);
        }
        // Four entries alone are not enough; only once three days have passed does canRateApp turn
        // true.
        assertFalse(AppRater.canRateApp(context));
        threeDaysPass();
        assertTrue(AppRater.canRateApp(context));
        AppRater.showAppRaterDialog(activity);
        // After the neutral choice, four more entries are expected to give no prompt and a fifth
        // to give one.
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEUTRAL);
        for (int i = 0; i < 4; i++) {
            AppRater.enterApp(context);
        }
        assertFalse(AppRater.canRateApp(context));
        AppRater.enterApp(context);
        assertTrue(AppRater.canRateApp(context));
        AppRater.showAppRaterDialog(activity);
        // After the negative choice, further entries are expected never to allow the prompt.
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        AppRater.enterApp(context);
        assertFalse(AppRater.canRateApp(context));
    }

    @Test
    public void movedAppNoticeOffersTheNewPackage() throws Exception {
        File notice = new File(Host.notices, "com.bellarex.equallizerplus.json");
        Files.write(notice.toPath(), "{\"appIsRemoved\":1,\"newPackage\":\"com.example.newapp\"}".getBytes());
        try {
            launch();
            Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Esta app necesita actualizarse", shadowOf(dialog).getTitle().toString());
            click(dialog, DialogInterface.BUTTON_POSITIVE);
            assertEquals("market://details?id=com.example.newapp",
                    shadowOf(activity).getNextStartedActivity().getData().toString());
        } finally {
            notice.delete();
        }
    }

    @Test
    public void backFromDetailsWithLyricsUpdatesThatRow() throws Exception {
        search("amor");
        SongItem song = (SongItem) list.getAdapter().getItem(1);
        // Registers three minutes of sound for the song's direct link; without it, the shadow
        // player has no media info for that source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song._downloadDirectLink),
                new ShadowMediaPlayer.MediaInfo(180000, 100));
        // Tapping row 1 is expected to start Details for a result, and the intent it sends is
        // reused to build Details.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Intent open = shadowOf(activity).getNextStartedActivityForResult().intent;
        Details details = Robolectric.buildActivity(Details.class, open).setup().get();
        Host.waitFor(() -> text(details.getWindow().getDecorView(), R.id.tvLyrics).startsWith("Arena y sal"));
        details.onBackPressed();
        // Robolectric does not pass results between activities by itself, so Details' result code
        // and intent are handed to MainActivity by hand.
        shadowOf(activity).receiveResult(open, shadowOf(details).getResultCode(), shadowOf(details).getResultIntent());
        assertEquals(Activity.RESULT_OK, shadowOf(details).getResultCode());
        assertNotNull(((SongItem) list.getAdapter().getItem(1))._lyrics);
        assertTrue(((SongItem) list.getAdapter().getItem(1))._lyrics.startsWith("Arena y sal"));
    }
}
