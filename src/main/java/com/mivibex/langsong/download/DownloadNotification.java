/*
 * Shows and refreshes an Android notification for one FileDownloader task. The constructor
 * configures a single NotificationCompat builder once: ongoing, minimum priority, launcher icon,
 * and a tap that opens LocalBookActivity. Every show() call then rewrites that same builder's
 * title, status label, percentage and progress bar. It posts the result under the item's id, so
 * each update replaces the previous notification instead of adding another.
 */
package com.mivibex.langsong.download;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import app.config.AppContext;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.liulishuo.filedownloader.notification.BaseNotificationItem;
import com.liulishuo.filedownloader.util.FileDownloadHelper;

import com.mivibex.langsong.LocalBookActivity;
import com.mivibex.langsong.R;

public class DownloadNotification extends BaseNotificationItem {
    /**
     * Kept for the item's whole lifetime and changed in place by each show() call rather than
     * rebuilt.
     */
    NotificationCompat.Builder builder;
    PendingIntent contentIntent;

    public DownloadNotification(int id, String ticker, String title) {
        super(id, ticker, title);
        Intent intent = Intent.makeMainActivity(new ComponentName(AppContext.context, LocalBookActivity.class));
        // Request code 0 with FLAG_UPDATE_CURRENT makes every item resolve to the same
        // PendingIntent, which is refreshed rather than duplicated.
        this.contentIntent = PendingIntent.getActivity(AppContext.context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        this.builder = new NotificationCompat.Builder(FileDownloadHelper.getAppContext());
        this.builder.setDefaults(NotificationCompat.DEFAULT_LIGHTS);
        this.builder.setOngoing(true);
        this.builder.setPriority(NotificationCompat.PRIORITY_MIN);
        this.builder.setContentTitle(getTitle());
        // This text only lasts until the first show() call, which replaces it with the status
        // label and percentage.
        this.builder.setContentText(title);
        this.builder.setContentIntent(this.contentIntent);
        this.builder.setSmallIcon(R.mipmap.ic_launcher);
    }

    @Override
    public void show(boolean isTickerText, int status, boolean removing) {
        String statusText;
        // Maps the FileDownloadStatus value to a localized label; any status not listed gets an
        // empty label, so only the percentage is shown.
        switch (status) {
            case FileDownloadStatus.warn:
                statusText = AppContext.context.getString(R.string.error);
                break;
            case FileDownloadStatus.completed:
                statusText = AppContext.context.getString(R.string.download_completed);
                break;
            case FileDownloadStatus.paused:
            case FileDownloadStatus.error:
                statusText = AppContext.context.getString(R.string.paused);
                break;
            case FileDownloadStatus.pending:
                statusText = AppContext.context.getString(R.string.pending);
                break;
            case FileDownloadStatus.progress:
                statusText = AppContext.context.getString(R.string.downloading);
                break;
            case FileDownloadStatus.retry:
                statusText = AppContext.context.getString(R.string.retry);
                break;
            case FileDownloadStatus.started:
                statusText = AppContext.context.getString(R.string.download_started);
                break;
            default:
                statusText = "";
                break;
        }
        int progress = 0;
        // The total check avoids dividing by zero while the size is unknown, which leaves 0%.
        // Example: 512 of 2048 bytes gives round(0.25 * 100) = 25.
        if (getTotal() > 0) {
            progress = Math.round(((float) getSofar()) / ((float) getTotal()) * 100.0f);
        }
        this.builder.setContentTitle(getTitle());
        this.builder.setContentText(statusText + " " + progress + "%");
        if (isTickerText) {
            this.builder.setTicker(String.format(AppContext.context.getString(R.string.download_ticker), getTitle(), statusText));
        }
        // Passes the raw byte counts as max and current; the bar is indeterminate unless removing
        // is true.
        this.builder.setProgress(getTotal(), getSofar(), !removing);
        // Reusing getId() makes the system replace this task's earlier notification.
        getManager().notify(getId(), this.builder.build());
    }
}
