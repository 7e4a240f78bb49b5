/*
 * Hands a file download to the system DownloadManager and shows its progress in a modal dialog.
 * enqueueDownload builds a request for the public Downloads folder and passes the returned id to
 * trackProgress. trackProgress starts a background thread that queries the download's row again
 * and again and posts percentage updates to the UI thread. The downloading flag is shared between
 * that thread and showCompletionToast: the worker clears it on success, which both ends the loop
 * and lets the toast appear.
 */
package com.mp3.freemusic.downloader.e;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import com.mp3.freemusic.downloader.R;

/**
 * Tracks one download at a time; each download sets the shared downloading flag again.
 */
public class DownloadHelper {
    private Activity activity;
    /**
     * Starts true and is set true again by trackProgress; only the poll thread sets it false.
     */
    private boolean downloading = true;

    public DownloadHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Runs on the UI thread through runOnUiThread; the toast appears only after the worker has
     * seen a successful status.
     */
    private void showCompletionToast() {
        if (!downloading) {
            Toast.makeText(activity, activity.getString(R.string.download_success), Toast.LENGTH_SHORT).show();
        }
    }

    public void enqueueDownload(String url, String filename) {
        // Allows mobile and Wi-Fi networks, roaming included; the system notification stays
        // visible after the download completes.
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url))
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename)
                .setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI)
                .setAllowedOverRoaming(true)
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setTitle(activity.getString(R.string.download_success))
                .setDescription(filename);

        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // enqueue returns an id at once, and the transfer itself runs in the system service.
        long downloadId = manager.enqueue(request);

        trackProgress(manager, downloadId);
    }

    public void trackProgress(DownloadManager manager, long downloadId) {
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setTitle("Download Music, Please Wait");
        // Not cancelable, so the dialog stays until the poll loop dismisses it.
        dialog.setCancelable(false);
        dialog.setProgress(0);
        downloading = true;

        new Thread(new Runnable() {
            @SuppressLint("Range")
            @Override
            public void run() {
                // Loops with no pause between queries; a successful status ends it, and so does a
                // failed or removed download, without the success toast.
                while (downloading) {
                    DownloadManager.Query query = new DownloadManager.Query();
                    query.setFilterById(downloadId);
                    Cursor cursor = manager.query(query);
                    // An empty cursor means the id no longer matches a download, for example after
                    // it was removed, and is handled like a failure: the dialog closes and no
                    // toast is shown.
                    if (!cursor.moveToFirst() || cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_FAILED) {
                        cursor.close();
                        dialog.dismiss();
                        break;
                    }
                    int progress = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                    int total = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));

                    // On success the flag clears, but this pass still posts the final progress
                    // before the loop condition ends it.
                    if (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL) {
                        downloading = false;
                        dialog.dismiss();
                    }

                    // Multiplying by 100L makes the product a long before the division, so large
                    // byte counts don't overflow int; e.g. 2,500,000 of 5,000,000 bytes gives 50.
                    int downloadProgress = (int) ((progress * 100L) / total);

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.setProgress(downloadProgress);

                            showCompletionToast();
                        }
                    });
                    cursor.close();
                }
            }
        }).start();
        // The dialog is created and shown here, so trackProgress has to be called on the UI
        // thread.
        dialog.show();
    }
}
