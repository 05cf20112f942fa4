/*
 * Holds one screen's captcha state: the key whose image is shown, the text the user typed, whether
 * that text was already sent, and the request to repeat. A subclass must set the key before
 * calling showCaptchaDialog, because the image is loaded for that key. Confirming the dialog
 * stores the text, clears the done flag and runs the callback. The callback's request then reads
 * the text, which marks it done.
 */
package com.mivibex.langsong.base;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.mivibex.langsong.R;
import com.mivibex.langsong.server.UserApiHolder;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * A screen whose requests the server may answer with 4304: the caller sets the captcha key (the
 * mobile) and shows the dialog; the typed text goes with the next request, then the held request
 * runs again. Once that text has been sent the captcha is done, and the next request for the same
 * key asks for a new one.
 */
public abstract class CaptchaActivity extends BaseActivity {
    private String captchaKey;
    private String captchaText;
    private boolean captchaDone;
    private Function0<Unit> captchaCallback;

    public String getCaptchaKey() {
        return captchaKey;
    }

    public void setCaptchaKey(String captchaKey) {
        this.captchaKey = captchaKey;
    }

    public String getCaptchaText() {
        if (captchaText != null) {
            // A null text, before any dialog has been confirmed, leaves the flag unchanged.
            captchaDone = true;
        }
        return captchaText;
    }

    public boolean isCaptchaDone() {
        return captchaDone;
    }

    public void runAfterCaptcha(Function0<Unit> callback) {
        captchaCallback = callback;
    }

    public void showCaptchaDialog() {
        View view = getLayoutInflater().inflate(R.layout.dialog_captcha, null);
        final ImageView image = view.findViewById(R.id.image_captcha);
        final EditText edit = view.findViewById(R.id.edit_captcha);
        // Tapping the image fetches a new one for the same key.
        image.setOnClickListener(v -> loadCaptcha(image));
        loadCaptcha(image);
        // Cancel only closes the dialog: the text, the flag and the callback stay as they were.
        new AlertDialog.Builder(this).setTitle(R.string.captcha_title).setView(view)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    captchaText = edit.getText().toString();
                    captchaDone = false;
                    if (captchaCallback != null) {
                        captchaCallback.invoke();
                    }
                }).show();
    }

    private void loadCaptcha(ImageView image) {
        // Loading errors are printed, and the image keeps its previous picture.
        UserApiHolder.instance.getCaptcha(this, captchaKey)
                .subscribe(image::setImageBitmap, Throwable::printStackTrace);
    }
}
