/*
 * Builds a lite protobuf request that names a trade number for a user and token, and it is the
 * only request here that lets code read the user id back. The Builder's setters write fields 1 to
 * 3 by number. The message-level getter reads field 1, and the Builder's getter forwards to the
 * message it is building. The default instance is frozen before any Builder or parser uses it.
 */
package com.common.proto.messages;

import com.google.protobuf.Parser;
import media.feed.proto.LiteMessage;

/** Fields: user_id = 1, token = 2, trade_no = 3. */
public final class PayOrderRequest extends LiteMessage<PayOrderRequest, PayOrderRequest.Builder> {
    private static final Object[] FIELDS = {I64, STR, STR};
    private static final PayOrderRequest DEFAULT_INSTANCE = new PayOrderRequest();
    private static final Parser<PayOrderRequest> PARSER = new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);

    static {
        DEFAULT_INSTANCE.makeImmutable();
    }

    private PayOrderRequest() {
        super(FIELDS);
    }

    public long getUserId() {
        // Field 1 comes back as an Object and is cast and unboxed to a primitive long.
        return (Long) get(1);
    }

    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    @Override
    protected Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new PayOrderRequest();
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

    public static final class Builder extends LiteMessage.Builder<PayOrderRequest, Builder> {
        private Builder() {
            super(DEFAULT_INSTANCE);
        }

        public Builder setUserId(long value) {
            return set(1, value);
        }

        public long getUserId() {
            // Reads from the message under construction, so it reflects the last setUserId on this
            // Builder.
            return instance.getUserId();
        }

        public Builder setToken(String value) {
            return set(2, value);
        }

        public Builder setTradeNo(String value) {
            return set(3, value);
        }
    }
}
