/*
 * Drives the account screens with Robolectric the way a user would: typing into fields, clicking
 * enabled buttons and following started intents. It waits on the asynchronous server replies
 * through until. The server object from AppStart exposes the SMS codes and captchas it issued, so
 * tests can enter them. The shared login in DataStore is cleared before and after every test. Each
 * test uses a fresh mobile number and password, so accounts never collide.
 */
package com.mivibex.langsong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.SystemClock;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.config.StringUtils;

import com.mivibex.langsong.data.DataStore;
import com.mivibex.langsong.data.User;
import com.mivibex.langsong.m.TaskQueue;
import com.mivibex.langsong.server.ApiCallback;
import com.mivibex.langsong.server.UserApiHolder;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import kotlin.jvm.internal.CallableReference;

import media.feed.proto.ApiResponse;
import media.feed.proto.Detail;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The account screens (jobs 12-17) against the stand-in server, each from the screen a user opens. */
public class AccountsTest extends AppStart {
    /**
     * Seeded from nanoTime modulo one million, so separate runs start at different numbers; each
     * newMobile call increments it, so numbers within a run never repeat.
     */
    private static final AtomicInteger numbers = new AtomicInteger((int) (System.nanoTime() % 1000000));

    /**
     * Runs both before and after each test, so none inherits or leaves a logged-in user.
     */
    @Before
    @After
    public void loggedOut() {
        DataStore.setCurrentUser(null);
    }

    /**
     * Fails the test with "timed out" when await gives up before the condition holds.
     */
    private static void until(BooleanSupplier done) throws InterruptedException {
        assertTrue("timed out", await(done));
    }

    /**
     * Region, dash, then an 11-digit number: for counter 123457 it yields 86-13510123457. Screens
     * are given the part after the first three characters.
     */
    private static String newMobile() {
        return "86-135" + (10000000 + numbers.incrementAndGet());
    }

