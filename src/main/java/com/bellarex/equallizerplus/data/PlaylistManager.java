/*
 * Persists the play queue as one Java-serialized ArrayList of SimpleSongItem in a private app
 * file, and each write replaces the whole file. The insert methods clear the file and write a
 * fresh list, while appendNewSingleSongToQueue reads the list, puts the new song at index 0 and
 * writes it back. QueueAdapter loads the list through getQueue and shows it in reverse, so index 0
 * is the last row.
 */
package com.bellarex.equallizerplus.data;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public class PlaylistManager {

	private static final String FILENAME = "PlaylistManager";

	public static void clearQueue(Context context){
		context.deleteFile(FILENAME);
	}

	/**
	 * Returns the same list on success and null when opening or writing fails.
	 */
	public static ArrayList<SimpleSongItem> addToQueue(Context context,
			ArrayList<SimpleSongItem> items) {
		try {
			FileOutputStream fos = context.openFileOutput(FILENAME,
					Context.MODE_PRIVATE);
			try {
				ObjectOutputStream os = new ObjectOutputStream(fos);
				os.writeObject(items);
				os.close();
			} finally {
				fos.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			items = null;
		} catch (IOException e) {
			e.printStackTrace();
			items = null;
		}
		return items;
	}

	/**
	 * Any failure, including a missing file, a changed class version or corrupt data, yields null
	 * rather than an exception.
	 */
	@SuppressWarnings("unchecked")
	public static ArrayList<SimpleSongItem> getQueue(Context context) {

		ArrayList<SimpleSongItem> items = null;
		try {
			FileInputStream fis = context.openFileInput(FILENAME);
			try {
				ObjectInputStream is = new ObjectInputStream(fis);
				items = (ArrayList<SimpleSongItem>) is.readObject();
				is.close();
			} finally {
				fis.close();
			}
		} catch (Exception e) {
			items = null;
		}
		return items;
	}

	public static ArrayList<SimpleSongItem> insertNewSingleSongToQueue(
			Context context, SimpleSongItem item) {
		clearQueue(context);
		ArrayList<SimpleSongItem> items = new ArrayList<SimpleSongItem>();
		items.add(item);
		return addToQueue(context, items);
	}

	public static ArrayList<SimpleSongItem> insertNewSongListToQueue(
			Context context, ArrayList<SimpleSongItem> items) {
		clearQueue(context);
		return addToQueue(context, items);
	}

	/**
	 * Returns the updated list even when the write fails, since the result of addToQueue is not
	 * checked.
	 */
	public static ArrayList<SimpleSongItem> appendNewSingleSongToQueue(
			Context context, SimpleSongItem item) {
		ArrayList<SimpleSongItem> items = getQueue(context);
		if (items == null) {
			items = new ArrayList<SimpleSongItem>();
			items.add(item);
		} else {
			items.add(0, item);
		}
		addToQueue(context, items);

		return items;
	}
}
