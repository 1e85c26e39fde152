package com.bellarex.equallizerplus.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bellarex.equallizerplus.DownloadListview;
import com.bellarex.equallizerplus.data.PlaylistManager;
import com.bellarex.equallizerplus.data.SimpleSongItem;

import java.util.ArrayList;

public class QueueAdapter extends BaseAdapter {

	/**
	 * Typed as DownloadListview rather than Context because getView reads its mPlayingItem and
	 * mIsPlaying.
	 */
	private DownloadListview context;
	private ArrayList<SimpleSongItem> mItems;
	private IQMoreListener mCallback = null;

	public QueueAdapter(DownloadListview context, IQMoreListener callback) {
		mCallback = callback;
		init(context);
	}

	public QueueAdapter(DownloadListview context) {
		init(context);
	}

	/**
	 * A missing or unreadable queue file yields an empty list, keeping mItems non-null.
	 */
	private void init(DownloadListview context) {
		this.context = context;
		mItems = PlaylistManager.getQueue(context);
		if (mItems == null) {
			mItems = new ArrayList<SimpleSongItem>();
		}
	}

	/**
	 * Redraws only; it does not reload the queue from storage.
	 */
	public void refreshAdapter() {
		notifyDataSetChanged();
	}

	public void forceRefreshAdapter(SimpleSongItem item) {
		ArrayList<SimpleSongItem> items = new ArrayList<SimpleSongItem>();
		items.add(item);
		forceRefreshAdapter(items);
	}

	/**
	 * Uses the caller's list instance itself; null becomes an empty list.
	 */
	public void forceRefreshAdapter(ArrayList<SimpleSongItem> items) {
		mItems = items;
		if (mItems == null) {
			mItems = new ArrayList<SimpleSongItem>();
		}
		Log.d("Adapter<>", "Refresh Adapter with " + getCount() + " items");
		notifyDataSetChanged();
	}

	public void resetAdapter() {
		mItems.clear();
		notifyDataSetChanged();
	}

	public ArrayList<SimpleSongItem> getData() {
		return mItems != null ? mItems : new ArrayList<SimpleSongItem>();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		/*
		 * The ViewHolder allows us to avoid re-looking up view references Since
		 * views are recycled, these references will never change
		 */
		QueueListViewHolder holder;

		/*
		 * If there is no view to re-cycle, inflate a new one and set the tag to
		 * a new ViewHolder instance
		 */
		if (convertView == null) {
			holder = new QueueListViewHolder();

			/* Inflate a new view */
			convertView = mInflater.inflate(holder.getLayoutId(), null);
			/* Use the ViewHolder to save references to the sub-views */
			holder.initView(convertView);
			/* Cache the ViewHolder object inside the new view */
			convertView.setTag(holder);
		} else {
			/*
			 * Otherwise re-create the ViewHolder instance from the tagged
			 * object data
			 */
			holder = (QueueListViewHolder) convertView.getTag();
		}

		/* Create a row item reference to make the code more readable */
		final SimpleSongItem rowItem = (SimpleSongItem) getItem(position);
		holder.updateData(rowItem);
		// Hidden on every bind so a recycled row can't keep the indicator. It is shown only while
		// playing, on the row whose save path matches the playing item.
		holder.mImgPlay.setVisibility(View.GONE);
		if (context.mPlayingItem != null) {
			if (context.mIsPlaying) {
				if (context.mPlayingItem._savePath.equals(rowItem._savePath)) {
					holder.mImgPlay.setVisibility(View.VISIBLE);
				}
			}
		}
		return convertView;
	}

	@Override
	public int getCount() {
		return mItems != null ? mItems.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Reverse order: the last stored item is row 0. appendNewSingleSongToQueue inserts at
		// index 0, so the newest append shows as the last row.
		return mItems.get(getCount() - 1 - position);
	}

	@Override
	public long getItemId(int position) {
		return mItems.indexOf(getItem(position));
	}

	public interface IQMoreListener {
		public void onMoreClick(SimpleSongItem item, int position);
	}
}
