/*
 * Binds a row_main row to a SongItem: song and singer pass through Html.fromHtml so markup in them
 * renders as styled text, and the duration is trimmed before display.
 */
package com.bellarex.equallizerplus.adapter;

import android.text.Html;
import android.view.View;

import com.bellarex.equallizerplus.R;
import com.bellarex.equallizerplus.data.SongItem;

import org.holoeverywhere.widget.TextView;

public class ListViewHolder extends BaseHolder {

	public TextView tvSong;
	public TextView tvSinger;
	public TextView tvDuration;

	@Override
	public int getLayoutId() {
		return R.layout.row_main;
	}

	@Override
	public void initView(View v) {
		tvSong = (TextView) v.findViewById(R.id.textView_Song);
		tvSinger = (TextView) v.findViewById(R.id.textView_Singer);
		tvDuration = (TextView) v.findViewById(R.id.tv_duration);
	}

	@Override
	public void updateData(Object t) {
		SongItem item = (SongItem) t;
		tvSong.setText(Html.fromHtml(item._name));
		tvSinger.setText(Html.fromHtml(item._singer));
		// Drops the first and last character, so _duration needs at least two characters; a
		// 7-character string shows its middle 5.
		tvDuration.setText(item._duration.substring(1,
				item._duration.length() - 1));
	}

}
