/*
 * Turns fetched HTML, JSON and remote pages into data the app uses: lists of SongItem with
 * next-page information, an album art URL, a lyrics URL and text, and autocomplete suggestions.
 * Both song list parsers return a pair whose first value is the next-page link (URL and page
 * number) or null and whose second value is the parsed items. Exceptions are caught inside each
 * method, so a failure partway through yields whatever was built so far, or null. parseLyricsList
 * and parseLyricsDetail do blocking network fetches with Jsoup.
 */
package com.bellarex.equallizerplus.net;

import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.bellarex.equallizerplus.data.SongItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ParsingUtils {

	/**
	 * Returns null only for empty html. The item list holds every track read before any exception.
	 */
	public static Pair<Pair<String, Integer>, ArrayList<SongItem>> parseSongList(String html) {

		if (TextUtils.isEmpty(html)) {
			return null;
		}

		ArrayList<SongItem> items = new ArrayList<SongItem>();
		Pair<String, Integer> nextPage = null;
		try {
			Document doc = Jsoup.parse(html);
			Element eSearchResults = doc.getElementById("content-box");
			Elements eSongs = null;
			// Without a "content-box" element, the whole document is searched for "x-track"
			// entries, and below for the next-page link, instead.
			if (eSearchResults == null) {
				Elements searchContent = doc.getAllElements();
				for (Element e : searchContent) {
					// Logs the class name of every element in the document at debug level.
					Log.d("Parser", e.className());
				}
				eSongs = doc.getElementsByClass("x-track");
			} else {
				eSongs = eSearchResults.getElementsByClass("x-track");
			}

			if (eSongs != null) {
				for (Element eSong : eSongs) {
					SongItem item = new SongItem();

					Elements eSinger = null;
					Elements eTime = null;
					String eName = "";
					// Song Info
					if (eSong != null) {
						// The first div inside a track holds the title span and the em element
						// with the duration.
						Element eFileInfo = eSong.select("div").first();
						if (eFileInfo != null) {

							Elements eFullInfo = eFileInfo.select("span[class=title]");

							eSinger = eFullInfo.select("strong");
							eTime = eFileInfo.select("em");

							// The song name follows the en dash separating it from the artist
							String nameArtist = eFullInfo.html(); 
							// The name starts two characters after the en dash, skipping the dash
							// and the space after it. For example "<strong>Singer</strong> – Song"
							// gives "Song". Without a dash the title's text is the name.
							int i = nameArtist.indexOf("\u2013");
							eName = i < 0 ? eFullInfo.text() : nameArtist.substring(i+2);
						}

						//parse link
						Elements mp3link = eSong.select("a[class=download]");
						// Elements.attr gives the href of the first matching anchor, or an empty
						// string when there is none.
						String url = mp3link.attr("href"); 
						item._downloadDirectLink = url;
						// The same href fills both the direct link and the page URL.
						item._downloadPage = url;
						item._name = eName;
						// A track without a div has no singer or time.
						item._singer = eSinger == null ? "" : eSinger.html();
						item._duration = eTime == null ? "" : eTime.html();
						// Example: name "Song" and singer "Singer" give "Song Singer".
						item._shortName = item._name + " " + item._singer;
						items.add(item);
					}
				}
				// The next-page anchor is looked up in the same scope the tracks came from.
				Element eMore = (eSearchResults == null ? doc : eSearchResults).getElementById("moretrend");
				if (eMore != null) {
					String urlNext = eMore.attr("href");
					String pageNext = eMore.attr("page");
					int iPage = -1;
					try {
						// A missing or non-numeric page attribute throws here; iPage stays -1, and
						// a pair is still built with that value.
						iPage = Integer.valueOf(pageNext);
					} catch (Exception e) {
						Log.e("Parser", "Cannot parse " + pageNext + " to Integer"); 
					}

					Log.d("Parser", "FirstPage: Parse data of next page: " + pageNext + " => " + iPage);
					nextPage = new Pair<String, Integer>(urlNext, iPage);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		Log.d("Parser", "parseSongList() has " + items.size() + " items");
		return new Pair<Pair<String, Integer>, ArrayList<SongItem>>(nextPage, items);
	}

	/**
	 * Expects a JSON object whose "html" string holds track markup and whose optional "next" gives
	 * the next page number. A missing "html" key throws and is caught, giving an empty list and a
	 * null next page.
	 */
	public static Pair<Pair<String, Integer>, ArrayList<SongItem>> parseSongListLoadMore(String html) {
		if (TextUtils.isEmpty(html)) {
			return null;
		}
		ArrayList<SongItem> items = new ArrayList<SongItem>();
		Pair<String, Integer> nextPage = null;

		try {
			JSONObject json = new JSONObject(html);
			String htmlData = json.getString("html");

			Document doc = Jsoup.parse(htmlData);
			Elements eSongs = doc.getElementsByClass("mp3Play");
			if (eSongs != null) {
				for (Element eSong : eSongs) {
					SongItem item = new SongItem();
					// Song Info

					Element eFileInfo = eSong.getElementsByClass("fileinfo").first();
					if (eFileInfo != null) {
						String strFullInfo = eFileInfo.html();
						// Two parts take the first as the duration and three take the second; any
						// other count leaves it empty. Example: "3:45<br />128 kbps" gives "3:45".
						String[] infos = strFullInfo.split("<br />");
						if(infos !=null) {
							if(infos.length == 2){
								item._duration = infos[0].trim();
							} else if(infos.length == 3) {
								item._duration = infos[1].trim();
							}
						}
					}

					Element eLinkTitle = eSong.getElementsByClass("mp3Title").first();

					Element eLink = eSong.getElementsByClass("links").first();
					// Tracks without a "links" element are skipped, even when a duration was
					// found.
					if (eLink != null) {
						// The selector compares the whole class attribute to "play green file", so
						// the classes must appear in exactly that order.
						Elements mp3link = eLink.select("a[class=play green file]");
						String url = mp3link.attr("href");
						// A missing title element gives an empty name; otherwise a trailing ".mp3"
						// is removed.
						String title = UrlBuilder.removeInvalidCharacterFromSongName(eLinkTitle == null ? "" : eLinkTitle.text());

						item._downloadDirectLink = url;
						item._downloadPage = url;
						item._name = title;
						item._shortName = title;
						items.add(item);
					}
				}

				if (json.has("next")) {
					String pageNext = json.getString("next");
					int iPage = -1;
					try {
						iPage = Integer.valueOf(pageNext);
					} catch (Exception e) {
						Log.e("Parser", "Cannot parse " + pageNext + " to Integer");
					}

					Log.d("Parser", "LoadMore: Parse data of next page: " + pageNext + " => " + iPage);
					// Only the page number is known here, so the URL part of the pair is null.
					nextPage = new Pair<String, Integer>(null, iPage);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		Log.d("ParsingUtils", "parseSongList() has " + items.size() + " items");
		return new Pair<Pair<String, Integer>, ArrayList<SongItem>>(nextPage, items);
	}

	/**
	 * Reads only the first entry of "results". Returns null for a null object, an empty array, a
	 * parse error, or an entry with neither artwork key.
	 */
	public static String parseToGetAlbumArt(final JSONObject object) {
		if (object == null) {
			return null;
		}

		String strAlbumArt = null;
		try {
			JSONArray results = object.getJSONArray("results");
			if (results.length() < 1) {
				return null;
			}

			JSONObject firstAlbumArt = results.getJSONObject(0);
			if (firstAlbumArt.has("artworkUrl600")) {
				strAlbumArt = firstAlbumArt.getString("artworkUrl600");
			} else if (firstAlbumArt.has("artworkUrl100")) {
				strAlbumArt = firstAlbumArt.getString("artworkUrl100");
				// Example: ".../100x100bb.jpg" becomes ".../600x600bb.jpg". Any other 100-size URL
				// gives an empty string rather than null.
				if (strAlbumArt.contains("100x100")) {
					strAlbumArt = strAlbumArt.replace("100x100", "600x600");
					Log.d("ParsingUtils", "Replace " + strAlbumArt + " by 600x600 image");
				} else {
					strAlbumArt = "";
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return strAlbumArt;
	}

	/**
	 * Performs a blocking network fetch. Takes the href of the second anchor inside the
	 * "songs_list" table and prepends QUERY_LYRICS_SITE to it. Gives null when there is no such link.
	 */
	public static String parseLyricsList(String query) {
		if (TextUtils.isEmpty(query)) {
			return null;
		}

		String lyricsUrl = null;

		try {
			Connection con = Jsoup.connect(query);
			Document doc = con.get();
			Elements eLinks = doc.select("table[class=songs_list]");
			if (eLinks != null) {
				if (!eLinks.isEmpty()) {
					// With fewer than two anchors, get(1) throws; the catch leaves lyricsUrl null,
					// so the method returns null.
					lyricsUrl = eLinks.select("a").get(1).attr("href");
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		// The href is joined directly onto the site base, so it has to start with a path.
		return lyricsUrl == null ? null : UrlBuilder.QUERY_LYRICS_SITE + lyricsUrl;
	}

	/**
	 * Blocking fetch of a lyrics page. Returns the trimmed inner HTML of the paragraph with id
	 * lyrics_text, an empty string when no such paragraph exists, and null for empty input or any
	 * failure.
	 */
	public static String parseLyricsDetail(String lyricsUrl) {
		if (TextUtils.isEmpty(lyricsUrl)) {
			return null;
		}

		String lyrics = null;
		try {

			Connection con = Jsoup.connect(lyricsUrl);
			Document doc = con.get();
			Elements eLyrics = doc.select("p[id=lyrics_text]");

			lyrics = eLyrics.html(); 
			lyrics = lyrics.trim();

		} catch (Exception e) {
		}
		return lyrics;
	}

	/**
	 * Returns the text of every anchor, in document order. Empty input or a parse error gives
	 * null; markup without anchors gives an empty list.
	 */
	public static List<String> parseAutoCompleteContent(String autoCompleteContent) {
		if (TextUtils.isEmpty(autoCompleteContent)) {
			return null;
		}

		List<String> list = null;
		try {

			list= new ArrayList<String>();
			
			Document doc = Jsoup.parse(autoCompleteContent);
			Elements eLinks = doc.select("a");
			for(Element eLink : eLinks) {
				list.add(eLink.text());
			}
			
		} catch (Exception e) {
			list = null;
		}
		return list;
	}

}
