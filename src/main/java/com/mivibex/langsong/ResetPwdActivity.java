/*
 * Runs the password-reset screen. The phone, code and password fields decide whether the submit
 * and SMS buttons are enabled, getSms requests an SMS code, and submit sends the new password. It
 * works like RegisterActivity, but when DataStore holds a current user it fills and locks the
 * phone field and sends that user's stored region mobile instead of the typed text. The cool-down
 * lives in the shared TaskQueue.scheduler, whose pending count controls the SMS button through
 * onSmsCoolDown, which the two ResetPwd task classes call via notifySmsCoolDown. A 4304 answer
 * opens the captcha dialog, and a successful reset logs the user in and closes the screen.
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

import app.config.StringUtils;
import app.config.ToastUtils;
import media.feed.proto.ApiResponse;
import media.feed.proto.Detail;
import media.feed.proto.ProtoResponse;

import com.mivibex.langsong.base.CaptchaActivity;
import com.mivibex.langsong.data.DataStore;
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

public final class ResetPwdActivity extends CaptchaActivity {

   // Views looked up by id, filled on first access
   private HashMap<Integer, View> viewCache;

   @Override
   public void onUserLogout() {
   }

   /**
    * Does nothing on login, because submit calls finish itself after a successful reset.
    */
   @Override
   public void onUserLogin() {
   }

   /**
    * A single watcher shared by all three fields, attached in onCreate, that re-checks both
    * buttons after each edit.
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
         // Submit needs an 11-character phone, a code of at least 4 characters and a password of
         // at least 6. A 5-character password keeps it off.
         Button submitButton = (Button) findView(ViewIds.button_submit);
         submitButton.setEnabled(((EditText) findView(ViewIds.edit_phone)).length() == 11 &&
               ((EditText) findView(ViewIds.edit_sec_code)).length() > 3 && ((EditText) findView(ViewIds.edit_pwd))
               .length() > 5);

         Button smsButton = (Button) findView(ViewIds.button_sms);
         // Any pending scheduler item keeps the SMS button off, whatever is typed.
         smsButton.setEnabled(TaskQueue.scheduler.getPendingCount() <= 0 &&
               ((EditText) findView(ViewIds.edit_phone)).length() == 11);
      }
   };

   // Lets the cool-down callbacks reach the private onSmsCoolDown()
   public static final void notifySmsCoolDown(ResetPwdActivity activity) {
      activity.onSmsCoolDown();
   }

   /**
    * With items pending, it shows the pending count as the button text. At zero it restores the
    * label and enables the button only for an 11-character phone.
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
      // A null result is stored too, so a missing view is searched for again on each call.
      if (view == null) {
         view = findViewById(id);
         viewCache.put(id, view);
      }
      return view;
   }

   @Override
   public void initContent() {
      setContentView(R.layout.activity_reset_pwd);
   }

   @Override
   protected void onCreate(@Nullable Bundle savedInstanceState) {
      // Views are looked up only after super.onCreate returns.
      super.onCreate(savedInstanceState);
      ((EditText) findView(ViewIds.edit_phone)).addTextChangedListener(textWatcher);
      ((EditText) findView(ViewIds.edit_pwd)).addTextChangedListener(textWatcher);
      ((EditText) findView(ViewIds.edit_sec_code)).addTextChangedListener(textWatcher);

      // Queues the cool-down task without starting it, and passes runAfterCaptcha a callback that
      // calls getSms again.
      TaskQueue.scheduler.enqueue(new ResetPwdSmsCoolDownTask(this));
      runAfterCaptcha(new SmsRequestTask());

      // With a stored user, the phone field shows the user's mobile run through
      // StringUtils.stripRegion and is disabled. submit later reads isEnabled to tell this case
      // apart.
      User user = DataStore.getCurrentUser();
      if (user != null) {
         ((EditText) findView(ViewIds.edit_phone)).setText(StringUtils.stripRegion(user.getMobile()));
         EditText phoneEdit = (EditText) findView(ViewIds.edit_phone);
         phoneEdit.setEnabled(false);
      }
   }

   @Override
   protected void onDestroy() {
      // FunctionReference equality compares owner, name, signature and the bound receiver, so this
      // new instance equals the task queued for this activity.
      TaskQueue.scheduler.remove(new ResetPwdSmsCoolDownTask(this));
      super.onDestroy();
   }


   /**
    * getSms ignores its view argument, so invoke passes null.
    */
   private final class SmsRequestTask implements Function0<Unit> {

      @Override
      public Unit invoke() {
         getSms(null);
         return Unit.INSTANCE;
      }
   }


   /**
    * Bound to the SMS button. It clears the error and disables the button first. Each later path
    * either enables the button again or leaves that to onSmsCoolDown.
    */
   public final void getSms(@Nullable View view) {
      ((TextView) findView(ViewIds.text_error)).setText("");
      ((Button) findView(ViewIds.button_sms)).setEnabled(false);

      // A stored user's region mobile replaces the 86- prefixed text, so the locked field's shown
      // text is not what gets sent.
      String number = "86-" + ((EditText) findView(ViewIds.edit_phone)).getText();
      final User user = DataStore.getCurrentUser();
      if (user != null) {
         number = user.getRegionMobile();
      }
      final String phoneNumber = number;
      // If isCaptchaDone holds and the captcha key equals this number, the dialog is shown again
      // and no request is sent.
      if (isCaptchaDone() && phoneNumber.equals(getCaptchaKey())) {
         showCaptchaDialog();
         ((Button) findView(ViewIds.button_sms)).setEnabled(true);
         return;
      }
      // During a cool-down no request goes out, and the button stays disabled until onSmsCoolDown
      // sees zero pending.
      if (TaskQueue.scheduler.getPendingCount() > 0) {
         return;
      }
      // Passes 4 where RegisterActivity passes 2.
      UserApiHolder.instance.getSmsCode(this, phoneNumber, 4, getCaptchaText())
            .subscribe(new ApiCallback() {
               @Override
               public void onApiResponse(@NotNull ApiResponse apiResponse) {
                  switch (apiResponse.getCode()) {
                     case 200:
                        // Starts the cool-down that onSmsCoolDown counts down on the button.
                        TaskQueue.scheduler.enqueueAndStart(new ResetPwdSmsCoolDownTask(ResetPwdActivity.this));
                        ToastUtils.showShort(R.string.get_sms_success);
                        break;
                     // On 4304 the response holds a key, the captcha dialog opens, and the button
                     // is enabled again.
                     case 4304:
                        final ProtoResponse resp;
                        try {
                           resp = ProtoResponse.parseFrom(apiResponse.getRespProto());
                           setCaptchaKey(resp.getKey());
                           setCaptchaKey(phoneNumber);
                           showCaptchaDialog();
                           ((Button) findView(ViewIds.button_sms)).setEnabled(true);
                        } catch (InvalidProtocolBufferException e) {
                           // A body that fails protobuf parsing escapes the callback as an
                           // unchecked exception.
                           throw new RuntimeException(e);
                        }
                        break;
                     default:
                        TextView errorText = (TextView) findView(ViewIds.text_error);
                        // The mapped local message for the code is used first, and the server
                        // message is used only when that mapping returns null.
                        String message = ResultObserver.companion.getRespCodeMessage(apiResponse.getCode());
                        errorText.setText(message != null ? message : apiResponse.getMessage());

                        // Runs onSmsCoolDown so the button is recomputed from the queue after
                        // being disabled above.
                        TaskQueue.scheduler.enqueueAndStart(new ResetPwdSmsCoolDownStopTask(ResetPwdActivity.this));
                  }
               }
            });
   }

   /**
    * Bound to the submit button. It is disabled during the request and enabled again only on a
    * failed response.
    */
   public final void submit(@Nullable View view) {
      ((TextView) findView(ViewIds.text_error)).setText("");
      ((Button) findView(ViewIds.button_submit)).setEnabled(false);

      // Chooses the number the same way getSms does: the stored user's region mobile when one
      // exists, otherwise the 86- prefixed field text.
      String phoneNumber = "86-" + ((EditText) findView(ViewIds.edit_phone)).getText();
      final User user = DataStore.getCurrentUser();
      if (user != null) {
         phoneNumber = user.getRegionMobile();
      }
      // parseInt throws NumberFormatException on non-digit text or values beyond int range, since
      // the watcher checks only the length.
      final int secCode = Integer.parseInt(((EditText) findView(ViewIds.edit_sec_code)).getText().toString());
      final String pwd = ((EditText) findView(ViewIds.edit_pwd)).getText().toString();

      UserApiHolder.instance.resetPwd(this, phoneNumber, secCode, pwd)
            .subscribe(new ApiCallback() {
               @Override
               public void onApiResponse(@NotNull ApiResponse apiResponse) {
                  // Any code other than 200 shows the error and leaves the form open.
                  if (apiResponse.getCode() != 200) {
                     TextView errorText = (TextView) findView(ViewIds.text_error);
                     String message = ResultObserver.companion.getRespCodeMessage(apiResponse.getCode());
                     errorText.setText(message != null ? message : apiResponse.getMessage());
                     ((Button) findView(ViewIds.button_submit)).setEnabled(true);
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

                  // The phone field is disabled only when onCreate found a stored user. An enabled
                  // field therefore means this reset also logged someone in, so the login
                  // broadcast is sent; a stored user gets only the plain reset toast.
                  if (((EditText) findView(ViewIds.edit_phone)).isEnabled()) {
                     ToastUtils.showShort(R.string.reset_success_and_login);
                     sendBroadcast(new Intent(ACTION_USER_LOGIN));
                  } else {
                     ToastUtils.showShort(R.string.reset_success);
                  }
                  // finish runs after every successful reset, in both branches.
                  finish();
               }
            });
   }


}
