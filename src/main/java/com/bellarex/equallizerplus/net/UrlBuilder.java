/*
 * Holds URL templates and builds search, album art, lyrics and autocomplete URLs from user
 * keywords or song names. Keywords are normalized by splitting on spaces, dropping words in
 * BLACK_LIST and rejoining the rest with "-" or "+". The result is put into a template with
 * String.format, without URL encoding. Templates wrapped in site() can be rebased onto another
 * host through a system property.
 */
package com.bellarex.equallizerplus.net;

import android.text.TextUtils;

import java.util.Locale;

public class UrlBuilder {

	public static final String WEBSITE_AJAX = "http://www.goear.com/search/";
	public static final String WEBSITE_AJAX_PAGER = "http://www.goear.com/search/paginar.php?q=%s";
	public static final String WEBSITE_AJAX_SEARCH = "http://www.goear.com/search/%s/%d";

	/**
	 * site() runs during static initialization, so "site.base" is read once, when the class first
	 * loads, and later changes have no effect.
	 */
	public static final String WEBSITE_AJAX_SEARCH1 = site("http://vmusice.net/%s/");
	public static final String WEBSITE_MEDIA_PREFIX = "http://www.goear.com/listen/";
	public static final String WEBSITE_MEDIA_DOWNLOAD_PREFIX = "http://www.goear.com/action/sound/get/";
	public static final String QUERY_ALBUM_ART_URL_FULL = "https://itunes.apple.com/search?term=jack+johnson&media=podcast";
	public static final String QUERY_LYRICS_SITE = site("http://www.lyricsmode.com");

	public static final String QUERY_AUTOCOMPLETE_PATTERN = site("http://www.mp3olimpz.com/music/hint?query=%s");
	
	public static final String QUERY_URL_PARAM = site("https://itunes.apple.com/search?term=%s&media=music&limit=1");
	public static final String QUERY_LYRICS_URL_PATTERN = site("http://www.lyricsmode.com/search.php?search=%s");

	/**
	 * With the system property "site.base" set to a base URL such as http://127.0.0.1:8080, the
	 * site's scheme and host are replaced by it and the path and query are kept. Unset, the URL
	 * stays as written.
	 */
	public static String site(String url) {
		String base = System.getProperty("site.base");
		return base == null ? url : url.replaceFirst("^https?://[^/]+", base);
	}

	// words dropped from search keywords
	private static final String[] BLACK_LIST = { "Ft.", "-", "by", "ft", "$", "&", "_", ".", "*", " ", "(live)", "(main)", "feat", "feat.", "[live]", "(feat" , "(feat." , "(ft."};
	// invalid character
	private static final String[] SONGNAME_INVALID_TEXT = { ".", "mp3", "(iTunes)" };

	public static String preprocessSearchKeyword(String keyword) {
		// Null or empty keywords give null; any other keyword is returned unchanged.
		if (TextUtils.isEmpty(keyword)) {
			return null;
		}

		return keyword;
	}

	public static String buildPagerQuery(String oriKeyword) {
		String strKeyword = preprocessSearchKeyword(oriKeyword);
		return buildPagerQueryRaw(strKeyword);
	}

	public static String buildPagerQueryRaw(String keyword) {
		// A null keyword gives an empty q parameter.
		return String.format(WEBSITE_AJAX_PAGER, keyword == null ? "" : keyword);
	}

	/**
	 * Example: "Some Song" gives the WEBSITE_AJAX_SEARCH1 URL with path "/mp3/Some-Song/".
	 */
	public static String buildSearchQuery(String oriKeyword, int page) {
		String strKeyword = preprocessSearchKeyword(oriKeyword);
		return buildSearchQueryRaw(strKeyword);
	}

	public static String buildSearchQueryRaw(String keyword) {

		String strKeyword = convertStringAndRemoveInvalidCharacter(keyword);

		strKeyword = "mp3/" + strKeyword;
		return String.format(Locale.US, WEBSITE_AJAX_SEARCH1, strKeyword);
	}


	public static String buildAlbumArtQuery(String fullSongName) {
		String params = convertStringAndRemoveInvalidCharacter(fullSongName);

		return String.format(QUERY_URL_PARAM, params);
	}


	public static String buildLyricsQuery(String fullSongName) {
		String params = convertStringAndRemoveInvalidCharacter(fullSongName);

		String query = String.format(QUERY_LYRICS_URL_PATTERN, params);
		// Replaces any space left in the formatted URL with "+".
		query = query.replaceAll(" ", "+");
		return query;
	}
	/**
	 * Splits on single spaces and drops each word that equals a BLACK_LIST entry, ignoring case.
	 * Kept words are trimmed and joined with "-". Example: "Song ft Singer": "Song" gives "Song-",
	 * "ft" is dropped, and "Singer" is last, so the result is "Song-Singer". A separator is added
	 * for every kept word that is not at the last index, so "Song Singer ft" gives "Song-Singer-".
	 */
	private static String convertStringAndRemoveInvalidCharacter(String text) {

		if (TextUtils.isEmpty(text)) {
			return "";
		}

		String result = "";
		String[] arrText = text.split(" ");
		String word = null;
		for(int i=0;i<arrText.length;i++) {
			word = arrText[i];

			boolean isSimilar = false;
			for(int j=0; j<BLACK_LIST.length; j++) {
				String strBlackListTxt = BLACK_LIST[j];
				// Only whole words match, so "Feat.Singer" is kept while "feat." is dropped.
				isSimilar = word.equalsIgnoreCase(strBlackListTxt);
				if(isSimilar) {
					break;
				}
			}

			if(!isSimilar) {
				if(i < arrText.length - 1) {
					result += word.trim() + "-";
				} else {
					result += word.trim();
				}
			}
		}

		return result;
	}

	
	/**
	 * Works like convertStringAndRemoveInvalidCharacter but joins kept words with "+".
	 */
	private static String convertStringAndRemoveInvalidCharacterforAuto(String text) {

		if (TextUtils.isEmpty(text)) {
			return "";
		}

		String result = "";
		String[] arrText = text.split(" ");
		String word = null;
		for(int i=0;i<arrText.length;i++) {
			word = arrText[i];

			boolean isSimilar = false;
			for(int j=0; j<BLACK_LIST.length; j++) {
				String strBlackListTxt = BLACK_LIST[j];
				isSimilar = word.equalsIgnoreCase(strBlackListTxt);
				if(isSimilar) {
					break;
				}
			}

			if(!isSimilar) {
				if(i < arrText.length - 1) {
					result += word.trim() + "+";
				} else {
					result += word.trim();
				}
			}
		}
		return result;
	}
	
	public static String removeInvalidCharacterFromSongName(String text) {
		// Null or empty input gives an empty string.
		if (TextUtils.isEmpty(text)) {
			return "";
		}

		String result = text;
		// Only a trailing lowercase ".mp3" is removed. Example: "Track.mp3" gives "Track", while
		// "Track.MP3" is unchanged.
		if (result.endsWith(".mp3")) {
			result = result.substring(0, result.length() - 4);
		}

		return result;
	}

	public static String buildAutoCompleteQuery(String keyword) {		
		// Autocomplete keywords are joined with "-", the same as search keywords.
		String strKeyword = convertStringAndRemoveInvalidCharacter(keyword);
		return String.format(QUERY_AUTOCOMPLETE_PATTERN, strKeyword);
	}


}
