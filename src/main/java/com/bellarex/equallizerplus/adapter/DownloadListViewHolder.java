/*
 * Binds a downloaded-song row: initView caches the title text and the more-button image from
 * row_download, and updateData shows a SimpleSongItem's short name; DownloadAdapter attaches the
 * click listener to mImgMore itself.
 */
package com.bellarex.equallizerplus.adapter;

import android.view.View;
import android.widget.ImageView;

import com.bellarex.equallizerplus.R;
import com.bellarex.equallizerplus.data.SimpleSongItem;

import org.holoeverywhere.widget.TextView;

public class DownloadListViewHolder extends BaseHolder {

	public TextView tvName;
	public ImageView mImgMore;

	@Override
	public int getLayoutId() {
		return R.layout.row_download;
	}

	@Override
	public void initView(View v) {
		tvName = (TextView) v.findViewById(R.id.tv_title);
		mImgMore = (ImageView) v.findViewById(R.id.imageView1);
	}

	@Override
	public void updateData(Object t) {
		SimpleSongItem item = (SimpleSongItem) t;
		tvName.setText(item._shortName);
	}

}
