/*
 * Lists downloaded songs and drives a separate player service through intents, with a sliding
 * panel that shows a play queue and transport controls. Each user action (row tap, play all,
 * shuffle, next, prev, play/pause, clear) turns into an intent carrying an action, a song item and
 * a PlayerServiceReceiver. The service reports back through that receiver, and onReceiveResult is
 * the only place playback state reaches the UI. mIsPlaying and mPlayingItem are shared by the
 * click handlers and the receiver. Every handler therefore decides what to do from the service's
 * last report rather than from its own requests.
 */
package com.bellarex.equallizerplus;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.os.ResultReceiver;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.bellarex.equallizerplus.adapter.DownloadAdapter;
import com.bellarex.equallizerplus.adapter.QueueAdapter;
import com.bellarex.equallizerplus.data.FileManager;
import com.bellarex.equallizerplus.data.PlaylistManager;
import com.bellarex.equallizerplus.data.SimpleSongItem;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;
import java.util.Collections;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.widget.Button;
import org.holoeverywhere.widget.ListView;
import org.holoeverywhere.widget.SeekBar;
import org.holoeverywhere.widget.TextView;

/**
 * The queue is read from high index to low: "next" is the entry one index lower, so Play All
 * starts at the last element and works toward index 0.
 */
public class DownloadListview extends SherlockActivity {

	private static final String TAG = "DownloadList";

	private static final String SAVED_STATE_ACTION_BAR_HIDDEN = "saved_state_action_bar_hidden";

	/**
	 * Fills the main list; refreshed at setup, every INTERVAL_REFRESH while resumed, and after a
	 * delete.
	 */
	private DownloadAdapter mDownloadAdapter;
	private ListView mListDownload;
	private Button mBtnPlayAll;
	private Button mBtnRandom;

	/**
	 * Queue list inside the sliding panel; its adapter order decides what plays next and previous.
	 */
	private ListView mListQueue;
	private QueueAdapter mQueueAdapter;

	private SeekBar mSeekbar;
	private TextView mTvTitle;
	private TextView mTvCurrentTime;
	private TextView mTvFullTime;
	private ImageButton mBtnPlay;

	private SlidingUpPanelLayout mSlideUpPanel;

	private Handler mHandler;
	private PlayerServiceReceiver mReceiver;

	/**
	 * Set only from service reports (start, progress, stop, error, complete) and cleared locally
	 * by the play/pause handler; the click handlers read it to choose between starting and
	 * pausing.
	 */
	public boolean mIsPlaying = false;
	/**
	 * May hold a paused song: onStopPlay keeps the item so the play button can resume it, while
	 * error and completion set it to null.
	 */
	public SimpleSongItem mPlayingItem = null;
	/**
	 * Seekbar position in percent, captured each time a pause is requested.
	 */
	private int mProgress = 0;

	private View mEmptyView;

	private View mQueueEmptyView;

	public Context getContext() {
		return this;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestFeature has to run before setContentView or the window throws, which is why it
		// comes ahead of the layout inflation.
		if (Build.VERSION.SDK_INT > 11) {
			getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		}
		setContentView(R.layout.activity_download);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Created on the main thread, so the receiver's callbacks are posted to the main looper
		// and can touch views directly.
		mReceiver = new PlayerServiceReceiver(new Handler());

		initDownloadSongs();
		initSlideUpPanel();

		// Restores the action bar visibility saved by onSaveInstanceState, so a rotation while the
		// panel was low keeps the bar hidden.
		boolean actionBarHidden = false;
		if (savedInstanceState != null) {
			actionBarHidden = savedInstanceState.getBoolean(SAVED_STATE_ACTION_BAR_HIDDEN, false);
		}

		if (actionBarHidden) {
			getSupportActionBar().hide();
		}

		mHandler = new Handler();

		Log.d(TAG, "DownloadListView: onCreate() @curItem=" + mPlayingItem);
		// Hands the receiver to the service so it can report its current state. Its
		// RESULT_UPDATE_RECEIVER replays that item and restores mPlayingItem.
		updateReceiverOfPlayService();

	}

