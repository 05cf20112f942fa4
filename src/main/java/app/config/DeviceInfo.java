/*
 * Builds deviceId from the Android ID followed by the build serial. AppContext.init must run
 * first, and FileUtils derives its encryption key and hashed file names from this value.
 */
package app.config;

import android.os.Build;
import android.provider.Settings;

/**
 * The device info
 *
 */
public class DeviceInfo {

    public static String deviceId;

    /***
     * 初始化 deviceId
     */
    public static void initDeviceId() {
        deviceId = Settings.Secure.getString(AppContext.context.getContentResolver(), Settings.Secure.ANDROID_ID) + Build.SERIAL;
        // 摘要结果未被使用，deviceId 保持原值
        DesUtils.md5(deviceId.getBytes());
    }
}
