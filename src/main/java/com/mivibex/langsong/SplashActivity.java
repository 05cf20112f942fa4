/*
 * Shows the launch screen while the app's data is prepared, then hands over to LocalBookActivity.
 * onCreate starts a rotating-ring animation and, on first run, a consent dialog; accepting it or
 * any later launch leads to a permission request, whose callbacks call startApp. startApp sets up
 * downloads, analytics, push and the device id. If books are already loaded it leaves at once;
 * otherwise it runs loadDataTask on a background thread. That thread copies bundled assets when
 * needed, loads the book list and reports progress to listeners that post text updates through the
 * main-thread handler. The flags started, copyingData and loadFinished, together with startTime,
 * are shared between these steps so that the next screen opens exactly once and no earlier than
 * minDisplayMillis after startApp.
 */
package com.mivibex.langsong;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.config.AppContext;
import app.config.DeviceInfo;
import app.config.FileUtils;
import app.store.CacheManager;
import app.config.ScreenUtils;
import app.download.core.DownloadManager;

import com.alibaba.sdk.android.man.MANService;
import com.alibaba.sdk.android.man.MANServiceProvider;
import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.mivibex.langsong.data.DataStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.weyye.hipermission.HiPermission;
import me.weyye.hipermission.PermissionCallback;
import me.weyye.hipermission.PermissionItem;

import org.json.JSONArray;

public class SplashActivity extends AppCompatActivity {
    /**
     * The handler is created during field initialisation, which happens on the main thread, so
     * every runnable posted to it can safely touch views.
     */
    Handler handler = new Handler();

    TextView loadingText;
    /**
     * This flag makes startApp run its body at most once, even though both permission callbacks
     * call it.
     */
    boolean started = false;
    boolean loadFinished = false;
    boolean reloadAllData = false;
    /**
     * Set while bundled assets are being copied, so the load-progress percentage does not
     * overwrite the copy-progress message.
     */
    boolean copyingData = false;
    long startTime;
    /**
     * Incremented once per copy-progress callback. It drives the first-run percentage shown by
     * copyProgressListener.
     */
    long copiedFileCount;

    /**
     * The minimum time the splash stays visible, in milliseconds, measured from startApp's
     * startTime.
     */
    private static int minDisplayMillis = 3000;

