/*
 * Drives an audio-backed book reader: a ViewPager shows the book's pages in a long repeated loop,
 * each page's lyric lines come from the local book database, and each page's audio is decrypted to
 * a temp file and played through one shared MediaPlayer. A background thread started by the
 * constructor polls the player every 100 ms and, depending on the mode, stops at the next line,
 * schedules follow-reading timers, or posts line highlights to the UI thread through handler.
 * Playback state lives in playingPage, pendingPage, savedLine, continuousPlay, followReading and
 * the cycle range. Page access is gated by freePages together with the purchase and unlocked
 * flags. Subclasses supply setupLayout, which the constructor calls after loadSegments and before
 * bindViews, and release must be called to end the poll thread and free the player.
 */
package com.mivibex.langsong.reader;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.config.AppContext;
import app.config.FileUtils;
import app.config.ToastUtils;

import com.mivibex.langsong.PaymentActivity;
import com.mivibex.langsong.R;
import com.mivibex.langsong.ReaderActivity;
import com.mivibex.langsong.data.Book;
import com.mivibex.langsong.data.LocalBookDatabase;
import com.mivibex.langsong.view.LyricParser;
import com.mivibex.langsong.view.SpannedTextScrollView;
import com.mivibex.wheelview.WheelView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * Base reader for when embedded audio exists
 */
public abstract class BaseReader implements ViewPager.OnPageChangeListener, SpannedTextScrollView.SpanListener {

    /**
     * Static, so it is shared by all instances. True means the poll thread may call
     * scheduleTimers; it is false while a pause and advance pair is pending. SegmentAdvanceTask
     * sets it back 200 ms after posting, and stopTimers sets it at once.
     */
    static boolean scheduleReady = true;
    /**
     * These keys are prefixes: the book key is appended, so each book keeps its own last page and
     * cycle range.
     */
    protected static final String PREF_KEY_LAST_IMG_INDEX = BaseReader.class.getName() + ".PREF_KEY_LAST_IMG_INDEX";
    protected static final String PREF_KEY_LAST_CYCLE_START = BaseReader.class.getName() + ".PREF_KEY_LAST_CYCLE_START";
    protected static final String PREF_KEY_LAST_CYCLE_END = BaseReader.class.getName() + ".PREF_KEY_LAST_CYCLE_END";
    ReaderActivity activity;

    ViewPager contentPager;
    //title
    TextView pageNumber;

    //book content
    LyricParser[] segments = null;
    /**
     * Cached decrypted audio per page, indexed page - 1. playSegment decrypts again when an entry
     * is null or its file no longer exists.
     */
    File[] files;
    /**
     * Holds the fragment last instantiated for each page index. PageAdapter.instantiateItem fills
     * it so unlockAll can reach live pages.
     */
    Fragment[] fragments = null;
    /**
     * A 1-based page number, restored from preferences and defaulting to 1.
     */
    int currentPage = 0;
    @SuppressWarnings("WeakerAccess")
    public Book book;
    /**
     * Pages here are 1-based and -1 means none. playingPage is the page whose audio is active.
     * pendingPage is the page paused from the music button, and savedLine lets a later press
     * resume there without seeking.
     */
    int playingPage = -1, pendingPage = -1, savedLine = 0;
    /**
     * A cycleStart of 0 or below means no repeat range. When set, the range is inclusive and
     * 1-based, and onPlaybackCompleted wraps from cycleEnd back to cycleStart.
     */
    int cycleStart, cycleEnd = -1;
    /**
     * True while the user drags the pager, so goToPage does not move the pager under the finger.
     */
    boolean scrolling = false;

    //dialogs
    AlertDialog cycleDialog = null, errorDialog = null;
    WheelView fromWheel = null, toWheel = null;
    Switch cycleSwitch = null;
    TextView fromLabel, toLabel;
    /**
     * Record which wheel the user pressed last, so that only that wheel's changes push the other
     * one to keep from at or before to.
     */
    boolean toWheelTouched = false, fromWheelTouched = false;

    //catalog
    ArrayList<String> chapterTitles;
    ListView catalogList;
    public CatalogAdapter catalogAdapter;

    RelativeLayout iconsLayout;
    ImageButton backButton, locateButton, musicButton, followButton, cycleButton;
    /**
     * Per-page text views indexed page - 1. Entries start null, and the poll thread checks for
     * that before posting.
     */
    SpannedTextScrollView[] views = null;
    LocalBookDatabase bookLib;
    /**
     * The audio position at which single-line play stops; -1 means there is no stop point. It is
     * set only when continuousPlay is off.
     */
    int nextLineStart = -1;
    /**
     * Volatile because the poll thread reads it while the UI thread replaces or releases it.
     */
    volatile MediaPlayer player;

    /**
     * locateHidden mirrors the locate button being hidden and is passed to selectNewLine.
     * continuousPlay and followReading select how pollPlayback drives playback.
     */
    boolean continuousPlay = false, followReading = false, locateHidden = true;
    String bookPath;
    /**
     * A page is playable when currentPage < freePages, so freePages is one past the last free
     * page.
     */
    int pages, freePages;

    /**
     * Set by unlockAll. Line taps, the cycle and follow reading need either a purchase or this
     * flag.
     */
    boolean unlocked = false;

