/*
 * Builds a lite protobuf request with a user id and a token. The shared immutable default seeds
 * the parser and each Builder, the Builder writes fields by number through set, and dynamicMethod
 * supplies the instances and the parser that the LiteMessage base requests.
 */
package com.common.proto.messages;

import com.google.protobuf.Parser;
import media.feed.proto.LiteMessage;

/** Fields: user_id = 1, token = 2. */
public final class PaidResRequest extends LiteMessage<PaidResRequest, PaidResRequest.Builder> {
    private static final Object[] FIELDS = {I64, STR};
    private static final PaidResRequest DEFAULT_INSTANCE = new PaidResRequest();
    private static final Parser<PaidResRequest> PARSER = new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);

    static {
        DEFAULT_INSTANCE.makeImmutable();
    }

    private PaidResRequest() {
        super(FIELDS);
    }

    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    @Override
    protected Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        // Each case returns a fresh message, a Builder, the shared default or the parser for the
        // base class; any other request is left to LiteMessage.
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new PaidResRequest();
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

    public static final class Builder extends LiteMessage.Builder<PaidResRequest, Builder> {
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
