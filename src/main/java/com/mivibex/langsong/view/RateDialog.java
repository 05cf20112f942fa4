/*
 * Decides when to ask the user for a store rating and shows a dialog with rate and feedback
 * buttons. shouldPromptRate keeps its schedule in shared preferences under one key, as "<RFC 2445
 * time>,<interval days>". When a prompt is due, it writes the next schedule before the dialog
 * appears. The rate button opens the store page and stretches the interval to 300 days.
 */
package com.mivibex.langsong.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.format.Time;

import androidx.appcompat.app.AlertDialog;

import app.config.TimeConstants;
import app.config.AppContext;

import com.mivibex.langsong.MyApp;
import com.mivibex.langsong.R;
import com.mivibex.langsong.WebActivity;

public class RateDialog {

    final static String PREF_KEY_LAST_RATE_INFO = "com.mivibex.langsong.RateDialog.PREF_KEY_LAST_RATE_INFO";
    /**
     * Overwritten by the stored interval on every check and by the rate button, so the 7 applies
     * only before anything is stored.
     */
    static int rateIntervalDays = 7;

    public static void showRateDialog(final Context context) {
        // The next schedule is already saved by now, so dismissing the dialog still postpones the
        // next prompt.
        if (!shouldPromptRate()) {
            return;
        }

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setMessage(R.string.rate_and_share);
        dialogBuilder.setPositiveButton(R.string.rate, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                try {
                    // If no app handles the market scheme, the exception is printed and the
                    // schedule is not changed.
                    Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(goToMarket);

                    Time time = new Time();
                    time.setToNow();
                    // Stores "now,300", so the next check adds 300 days to the moment of the tap.
                    rateIntervalDays = 300;
                    AppContext.preferences.edit().putString(PREF_KEY_LAST_RATE_INFO, time.format2445()+","+rateIntervalDays).apply();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        dialogBuilder.setNeutralButton(R.string.feedback, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // Opens the help page inside WebActivity; it does not touch the rating schedule.
                Intent intent = new Intent(context, WebActivity.class);
                intent.putExtra("com.mivibex.langsong.WebActivity.EXTRA_URL", "https://help.example/v1/help/index.html");
                context.startActivity(intent);
            }
        });
        // There is no negative button; back or a tap outside just closes the dialog.
        dialogBuilder.create().show();
    }

    private static boolean shouldPromptRate() {
        try {
            // only considered while less than three days have passed since the last run
            if (System.currentTimeMillis()-MyApp.lastRunTime >= TimeConstants.dayMillis*3L) {
                return false;
            }
            Time now = new Time();
            now.setToNow();
            Time next = new Time();
            // Without stored info, the count starts at MyApp.firstRunTime using the default 7 days.
            next.set(MyApp.firstRunTime);
            final String rateInfo = AppContext.preferences.getString(PREF_KEY_LAST_RATE_INFO, null);
            if (rateInfo != null) {
                final String[] tokens = rateInfo.split(",");
                // A stored time replaces firstRunTime as the base the interval is added to.
                next.parse(tokens[0]);
                rateIntervalDays = Integer.parseInt(tokens[1]);
            }
            // normalize carries day overflow into month and year, e.g. January 28 plus 7 days
            // becomes February 4.
            next.monthDay += rateIntervalDays;
            next.normalize(true);
            if (now.after(next)) {
                Time nextTime = new Time(now);
                // Stores now + (30 - interval) with the same interval, so the next due date is now
                // + 30 days: with 7 it stores now+23 and adds 7 back; with 300 it stores now-270
                // and adds 300.
                nextTime.monthDay += 30-rateIntervalDays;
                nextTime.normalize(true);
                AppContext.preferences.edit().putString(PREF_KEY_LAST_RATE_INFO, nextTime.format2445()+","+rateIntervalDays).apply();
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any parse or preference error also ends here, so no prompt is shown.
        return false;
    }
}
