package com.bellarex.equallizerplus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bellarex.equallizerplus.data.SongItem;

import java.util.ArrayList;

public class MainAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<SongItem> mItems;

	public MainAdapter(Context context, ArrayList<SongItem> items) {
		this.context = context;
		// Null or empty input gets a fresh list, so mItems is never null. A non-empty list is
		// shared with the caller, not copied.
		if (items == null || items.isEmpty()) {
			mItems = new ArrayList<SongItem>();
		} else {
			mItems = items;
		}
	}

	public void updateAdapter(ArrayList<SongItem> items) {
		// Null or empty input is ignored and triggers no refresh.
		if (items == null || items.isEmpty()) {
			return;
		}

		mItems.addAll(items);
		notifyDataSetChanged();
	}

	public void updateAdapter(SongItem item, int pos) {
		// Out-of-range positions and null items are ignored. Here a position is both the list
		// index and the row.
		if (pos < 0 || pos >= getCount() || item == null) {
			return;
		}

		mItems.set(pos, item);
		notifyDataSetChanged();
	}

	public void resetAdapter() {
		mItems.clear();
		notifyDataSetChanged();
	}

	public ArrayList<SongItem> getData() {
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
		ListViewHolder holder;

		/*
		 * If there is no view to re-cycle, inflate a new one and set the tag to
		 * a new ViewHolder instance
		 */
		if (convertView == null) {
			holder = new ListViewHolder();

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
			holder = (ListViewHolder) convertView.getTag();
		}

		/* Create a row item reference to make the code more readable */
		SongItem rowItem = (SongItem) getItem(position);
		holder.updateData(rowItem);

		return convertView;
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		// Display order equals list order here, unlike the download and queue adapters.
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Returns the first equal index, so duplicate entries share one id.
		return mItems.indexOf(getItem(position));
	}

}
