/*
 * Defines the token reply message, a string token and a 64-bit expire_time, with parsing from
 * bytes and a builder. The FIELDS entries give the field types in number order, and getters and
 * setters reach fields by number. A shared immutable default instance is the starting point for
 * builders and parsing.
 */
package app.core.proto.model;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;
import media.feed.proto.LiteMessage;

/** Fields: token = 1, expire_time = 2. */
public final class TokenResponse extends LiteMessage<TokenResponse, TokenResponse.Builder> {
    private static final Object[] FIELDS = {STR, I64};
    private static final TokenResponse DEFAULT_INSTANCE = new TokenResponse();
    /**
     * Must come after DEFAULT_INSTANCE, which static initialization order guarantees here;
     * declared earlier, it would receive null.
     */
    private static final Parser<TokenResponse> PARSER = new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);

    static {
        DEFAULT_INSTANCE.makeImmutable();
    }

    private TokenResponse() {
        super(FIELDS);
    }

    public String getToken() {
        return (String) get(1);
    }

    public long getExpireTime() {
        // Unboxes the stored value to long, so field 2 must hold a Long, matching the I64 entry in
        // FIELDS.
        return (Long) get(2);
    }

    public static TokenResponse parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return parseFrom(DEFAULT_INSTANCE, data);
    }

    public static TokenResponse parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return parseFrom(DEFAULT_INSTANCE, data);
    }

    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    @Override
    protected Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        // Hands the base class this type's own instances, builder, default and parser; other
        // requests go to super.
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new TokenResponse();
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

    public static final class Builder extends LiteMessage.Builder<TokenResponse, Builder> {
        private Builder() {
            super(DEFAULT_INSTANCE);
        }

        public Builder setToken(String value) {
            return set(1, value);
        }

        public Builder setExpireTime(long value) {
            return set(2, value);
        }
    }
}
