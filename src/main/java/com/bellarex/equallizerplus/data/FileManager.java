/*
 * Keeps song files and their bookkeeping on the device. The download folder setting lives in the
 * default SharedPreferences and falls back to DameMP3 under external storage, and debug lines are
 * appended to a text file in that folder. A private app file lists downloaded songs, one
 * name@@path line each as SimpleSongItem.toString writes it: addDownloadSong appends a line,
 * getDownloadSongs reads the lines and prunes those whose file is gone, and deleteSongItem removes
 * a line together with its song file.
 */
package com.bellarex.equallizerplus.data;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

public class FileManager {
	public static final String APP_FOLDER = "DameMP3";

	public static final String SONG_EXTENSION = ".mp3";

	/**
	 * Preference key holding the chosen download folder; buildDownloadSongDir reads it and
	 * saveDownloadSongDir writes it.
	 */
	private static final String KEY_DOWNLOAD_DIR = "download_dir";

	/**
	 * Private app file (openFileInput/openFileOutput), one line per downloaded song; blank lines
	 * are tolerated on read.
	 */
	private static final String DOWNLOAD_SONGS_DB = "download_song.txt";

	// Separate name and Path column
	public static final String DOWNLOAD_SONGS_DB_SPLIT_TAG = "@@";

	public static String buildDownloadSongDir(Context context) {
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(context);
		File defDownloadDir = new File(Environment.getExternalStorageDirectory(), "DameMP3/");
		if (!defDownloadDir.exists()) {
			defDownloadDir.mkdir();
		}

		String saveDownloadDir = pref.getString(KEY_DOWNLOAD_DIR,
				defDownloadDir.getAbsolutePath());
		File f = new File(saveDownloadDir);
		// A saved folder that was removed or is a plain file falls back to the default; the stale
		// preference is left as is, so this check repeats on each call.
		if (!f.exists() || !f.isDirectory()) {
			saveDownloadDir = defDownloadDir.getAbsolutePath();
		}
		Log.d("File", "buildDownloadSongDir @dir=" + saveDownloadDir
				+ "   vs @defaultDir=" + defDownloadDir.getAbsolutePath());
		return saveDownloadDir;
	}

	public static void saveDownloadSongDir(Context context, String newDir) {
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(context);
		// commit writes synchronously, so the next buildDownloadSongDir call already sees the new
		// folder.
		pref.edit().putString(FileManager.KEY_DOWNLOAD_DIR, newDir).commit();

		Log.d("File", "saveDownloadSongDir @dir=" + newDir);
	}

	/**
	 * Ignores the saved preference: the folder is always DameMP3 under external storage, and the
	 * file is the unique id plus .mp3, e.g. an id abc gives DameMP3/abc.mp3.
	 */
	public static File buildDownloadSongPath(SongItem item) {
		String fileName = item._uniqueId + SONG_EXTENSION;

		File savePath = new File(Environment.getExternalStorageDirectory(), "DameMP3/");
		if (!savePath.exists()) {
			savePath.mkdirs();
			
			// The .nomedia marker keeps the media scanner out of the folder; it is made only when
			// the folder is first created, and a failure is ignored.
			try {
				File noMedia = new File(savePath, ".nomedia");
				noMedia.createNewFile();
			} catch (Exception e) {
			}
		}
		return new File(savePath, fileName);
	}

	/**
	 * A null item gets the current time in milliseconds, e.g. 1000 gives 1000.mp3; otherwise each
	 * run of whitespace in the short name becomes one underscore, so "My  Song" gives My_Song.mp3.
	 */
	public static String buildSongName(SongItem item) {
		return item == null ? System.currentTimeMillis()
				+ FileManager.SONG_EXTENSION : (item._shortName
				.replaceAll("\\s+", "_") + FileManager.SONG_EXTENSION);
	}

	// === LOG FILE====
	private static final String LOG_FILE = "musicamp3_log1.txt";

	public static void writeDebugLog(String log) {
		writeLog(APP_FOLDER, LOG_FILE, log);
	}

