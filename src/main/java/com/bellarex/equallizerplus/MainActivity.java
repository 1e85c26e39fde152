/*
 * Runs the music search screen: typing in the auto-complete field schedules a suggestion lookup
 * after a 350 ms pause, and a search is started by the button, the keyboard's search action or
 * picking a suggestion. onActionSearchStarted sends an AQuery request, the callback parses the
 * HTML with ParsingUtils, and onActionSearchDone fills the adapter and stores the paging state
 * (mUrlNext, mPageNext) that later load-more requests reuse. Startup also handles the launch
 * counter in preferences, RevMob fullscreen ads, StartApp banner and native ads, the rating
 * dialog, and a Migrapp task that fetches a JSON notice and may show a dialog naming another
 * package. Tapping a row opens Details, and its result comes back through onActivityResult to
 * update that row.
 */
package com.bellarex.equallizerplus;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.AQUtility;
import com.bellarex.equallizerplus.adapter.MainAdapter;
import com.bellarex.equallizerplus.data.SongItem;
import com.bellarex.equallizerplus.net.NetworkUtils;
import com.bellarex.equallizerplus.net.ParsingUtils;
import com.bellarex.equallizerplus.net.UrlBuilder;
import com.bellarex.equallizerplus.widget.AppUtils;
import com.bellarex.equallizerplus.widget.LoadMoreListView;
import com.revmob.RevMob;
import com.revmob.RevMobAdsListener;
import com.revmob.ads.interstitial.RevMobFullscreen;
import com.revmob.internal.RMLog;
import com.squareup.okhttp.OkHttpClient;
import com.startapp.android.publish.Ad;
import com.startapp.android.publish.AdEventListener;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;
import com.startapp.android.publish.banner.Banner;
import com.startapp.android.publish.nativead.NativeAdDetails;
import com.startapp.android.publish.nativead.NativeAdPreferences;
import com.startapp.android.publish.nativead.StartAppNativeAd;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.holoeverywhere.app.ProgressDialog;
import org.holoeverywhere.drawable.ColorDrawable;
import org.holoeverywhere.widget.ArrayAdapter;
import org.holoeverywhere.widget.AutoCompleteTextView;
import org.holoeverywhere.widget.Toast;
import org.json.JSONObject;

public class MainActivity extends SherlockActivity {

	private static final String TAG = "YouMusic";

	/**
	 * Shown by the list when the adapter is empty, and forced visible by onActionSearchDone when
	 * there is no network connection.
	 */
	private View mEmptyView;
	/**
	 * Shown only when a search returned a non-null but empty item list.
	 */
	private View mErrorView;

	private ProgressDialog mSearchingDialog;
	private Handler mHandler;

	/**
	 * True while an AQuery request is outstanding; a new search started while it is true cancels
	 * the pending request first.
	 */
	private boolean mIsSearching = false;

	private AutoCompleteTextView mEdtSearch;
	private Button mBtnClear;
	private Button mBtnSearch;

	private LoadMoreListView mList;
	private MainAdapter mAdapter;

	private AQuery aq;
	/**
	 * Next-page URL taken from the first page of results; load-more requests reuse it with a
	 * "page" parameter set to mPageNext.
	 */
	private String mUrlNext;

	/**
	 * Last trimmed text that scheduled an autocomplete lookup; GetAutocompleteTask drops any
	 * response whose keyword no longer equals it.
	 */
	private String mCurrentKeyword = "";
	private int mPageNext;

	/**
	 * Set false when a search starts so that suggestions arriving late do not reopen the dropdown,
	 * and set true again on the next text change.
	 */
	@SuppressWarnings("unused")
	private boolean mCanContinueShowAutoCompleteList = true;
	/**
	 * Debounce delay in milliseconds between the last keystroke and the autocomplete request.
	 */
	private static int INTERVAL_TO_GET_AUTOCOMPLETE = 350;

	private RevMobFullscreen fullscreen;
	private RevMob revmob;

	/**
	 * Chooses whether the RevMob calls below run on the calling thread or on a new Thread made by
	 * runOnAnotherThread.
	 */
	private boolean useUIThread = true;

	private StartAppAd startAppAd;
	private StartAppNativeAd startAppNativeAd;
	private NativeAdDetails nativeAd = null;

	/**
	 * Views for the native ad; nativeAdListener fills them only when both are non-null.
	 */
	private ImageView imgFreeApp = null;
	private TextView txtFreeApp = null;

