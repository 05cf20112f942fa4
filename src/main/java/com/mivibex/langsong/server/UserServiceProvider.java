/*
 * Supplies the lazy initializer for the user service: invoke asks the app's shared Retrofit client
 * to create a UserService.
 */
package com.mivibex.langsong.server;

import com.mivibex.langsong.MyApp;

import kotlin.jvm.functions.Function0;

final class UserServiceProvider
implements Function0<UserService> {
    public static final UserServiceProvider INSTANCE = new UserServiceProvider();

    @Override
    public final UserService invoke() {
        return MyApp.apiClient.create(UserService.class);
    }
}
