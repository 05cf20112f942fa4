package com.mivibex.langsong.download;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import app.config.AppContext;
import com.liulishuo.filedownloader.notification.BaseNotificationItem;
import com.liulishuo.filedownloader.util.FileDownloadHelper;

import com.mivibex.langsong.LocalBookActivity;
import com.mivibex.langsong.R;

public class DownloadNotification extends BaseNotificationItem {
    NotificationCompat.Builder builder;
    PendingIntent contentIntent;

    public DownloadNotification(int id, String ticker, String title) {
        super(id, ticker, title);
        Intent intent = Intent.makeMainActivity(new ComponentName(AppContext.context, LocalBookActivity.class));
        this.contentIntent = PendingIntent.getActivity(AppContext.context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        this.builder = new NotificationCompat.Builder(FileDownloadHelper.getAppContext());
        this.builder.setDefaults(4);
        this.builder.setOngoing(true);
        this.builder.setPriority(-2);
        this.builder.setContentTitle(getTitle());
        this.builder.setContentText((CharSequence) title);
        this.builder.setContentIntent(this.contentIntent);
        this.builder.setSmallIcon(R.mipmap.ic_launcher);
    }

    @Override
    public void show(boolean isTickerText, int status, boolean removing) {
        String status_text;
        switch (status) {
            case -4:
                status_text = AppContext.context.getString(R.string.error);
                break;
            case -3:
                status_text = AppContext.context.getString(R.string.download_completed);
                break;
            case -2:
            case -1:
                status_text = AppContext.context.getString(R.string.paused);
                break;
            case 1:
                status_text = AppContext.context.getString(R.string.pending);
                break;
            case 3:
                status_text = AppContext.context.getString(R.string.downloading);
                break;
            case 5:
                status_text = AppContext.context.getString(R.string.retry);
                break;
            case 6:
                status_text = AppContext.context.getString(R.string.download_started);
                break;
            default:
                status_text = "";
                break;
        }
        int progress = 0;
        if (getTotal() > 0) {
            progress = Math.round(((float) getSofar()) / ((float) getTotal()) * 100.0f);
        }
        this.builder.setContentTitle(getTitle());
        this.builder.setContentText((CharSequence) (status_text + " " + progress + "%"));
        if (isTickerText) {
            this.builder.setTicker(String.format(AppContext.context.getString(R.string.download_ticker), new Object[]{getTitle(), status_text}));
        }
        this.builder.setProgress(getTotal(), getSofar(), !removing);
        getManager().notify(getId(), this.builder.build());
    }
}
