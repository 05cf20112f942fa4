/*
 * Formatting helpers for numbers and bytes, plus reading a stream to text and generating random
 * strings.
 */
package app.config;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.SecureRandom;

public class StringUtils {

    public static String formatFloat(float d) {
        StringBuilder sb = new StringBuilder();
        // The output is ten times d with one decimal: 0.25 gives "2" then ".5", so "2.5". A zero
        // decimal is left out, so 0.5 gives "5".
        int i = (int) (d * 10);
        sb.append("" + i);
        int j = (int) (d * 100) % 10;
        if (j != 0) {
            sb.append("." + j);
        }

        return sb.toString();
    }

    public static String formatMaskedNumber(long n) {
        StringBuilder sb = new StringBuilder(15);
        // Keeps the digits above the last eight and the last three: 13812345678 gives
        // "138*****678". The last part has no leading zeros.
        sb.append(((int) (n / (1e8d))));
        sb.append("*****");
        sb.append((int) (n % 1000d));
        return sb.toString();
    }

    public static String toHex(byte[] buf) {
        StringBuilder result = new StringBuilder(2 * buf.length);
        for (int i = 0; i < buf.length; i++) {
            // Masking with 0xFF turns a negative byte into 0..255, so -1 gives "ff"; single digits
            // get a leading '0', so 10 gives "0a".
            String h = Integer.toHexString(0xFF & buf[i]);
            if (h.length() == 1) {
                result.append('0');
            }
            result.append(h);
        }
        return result.toString();
    }

    /** Reads the stream to its end as UTF-8 text and closes it. */
    public static String readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            // Decoding only after all bytes are read keeps multi-byte characters that straddle
            // buffer reads intact.
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    private static final String ALPHANUMERIC = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";

    public static String randomString(int length) {
        // Each character is one of the 62 in ALPHANUMERIC, and length 0 gives "".
        SecureRandom random = new SecureRandom();
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(ALPHANUMERIC.charAt(random.nextInt(ALPHANUMERIC.length())));
        }
        return sb.toString();
    }

    /** The mobile number without its region code, as text: User keeps them apart already. */
    public static String stripRegion(long mobile) {
        return String.valueOf(mobile);
    }
}
