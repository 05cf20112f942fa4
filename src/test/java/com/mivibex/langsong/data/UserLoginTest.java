/*
 * Saves a login with the second argument true, then checks that User.init restores no current user
 * when the device id differs or the saved expiry time has passed.
 */
package com.mivibex.langsong.data;

import static org.junit.Assert.*;

import app.config.DeviceInfo;

import com.mivibex.langsong.server.StandInTestBase;

import media.feed.proto.Detail;

import org.junit.Test;

public class UserLoginTest extends StandInTestBase {

    @Test
    public void savedLoginStaysOnItsDeviceAndUntilItExpires() {
        Detail detail = Detail.newBuilder().setUserId(77).setRegionMobile("86-13900000077").setToken("t77")
                .setExpireTime(System.currentTimeMillis() + 60_000).build();
        User.COMPANION.login(detail, true);
        // Clearing the current user first means any user afterwards could only come from init.
        DataStore.setCurrentUser(null);
        String device = DeviceInfo.deviceId;
        DeviceInfo.deviceId = "another-device";
        User.init();
        assertNull(DataStore.getCurrentUser());
        // The real device id goes back before the next check, so it differs in expiry alone.
        DeviceInfo.deviceId = device;

        User.COMPANION.login(detail.toBuilder().setExpireTime(System.currentTimeMillis() - 1).build(), true);
        DataStore.setCurrentUser(null);
        User.init();
        assertNull(DataStore.getCurrentUser());
    }
}