    /**
     * Decrypts the whole buffer in one call using AES in ECB mode with no padding, so the output
     * is exactly as long as the input. doFinal throws IllegalBlockSizeException when the input
     * length is not a multiple of 16 bytes, and a key of an invalid length fails in init.
     */
    public static byte[] decryptAes(byte[] encrypted, byte[] keyBytes) throws InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        SecretKey secretKey = new SecretKeySpec(keyBytes, "AES");
        Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, secretKey);
        return cipher.doFinal(encrypted);
    }

    //fade icons
    ObjectAnimator iconAnimator;

    /**
     * Bound to the looper of the thread running the constructor, which also binds the views. The
     * timer and poll threads post their UI work through it.
     */
    Handler handler = new Handler();
    /**
     * Ends the poll loop, and stops bookLib from creating a database after release.
     */
    volatile boolean released = false;

    /**
     * While a page is playing, pauses the player and cancels the follow timers when a call rings
     * or is active. It restarts the player when the call state returns to idle.
     */
    PhoneStateListener phoneListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            if (playingPage > 0 && player != null) {
                try {
                    switch (state) {
                        case TelephonyManager.CALL_STATE_RINGING:
                        case TelephonyManager.CALL_STATE_OFFHOOK:
                            player.pause();
                            stopTimers();
                            break;

                        case TelephonyManager.CALL_STATE_IDLE:
                            player.start();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            super.onCallStateChanged(state, incomingNumber);
        }
    };

    /**
     * Reads the page count and chapter titles from the database and restores this book's last page
     * (default 1) and cycle range (default -1). It also computes freePages before any view exists.
     * Example: an unpurchased book with getThreads() of 3 and 10 pages gives freePages 4, so pages
     * 1 to 3 play; a purchased book gives 11, which covers all ten.
     */
    BaseReader(ReaderActivity activity, Book book) {
        this.book = book;
        this.activity = activity;
        bookPath = book.getPath();

        pages = bookLib().countBooks();
        chapterTitles = bookLib().listBooks();
        currentPage = AppContext.preferences.getInt(PREF_KEY_LAST_IMG_INDEX + book.getKey(), 1);
        cycleStart = AppContext.preferences.getInt(PREF_KEY_LAST_CYCLE_START + book.getKey(), -1);
        cycleEnd = AppContext.preferences.getInt(PREF_KEY_LAST_CYCLE_END + book.getKey(), -1);

        fragments = new Fragment[pages];
        if (book.isPurchased()) {
            freePages = pages + 1;
        } else {
            freePages = book.getThreads() + 1;
            if (freePages > pages) {
                freePages = pages;
            }
        }

        // Order matters here. loadSegments sizes files and views, setupLayout builds the subclass
        // layout, and bindViews needs both to find the controls and to attach the pager at the
        // restored page.
        loadSegments();
        setupLayout();
        bindViews();
        TelephonyManager mgr = (TelephonyManager) this.activity.getSystemService(Context.TELEPHONY_SERVICE);
        if (null != mgr) mgr.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);

        // Cleared before the poll thread starts so its loop runs. The thread lives until release
        // sets the flag.
        released = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                pollPlayback();
            }
        }).start();

    }

    /**
     * Returns the index of the first line whose [startTime, endTime) contains ms. When no line
     * contains it, for example in a gap or past the end, it returns the last line. With lines at
     * 0–1000 and 1000–2500, ms 1200 gives 1 and ms 3000 also gives 1. An empty array gives 0
     * through the clamp.
     */
    int findLine(LyricParser.LyricLine lines[], long ms) {
        int i, line = lines.length - 1;
        for (i = 0; i < lines.length; i++) {
            if (ms < lines[i].endTime && ms >= lines[i].startTime) {
                line = i;
                break;
            }
        }
        if (line < 0) line = 0;
        return line;
    }

    //Timer for advancing to the next lyric
    Timer pauseTimer = null, advanceTimer = null;

    /**
     * Cancels both timers and drops them, so scheduleTimers builds fresh ones. It also resets
     * lastLine, so the next schedule counts as the first, and reopens scheduleReady.
     */
    void stopTimers() {
        if (pauseTimer != null) {
            pauseTimer.cancel();
            pauseTimer = null;
        }
        if (advanceTimer != null) {
            advanceTimer.cancel();
            advanceTimer = null;
        }
        lastLine = -1;
        scheduleReady = true;
    }

    /**
     * Cancels any running fade first, so a delayed dim cannot fire after the target has changed,
     * then returns early when the alpha is already at the target. A dim to 0.3 waits 5 s before
     * its 500 ms fade; a return to full opacity starts at once.
     */
    void fadeIcons(float targetAlpha) {
        if (iconAnimator != null) iconAnimator.cancel();
        if (iconsLayout.getAlpha() == targetAlpha) return;
        iconAnimator = ObjectAnimator.ofFloat(iconsLayout, "Alpha", targetAlpha);
        if (targetAlpha == 0.3f) iconAnimator.setStartDelay(5000);
        iconAnimator.setDuration(500);
        iconAnimator.start();
    }

    /**
     * Runs on pauseTimer's thread at the end of a line in follow-reading mode. It posts the
     * highlight to the UI thread 50 ms later, reading currentLine at that time. It pauses the
     * player unless the line is the page's last, which lets the last line run on to completion.
     */
    class SegmentPauseTask extends TimerTask {
        int segment;

        SegmentPauseTask(int segment) {
            this.segment = segment;
        }

        @Override
        public void run() {

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    views[segment].selectLine(currentLine, true);
                }
            }, 50);


            if (player != null && currentLine < segments[segment].lines.length - 1 && playingPage > 0) {
                player.pause();
            }
        }
    }

    /**
     * Runs once the gap after a line has passed. On the UI thread it highlights the next line and
     * calls playSegment for it on the same page, which seeks there and restarts the paused player.
     */
    class SegmentAdvanceTask extends TimerTask {
        int segment;

        SegmentAdvanceTask(int segment) {
            this.segment = segment;
        }

        @Override
        public void run() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (currentLine < segments[segment].lines.length - 1) {
                        views[segment].selectNewLine(currentLine + 1, locateHidden);
                    }
                    //here we enter next segment, on the UI thread that owns the views and animators
                    playSegment(playingPage, currentLine + 1);
                }
            });

            // Reopened 200 ms after the advance is posted, which gives the seek time to take
            // effect before the poll thread may call scheduleTimers again.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scheduleReady = true;
                }
            }, 200);
        }
    }

    /**
     * lastLine is the line scheduled by the previous scheduleTimers call, or -1 before the first.
     * currentLine is the line being scheduled, and the timer tasks read it when they run.
     */
    int lastLine = -1;
    int currentLine = -1;

    /**
     * Called from the poll thread in follow-reading mode. It finds the playing line, schedules a
     * pause at that line's end, and schedules an advance one line duration after that. Example: a
     * line ending at 5000 ms with duration 1500 and position 4200 gives a pause task at 780 ms and
     * an advance task at 2300 ms.
     */
    void scheduleTimers() {
        if (player != null && playingPage > 0) {
            if (pauseTimer == null) {
                pauseTimer = new Timer();
            }
            if (advanceTimer == null) {
                advanceTimer = new Timer();
            }
            if (player.isPlaying()) {
                int ms = player.getCurrentPosition();
                currentLine = findLine(segments[playingPage - 1].lines, ms);
                if (lastLine == -1) {
                    //first time schedule
                    lastLine = currentLine;
                } else {
                    // If the position still maps to the line already scheduled, it is treated as
                    // not having moved on. The next line becomes current and the delays are
                    // measured from 200 ms before its start. The last line is left as it is.
                    if (lastLine == currentLine) {
                        if(currentLine<segments[playingPage-1].lines.length-1) {
                            Log.w("BaseReader", "!!!!!Seek Error Happen Here!!!!");
                            currentLine++;
                            ms = segments[playingPage - 1].lines[currentLine].startTime - 200;
                        }
                    }
                }
                lastLine = currentLine;
                // pauseDelay is the time left in the line. nextDelay adds the line's duration, so
                // the player stays paused that long before the advance.
                int pauseDelay = segments[playingPage - 1].lines[currentLine].endTime - ms;
                int nextDelay = pauseDelay + segments[playingPage - 1].lines[currentLine].duration;
                // A line end already passed or under 20 ms away is acted on at once.
                pauseTimer.schedule(new SegmentPauseTask(playingPage - 1), Math.max(0, pauseDelay - 20));
                advanceTimer.schedule(new SegmentAdvanceTask(playingPage - 1), Math.max(0, nextDelay));
            }

        }
    }

    View.OnClickListener locateListener;

    /**
     * extra is placed before the fixed message so the dialog names the feature that was refused.
     * OK opens payment, and cancelling restores the hidden system UI.
     */
    void showUnlockDialog(String extra) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getString(R.string.pay_to_unlock));
        String message = extra + activity.getString(R.string.pay_to_unlock_function);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                openPayment();
                dialog.cancel();
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                activity.hideSystemUi();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Plays from the tapped line only on a playable page that is purchased or unlocked. Follow
     * timers are stopped first so a pending advance does not jump away. Otherwise the unlock
     * prompt appears and the tap's highlight is cleared.
     */
    @Override
    public void onLineTapped(int lineIndex) {
        if (currentPage < freePages && (book.isPurchased() || unlocked)) {
            if (continuousPlay && followReading) {
                stopTimers();
            }
            activity.hideSystemUi();
            pendingPage = -1;
            playSegment(currentPage, lineIndex);
            locateButton.setVisibility(View.INVISIBLE);
            locateHidden = true;
            return;
        }

        showUnlockDialog(activity.getString(R.string.click_to_read));
        views[currentPage - 1].selectNewLine(-1, false);
    }

    /**
     * Shows the locate button when the selected line has scrolled out of view, and hides it again
     * when the line is back in view.
     */
    @Override
    public void onVisibilityChanged(boolean selectedHidden) {
        if (selectedHidden) {
            locateButton.setVisibility(View.VISIBLE);
            locateHidden = false;
        } else {
            locateButton.setVisibility(View.INVISIBLE);
            locateHidden = true;
        }
    }

    /**
     * Plays the 1-based page from the given line through one of three paths. The same page only
     * seeks and restarts. The page paused by the music button resumes at savedLine without a seek.
     * Any other page releases the old player and builds a new one from the decrypted file.
     * nextLineStart is set only outside continuous play, so the poll thread stops at the next
     * line. Exceptions are logged, and pendingPage is cleared on every path.
     */
    void playSegment(int page, int position) {
        try {
            LyricParser.LyricLine line = segments[page - 1].lines[position];
            if (player != null) {
                if (page == playingPage) {
                    player.seekTo(line.startTime);
                    player.start();
                    if (!continuousPlay && position < segments[page - 1].lines.length - 1) {
                        nextLineStart = segments[page - 1].lines[position + 1].startTime;
                    } else {
                        nextLineStart = -1;
                    }
                    updateControls();
                    return;
                } else if (page == pendingPage && position == savedLine) {
                    player.start();
                    if (!continuousPlay && position < segments[page - 1].lines.length - 1) {
                        nextLineStart = segments[page - 1].lines[position + 1].startTime;
                    } else {
                        nextLineStart = -1;
                    }
                    playingPage = page;
                    updateControls();
                    return;
                } else {
                    player.release();
                    player = null;
                }
            }
            // Decrypts only when no cached file exists for this page, so returning to a page
            // reuses its temp file.
            if (files[page - 1] == null || !files[page - 1].exists()) {
                files[page - 1] = decryptSegmentFile(page - 1);
            }
            player = MediaPlayer.create(activity, Uri.fromFile(files[page - 1]));
            // A partial wake lock keeps the audio going while the screen is off.
            player.setWakeMode(activity, PowerManager.PARTIAL_WAKE_LOCK);
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    onPlaybackCompleted();
                }
            });
            player.seekTo(line.startTime);
            if (!continuousPlay && position < segments[page - 1].lines.length - 1) {
                nextLineStart = segments[page - 1].lines[position + 1].startTime;
            } else {
                nextLineStart = -1;
            }
            player.start();
            playingPage = page;
            views[playingPage - 1].selectNewLine(position, true);
            updateControls();
            //check volume
            AudioManager amanager = (AudioManager) activity.getSystemService(Activity.AUDIO_SERVICE);
            // Warns when the music stream is below 20% of its maximum; for example, 2 of 15 gives
            // about 0.13.
            float max = amanager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            float value = amanager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (value / max < 0.2) {
                ToastUtils.showShort(R.string.volume_low);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            pendingPage = -1;
        }
    }

    /**
     * When the cycle switch is off, grays out and disables both wheels and their labels. When it
     * is on, it restores the accent color and full opacity.
     */
    void setWheelsEnabled(boolean enabled) {
        int normalColor = activity.getResources().getColor(R.color.colorAccent);
        int disableColor = activity.getResources().getColor(R.color.gray);
        fromLabel.setBackgroundColor(enabled ? normalColor : disableColor);
        toLabel.setBackgroundColor(enabled ? normalColor : disableColor);
        fromWheel.setCenterLineColor(enabled ? normalColor : disableColor);
        toWheel.setCenterLineColor(enabled ? normalColor : disableColor);
        fromWheel.setEnabled(enabled);
        toWheel.setEnabled(enabled);
        fromWheel.setAlpha(enabled ? 1.0f : 0.5f);
        toWheel.setAlpha(enabled ? 1.0f : 0.5f);
    }

    /**
     * Reports pages * 200 items so the pager can be swiped round in a loop. Each item position
     * maps to page position % pages + 1.
     */
    class PageAdapter extends FragmentStatePagerAdapter {

        PageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return createFragment(position);
        }

        @Override
        public int getCount() {
            //the pages are repeated 200 times
            return pages * 200;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // With 10 pages, items 3, 13 and 1003 all hold page 4. The fragment instantiated last
            // for a page replaces the earlier entry.
            int index = position % pages;
            fragments[index] = (Fragment) super.instantiateItem(container, position);
            return fragments[index];
        }
    }

    /**
     * Turns the adapter position into the 1-based page number the fragment is built for.
     */
    Fragment createFragment(int position) {
        return ReaderPageFragment.newInstance(position % pages + 1);
    }

    /**
     * When nothing plays, shows the play icon at full opacity and hides the follow and locate
     * buttons. While a page plays, it shows the stop icon and the follow button, and the icons dim
     * after the delay in fadeIcons.
     */
    void updateControls() {
        float opacity;
        if (playingPage < 0) {
            musicButton.setImageResource(R.drawable.music);
            opacity = 1.0f;
            followButton.setVisibility(View.INVISIBLE);
            locateButton.setVisibility(View.INVISIBLE);
        } else {
            musicButton.setImageResource(R.drawable.music_stop);
            opacity = 0.3f;
            followButton.setVisibility(View.VISIBLE);
        }
        fadeIcons(opacity);
    }

    /**
     * Runs on its own thread until released is set. Every 100 ms it checks the player and takes
     * one of the three actions below. Exceptions are logged on each pass so the loop keeps
     * running.
     */
    void pollPlayback() {
        while (!released) {
            try {
                Thread.sleep(100);
                // One read of the field, so a player the UI thread swaps meanwhile is not mixed in.
                final MediaPlayer polled = player;
                if (null != polled && playingPage > 0 && polled.isPlaying()) {
                    //poll the playing position
                    final int position = polled.getCurrentPosition();
                    // Single-line mode: once the position reaches the next line's start, it pauses
                    // and then treats this like a finished track on the UI thread. nextLineStart
                    // is cleared first so the stop happens only once.
                    if (nextLineStart > 0 && position >= nextLineStart) {
                        nextLineStart = -1;
                        polled.pause();
                        //switch to UI thread
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                onPlaybackCompleted();
                            }
                        });
                        continue;
                    }
                    // Follow reading in continuous play. The flag is cleared before scheduling, so
                    // only one pair of timer tasks can be pending at a time.
                    if (continuousPlay && followReading) {
                        if (scheduleReady) {
                            scheduleReady = false;
                            scheduleTimers();
                        }
                    } else {
                        // Plain play: highlights the current line on the UI thread and stores it
                        // in savedLine, which the music button uses to resume.
                        final int pageIndex = playingPage - 1;
                        if (null != views[pageIndex]) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        if (playingPage > 0) {
                                            savedLine = findLine(segments[pageIndex].lines, player.getCurrentPosition());
                                            views[pageIndex].selectNewLine(savedLine, locateHidden);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    void startCycle(int page) {
        cycleButton.setImageResource(R.drawable.cycle);
        continuousPlay = true;
        //forced to continuous
        if (playingPage < cycleStart || playingPage > cycleEnd) {
            goToPage(page);
            playSegment(page, 0);
            musicButton.setImageResource(R.drawable.music_stop);
        }

    }

    abstract void setupLayout();

    /**
     * Moves the pager to the 1-based page inside the current block of the repeated loop, so it
     * does not sweep across blocks. Example: with 10 pages, current item 1047 and page 6, the
     * target is 1040 + 5 = 1045. The move is skipped while the user drags or when already on that
     * page, but timers and savedLine are reset either way.
     */
    void goToPage(int page) {
        stopTimers();
        if (!scrolling && currentPage != page) {
            currentPage = page;
            int pageInc = contentPager.getCurrentItem();
            pageInc -= pageInc % pages;
            contentPager.setCurrentItem(pageInc + page - 1);
        }
        savedLine = 0;
    }

    /**
     * Called when a scroll state changes. Will be called with
     * {@link ViewPager#SCROLL_STATE_IDLE}, {@link ViewPager#SCROLL_STATE_DRAGGING} or
     * {@link ViewPager#SCROLL_STATE_SETTLING}.
     *
     * @param state The new scroll state.
     */
    @Override
    public void onPageScrollStateChanged(int state) {
        if (state == ViewPager.SCROLL_STATE_DRAGGING) {
            scrolling = true;
        } else if (state == ViewPager.SCROLL_STATE_IDLE) {
            scrolling = false;
        }
    }

    /**
     * This method will be invoked when the current page is scrolled, either as part
     * of a programmatically initiated smooth scroll or a user initiated touch scroll.
     *
     * @param position             Position index of the first page currently being displayed.
     *                             Page position+1 will be visible if positionOffset is nonzero.
     * @param positionOffset       Value from [0, 1) indicating the offset from the page at position.
     * @param positionOffsetPixels Value in pixels indicating the offset from position.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        //ignore this event
    }

    /**
     * This method will be invoked when a new page becomes selected. Animation is not
     * necessarily complete.
     *
     * @param position Position index of the new selected page.
     */
    @Override
    public void onPageSelected(int position) {
        // Maps the item back to a 1-based page; with 10 pages, item 1003 is page 4. Any resume
        // point from the music button is forgotten.
        currentPage = position % pages + 1;
        pendingPage = -1;
        // In continuous play, a newly shown free page starts from its first line and a locked page
        // stops playback. Without continuous play, any playback stops when the page changes.
        if (continuousPlay) {
            if (followReading) {
                stopTimers();
            }
            if (currentPage < freePages) {
                //if another page is playing, start this page from the first line
                if (playingPage > 0 && playingPage != currentPage) {
                    views[playingPage - 1].selectNewLine(-1, false);
                    playSegment(currentPage, 0);
                }
            } else {
                stopPlayback();
            }
        } else {
            if (playingPage > 0) {
                stopPlayback();
            }
        }

        locateButton.setVisibility(View.INVISIBLE);
        updateControls();
        pageNumber.setText("" + currentPage);
        // The page is saved per book so that the constructor can reopen it.
        SharedPreferences.Editor writer = AppContext.preferences.edit();
        writer.putInt(PREF_KEY_LAST_IMG_INDEX + book.getKey(), currentPage);
        writer.apply();
        // Leaving the cycle range turns the cycle off and saves that. cycleEnd is kept, but a
        // cycleStart of -1 disables the cycle everywhere.
        if (cycleStart > 0 && (currentPage < cycleStart || currentPage > cycleEnd)) {
            //deactivate cycle
            cycleButton.setImageResource(R.drawable.cycle_stop);
            cycleStart = -1;
            AppContext.preferences.edit().putInt(PREF_KEY_LAST_CYCLE_START + book.getKey(), cycleStart).apply();
            ToastUtils.showShort(R.string.cycle_disabled);
        }
    }

    /**
     * Finds the controls, wires their listeners and then attaches the pager. The help mask's click
     * hides it and, for an unpurchased book, reveals the pay layout. This runs after setupLayout,
     * so the layout must already hold these ids.
     */
    void bindViews() {
        //enable menu events
        activity.findViewById(R.id.help_mask).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.setVisibility(View.GONE);
                if (!book.isPurchased())
                    activity.findViewById(R.id.layout_pay).setVisibility(View.VISIBLE);
            }
        });
        //init views except slider
        locateButton = activity.findViewById(R.id.btn_locate);
        musicButton = activity.findViewById(R.id.btn_music);
        followButton = activity.findViewById(R.id.btn_follow_reading);
        cycleButton = activity.findViewById(R.id.btn_cycle);
        pageNumber = activity.findViewById(R.id.page_number);
        backButton = activity.findViewById(R.id.btn_back);
        iconsLayout = activity.findViewById(R.id.layout_icons);

        if (cycleStart > 0) {
            cycleButton.setImageResource(R.drawable.cycle);
        }

        pageNumber.setText("" + currentPage);
        updateControls();

        locateListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                views[currentPage - 1].scrollToSelected();
                locateHidden = true;
                view.setVisibility(View.INVISIBLE);
            }
        };

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.finish();
            }
        });

        cycleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //show cycle dialog
                if (currentPage < freePages && (book.isPurchased() || unlocked)) {
                    // The range dialog opens only on a playable page that is purchased or
                    // unlocked; otherwise the unlock prompt names the cycle feature.
                    showCycleDialog();
                } else {
                    showUnlockDialog(activity.getString(R.string.cycle_title));
                }
            }
        });

        musicButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //start music
                if (currentPage < freePages) {
                    // Locked pages ignore the music button without any prompt.
                    onMusicClick();
                }
            }
        });
        followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentPage < freePages && (book.isPurchased() || unlocked)) {
                    // Turning follow reading off cancels the timers and restarts the player, since
                    // a SegmentPauseTask may have left it paused between lines.
                    followReading = !followReading;
                    if (followReading) {
                        ToastUtils.showLong(R.string.open_flow_read);
                        followButton.setImageResource(R.drawable.follow_read);
                    } else {
                        ToastUtils.showShort(R.string.close_flow_read);
                        followButton.setImageResource(R.drawable.follow_read_stop);
                        if (playingPage > 0 && player != null) {
                            stopTimers();
                            player.start();
                        }
                    }
                } else {
                    showUnlockDialog(activity.getString(R.string.flow_read));
                }
            }
        });

        locateButton.setOnClickListener(locateListener);

        contentPager = activity.findViewById(R.id.book_content);
        PageAdapter pagerAdapter = new PageAdapter(activity.getSupportFragmentManager());
        contentPager.setAdapter(pagerAdapter);

        //load page after current setup is done
        contentPager.setCurrentItem(pages * 100 + currentPage - 1, false);
        // The pager is positioned at item pages * 100 + currentPage - 1 before this listener is
        // attached, so that first move does not run onPageSelected. Starting in block 100 of 200
        // leaves about a hundred loops to swipe in each direction; with 10 pages and currentPage 4
        // the item is 1003.
        contentPager.setOnPageChangeListener(this);
        pageNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCatalog();
            }
        });
        // Unpurchased books show a pay layout that opens the payment screen.
        if (!book.isPurchased()) {
            View payLayout = activity.findViewById(R.id.layout_pay);
            payLayout.setVisibility(View.VISIBLE);
            payLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    openPayment();
                }
            });
        }

    }

    /**
     * Creates the database on first use, with a lock and a second check so that two threads build
     * only one. After release it never creates one anew, so it returns null if release came before
     * any creation.
     */
    LocalBookDatabase bookLib() {
        if (bookLib == null) {
            synchronized (this) {
                if (bookLib == null && !released) {
                    bookLib = new LocalBookDatabase(bookPath + "libBookFunction.so");
                }
            }
        }
        return bookLib;
    }

    /**
     * Loads the lyric segments, one per page, and sizes the files and views arrays to match. Both
     * arrays are indexed page - 1.
     */
    void loadSegments() {

        segments = bookLib().listDisplayItems();
        files = new File[segments.length];
        views = new SpannedTextScrollView[segments.length];
    }

    TextView errorSource;
    EditText errorInfo;
    ArrayList<RadioButton> errorRadios;
    RadioButton radioTextError, radioReadError, radioPosError, radioOther;
    int errorType;

    /**
     * Acts as a hand-built radio group. Checking one button unchecks the others, sets errorType to
     * 1 to 4 in list order (text, read, position, other) and enables OK. The unchecking calls fire
     * this listener with isChecked false and are ignored.
     */
    CompoundButton.OnCheckedChangeListener errorRadioListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            if (isChecked) {
                for (int i = 0; i < errorRadios.size(); i++) {
                    if (errorRadios.get(i) == compoundButton) {
                        errorType = i + 1;
                    } else {
                        errorRadios.get(i).setChecked(false);
                    }
                }
                //activate ok button
                errorDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
            }
        }
    };

    /**
     * Builds the report dialog once and reuses it. Each call clears the radios and the text box,
     * then shows the chosen line of the current page as the source.
     */
    void showErrorDialog(int position) {
        //lazily inflate the error dialog views
        if (null == errorDialog) {
            LayoutInflater inflater = LayoutInflater.from(activity);
            View view = inflater.inflate(R.layout.dialog_error_report, null);
            errorSource = view.findViewById(R.id.text_error_src);
            errorInfo = view.findViewById(R.id.edit_error_info);
            errorRadios = new ArrayList<RadioButton>(4);
            radioTextError = view.findViewById(R.id.radio_text_error);
            radioReadError = view.findViewById(R.id.radio_read_error);
            radioPosError = view.findViewById(R.id.radio_pos_error);
            radioOther = view.findViewById(R.id.radio_other);

            errorRadios.add(radioTextError);
            errorRadios.add(radioReadError);
            errorRadios.add(radioPosError);
            errorRadios.add(radioOther);

            //implement radio group on my own
            for (RadioButton btn : errorRadios) {
                btn.setOnCheckedChangeListener(errorRadioListener);
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setView(view);
            builder.setPositiveButton(R.string.ok, null);
            builder.setNegativeButton(R.string.cancel, null);
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    activity.hideSystemUi();
                }
            });
            errorDialog = builder.create();
        }
        //reset the radios and text box
        for (RadioButton btn : errorRadios) {
            btn.setChecked(false);
        }
        errorInfo.setText("");
        errorSource.setText(segments[currentPage - 1].lines[position].text);
        errorDialog.show();
        // The OK button exists only after show, and it stays disabled until a radio is checked.
        errorDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
    }

    /**
     * Selecting a line opens the error report for that line of the current page.
     */
    @Override
    public void onLineSelected(int position) {
        showErrorDialog(position);
    }

    /**
     * Pauses the player rather than releasing it, so the music button can resume the same page at
     * savedLine through pendingPage. It also leaves continuous play, clears the highlight and
     * cancels the timers.
     */
    void stopPlayback() {
        try {
            if (null != player) {
                player.pause();
            }
            nextLineStart = -1;
            continuousPlay = false;
            if (playingPage > 0) {
                views[playingPage - 1].selectNewLine(-1, false);
                playingPage = -1;
            }
            stopTimers();
            updateControls();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reached from the player's completion listener or, in single-line mode, from the poll thread.
     * With a cycle active in continuous play it moves on to the next page, and it ends playback
     * instead when that page is locked.
     */
    void onPlaybackCompleted() {
        stopTimers();
        if (playingPage < 0) return;
        savedLine = 0;
        views[playingPage - 1].selectNewLine(-1, false);
        int nextPage = playingPage + 1;
        // Wraps past the end of the range. For a range of 3 to 5, finishing page 5 gives page 3.
        // Without a cycle, cycleStart is not positive, so the check below ends playback.
        if (nextPage > cycleEnd) nextPage = cycleStart;

        if (continuousPlay && cycleStart > 0 && nextPage < freePages) {
            goToPage(nextPage);
            playSegment(nextPage, 0);
        } else {
            playingPage = -1;
            continuousPlay = false;
            locateButton.setVisibility(View.INVISIBLE);
            updateControls();
        }
    }

    /**
     * Toggles playback. Starting always uses continuous play, and resumes at savedLine only when
     * this page is the one paused from this button. Stopping records the page in pendingPage
     * before stopPlayback clears playingPage.
     */
    void onMusicClick() {
        if (playingPage < 0) {
            continuousPlay = true;
            playSegment(currentPage, currentPage == pendingPage ? savedLine : 0);
        } else {
            pendingPage = playingPage;
            stopPlayback();
        }
    }

    /**
     * Hands the book to the payment screen through the static currentGoods field, then starts that
     * screen.
     */
    public void openPayment() {
        PaymentActivity.currentGoods = book;
        this.activity.startActivity(new Intent(BaseReader.this.activity, PaymentActivity.class));

    }

    /**
     * Builds the range dialog once. Two wheels list the chapter titles, and listeners keep the
     * from wheel at or before the to wheel; the wheel pressed last pushes the other one, both
     * while turning and when scrolling stops.
     */
    void showCycleDialog() {
        if (cycleDialog == null) {
            LayoutInflater inflater = LayoutInflater.from(activity);
            View view = inflater.inflate(R.layout.dialog_cycle_range, null);
            fromWheel = view.findViewById(R.id.wheel_from);
            toWheel = view.findViewById(R.id.wheel_to);
            fromLabel = view.findViewById(R.id.text_from);
            toLabel = view.findViewById(R.id.text_to);
            cycleSwitch = view.findViewById(R.id.cycle_switch);
            com.mivibex.wheelview.adapters.WheelTextAdapter fromAdapter =
                    new com.mivibex.wheelview.adapters.ArrayWheelAdapter<String>(activity,
                            chapterTitles.toArray(new String[chapterTitles.size()]));
            com.mivibex.wheelview.adapters.WheelTextAdapter toAdapter =
                    new com.mivibex.wheelview.adapters.ArrayWheelAdapter<String>(activity,
                            chapterTitles.toArray(new String[chapterTitles.size()]));
            fromAdapter.setTextSize(22);
            toAdapter.setTextSize(22);
            fromWheel.setViewAdapter(fromAdapter);
            toWheel.setViewAdapter(toAdapter);

            cycleSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                    setWheelsEnabled(checked);
                }
            });

            fromWheel.addChangingListener(new com.mivibex.wheelview.OnWheelChangedListener() {
                @Override
                public void onChanged(WheelView wheel, int oldValue, int newValue) {
                    //keep to >= from
                    if (fromWheelTouched && newValue > toWheel.getCurrentItem()) {
                        toWheel.setCurrentItem(newValue, true);
                    }
                }
            });
            toWheel.addChangingListener(new com.mivibex.wheelview.OnWheelChangedListener() {
                @Override
                public void onChanged(WheelView wheel, int oldValue, int newValue) {
                    //keep from <= to
                    if (toWheelTouched && fromWheel.getCurrentItem() > newValue) {
                        fromWheel.setCurrentItem(newValue, true);
                    }
                }
            });

            fromWheel.addScrollingListener(new com.mivibex.wheelview.OnWheelScrollListener() {
                @Override
                public void onScrollingStarted(WheelView wheelView) {
                    //ignore
                }

                @Override
                public void onScrollingFinished(WheelView wheelView) {
                    //ensure to >= from
                    int position = fromWheel.getCurrentItem();
                    if (fromWheelTouched && position > toWheel.getCurrentItem()) {
                        toWheel.setCurrentItem(position);
                    }
                }
            });
            toWheel.addScrollingListener(new com.mivibex.wheelview.OnWheelScrollListener() {
                @Override
                public void onScrollingStarted(WheelView wheelView) {

                }

                @Override
                public void onScrollingFinished(WheelView wheelView) {
                    //ensure from <= to
                    int position = toWheel.getCurrentItem();
                    if (toWheelTouched && position < fromWheel.getCurrentItem()) {
                        fromWheel.setCurrentItem(position);
                    }
                }
            });

            fromWheel.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent ev) {
                    if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                        toWheelTouched = false;
                        fromWheelTouched = true;
                    }
                    return false;
                }
            });
            toWheel.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent ev) {
                    if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                        toWheelTouched = true;
                        fromWheelTouched = false;
                    }
                    return false;
                }
            });


            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setView(view);
            builder.setPositiveButton(activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Wheel items are 0-based and cycle pages are 1-based, so items 2 and 4 give
                    // pages 3 to 5, and the cycle starts at 3. With the switch off, only
                    // cycleStart is set to -1. Both values are saved either way.
                    if (cycleSwitch.isChecked()) {
                        cycleStart = fromWheel.getCurrentItem() + 1;
                        cycleEnd = toWheel.getCurrentItem() + 1;
                        if (cycleEnd < cycleStart) cycleEnd = cycleStart;
                        startCycle(cycleStart);
                    } else {
                        cycleButton.setImageResource(R.drawable.cycle_stop);
                        cycleStart = -1;
                    }
                    SharedPreferences.Editor writer = AppContext.preferences.edit();
                    writer.putInt(PREF_KEY_LAST_CYCLE_START + book.getKey(), cycleStart);
                    writer.putInt(PREF_KEY_LAST_CYCLE_END + book.getKey(), cycleEnd);
                    writer.apply();
                    dialog.cancel();
                }
            });
            builder.setNegativeButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    //nothing
                    dialog.cancel();
                }
            });
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    activity.hideSystemUi();
                }
            });
            cycleDialog = builder.create();
        }
        // The touch flags are cleared so that setting the items below does not push the other
        // wheel.
        fromWheelTouched = false;
        toWheelTouched = false;

        //reenter
        if (cycleStart > 0) {
            // When reopened with a cycle active, the wheels show the saved range; otherwise both
            // wheels show the current page, greyed out.
            setWheelsEnabled(true);
            fromWheel.setCurrentItem(cycleStart - 1);
            toWheel.setCurrentItem(cycleEnd - 1);
            cycleSwitch.setChecked(true);
        } else {
            setWheelsEnabled(false);
            fromWheel.setCurrentItem(currentPage - 1);
            toWheel.setCurrentItem(currentPage - 1);
            cycleSwitch.setChecked(false);
        }
        cycleDialog.show();
    }

    /**
     * Reads the whole encrypted file for the 0-based page, named by its 1-based number plus .db3
     * under bookPath. It decrypts the file with that page's key from the database and writes the
     * result to a temp file marked for deletion when the VM exits. Any failure is logged and null
     * is returned.
     */
    File decryptSegmentFile(int page) {
        try {
            File encryptedFile = new File(bookPath + (page + 1) + ".db3");
            byte[] encryptedData = new byte[(int) encryptedFile.length()];
            try (BufferedInputStream bis = new BufferedInputStream(new FileInputStream(encryptedFile))) {
                bis.read(encryptedData);
            }
            // decrypt
            byte[] decryptData = decryptAes(encryptedData, bookLib().getBookKey(page + 1));
            // dump decrypted data to temp file
            File temp = FileUtils.createTempFile();
            temp.deleteOnExit();
            try (FileOutputStream fos = new FileOutputStream(temp)) {
                fos.write(decryptData);
            }
            return temp;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Hides the lock mask on every attached page fragment and makes all pages playable. It also
     * updates the catalog's free count if the catalog has been built.
     */
    public void unlockAll() {
        for (Fragment f : fragments) {
            if (f != null && f.isAdded() && f.getView() != null) {
                View mask = f.getView().findViewById(R.id.lock_mask);
                if (mask != null) {
                    mask.setVisibility(View.GONE);
                }
            }
        }
        freePages = pages + 1;
        unlocked = true;
        if (catalogAdapter != null) catalogAdapter.freeCount = freePages;
    }

    /**
     * Returns the book's product id.
     */
    public long catalogId() {
        return book.getProductId();
    }

    /**
     * Builds the catalog drawer on first use. Tapping an entry moves the pager within the current
     * loop block, the same way goToPage does, and closes the drawer.
     */
    void showCatalog() {
        if (catalogList == null) {
            catalogList = activity.findViewById(R.id.list_catalog);
            catalogAdapter = new CatalogAdapter(activity, chapterTitles, freePages);
            catalogList.setAdapter(catalogAdapter);
            catalogList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    int page = position + 1;
                    if (currentPage != page) {
                        int pageInc = contentPager.getCurrentItem();
                        pageInc -= pageInc % pages;
                        contentPager.setCurrentItem(pageInc + page - 1);
                    }
                    activity.setDrawerVisible(false);
                }
            });
            TextView title = activity.findViewById(R.id.text_book_title);
            title.setText(book.getName());
        }
        catalogAdapter.setCurrentPage(currentPage);
        catalogAdapter.notifyDataSetChanged();
        // Keeps up to three earlier chapters above the current one: page 7 selects row 3, which is
        // page 4, and pages 1 to 3 select row 0.
        int position = currentPage > 3 ? currentPage - 4 : 0;
        catalogList.setSelection(position);
        activity.setDrawerVisible(true);
    }

    /**
     * Sets released first so the poll thread stops and bookLib creates nothing new. It then
     * cancels the timers, closes the database if it was opened, releases the player and
     * unregisters the call listener.
     */
    public void release() {
        released = true;
        stopTimers();
        if (null != bookLib) bookLib().close();
        if (null != player) {
            player.release();
            player = null;
        }
        playingPage = -1;
        TelephonyManager mgr = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        if (null != mgr) mgr.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
    }
}
