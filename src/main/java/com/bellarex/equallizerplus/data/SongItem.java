/*
 * Holds one song's metadata as public string fields that start empty and can be packed into and
 * rebuilt from an Android Parcel. The constructor that reads a Parcel and writeToParcel must
 * handle the fields in the same order, and CREATOR uses that constructor. Static helpers derive an
 * id, a unique id and a direct link from a page URL, using prefixes from UrlBuilder.
 */
package com.bellarex.equallizerplus.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.bellarex.equallizerplus.net.UrlBuilder;

public class SongItem implements Parcelable {

	public int _id;
	public String _name;
	public String _singer;
	public String _shortName;
	public String _uniqueId;
	public String _duration;
	public String _downloadPage;
	public String _downloadDirectLink;
	public String _coverArt;
	public String _lyrics;

	public SongItem() {
		_id = 0;
		_name = "";
		_singer = "";
		_shortName = "";
		_uniqueId = "";
		_duration = "";
		_downloadPage = "";
		_downloadDirectLink = "";
		_coverArt = "";
		_lyrics = "";
	}

	/**
	 * Fields are read in exactly the order writeToParcel writes them, an int followed by nine
	 * strings; reordering either side would shift values into the wrong fields.
	 */
	public SongItem(Parcel in) {
		_id = in.readInt();
		_name = in.readString();
		_singer = in.readString();
		_shortName = in.readString();
		_uniqueId = in.readString();
		_duration = in.readString();
		_downloadPage = in.readString();
		_downloadDirectLink = in.readString();
		_coverArt = in.readString();
		_lyrics = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(_id);
		dest.writeString(_name);
		dest.writeString(_singer);
		dest.writeString(_shortName);
		dest.writeString(_uniqueId);
		dest.writeString(_duration);
		dest.writeString(_downloadPage);
		dest.writeString(_downloadDirectLink);
		dest.writeString(_coverArt);
		dest.writeString(_lyrics);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public boolean hasRealDirectLink() {		
		// Also false when _uniqueId is empty, because every string ends with the empty string.
		return _downloadPage != null && !TextUtils.isEmpty(_downloadPage) && !_downloadPage.endsWith(_uniqueId);
	}
	
	public boolean hasCoverArt() {
		return !TextUtils.isEmpty(_coverArt);
	}
	
	public boolean hasLyrics() {
		return !TextUtils.isEmpty(_lyrics);
	}
	
	@Override
	public String toString() {
		return _name + ": " + _downloadPage;
	}
	
	public static int generateIdFromGoear(String downloadPage) {
		// Empty or null input gives 0; otherwise the result is String.hashCode, which may be
		// negative and is the same for any two equal URLs.
		return TextUtils.isEmpty(downloadPage) ? 0 : downloadPage.hashCode();
	}
	
	public static String parseUniqueIdFromGoear(String downloadPage) {
		String uniqueId = null;
		
		// Example: WEBSITE_MEDIA_PREFIX followed by "abc123/some-title" gives "abc123". Input
		// without that prefix, or with no slash after it, gives null.
		if (!TextUtils.isEmpty(downloadPage) && downloadPage.startsWith(UrlBuilder.WEBSITE_MEDIA_PREFIX)) {
			String url = downloadPage.substring(UrlBuilder.WEBSITE_MEDIA_PREFIX.length());
			int posStart = url.indexOf("/");
			if (posStart != -1) {
				uniqueId = url.substring(0, posStart);
			}
		}
		
		return uniqueId;
	}
	
	public static String generateDirectLink(String uniqueId) {
		// Null or empty ids give null, not a bare prefix.
		if (TextUtils.isEmpty(uniqueId)) {
			return null;
		}
		
		return UrlBuilder.WEBSITE_MEDIA_DOWNLOAD_PREFIX + uniqueId;
	}
	
	/**
	 * Android looks up this static CREATOR field to rebuild SongItem objects and arrays from a
	 * Parcel.
	 */
	public static final Parcelable.Creator<SongItem> CREATOR = new Parcelable.Creator<SongItem>() {
		@Override
		public SongItem createFromParcel(Parcel in) {
			return new SongItem(in);
		}

		@Override
		public SongItem[] newArray(int size) {
			return new SongItem[size];
		}
	};
}
