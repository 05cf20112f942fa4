/*
 * Persists byte and string values as files in a cacheUtils folder under the app cache directory,
 * naming each file by DesUtils.md5 of the key's UTF-8 bytes. Every file is an 8-byte expiry
 * timestamp followed by the raw value, so reads check expiry before returning data and delete
 * stale files. All callers share one lazily created instance. The string methods only convert to
 * and from UTF-8 around the byte methods.
 */
package app.cache;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

import app.config.AppContext;
import app.config.DesUtils;

/**
 * Disk cache: one file per key (md5 of the key) holding the expiry time in milliseconds (-1 never)
 * followed by the value's bytes.
 */
public final class CacheDiskUtils {

    private static CacheDiskUtils instance;

    private final File dir;

    private CacheDiskUtils(File dir) {
        this.dir = dir;
    }

    public static synchronized CacheDiskUtils getInstance() {
        if (instance == null) {
            instance = new CacheDiskUtils(new File(AppContext.context.getCacheDir(), "cacheUtils"));
        }
        return instance;
    }

    private File file(String key) {
        return new File(dir, DesUtils.md5(key.getBytes(StandardCharsets.UTF_8)));
    }

    /** Seconds the entry has left, -1 when it never expires, 0 when absent or expired. */
    public int secondsLeft(String key) {
        try (DataInputStream in = new DataInputStream(new FileInputStream(file(key)))) {
            long expiresAt = in.readLong();
            // Integer division truncates, so 5,900 ms left gives 5. A past expiry gives a negative
            // number, which max clamps to 0.
            return expiresAt == -1 ? -1 : (int) Math.max(0, (expiresAt - System.currentTimeMillis()) / 1000);
        } catch (Exception e) {
            // A missing file, or one shorter than 8 bytes, lands here.
            return 0;
        }
    }

    public synchronized byte[] getBytes(String key) {
        File f = file(key);
        try (DataInputStream in = new DataInputStream(new FileInputStream(f))) {
            long expiresAt = in.readLong();
            if (expiresAt != -1 && expiresAt < System.currentTimeMillis()) {
                // Closes the stream before deleting so the file is not open while it is removed;
                // the later close from try-with-resources does nothing.
                in.close();
                f.delete();
                return null;
            }
            // Value length is the file length minus the 8-byte header, so a 20-byte file holds a
            // 12-byte value.
            byte[] value = new byte[(int) f.length() - 8];
            in.readFully(value);
            return value;
        } catch (Exception e) {
            return null;
        }
    }

    /** seconds &lt; 0: never expires. */
    public synchronized void putBytes(String key, byte[] value, int seconds) {
        if (value == null) {
            return;
        }
        dir.mkdirs();
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file(key)))) {
            // Multiplying by 1000L keeps the product a long, so large second counts do not
            // overflow int; 60 seconds stores now + 60,000.
            out.writeLong(seconds < 0 ? -1 : System.currentTimeMillis() + seconds * 1000L);
            out.write(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getString(String key) {
        byte[] value = getBytes(key);
        return value == null ? null : new String(value, StandardCharsets.UTF_8);
    }

    public void putString(String key, String value, int seconds) {
        putBytes(key, value == null ? null : value.getBytes(StandardCharsets.UTF_8), seconds);
    }

    @Override
    public String toString() {
        return dir.getPath() + "@" + Integer.toHexString(hashCode());
    }
}