    /**
     * The hex of nanoTime makes each password differ from the last, so a wrong password is never
     * accidentally right.
     */
    private static String newPassword() {
        return "pw" + Long.toHexString(System.nanoTime());
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * performClick fires the listener even on a disabled view, so the assertion keeps each click
     * to one a user could make.
     */
    private static void click(Activity a, int id) {
        assertTrue(a.findViewById(id).isEnabled());
        a.findViewById(id).performClick();
    }

    /**
     * Takes the intent the screen just started, checks it targets the expected class, and runs
     * that activity through setup with the same intent.
     */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Registers on RegisterActivity (which logs in) and returns the mobile. */
    private static String register(String password) throws Exception {
        // Waits for the server to issue a code before typing it, then waits for the screen to
        // finish, which happens once registration has logged the user in.
        RegisterActivity reg = Robolectric.setupActivity(RegisterActivity.class);
        String mobile = newMobile();
        type(reg, R.id.edit_phone, mobile.substring(3));
        click(reg, R.id.button_sms);
        until(() -> server.smsCode(mobile, 2) != null);
        type(reg, R.id.edit_sec_code, String.valueOf(server.smsCode(mobile, 2)));
        type(reg, R.id.edit_pwd, password);
        click(reg, R.id.button_register);
        until(reg::isFinishing);
        return mobile;
    }

    private static LoginActivity logIn(String mobile, String password) {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        type(login, R.id.edit_phone, mobile.substring(3));
        type(login, R.id.edit_pwd, password);
        click(login, R.id.button_login);
        return login;
    }

    /**
     * The screen is cast to UserActivity, so only that screen can be passed; waits for the
     * user-info reply and decodes its data as Detail.
     */
    private static Detail userInfo(Activity screen) throws Exception {
        AtomicReference<ApiResponse> reply = new AtomicReference<>();
        UserApiHolder.instance.getUserInfo((UserActivity) screen).subscribe(new ApiCallback() {
            @Override
            public void onApiResponse(ApiResponse response) {
                reply.set(response);
            }
        });
        until(() -> reply.get() != null);
        return Detail.parseFrom(reply.get().getData());
    }

    @Test
    public void registerWithSmsCode() throws Exception {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        click(login, R.id.text_register);
        RegisterActivity reg = next(login, RegisterActivity.class);
        String mobile = newMobile();
        type(reg, R.id.edit_phone, mobile.substring(3));
        // Uptime is taken before the click so the check below covers the whole cool-down.
        long start = SystemClock.uptimeMillis();
        click(reg, R.id.button_sms);
        Button sms = reg.findViewById(R.id.button_sms);
        // The SMS button is disabled as soon as a code is requested and stays so until the
        // cool-down ends.
        assertTrue(!sms.isEnabled());
        until(() -> server.smsCode(mobile, 2) != null && sms.isEnabled());
        // the cool-down's 61 one-second steps have run and the label is back
        assertTrue(SystemClock.uptimeMillis() - start >= 61_000);
        assertEquals(reg.getString(R.string.get_sms_sec_code), sms.getText().toString());

        int code = server.smsCode(mobile, 2);
        // Picks whichever of 111111 and 222222 differs from the real code, so this entry is always
        // wrong.
        type(reg, R.id.edit_sec_code, String.valueOf(code == 111111 ? 222222 : 111111));
        type(reg, R.id.edit_pwd, newPassword());
        click(reg, R.id.button_register);
        until(() -> !text(reg, R.id.text_error).isEmpty());
        assertEquals("Wrong or expired SMS code", text(reg, R.id.text_error));

        type(reg, R.id.edit_sec_code, String.valueOf(code));
        click(reg, R.id.button_register);
        // Registering logs the user in, so the login screen that opened registration closes too.
        until(() -> reg.isFinishing() && login.isFinishing());
        assertEquals(mobile, DataStore.getCurrentUser().getRegionMobile());
    }

    @Test
    public void logInThenLogOut() throws Exception {
        String password = newPassword(), mobile = register(password);
        User.COMPANION.logout();
        // Appending x guarantees a wrong password for an existing account.
        LoginActivity login = logIn(mobile, password + "x");
        until(() -> !text(login, R.id.text_error).isEmpty());
        assertEquals("Wrong password", text(login, R.id.text_error));
        type(login, R.id.edit_pwd, password);
        click(login, R.id.button_login);
        until(login::isFinishing);
        assertEquals(mobile, DataStore.getCurrentUser().getRegionMobile());

        UserActivity user = Robolectric.setupActivity(UserActivity.class);
        // The user screen shows the number masked by StringUtils.formatMaskedNumber, so the check
        // compares against that form.
        assertTrue(text(user, R.id.text_mobile).contains(StringUtils.formatMaskedNumber(Long.parseLong(mobile.substring(3)))));
        click(user, R.id.button_logout);
        until(user::isFinishing);
        assertNull(DataStore.getCurrentUser());
    }

    @Test
    public void resetPasswordThenLogIn() throws Exception {
        String mobile = register(newPassword());
        User.COMPANION.logout();
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        click(login, R.id.button_forget_pwd);
        ResetPwdActivity reset = next(login, ResetPwdActivity.class);
        type(reset, R.id.edit_phone, mobile.substring(3));
        click(reset, R.id.button_sms);
        until(() -> server.smsCode(mobile, 4) != null);
        String password = newPassword();
        type(reset, R.id.edit_sec_code, String.valueOf(server.smsCode(mobile, 4)));
        type(reset, R.id.edit_pwd, password);
        click(reset, R.id.button_submit);
        // A successful reset also logs in and closes both screens; the second login then proves
        // the new password is stored.
        until(() -> reset.isFinishing() && login.isFinishing());
        assertEquals(mobile, DataStore.getCurrentUser().getRegionMobile());

        User.COMPANION.logout();
        LoginActivity again = logIn(mobile, password);
        until(again::isFinishing);
        assertEquals(mobile, DataStore.getCurrentUser().getRegionMobile());
    }

    @Test
    public void closedSmsScreensLeaveNoCallbackInTheSharedQueue() {
        // Each of these screens is built through setup and then destroyed. Every callback left in
        // TaskQueue must not be bound to it, or the queue would keep a closed activity reachable.
        for (Class<? extends Activity> type : Arrays.asList(RegisterActivity.class, ResetPwdActivity.class, BindMobileActivity.class)) {
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(type).setup();
            screen.destroy();
            for (Object callback : TaskQueue.getCallbacks()) {
                // The cast assumes every queued callback is a Kotlin bound reference; anything
                // else fails the test with ClassCastException.
                assertNotSame(screen.get(), ((CallableReference) callback).getBoundReceiver());
            }
        }
    }

    @Test
    public void bindMobileFromUserScreen() throws Exception {
        String password = newPassword();
        // The account is registered on one number and then bound to a new one with the same
        // password.
        register(password);
        UserActivity user = Robolectric.setupActivity(UserActivity.class);
        click(user, R.id.button_bind_mobile);
        BindMobileActivity bind = next(user, BindMobileActivity.class);
        String mobile = newMobile();
        type(bind, R.id.edit_phone, mobile.substring(3));
        click(bind, R.id.button_sms);
        until(() -> server.smsCode(mobile, 5) != null);
        type(bind, R.id.edit_sec_code, String.valueOf(server.smsCode(mobile, 5)));
        type(bind, R.id.edit_pwd, password);
        click(bind, R.id.button_submit);
        until(bind::isFinishing);
        assertEquals(mobile, DataStore.getCurrentUser().getRegionMobile());
        // Both the local user and the server's user info must report the new number.
        assertEquals(mobile, userInfo(user).getRegionMobile());
    }

    @Test
    public void bindAndUnbindWechat() throws Exception {
        register(newPassword());
        UserActivity user = Robolectric.setupActivity(UserActivity.class);
        click(user, R.id.button_bind_wechat);
        // With no WeChat package on the device the click only shows a toast.
        assertEquals(user.getString(R.string.wechat_not_installed), ShadowToast.getTextOfLatestToast());

        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(wechat);
        ShadowToast.reset();
        click(user, R.id.button_bind_wechat);
        // Once the package is installed no toast appears; the request goes to the WeChat SDK
        // instead.
        assertNull(ShadowToast.getTextOfLatestToast());
        // the WeChat app's answer to the sign-in request
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.openId = "wx" + System.nanoTime();
        // The reply is delivered by calling the screen's onResp directly; the server is expected
        // to use the openId as the nickname.
        user.onResp(resp);
        until(() -> user.getString(R.string.wechat_bind_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(resp.openId, userInfo(user).getAccount().getNickname());

        click(user, R.id.button_unbind_wechat);
        until(() -> user.getString(R.string.wechat_unbind_success).equals(ShadowToast.getTextOfLatestToast()));
        // After unbinding, the nickname comes back empty.
        assertEquals("", userInfo(user).getAccount().getNickname());
    }

    @Test
    public void captchaOn4304ThenRequestRepeated() throws Exception {
        String password = newPassword(), mobile = register(password);
        User.COMPANION.logout();
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        type(login, R.id.edit_phone, mobile.substring(3));
        // Three wrong passwords in a row, each waiting for its error, make the next login ask for
        // a captcha.
        for (int i = 0; i < 3; i++) {
            type(login, R.id.edit_pwd, password + i);
            click(login, R.id.button_login);
            until(() -> !text(login, R.id.text_error).isEmpty());
        }
        type(login, R.id.edit_pwd, password);
        click(login, R.id.button_login);
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && server.captcha(mobile) != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_captcha)).setText(server.captcha(mobile));
        // Confirming the dialog must resend the login with the captcha; the screen finishing shows
        // it went through.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(login::isFinishing);
        assertEquals(mobile, DataStore.getCurrentUser().getRegionMobile());
    }

    @Test
    public void loginRestoredAfterRestart() throws Exception {
        String mobile = register(newPassword());
        // Kept to tell when the first start after the restart has replaced the token.
        String token = DataStore.getCurrentUser().getValidToken();
        // restart: a new process, whose start (MyApp -> DataStore.initPaths -> User.init) reads the saved login
        DataStore.setCurrentUser(null);
        // Rebuilds the current user from what was saved at registration, without any server call.
        User.init();
        assertEquals(mobile, DataStore.getCurrentUser().getRegionMobile());
        startApp();
        // the book list refreshed the user info and the token
        until(() -> !token.equals(DataStore.getCurrentUser().getValidToken()));
        assertNotEquals("", DataStore.getCurrentUser().getValidToken());
        // a second start on the same device: the user info is loaded again, the token is not refreshed
        String refreshed = DataStore.getCurrentUser().getValidToken();
        DataStore.setCurrentUser(null);
        User.init();
        User restored = DataStore.getCurrentUser();
        startApp();
        // Waits for the user object to be replaced, which happens when the user info is loaded
        // again.
        until(() -> DataStore.getCurrentUser() != restored);
        for (int i = 0; i < 50; i++) idle(); // time for a refresh's two calls
        assertEquals(refreshed, DataStore.getCurrentUser().getValidToken());
    }

    /**
     * Requests three SMS codes without trouble. The fourth makes the screen show a captcha dialog,
     * and entering the issued captcha gets a new code. Asking again then shows a fresh dialog
     * before any request is sent.
     */
    @Test
    public void smsCaptchaIsAskedAgainForTheNextCode() throws Exception {
        RegisterActivity reg = Robolectric.setupActivity(RegisterActivity.class);
        String mobile = newMobile();
        type(reg, R.id.edit_phone, mobile.substring(3));
        Button sms = reg.findViewById(R.id.button_sms);
        for (int i = 0; i < 3; i++) {
            click(reg, R.id.button_sms);
            // Waits for both the code and the end of the cool-down, since a disabled button cannot
            // be clicked.
            until(() -> server.smsCode(mobile, 2) != null && sms.isEnabled());
        }
        Integer third = server.smsCode(mobile, 2);
        click(reg, R.id.button_sms);
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && server.captcha(mobile) != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_captcha)).setText(server.captcha(mobile));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A code different from the third one shows the repeated request reached the server.
        until(() -> !third.equals(server.smsCode(mobile, 2)) && sms.isEnabled());
        // that captcha is used up: the next code for this mobile asks for a new one before any request
        Integer fourth = server.smsCode(mobile, 2);
        click(reg, R.id.button_sms);
        // A single idle is enough for the dialog to appear, as no server reply is involved.
        idle();
        assertTrue(ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing());
        // The code is unchanged, so no SMS request was sent before the new captcha.
        assertEquals(fourth, server.smsCode(mobile, 2));
    }

    /**
     * Opening the user screen while logged out finishes it at once and starts LoginActivity.
     */
    @Test
    public void userScreenNeedsLogin() {
        UserActivity user = Robolectric.setupActivity(UserActivity.class);
        assertTrue(user.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(user).getNextStartedActivity().getComponent().getClassName());
    }
}
