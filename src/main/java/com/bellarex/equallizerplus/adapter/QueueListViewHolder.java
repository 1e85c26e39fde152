/*
 * Binds a queue row from row_queue: shows the song's short name and gives the play icon a looping
 * frame animation; QueueAdapter then hides that icon on every row except the one whose path
 * matches the item now playing.
 */
package com.bellarex.equallizerplus.adapter;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;

import com.bellarex.equallizerplus.R;
import com.bellarex.equallizerplus.data.SimpleSongItem;

import org.holoeverywhere.widget.TextView;

public class QueueListViewHolder extends BaseHolder {

	public TextView tvName;
	public ImageView mImgPlay;

	@Override
	public int getLayoutId() {
		return R.layout.row_queue;
	}

	@Override
	public void initView(View v) {
		tvName = (TextView) v.findViewById(R.id.tv_title);
		mImgPlay = (ImageView) v.findViewById(R.id.imageView_play);
	}

	@Override
	public void updateData(Object t) {
		SimpleSongItem item = (SimpleSongItem) t;
		tvName.setText(item._shortName);

		mImgPlay.setBackgroundResource(R.drawable.play_anim);
		// Starting is posted to the view's message queue so it runs after this call returns, with
		// the background already set; the cast needs play_anim to be an animation-list drawable.
		mImgPlay.post(new Runnable() {

			public void run() {
				// Get the background, which has been compiled to an
				// AnimationDrawable object.
				AnimationDrawable frameAnimation = (AnimationDrawable) mImgPlay
						.getBackground();
				// Start the animation (looped playback by default).
				frameAnimation.start();
			}
		});

	}

}