	private static void writeLog(String parentDirName, String logFileName,
			String log) {
		Log.d("LOG", log);
		if (!parentDirName.endsWith("/")) {
			parentDirName += "/";
		}
		File parent = new File(getSdCardPath(), parentDirName);
		if (!parent.exists()) {
			parent.mkdirs();
		}

		// If the folder still can't be made, the message reaches only logcat.
		if (!parent.exists() || !parent.isDirectory()) {
			return;
		}

		File logFile = new File(parent, logFileName);
		if (!logFile.exists()) {
			try {
				logFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		writeLog(logFile, log);

	}

	private static void writeLog(File file, String log) {
		try {
			// BufferedWriter for performance, true to set append to file flag
			BufferedWriter buf = new BufferedWriter(new FileWriter(file, true));
			buf.append(log);
			buf.newLine();
			buf.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static String getSdCardPath() {
		return Environment.getExternalStorageDirectory().getPath( ) + "/";
	}
	
	// === DownLoaded Album ====
	public static ArrayList<SimpleSongItem> getDownloadSongs(Context context) {
		// Stays null if the list file can't be opened, e.g. before the first download, because the
		// exception is caught below.
		ArrayList<SimpleSongItem> items = null;
		try {
			FileInputStream fis = context.openFileInput(DOWNLOAD_SONGS_DB);
			BufferedReader in = new BufferedReader(new InputStreamReader(fis));
			items = new ArrayList<SimpleSongItem>();
			String line = null;
			int lineIndex = 0;

			String newContent = "";
			boolean hasInvalidSong = false;
			while ((line = in.readLine()) != null) {

				if (TextUtils.isEmpty(line)) {
					continue;
				}

				// split takes a regex and must give exactly two parts; a line whose name itself
				// holds @@ is skipped and not kept.
				String[] data = line.split(DOWNLOAD_SONGS_DB_SPLIT_TAG);
				if (data.length == 2) {
					String filePath = data[1];
					File file = new File(filePath);
					// The song's file was deleted outside the app, so its line is left out of the
					// pruned content.
					if (!file.exists()) {
						// File is already deleted by user
						hasInvalidSong = true;
					} else {
						newContent += line + "\n";
						SimpleSongItem item = new SimpleSongItem(lineIndex,
								data[0], data[1]);
						items.add(item);
						// Counts only kept lines, so the items get ids 0 to n-1 in file order.
						lineIndex++;
					}
				}
			}
			Log.d("FileMgr", "getDownloadSongs() has " + items.size()
					+ "\nNewContent:" + newContent);
			in.close();

			// We're here because user had deleted some files -> write new
			// "download_song.txt"
			if (hasInvalidSong && !newContent.isEmpty()) {
				File f = new File(DOWNLOAD_SONGS_DB);
				if (f.exists()) {
					f.delete();
				}
				OutputStreamWriter outputStreamWriter = new OutputStreamWriter(
						context.openFileOutput(DOWNLOAD_SONGS_DB,
								Context.MODE_PRIVATE));
				outputStreamWriter.write(newContent);
				outputStreamWriter.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return items;
	}

	/**
	 * MODE_APPEND creates the file when it is absent; the line format must match what
	 * getDownloadSongs splits.
	 */
	public static void addDownloadSong(Context context, SimpleSongItem item) {
		final String data = item.toString() + "\n";
		try {
			OutputStreamWriter outputStreamWriter = new OutputStreamWriter(
					context.openFileOutput(DOWNLOAD_SONGS_DB,
							Context.MODE_APPEND));
			outputStreamWriter.write(data);
			outputStreamWriter.close();
		} catch (IOException e) {
			Log.e("Exception", "File write failed: " + e.toString());
		}
	}

	/**
	 * Keeps every line not exactly equal to the item's toString; the list is rewritten and true
	 * returned only when a matching line's song file existed and was deleted, otherwise the file
	 * stays untouched and getDownloadSongs prunes the line later.
	 */
	public static boolean deleteSongItem(Activity context,
			SimpleSongItem removingItem) {
		boolean success = false;
		try {
			FileInputStream fis = context.openFileInput(DOWNLOAD_SONGS_DB);
			BufferedReader in = new BufferedReader(new InputStreamReader(fis));

			String line = null;
			String content = "";
			while ((line = in.readLine()) != null) {
				if (!line.equals(removingItem.toString())) {
					content += line + "\n";
				} else {
					// Remove song in download folder
					File file = new File(removingItem._savePath);
					if (file.exists()) {
						file.delete();
						success = true;
					}
				}
			}
			in.close();

			// write new download_song.txt file
			if (success) {
				File f = new File(DOWNLOAD_SONGS_DB);
				if (f.exists()) {
					f.delete();
				}
				OutputStreamWriter outputStreamWriter = new OutputStreamWriter(
						context.openFileOutput(DOWNLOAD_SONGS_DB,
								Context.MODE_PRIVATE));
				outputStreamWriter.write(content);
				outputStreamWriter.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return success;
	}
}
