/*
 * Binds a mobile number to the current user in two steps: getSms requests a verification code,
 * then submit sends the number, code and password. Every number gets the 86- prefix before a
 * request is sent. When the server answers 4304, the captcha helpers from AuthActivity show a
 * dialog, and mode records which step asked for it, so the action given to runAfterCaptcha reruns
 * getSms or submit. The SMS button's cool-down runs through the shared TaskQueue.scheduler, which
 * drives onSmsCoolDown. A text watcher on all three fields enables the buttons from their lengths.
 */
package com.mivibex.langsong;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import media.feed.proto.ApiResponse;
import media.feed.proto.ProtoResponse;
import app.config.ToastUtils;

import com.mivibex.langsong.base.AuthActivity;
import com.mivibex.langsong.data.DataStore;
import com.mivibex.langsong.data.User;
import com.mivibex.langsong.server.ApiCallback;
import com.mivibex.langsong.server.ResultObserver;
import com.mivibex.langsong.server.UserApiHolder;
import com.mivibex.langsong.m.TaskQueue;
import com.google.protobuf.InvalidProtocolBufferException;

import java.util.HashMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.FunctionReference;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KDeclarationContainer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BindMobileActivity extends AuthActivity {
    /**
     * Records which step last needed the captcha: SMS reruns getSms and PWD reruns submit.
     */
    public enum BindMode {
        SMS,
        PWD
    }


    /**
     * Maps view ids to views and is created on the first findView call, so each view is looked up
     * once and then served from here.
     */
    private HashMap<Integer, View> viewCache;

    @NotNull
    private BindMode mode;


    /**
     * Shared by the phone, password and code fields, so any edit re-checks both buttons.
     */
    private final TextWatcher textWatcher;

    // This screen's callback in the shared TaskQueue, dropped again when the screen is destroyed.
    private Function0 smsCoolDown;

    /**
     * Called by the scheduler. While it still has pending tasks, the SMS button shows that count
     * as its text. When none are left, the label comes back and the button is enabled only for an
     * 11-character phone.
     */
    private final void onSmsCoolDown() {
        if(TaskQueue.scheduler.getPendingCount() > 0) {
            Button smsButton = (Button)this.findView(ViewIds.button_sms);
            smsButton.setText(String.valueOf(TaskQueue.scheduler.getPendingCount()));
        } else {
            ((Button)this.findView(ViewIds.button_sms)).setText(R.string.get_sms_sec_code);
            Button smsButton = (Button)this.findView(ViewIds.button_sms);
            smsButton.setEnabled(((EditText)this.findView(ViewIds.edit_phone)).length() == 11);
        }

    }

    public final void setMode(@NotNull BindMode mode) {
        this.mode = mode;
    }

    @NotNull
    public final BindMode getMode() {
        return this.mode;
    }

    @Override
    public View findView(int id) {
        if(this.viewCache == null) {
            this.viewCache = new HashMap<>();
        }

        View view = this.viewCache.get(id);
        // A null result is stored too, but because get then returns null again, the next call
        // repeats the lookup.
        if(view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }

    /**
     * Requests an SMS code. The button is disabled first, and each branch below decides whether it
     * comes back on.
     */
    public final void getSms(@Nullable View view) {
        TextView errorText = (TextView)this.findView(ViewIds.text_error);
        errorText.setText("");
        Button smsButton = (Button)this.findView(ViewIds.button_sms);
        smsButton.setEnabled(false);
        EditText phoneEdit = (EditText)this.findView(ViewIds.edit_phone);
        // An entry of 11 digits becomes 86- followed by those digits, which is the form compared
        // with the captcha key.
        final String phone = "86-" + phoneEdit.getText();

        // When isCaptchaDone holds, the number equals the stored captcha key and mode is SMS, the
        // dialog is shown again instead of sending, and the button is enabled for the retry.
        if(this.isCaptchaDone() && phone.equals(this.getCaptchaKey()) && this.mode == BindMode.SMS) {
            this.showCaptchaDialog();
            Button retryButton = (Button)this.findView(ViewIds.button_sms);
            retryButton.setEnabled(true);
        } else {
            // A cool-down is still pending, so nothing is sent. The button stays disabled until
            // onSmsCoolDown or the watcher enables it.
            if(TaskQueue.scheduler.getPendingCount() > 0) {
                return;
            }

            // Sends the number, the fixed argument 5 and the current captcha text. The answer
            // arrives in onApiResponse.
            UserApiHolder.instance.getSmsCode(this, phone, 5, this.getCaptchaText()).subscribe(new ApiCallback() {
                @Override
                public void onApiResponse(@NotNull ApiResponse apiResponse) {

                    // Function reference to onSmsCoolDown, run once the code was sent
                    final class CoolDownStartRef extends FunctionReference implements Function0 {

                        /**
                         * super(0, activity) stores the activity as the bound receiver with no
                         * parameters, and invoke then calls onSmsCoolDown on it.
                         */
                        CoolDownStartRef(BindMobileActivity activity) {
                            super(0, activity);
                        }

                        @Override
                        public Unit invoke() {
                            this.invokeOnSmsCoolDownStart();
                            return Unit.INSTANCE;
                        }

                        public final void invokeOnSmsCoolDownStart() {
                            ((BindMobileActivity)this.receiver).onSmsCoolDown();
                        }

                        /**
                         * getName, getOwner and getSignature give Kotlin reflection the name,
                         * class and JVM signature of the referenced method.
                         */
                        @Override
                        public final String getName() {
                            return "onSmsCoolDown";
                        }

                        @Override
                        public final KDeclarationContainer getOwner() {
                            return Reflection.getOrCreateKotlinClass(BindMobileActivity.class);
                        }

                        @Override
                        public final String getSignature() {
                            return "onSmsCoolDown()V";
                        }
                    }

                    // Function reference to onSmsCoolDown, run after a failed request
                    final class CoolDownErrorRef extends FunctionReference implements Function0 {

                        /**
                         * Mirrors CoolDownStartRef and calls the same method. It is the one
                         * enqueued for answers other than 200 and 4304.
                         */
                        CoolDownErrorRef(BindMobileActivity activity) {
                            super(0, activity);
                        }

                        @Override
                        public Unit invoke() {
                            this.invokeOnSmsCoolDownError();
                            return Unit.INSTANCE;
                        }

                        public final void invokeOnSmsCoolDownError() {
                            ((BindMobileActivity)this.receiver).onSmsCoolDown();
                        }

                        @Override
                        public final String getName() {
                            return "onSmsCoolDown";
                        }

                        @Override
                        public final KDeclarationContainer getOwner() {
                            return Reflection.getOrCreateKotlinClass(BindMobileActivity.class);
                        }

                        @Override
                        public final String getSignature() {
                            return "onSmsCoolDown()V";
                        }
                    }

                    String message;
                    // Any other code shows the local error text, or the server message when there
                    // is none. A cool-down is still started, as on RegisterActivity.
                    switch(apiResponse.getCode()) {
                        default:
                            TextView errorView = (TextView)BindMobileActivity.this.findView(ViewIds.text_error);
                            // A known code maps to a local message. Null means none is known, so
                            // the server's message is shown.
                            message = ResultObserver.companion.getRespCodeMessage(apiResponse.getCode());
                            errorView.setText(message != null?message:apiResponse.getMessage());
                            TaskQueue.scheduler.enqueueAndStart(new CoolDownErrorRef(BindMobileActivity.this));
                            break;
                        case 200:
                            // Adds a fresh reference to onSmsCoolDown and starts the scheduler,
                            // and the button stays disabled in the meantime.
                            TaskQueue.scheduler.enqueueAndStart(new CoolDownStartRef(BindMobileActivity.this));
                            ToastUtils.showShort(R.string.get_sms_success);
                            break;
                        case 4304:
                            // 4304: show the captcha dialog and retry
                            ProtoResponse resp;
                            // Parses the response data as a ProtoResponse to read the captcha key,
                            // and rethrows a parse failure unchecked.
                            try { resp = ProtoResponse.parseFrom(apiResponse.getData()); } catch (InvalidProtocolBufferException e) { throw new RuntimeException(e); }
                            BindMobileActivity.this.setCaptchaKey(resp.getKey());
                            // After this call the key holds the prefixed number, which the check
                            // at the top of getSms compares against.
                            BindMobileActivity.this.setCaptchaKey(phone);
                            // Records SMS so that the action run after the captcha repeats getSms.
                            BindMobileActivity.this.setMode(BindMode.SMS);
                            BindMobileActivity.this.showCaptchaDialog();
                            Button button = (Button)BindMobileActivity.this.findView(ViewIds.button_sms);
                            // Enabled again so the user can retry after the dialog.
                            button.setEnabled(true);
                            break;
                    }

                }
            });
        }

    }

    @Override
    public void initContent() {
        // Sets the layout that the findView calls in onCreate look up.
        this.setContentView(R.layout.activity_bind_mobile);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        ((EditText)this.findView(ViewIds.edit_phone)).addTextChangedListener(this.textWatcher);
        ((EditText)this.findView(ViewIds.edit_pwd)).addTextChangedListener(this.textWatcher);
        ((EditText)this.findView(ViewIds.edit_sec_code)).addTextChangedListener(this.textWatcher);

        // Function reference to onSmsCoolDown, called on each cool-down step
        final class SmsCoolDownRef extends FunctionReference implements Function0 {

            /**
             * Binds this activity as the receiver, like the wrappers in getSms.
             */
            SmsCoolDownRef(BindMobileActivity activity) {
                super(0, activity);
            }

            @Override
            public Unit invoke() {
                this.invokeOnSmsCoolDown();
                return Unit.INSTANCE;
            }

            public final void invokeOnSmsCoolDown() {
                ((BindMobileActivity)this.receiver).onSmsCoolDown();
            }

            @Override
            public final String getName() {
                return "onSmsCoolDown";
            }

            @Override
            public final KDeclarationContainer getOwner() {
                return Reflection.getOrCreateKotlinClass(BindMobileActivity.class);
            }

            @Override
            public final String getSignature() {
                return "onSmsCoolDown()V";
            }
        }

        // enqueue only adds the reference and does not start the scheduler. The reference is kept
        // so onDestroy can remove this same object.
        TaskQueue.scheduler.enqueue(smsCoolDown = new SmsCoolDownRef(this));

        // Repeats the request that needed the captcha
        final class SmsModeAction extends Lambda<Unit> implements Function0<Unit> {
            /**
             * A zero-argument Lambda whose invoke reads mode when it is called, not when it is
             * registered.
             */
            SmsModeAction() {
                super(0);
            }

            @Override
            public Unit invoke() {
                this.dispatchSmsMode();
                return Unit.INSTANCE;
            }

            public final void dispatchSmsMode() {
                BindMode currentMode = BindMobileActivity.this.getMode();
                // Whichever step last set mode on a 4304 answer is repeated, and both steps are
                // called with a null view.
                switch(currentMode) {
                    case SMS:
                        BindMobileActivity.this.getSms(null);
                        break;
                    case PWD:
                        BindMobileActivity.this.submit(null);
                        break;
                    default:
                        break;
                }

            }
        }

        this.runAfterCaptcha(new SmsModeAction());
    }

    @Override
    protected void onDestroy() {
        // Removed before super.onDestroy, so the shared scheduler no longer holds a callback into
        // this activity.
        TaskQueue.scheduler.remove(smsCoolDown);
        super.onDestroy();
    }

    @Override
    public void onUserLogin() {
    }

    /**
     * Sends the bind request. It follows the same pattern as getSms but checks mode PWD and starts
     * no cool-down.
     */
    public final void submit(@Nullable View view) {
        TextView errorText = (TextView)this.findView(ViewIds.text_error);
        errorText.setText("");
        Button submitButton = (Button)this.findView(ViewIds.button_submit);
        submitButton.setEnabled(false);
        EditText phoneEdit = (EditText)this.findView(ViewIds.edit_phone);
        final String phone = "86-" + phoneEdit.getText();
        if(this.isCaptchaDone() && phone.equals(this.getCaptchaKey()) && this.mode == BindMode.PWD) {
            this.showCaptchaDialog();
            Button retryButton = (Button)this.findView(ViewIds.button_submit);
            retryButton.setEnabled(true);
        } else {
            EditText codeEdit = (EditText)this.findView(ViewIds.edit_sec_code);
            // The code is sent as an int parsed from the field text.
            int code = Integer.parseInt(codeEdit.getText().toString());
            EditText pwdEdit = (EditText)this.findView(ViewIds.edit_pwd);
            UserApiHolder.instance.bindMobile(this, phone, code, pwdEdit.getText().toString(), this.getCaptchaText()).subscribe(new ApiCallback() {
                @Override
                public void onApiResponse(@NotNull ApiResponse apiResponse) {
                    String message;
                    Button button;
                    switch(apiResponse.getCode()) {
                        default:
                            TextView errorView = (TextView)BindMobileActivity.this.findView(ViewIds.text_error);
                            message = ResultObserver.companion.getRespCodeMessage(apiResponse.getCode());
                            errorView.setText(message != null?message:apiResponse.getMessage());
                            button = (Button)BindMobileActivity.this.findView(ViewIds.button_submit);
                            // On failure, submit is enabled again so the user can correct the
                            // fields and resend.
                            button.setEnabled(true);
                            break;
                        case 200:
                            User user = DataStore.getCurrentUser();
                            // Passes the prefixed number to parseRegionAndMobile on the current
                            // user and saves that user before the screen closes.
                            user.parseRegionAndMobile(phone);
                            DataStore.getCurrentUser().save();
                            ToastUtils.showShort(R.string.change_success);
                            BindMobileActivity.this.finish();
                            break;
                        case 4304:
                            // 4304: show the captcha dialog and retry
                            ProtoResponse resp;
                            try { resp = ProtoResponse.parseFrom(apiResponse.getData()); } catch (InvalidProtocolBufferException e) { throw new RuntimeException(e); }
                            BindMobileActivity.this.setCaptchaKey(resp.getKey());
                            // The key ends up as the current user's region mobile, which the check
                            // at the top of submit compares with the entered number.
                            BindMobileActivity.this.setCaptchaKey(DataStore.getCurrentUser().getRegionMobile());
                            BindMobileActivity.this.showCaptchaDialog();
                            // Records PWD so that the action run after the captcha repeats submit.
                            BindMobileActivity.this.setMode(BindMode.PWD);
                            button = (Button)BindMobileActivity.this.findView(ViewIds.button_submit);
                            button.setEnabled(true);
                            break;
                    }
                }
            });
        }

    }

    /**
     * mode starts as SMS. The watcher looks up views only when text changes, so it can be built
     * before the layout exists.
     */
    public BindMobileActivity() {
        this.mode = BindMode.SMS;
        this.textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(@Nullable CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(@Nullable CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(@Nullable Editable s) {
                Button submitButton = (Button)BindMobileActivity.this.findView(ViewIds.button_submit);
                // Submit needs exactly 11 phone characters, at least 4 code characters and at
                // least 6 password characters. For example, lengths of 11, 4 and 6 enable it,
                // while 11, 4 and 5 do not.
                submitButton.setEnabled(((EditText)BindMobileActivity.this.findView(ViewIds.edit_phone)).length() == 11
                        && ((EditText)BindMobileActivity.this.findView(ViewIds.edit_sec_code)).length() > 3
                        && ((EditText)BindMobileActivity.this.findView(ViewIds.edit_pwd)).length() > 5);
                Button smsButton = (Button)BindMobileActivity.this.findView(ViewIds.button_sms);
                // The SMS button also stays disabled while a cool-down is pending, so typing
                // cannot end it early.
                smsButton.setEnabled(TaskQueue.scheduler.getPendingCount() <= 0
                        && ((EditText)BindMobileActivity.this.findView(ViewIds.edit_phone)).length() == 11);
            }
        };
    }
}
