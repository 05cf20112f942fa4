/*
 * Gives every screen a common start and end. onCreate calls initContent to set the layout, then
 * registers one receiver for the login and logout actions plus any added to getReceiverActions.
 * Those actions must therefore be added before super.onCreate or inside initContent. The receiver
 * forwards to onBroadcast, which dispatches to onUserLogin or onUserLogout, and onDestroy
 * unregisters it.
 */
package com.mivibex.langsong.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

import java.util.ArrayList;

/**
 * Base of the app's screens: a lifecycle provider for API calls, content set in initContent(), and
 * a receiver for User's login/logout broadcasts plus the actions a subclass adds before onCreate.
 */
public abstract class BaseActivity extends RxAppCompatActivity {
    public static final String ACTION_USER_LOGIN = "com.mivibex.langsong.data.User.ACTION_USER_LOGIN";
    public static final String ACTION_USER_LOGOUT = "com.mivibex.langsong.data.User.ACTION_USER_LOGOUT";

    /**
     * Read only once, in onCreate; actions added later are never registered.
     */
    private final ArrayList<String> receiverActions = new ArrayList<>();
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onBroadcast(context, intent);
        }
    };

    public ArrayList<String> getReceiverActions() {
        return receiverActions;
    }

    public void initContent() {
    }

    public View findView(int id) {
        return findViewById(id);
    }

    public void onBroadcast(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        if (ACTION_USER_LOGIN.equals(intent.getAction())) {
            onUserLogin();
        } else if (ACTION_USER_LOGOUT.equals(intent.getAction())) {
            onUserLogout();
        }
    }

    public void onUserLogin() {
    }

    public void onUserLogout() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the filter is built, which is why initContent may still add receiver
        // actions.
        initContent();
        IntentFilter filter = new IntentFilter(ACTION_USER_LOGIN);
        filter.addAction(ACTION_USER_LOGOUT);
        for (String action : receiverActions) {
            filter.addAction(action);
        }
        // From TIRAMISU on, a runtime receiver must declare whether it is exported; this one is
        // not, so only this app's broadcasts reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }
}
