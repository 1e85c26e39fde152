/*
 * Shows one song from the launching Intent: streams it through a MediaPlayer, fetches missing
 * cover art and lyrics, queues downloads into a user-chosen directory, and shows RevMob
 * full-screen ads. onCreate starts the ad session, views and Handler before the player, because
 * initMediaPlayer shows an ad, touches the seek bar and song label, and its prepared callback
 * posts the progress task on mHandler. Playback state lives in mPlayer, mIsPlaying and mUpdateTask
 * and is torn down by forceStopPlayer. On leaving, the item and its list position go back to the
 * caller as the activity result.
 */
package com.bellarex.equallizerplus;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.bellarex.equallizerplus.data.FileManager;
import com.bellarex.equallizerplus.data.SimpleSongItem;
import com.bellarex.equallizerplus.data.SongItem;
import com.bellarex.equallizerplus.net.ParsingUtils;
import com.bellarex.equallizerplus.net.UrlBuilder;
import com.revmob.RevMob;
import com.revmob.RevMobAdsListener;
import com.revmob.ads.interstitial.RevMobFullscreen;
import com.revmob.internal.RMLog;
import com.squareup.picasso.Picasso;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import net.rdrei.android.dirchooser.DirectoryChooserActivity;

import org.holoeverywhere.app.ProgressDialog;
import org.holoeverywhere.widget.LinearLayout;
import org.holoeverywhere.widget.Toast;
import org.json.JSONObject;

public class Details extends SherlockActivity {

	public static final String TAG_SONG_ITEM = "SongItem";
	public static final String TAG_SONG_POS = "SongPos";
	private static final String TAG = "Detail";
	/**
	 * Request code for the caller's startActivityForResult; the caller gets RESULT_OK with the
	 * item only when onGoBack sees that cover art or lyrics were set.
	 */
	public static int REQUEST_CODE_PLAY_SONG = 1001;
	private static final int REQUEST_CODE_DIRECTORY = 1002;

	private LinearLayout lay_play;
	private TextView tvShortName;

	/**
	 * The position is not used here except to be handed back unchanged by onGoBack, so the caller
	 * can find the list row to update.
	 */
	public static void startDetailActivity(Activity context, SongItem item,
			int position) {
		Intent intent = new Intent(context, Details.class).putExtra(
				TAG_SONG_ITEM, item).putExtra(TAG_SONG_POS, position);
		context.startActivityForResult(intent, REQUEST_CODE_PLAY_SONG);
	}

	private SongItem mItem;
	private ProgressDialog mSearchingDialog;
	private ImageView mImgCoverArt;
	private int mSongPosInList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// A missing item ends the activity before setContentView, so none of the view fields are
		// set on that path.
		mItem = intent.getParcelableExtra(TAG_SONG_ITEM);
		// The null check is needed because this log runs before the item is validated below.
		Log.d("LINK", "LINK=" + (mItem != null ? mItem._downloadDirectLink : null));
		// Defaults to 0 when the extra is absent.
		mSongPosInList = intent.getIntExtra(TAG_SONG_POS, 0);
		if (mItem == null) {
			Toast.makeText(this, "Invalid song", Toast.LENGTH_LONG).show();
			finish();
			return;
		}

		// revmob must be assigned before initMediaPlayer, which calls showFullscreen on it.
		revmob  = RevMob.startWithListener(this, revmobListener);
		loadFullscreen(); 
		
		setContentView(R.layout.activity_details);
		getSupportActionBar().setTitle(mItem._shortName);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		aq = new AQuery(this);
		// Not cancellable, so the dialog stays until GetDirectLinkTask's onPostExecute dismisses
		// it.
		mSearchingDialog = new ProgressDialog(this);
		mSearchingDialog.setCancelable(false);
		mSearchingDialog.setMessage(getResources().getString(
				R.string.str_loading));
		Log.d(TAG, "SongItem=" + mItem.toString());