	@Override
	public void onBackPressed() {
		// Back first collapses an expanded panel and does nothing else; only a second back leaves
		// the screen.
		if (mSlideUpPanel.isExpanded()) {
			mSlideUpPanel.collapsePane();
		} else {
			Log.d(TAG, "onBackPressed() PlayerService: STOP => @isPlay=" + mIsPlaying);
			// When nothing is playing, the service is told to stop with the current item, which
			// may be null, and the local reference is dropped. A song that is playing keeps
			// running after the activity closes.
			if (!mIsPlaying) {
				Intent intent = new Intent(this, PlayerService.class);
				intent.putExtra(PlayerService.EXTRA_ACTION, PlayerService.ACTION_STOP);
				intent.putExtra(PlayerService.EXTRA_SONGITEM, (Parcelable) mPlayingItem);
				intent.putExtra(PlayerService.EXTRA_RECEIVER, mReceiver);
				startService(intent);
				mPlayingItem = null;
			}
			super.onBackPressed();
		}
	}

	/**
	 * Handle: Play button
	 */
	public void onActionBtnPlayStopClick(View v) {
		Log.d(TAG, "onActionBtnPlayStopClick() @item=" + (mPlayingItem != null ? mPlayingItem.toString() : "NULL"));
		// With no known song, the head of the queue (index 0) is started; mIsPlaying is forced
		// false so the play icon logic agrees with an idle service.
		if (mPlayingItem == null) { // Nothing in PlayListService
			mIsPlaying = false;
			if (mQueueAdapter.getCount() > 0) {
				SimpleSongItem firstItem = (SimpleSongItem) mQueueAdapter.getItem(0);
				startPlayService(firstItem);
			}
		} else {
			// An empty queue makes the button inert even if a paused item is remembered.
			if (mQueueAdapter.getCount() == 0) {
				return;
			}
			if (!mIsPlaying) {
				startPlayService(mPlayingItem);
			} else {
				// Toggles: a paused item is resumed with ACTION_PLAY and a playing one is paused.
				// The flag is cleared immediately instead of waiting for the service's stop
				// report.
				stopPlayService(mPlayingItem);
				mIsPlaying = false;
			}
		}
	}

	/**
	 * Handle: Prev button
	 */
	public void onActionBtnPrevClick(View v) {
		// Finds the queue entry one index higher than the current song; nothing happens at the top
		// of the queue or when no song is known.
		ArrayList<SimpleSongItem> queueList = mQueueAdapter.getData();
		SimpleSongItem nextItem = findPrevSongInQueue(queueList, mPlayingItem);
		if (nextItem != null) {
			startPlayService(nextItem);
		}
	}

	/**
	 * Handle: Next button
	 */
	public void onActionBtnNextClick(View v) {
		// Finds the queue entry one index lower than the current song; at index 0 the call has no
		// effect.
		ArrayList<SimpleSongItem> queueList = mQueueAdapter.getData();
		SimpleSongItem nextItem = findNextSongInQueue(queueList, mPlayingItem);
		if (nextItem != null) {
			startPlayService(nextItem);
		}
	}