    /**
     * This runs on a plain background thread, because it does file copying and parsing. It touches
     * the UI only through the listeners, which post to the handler.
     */
    Runnable loadDataTask = new Runnable() {
        @Override
        public void run() {
            try {
                try {
                    DataStore.initPaths(SplashActivity.this);
                    // Loading is skipped when the book list already has entries. In that case the
                    // finally block still reports 100% so the splash moves on.
                    if (LocalBookActivity.bookList.size() == 0) {
                        LocalBookActivity.storagePath = getExternalFilesDir(
                                ".lfk4sif90"
                        ).getAbsolutePath();
                        LocalBookActivity.bookRootDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator +
                                "Android/files/.lfk4sif90" + File.separator + ".t5d1qwre914";
                        LocalBookActivity.downloadRootDir = LocalBookActivity.storagePath + File.separator + ".t5d1qwre914";

                        final File downloadRootFile = new File(LocalBookActivity.downloadRootDir);
                        // The flag is set by the reload prompt in startApp. It is cleared before
                        // the delete, so a later run of this task keeps the existing files.
                        if (reloadAllData) {
                            Log.i("SplashActivity", "reloadAllData, deleteFiles");
                            reloadAllData = false;
                            FileUtils.deleteRecursively(downloadRootFile);
                        }

                        // A missing download directory is treated as a first run: copyingData
                        // switches the splash text to copy progress. The bundled books are copied
                        // only when bookRootDir is also absent.
                        if (!downloadRootFile.exists()) {
                            copyingData = true;
                            downloadRootFile.mkdirs();
                            downloadRootFile.delete();
                            if (!new File(LocalBookActivity.bookRootDir).exists()) {
                                FileUtils.copyAssetsWithProgress(SplashActivity.this, "books", LocalBookActivity.downloadRootDir, copyProgressListener);
                            }
                        }
                        // Paid books and notification config are loaded before loadAllBooks, so
                        // they are already in place by the time loadAllBooks reports 100%.
                        DataStore.loadPaidBooks();
                        loadNotificationConfig();
                        LocalBookActivity.loadAllBooks(loadProgressListener);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } finally {
                // Any exception above is printed and swallowed. This block then forces a 100%
                // report, unless one was already made, so the splash always proceeds to the next
                // screen.
                if (!loadFinished) {
                    loadProgressListener.onProgress(100f);
                }
            }
        }
    };

    /**
     * Called by the asset copy once per progress event, on the copying thread. Only the count of
     * calls is used; the progress argument is ignored.
     */
    FileUtils.ProgressListener copyProgressListener = new FileUtils.ProgressListener() {
        @Override
        public void onProgress(int progress) {
            copiedFileCount += 1;
            if (copiedFileCount < 54) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Integer division gives the percentage, for example 27 calls give 27
                            // * 100 / 54 = 50. Once the count reaches 54, no more updates are
                            // posted.
                            int value = (int) (copiedFileCount * 100 / 54);
                            loadingText.setText(getString(R.string.first_run_message) + value + "%");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    };

    /**
     * Called on the loader thread. Reaching 100 marks loading as finished and may block that
     * thread until the minimum display time has passed.
     */
    LocalBookActivity.ProgressCallback loadProgressListener = new LocalBookActivity.ProgressCallback() {
        @Override
        public void onProgress(final float progress) {
            try {
                if (progress >= 100) {
                    loadFinished = true;
                    long diff = System.currentTimeMillis() - startTime;
                    // Example: if loading ends 1200 ms after startApp, the thread sleeps 3000 -
                    // 1200 = 1800 ms before the final post.
                    if (diff < minDisplayMillis) {
                        Thread.sleep(minDisplayMillis - diff);
                    }
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // While assets are copying, the copy listener owns the text, so load
                            // percentages are not shown.
                            if (!copyingData) {
                                loadingText.setText((int) progress + "%");
                            }
                            if (progress >= 100) {
                                // The final post opens the book list and finishes the splash, so
                                // back from the next screen does not return here.
                                Intent intent = new Intent(SplashActivity.this, LocalBookActivity.class);
                                startActivity(intent);

                                SplashActivity.this.finish();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * The phone-state and storage permissions are requested through HiPermission with a fade
     * animation. The app starts whether or not they are granted.
     */
    private void requestPermissions() {
        final List<PermissionItem> permissionItems = new ArrayList<PermissionItem>(5);
        permissionItems.add(new PermissionItem(Manifest.permission.READ_PHONE_STATE, getString(R.string.permission_phone), R.drawable.permission_ic_phone));
        permissionItems.add(new PermissionItem(Manifest.permission.WRITE_EXTERNAL_STORAGE, getString(R.string.permission_storage), R.drawable.permission_ic_storage));
        HiPermission builder = HiPermission.create(this);
        builder.animStyle(R.style.PermissionAnimFade);
        builder.permissions(permissionItems);
        // Both onClose and onFinish call startApp, and startApp's started flag turns any later call
        // into a no-op. onDeny and onGuarantee do nothing.
        builder.checkMutiPermission(new PermissionCallback() {
            @Override
            public void onClose() {
                startApp();
            }

            @Override
            public void onDeny(String permission, int position) {}

            @Override
            public void onGuarantee(String permission, int position) {}

            @Override
            public void onFinish() {
                startApp();
            }
        });
    }

    /**
     * Copies bundled pictures when their directory is missing, then parses the bundled
     * notification list into bannerData. Any failure leaves bannerData as it was and is only
     * printed.
     */
    private void loadNotificationConfig() {
        try {
            if (!new File(MyApp.picturesDir).exists()) {
                FileUtils.copyAssets(this, "pictures", MyApp.picturesDir);
            }
            String content = FileUtils.readAsset("config/notification_list.json");
            LocalBookActivity.bannerData = new JSONArray(content);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs once per activity instance. startTime is taken here, so the minimum display time counts
     * from this point and not from onCreate.
     */
    void startApp() {
        if (started) return;
        startTime = System.currentTimeMillis();
        started = true;
        DownloadManager.init(getApplicationContext());
        // If the manifest metadata cannot be read, the channel falls back to this default.
        String channel = "VENDOR";
        try {
            channel = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).
                    metaData.getString("ALIYUN_MAN_CHANNEL");
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // The analytics channel is set before init, so events are reported under the channel read
        // above.
        MANService manService = MANServiceProvider.getService();

        manService.getMANAnalytics().setChannel(channel);
        manService.getMANAnalytics().init(MyApp.instance, getApplicationContext(), "YOUR_MAN_APP_KEY", getAnalyticsSecret());

        PushServiceFactory.init(MyApp.instance);
        CloudPushService pushService = PushServiceFactory.getCloudPushService();
        pushService.register(this, null);

        // deviceId is the ANDROID_ID string followed directly by Build.SERIAL.
        DeviceInfo.deviceId = Settings.Secure.getString(
                AppContext.context.getContentResolver(), Settings.Secure.ANDROID_ID) + Build.SERIAL;
        CacheManager.setup();

        // Books already in memory mean the data is loaded, so the splash is skipped without
        // another load.
        if (LocalBookActivity.bookList.size() > 0) {
            Intent intent = new Intent(this, LocalBookActivity.class);
            startActivity(intent);
            finish();
        } else {
            loadingText = findViewById(R.id.text_loading);
            try {
                // Count launches within 5 seconds of each other; on the third, offer to reload all data
                long now = System.currentTimeMillis();
                // The value is stored as "<millis>,<count>". A missing value starts a new count at
                // 1.
                String prefValue = AppContext.preferences.getString("PREF_KEY_SPLASH_START_TIME", null);
                SharedPreferences.Editor edit;
                if (prefValue == null) {
                    edit = AppContext.preferences.edit().putString("PREF_KEY_SPLASH_START_TIME", Long.toString(now) + ",1");
                } else {
                    String[] parts = prefValue.split(",");
                    long prevTime = Long.parseLong(parts[0]);
                    int prevCount = Integer.parseInt(parts[1]);
                    // Each launch stores its own time, so the 5-second window is measured between
                    // consecutive launches. For example, launches at 0 s, 3 s and 6 s give counts
                    // 1, 2 and 3.
                    if ((now - prevTime) > 5000) {
                        edit = AppContext.preferences.edit().putString("PREF_KEY_SPLASH_START_TIME", Long.toString(now) + ",1");
                    } else {
                        // On the third quick launch the count is not saved; the user is asked
                        // instead, and loading waits for the dialog.
                        if (++prevCount >= 3) {
                            final AlertDialog.Builder dialog = new AlertDialog.Builder(SplashActivity.this);
                            dialog.setMessage(R.string.should_reload_all_data);
                            dialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Only "yes" resets the stored count and sets the flag that
                                    // makes loadDataTask delete the downloaded data before
                                    // reloading.
                                    reloadAllData = true;
                                    AppContext.preferences.edit().putString("PREF_KEY_SPLASH_START_TIME", Long.toString(now) + ",1").apply();
                                    dialog.cancel();
                                }
                            });
                            dialog.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });
                            // Both buttons call cancel, so this listener starts loading whichever
                            // answer is chosen.
                            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    new Thread(loadDataTask).start();
                                }
                            });
                            dialog.create().show();
                            // The return skips the load thread started below, so loading starts
                            // only once, from the dialog's cancel listener.
                            return;
                        }
                        edit = AppContext.preferences.edit().putString("PREF_KEY_SPLASH_START_TIME", Long.toString(now) + "," + prevCount);
                    }
                }
                edit.apply();
            } catch (Exception e) {
                e.printStackTrace();
            }

            //begin load book list
            new Thread(loadDataTask).start();
        }
    }

    // Analytics secret = lowercase hex MD5 of the package name's UTF-8 bytes.
    protected String getAnalyticsSecret() {
        return app.config.DesUtils.md5(getPackageName().getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_splash);

        // A failure to read the channel metadata or add the margin is printed and skipped, so the
        // animation and startup below still run.
        try {
            AppContext.addNavigationBarMargin((ImageView) findViewById(R.id.image_shoufa));

            String channel = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA)
                    .metaData.getString("ALIYUN_MAN_CHANNEL");
            if (channel.equalsIgnoreCase("360MARKET")) {
            } else if (channel.equalsIgnoreCase("BAIDU")) {
            } else if (channel.equalsIgnoreCase("WANDOUJIA")) {
            } else if (channel.equalsIgnoreCase("QQSTORE")) {
            } else if (channel.equalsIgnoreCase("HUAWEI")) {
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        View viewRing = findViewById(R.id.image_icon_ring);
        ObjectAnimator rotateNow = ObjectAnimator.ofFloat(viewRing, "Rotation", 0f, 360f);
        rotateNow.setDuration(10000);
        // The first half eases in along a cosine and the second half is linear. At 0 it returns 0,
        // at 0.25 about 0.146, and at 0.5 it returns 0.5, which joins the linear half without a
        // jump.
        rotateNow.setInterpolator(new TimeInterpolator() {
            @Override
            public float getInterpolation(final float value) {
                if (value < 0.5) {
                    return (float) (Math.cos(Math.PI * (value + 1)) / 2) + 0.5f;
                } else {
                    return value;
                }
            }
        });
        ObjectAnimator rotateForever = ObjectAnimator.ofFloat(viewRing, "Rotation", 0f, 360f);
        rotateForever.setRepeatCount(ObjectAnimator.INFINITE);
        rotateForever.setDuration(10000);
        rotateForever.setInterpolator(new LinearInterpolator());
        AnimatorSet set = new AnimatorSet();
        // The eased turn plays once, then the linear turn repeats without end, so the ring speeds
        // up and then spins steadily.
        set.play(rotateNow).before(rotateForever);
        set.start();

        // A stored time of 0, the default when the key is absent, marks a first run. The key is
        // written only when the consent dialog is accepted.
        MyApp.firstRunTime = AppContext.preferences.getLong("com.mivibex.langsong.MyApp.PREF_KEY_FIRST_RUN_TIME2", 0);
        if (MyApp.firstRunTime == 0) {
            MyApp.firstRun = true;
        }

        // On first run the consent dialog must be accepted before permissions are requested and
        // startApp can run.
        if (MyApp.firstRun) {
            final TextView message = new TextView(this);
            SpannableString guideText = new SpannableString(getString(R.string.personal_info_guide_detail));
            ClickableSpan agreement = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Intent intent = new Intent(SplashActivity.this, WebActivity.class);
                    intent.putExtra("com.mivibex.langsong.WebActivity.EXTRA_URL", "http://vendor.example/policies/agreement/index.html");
                    startActivity(intent);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                }
            };
            ClickableSpan privacy = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Intent intent = new Intent(SplashActivity.this, WebActivity.class);
                    intent.putExtra("com.mivibex.langsong.WebActivity.EXTRA_URL", "http://vendor.example/policies/privacy/index.html");
                    startActivity(intent);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                }
            };
            // The clickable spans cover fixed character ranges 99–105 and 106–112 of the guide
            // string resource. They stay correct only while the wording keeps the two link texts
            // at those positions.
            guideText.setSpan(agreement, 99, 105, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            guideText.setSpan(privacy, 106, 112, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            int margin = (int) ScreenUtils.dpToPx(24);
            message.setPadding(margin, margin, margin, margin);
            message.setText(guideText);
            message.setMovementMethod(LinkMovementMethod.getInstance());
            message.setHighlightColor(Color.TRANSPARENT);

            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle(R.string.personal_info_guide_title);
            dialog.setView(message);
            // Accepting saves the current time, so later launches skip this dialog, and then
            // starts the permission request.
            dialog.setPositiveButton(R.string.accept_protocol, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AppContext.preferences.edit().putLong("com.mivibex.langsong.MyApp.PREF_KEY_FIRST_RUN_TIME2", System.currentTimeMillis()).apply();
                    requestPermissions();
                }
            });
            // Rejecting closes the app without saving anything, so the dialog is shown again on
            // the next launch.
            dialog.setNeutralButton(R.string.reject, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            // Back is consumed here and finishes the activity, because a non-cancelable dialog
            // would otherwise ignore it.
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        dialog.dismiss();
                        finish();
                        return true;
                    }
                    return false;
                }

            });
            // This prevents an outside touch from dismissing the dialog without a choice, which
            // would leave the splash stuck with nothing started.
            dialog.setCancelable(false);
            dialog.show();
        } else {
            // Returning users go straight to the permission request, which leads to startApp.
            requestPermissions();
        }
    }
}
