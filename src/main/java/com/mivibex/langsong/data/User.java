/*
 * Models the signed-in user. A User is built from a Detail proto and written back with toProto.
 * save persists it as an encrypted file named after its id, plus a preference holding that id. In
 * Companion, login installs a User as DataStore's current user and passes its id and valid token
 * to nativeLogin, which getSign then mixes into its digests. restoreLogin replays a saved,
 * unexpired Detail through login, and logout clears the stored id and the current user.
 */
package com.mivibex.langsong.data;

import android.content.Intent;

import app.config.StringUtils;
import app.config.FileUtils;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import media.feed.proto.Detail;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class User {
    public static final Companion COMPANION = new Companion(null);
    /**
     * Both names refer to the same Companion instance.
     */
    public static final Companion Companion = COMPANION;
    private long userId;
    private long expireTime;
    private String nickname;
    private int regionCode;
    private long mobile;
    private String avatarUrl;
    private String token;
    private String realName;
    private String email;
    private String address;
    private int gender;
    private Date birthday;
    private String signature;
    private int level;
    private UserAccount account;
    private String avatarKey;

    /**
     * A null proto or null field falls back to -1 for userId, empty strings, 0 for numbers and the
     * epoch for birthday. regionCode starts at 86 and mobile at 0, and both are overwritten only
     * when the region-mobile string is non-blank.
     */
    public User(@Nullable Detail proto) {
        this.userId = proto != null ? proto.getUserId() : -1;
        this.nickname = proto != null && proto.getNickname() != null ? proto.getNickname() : "";
        this.regionCode = 86;
        this.avatarUrl = proto != null && proto.getAvatarUrl() != null ? proto.getAvatarUrl() : "";
        this.realName = proto != null && proto.getRealName() != null ? proto.getRealName() : "";
        this.email = proto != null && proto.getEmail() != null ? proto.getEmail() : "";
        this.address = proto != null && proto.getAddress() != null ? proto.getAddress() : "";
        this.gender = proto != null ? proto.getGender() : 0;
        this.birthday = new Date(proto != null ? proto.getBirthday() : 0);
        this.signature = proto != null && proto.getSignature() != null ? proto.getSignature() : "";
        this.level = proto != null ? proto.getLevel() : 0;
        this.account = new UserAccount(proto != null && proto.getAccount() != null ? proto.getAccount() : null);
        this.avatarKey = proto != null && proto.getAvatarKey() != null ? proto.getAvatarKey() : "";
        this.token = proto != null && proto.getToken() != null ? proto.getToken() : "";
        this.expireTime = proto != null ? proto.getExpireTime() : 0;
        this.parseRegionAndMobile(proto != null ? proto.getRegionMobile() : null);
    }

    /** Restores the saved login, once the data paths are set. */
    public static void init() {
        COMPANION.restoreLogin();
    }

    public final long getUserId() {
        return this.userId;
    }

    public final void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    // Format: "<regionCode>-<mobile>"
    public final void parseRegionAndMobile(@Nullable String qualifiedNumber) {
        // Splits on every dash with limit -1, so "44-7000" gives regionCode 44 and mobile 7000; a
        // null or blank string leaves both untouched.
        if (qualifiedNumber != null && !StringsKt.isBlank(qualifiedNumber)) {
            List<String> strings = Arrays.asList(qualifiedNumber.split("-", -1));
            this.regionCode = Integer.parseInt(strings.get(0));
            this.mobile = Long.parseLong(strings.get(1));
        }
    }

    public final long getMobile() {
        return this.mobile;
    }

    @NotNull
    public final String getNickname() {
        return this.nickname;
    }

    public final void setToken(@NotNull String token) {
        Intrinsics.checkParameterIsNotNull(token, "<set-?>");
        this.token = token;
    }

    public final int getLevel() {
        return this.level;
    }

    public final void setSignature(@NotNull String signature) {
        Intrinsics.checkParameterIsNotNull(signature, "<set-?>");
        this.signature = signature;
    }

    @NotNull
    public final String getValidToken() {
        // An expireTime of 0 or one already past hides the token, so callers get the empty string
        // instead.
        return this.expireTime > System.currentTimeMillis() ? this.token : "";
    }

    public final long getExpireTime() {
        return this.expireTime;
    }

    @NotNull
    public final String getSignature() {
        return this.signature;
    }

    @NotNull
    public final String getRegionMobile() {
        StringBuilder builder = new StringBuilder();
        // The inverse of parseRegionAndMobile: region 44 and mobile 7000 give "44-7000".
        return builder.append(this.regionCode).append('-').append(this.mobile).toString();
    }

    public final void save() {
        Detail proto = this.toProto();
        // The preference is written before the file, and a failed file write is only printed;
        // restoreLogin reads this same key and path to reload the user.
        app.config.AppContext.preferences.edit().putLong("com.mivibex.langsong.data.User.PREF_KEY_USER_ID", proto.getUserId()).apply();

        try {
            FileUtils.writeEncryptedFile(DataStore.INSTANCE.getSigPath() + proto.getUserId(), proto.toByteArray(), true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @NotNull
    public final Detail toProto() {
        Detail.Builder builder = Detail.newBuilder();
        Intrinsics.checkExpressionValueIsNotNull(builder, "builder");
        builder.setUserId(this.userId);
        builder.setNickname(this.nickname);
        builder.setRegionMobile(this.getRegionMobile());
        builder.setAvatarUrl(this.avatarUrl);
        builder.setRealName(this.realName);
        builder.setEmail(this.email);
        builder.setAddress(this.address);
        builder.setGender(this.gender);
        builder.setBirthday(this.birthday.getTime());
        builder.setSignature(this.signature);
        builder.setLevel(this.level);
        builder.setAccount(this.account.toProto());
        builder.setAvatarKey(this.avatarKey);
        // Through getValidToken, an expired token is stored as the empty string.
        builder.setToken(this.getValidToken());
        builder.setExpireTime(this.expireTime);
        Detail proto = builder.build();
        Intrinsics.checkExpressionValueIsNotNull(proto, "builder.build()");
        return proto;
    }

    @Override
    @NotNull
    public String toString() {
        String name;
        // Prefers a non-blank realName, then a non-blank email, then the mobile number formatted
        // by StringUtils.formatMaskedNumber.
        if (!StringsKt.isBlank(this.realName)) {
            name = this.realName;
        } else if (!StringsKt.isBlank(this.email)) {
            name = this.email;
        } else {
            name = StringUtils.formatMaskedNumber(this.mobile);
            Intrinsics.checkExpressionValueIsNotNull(name, "StringUtils.formatMaskedNumber(mobile)");
        }

        return name;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        // Kotlin default-argument bridge: save defaults to true
        public static void login$default(Companion companion, Detail proto, boolean save, int mask, Object marker) {
            // Bit 2 of mask selects the default, so save is true unless the caller supplied it.
            companion.login(proto, (mask & 2) != 0 ? true : save);
        }

        /**
         * Id and token recorded by nativeLogin; getSign uses the token only when asked about this
         * same id.
         */
        private long signUserId = -1;
        private String signToken = "";

        public final void nativeLogin(long userId, @NotNull String token) {
            this.signUserId = userId;
            this.signToken = token;
        }

        // sign = SHA-256(data[0..length) + UTF-8 of "time:userId:token"), token = the one nativeLogin handed over for userId, else "".
        @NotNull
        public final byte[] getSign(@NotNull byte[] data, int length, long time, long userId) {
            String token = userId == signUserId ? signToken : "";
            MessageDigest digest = sha256();
            digest.update(data, 0, length);
            return digest.digest((time + ":" + userId + ":" + token).getBytes(StandardCharsets.UTF_8));
        }

        // pwd = SHA-256 of the password's UTF-8 bytes.
        @NotNull
        public final byte[] getPwd(@NotNull String text) {
            return sha256().digest(text.getBytes(StandardCharsets.UTF_8));
        }

        /**
         * Creates a new MessageDigest on each call and rethrows the checked lookup failure as
         * IllegalStateException.
         */
        private static MessageDigest sha256() {
            try {
                return MessageDigest.getInstance("SHA-256");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        public final void restoreLogin() {
            // A negative id means no saved login; this covers the -1 default and the value logout
            // writes.
            long userId = app.config.AppContext.preferences.getLong("com.mivibex.langsong.data.User.PREF_KEY_USER_ID", -1L);
            if (userId < 0L) {
                return;
            }

            byte[] stream = FileUtils.readEncryptedFile(DataStore.INSTANCE.getSigPath() + userId, true);
            if (stream != null) {
                try {
                    Detail proto = Detail.parseFrom(stream);
                    Intrinsics.checkExpressionValueIsNotNull(proto, "proto");
                    // Only an unexpired record is replayed, and with save false, because it was
                    // loaded from disk; parse errors are printed and leave the current user
                    // unchanged.
                    if (proto.getExpireTime() > System.currentTimeMillis()) {
                        User.COMPANION.login(proto, false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

        /**
         * Replaces the current user, hands its id and valid token to nativeLogin for signing, then saves if
         * asked. It throws NullPointerException if the current user reads back as null.
         */
        public final void login(@NotNull Detail proto, boolean save) {
            Intrinsics.checkParameterIsNotNull(proto, "proto");
            // The new user must be installed before nativeLogin, because its id and token are read
            // back from DataStore.
            DataStore.setCurrentUser(new User(proto));

            User user = DataStore.getCurrentUser();
            if (user == null) {
                // throwNpe throws, so user is non-null past each of these checks.
                Intrinsics.throwNpe();
            }

            long userId = user.getUserId();
            user = DataStore.getCurrentUser();
            if (user == null) {
                Intrinsics.throwNpe();
            }
            String token = user.getValidToken();
            if (token == null) {
                Intrinsics.throwNpe();
            }
            this.nativeLogin(userId, token);
            // Persists through the newly installed user; restoreLogin passes false so a reloaded
            // record is not written again.
            if (save) {
                User current = DataStore.getCurrentUser();
                if (current != null) {
                    current.save();
                }
            }

        }

        public final void logout() {
            // Resetting the stored id to -1 makes the next restoreLogin return early. The
            // encrypted file stays in place, and the logout broadcast is sent after the current
            // user is cleared.
            app.config.AppContext.preferences.edit().putLong("com.mivibex.langsong.data.User.PREF_KEY_USER_ID", -1L).apply();
            DataStore.setCurrentUser(null);
            app.config.AppContext.context.sendBroadcast(new Intent("com.mivibex.langsong.data.User.ACTION_USER_LOGOUT"));
        }
    }
}
