/*
 * Defines a fifteen-field lite message of ids, strings, ints and one nested AccountProto, with all
 * encoding done by LiteMessage. Fields follow FIELDS by position, so getter, setter and table
 * index must agree; for example, getAccount reads get(12), which is vals[11] and kinds[11].
 * Building the table calls AccountProto.getDefaultInstance(), so AccountProto's class setup runs
 * before Detail's default is created. A payload carried in ApiResponse's data can be parsed
 * directly through the ByteString overload of parseFrom.
 */
package media.feed.proto;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;

/** Fields: user_id = 1, nickname = 2, region_mobile = 3, avatar_url = 4, real_name = 5, email = 6, address = 7, gender = 8, birthday = 9, signature = 10, level = 11, account = 12, avatar_key = 13, token = 14, expire_time = 15. */
public final class Detail extends LiteMessage<Detail, Detail.Builder> {
    /**
     * Field 12 is a sub-message kind, so the constructor leaves its slot null instead of giving it
     * a scalar default.
     */
    private static final Object[] FIELDS = {I64, STR, STR, STR, STR, STR, STR, I32, I64, STR, I32, AccountProto.getDefaultInstance(), STR, STR, I64};
    private static final Detail DEFAULT_INSTANCE = new Detail();
    private static final Parser<Detail> PARSER = new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);

    static {
        DEFAULT_INSTANCE.makeImmutable();
    }

    private Detail() {
        super(FIELDS);
    }

    public long getUserId() {
        return (Long) get(1);
    }

    public String getNickname() {
        return (String) get(2);
    }

    public String getRegionMobile() {
        return (String) get(3);
    }

    public String getAvatarUrl() {
        return (String) get(4);
    }

    public String getRealName() {
        return (String) get(5);
    }

    public String getEmail() {
        return (String) get(6);
    }

    public String getAddress() {
        return (String) get(7);
    }

    public int getGender() {
        // An unset int field reads as 0. A gender or level of 0 is omitted on write, so it can't
        // be told apart from an absent one.
        return (Integer) get(8);
    }

    public long getBirthday() {
        return (Long) get(9);
    }

    public String getSignature() {
        return (String) get(10);
    }

    public int getLevel() {
        return (Integer) get(11);
    }

    public AccountProto getAccount() {
        // When field 12 was never set or parsed, this returns AccountProto's shared default
        // instance, never null.
        return (AccountProto) get(12);
    }

    public String getAvatarKey() {
        return (String) get(13);
    }

    public String getToken() {
        return (String) get(14);
    }

    public long getExpireTime() {
        // As with every I64 field, 0 means absent: the value is stored as 0L and is not written.
        return (Long) get(15);
    }

    public static Detail parseFrom(ByteString data) throws InvalidProtocolBufferException {
        // Unknown field numbers above 15 are skipped, so any extra fields in the input are dropped
        // without error.
        return parseFrom(DEFAULT_INSTANCE, data);
    }

    public static Detail parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return parseFrom(DEFAULT_INSTANCE, data);
    }

    public static Detail getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Parser<Detail> parser() {
        return PARSER;
    }

    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    @Override
    protected Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new Detail();
            case NEW_BUILDER:
                return new Builder();
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                return PARSER;
            default:
                return super.dynamicMethod(method, arg0, arg1);
        }
    }

    public static final class Builder extends LiteMessage.Builder<Detail, Builder> {
        private Builder() {
            super(DEFAULT_INSTANCE);
        }

        public Builder setUserId(long value) {
            return set(1, value);
        }

        public Builder setNickname(String value) {
            return set(2, value);
        }

        public Builder setRegionMobile(String value) {
            return set(3, value);
        }

        public Builder setAvatarUrl(String value) {
            return set(4, value);
        }

        public Builder setRealName(String value) {
            return set(5, value);
        }

        public Builder setEmail(String value) {
            return set(6, value);
        }

        public Builder setAddress(String value) {
            return set(7, value);
        }

        public Builder setGender(int value) {
            return set(8, value);
        }

        public Builder setBirthday(long value) {
            return set(9, value);
        }

        public Builder setSignature(String value) {
            return set(10, value);
        }

        public Builder setLevel(int value) {
            return set(11, value);
        }

        public Builder setAccount(AccountProto value) {
            // A null here is stored as null rather than replaced, so getAccount then falls back to
            // the default. Any non-null account, even an empty one, is written, because isSet
            // treats sub-messages as set.
            return set(12, value);
        }

        public Builder setAvatarKey(String value) {
            return set(13, value);
        }

        public Builder setToken(String value) {
            // A null token is stored as "", and an empty token is not serialized.
            return set(14, value);
        }

        public Builder setExpireTime(long value) {
            return set(15, value);
        }
    }
}
