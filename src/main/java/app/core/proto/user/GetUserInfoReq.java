/*
 * Defines a request message made of a 64-bit user id and a token string, with a builder that sets
 * them by field number. The only instance made directly is the immutable default, which the parser
 * and every builder start from.
 */
package app.core.proto.user;

import com.google.protobuf.Parser;
import media.feed.proto.LiteMessage;

/** Fields: user_id = 1, token = 2. */
public final class GetUserInfoReq extends LiteMessage<GetUserInfoReq, GetUserInfoReq.Builder> {
    private static final Object[] FIELDS = {I64, STR};
    private static final GetUserInfoReq DEFAULT_INSTANCE = new GetUserInfoReq();
    /**
     * The parser wraps the default instance, so it must be declared after it.
     */
    private static final Parser<GetUserInfoReq> PARSER = new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);

    static {
        DEFAULT_INSTANCE.makeImmutable();
    }

    private GetUserInfoReq() {
        super(FIELDS);
    }

    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    @Override
    protected Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        // Lets LiteMessage create instances and builders of this exact type and fetch the shared
        // default and parser; anything else is left to super.
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new GetUserInfoReq();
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

    public static final class Builder extends LiteMessage.Builder<GetUserInfoReq, Builder> {
        private Builder() {
            super(DEFAULT_INSTANCE);
        }

        public Builder setUserId(long value) {
            return set(1, value);
        }

        public Builder setToken(String value) {
            return set(2, value);
        }
    }
}
