/*
 * Plays one audio file at a time as a started service and reports to whoever sent the latest
 * command. Each command reaches onStart as an intent with an action, a song item and a
 * ResultReceiver; the receiver is replaced on every command, and replies go to it with code
 * _SERVICE_RESULT and a result constant in the bundle. While playing, a main-thread Handler
 * reposts sendUpdatesToUI every second to push position and duration, and an ongoing notification
 * is shown. Pause, stop, completion, errors and destruction cancel the tick or the notification.
 */
package com.bellarex.equallizerplus;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.ResultReceiver;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.bellarex.equallizerplus.data.SimpleSongItem;

import java.io.IOException;

public class PlayerService extends Service implements MediaPlayer.OnErrorListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener {
    private static final String TAG = PlayerService.class.getSimpleName();

    public static final String EXTRA_ACTION = "PlayerService.action";
    public static final String EXTRA_SONGITEM = "PlayerService.SongItem";
    public static final String EXTRA_PLAY_RESULT = "PlayerService.result";
    public static final String EXTRA_PLAY_PROGRESS_RESULT = "PlayerService.result.progress";
    public static final String EXTRA_PLAY_DURATION = "PlayerService.result.duration";
    public static final String EXTRA_RECEIVER = "PlayerService.receiver";

    public static final int ACTION_PLAY = 0;
    public static final int ACTION_PAUSE = 1;
    public static final int ACTION_UPDATE_RECEIVER = 2;
    public static final int ACTION_STOP = 3;

    public static final int RESULT_PLAY = 0;
    public static final int RESULT_ERROR = 1;
    public static final int RESULT_STOP = 2;
    public static final int RESULT_PLAY_PROGRESS = 3;
    public static final int RESULT_UPDATE_RECEIVER = 4;
    public static final int RESULT_COMPLETE = 5;
    public static final int RESULT_PAUSE = 6;

    public static final int _SERVICE_RESULT = 1985;
    public static final int _NOTIFICATION_ID = 1337;

    /**
     * The song currently loaded; its _savePath is compared with the next PLAY request to decide
     * whether the player must be rebuilt.
     */
    private SimpleSongItem mItem;
    private ResultReceiver receiver;
    private MediaPlayer mPlayer;
    private boolean mIsPlaying = false;
    private int length = 0;
    private NotificationManager notifManager;
    private android.app.Notification noti;
    private boolean hasCreated = false;

