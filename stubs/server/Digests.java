// Stand-in for the app's server: the request digests it checks, computed as the app computes them.
package server;

import app.config.StringUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

final class Digests {
    /** The sign header of a signed protobuf call, as User.Companion.getSign: SHA-256 of the body, then "time:userId:token" (the user's token, "" for user 0). */
    static String sign(byte[] body, long time, long userId, String token) {
        MessageDigest digest = sha256();
        digest.update(body);
        return StringUtils.toHex(digest.digest((time + ":" + userId + ":" + token).getBytes(StandardCharsets.UTF_8)));
    }

    /** The sign field of a signed form (Http.postSigned): Http.getSign, SHA-256 hex of the form text before it. */
    static String formSign(String form) {
        return StringUtils.toHex(sha256().digest(form.getBytes(StandardCharsets.UTF_8)));
    }

    private static MessageDigest sha256() {
        try {
            return MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
