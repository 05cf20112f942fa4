/*
 * Lite protocol-buffer message pairing a string with a 64-bit number, read by getSig and
 * getExpireTime and set by the Builder. Its only decoder takes a ByteString and reports malformed
 * data unchecked, as IllegalArgumentException. Construction otherwise follows the shared pattern:
 * FIELDS, then the default, then the parser built on it, then freezing.
 */
package media.feed.proto;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;

/** Fields: sig = 1, expire_time = 2. */
public final class UserSigProto extends LiteMessage<UserSigProto, UserSigProto.Builder> {
    /**
     * Field 1 is a string and field 2 a 64-bit integer; the getters' String and Long casts depend
     * on this order.
     */
    private static final Object[] FIELDS = {STR, I64};
    private static final UserSigProto DEFAULT_INSTANCE = new UserSigProto();
    private static final Parser<UserSigProto> PARSER = new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);

    static {
        DEFAULT_INSTANCE.makeImmutable();
    }

    private UserSigProto() {
        super(FIELDS);
    }

    public String getSig() {
        return (String) get(1);
    }

    public long getExpireTime() {
        return (Long) get(2);
    }

    /** Unchecked: its caller (a JS bridge method) declares no exception. */
    public static UserSigProto parseFrom(ByteString data) {
        try {
            return parseFrom(DEFAULT_INSTANCE, data);
        } catch (InvalidProtocolBufferException e) {
            // The InvalidProtocolBufferException is kept as the cause, so whoever catches
            // IllegalArgumentException can still reach the parse error.
            throw new IllegalArgumentException(e);
        }
    }

    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    @Override
    protected Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new UserSigProto();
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

    public static final class Builder extends LiteMessage.Builder<UserSigProto, Builder> {
        private Builder() {
            super(DEFAULT_INSTANCE);
        }

        public Builder setSig(String value) {
            return set(1, value);
        }

        public Builder setExpireTime(long value) {
            return set(2, value);
        }
    }
}