		String log = "================================================\n";
		log += "Detail: onCreate() ____________ \n";
		log += " Song: " + mItem.toString();
		FileManager.writeDebugLog(log);

		// initView must run first: initMediaPlayer resets mSeekbar and writes to tvShortName,
		// which initView looks up.
		initView();
		// Created before initMediaPlayer because the prepared callback posts mUpdateTask on this
		// handler.
		mHandler = new Handler();

		initMediaPlayer();

		// Both lookups may finish later and update their views then; either can mark the item as
		// changed for the activity result.
		getCoverArt();
		getLyrics();

		btChange = (Button) findViewById(R.id.button_change);
		mTvDirSaveTo = (TextView) findViewById(R.id.textView_dir);
		strDirFormat = getResources().getString(R.string.str_dir);
		String dir = FileManager.buildDownloadSongDir(this);
		// strDirFormat is a format string with one placeholder for the directory. It is kept for
		// reuse when a new directory is chosen.
		strDirText = String.format(strDirFormat, dir);
		mTvDirSaveTo.setText(strDirText);

		btChange.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent chooserIntent = new Intent(Details.this,
						DirectoryChooserActivity.class);

				// Allow users to create a new directory with a fixed name.
				chooserIntent.putExtra("directory_name", "DameMP3");

				chooserIntent.putExtra("downloadable_directory", true);
				// Set initial directory to work with.
				chooserIntent.putExtra("initial_directory",
						FileManager.buildDownloadSongDir(Details.this));
				// The chosen directory comes back through onActivityResult under
				// REQUEST_CODE_DIRECTORY.
				startActivityForResult(chooserIntent, REQUEST_CODE_DIRECTORY);
			}
		});
	}

	private Button btChange;
	private TextView mTvDirSaveTo;
	private String strDirText;
	private String strDirFormat;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only directory-chooser results are handled here; REQUEST_CODE_PLAY_SONG belongs to the
		// caller.
		if (requestCode == REQUEST_CODE_DIRECTORY) {
			Log.i(TAG,
					String.format("Return from DirChooser with result %d",
							resultCode));
			// A chosen directory updates the label and is saved through FileManager;
			// onDownloadClick asks FileManager.buildDownloadSongDir for the directory at click
			// time.
			if (resultCode == DirectoryChooserActivity.RESULT_CODE_DIR_SELECTED && data != null) {
				String strLastDir = data.getStringExtra("selected_dir");
				Log.i(TAG, "Choose path: " + strLastDir);
				strDirText = String.format(strDirFormat, strLastDir);
				mTvDirSaveTo.setText(strDirText);
				FileManager.saveDownloadSongDir(this, strLastDir);
			} else {
				// On cancel or missing data the label is reset to the last text, whether initial
				// or chosen.
				mTvDirSaveTo.setText(strDirText);
			}
		}
	}

	private AQuery aq;

	private RevMobFullscreen fullscreen;
	private RevMob revmob;
	private Handler mHandler;
	private MediaPlayer mPlayer;

	/**
	 * Set by onDisplayAlbumArt and onDisplayLyrics whenever they receive non-empty text, including
	 * text the item already had; onGoBack returns RESULT_OK if either is set.
	 */
	private boolean mHasNewCoverArt = false;
	/**
	 * True only from changeStatusButtonToPlay in onPrepared until the next forceStopPlayer;
	 * onPlayButtonClick toggles on it.
	 */
	private boolean mIsPlaying = false;
	private boolean mHasNewLyrics = false;

	private ImageView mStatusStop;
	private ImageView mStatusPlay;
	private AnimationDrawable frameAnimation;

	/**
	 * Milliseconds between seek bar refreshes by mUpdateTask.
	 */
	private static final int MEDIAPLAYER_UPDATE_INTERVAL = 2000;
	private ImageView iVPlay;
	private ImageView iVStop;
	private TextView mTvLyrics;

	private TextView tvName;
	private SeekBar mSeekbar;

	/**
	 * Each call shows a full-screen ad, replaces any player with a fresh one and starts an
	 * asynchronous prepare; playback and progress updates begin only in onPrepared. It runs from
	 * onCreate, from the play click and after GetDirectLinkTask gets a response.
	 */
	private void initMediaPlayer() {

		showFullscreen();
		FileManager.writeDebugLog("initMediaPlayer()");

		// A player still buffering from an earlier click is released, so its onPrepared never
		// fires.
		if (mPlayer != null) {
			mPlayer.release();
		}
		mPlayer = new MediaPlayer();
		mSeekbar.setProgress(0);
		tvShortName.setText(R.string.str_buffering);
		mPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {

			@Override
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
				// Logs at 1, 6, 11 and so on up to 96 percent, so about every fifth percent is
				// written instead of every update.
				if (percent % 5 == 1) {
					String log = " onBufferingUpdate() " + percent
							+ "% @lenth=" + mPlayer.getDuration();
					FileManager.writeDebugLog(log);
				}

			}
		});

		mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				Log.d(TAG, "mPlayer.setOnPreparedListener");

				// If start throws IllegalStateException, an alert is shown and the UI keeps its
				// buffering look with the toggle still disabled on the first attempt.
				try {
					mPlayer.start();
					changeStatusButtonToPlay();
					tvShortName.setText(mItem._shortName);

					// The toggle stays disabled from initView until the first successful prepare,
					// so it cannot be clicked while the first stream buffers.
					lay_play.setEnabled(true);

					// Starts the self-rescheduling progress task; forceStopPlayer removes it.
					mHandler.post(mUpdateTask);

					String log = " onPrepared()";
					FileManager.writeDebugLog(log);

				} catch (IllegalStateException e) {
					e.printStackTrace();
					Crouton.makeText(Details.this, R.string.str_playsong_error,
							Style.ALERT).show();

					String log = " onPrepared() @err=\n" + e.getMessage();
					FileManager.writeDebugLog(log);
				}
			}
		});

		mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				String log = " onCompletion()";
				FileManager.writeDebugLog(log);

				// After completion the player is released, so the next click builds a new one and
				// streams from the start.
				changeStatusButtonToStop();
				forceStopPlayer();
			}
		});

		// Any of the four setup exceptions sets hasError; the player then stays unprepared,
		// onPrepared never runs, and only the alert is shown.
		boolean hasError = false;
		try {
			FileManager.writeDebugLog(" setDataSource() -> prepareAsync()");
			mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			// Only spaces are encoded: "my song.mp3" becomes "my%20song.mp3", other characters
			// pass through as they are.
			String playerUrl = mItem._downloadDirectLink.replaceAll(" ", "%20");

			Log.d("LOG", "playerUrl=" + playerUrl);
			mPlayer.setDataSource(playerUrl);

			mPlayer.prepareAsync();

		} catch (IllegalArgumentException e) {
			String log = " prepareAsync() @err=\n" + e.getMessage();
			FileManager.writeDebugLog(log);
			hasError = true;
			e.printStackTrace();
		} catch (SecurityException e) {
			String log = " prepareAsync() @err=\n" + e.getMessage();
			FileManager.writeDebugLog(log);
			hasError = true;
			e.printStackTrace();
		} catch (IllegalStateException e) {
			String log = " prepareAsync() @err=\n" + e.getMessage();
			FileManager.writeDebugLog(log);
			hasError = true;
			e.printStackTrace();
		} catch (IOException e) {
			String log = " prepareAsync() @err=\n" + e.getMessage();
			FileManager.writeDebugLog(log);
			hasError = true;
			e.printStackTrace();
		}

		if (hasError) {
			Crouton.makeText(Details.this, R.string.str_loadsong_error,
					Style.ALERT).show();
		}
	}

	private GetLyricsTask mGetLyricsTask;

	/**
	 * Must run after setContentView and before any method that reads these view fields.
	 */
	private void initView() {
		mImgCoverArt = (ImageView) findViewById(R.id.imageView_albumart);

		mTvLyrics = (TextView) findViewById(R.id.tvLyrics);
		tvName = (TextView) findViewById(R.id.textView_name);
		tvShortName = (TextView) findViewById(R.id.tvSongName);
		mStatusStop = (ImageView) findViewById(R.id.imageView_s);
		mStatusPlay = (ImageView) findViewById(R.id.imageView_p);
		mSeekbar = (SeekBar) findViewById(R.id.progressBar1);
		// The bar only displays progress; its 0 to 100 scale matches the percentage mUpdateTask
		// computes.
		mSeekbar.setEnabled(false);
		mSeekbar.setMax(100);

		tvName.setText(mItem._name);
		tvShortName.setText(R.string.str_buffering);

		mStatusPlay.setBackgroundResource(R.drawable.play_anim);
		frameAnimation = (AnimationDrawable) mStatusPlay.getBackground();
		// Posting to the view defers the start until after onCreate has returned.
		mStatusPlay.post(new Runnable() {
			@Override
			public void run() {
				frameAnimation.start();
			}
		});

		iVPlay = (ImageView) findViewById(R.id.tv_play);
		iVStop = (ImageView) findViewById(R.id.tv_stop);

		lay_play = (LinearLayout) findViewById(R.id.lay_play);
		lay_play.setEnabled(false);
		changeStatusButtonToBuffering();
		lay_play.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onPlayButtonClick();
			}
		});
	}

	/**
	 * Converts position to a percent of duration and reschedules itself every
	 * MEDIAPLAYER_UPDATE_INTERVAL; a zero duration falls back to four minutes so the division
	 * never divides by zero, e.g. 60000 ms gives 60000*100/240000 = 25.
	 */
	private Runnable mUpdateTask = new Runnable() {

		@Override
		public void run() {
			int duration = mPlayer.getDuration(); // In milliseconds
			if (duration == 0) {
				duration = 240000; // 4 minutes
			}
			int currentDuration = mPlayer.getCurrentPosition();
			// The int product stays in range for positions up to 21474836 ms, about six hours.
			int percentage = (currentDuration * 100) / duration;

			mSeekbar.setProgress(percentage);
			mHandler.postDelayed(mUpdateTask, MEDIAPLAYER_UPDATE_INTERVAL);
		}
	};

	/**
	 * When starting, the stop icon appears before prepare finishes, and a new player is built
	 * rather than resuming the released one.
	 */
	private void onPlayButtonClick() {
		if (mIsPlaying) {
			changeStatusButtonToStop();
			forceStopPlayer();
		} else {
			iVStop.setVisibility(View.VISIBLE);
			iVPlay.setVisibility(View.INVISIBLE);

			initMediaPlayer();
		}
	}

	/**
	 * mPlayer is null afterwards. If it is already null, as after onCompletion followed by onStop,
	 * stop and release throw and the outer catch only logs.
	 */
	private void forceStopPlayer() {
		mIsPlaying = false;

		// Pending progress updates are cancelled first, because they read from mPlayer, which is
		// released below, also when stop throws.
		mHandler.removeCallbacks(mUpdateTask);
		try {
			FileManager.writeDebugLog(" forceStopPlayer()");
			try {
				mPlayer.stop();
			} finally {
				mPlayer.release();
				mPlayer = null;
			}
		} catch (Exception e) {
			String log = " forceStopPlayer() @err=\n" + e.getMessage();
			FileManager.writeDebugLog(log);
			e.printStackTrace();
		}
	}

	private void getDirectLink() {
		// When hasRealDirectLink is false, the link is first probed by GetDirectLinkTask, which
		// starts the player only if the probe returns true.
		if (mItem.hasRealDirectLink()) {
			initMediaPlayer();
		} else {
			new GetDirectLinkTask().execute(mItem._downloadDirectLink);
		}
	}

	private class GetDirectLinkTask extends AsyncTask<String, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			// Guarded so a dialog already showing is not shown twice.
			if (!mSearchingDialog.isShowing()) {
				mSearchingDialog.show();
			}
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				URL url = new URL(params[0]);
				HttpURLConnection huc = (HttpURLConnection) url
						.openConnection();
				huc.setRequestMethod("GET");
				huc.connect();
				// The response code is only logged; any completed request returns true, even 404
				// or 500, and only a malformed URL or an I/O failure returns false.
				int code = huc.getResponseCode();
				Log.d("TAG", "LINK_=" + code);
				return true;
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			Log.d("LOG", "LOG res=" + result);
			if (mSearchingDialog.isShowing()) {
				mSearchingDialog.dismiss();
			}

			// false shows the dead-song alert and leaves the player untouched.
			if (!result) {
				Crouton.makeText(Details.this, R.string.str_song_dead,
						Style.ALERT).show();
			} else {
				initMediaPlayer();
			}
		}

	}

	private void getCoverArt() {
		// When art is missing, the placeholder is shown at once and an AQuery request keyed on the
		// short name may replace it later.
		if (mItem.hasCoverArt()) {
			onDisplayAlbumArt(mItem._coverArt);
		} else {
			onDisplayAlbumArt(null);
			String url = UrlBuilder.buildAlbumArtQuery(mItem._shortName);
			AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {

				@Override
				public void callback(String url, JSONObject object,
						AjaxStatus status) {
					// The parsed URL may be empty, in which case onDisplayAlbumArt keeps the
					// placeholder.
					String coverArt = ParsingUtils.parseToGetAlbumArt(object);
					Log.d(TAG, "@covertArtQuery=" + url + "\n@coverArtUrl="
							+ coverArt);
					onDisplayAlbumArt(coverArt);
				}

			};
			aq.ajax(url, JSONObject.class, cb);
		}
	}

	private void onDisplayAlbumArt(String strAlbumArt) {
		// A non-empty URL is stored in mItem so the caller receives it; Picasso shows the
		// placeholder until the image loads.
		if (!TextUtils.isEmpty(strAlbumArt)) {
			mHasNewCoverArt = true;
			mItem._coverArt = strAlbumArt;
			Picasso.with(this).load(strAlbumArt)
					.placeholder(R.drawable.albumart).into(mImgCoverArt);
		} else {
			mImgCoverArt.setBackgroundResource(R.drawable.albumart);
		}
	}

	private void getLyrics() {
		// Lyrics already on the item are shown directly; otherwise the task handle is kept so
		// onGoBack can cancel it.
		if (mItem.hasLyrics()) {
			onDisplayLyrics(mItem._lyrics);
		} else {
			mTvLyrics.setText(R.string.str_lyrics_finding);
			mGetLyricsTask = new GetLyricsTask();
			mGetLyricsTask.execute(mItem._shortName);
		}
	}

	private void onDisplayLyrics(String lyrics) {
		if (!TextUtils.isEmpty(lyrics)) {
			mHasNewLyrics = true;
			mItem._lyrics = lyrics;
			// Lyrics are parsed as HTML, so tags in the fetched text become formatting.
			mTvLyrics.setText(Html.fromHtml(lyrics));
		} else {
			mTvLyrics.setText(R.string.str_lyrics_notfound);
		}
	}

	private class GetLyricsTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			if (mTvLyrics != null) {
				mTvLyrics.setText(R.string.str_lyrics_finding);
			}
		}

		@Override
		protected String doInBackground(String... params) {
			// Two requests: the search yields a lyrics page URL, then that page yields the text;
			// an empty search result skips the second and returns null, which shows the not-found
			// message.
			String songName = params[0].trim();
			String url = UrlBuilder.buildLyricsQuery(songName);
			String strLyricUrl = ParsingUtils.parseLyricsList(url);
			return TextUtils.isEmpty(strLyricUrl) ? null : ParsingUtils
					.parseLyricsDetail(strLyricUrl);
		}

		@Override
		protected void onPostExecute(String result) {
			// Not called after cancel(true) in onGoBack, because AsyncTask routes cancelled tasks
			// to onCancelled instead.
			if (mTvLyrics != null) {
				onDisplayLyrics(result);
			}
		}
	}

	/**
	 * Queues the stream URL with DownloadManager into the current download directory, and records
	 * the song in FileManager's download list only if enqueue succeeds.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void onDownloadClick(View view) {
		dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
		String url = mItem._downloadDirectLink.replaceAll(" ", "%20");
		DownloadManager.Request request = new DownloadManager.Request(
				Uri.parse(url));
		request.setTitle(mItem._shortName + ".mp3");

		String fileName = FileManager.buildSongName(mItem);
		// A slash would act as a path separator, so "a/b.mp3" is saved as "a_b.mp3".
		fileName = fileName.replaceAll("/", "_");
		String filePath = FileManager.buildDownloadSongDir(this) + "/"
				+ fileName;
		File f = new File(filePath);

		Uri uri = Uri.fromFile(f);
		request.setDestinationUri(uri);

		// Media scanning is requested only on SDK 11 and up.
		if (Build.VERSION.SDK_INT > 10) {
			request.allowScanningByMediaScanner();
		}

		try {
			Log.d(TAG, "Download @song=" + url + " @saveTo="
					+ f.getAbsolutePath());
			dm.enqueue(request);
			String strStatus = getResources().getString(
					R.string.tv_download_status);
			strStatus = String.format(strStatus, mItem._shortName);
			Crouton.makeText(this, strStatus, Style.INFO).show();

			SimpleSongItem downloadItem = new SimpleSongItem(mItem._shortName,
					filePath);
			FileManager.addDownloadSong(this, downloadItem);
		} catch (Exception e) {
			// Any failure, including one from enqueue, is reported as an invalid directory and
			// nothing is added to the download list.
			e.printStackTrace();
			Crouton.makeText(this, R.string.download_error_invalid_dir,
					Style.ALERT).show();
		}

	}

	private DownloadManager dm;

	public void showDownload() {
		// Opens the system downloads screen; any exception, such as no activity handling it, shows
		// a short error toast.
		try {
			Intent i = new Intent();
			i.setAction(DownloadManager.ACTION_VIEW_DOWNLOADS);
			startActivity(i);
		} catch (Exception e) {
			Toast.makeText(this, getResources().getString(R.string.tv_error_1),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * The player is released whenever the activity stops, and the next play click starts it again.
	 */
	@Override
	protected void onStop() {
		// Icons are reset first; forceStopPlayer also clears mIsPlaying and the pending progress
		// task.
		changeStatusButtonToStop();
		forceStopPlayer();

		super.onStop();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onGoBack();
			return true;
		}

		return super.onOptionsItemSelected(item);

	}

	@Override
	public void onBackPressed() {
		onGoBack();
	}

	private void onGoBack() {
		// Cancelling keeps the lyrics task from updating views after finish.
		if (mGetLyricsTask != null) {
			mGetLyricsTask.cancel(true);
		}
		// Without this result the caller gets the default canceled result and keeps its old item.
		if (mHasNewCoverArt || mHasNewLyrics) {
			Intent intent = new Intent();
			intent.putExtra(TAG_SONG_ITEM, mItem).putExtra(TAG_SONG_POS,
					mSongPosInList);
			setResult(RESULT_OK, intent);
		}
		finish();
	}

	private void changeStatusButtonToPlay() {
		// The only place mIsPlaying becomes true; the stop and buffering variants leave it alone,
		// so forceStopPlayer must clear it.
		mIsPlaying = true;
		iVPlay.setVisibility(View.INVISIBLE);
		iVStop.setVisibility(View.VISIBLE);
		mStatusPlay.setVisibility(View.VISIBLE);
		mStatusStop.setVisibility(View.INVISIBLE);

	}

	private void changeStatusButtonToStop() {
		iVPlay.setVisibility(View.VISIBLE);
		iVStop.setVisibility(View.INVISIBLE);
		mStatusPlay.setVisibility(View.INVISIBLE);
		mStatusStop.setVisibility(View.VISIBLE);
	}

	/**
	 * Sets the same visibilities as changeStatusButtonToStop.
	 */
	private void changeStatusButtonToBuffering() {
		iVPlay.setVisibility(View.VISIBLE);
		iVStop.setVisibility(View.INVISIBLE);
		mStatusPlay.setVisibility(View.INVISIBLE);
		mStatusStop.setVisibility(View.VISIBLE);
	}

	/**
	 * Performs a blocking GET on the calling thread and prints the response code; every exception
	 * is printed and swallowed.
	 */
	public void checkURL(String url) {
		try {
			URL u = new URL(url);
			HttpURLConnection huc = (HttpURLConnection) u.openConnection();
			huc.setRequestMethod("GET");
			huc.connect();
			int code = huc.getResponseCode();
			System.out.println(code);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Always true here, so loadFullscreen and showFullscreen call RevMob on the current thread;
	 * the other branches run on a new plain Thread.
	 */
	private boolean useUIThread = true;

	public void loadFullscreen() {
		if (useUIThread) {
			fullscreen = revmob.createFullscreen(this, revmobListener);
		} else {
			runOnAnotherThread(new Runnable() {
				public void run() {
					fullscreen = revmob.createFullscreen(Details.this,
							revmobListener);
				}
			});
		}
	}

	void runOnAnotherThread(Runnable action) {
		new Thread(action).start();
	}

	public final void showFullscreen() {
		if (useUIThread) {
			revmob.showFullscreen(this, revmobListener);
		} else {
			// This branch shows the ad without passing revmobListener.
			runOnAnotherThread(new Runnable() {
				public void run() {
					revmob.showFullscreen(Details.this);
				}
			});
		}
	}

	/**
	 * Only the three EULA callbacks act, and they just log through RMLog; all others are empty.
	 */
	RevMobAdsListener revmobListener = new RevMobAdsListener() {

		@Override
		public void onRevMobSessionIsStarted() {
		}

		@Override
		public void onRevMobSessionNotStarted(String message) {
		}

		@Override
		public void onRevMobAdReceived() {

		}

		@Override
		public void onRevMobAdNotReceived(String message) {

		}

		@Override
		public void onRevMobAdDismissed() {

		}

		@Override
		public void onRevMobAdClicked() {

		}

		@Override
		public void onRevMobAdDisplayed() {

		}

		@Override
		public void onRevMobVideoLoaded() {

		}

		@Override
		public void onRevMobVideoNotCompletelyLoaded() {

		}

		@Override
		public void onRevMobVideoStarted() {

		}

		@Override
		public void onRevMobVideoFinished() {

		}

		@Override
		public void onRevMobRewardedVideoLoaded() {

		}

		@Override
		public void onRevMobRewardedVideoNotCompletelyLoaded() {

		}

		@Override
		public void onRevMobRewardedPreRollDisplayed() {

		}

		@Override
		public void onRevMobRewardedVideoStarted() {

		}

		@Override
		public void onRevMobRewardedVideoFinished() {

		}

		@Override
		public void onRevMobRewardedVideoCompleted() {

		}

		@Override
		public void onRevMobEulaIsShown() {
			RMLog.i("[RevMob Sample App] Eula is shown.");
		}

		@Override
		public void onRevMobEulaWasAcceptedAndDismissed() {
			RMLog.i("[RevMob Sample App] Eula was accepeted and dismissed.");
		}

		@Override
		public void onRevMobEulaWasRejected() {
			RMLog.i("[RevMob Sample App] Eula was rejected.");
		}

	};

}