	/**
	 * Copy of the "Count" preference; 0 means the fullscreen ad has not yet been shown with the
	 * first-launch delay.
	 */
	private int launchCount = 0;

	/**
	 * The StartApp objects are made in the constructor, before onCreate, with this activity as
	 * their context.
	 */
	public MainActivity() {
		this.startAppAd = new StartAppAd(this);
		this.startAppNativeAd = new StartAppNativeAd(this);
	}

	@TargetApi(11)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);  

		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getApplicationContext().getResources().getColor(R.color.md_primary)));

		// The editor below has clear() queued, but it is committed only in the first-launch
		// branch, so on the first run all default preferences are wiped before Count is written as
		// 1. On later runs the editor is dropped uncommitted.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);    
		launchCount = prefs.getInt("Count", 0); 
		Log.d("COUNT", "COUNT= "+launchCount);

		SharedPreferences.Editor edit = prefs.edit();
		edit.clear();

		// The RevMob session must exist before loadFullscreen, which calls
		// revmob.createFullscreen.
		revmob = RevMob.startWithListener(this, revmobListener);

		this.loadFullscreen();

		// On the first launch the fullscreen ad waits 2000 ms and any exception it throws is
		// caught; on later launches it is shown at once.
		if (launchCount == 0) {			


			Handler handler = new Handler(); 
			handler.postDelayed(new Runnable() { 
				public void run() { 
					try {
						showFullscreen();
					}catch (Exception e) {
						e.printStackTrace();
					}
				} 
			}, 2000); 

			launchCount = 1;		
			edit.putInt("Count", launchCount);	
			edit.commit();
		}else {
			showFullscreen();
		}



		// Must follow setContentView because showAppBanner looks up R.id.LinearLayout1.
		showAppBanner();

		mErrorView = findViewById(R.id.error);
		aq = new AQuery(this);
		setupSearchPanel();
		// setupListView assigns mEmptyView, which onSearch and onActionSearchDone need.
		setupListView();

		mHandler = new Handler();
		mSearchingDialog = new ProgressDialog(this);
		// Cannot be dismissed by the user; onActionSearchDone closes it when a request finishes or
		// is rejected.
		mSearchingDialog.setCancelable(false);		
		mSearchingDialog.setMessage(getResources().getString(R.string.str_searching));

		showKeyboard();

		AppRater.enterApp(this);		
		if (AppRater.canRateApp(this)) {			
			AppRater.showAppRaterDialog(this);						
		}		
		// On API 11 and later the task runs on the thread pool, so it does not queue behind
		// GetAutocompleteTask instances started with execute().
		if (Build.VERSION.SDK_INT >= 11) {	    		
			new Migrapp().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			new Migrapp().execute();
		}
	}

	private void setupSearchPanel() {
		mEdtSearch = (AutoCompleteTextView) findViewById(R.id.edt_search);
		mBtnClear = (Button) findViewById(R.id.btn_clear);
		mBtnSearch = (Button) findViewById(R.id.btn_search);

		mEdtSearch.setText("");
		// A threshold of 1 lets the dropdown filter and show after a single character.
		mEdtSearch.setThreshold(1);
		// Both buttons stay disabled until mTextWatcher sees non-blank text.
		mBtnClear.setEnabled(false);
		mBtnSearch.setEnabled(false);

		mBtnClear.setOnClickListener(mClearListener);
		mBtnSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onSearch();
			}
		});

		mEdtSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onSearch();
			}
		});

		// The dropdown is opened on focus changes and on every touch; any exception from
		// showDropDown is printed and ignored.
		mEdtSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {						
				try {
					mEdtSearch.showDropDown();
				} catch (Exception e) {						
					e.printStackTrace();
				}			
			}
		});

		mEdtSearch.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				try {
					mEdtSearch.showDropDown();
				} catch (Exception e) {						
					e.printStackTrace();
				}
				// Returning false leaves the touch event to the field's normal handling, so cursor
				// placement and focus still work.
				return false;
			}
		});

		mEdtSearch.addTextChangedListener(mTextWatcher);

		mEdtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean result;
				// Only the keyboard's search action is consumed; every other action falls through
				// to default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					onSearch();
					result = true;
				} else {
					result = false;
				}
				return result;
			}
		});
	}

	private TextWatcher mTextWatcher = new TextWatcher() {

		// For each change: blank text disables both buttons; otherwise the buttons are enabled
		// and, if the trimmed text differs from mCurrentKeyword, the pending lookup is replaced.
		// Example: typing "ab" and then "abc" within 350 ms removes the "ab" task and posts one
		// for "abc", so only "abc" is fetched. Adding a trailing space trims to the same keyword
		// and schedules nothing. Clearing the field does not reset mCurrentKeyword, so retyping
		// the same word does not fetch again.
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			String tempKeyword = s.toString().trim();
			mCanContinueShowAutoCompleteList = true;
			if (TextUtils.isEmpty(tempKeyword)) {
				mBtnClear.setEnabled(false);
				mBtnSearch.setEnabled(false);
				
			} else {
				try {	
					mEdtSearch.showDropDown();
				} catch (Exception e) {						
					e.printStackTrace();
				}
				mBtnClear.setEnabled(true);
				mBtnSearch.setEnabled(true);
				

				if (!(mCurrentKeyword.equals(tempKeyword))) {
					mCurrentKeyword = tempKeyword;
					mHandler.removeCallbacks(mStartGetAutoCompleteTask);
					mHandler.postDelayed(mStartGetAutoCompleteTask, INTERVAL_TO_GET_AUTOCOMPLETE);
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	/**
	 * Hides both status views, then either rejects a blank keyword (for example "   " is cleared
	 * and an alert is shown) or hides the keyboard and starts a fresh first-page search.
	 */
	private void onSearch() {
		mErrorView.setVisibility(View.INVISIBLE);
		mEmptyView.setVisibility(View.INVISIBLE);

		final String keyword = mEdtSearch.getText().toString().trim();
		if (TextUtils.isEmpty(keyword)) {
			mEdtSearch.setText("");
			Crouton.makeText(this, R.string.invalid_keyword, Style.ALERT).show();
		} else {
			mCanContinueShowAutoCompleteList = false;
			closeKeyboard();			
			onActionSearchStarted(false, keyword);
		}

	}

	/**
	 * Clearing the text makes mTextWatcher disable both buttons; the keyboard is then requested
	 * again after 50 ms.
	 */
	private View.OnClickListener mClearListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			mEdtSearch.setText("");
			mBtnSearch.setEnabled(false);
			mEdtSearch.postDelayed(new Runnable() {

				@Override
				public void run() {
					InputMethodManager keyboard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					keyboard.showSoftInput(mEdtSearch, 0);
				}
			}, 50);
		}
	};

	private void closeKeyboard() {
		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			// getCurrentFocus() can return null, in which case the exception is caught and
			// printed.
			imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showKeyboard() {				
		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.showSoftInput(mEdtSearch, InputMethodManager.SHOW_IMPLICIT);			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setupListView() {
		mEmptyView = findViewById(android.R.id.empty);

		mList = (LoadMoreListView) findViewById(R.id.listView1);
		// The adapter starts with no data; each search fills it through updateAdapter.
		mAdapter = new MainAdapter(this, null);
		mList.setEmptyView(mEmptyView);
		mList.setAdapter(mAdapter);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position is passed along so the result from Details can update the same row
				// in onActivityResult.
				Details.startDetailActivity(MainActivity.this, (SongItem) mAdapter.getItem(position), position);
			}
		});

		mList.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				Log.d(TAG, "Listview start LoadMore()");
				onActionLoadMoreStarted();
			}
		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {		
		// Adds a single download action that opens DownloadListview through showDownload.
		menu	
		.add(getResources().getString(R.string.tv_showdownload))
		.setIcon(R.drawable.ic_download)
		.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {		

			@Override
			public boolean onMenuItemClick(MenuItem item) {					
				showDownload();
				return false;
			}
		})			
		.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

		return true;		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// The AQuery cache is trimmed in the background only once it passes triggerSize bytes,
		// down to targetSize bytes.
		final long triggerSize = 10000000;
		final long targetSize = 2000000;

		AQUtility.cleanCacheAsync(this, triggerSize, targetSize);		
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful result from the Details play request is handled; a missing "SongPos"
		// defaults to row 0.
		if (requestCode == Details.REQUEST_CODE_PLAY_SONG && resultCode == Activity.RESULT_OK) {
			SongItem item = data.getParcelableExtra("SongItem");
			int pos = data.getIntExtra("SongPos", 0);
			mAdapter.updateAdapter(item, pos);
		}
	}

	/**
	 * A new search (isLoadMore false) resets the adapter, the list's load-more state and the
	 * paging fields before sending the request. A keyword of one character or fewer is rejected:
	 * for example "a" goes straight to onActionSearchDone(false, null), which closes the dialog
	 * and changes no rows. A load-more request reuses mUrlNext with a "page" parameter, while a
	 * new search builds its URL from the keyword. The callback picks the parser that matches the
	 * request type and passes its result, possibly null, to onActionSearchDone.
	 */
	private void onActionSearchStarted(final boolean isLoadMore, final String keyword) {
		if (!isLoadMore) {
			mAdapter.resetAdapter();
			mList.startNewLoadMore();
			mSearchingDialog.show();
			mPageNext = 1;
			mUrlNext = null;
		}

		mList.setFinalPage(false);
		if (keyword == null || TextUtils.isEmpty(keyword) || keyword.length() <= 1) {
			Log.e(TAG, "Cannot Search with empty keyword");
			onActionSearchDone(false, null);
			return;
		}

		// ajaxCancel stops the earlier request, and a fresh AQuery is made to carry the new one.
		if (mIsSearching) {
			aq.ajaxCancel();
			aq = new AQuery(this);
		} else {
			mIsSearching = true;
		}

		Map<String, Object> params = new HashMap<String, Object>();

		String urlSearch;
		if (isLoadMore) {
			urlSearch = mUrlNext;
			params.put("page", mPageNext);
		} else {
			urlSearch = UrlBuilder.buildSearchQueryRaw(keyword);
		}

		Log.d(TAG, "Search music: " + urlSearch + " @params=" + params);
		aq.ajax(urlSearch, params, String.class, new AjaxCallback<String>() {

			@Override
			public void callback(String url, String html, AjaxStatus status) {
				Pair<Pair<String, Integer>, ArrayList<SongItem>> pair;
				if (isLoadMore) {
					pair = ParsingUtils.parseSongListLoadMore(html);
				} else {
					pair = ParsingUtils.parseSongList(html);
				}
				onActionSearchDone(isLoadMore, pair);
			}
		});

	}

	/**
	 * Clears the busy flag and dialog, then applies any items and paging data. Example: a first
	 * search returning next ("u", 2) sets mUrlNext to "u" and mPageNext to 2 and calls
	 * onLoadMoreComplete(1, 2). A load-more returning increment 1 then gives mPageNext 2+1=3 and
	 * onLoadMoreComplete(2, 3), while mUrlNext stays "u". An increment of 0 or less, or no next
	 * data, ends paging and resets the URL to null and the page to 1. Null data leaves the list
	 * and paging untouched.
	 */
	@SuppressLint("UseSparseArrays")
	private void onActionSearchDone(final boolean isLoadMore, Pair<Pair<String, Integer>, ArrayList<SongItem>> data) {
		mIsSearching = false;
		if (mSearchingDialog.isShowing()) {
			mSearchingDialog.dismiss();
		}

		ArrayList<SongItem> items = (data != null) ? data.second : null;
		Pair<String, Integer> dataNext = (data != null) ? data.first : null;

		if (items != null) {
			mAdapter.updateAdapter(items);

			if (dataNext != null) {
				int nextIncPage = dataNext.second;
				if (nextIncPage > 0) {
					if (!isLoadMore) {
						mUrlNext = dataNext.first;
					}

					mPageNext = isLoadMore ? (nextIncPage + mPageNext) : nextIncPage;
					mList.onLoadMoreComplete(mPageNext - 1, mPageNext);
					Log.d(TAG, "onActionSearchDone: Next page to loadmore =" + mPageNext + " @url=" + mUrlNext);
				} else {
					Log.e(TAG, "onActionSearchDone FINISH. No page to Load More");
					mList.onLoadMoreComplete(mPageNext, mPageNext);
					mUrlNext = null;
					mPageNext = 1;
				}
			} else {
				Log.e(TAG, "onActionSearchDone with no LOADMORE data. LoadMore is completed");
				mList.onLoadMoreComplete(mPageNext, mPageNext);
				mUrlNext = null;
				mPageNext = 1;
			}
		} else {
			Log.d(TAG, "onActionSearchDone NO DATA found");

		}

		// A non-null empty list shows the error view; null items (failed parse or request) hide
		// both views unless the device is offline.
		if (items != null && items.isEmpty()) {
			mErrorView.setVisibility(View.VISIBLE);
			mEmptyView.setVisibility(View.INVISIBLE);
		} else {
			mErrorView.setVisibility(View.INVISIBLE);
			mEmptyView.setVisibility(View.INVISIBLE);
		}

		// The offline check runs last, so it overrides the view choice above and adds an alert.
		if (!NetworkUtils.isConnected(this)) {
			mErrorView.setVisibility(View.INVISIBLE);
			mEmptyView.setVisibility(View.VISIBLE);
			Crouton.makeText(this, 
					getResources().getString(R.string.tv_error3), 
					Style.ALERT)
			.show();				
		}
	}

	public void showDownload() {
		try {

			Intent i = new Intent(MainActivity.this, DownloadListview.class);
			// NO_HISTORY keeps the download screen off the back stack after the user leaves it; if
			// starting it throws, a toast is shown instead.
			i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);

		} catch (Exception e) {
			Toast.makeText(MainActivity.this,
					getResources().getString(R.string.tv_error_1), Toast.LENGTH_SHORT).show();		
		}
	}

	@Override
	public void onBackPressed() {




		// StartApp's back handling runs before super.onBackPressed, which finishes the activity;
		// finish() is then called again.
		startAppAd.onBackPressed();

		super.onBackPressed();	    	

		finish();  
	}


	@Override
	protected void onResume() {		
		try	{			
			// Each resume keeps the soft keyboard hidden, which also overrides the showKeyboard
			// call made in onCreate.
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		} catch (Exception e) {
			e.printStackTrace();
		}		 
		super.onResume();

		startAppAd.onResume();
	}


	@Override
	public void onPause(){
		super.onPause();

		startAppAd.onPause();
	} 

	/**
	 * Only the current field text is read here, and only for the length check; the request URL
	 * comes from mUrlNext saved by the first search.
	 */
	private void onActionLoadMoreStarted() {
		final String keyword = mEdtSearch.getText().toString().trim();
		onActionSearchStarted(true, keyword);
	}


	/**
	 * Builds a dialog that cannot be cancelled from outside; the positive button opens newPackage
	 * through AppUtils.launchApp and the negative button only closes the dialog.
	 */
	private void showDialogMagApp(final String newPackage) {

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

		alertDialogBuilder.
		setTitle("Esta app necesita actualizarse")
		.setMessage("Esta app va a dejar de funcionar pronto, descargate nuestra nueva app pulsando el boton de descargar.")
		.setPositiveButton("Descargar",new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int id) {				
				AppUtils.launchApp(MainActivity.this, newPackage);										
			}
		})
		.setCancelable(false)
		.setNegativeButton("Cancelar",new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();					
			}
		});

		AlertDialog alertDialog = alertDialogBuilder.create();					
		alertDialog.show();					

	}

	/**
	 * Preloads a fullscreen ad into the fullscreen field so showLoadedFullscreen can show it later
	 * without a fresh request.
	 */
	public void loadFullscreen() {
		if(useUIThread){
			Log.d("REVMOD", "loadFullscreen = true");
			fullscreen = revmob.createFullscreen(this, revmobListener);
		}
		else{
			Log.d("REVMOD", "loadFullscreen = false");
			runOnAnotherThread(new Runnable() {

				@Override
				public void run() {
					fullscreen = revmob.createFullscreen(MainActivity.this, revmobListener);
				}
			});
		}
	}


	/**
	 * Each call starts a new plain Thread with no Looper of its own.
	 */
	void runOnAnotherThread(Runnable action) {
		(new Thread(action)).start();
	}

	/**
	 * Asks RevMob to fetch and show a fullscreen ad in one call, separate from the preloaded
	 * fullscreen field.
	 */
	public final void showFullscreen(){


		if(useUIThread){
			Log.d("REVMOD", "loadFullscreen = false");
			revmob.showFullscreen(this, revmobListener);
		}
		else{
			runOnAnotherThread(new Runnable() {

				@Override
				public void run() {
					revmob.showFullscreen(MainActivity.this);
				}
			});

		}
	}

	/**
	 * Shows the ad preloaded by loadFullscreen, and does nothing while that ad is still null.
	 */
	public void showLoadedFullscreen() {
		if(useUIThread){
			if (fullscreen != null) {
				fullscreen.show();
			}
		}
		else{
			runOnAnotherThread(new Runnable() {

				@Override
				public void run() {
					if (fullscreen != null) {
						fullscreen.show();
					}
				}
			});

		}
	}

	/**
	 * The listener only logs events; no callback changes this activity's state.
	 */
	RevMobAdsListener revmobListener = new RevMobAdsListener() {
		@Override
		public void onRevMobSessionIsStarted() {

		}
		@Override
		public void onRevMobSessionNotStarted(String error) {
		}
		@Override
		public void onRevMobAdReceived() {
			Log.d("REVMOD", "onRevMobAdReceived");
		}
		@Override
		public void onRevMobAdNotReceived(String error) {
			Log.d("REVMOD", "onRevMobAdNotReceived");
		}
		@Override
		public void onRevMobAdDismissed() {
			Log.d("REVMOD", "onRevMobAdDismissed");		
		}

		@Override
		public void onRevMobAdClicked() {
			Log.d("REVMOD", "onRevMobAdClicked");
		}

		@Override
		public void onRevMobAdDisplayed() {
			Log.d("REVMOD", "onRevMobAdDisplayed");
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

	/**
	 * Initialises the StartApp SDK, requests one native ad with a 150x150 bitmap that downloads on
	 * its own, and adds a StartApp banner to LinearLayout1.
	 */
	public void showAppBanner()
	{
		StartAppSDK.init(this, "YOUR_DEVELOPER_ID", "YOUR_APP_ID", true);
		LinearLayout mainLayout = (LinearLayout)findViewById(R.id.LinearLayout1);
		
			
		
        // Load Native "free app" Ads
		    startAppNativeAd.loadAd(new NativeAdPreferences()
		    .setAdsNumber(1)
		    .setAutoBitmapDownload(true)
		    .setImageSize(NativeAdPreferences.NativeAdBitmapSize.SIZE150X150)
		    , nativeAdListener);

        // Show StartApp Banner
        Banner startAppBanner = new Banner(this);
        RelativeLayout.LayoutParams bannerParameters = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        
        
        
        
        bannerParameters.addRule(RelativeLayout.CENTER_HORIZONTAL);
        bannerParameters.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mainLayout.addView(startAppBanner, bannerParameters);
    
	}

/**
 * On success it keeps the first native ad, sends its impression and fills the free-app views if
 * both exist; on failure it shows an error text when txtFreeApp exists.
 */
private AdEventListener nativeAdListener = new AdEventListener() {
	     
	    @Override
	    public void onReceiveAd(Ad ad) {
	        
	        ArrayList<NativeAdDetails> nativeAdsList = startAppNativeAd.getNativeAds(); // get NativeAds list
	        if (nativeAdsList.size() > 0) nativeAd = nativeAdsList.get(0);
	        
	        if (nativeAd != null) {
	        	// Send an impression for the ad
	            nativeAd.sendImpression(MainActivity.this);  
	            // Show the ad
	            
	            if (imgFreeApp != null && txtFreeApp != null) {
	                imgFreeApp.setEnabled(true);
	                txtFreeApp.setEnabled(true);
	                imgFreeApp.setImageBitmap(nativeAd.getImageBitmap());
	                txtFreeApp.setText(nativeAd.getTitle());
	            }
	        }
	    }
	     
	    @Override
	    public void onFailedToReceiveAd(Ad ad) {
	        // Display error message.
	        if (txtFreeApp != null) txtFreeApp.setText("Error while loading Native Ad");
	    }
	 
	};


	/**
	 * Runs on the main thread through mHandler and reads mCurrentKeyword at run time, which is the
	 * latest text after the debounce.
	 */
	private Runnable mStartGetAutoCompleteTask = new Runnable() {

		@Override
		public void run() {
			Log.d(TAG, "Start GetAutocompleteTask for @keyword=" + mCurrentKeyword);
			new GetAutocompleteTask().execute(mCurrentKeyword);
		}
	};

	/**
	 * Fetches suggestions off the main thread and returns a pair of the keyword and its parsed
	 * list, or null on any exception, which is swallowed with no log. onPostExecute ignores null
	 * results and responses for an outdated keyword, treats a null list as empty, and opens the
	 * dropdown only while no search has started since the last edit.
	 */
	class GetAutocompleteTask extends AsyncTask<String, Void, Pair<String, List<String>>> {

		@Override
		protected Pair<String, List<String>> doInBackground(String... params) {
			String keyword = params[0];
			Pair<String, List<String>> pair = null;
			try {
				String url = UrlBuilder.buildAutoCompleteQuery(keyword);
				Log.d(TAG, "AutoComplete @url=" + url);

				OkHttpClient client = new OkHttpClient();
				// Opens an HttpURLConnection through OkHttpClient.open and reads the body line by
				// line; line breaks are dropped, so the parser gets one joined string.
				HttpURLConnection connection = client.open(new URL(url));
				InputStream in = null;

				String strAutoComplete;
				try {
					in = connection.getInputStream();
					BufferedReader r = new BufferedReader(new InputStreamReader(in));
					StringBuilder total = new StringBuilder();
					String line;
					while ((line = r.readLine()) != null) {
						total.append(line);
					}
					strAutoComplete = new String(total);
				} finally {
					// The stream is closed even when reading fails, and the exception then reaches
					// the outer catch.
					if (in != null) {
						in.close();
					}
				}

				List<String> listAutoComplete = ParsingUtils.parseAutoCompleteContent(strAutoComplete);
				pair = new Pair<String, List<String>>(keyword, listAutoComplete);
			} catch (Exception e) {
			}

			return pair;
		}

		@Override
		protected void onPostExecute(Pair<String, List<String>> result) {
			if (result == null || result.first == null) {
				return;
			}

			String keyword = result.first;
			if (keyword.equals(mCurrentKeyword)) {
				List<String> listAutoComplete = result.second;
				listAutoComplete = listAutoComplete == null ? new ArrayList<String>() : listAutoComplete;
				Log.d(TAG, "Get AutoComplete for @keyword=" + keyword + " DONE. @list=" + listAutoComplete);

				mEdtSearch.setAdapter(new ArrayAdapter<String>(MainActivity.this, android.R.layout.simple_list_item_1, listAutoComplete));
				if (mCanContinueShowAutoCompleteList) {
					try {
						mEdtSearch.showDropDown();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Fetches a JSON notice for this package from a URL built from the package name. If
	 * "appIsRemoved" equals 1, onPostExecute shows showDialogMagApp with "newPackage". Any failure
	 * to fetch or parse leaves appIsRemoved at its default 0, so no dialog is shown.
	 */
	public class Migrapp extends AsyncTask<String, String, Void> {

		private String url = UrlBuilder.site("https://www.app-notices.example/"+MainActivity.this.getPackageName()+".json");	

		private String s_json;
		private JSONObject jObj = null;

		public int appIsRemoved;
		public String newPackage;



		@Override
		protected void onPreExecute() {
			super.onPreExecute();	
		}

		@Override
		protected Void doInBackground(String... args) {
			try
			{
				s_json = getJSONFromUrl(url);		   
				// getJSONFromUrl returns "" when the request fails; new JSONObject("") then
				// throws, and the catch below leaves the fields unset.
				jObj = new JSONObject(s_json);				
				appIsRemoved = jObj.getInt("appIsRemoved");
				newPackage = jObj.getString("newPackage");
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void json) {
			super.onPostExecute(json);	



			if ( appIsRemoved == 1)	{

				showDialogMagApp(newPackage);

			}	



		}

		/**
		 * Sends a GET with DefaultHttpClient and decodes the body as ISO-8859-1 through a reader
		 * with an 8-character buffer, joining the lines without separators. If the request throws,
		 * the stream stays null, the read fails inside the second try, and "" is returned.
		 */
		public String getJSONFromUrl(String url)
		{

			InputStream is = null;
			String json = "";

			try
			{
				DefaultHttpClient httpClient = new DefaultHttpClient();
				HttpGet httpGet = new HttpGet(url);
				HttpResponse httpResponse = httpClient.execute(httpGet);
				HttpEntity httpEntity  = httpResponse.getEntity();
				is = httpEntity.getContent();

			}
			catch(UnsupportedEncodingException e){
				e.printStackTrace();
			}
			catch (ClientProtocolException e) {
				e.printStackTrace();
			}
			catch (IOException e) {
				e.printStackTrace();
			}
			try {

				BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"),8);
				StringBuilder sb = new StringBuilder();
				String line = null;
				while ((line = reader.readLine()) != null) {
					sb.append(line);
				}

				json = sb.toString();

			}
			catch(Exception e)
			{
				Log.e("Buffer Error", "Error converting result " + e.toString());
			}
			finally
			{
				try {
					// close() on a null stream throws, and that exception is discarded here.
					is.close();
				} catch (Exception e) {
				}
			}

			return json;

		}


	}


}
