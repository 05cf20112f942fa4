/*
 * Builds a lite protobuf request whose only field is a user id. FIELDS is read by the private
 * constructor, and the default instance is frozen in the static block before use. The parser and
 * every Builder start from that default, and dynamicMethod lets the LiteMessage base obtain them.
 */
package com.common.proto.messages;

import com.google.protobuf.Parser;
import media.feed.proto.LiteMessage;

/** Fields: user_id = 1. */
public final class UserIdRequest extends LiteMessage<UserIdRequest, UserIdRequest.Builder> {
    private static final Object[] FIELDS = {I64};
    private static final UserIdRequest DEFAULT_INSTANCE = new UserIdRequest();
    private static final Parser<UserIdRequest> PARSER = new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);

    static {
        // Freezes the shared default that the parser and every Builder start from.
        DEFAULT_INSTANCE.makeImmutable();
    }

    private UserIdRequest() {
        super(FIELDS);
    }

    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    @Override
    protected Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new UserIdRequest();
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

    public static final class Builder extends LiteMessage.Builder<UserIdRequest, Builder> {
        private Builder() {
            super(DEFAULT_INSTANCE);
        }

        public Builder setUserId(long value) {
            return set(1, value);
        }
    }
}