    public PlayerService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        // This first player has no listeners; a PLAY with a different path replaces it with one
        // that has them.
        mPlayer = new MediaPlayer();
        notifManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Override
    public void onDestroy() {
        // The tick is removed before the player is released so run() cannot read a released
        // player.
        handler.removeCallbacks(sendUpdatesToUI);
        mPlayer.release();
        super.onDestroy();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        // A null intent carries no receiver to reply to, so it is ignored.
        if (intent == null)
            return;
        // Clearing the tick here leaves at most one chain running; only a successful PLAY posts it
        // again.
        handler.removeCallbacks(sendUpdatesToUI);
        // Replaced on every command, so later progress and completion messages go to the sender of
        // the latest command.
        receiver = intent.getParcelableExtra(EXTRA_RECEIVER);
        String oldPath = "";
        // A missing action is treated as PAUSE.
        int action = intent.getIntExtra(EXTRA_ACTION, ACTION_PAUSE);
        if (mItem != null) {
            // Captured before mItem is overwritten below, so PLAY can tell a new song from a
            // resume.
            oldPath = mItem._savePath;
        }
        Bundle result_bundle = new Bundle();
        // Added before the branches reassign mItem, so the reply's song item is the one held
        // before this command.
        result_bundle.putParcelable(EXTRA_SONGITEM, mItem);
        int result = 0;


        // PAUSE keeps the player prepared and stores the item sent with it, so a later PLAY with
        // the same path skips reloading and resumes from the paused position; it replies with
        // RESULT_STOP.
        if (action == ACTION_PAUSE) {
            mItem = intent.getParcelableExtra(EXTRA_SONGITEM);
            handler.removeCallbacks(sendUpdatesToUI);

            result = RESULT_STOP;
            result_bundle.putInt(EXTRA_PLAY_RESULT, result);
            if (mPlayer != null) {
                mPlayer.pause();
                mIsPlaying = false;

            } else {
                Log.e(TAG,
                        "Cannot understand why mPlayer=NULL when call ACTION_PAUSE");
            }
            Log.d(TAG, "PlayerService: onHandleIntent() -> ACTION_PAUSE: "
                    + mItem);
            removeNotification();
        } else if (action == ACTION_STOP) {

            // STOP forgets the item, so the next PLAY reloads its file even for the same song.
            mItem = null;
            handler.removeCallbacks(sendUpdatesToUI);
            result = RESULT_STOP;
            result_bundle.putInt(EXTRA_PLAY_RESULT, result);
            if (mPlayer != null) {
                mPlayer.pause();
                mIsPlaying = false;
            } else {
                Log.e(TAG,
                        "Cannot understand why mPlayer=NULL when call ACTION_STOP");
            }
            Log.d(TAG, "PlayerService: onHandleIntent() -> ACTION_STOP: "
                    + mItem);
            removeNotification();
        } else if (action == ACTION_UPDATE_RECEIVER) {
            Log.d(TAG, "PlayerService: onHandleIntent() -> ACTION_UPDATE_RECEIVER");
            // Only replies through the new receiver; the tick cleared above is not posted again in
            // this branch.
            result = RESULT_UPDATE_RECEIVER;
            result_bundle.putInt(EXTRA_PLAY_RESULT, result);
        } else if (action == ACTION_PLAY) {
            mItem = intent.getParcelableExtra(EXTRA_SONGITEM);
            Log.d(TAG, "PlayerService: onHandleIntent() -> ACTION_PLAY: "
                    + mItem);

            boolean hasError = false;
            // Check sdcard first
            if (!isSDCardPresent()) {
                hasError = true;
            } else {
                // Check new song
                if (!oldPath.equals(mItem._savePath)) {
                    if (mPlayer != null) {
                        Log.d(TAG, "Player exists. Now stop and recreate it.");
                        mPlayer.stop();
                        mPlayer.release();
                        mPlayer = null;
                    }
                    mPlayer = new MediaPlayer();
                    mPlayer.setOnCompletionListener(this);
                    mPlayer.setOnErrorListener(this);
                    mPlayer.setOnPreparedListener(this);
                    mPlayer.setOnSeekCompleteListener(this);

                    String path = mItem._savePath;
                    Log.d(TAG, "Play new song: " + path);
                    try {
                        mPlayer.setDataSource(path);
                        // prepare() is synchronous, so the file is ready to start once it returns;
                        // any of the four exceptions below marks the request as failed.
                        mPlayer.prepare();
                    } catch (IllegalArgumentException e) {
                        hasError = true;
                        e.printStackTrace();
                    } catch (SecurityException e) {
                        hasError = true;
                        e.printStackTrace();
                    } catch (IllegalStateException e) {
                        hasError = true;
                        e.printStackTrace();
                    } catch (IOException e) {
                        hasError = true;
                        e.printStackTrace();
                    }
                }
            }

            if (!hasError) {
                // For the same path this resumes the paused player; for a new path it starts the
                // player prepared above.
                mPlayer.start();


                // Read back from the player rather than assumed true.
                mIsPlaying = mPlayer.isPlaying();

                result = RESULT_PLAY;
                result_bundle.putInt(EXTRA_PLAY_RESULT, result);

                // The first progress report comes one second after playback starts.
                handler.postDelayed(sendUpdatesToUI, 1000); // 1 second

                // Show notification

                showNotification(mItem);
            } else {

                removeNotification();

                // Forgetting the item makes a later PLAY of the same song load it again.
                mItem = null;
                mIsPlaying = false;
                // The reply carries RESULT_ERROR and no tick is posted.
                result = RESULT_ERROR;

                result_bundle.putInt(EXTRA_PLAY_RESULT, result);
            }
        }

        // Every handled action sends exactly one reply, errors and UPDATE_RECEIVER included.
        receiver.send(_SERVICE_RESULT, result_bundle);
    }


