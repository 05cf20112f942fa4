package com.mivibex.langsong.download;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import app.config.AppContext;
import b.d.a.j0.a_2;
import b.d.a.l0.c_2;

import com.mivibex.langsong.LocalBookActivity;
import com.mivibex.langsong.R;

public class DownloadNotification extends a_2 {
    NotificationCompat.Builder builder;
    PendingIntent contentIntent;

    public DownloadNotification(int id, String ticker, String title) {
        super(id, ticker, title);
        Intent intent = Intent.makeMainActivity(new ComponentName(AppContext.context, LocalBookActivity.class));
        this.contentIntent = PendingIntent.getActivity(AppContext.context, 0, intent, 134217728);
        this.builder = new NotificationCompat.Builder(c_2.a());
        this.builder.a(4);
        this.builder.a(true);
        this.builder.b(-2);
        this.builder.b(f());
        this.builder.a((CharSequence) title);
        this.builder.a(this.contentIntent);
        this.builder.c(R.mipmap.ic_launcher);
    }

    @Override
    public void a(boolean isTickerText, int status, boolean removing) {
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
        if (g() > 0) {
            progress = Math.round(((float) d()) / ((float) g()) * 100.0f);
        }
        this.builder.b(f());
        this.builder.a((CharSequence) (status_text + " " + progress + "%"));
        if (isTickerText) {
            this.builder.c(String.format(AppContext.context.getString(R.string.download_ticker), new Object[]{f(), status_text}));
        }
        this.builder.setProgress(g(), d(), !removing);
        c().notify(b(), this.builder.a());
    }
}
