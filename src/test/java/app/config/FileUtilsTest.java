/*
 * Writes a payload with FileUtils' encrypted write and checks it comes back intact only with the
 * device id that was set when writing. Robolectric supplies the Application and a settings store
 * whose ANDROID_ID the test fixes before DeviceInfo reads it.
 */
package app.config;

import static org.junit.Assert.*;

import android.app.Application;
import android.provider.Settings;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FileUtilsTest {

    @Test
    public void encryptedFileReadsBackOnlyOnTheDeviceThatWroteIt() {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.init(app);
        // A fixed ANDROID_ID so initDeviceId derives the same device id each run.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        DeviceInfo.initDeviceId();
        File dir = new File(app.getFilesDir(), "user_sig");
        byte[] profile = "user 42, token and expiry: 13 bytes+".getBytes(StandardCharsets.UTF_8);

        FileUtils.writeEncryptedFile(dir + File.separator + "42", profile, true);

        File[] written = dir.listFiles();
        assertEquals(1, written.length);
        // The single file on disk has a name other than the logical name 42, so callers must use
        // the logical path to read it back.
        assertNotEquals("42", written[0].getName());
        // ISO-8859-1 maps every byte to one char, so the search runs over the raw bytes without
        // any decoding failing, and finds no plain text.
        assertFalse(new String(FileUtils.readFile(written[0].getPath()), StandardCharsets.ISO_8859_1).contains("user 42"));
        assertArrayEquals(profile, FileUtils.readEncryptedFile(dir + File.separator + "42", true));

        // Changing the device id makes the logical read return null instead of wrong bytes.
        DeviceInfo.deviceId = "another-device";
        assertNull(FileUtils.readEncryptedFile(dir + File.separator + "42", true));
        assertFalse(java.util.Arrays.equals(profile, FileUtils.readEncryptedFile(written[0].getPath(), false)));
        // Restores the id from settings so code running later in this JVM sees the original
        // device.
        DeviceInfo.initDeviceId();
    }
}