    private void showNotification(SimpleSongItem item) {
        Log.d(TAG, "Show notification for song @name=" + item._shortName);

        // Tapping opens DownloadListview; SINGLE_TOP reuses it when it is already on top of its
        // task.
        Intent resultIntent = new Intent(this, DownloadListview.class);
        resultIntent
                .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // FLAG_CANCEL_CURRENT replaces any earlier pending intent with the same request code, here
        // the notification ID.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, _NOTIFICATION_ID, resultIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        Bitmap b = BitmapFactory.decodeResource(getResources(),
                R.drawable.ic_launcher);
        // the intent that is started when the notification is clicked
        NotificationCompat.Builder notification = new NotificationCompat.Builder(
                this).setOngoing(true).setContentIntent(pendingIntent)
                .setTicker(item._shortName).setLargeIcon(b)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(item._shortName);

        // The same ID each time, so a new song updates the one notification instead of adding
        // another.
        notifManager.notify(_NOTIFICATION_ID, notification.build());
    }

    private void removeNotification() {
        Log.d(TAG, "Remove notification");
        notifManager.cancel(_NOTIFICATION_ID);
    }

    private final Handler handler = new Handler();
    private Runnable sendUpdatesToUI = new Runnable() {

        @Override
        public void run() {
            // Both values are in milliseconds.
            long curPos = mPlayer.getCurrentPosition();
            long totalLength = mPlayer.getDuration();
            Bundle result_bundle = new Bundle();
            result_bundle.putParcelable(PlayerService.EXTRA_SONGITEM, mItem);
            result_bundle.putInt(PlayerService.EXTRA_PLAY_RESULT,
                    PlayerService.RESULT_PLAY_PROGRESS);
            result_bundle.putLong(PlayerService.EXTRA_PLAY_PROGRESS_RESULT,
                    curPos);
            result_bundle.putLong(PlayerService.EXTRA_PLAY_DURATION, totalLength);

            receiver.send(PlayerService._SERVICE_RESULT, result_bundle);

            // Reposts itself, so it keeps reporting every second until removeCallbacks cancels it.
            handler.postDelayed(this, 1000);

        }
    };

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.d(TAG, "onError @what=" + what + " @extra=" + extra);
        removeNotification();
        // Returning false makes MediaPlayer call onCompletion next, which stops the tick and sends
        // RESULT_COMPLETE.
        return false;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        Log.d(TAG, "onCompletion");
        // mItem is kept, so a later PLAY of the same path calls start() on this player, which then
        // plays from the beginning.
        handler.removeCallbacks(sendUpdatesToUI);
        removeNotification();
        // post event to activity
        Bundle result_bundle = new Bundle();
        result_bundle.putParcelable(PlayerService.EXTRA_SONGITEM, mItem);
        result_bundle.putInt(PlayerService.EXTRA_PLAY_RESULT,
                PlayerService.RESULT_COMPLETE);
        receiver.send(PlayerService._SERVICE_RESULT, result_bundle);

    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        Log.d(TAG, "onSeekComplete");

        // Any completed seek hides the playing notification.
        removeNotification();

    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        Log.d(TAG, "onPrepared");
        Log.d(TAG, "Start sendUpdatesToUI in next 1 second");
        // PLAY may have posted the tick already, so only one chain runs.
        handler.removeCallbacks(sendUpdatesToUI);
        handler.postDelayed(sendUpdatesToUI, 1000); // 1 second

        // Show notification
        showNotification(mItem);
    }

    /**
     * Only MEDIA_MOUNTED counts; a read-only or absent card returns false.
     */
    public static boolean isSDCardPresent() {
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }
}
