package com.bellarex.equallizerplus.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bellarex.equallizerplus.data.FileManager;
import com.bellarex.equallizerplus.data.SimpleSongItem;

import java.util.ArrayList;

public class DownloadAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<SimpleSongItem> mItems;
	private IMoreListener mCallback;

	public DownloadAdapter(Context context, IMoreListener callback) {
		this.context = context;
		// May be null when the download list file can't be opened; getCount treats null as empty.
		mItems = FileManager.getDownloadSongs(context);
		mCallback = callback;
	}

	public void refreshAdapter() {
		// Re-reads the download list file, which also drops entries whose song files no longer
		// exist.
		mItems = FileManager.getDownloadSongs(context);
		Log.d("Adapter", "Refresh Adapter with " + getCount() + " items");
		notifyDataSetChanged();
	}

	public void resetAdapter() {
		if (mItems != null) {
			mItems.clear();
		}
		notifyDataSetChanged();
	}

	public ArrayList<SimpleSongItem> getData() {
		return mItems;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		/*
		 * The ViewHolder allows us to avoid re-looking up view references Since
		 * views are recycled, these references will never change
		 */
		DownloadListViewHolder holder;

		/*
		 * If there is no view to re-cycle, inflate a new one and set the tag to
		 * a new ViewHolder instance
		 */
		if (convertView == null) {
			holder = new DownloadListViewHolder();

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
			holder = (DownloadListViewHolder) convertView.getTag();
		}

		/* Create a row item reference to make the code more readable */
		final SimpleSongItem rowItem = (SimpleSongItem) getItem(position);
		holder.updateData(rowItem);
		// Rebound on every call because a recycled row would otherwise keep the previous row's
		// item and position. The position passed is the display position, not the list index.
		holder.mImgMore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mCallback != null) {
					mCallback.onMoreClick(rowItem, position);
				}
			}
		});

		return convertView;
	}

	@Override
	public int getCount() {
		return mItems != null ? mItems.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Rows are shown in reverse list order. With 5 items, position 0 reads index 4 and
		// position 4 reads index 0.
		int realQueuePos = getCount() - 1 - position;
		return mItems.get(realQueuePos);
	}

	@Override
	public long getItemId(int position) {
		// Returns the list index found by equality. SimpleSongItem has no equals override, so this
		// matches the same instance.
		return mItems.indexOf(getItem(position));
	}

	public interface IMoreListener {
		public void onMoreClick(SimpleSongItem item, int position);
	}
}
