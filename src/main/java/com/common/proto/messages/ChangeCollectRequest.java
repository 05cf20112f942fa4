/*
 * Defines a request message that changes a collect state, made of a user id, token, resource id
 * and a collected flag, with a builder. FIELDS types the four fields in number order as I64, STR,
 * I64 and BOOL. An immutable default instance anchors both builder creation and parsing.
 */
package com.common.proto.messages;

import com.google.protobuf.Parser;
import media.feed.proto.LiteMessage;

/** Fields: user_id = 1, token = 2, res_id = 3, collected = 4. */
public final class ChangeCollectRequest extends LiteMessage<ChangeCollectRequest, ChangeCollectRequest.Builder> {
    /**
     * Both ids are 64-bit, so setUserId and setResId take long.
     */
    private static final Object[] FIELDS = {I64, STR, I64, BOOL};
    private static final ChangeCollectRequest DEFAULT_INSTANCE = new ChangeCollectRequest();
    private static final Parser<ChangeCollectRequest> PARSER = new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);

    static {
        // Freezes the default only after FIELDS and PARSER are assigned, since static blocks run
        // in textual order.
        DEFAULT_INSTANCE.makeImmutable();
    }

    private ChangeCollectRequest() {
        super(FIELDS);
    }

    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    @Override
    protected Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        // Returns this class's own instance, builder, default or parser; other kinds defer to
        // super.
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new ChangeCollectRequest();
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

    public static final class Builder extends LiteMessage.Builder<ChangeCollectRequest, Builder> {
        private Builder() {
            super(DEFAULT_INSTANCE);
        }

        public Builder setUserId(long value) {
            return set(1, value);
        }

        public Builder setToken(String value) {
            return set(2, value);
        }

        public Builder setResId(long value) {
            return set(3, value);
        }

        public Builder setCollected(boolean value) {
            return set(4, value);
        }
    }
}