	private void initDownloadSongs() {

		mListDownload = (ListView) findViewById(R.id.listView_download);
		mEmptyView = findViewById(android.R.id.empty);

		// Forwards the adapter's per-row "more" tap to the action dialog with both the row
		// position and its item.
		DownloadAdapter.IMoreListener callback = new DownloadAdapter.IMoreListener() {
			@Override
			public void onMoreClick(SimpleSongItem item,int position) {
				onActionShowMenuDialog(position,item);
			}
		};

		// The header holds the Play All and Random buttons and sits at list position 0, so every
		// song row is shifted down by one.
		View header = LayoutInflater.from(this).inflate(R.layout.activity_header, null, false);
		mBtnPlayAll = (Button) header.findViewById(R.id.button_playall);
		mBtnRandom = (Button) header.findViewById(R.id.button_random);

		mBtnPlayAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onActionPlayAllClick();
			}
		});
		mBtnRandom.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onActionRandomizeClick();
			}
		});

		mDownloadAdapter = new DownloadAdapter(this, callback);
		mDownloadAdapter.refreshAdapter();

		mListDownload.setEmptyView(mEmptyView);
		// The header is added before setAdapter, as older ListView versions require.
		mListDownload.addHeaderView(header);
		mListDownload.setAdapter(mDownloadAdapter);
		mListDownload.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onActionDownloadRowClick(position);
			}
		});
	}

	private void onActionPlayAllClick() {
		// The guard keeps the get(size - 1) below from running on an empty list.
		if (mDownloadAdapter.getCount() == 0) {
			return;
		}

		ArrayList<SimpleSongItem> downloadData = mDownloadAdapter.getData();
		/*
		 * Update current Queue Item into database
		 */
		PlaylistManager.insertNewSongListToQueue(getContext(), downloadData);
		/*
		 * Force refresh Queue content
		 */
		mQueueAdapter.forceRefreshAdapter(downloadData);
		/*
		 * Show Queue Playlist
		 */
		mSlideUpPanel.expandPane();
		/*
		 * Play last item in Queue
		 */
		startPlayService(downloadData.get(downloadData.size() - 1));
	}

	/**
	 * Same flow as Play All, but the list from getData is shuffled in place first, so the queue
	 * and the started song follow the random order.
	 */
	private void onActionRandomizeClick() {
		if (mDownloadAdapter.getCount() == 0) {
			return;
		}

		ArrayList<SimpleSongItem> downloadData = mDownloadAdapter.getData();
		/*
		 * Shuffle download song list
		 */
		Collections.shuffle(downloadData);
		/*
		 * Update current Queue Item into database
		 */
		PlaylistManager.insertNewSongListToQueue(getContext(), downloadData);
		/*
		 * Force refresh Queue content
		 */
		mQueueAdapter.forceRefreshAdapter(downloadData);
		/*
		 * Show Queue Playlist
		 */
		mSlideUpPanel.expandPane();
		/*
		 * Play last item in Queue
		 */
		startPlayService(downloadData.get(downloadData.size() - 1));
	}

	/**
	 * Compensates for the header row: tapping song row 1 reads adapter item 0, and a header tap
	 * gives -1.
	 */
	private void onActionDownloadRowClick(int position) {
		/**
		 * Skip header of this list view
		 */
		position = position - 1;
		SimpleSongItem item = (SimpleSongItem) mDownloadAdapter.getItem(position);

		if (item != null) {

			// When idle, the tapped song is played and also added to the queue.
			if (!mIsPlaying) { // Nothing in service
				/*
				 * Force start service with this item
				 */
				startPlayService(item);
				/*
				 * Add this song to Queue List
				 */
				PlaylistManager.insertNewSingleSongToQueue(getContext(), item);
				mQueueAdapter.forceRefreshAdapter(item);
			} else { // Service is playing a song
				/*
				 * Check that it will force start new song
				 */
				boolean willPlayDifferentSong = false;
				// While playing, songs are compared by _savePath. Tapping the song already playing
				// does nothing; any other song is started and added to the queue.
				if (mPlayingItem == null) {
					willPlayDifferentSong = true;
				} else if (!mPlayingItem._savePath.equals(item._savePath)) {
					willPlayDifferentSong = true;
				}

				if (willPlayDifferentSong) {
					/*
					 * Force start service with this item
					 */
					startPlayService(item);
					/*
					 * Add this song to Queue List
					 */
					PlaylistManager.insertNewSingleSongToQueue(getContext(), item);
					mQueueAdapter.forceRefreshAdapter(item);
				}
			}
		} else {
			// Show info that user cannot click here !!!
			Crouton.makeText(this, getResources().getString(R.string.str_choose_song), Style.ALERT).show();
		}
	}

	/**
	 * Like a download row tap, but queue rows have no header offset and nothing is added to the
	 * queue, because the item is already in it.
	 */
	private void onActionQueueRowClick(int position) {
		SimpleSongItem item = (SimpleSongItem) mQueueAdapter.getItem(position);
		if (item != null) {
			if (!mIsPlaying) { // Nothing in service
				/*
				 * Force start service with this item
				 */
				startPlayService(item);
			} else { // Service is playing a song
				/*
				 * Check that it will force start new song
				 */
				boolean willPlayDifferentSong = false;
				if (mPlayingItem == null) {
					willPlayDifferentSong = true;
				} else if (!mPlayingItem._savePath.equals(item._savePath)) {
					willPlayDifferentSong = true;
				}
				if (willPlayDifferentSong) {
					/*
					 * Force start service with this item
					 */
					startPlayService(item);
				}
			}

		} else {
			// Show info that user cannot click here !!!
			Crouton.makeText(this, getResources().getString(R.string.str_choose_song), Style.ALERT).show();
		}
	}

	@SuppressLint("NewApi")
	private void initSlideUpPanel() {
		mSlideUpPanel = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);

		mBtnPlay = (ImageButton) mSlideUpPanel.findViewById(R.id.button_play);
		mSeekbar = (SeekBar) mSlideUpPanel.findViewById(R.id.seekBar1);
		// The seekbar only displays progress; the user cannot seek.
		mSeekbar.setEnabled(false);
		mTvTitle = (TextView) mSlideUpPanel.findViewById(R.id.tvSongTitle);
		mTvCurrentTime = (TextView) mSlideUpPanel.findViewById(R.id.textView_progress);
		mTvFullTime = (TextView) mSlideUpPanel.findViewById(R.id.textView_progress_full);

		/** Slide Panel **************************/
		mTvTitle.setSelected(true);
		// The slide listener hides or shows the action bar as the panel moves.
		mSlideUpPanel.setPanelSlideListener(mScrollUpListener);

		mListQueue = (ListView) mSlideUpPanel.findViewById(R.id.listView_queue);
		mQueueEmptyView = mSlideUpPanel.findViewById(R.id.empty_queue);
		mListQueue.setEmptyView(mQueueEmptyView);
		mQueueAdapter = new QueueAdapter(this);
		mListQueue.setAdapter(mQueueAdapter);
		// Sets the list or empty view visibility from the queue contents at setup.
		updateQueueVisible();

		mListQueue.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onActionQueueRowClick(position);
			}
		});

	}

	private void updateQueueVisible() {
		if (mQueueAdapter.getCount() > 0) {
			mListQueue.setVisibility(View.VISIBLE);
			mQueueEmptyView.setVisibility(View.INVISIBLE);
		} else {
			mListQueue.setVisibility(View.INVISIBLE);
			mQueueEmptyView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Download list refresh period in milliseconds (30 seconds).
	 */
	private static final int INTERVAL_REFRESH = 30000;

	@Override
	protected void onResume() {
		super.onResume();
		// The first refresh runs 100 ms after resuming; after that the runnable reschedules
		// itself.
		mHandler.postDelayed(mRefreshContent, 100);
		updateSongInfo(mPlayingItem);
	}

	@Override
	protected void onPause() {
		// Removing the callbacks stops the self-rescheduling loop, so no refreshes run while the
		// activity is not in front.
		mHandler.removeCallbacks(mRefreshContent);
		super.onPause();
	}

	/**
	 * Refreshes the download list and re-posts itself, giving a periodic poll every
	 * INTERVAL_REFRESH while resumed.
	 */
	private Runnable mRefreshContent = new Runnable() {
		@Override
		public void run() {
			if (mDownloadAdapter != null) {
				mDownloadAdapter.refreshAdapter();
			}
			mHandler.postDelayed(mRefreshContent, INTERVAL_REFRESH);
		}
	};

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves hidden rather than shown, matching the key read in onCreate.
		outState.putBoolean(SAVED_STATE_ACTION_BAR_HIDDEN, !getSupportActionBar().isShowing());
	}

	/**
	 * Pauses the current song before emptying the stored queue and the adapter, then collapses the
	 * panel so the empty queue is not left open.
	 */
	private void onActionClearQueue() {
		stopPlayService(mPlayingItem);
		PlaylistManager.clearQueue(this);
		mQueueAdapter.resetAdapter();
		if (mSlideUpPanel.isExpanded()) {
			mSlideUpPanel.collapsePane();
		}
	}

	/**
	 * Adds a song once per _savePath. Into an empty queue it becomes the only entry. Otherwise it
	 * is inserted at index 0, which, given the next-is-lower-index order, makes it the last song
	 * reached. The list returned by addToQueue is what the adapter displays.
	 */
	private void onActionAddSongToQueue(SimpleSongItem item) {
		if (item != null) {

			boolean canAdd = true;
			// First, check if this song is already there in the queue
			ArrayList<SimpleSongItem> queueData = mQueueAdapter.getData();

			if (queueData.isEmpty()) {
				queueData.add(item);
				queueData =  PlaylistManager.addToQueue(this, queueData); // add to DB
				canAdd = true;
			} else {
				for (SimpleSongItem tmpItem : queueData) {
					if (tmpItem._savePath.equals(item._savePath)) {
						canAdd = false;
						break;
					}
				}

				// If that song is not even in the queue add it here
				if (canAdd)  { 
					// A song whose path is already queued skips this branch, and the queue is
					// neither stored nor refreshed.
					queueData.add(0, item);
					queueData =  PlaylistManager.addToQueue(this, queueData); // add to DB
				}
			}

			if (canAdd) {
				mQueueAdapter.forceRefreshAdapter(queueData);
			} else {
				Log.d(TAG, "Cannot add " + item.toString() + " to Queue");
			}
		}
	}
	
	
	/**
	 * The choice index follows the order of R.array.selection_list: 0 queue, 1 info, 2 share, 3
	 * delete.
	 */
	public void onActionShowMenuDialog(final int position,final SimpleSongItem songItem) {
		CharSequence items[] = getResources().getStringArray(R.array.selection_list); 
		 AlertDialog.Builder builder = new AlertDialog.Builder(this);
		    builder.setTitle(getResources().getString(R.string.str_select));
		    builder.setItems(items, new DialogInterface.OnClickListener() {
		        @Override
		        public void onClick(DialogInterface dialog, int which) {
		        	if(which == 0)
		        	{
		        		/*
				    	 * Add selected song to queue
				    	 */
				    	
						SimpleSongItem item = (SimpleSongItem) mDownloadAdapter.getItem(position);
						onActionAddSongToQueue(item);
		        		
		        	} else if(which == 1) {
		        		
		        		showSongInfo(songItem);
		        		
		        	} else if(which == 2) {
		        		 
		        		Intent share = new Intent(Intent.ACTION_SEND);
						share.setType("audio/*");
						share.putExtra(Intent.EXTRA_SUBJECT, songItem._shortName);
						share.putExtra(Intent.EXTRA_TEXT, songItem._shortName);
						// Shares the file by path as the stream, with the short name as subject
						// and text.
						Uri bmpUri = Uri.parse("file:///" + songItem._savePath);
						share.putExtra(Intent.EXTRA_STREAM, bmpUri);
						startActivity(share);
		        	} else if(which == 3){
		        		boolean success = FileManager.deleteSongItem(DownloadListview.this, songItem);
						if (success) {
							String msg = getResources().getString(R.string.delete_song_success);
							msg = String.format(msg, "\"" + songItem._shortName + "\"");
							Crouton.makeText(DownloadListview.this, msg, Style.INFO).show();
							/*
							 * Refresh content
							 */
							mDownloadAdapter.refreshAdapter();
							// Restarts the refresh countdown after the immediate refresh, so the
							// loop is not doubled and does not fire again right away.
							mHandler.removeCallbacks(mRefreshContent);
							mHandler.postDelayed(mRefreshContent, INTERVAL_REFRESH);
						} else {
							String msg = getResources().getString(R.string.delete_song_fail);
							msg = String.format(msg, "\"" + songItem._shortName + "\"");
							Crouton.makeText(DownloadListview.this, msg, Style.ALERT).show();
						}
		        	}
		        }
		    }).show(); 
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean res = false;

		switch (item.getItemId()) {
		// The action bar up arrow behaves like back, including panel collapse and the idle stop
		// request.
		case android.R.id.home:
			onBackPressed();
			res = true;
			break;
		default:
			res = super.onOptionsItemSelected(item);
		}

		return res;
	}

	private void showSongInfo(SimpleSongItem item) {
		String info = item.getSongInfo(this);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.str_info_title));
		builder.setMessage(info);
		// The empty listener exists only to show an OK button, which closes the dialog.
		builder.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	private SlidingUpPanelLayout.PanelSlideListener mScrollUpListener = new SlidingUpPanelLayout.PanelSlideListener() {
		@Override
		public void onPanelSlide(View panel, float slideOffset) {
			// Offsets under 0.2 hide the action bar and larger ones show it. The isShowing checks
			// avoid calling hide or show on every slide frame.
			if (slideOffset < 0.2) {
				if (getSupportActionBar().isShowing()) {
					getSupportActionBar().hide();
				}
			} else {
				if (!getSupportActionBar().isShowing()) {
					getSupportActionBar().show();
				}
			}
		}

		@Override
		public void onPanelExpanded(View panel) {
			Log.i(TAG, "onPanelExpanded");
		}

		@Override
		public void onPanelCollapsed(View panel) {
			Log.i(TAG, "onPanelCollapsed");
		}

		@Override
		public void onPanelAnchored(View panel) {
			Log.i(TAG, "onPanelAnchored");
		}
	};

	/**
	 * Needs a non-null item and at least two entries. It matches by _savePath and returns the
	 * entry one index lower. Example: queue [A, B, C] playing C at index 2 returns B, while
	 * playing A at index 0 returns null. Only the first match counts.
	 */
	private SimpleSongItem findNextSongInQueue(ArrayList<SimpleSongItem> queueList, SimpleSongItem item) {
		SimpleSongItem res = null;
		if (queueList != null && item != null) {
			if (!queueList.isEmpty() && queueList.size() != 1) {
				for (int i = 0; i < queueList.size(); i++) {
					SimpleSongItem curItem = queueList.get(i);
					if (curItem._savePath.equals(item._savePath)) {
						if (i > 0) {
							res = queueList.get(i - 1);
						}
						break;
					}
				}
			}
		}
		return res;
	}

	/**
	 * Mirror of findNextSongInQueue, returning the entry one index higher. With [A, B, C], playing
	 * B (i = 1, 1 <= 3 - 2) returns C, and playing C returns null.
	 */
	private SimpleSongItem findPrevSongInQueue(ArrayList<SimpleSongItem> queueList, SimpleSongItem item) {
		SimpleSongItem res = null;
		if (queueList != null && item != null) {
			if (!queueList.isEmpty() && queueList.size() != 1) {
				for (int i = 0; i < queueList.size(); i++) {
					SimpleSongItem curItem = queueList.get(i);
					if (curItem._savePath.equals(item._savePath)) {
						if (i <= (queueList.size() - 2)) {
							res = queueList.get(i + 1);
						}
						break;
					}
				}
			}
		}
		return res;
	}

	/**
	 * Keeps the stopped song in mPlayingItem so the play button can resume it, but clears the
	 * title, timer and icon.
	 */
	private void onStopPlay(SimpleSongItem item) {
		mIsPlaying = false;
		mPlayingItem = item;
		Log.d(TAG, "onStopPlay() @mPlayingItem=" + (item != null ? item.toString() : "NULL"));
		updateSongInfo(null);// Reset
		updateSongProgress(0, 0);// Reset
		updateButtonPlayState();
		mQueueAdapter.refreshAdapter();
	}

	/**
	 * Shows the failing song's name in an alert after dismissing any pending ones. The item is
	 * dropped from mPlayingItem, so the next play tap starts from the queue head.
	 */
	private void onPlayError(SimpleSongItem item) {
		Log.d(TAG, "onPlayError() @mPlayingItem=NULL");
		Crouton.cancelAllCroutons();
		if (item != null) {
			Crouton.makeText(this, getString(R.string.str_error_open_mp3) + " \"" + item._shortName + "\"", Style.ALERT).show();
		}
		mIsPlaying = false;
		mPlayingItem = null;
		updateSongInfo(item);
		updateSongProgress(0, 0);
		updateButtonPlayState();
		mQueueAdapter.refreshAdapter();
	}

	/**
	 * Marks playback active and redraws the title, icon and queue, whose adapter may mark the
	 * current song.
	 */
	private void onStartPlay(SimpleSongItem item) {
		Log.d(TAG, "onStartPlay() @mPlayingItem=" + (item != null ? item.toString() : "NULL"));
		mIsPlaying = true;
		mPlayingItem = item;
		updateSongInfo(item);
		updateButtonPlayState();
		mQueueAdapter.refreshAdapter();
	}

	/**
	 * Sends only the receiver, without a song; the service answers through it.
	 */
	private void updateReceiverOfPlayService() {
		Intent intent = new Intent(this, PlayerService.class);
		intent.putExtra(PlayerService.EXTRA_ACTION, PlayerService.ACTION_UPDATE_RECEIVER);
		intent.putExtra(PlayerService.EXTRA_RECEIVER, mReceiver);
		startService(intent);
	}

	private void startPlayService(SimpleSongItem item) {
		Log.d("LibFragment", "Request to start playing @song=" + (item != null ? item.toString() : "NULL"));
		Intent intent = new Intent(this, PlayerService.class);
		intent.putExtra(PlayerService.EXTRA_ACTION, PlayerService.ACTION_PLAY);
		intent.putExtra(PlayerService.EXTRA_SONGITEM, (Parcelable) item);
		intent.putExtra(PlayerService.EXTRA_RECEIVER, mReceiver);
		startService(intent);
	}

	private void stopPlayService(SimpleSongItem item) {
		Log.d("LibFragment", "Request to stop playing @song=" + (item != null ? item.toString() : "NULL"));
		Intent intent = new Intent(this, PlayerService.class);
		// The seekbar value is kept before the pause request goes out.
		mProgress = mSeekbar.getProgress();
		// Pausing is sent as ACTION_PAUSE; full stop is sent only from onBackPressed.
		intent.putExtra(PlayerService.EXTRA_ACTION, PlayerService.ACTION_PAUSE);
		intent.putExtra(PlayerService.EXTRA_SONGITEM, (Parcelable) item);
		intent.putExtra(PlayerService.EXTRA_RECEIVER, mReceiver);
		startService(intent);
	}

	private void updateSongInfo(SimpleSongItem item) {
		if (item == null) {
			mTvTitle.setText("-");
		} else {
			mTvTitle.setText(item._shortName);
		}
	}

	private void updateSongProgress(long progress, long duration) {
		// Either value being zero resets the bar and both labels to 0:00, which also avoids
		// dividing by zero below.
		if (progress == 0 || duration == 0) {
			mSeekbar.setProgress(0);
			mTvFullTime.setText("0:00");
			mTvCurrentTime.setText("0:00");
		} else {
			// Values are in milliseconds. Example: progress 90000 of duration 240000 gives 37
			// percent, the full time label reads 4:00 and the current time label reads 1:30.
			// Because of % HOUR, whole hours are dropped from both labels.
			final int percent = (int) ((100 * progress) / duration);
			mSeekbar.setProgress(percent);
			int durationMint = (int) ((duration % HOUR) / MINUTE);
			int durationSec = (int) ((duration % MINUTE) / SECOND);
			int CurrentdurationMint = (int) ((progress % HOUR) / MINUTE);
			int CurrentdurationSec = (int) ((progress % MINUTE) / SECOND);
			String strProgress = String.format("%d:%02d", durationMint, durationSec);
			String strDuration = String.format("%d:%02d", CurrentdurationMint, CurrentdurationSec);
			// The full time label gets the duration text and the current time label gets the
			// position text.
			mTvFullTime.setText(strProgress);
			mTvCurrentTime.setText(strDuration);
			String log = "updateSongProgress(" + progress + " @progress=" + strProgress + " vs. @total=" + strDuration + "\n";
			Log.d(TAG, log);
		}
	}

	private void updateButtonPlayState() {
		// Pause icon while playing, play icon otherwise.
		int iconId = mIsPlaying ? R.drawable.ic_pause : R.drawable.ic_play;
		mBtnPlay.setImageResource(iconId);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Adds a single Clear Queue action. Its listener returns false, so the selection also
		// reaches onOptionsItemSelected and falls into the default branch.
		menu.add(getResources().getString(R.string.clear_queue))
				.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						onActionClearQueue();
						return false;
					}
				}).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return true;
	}

	/**
	 * Millisecond units used by updateSongProgress to split times into minutes and seconds.
	 */
	final int HOUR = 3600000;
	final int MINUTE = 60000;
	final int SECOND = 1000;

	/**
	 * Receives every playback report from the player service and turns it into UI and state
	 * changes.
	 */
	public class PlayerServiceReceiver extends ResultReceiver {

		/**
		 * Create a new ResultReceive to receive results. Your onReceiveResult(int, android.os.Bundle) method will be called from the thread running
		 * <var>handler</var> if given, or from an arbitrary thread if null.
		 * 
		 * @param handler
		 */
		public PlayerServiceReceiver(Handler handler) {
			super(handler);
		}

		/** Receives data from the service. */
		@Override
		protected void onReceiveResult(int resultCode, Bundle resultData) {
			super.onReceiveResult(resultCode, resultData);

			// Reports with another result code, or without a song item, change nothing.
			if (resultCode == PlayerService._SERVICE_RESULT) {
				SimpleSongItem item = resultData.getParcelable(PlayerService.EXTRA_SONGITEM);

				if (item == null) {
					Log.e(TAG, "onReceiveResult no SimpleSongItem attached");
				} else {

					int playResult = resultData.getInt(PlayerService.EXTRA_PLAY_RESULT, 0);

					if (playResult == PlayerService.RESULT_STOP) {
						Log.d(TAG, "PlayerServiceReceiver: RESULT_STOP");
						onStopPlay(item);
					} else if (playResult == PlayerService.RESULT_PLAY) {
						Log.d(TAG, "PlayerServiceReceiver: RESULT_PLAY");
						onStartPlay(item);
					} else if (playResult == PlayerService.RESULT_ERROR) {
						Log.e(TAG, "PlayerServiceReceiver: RESULT_ERROR");
						onPlayError(item);
					} else if (playResult == PlayerService.RESULT_UPDATE_RECEIVER) {
						String log = "PlayerServiceReceiver: RESULT_UPDATE_RECEIVER " + (item == null ? "NULL" : item.toString());
						Log.e(TAG, log);
						/*
						 * Start service
						 */
						startPlayService(item);
						/**
						 * Update mPlayingItem
						 */
						mPlayingItem = item;
						/*
						 * Refresh UI
						 */
						mQueueAdapter.refreshAdapter();
					} else if (playResult == PlayerService.RESULT_PLAY_PROGRESS) {
						long progress = resultData.getLong(PlayerService.EXTRA_PLAY_PROGRESS_RESULT, 0);
						long duration = resultData.getLong(PlayerService.EXTRA_PLAY_DURATION, 0);

						// Each progress tick sets the playing flag, title, icon, timer and current
						// item again, so the UI recovers from any missed start report.
						mIsPlaying = true;
						updateSongInfo(item);
						updateButtonPlayState();
						updateSongProgress(progress, duration);
						mPlayingItem = item;
						mQueueAdapter.refreshAdapter();
					} else if (playResult == PlayerService.RESULT_COMPLETE) {
						Log.d(TAG, "PlayerServiceReceiver: RESULT_COMPLETE");
						/*
						 * Stop current playing item
						 */
						mIsPlaying = false;
						// The finished item is still kept in the local variable, because it is
						// needed below to find its neighbour.
						mPlayingItem = null;
						updateSongInfo(null);// Reset
						updateSongProgress(0, 0);// Reset
						updateButtonPlayState();
						mQueueAdapter.refreshAdapter();
						/*
						 * Play next item in current Queue List
						 */
						ArrayList<SimpleSongItem> queueList = mQueueAdapter.getData();
						// Auto-advances to the entry one index lower. When the finished song was
						// at index 0 there is no next song, and playback ends with the UI already
						// reset.
						SimpleSongItem nextItem = findNextSongInQueue(queueList, item);
						if (nextItem != null) {
							startPlayService(nextItem);
						}
					}
				}

			}
		}
	}
}
