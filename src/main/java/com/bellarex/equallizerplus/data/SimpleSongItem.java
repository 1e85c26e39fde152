/*
 * Holds one song's display name, file path, duration and list index. It is Serializable so
 * PlaylistManager can store lists of it, and Parcelable so it can travel in a Parcel. toString
 * gives the name@@path line that FileManager writes and later matches when it deletes a song.
 */
package com.bellarex.equallizerplus.data;

import android.content.Context;
import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;

import com.bellarex.equallizerplus.R;

import java.io.File;
import java.io.Serializable;

public class SimpleSongItem implements Serializable, Parcelable {
	/**
	 * Must stay unchanged, or queues already saved by PlaylistManager fail to deserialize and
	 * getQueue returns null.
	 */
	private static final long serialVersionUID = 4949209463285248694L;
	/**
	 * Position among the kept lines in getDownloadSongs; 0 from the two-argument constructor.
	 */
	public int _lineId;
	public String _shortName;
	public String _savePath = "";
	public String _duration;

	public SimpleSongItem(int lineId, String shortName, String savePath) {
		init(lineId, shortName, savePath, "");
	}

	public SimpleSongItem(int lineId, String shortName, String savePath,
			String duration) {
		init(lineId, shortName, savePath, duration);
	}

	public SimpleSongItem(String shortName, String savePath) {
		init(0, shortName, savePath, "");
	}

	private void init(int lineId, String shortName, String savePath, String duration) {
		this._lineId = lineId;
		this._shortName = shortName;
		this._savePath = savePath;
		this._duration = duration;
	}

	@Override
	public String toString() {
		// getDownloadSongs splits on this same tag and expects exactly two parts, and
		// deleteSongItem compares whole lines against this string.
		return _shortName + FileManager.DOWNLOAD_SONGS_DB_SPLIT_TAG + _savePath;
	}

	/**
	 * Builds the text from formatted resource strings with separator lines; the size is in whole
	 * KiB by integer division, e.g. 5,000,000 bytes gives 4882, and is left out when the file is
	 * missing.
	 */
	public String getSongInfo(Context context) {
		Resources res = context.getResources();
		String info = "";
		// Name
		info += String.format(res.getString(R.string.str_info_name), _shortName);
		info += "\n__________________________\n";
		// Path
		info += String.format(res.getString(R.string.str_info_path), _savePath);
		info += "\n__________________________\n";

		// Duration
		info += String.format(res.getString(R.string.str_info_duration),
				_duration);
		info += "\n__________________________\n";

		// Size
		File file = new File(_savePath);
		if (file.exists()) {
			long length = file.length();
			long file_size = length / 1024;
			info += String.format(res.getString(R.string.str_info_size),
					file_size);
		}
		return info;
	}

	/**
	 * Reads fields in the same order writeToParcel writes them, an int then three strings;
	 * changing either side alone misreads the data.
	 */
	public SimpleSongItem(Parcel in) {
		_lineId = in.readInt();
		_shortName = in.readString();
		_savePath = in.readString();
		_duration = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(_lineId);
		dest.writeString(_shortName);
		dest.writeString(_savePath);
		dest.writeString(_duration);

	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Used by the Android framework to rebuild items and arrays from a Parcel.
	 */
	public static final Parcelable.Creator<SimpleSongItem> CREATOR = new Parcelable.Creator<SimpleSongItem>() {
		public SimpleSongItem createFromParcel(Parcel in) {
			return new SimpleSongItem(in);
		}

		public SimpleSongItem[] newArray(int size) {
			return new SimpleSongItem[size];
		}
	};
}
