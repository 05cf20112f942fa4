/*
 * Runs the phone sign-up screen. Three text fields decide which of two buttons are enabled, getSms
 * asks the server for an SMS code, and register sends the phone, code and password. The cool-down
 * lives in the shared TaskQueue.scheduler. Its pending count decides whether the SMS button can be
 * pressed and what it shows, through onSmsCoolDown, which the two Register task classes call via
 * notifySmsCoolDown. A 4304 answer to getSms opens CaptchaActivity's captcha dialog, and a
 * successful registration logs the user in and sends ACTION_USER_LOGIN.
 */
package com.mivibex.langsong;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.config.ToastUtils;
import media.feed.proto.ApiResponse;
import media.feed.proto.Detail;
import media.feed.proto.ProtoResponse;

import com.mivibex.langsong.base.CaptchaActivity;
import com.mivibex.langsong.data.User;
import com.mivibex.langsong.server.ApiCallback;
import com.mivibex.langsong.server.ResultObserver;
import com.mivibex.langsong.server.UserApiHolder;
import com.mivibex.langsong.m.TaskQueue;
import com.google.protobuf.InvalidProtocolBufferException;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import java.util.HashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RegisterActivity extends CaptchaActivity {

   // Views looked up by id, filled on first access
   private HashMap<Integer, View> viewCache;

   /**
    * Re-checks both buttons after any edit. The phone, code and password fields all share this one
    * watcher, which onCreate attaches.
    */
   private final TextWatcher textWatcher = new TextWatcher() {

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      @Override
      public void afterTextChanged(Editable s) {
         // Register needs exactly 11 phone characters, at least 4 code characters and at least 6
         // password characters. For example, lengths 11, 4 and 5 leave it disabled.
         Button registerButton = (Button) findView(ViewIds.button_register);
         registerButton.setEnabled(((EditText) findView(ViewIds.edit_phone)).length() == 11 &&
               ((EditText) findView(ViewIds.edit_sec_code)).length() > 3 && ((EditText) findView(ViewIds.edit_pwd))
               .length() > 5);

         // While the scheduler has anything pending the SMS button stays off, so typing cannot
         // re-enable it during a cool-down.
         Button smsButton = (Button) findView(ViewIds.button_sms);
         smsButton.setEnabled(TaskQueue.scheduler.getPendingCount() <= 0 &&
               ((EditText) findView(ViewIds.edit_phone)).length() == 11);
      }
   };

   // Lets the cool-down callbacks reach the private onSmsCoolDown()
   public static final void notifySmsCoolDown(RegisterActivity activity) {
      activity.onSmsCoolDown();
   }

   /**
    * With items pending, it writes the pending count as the button text, so a count of 42 shows
    * "42". Once the count is zero it restores the label and enables the button only for an
    * 11-character phone.
    */
   private void onSmsCoolDown() {
      if (TaskQueue.scheduler.getPendingCount() > 0) {
         final Button smsButton = (Button) findView(ViewIds.button_sms);
         smsButton.setText(String.valueOf(TaskQueue.scheduler.getPendingCount()));
      } else {
         ((Button) findView(ViewIds.button_sms)).setText(R.string.get_sms_sec_code);
         final Button smsButton = (Button) findView(ViewIds.button_sms);
         smsButton.setEnabled(((EditText) findView(ViewIds.edit_phone)).length() == 11);
      }
   }

   @Override
   public View findView(int id) {
      // The map is created on the first lookup.
      if (viewCache == null) {
         viewCache = new HashMap<>();
      }
      View view = viewCache.get(id);
      // A null result is stored as well, so an id that finds no view is looked up again on every
      // call.
      if (view == null) {
         view = findViewById(id);
         viewCache.put(id, view);
      }
      return view;
   }

   @Override
   public void onUserLogin() {
      // Closes the sign-up screen when a login is reported.
      finish();
   }

   @Override
   public void onUserLogout() {

   }

   @Override
   public void initContent() {
      setContentView(R.layout.activity_register);
   }

   @Override
   protected void onCreate(@Nullable Bundle savedInstanceState) {
      // Views are looked up only after super.onCreate returns.
      super.onCreate(savedInstanceState);
      ((EditText) findView(ViewIds.edit_phone)).addTextChangedListener(textWatcher);
      ((EditText) findView(ViewIds.edit_pwd)).addTextChangedListener(textWatcher);
      ((EditText) findView(ViewIds.edit_sec_code)).addTextChangedListener(textWatcher);

      // Queues a cool-down task without starting it. Then it hands runAfterCaptcha a callback that
      // re-enters getSms.
      TaskQueue.scheduler.enqueue(new RegisterSmsCoolDownTask(this));
      runAfterCaptcha(new SmsRequestTask());
   }

   @Override
   protected void onDestroy() {
      // This is a fresh instance built only for removal. FunctionReference equality compares
      // owner, name, signature and the bound receiver, so it equals the task queued for this same
      // activity.
      TaskQueue.scheduler.remove(new RegisterSmsCoolDownTask(this));
      super.onDestroy();
   }

   /**
    * getSms never reads its view argument, so invoke passes null.
    */
   private final class SmsRequestTask implements Function0<Unit> {

      @Override
      public Unit invoke() {
         getSms(null);
         return Unit.INSTANCE;
      }
   }



   /**
    * Bound to the SMS button. It clears the last error and disables the button before deciding.
    * Each path below either re-enables the button or leaves that to onSmsCoolDown.
    */
   public final void getSms(@Nullable View view) {
      ((TextView) findView(ViewIds.text_error)).setText("");
      ((Button) findView(ViewIds.button_sms)).setEnabled(false);

      // The typed number gets a fixed 86- prefix, so 12345678901 becomes 86-12345678901. This same
      // string is compared with the captcha key.
      final String phoneNumber = "86-" + ((EditText) findView(ViewIds.edit_phone)).getText();
      // When isCaptchaDone holds and the captcha key equals this number, the dialog is shown again
      // and no request is sent.
      if (isCaptchaDone() && phoneNumber.equals(getCaptchaKey())) {
         showCaptchaDialog();
         ((Button) findView(ViewIds.button_sms)).setEnabled(true);
         return;
      }
      // A running cool-down blocks a new request, and the button stays disabled until
      // onSmsCoolDown sees the count reach zero.
      if (TaskQueue.scheduler.getPendingCount() > 0) {
         return;
      }
      UserApiHolder.instance.getSmsCode(this, phoneNumber, 2, getCaptchaText())
            .subscribe(new ApiCallback() {
               @Override
               public void onApiResponse(@NotNull ApiResponse apiResponse) {
                  switch (apiResponse.getCode()) {
                     case 200:
                        // Starts the cool-down whose pending count onSmsCoolDown shows on the
                        // button.
                        TaskQueue.scheduler.enqueueAndStart(new RegisterSmsCoolDownTask(RegisterActivity.this));
                        ToastUtils.showShort(R.string.get_sms_success);
                        break;
                     // On 4304 the response body carries a key, the captcha dialog opens, and the
                     // button is enabled again for another try.
                     case 4304:
                        final ProtoResponse resp;
                        try {
                           resp = ProtoResponse.parseFrom(apiResponse.getRespProto());
                           setCaptchaKey(resp.getKey());
                           setCaptchaKey(phoneNumber);
                           showCaptchaDialog();
                           ((Button) findView(ViewIds.button_sms)).setEnabled(true);
                        } catch (InvalidProtocolBufferException e) {
                           // A body that is not valid protobuf leaves the callback as an unchecked
                           // exception.
                           throw new RuntimeException(e);
                        }
                        break;
                     default:
                        TextView errorText = (TextView) findView(ViewIds.text_error);
                        // The local message mapped from the code is used first. The server's own
                        // message is shown only when that mapping returns null.
                        String message = ResultObserver.companion.getRespCodeMessage(apiResponse.getCode());
                        errorText.setText(message != null ? message : apiResponse.getMessage());

                        // Runs onSmsCoolDown so the button text and enabled state are worked out
                        // again from the queue.
                        TaskQueue.scheduler.enqueueAndStart(new RegisterSmsCoolDownStopTask(RegisterActivity.this));
                  }
               }
            });
   }

   /**
    * Bound to the register button. It disables the button for the request and enables it again
    * only on a failed response.
    */
   public final void register(@Nullable View view) {
      ((TextView) findView(ViewIds.text_error)).setText("");
      ((Button) findView(ViewIds.button_register)).setEnabled(false);

      final String phoneNumber = "86-" + ((EditText) findView(ViewIds.edit_phone)).getText();
      // parseInt throws NumberFormatException for text that is not digits or is beyond int range,
      // since the watcher checks only the length.
      final int secCode = Integer.parseInt(((EditText) findView(ViewIds.edit_sec_code)).getText().toString());
      final String pwd = ((EditText) findView(ViewIds.edit_pwd)).getText().toString();
      UserApiHolder.instance.register(this, phoneNumber, secCode, pwd)
            .subscribe(new ApiCallback() {
               @Override
               public void onApiResponse(@NotNull ApiResponse apiResponse) {
                  // Any code other than 200 shows an error and keeps the form open for another
                  // try.
                  if (apiResponse.getCode() != 200) {
                     TextView errorText = (TextView) findView(ViewIds.text_error);
                     String message = ResultObserver.companion.getRespCodeMessage(apiResponse.getCode());
                     errorText.setText(message != null ? message : apiResponse.getMessage());
                     ((Button) findView(ViewIds.button_register)).setEnabled(true);
                     return;
                  }
                  final Detail detail;
                  try {
                     detail = Detail.parseFrom(apiResponse.getRespProto());
                  } catch (InvalidProtocolBufferException e) {
                     throw new RuntimeException(e);
                  }
                  // mask 2: the second parameter keeps its default value
                  User.Companion.login$default(User.COMPANION, detail, false, 2, null);
                  // Unlike ResetPwdActivity.submit, there is no finish call here; closing the
                  // screen is left to onUserLogin.
                  ToastUtils.showShort(R.string.register_success);
                  sendBroadcast(new Intent(ACTION_USER_LOGIN));
               }
            });
   }


}
